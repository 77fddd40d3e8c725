/*
 * loadEpisode first changes the activity's episode number. It then disables the controls, shows
 * the spinner, and builds the search URL from the updated season and episode.
 */
package com.brinovex.vieewbeta

import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import ru.brinovex.vieewbeta.R

/**
 * Loads the next episode's page in the hidden WebView; WebViewStateClient then catches its
 * playlist.
 */
internal class NextClickListener(private val activity: VideoPlayerActivity, private val urlPlaylist: String) : View.OnClickListener {
    override fun onClick(v: View?) = loadEpisode(activity, urlPlaylist, 1)
}

/** Moves the player step episodes on and loads that episode's page in the hidden WebView. */
internal fun loadEpisode(activity: VideoPlayerActivity, urlPlaylist: String, step: Int) {
    // Callers must keep the episode in range, because the step is added here without any check.
    activity.episode += step
    activity.setControlsEnabled(false)
    activity.findViewById<ProgressBar>(R.id.progressBar3).visibility = View.VISIBLE
    activity.findViewById<WebView>(R.id.webview).loadUrl(activity.buildSearchUrl(urlPlaylist, activity.season, activity.episode))
}
