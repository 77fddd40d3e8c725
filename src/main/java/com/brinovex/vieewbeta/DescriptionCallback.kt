/*
 * Shows a page script's string result in the description TextView.
 */
package com.brinovex.vieewbeta

import android.webkit.ValueCallback
import android.widget.TextView
import ru.brinovex.vieewbeta.R

class DescriptionCallback<out T>(private val host: HistoryWebViewClient) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        if (value != "null") {

            // Drops the surrounding JSON quotes and turns escaped \n into real newlines, then
            // folds each double newline once, so a\n\nb becomes a, newline, b.
            val desc = value!!.substring(1, value.length - 1).replace("\\n", "\n").replace("\n\n", "\n")

            host.activity.findViewById<TextView>(R.id.description).text = desc

        }
    }
}
