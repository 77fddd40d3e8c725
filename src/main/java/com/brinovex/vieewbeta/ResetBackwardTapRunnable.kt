/*
 * Writes the listener's tapCount directly, so a pending run also clears taps counted after it was
 * posted.
 */
package com.brinovex.vieewbeta

/**
 * Forgets the backward area's taps once the double-tap time has passed.
 */
internal class ResetBackwardTapRunnable(private val listener: BackwardTouchListener) : Runnable {
    override fun run() {
        listener.tapCount = 0
    }
}
