/*
 * Finishes a proxy list refresh: it tells the adapter about the new last row, stops the spinner
 * and disables pull-to-refresh, then schedules ProxyDelayedRefresh.
 */
package com.brinovex.vieewbeta;

import android.os.Handler;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

final class ProxyRefreshDoneRunnable implements Runnable {
    final ProxyRefreshState owner;
    ProxyRefreshDoneRunnable(ProxyRefreshState owner) {
        this.owner = owner;
    }
    @Override
    public final void run() {
        RecyclerView.Adapter adapter = owner.listener.adapter;
        // The new item is taken to be appended at the end, so its index is size minus one; a list
        // that now holds 5 items reports index 4.
        adapter.notifyItemInserted(owner.listener.list.size() - 1);
        ((SwipeRefreshLayout)owner.listener.activity.findViewCached(com.brinovex.vieewbeta.R.id.swiperefresh)).setRefreshing(false);
        ((SwipeRefreshLayout)owner.listener.activity.findViewCached(com.brinovex.vieewbeta.R.id.swiperefresh)).setEnabled(false);
        // re-enable pull-to-refresh after two minutes
        (new Handler()).postDelayed((Runnable)(new ProxyDelayedRefresh(this)), 120000L);
    }
}
