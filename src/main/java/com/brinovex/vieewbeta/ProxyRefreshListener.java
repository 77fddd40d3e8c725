package com.brinovex.vieewbeta;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import e.e.a.l;
import h.a.a.g_2;

import java.util.ArrayList;

/**
 * Starts a proxy reload on each pull-to-refresh. The runnables reach list, adapter and activity
 * through this listener.
 */
final class ProxyRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final ProxyActivity activity;
    final ArrayList list;
    final ProxyActivity.CardAdapter adapter;
    ProxyRefreshListener(ProxyActivity dis, ArrayList diss, ProxyActivity.CardAdapter dissss) {
        activity = dis;
        list = diss;
        adapter = dissss;
    }

    @Override
    public final void onRefresh() {
        // A fresh ProxyRefreshState is created on every refresh.
        g_2.a(activity, null, (l)(new ProxyRefreshState(this)), 1, (Object)null);
    }

}
