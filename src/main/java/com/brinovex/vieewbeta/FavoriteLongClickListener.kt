/*
 * Long-pressing a media card toggles its row in the favorites table, keyed by the card's link. If
 * no row exists, the listener stores the link, the preview image as Base64 PNG, the current time
 * and the title. It then shows a toast and turns the title yellow. If a row exists, the listener
 * deletes it and sets the title back to colorTwo.
 */
package com.brinovex.vieewbeta

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import ru.brinovex.vieewbeta.R

internal class FavoriteLongClickListener(private val adapter: MediaFragment.CardAdapter, private val holder: MediaFragment.CardAdapter.CardViewHolder, private val view: View) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        val db = adapter.fragment.getDatabase()!!
        val url = adapter.CardList[holder.adapterPosition].link
        // use closes the cursor, and moveToFirst is true only if at least one row matched.
        if (!db.rawQuery("SELECT * FROM favorites WHERE url = ?;", arrayOf(url)).use { it.moveToFirst() }) {
            // This stays empty if the preview is not a BitmapDrawable or compression fails, and
            // the row is still inserted.
            var encodedImage = ""
            try {
                val bos = ByteArrayOutputStream()
                val bitmapDrawable = view.findViewById<ImageView>(R.id.preview).drawable as BitmapDrawable
                bitmapDrawable.bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos)
                encodedImage = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The time is stored as text: hours and minutes, then day, month and year.
            val simpleDateFormat = SimpleDateFormat("HH:mm dd.MM.yyyy")
            val calendar = Calendar.getInstance()
            val time = simpleDateFormat.format(calendar.time)
            // The four values follow the table's column order, and OR IGNORE leaves the table
            // unchanged if the insert breaks a constraint.
            adapter.fragment.getDatabase()!!.execSQL("INSERT or IGNORE INTO favorites VALUES (?, ?, ?, ?);", arrayOf(adapter.CardList[holder.adapterPosition].link, encodedImage, time, view.findViewById<TextView>(R.id.media_title).text.toString()))
            val toast = Toast.makeText(adapter.fragment.context, adapter.fragment.getString(R.string.atf), Toast.LENGTH_SHORT)
            toast.show()
            view.findViewById<TextView>(R.id.media_title).apply { setTextColor(ContextCompat.getColor(adapter.mCtx, R.color.yellow)) }
        } else {
            adapter.fragment.getDatabase()!!.execSQL("DELETE FROM favorites WHERE url = ?", arrayOf(adapter.CardList[holder.adapterPosition].link))
            view.findViewById<TextView>(R.id.media_title).apply { setTextColor(ContextCompat.getColor(adapter.mCtx, R.color.colorTwo)) }
        }
        // Returning true consumes the long press, so no ordinary click follows it.
        return true
    }
}
