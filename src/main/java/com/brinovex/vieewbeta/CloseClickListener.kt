/*
 * With no player yet, the null-safe call skips the stop and only finish runs.
 */
package com.brinovex.vieewbeta

import android.view.View

/**
 * The close button: stops the player and closes the screen at once.
 */
internal class CloseClickListener(private val activity: VideoPlayerActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.player?.stop()
        activity.finish()
    }
}
