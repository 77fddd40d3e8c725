package com.brinovex.vieewbeta

import android.webkit.ValueCallback

class TitleCallback<out T>(private val host: HistoryWebViewClient) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        // evaluateJavascript gives the literal "null" for a null or undefined result. Otherwise
        // the JSON string is decoded.
        if (value != "null") {
            host.activity.title = org.json.JSONArray("[$value]").getString(0)
        }
    }
}
