/*
 * Works the same as the next button but with a step of -1. The episode drops by one before the
 * page for it is loaded.
 */
package com.brinovex.vieewbeta

import android.view.View

/**
 * Loads the previous episode's page in the hidden WebView; WebViewStateClient then catches its
 * playlist.
 */
internal class PrevClickListener(private val activity: VideoPlayerActivity, private val urlPlaylist: String) : View.OnClickListener {
    override fun onClick(v: View?) = loadEpisode(activity, urlPlaylist, -1)
}
