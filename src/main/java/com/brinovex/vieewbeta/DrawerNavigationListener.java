/*
 * Routes drawer clicks to screens: the clicked item is compared with the three items handed in at
 * construction, and a match opens the history, favorites or about activity from the main activity.
 */
package com.brinovex.vieewbeta;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.materialdrawer.Drawer.OnDrawerItemClickListener;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import java.util.Objects;

final class DrawerNavigationListener implements OnDrawerItemClickListener {
    final MainActivity activity;
    final PrimaryDrawerItem historyItem;
    final PrimaryDrawerItem favoritesItem;
    final PrimaryDrawerItem aboutItem;
    DrawerNavigationListener(MainActivity activity, PrimaryDrawerItem historyItem, PrimaryDrawerItem favoritesItem, PrimaryDrawerItem aboutItem) {
        this.activity = activity;
        this.historyItem = historyItem;
        this.favoritesItem = favoritesItem;
        this.aboutItem = aboutItem;
    }

    @Override
    public final boolean onItemClick(View view, final int position, IDrawerItem item) {
        // Objects.equals tolerates a null item; an item that matches none of the three opens
        // nothing.
        if (Objects.equals(item, historyItem)) {
           activity.startActivity(new Intent((Context)activity, HistoryActivity.class));
        } else if (Objects.equals(item, favoritesItem)) {
            activity.startActivity(new Intent((Context)activity, FavoritesActivity.class));
        } else if (Objects.equals(item, aboutItem)) {
            activity.startActivity(new Intent((Context)activity, AboutUsActivity.class));
        }
        // True is returned for every click, whether or not a screen was opened.
        return true;
    }
}
