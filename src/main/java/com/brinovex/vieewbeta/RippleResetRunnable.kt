/*
 * method must accept a single boolean. Any failure inside invoke is printed and ignored, which
 * leaves the ripple as it was.
 */
package com.brinovex.vieewbeta

import android.graphics.drawable.RippleDrawable
import java.lang.reflect.Method

/**
 * Switches off the ripple that simulateButtonPress switched on.
 */
internal class RippleResetRunnable(private val method: Method, private val drawable: RippleDrawable) : Runnable {
    override fun run() {
        try {
            method.invoke(drawable, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
