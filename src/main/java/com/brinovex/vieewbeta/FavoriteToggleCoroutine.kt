/*
 * Toggles whether the current page is stored as a favorite, using the flag and database handle
 * that HistoryWebViewClient holds. If the page is not yet a favorite, it encodes the poster shown
 * in the activity as Base64 PNG text and inserts a row of url, image, timestamp and title.
 * Otherwise it deletes the row for the page url. In both cases it updates the flag and the button
 * icon so the next call takes the other branch.
 */
package com.brinovex.vieewbeta

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast

import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar

import kotlinx.coroutines.CoroutineScope

import ru.brinovex.vieewbeta.R

internal class FavoriteToggleCoroutine(private val client: HistoryWebViewClient) {
    suspend fun create(scope: CoroutineScope, view: View?) {
        // The done icon is set before the branch is chosen, so on the removal path the star icon
        // set at the end replaces it.
        client.activity.findViewById<Button>(R.id.favorite).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_done,0,0,0)
        if (!client.favorite) {
            client.activity.findViewById<Button>(R.id.favorite).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_done,0,0,0)
            client.favorite = true
            // If the poster is not a BitmapDrawable or compression throws, this stays empty and
            // the row is still inserted without an image.
            var encodedImage = ""
            try {
                val byteArrayOutputStream = ByteArrayOutputStream()
                val imageView = client.activity.findViewById<ImageView>(R.id.image)
                val image = imageView.drawable as BitmapDrawable
                val bitmap = image.bitmap
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
                encodedImage = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The timestamp is hour and minute, then day, month and four-digit year, formatted in
            // the device's default time zone.
            val sdf = SimpleDateFormat("HH:mm dd.MM.yyyy")
            val calendar = Calendar.getInstance()
            val date: String = sdf.format(calendar.time)
            // The table has UNIQUE(url), so if a row for the same url already exists the insert is
            // skipped and the old image, date and title stay.
            client.favorites!!.execSQL("INSERT or IGNORE INTO favorites VALUES (?, ?, ?, ?);", arrayOf<Any?>(client.activity.pageUrl, encodedImage, date, "${client.activity.title}"))
            // The toast appears whether or not the insert added a row.
            Toast.makeText(client.activity.applicationContext, client.activity.getString(R.string.atf), Toast.LENGTH_SHORT).show()
        } else {
            client.favorites!!.execSQL("DELETE FROM favorites WHERE url = ?", arrayOf<Any?>(client.activity.pageUrl))
            client.favorite = false
            client.activity.findViewById<Button>(R.id.favorite).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_star,0,0,0)
        }
    }
}
