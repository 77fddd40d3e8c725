/*
 * Turns a page script's tab- and line-separated key/value text into bold-labelled HTML shown in
 * the info TextView.
 */
package com.brinovex.vieewbeta

import android.os.Build
import android.text.Html
import android.webkit.ValueCallback
import android.widget.TextView
import ru.brinovex.vieewbeta.R

class InfoCallback<out T>(private val host: HistoryWebViewClient) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        if (value != "null") {
            try {
                // Drops the first 11 characters and the final character of the raw result before
                // parsing.
                val info = value!!.substring(11, value.length - 1)
                var text = ""
                // The split is on the literal backslash-n escape left in the JSON text, not on
                // real newlines; the same holds for backslash-t below.
                val data = info.split("\\n")
                for (item in data) {
                    val itemInfo = item.split("\\t")
                    // Lines without a tab are skipped and fields after the second are ignored, so
                    // Year\t2020\tx yields <b>Year:</b> 2020<br>.
                    if (itemInfo.size > 1) {
                        text += "<b>" + itemInfo[0] + ":</b> " + itemInfo[1] + "<br>"
                    }
                }

                // The two-argument fromHtml exists only from API 24 (N), so older devices use the
                // one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    host.activity.findViewById<TextView>(R.id.info).text = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
                else host.activity.findViewById<TextView>(R.id.info).text = Html.fromHtml(text)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}
