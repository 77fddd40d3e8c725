/*
 * Loads the image whose URL a page script returned into the image view with Picasso.
 */
package com.brinovex.vieewbeta

import android.webkit.ValueCallback
import android.widget.ImageView
import com.squareup.picasso.Picasso
import ru.brinovex.vieewbeta.R

class ImageCallback<out T>(private val host: HistoryWebViewClient) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        if (value != "null") {
            try {
                // The substring strips the JSON quotes around the URL. A value shorter than two
                // characters, or any exception thrown by these calls, is dropped silently.
                Picasso.get().load(value!!.substring(1, value.length - 1)).into(host.activity.findViewById<ImageView>(R.id.image))
            } catch (e: Exception) {
            }

        }
    }
}
