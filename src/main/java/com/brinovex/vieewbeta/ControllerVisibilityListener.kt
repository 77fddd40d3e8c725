/*
 * Writes into a shared Ref.IntRef rather than a field, so code holding the same ref sees the
 * change at once. INVISIBLE and GONE both count as hidden.
 */
package com.brinovex.vieewbeta

import android.view.View
import com.google.android.exoplayer2.ui.PlayerControlView
import kotlin.jvm.internal.Ref

/**
 * Keeps controlVis at 1 while the player's controller shows and 0 otherwise, for the seek areas.
 */
internal class ControllerVisibilityListener(private val controlVis: Ref.IntRef) : PlayerControlView.VisibilityListener {
    override fun onVisibilityChange(visibility: Int) {
        controlVis.element = if (visibility == View.VISIBLE) 1 else 0
    }
}
