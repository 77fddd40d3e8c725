/*
 * Runnable that writes one history row for the current page. The row holds the page URL, the image
 * view's bitmap as Base64 PNG (an empty string when no drawable is set), the current local time
 * and the activity title. BlockCheckCallback posts it to the WebView, so it runs on the UI thread,
 * and any exception is only printed.
 */
package com.brinovex.vieewbeta

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.Base64
import android.widget.ImageView
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import ru.brinovex.vieewbeta.R

internal class HistorySaveTask(private val owner: BlockCheckCallback<*>) : Runnable {
    override fun run() {
        try {
            var bytes = ""
            if (owner.host.activity.findViewById<ImageView>(R.id.image).drawable != null) {
                val baos = ByteArrayOutputStream()
                (owner.host.activity.findViewById<ImageView>(R.id.image).drawable as BitmapDrawable).bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
                bytes = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
            }
            // The pattern gives the local hour and minute followed by day, month and four-digit
            // year.
            val format = SimpleDateFormat("HH:mm dd.MM.yyyy")
            val cal = Calendar.getInstance()
            val data = format.format(cal.time)
            // Values are bound so that quotes in the page URL or title cannot break the statement
            owner.host.history.execSQL("INSERT or REPLACE INTO history VALUES (?, ?, ?, ?);",
                arrayOf("${owner.host.activity.pageUrl}", bytes, data, "${owner.host.activity.title}"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
