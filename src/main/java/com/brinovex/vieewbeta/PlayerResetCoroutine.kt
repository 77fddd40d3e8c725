/*
 * Moves playback from an overlay back into the activity. It removes the overlay view from the
 * window manager, detaches the player from the overlay PlayerView and reattaches it to the
 * videoplayer view. It then pauses playback and hides the controls.
 */
package com.brinovex.vieewbeta

import com.google.android.exoplayer2.ui.PlayerView
import ru.brinovex.vieewbeta.R

class PlayerResetCoroutine(private val activity: VideoPlayerActivity, private val playerView: PlayerView) {
    fun resetPlayer(){
        activity.overlayWindowManager!!.removeView(activity.overlayView)
        // Detaching first means the player is not bound to two views at once.
        playerView.player = null
        activity.findViewById<PlayerView>(R.id.videoplayer).player = activity.player
        activity.findViewById<PlayerView>(R.id.videoplayer).refreshDrawableState()
        activity.player!!.playWhenReady = false
        activity.setControlsVisible(false)
    }
}
