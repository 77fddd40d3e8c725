/*
 * Follows done, owner and listener back to the ProxyActivity of the same refresh. It then turns
 * that activity's swipe layout back on through the cached lookup.
 */
package com.brinovex.vieewbeta;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Lets the proxy list be pulled again once the pause after a refresh is over.
 */
final class ProxyDelayedRefresh implements Runnable {
    final ProxyRefreshDoneRunnable done;
    ProxyDelayedRefresh(ProxyRefreshDoneRunnable done) {
        this.done = done;
    }
    @Override
    public final void run() {
        ((SwipeRefreshLayout)done.owner.listener.activity.findViewCached(com.brinovex.vieewbeta.R.id.swiperefresh)).setEnabled(true);
    }
}
