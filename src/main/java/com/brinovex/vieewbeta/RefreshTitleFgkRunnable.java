/*
 * Ends a proxy refresh by stopping the spinner and showing the fgk string as the activity title,
 * then posts ProxyTitleResetAltRunnable to bring back the proxy title five seconds later.
 */
package com.brinovex.vieewbeta;

import android.app.Activity;
import android.os.Handler;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ru.brinovex.vieewbeta.R;

final class RefreshTitleFgkRunnable implements Runnable {
    final ProxyRefreshState owner;
    RefreshTitleFgkRunnable(ProxyRefreshState owner) {
        this.owner = owner;
    }
    @Override
    public final void run() {
        ((SwipeRefreshLayout)owner.listener.activity.findViewCached(com.brinovex.vieewbeta.R.id.swiperefresh)).setRefreshing(false);
        Activity activity = owner.listener.activity;
        activity.setTitle(activity.getString(R.string.fgk));
        (new Handler()).postDelayed((Runnable)(new ProxyTitleResetAltRunnable(this)), 5000L);
    }
}
