/*
 * Handles pull-to-refresh on the proxy screen by handing a new ProxyRefreshState to Anko's doAsync
 * for background execution; that state reaches back to this listener's activity, list and adapter.
 */
package com.brinovex.vieewbeta;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.jetbrains.anko.AsyncKt;

import java.util.ArrayList;

final class ProxyRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final ProxyActivity activity;
    final ArrayList list;
    final ProxyActivity.CardAdapter adapter;
    ProxyRefreshListener(ProxyActivity activity, ArrayList list, ProxyActivity.CardAdapter adapter) {
        this.activity = activity;
        this.list = list;
        this.adapter = adapter;
    }

    @Override
    public final void onRefresh() {
        AsyncKt.doAsync(activity, null, new ProxyRefreshState(this));
    }

}
