/*
 * When tapped, it reads the card at the holder's current adapter position, so the link matches the
 * row even after the list shifted.
 */
package com.brinovex.vieewbeta

import android.content.Intent
import android.view.View

/**
 * Opens MediaActivity for the link of the tapped grid card.
 */
internal class CardClickListener(private val adapter: MediaFragment.CardAdapter, private val holder: MediaFragment.CardAdapter.CardViewHolder) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The new-task flag lets startActivity work even when mCtx is not an Activity context.
        val intent = Intent(adapter.mCtx, MediaActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("link", adapter.CardList[holder.adapterPosition].link)
        adapter.mCtx.startActivity(intent)
    }
}
