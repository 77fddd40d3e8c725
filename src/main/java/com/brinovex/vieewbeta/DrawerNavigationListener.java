package com.brinovex.vieewbeta;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import d.e.c.d.a.c_2;
import d.e.c.d.o;
import d.e.c.k.OnDrawerItemClickListener;
import e.e.b.h_2;

/**
 * Maps the history, favorites and about drawer items to their screens.
 */
final class DrawerNavigationListener implements OnDrawerItemClickListener {
    final MainActivity activity;
    final o historyItem;
    final o favoritesItem;
    final o aboutItem;
    DrawerNavigationListener(MainActivity dis, o diss, o disss, o dissss) {
        this.activity = dis;
        this.historyItem = diss;
        this.favoritesItem = disss;
        this.aboutItem = dissss;
    }

    @Override
    public final boolean a(View view, final int position, c_2<Object, RecyclerView.ViewHolder> item) {
        // The clicked item is compared against the three stored items in this order. An item
        // matching none of them opens nothing.
        if (h_2.a(item, historyItem)) {
           activity.startActivity(new Intent((Context)activity, HistoryActivity.class));
        } else if (h_2.a(item, favoritesItem)) {
            activity.startActivity(new Intent((Context)activity, FavoritesActivity.class));
        } else if (h_2.a(item, aboutItem)) {
            activity.startActivity(new Intent((Context)activity, AboutUsActivity.class));
        }
        // This always returns true, for matched and unmatched items alike.
        return true;
    }
}
