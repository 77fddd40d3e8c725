/*
 * Bundles the fragment and its refresh spinner into one object so the page-load step can reach
 * both. Each invocation builds a fresh PageLoadFunction around this loader and passes it the async
 * context.
 */
package com.brinovex.vieewbeta

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.jetbrains.anko.AnkoAsyncContext

/**
 * The background task of MediaFragment.loadCards: loads the fragment's next page.
 */
internal class CardListLoader(val fragment: MediaFragment, val swipe: SwipeRefreshLayout) : (AnkoAsyncContext<MediaFragment>) -> Unit {
    override fun invoke(p1: AnkoAsyncContext<MediaFragment>) {
        PageLoadFunction(this).invoke(p1)
    }
}
