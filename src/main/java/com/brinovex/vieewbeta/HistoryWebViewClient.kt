/*
 * Every time the WebView finishes a page, onPageFinished sends a batch of scripts. Each result
 * arrives as JSON text in a callback that writes into the shared MediaActivity or reads this
 * client's databases. The constructor ties the favorite button to FavoriteToggleCoroutine, which
 * receives this client and so its favorite flag and both databases.
 */
package com.brinovex.vieewbeta

import android.database.sqlite.SQLiteDatabase
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import okhttp3.OkHttpClient
import org.jetbrains.anko.sdk27.coroutines.onClick
import ru.brinovex.vieewbeta.R

/**
 * Reads the finished page into MediaActivity (title, poster, description, info, blocked checks,
 * the player's selectors), saves it in history and drives the favorite button. favorites holds the
 * favorites table, history the history table.
 */
class HistoryWebViewClient(val activity: MediaActivity, val client: OkHttpClient, val history: SQLiteDatabase, var favorite: Boolean, val favorites: SQLiteDatabase?) : WebViewClient() {
    init {
        activity.findViewById<Button>(R.id.favorite).onClick { FavoriteToggleCoroutine(this@HistoryWebViewClient).create(this, it) }
    }

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        // Each callback gets this client, giving it the activity and the databases. If the page
        // lacks the element, indexing [0] throws inside the page and the callback receives "null".
        view.evaluateJavascript("document.getElementsByTagName('h1')[0].innerText", TitleCallback<Any>(this))
        view.evaluateJavascript("document.getElementsByClassName('poster')[0].src", ImageCallback<Any>(this))
        view.evaluateJavascript("document.getElementsByClassName('description')[0].innerText", DescriptionCallback<Any>(this))
        view.evaluateJavascript("document.getElementsByClassName('info')[0].innerText", InfoCallback<Any>(this))
        view.evaluateJavascript("document.body.innerText.indexOf('заблокировано') != -1", BlockedCallback<Any>(this))
        // The player is the page's hdgo element; a page with a season selector is a series.
        view.evaluateJavascript("document.getElementsByTagName('hdgo').length") { activity.hasSelectors = it != "0" && it != "null" }
        // The results are JSON strings: a count comes back as text like "0", and a script error
        // comes back as "null". Any result other than "false", an error included, leaves isFilm
        // true.
        view.evaluateJavascript("document.getElementById('seasons_selector') == null") { activity.isFilm = it != "false" }
        // Runs last, after the title callback, since it saves the page in history.
        view.evaluateJavascript("document.getElementsByClassName('blocked').length", BlockCheckCallback<Any>(this, view))
        view.evaluateJavascript("document.readyState", MediaScriptResultFlag<Any>(activity))
    }
}
