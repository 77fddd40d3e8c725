/*
 * Wraps setControlsVisible(false) as a Runnable so that a handler or view can post it.
 */
package com.brinovex.vieewbeta

/**
 * Hides the player's controls.
 */
internal class HideRunnable(private val activity: VideoPlayerActivity) : Runnable {
    override fun run() {
        activity.setControlsVisible(false)
    }
}
