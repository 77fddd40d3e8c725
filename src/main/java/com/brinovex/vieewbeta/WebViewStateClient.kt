/*
 * Ties the WebView's resource loading to VideoPlayerActivity. The first address containing
 * queryParam stops the page load, replaces the spinner with the season and episode label, and is
 * passed to loadQualities.
 */
package com.brinovex.vieewbeta

import android.content.res.Resources
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import ru.brinovex.vieewbeta.R

/**
 * Watches what the hidden WebView loads: the first address holding queryParam is the episode's
 * playlist, which the player then loads.
 */
internal class WebViewStateClient(private val activity: VideoPlayerActivity, private val queryParam: String, private val resources: Resources) : WebViewClient() {
    override fun onLoadResource(view: WebView, url: String) {
        super.onLoadResource(view, url)
        // Addresses without queryParam load as usual.
        if (!url.contains(queryParam)) return
        view.stopLoading()
        activity.findViewById<ProgressBar>(R.id.progressBar3).visibility = View.GONE
        // The label joins four parts with single spaces: the season string, activity.season, the
        // episode string and activity.episode.
        activity.findViewById<TextView>(R.id.episode_media).text =
            "${resources.getText(R.string.season)} ${activity.season} ${resources.getText(R.string.episode)} ${activity.episode}"
        activity.loadQualities(url)
    }
}
