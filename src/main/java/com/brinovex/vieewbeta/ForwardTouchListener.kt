/*
 * Turns taps on the forward button of a video player into one delayed seek ahead. Rapid taps add
 * up, the pending seconds appear in a label, and one second after the last tap the player moves
 * forward by that amount. Press start, last tap time and the count live in fields across events,
 * and every release clears the handler first, so at most the newest seek or reset stays queued.
 * seekState adds to the count, so a value of 1 makes a single tap seek ten seconds. The backward
 * button is disabled while a seek is pending.
 */
package com.brinovex.vieewbeta

import android.graphics.drawable.RippleDrawable
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.google.android.exoplayer2.ui.PlayerView
import kotlin.jvm.internal.Ref
import ru.brinovex.vieewbeta.R

/**
 * tapCount is public, unlike the other fields, and this instance is passed to
 * ResetForwardTapRunnable.
 */
class ForwardTouchListener(private val activity: VideoPlayerActivity, private val seekState: Ref.IntRef) : View.OnTouchListener {
    var tapCount = 0
    private var lastTapTime = 0L
    private var downTime = 0L

    private val handler = Handler()

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downTime = System.currentTimeMillis()
            }
            MotionEvent.ACTION_UP -> {
                // Clearing here moves the seek to one second after the latest tap and merges the
                // run into a single jump.
                handler.removeCallbacksAndMessages(null)

                // A long press cancels the pending seek and frees the other button
                if (System.currentTimeMillis() - downTime > ViewConfiguration.getLongPressTimeout()) {
                    activity.findViewById<CardView>(R.id.fwd).foreground.let {
                        val foreground = it as RippleDrawable
                        activity.setRippleColor(foreground, R.color.mtrl_btn_transparent_bg_color)
                    }
                    activity.findViewById<LinearLayout>(R.id.fwdl).visibility = View.INVISIBLE
                    tapCount = 0
                    lastTapTime = 0L
                    activity.findViewById<CardView>(R.id.bwd).isEnabled = true
                    return false
                }

                // The window is the double-tap timeout plus 250 ms, widened by 1000 ms once the
                // count reaches two. With a 300 ms timeout, that is 550 ms for the second tap and
                // 1550 ms after that.
                if (tapCount > 0 && System.currentTimeMillis() - lastTapTime < ViewConfiguration.getDoubleTapTimeout() + 250 + (if (tapCount >= 2) 1000 else 0)) {
                    tapCount++
                } else {
                    tapCount = 1
                }
                lastTapTime = System.currentTimeMillis()

                if (tapCount + seekState.element >= 2) {
                    activity.findViewById<CardView>(R.id.fwd).foreground.let {
                        val foreground = it as RippleDrawable
                        activity.setRippleColor(foreground, R.color.ripple_material_dark)
                    }

                    // Every further tap adds ten seconds
                    val seconds = (tapCount - 1 + seekState.element) * 10
                    activity.findViewById<TextView>(R.id.fwd_time).text = "$seconds секунд"
                    activity.findViewById<LinearLayout>(R.id.fwdl).visibility = View.VISIBLE
                    // The backward button stays disabled until the seek runs or a long press
                    // cancels it.
                    activity.findViewById<CardView>(R.id.bwd).isEnabled = false

                    handler.postDelayed({
                        activity.findViewById<LinearLayout>(R.id.fwdl).visibility = View.INVISIBLE
                        activity.findViewById<CardView>(R.id.fwd).foreground.let {
                            val foreground = it as RippleDrawable
                            activity.setRippleColor(foreground, R.color.mtrl_btn_transparent_bg_color)
                        }
                        activity.findViewById<PlayerView>(R.id.videoplayer).showController()
                        // Two taps with seekState 0 give 10 seconds, so 10000 ms are added to the
                        // current position.
                        activity.player!!.seekTo(activity.player!!.currentPosition + seconds * 1000)
                        activity.findViewById<CardView>(R.id.bwd).isEnabled = true
                    }, 1000)
                } else {
                    // With too few taps, a reset is queued after the double-tap timeout, and the
                    // next release clears it if that tap comes soon enough.
                    handler.postDelayed(ResetForwardTapRunnable(this), ViewConfiguration.getDoubleTapTimeout().toLong())
                }
            }
        }
        return false
    }
}
