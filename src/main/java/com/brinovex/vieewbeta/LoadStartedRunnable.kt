/*
 * Sets isRefreshing directly, so the spinner also shows for loads not started by a pull.
 */
package com.brinovex.vieewbeta

/**
 * Shows the spinner while a page loads.
 */
internal class LoadStartedRunnable(private val function: PageLoadFunction) : Runnable {
    override fun run() {
        function.loader.swipe.isRefreshing = true
    }
}
