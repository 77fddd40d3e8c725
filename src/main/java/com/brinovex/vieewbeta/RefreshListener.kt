/*
 * The page, the count and the cards are cleared together, and the adapter is notified before
 * reloading. This way the grid never shows cards the cleared list no longer holds.
 */
package com.brinovex.vieewbeta

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * Pull to refresh: forgets the loaded cards and loads again from the first page.
 */
internal class RefreshListener(private val fragment: MediaFragment, private val swipe: SwipeRefreshLayout) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        fragment.page = 0
        fragment.cardCount = 0
        fragment.cards.clear()
        fragment.mCardAdapter?.notifyDataSetChanged()
        fragment.loadCards(swipe)
    }
}
