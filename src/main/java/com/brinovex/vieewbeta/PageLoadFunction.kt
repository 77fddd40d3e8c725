/*
 * Runs on a background thread as an Anko async body. It fetches the fragment's current page, pulls
 * links, titles and image paths out of the HTML with regular expressions, and appends one card per
 * image. Start, failure, each added card and finish are posted to the main thread as runnables
 * that receive this instance.
 */
package com.brinovex.vieewbeta

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import org.jetbrains.anko.AnkoAsyncContext
import okhttp3.Request

internal class PageLoadFunction(owner: CardListLoader) : (AnkoAsyncContext<out Fragment>) -> Unit {
    val loader = owner

    override fun invoke(p1: AnkoAsyncContext<out Fragment>) {
        // Start is posted before any network work, and finish is posted at the end on every path.
        Handler(Looper.getMainLooper()).post(LoadStartedRunnable(this))
        val fragment = loader.fragment
        if (fragment.isOnline()) {
            // On failure the HTML is empty, so no links match, no cards are added and the page
            // number stays the same.
            val html = try {
                fragment.client.newCall(Request.Builder().url(fragment.baseUrl + fragment.path + "&page=" + fragment.page).build()).execute().body()!!.string()
            } catch (e: Exception) {
                e.printStackTrace()
                Handler(Looper.getMainLooper()).post(LoadFailedRunnable(this))
                ""
            }
            val links = Regex("href=\"(.+?)\"><img").findAll(html).toList().toTypedArray()
            if (links.size >= 1) {
                val titles = Regex("hreflang=\"ru\">(.+?)</a>").findAll(html).toList().toTypedArray()
                // The page advances only when at least one link was found.
                fragment.page++
                val images = Regex("sites(.+?)(.jpg|.png)").findAll(html).map { it.value }.toList().toTypedArray()
                // Stylesheet matches are skipped and shift the index into links and titles
                var skipped = 0
                for (i in images.indices) {
                    val image = images[i]
                    if (image.contains(".css")) {
                        skipped++
                    } else {
                        // With images [a.jpg, x.css, b.png], a uses index 0 and b uses index 1.
                        val index = i - skipped
                        fragment.cards.add(MediaFragment.Card(fragment.cardCount, titles[index].groupValues[1], fragment.baseUrl + image, links[index].groupValues[1]))
                        Handler(Looper.getMainLooper()).post(CardAddedRunnable(this))
                        fragment.cardCount++
                    }
                }
            }
        }
        Handler(Looper.getMainLooper()).post(LoadFinishedRunnable(this))
    }
}
