/*
 * size defaults to one more than the array length, so without it every name is shown; size 3 shows
 * the first two. size must be at least 1, since take rejects a negative count. A missing array
 * gives an empty list.
 */
package com.brinovex.vieewbeta

import android.content.Intent
import android.os.Bundle
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import ru.brinovex.vieewbeta.R

/**
 * Shows the first "size" - 1 names of "voices" and returns the chosen "voice" when a row is
 * tapped. Back returns no result.
 */
class VoicePickerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select)
        setTitle(R.string.sp)
        val voices = intent.getStringArrayExtra("voices").orEmpty()
        val size = intent.getIntExtra("size", voices.size + 1)
        val list = findViewById<ListView>(R.id.seasons)
        list.adapter = MenuAdapter(applicationContext, ArrayList(voices.take(size - 1).map { MenuItemModel(-1, it) }))
        list.setOnItemClickListener { _, _, _, _ ->
            setResult(RESULT_OK, Intent().putExtra("voice", intent.getStringExtra("voice")))
            finish()
        }
    }
}
