/*
 * With popupMenu still null, the null-safe call makes the tap do nothing.
 */
package com.brinovex.vieewbeta

import android.view.View

/**
 * The quality button: shows the quality menu.
 */
internal class QualityClickListener(private val activity: VideoPlayerActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.popupMenu?.show()
    }
}
