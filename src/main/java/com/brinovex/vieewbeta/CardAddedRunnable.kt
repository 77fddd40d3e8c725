/*
 * Makes the fragment's card adapter redraw the whole grid. While that adapter is still null, it
 * does nothing.
 */
package com.brinovex.vieewbeta

/**
 * Tells the grid's adapter that the card list has grown.
 */
internal class CardAddedRunnable(private val function: PageLoadFunction) : Runnable {
    override fun run() {
        function.loader.fragment.mCardAdapter?.notifyDataSetChanged()
    }
}
