/*
 * Gets its context from the loader's swipe layout, so the toast needs no activity reference.
 * Stopping the spinner is left to LoadFinishedRunnable.
 */
package com.brinovex.vieewbeta

import android.widget.Toast
import ru.brinovex.vieewbeta.R

/**
 * Tells the user that the page could not be loaded; the cards shown stay as they were.
 */
internal class LoadFailedRunnable(private val function: PageLoadFunction) : Runnable {
    override fun run() {
        val context = function.loader.swipe.context
        Toast.makeText(context, context.getString(R.string.load_failed), Toast.LENGTH_SHORT).show()
    }
}
