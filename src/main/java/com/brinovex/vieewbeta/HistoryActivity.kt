/*
 * Opens a private database named after the table, creates the table if needed, and reads every row
 * into memory once in onCreate. The list adapter and the tap handler both index that snapshot by
 * position, so rows saved elsewhere appear only when the activity is created again. A subclass
 * need only override table and titleId, which onCreate reads, to list another table with the same
 * columns.
 */
package com.brinovex.vieewbeta

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import ru.brinovex.vieewbeta.R

/**
 * Lists the pages of the history table, newest first: poster and title. A tap opens the page.
 */
open class HistoryActivity : AppCompatActivity() {
    open val table = "history"
    open val titleId = R.string.history

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        setTitle(titleId)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val database = openOrCreateDatabase(table, MODE_PRIVATE, null)
        // UNIQUE(url) keeps one row per page. The table name is pasted into the SQL, so it must be
        // a plain identifier like the two in use.
        database.execSQL("CREATE TABLE IF NOT EXISTS $table (url TEXT, image TEXT, date TEXT, title TEXT, UNIQUE(url))")
        val rows = ArrayList<Array<String>>()
        // Ordering by rowid descending puts the newest insert first. The use block closes the
        // cursor even if reading throws.
        database.rawQuery("SELECT url, image, title FROM $table ORDER BY rowid DESC", null).use {
            while (it.moveToNext()) rows.add(arrayOf(it.getString(0), it.getString(1), it.getString(2)))
        }
        val list = findViewById<ListView>(R.id.list)
        list.adapter = object : BaseAdapter() {
            override fun getCount() = rows.size
            override fun getItem(position: Int) = rows[position]
            override fun getItemId(position: Int) = position.toLong()
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.menu_item, parent, false)
                // Column 1 holds the poster as Base64 text, which is decoded again on every bind.
                // If the bytes are not an image, BitmapFactory returns null and the icon stays
                // blank.
                val image = Base64.decode(rows[position][1], Base64.DEFAULT)
                view.findViewById<ImageView>(R.id.item_icon).setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.size))
                view.findViewById<TextView>(R.id.item_title).text = rows[position][2]
                return view
            }
        }
        list.setOnItemClickListener { _, _, position, _ ->
            startActivity(Intent(this, MediaActivity::class.java).putExtra("link", rows[position][0]))
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
