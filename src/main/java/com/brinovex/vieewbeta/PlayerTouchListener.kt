/*
 * The event counts as consumed only once the window has moved, and the down itself never does.
 * This way the player view still sees downs and taps, while the base class does the moving.
 */
package com.brinovex.vieewbeta

import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

/**
 * Drags the overlay window from the mini player's video; a touch that does not move is left to
 * the player view (its controls and click).
 */
internal class PlayerTouchListener(activity: VideoPlayerActivity, width: Double, height: Double, layoutParams: WindowManager.LayoutParams) : MiniPlayerTouchListener(activity, width, height, layoutParams) {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        super.onTouch(v, event)
        return dragged && event.action != MotionEvent.ACTION_DOWN
    }
}
