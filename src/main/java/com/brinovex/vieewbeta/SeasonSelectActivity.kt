/*
 * onCreate only sets the layout and the title. Filling the list and handling taps happen in
 * SeasonParser, which runs through doAsync with this activity and the extra's text. A missing
 * extra becomes an empty string.
 */
package com.brinovex.vieewbeta

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.doAsync
import ru.brinovex.vieewbeta.R

/**
 * Lists the "title-season" lines of the "seasons" extra (parsed off the main thread by
 * SeasonParser) and returns the tapped row's season as "season". Back returns no result.
 */
class SeasonSelectActivity : AppCompatActivity() {
    /**
     * getOrPut treats a stored null as absent, so a missing id is looked up again on every call.
     */
    private val viewCache = HashMap<Int, View?>()

    fun findViewCached(id: Int): View? = viewCache.getOrPut(id) { findViewById(id) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select)
        setTitle(R.string.season)
        @Suppress("UNCHECKED_CAST")
        doAsync(null, SeasonParser(this, intent.getStringExtra("seasons").orEmpty()) as (AnkoAsyncContext<SeasonSelectActivity>) -> Unit)
    }
}
