/*
 * Subclasses change the extra that is read, the key that is returned and the title by overriding
 * the three open properties that onCreate reads. A missing extra becomes one empty row.
 */
package com.brinovex.vieewbeta

import android.content.Intent
import android.os.Bundle
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import ru.brinovex.vieewbeta.R

/**
 * Lists the "title-value" lines of the "series" extra and returns the tapped row's value as
 * "series". Back returns no result.
 */
open class SeriesSelectActivity : AppCompatActivity() {
    open val inputKey = "series"
    open val resultKey = "series"
    open val titleId = R.string.episode

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select)
        setTitle(titleId)
        val lines = intent.getStringExtra(inputKey).orEmpty().split("\n")
        val list = findViewById<ListView>(R.id.seasons)
        // Each row shows the text before the last hyphen and returns the text after it. For
        // example, "Episode-1-5" shows "Episode-1" and returns "5". A line with no hyphen is shown
        // and returned whole.
        list.adapter = MenuAdapter(applicationContext, ArrayList(lines.map { MenuItemModel(-1, it.substringBeforeLast("-")) }))
        list.setOnItemClickListener { _, _, position, _ ->
            setResult(RESULT_OK, Intent().putExtra(resultKey, lines[position].substringAfterLast("-")))
            finish()
        }
    }
}
