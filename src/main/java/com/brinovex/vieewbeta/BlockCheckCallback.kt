/*
 * Receives a page script's result and, only for the string "1", sets the block layout as the
 * action view of the play item in the activity's options menu when that menu and item exist. A
 * HistorySaveTask is then posted to the WebView to record the page in history, whatever the value
 * was.
 */
package com.brinovex.vieewbeta

import android.content.Context
import android.view.LayoutInflater
import android.webkit.ValueCallback
import android.webkit.WebView
import ru.brinovex.vieewbeta.R

class BlockCheckCallback<out T>(val host: HistoryWebViewClient, private val webView: WebView?) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        if (value == "1") {
            if (host.activity.optionsMenu != null) {
                val item = host.activity.optionsMenu?.findItem(R.id.action_play)
                if (item != null) {
                    val inflater = host.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    item.actionView = inflater.inflate(R.layout.block_layout, null)
                }
            }

        }
        // This runs for every value, not only "1", and the non-null assertion throws if the
        // callback was built with a null WebView.
        webView!!.post(HistorySaveTask(this))
    }
}
