/*
 * Opens a search result: the holder's adapter position picks the clicked card, and that card's
 * link is passed as the link extra to a new MediaActivity.
 */
package com.brinovex.vieewbeta;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

final class SearchCardClickListener implements View.OnClickListener {
    final SearchActivity.CardAdapter adapter;
    final SearchActivity.CardAdapter.CardViewHolder holder;
    SearchCardClickListener(SearchActivity.CardAdapter adapter, SearchActivity.CardAdapter.CardViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }
    @Override
    public final void onClick(View it) {
        // Any exception ends in a short failure toast instead of a crash; one example is a holder
        // with no position, which yields index -1.
        try {
            Intent intent = new Intent(adapter.getMCtx(), MediaActivity.class);
            // The new task flag is needed when the adapter's context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("link", adapter.getCardList().get(holder.getAdapterPosition()).getLink());
            adapter.getMCtx().startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(adapter.getMCtx(), "failed to load media", Toast.LENGTH_SHORT).show();
        }
    }
}
