/*
 * Handles a script result that reports the page as blocked. Only the exact string "true" sets the
 * activity's loading flag, puts the block layout on the play menu item when the menu and item
 * exist, and stops the main WebView.
 */
package com.brinovex.vieewbeta

import android.content.Context
import android.view.LayoutInflater
import android.webkit.ValueCallback
import android.webkit.WebView
import ru.brinovex.vieewbeta.R

class BlockedCallback<out T>(private val host: HistoryWebViewClient) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        if (value == "true") {
            host.activity.loading = true
            if(host.activity.optionsMenu != null) {
                val item = host.activity.optionsMenu?.findItem(R.id.action_play)
                if (item != null) {
                    val inflater = host.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    item.actionView = inflater.inflate(R.layout.block_layout, null)
                }
            }
            // The WebView is looked up by id on the activity rather than passed in, so it is
            // stopped even though this callback holds no view.
            host.activity.findViewById<WebView>(R.id.webview).stopLoading()

        }
    }
}
