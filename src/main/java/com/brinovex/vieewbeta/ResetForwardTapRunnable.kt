/*
 * Sets the listener's count straight to zero, whatever number of taps was reached meanwhile.
 */
package com.brinovex.vieewbeta

/**
 * Forgets the forward area's taps once the double-tap time has passed.
 */
internal class ResetForwardTapRunnable(private val listener: ForwardTouchListener) : Runnable {
    override fun run() {
        listener.tapCount = 0
    }
}
