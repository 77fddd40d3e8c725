/*
 * Reaches the spinner through the loader, which is the same swipe layout that LoadStartedRunnable
 * switches on.
 */
package com.brinovex.vieewbeta

/**
 * Stops the spinner once a page load has ended, loaded or not.
 */
internal class LoadFinishedRunnable(private val function: PageLoadFunction) : Runnable {
    override fun run() {
        function.loader.swipe.isRefreshing = false
    }
}
