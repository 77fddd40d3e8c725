/*
 * Ends a proxy refresh by stopping the spinner and titling the activity with the fgp string; a
 * Handler on the current thread's looper restores the proxy title 5000 ms later.
 */
package com.brinovex.vieewbeta;

import android.app.Activity;
import android.os.Handler;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ru.brinovex.vieewbeta.R;

final class RefreshTitleFgpRunnable implements Runnable {
    final ProxyRefreshState owner;
    RefreshTitleFgpRunnable(ProxyRefreshState state) {
        this.owner = state;
    }

    @Override
    public final void run() {
        ((SwipeRefreshLayout)this.owner.listener.activity.findViewCached(com.brinovex.vieewbeta.R.id.swiperefresh)).setRefreshing(false);
        Activity activity = this.owner.listener.activity;
        activity.setTitle((CharSequence)activity.getString(R.string.fgp));
        (new Handler()).postDelayed((Runnable)(new ProxyTitleResetRunnable(this)), 5000L);
    }
}
