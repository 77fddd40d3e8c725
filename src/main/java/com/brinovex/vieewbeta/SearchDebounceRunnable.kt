/*
 * Binds the text as a LIKE pattern with % on both sides, so "ab" matches "cab". An empty query
 * matches every saved row.
 */
package com.brinovex.vieewbeta

/**
 * Shows the saved queries that contain what is typed, once typing has paused.
 */
internal class SearchDebounceRunnable(private val listener: SearchQueryListener, private val query: String) : Runnable {
    override fun run() {
        val found = ArrayList<String>()
        listener.database.rawQuery("SELECT query FROM suggestions WHERE query LIKE ?", arrayOf("%$query%")).use {
            while (it.moveToNext()) found.add(it.getString(0))
        }
        listener.activity.searchView.setSuggestions(found.toTypedArray())
    }
}
