/*
 * On each down, it records where the window and the finger were. On each move, it places the
 * window at that start plus the finger's travel in raw screen pixels, clamps it, and pushes the
 * layout to the overlay window manager. dragged tells subclasses whether any move since the down
 * actually shifted the window.
 */
package com.brinovex.vieewbeta

import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

/**
 * Drags the mini player's overlay window with the finger, keeping it on the screen. width and
 * height are the window's size.
 */
internal open class MiniPlayerTouchListener(private val activity: VideoPlayerActivity, private val width: Double, private val height: Double, private val layoutParams: WindowManager.LayoutParams) : View.OnTouchListener {
    private var startX = 0
    private var startY = 0
    private var touchX = 0f
    private var touchY = 0f
    protected var dragged = false

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = layoutParams.x
                startY = layoutParams.y
                touchX = event.rawX
                touchY = event.rawY
                dragged = false
            }
            MotionEvent.ACTION_MOVE -> {
                val metrics = activity.resources.displayMetrics
                // Clamping keeps the window fully on screen. With a 1080 px display and a 300 px
                // window, x stays in 0..780, and a window wider than the screen is pinned at 0.
                layoutParams.x = (startX + (event.rawX - touchX).toInt()).coerceIn(0, maxOf(0, metrics.widthPixels - width.toInt()))
                layoutParams.y = (startY + (event.rawY - touchY).toInt()).coerceIn(0, maxOf(0, metrics.heightPixels - height.toInt()))
                dragged = dragged || layoutParams.x != startX || layoutParams.y != startY
                activity.overlayWindowManager?.updateViewLayout(activity.overlayView, layoutParams)
            }
        }
        return true
    }
}
