/*
 * Fills the seasons list view on the UI thread with a MenuAdapter over the parsed titles and
 * attaches SeasonItemClickListener.
 */
package com.brinovex.vieewbeta;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

final class SeasonListSetupRunnable implements Runnable {
    final ArrayList items;
    final ArrayList seasons;
    final SeasonParser owner;
    SeasonListSetupRunnable(ArrayList items, ArrayList seasons, SeasonParser owner) {
        this.items = items;
        this.seasons = seasons;
        this.owner = owner;
    }

    @Override
    public final void run() {
        ListView lvm = (ListView)owner.activity.findViewCached(com.brinovex.vieewbeta.R.id.seasons);
        Context context = owner.activity.getApplicationContext();
        // items and seasons are parallel lists: row N shows items[N] and a click on it returns
        // seasons[N], so both must keep the same length and order.
        lvm.setAdapter((ListAdapter)(new MenuAdapter(context, items)));
        lvm.setClickable(true);
        lvm.setOnItemClickListener((AdapterView.OnItemClickListener)(new SeasonItemClickListener(this)));
    }
}
