/*
 * Restores the proxy activity's title to the proxy string; RefreshTitleFgkRunnable posts it five
 * seconds after showing its own title.
 */
package com.brinovex.vieewbeta;

import android.app.Activity;

import ru.brinovex.vieewbeta.R;

final class ProxyTitleResetAltRunnable implements Runnable {
    final RefreshTitleFgkRunnable owner;
    ProxyTitleResetAltRunnable(RefreshTitleFgkRunnable owner) {
        this.owner = owner;
    }
    @Override
    public final void run() {
        Activity activity = this.owner.owner.listener.activity;
        activity.setTitle(activity.getString(R.string.proxy));
    }
}
