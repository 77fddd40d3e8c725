/*
 * Restores the proxy activity's title to the proxy string; RefreshTitleFgpRunnable posts it five
 * seconds after showing its own title.
 */
package com.brinovex.vieewbeta;

import android.app.Activity;

import ru.brinovex.vieewbeta.R;

final class ProxyTitleResetRunnable implements Runnable {
    final RefreshTitleFgpRunnable owner;
    ProxyTitleResetRunnable(RefreshTitleFgpRunnable owner) {
        this.owner = owner;
    }
    @Override
    public final void run() {
        Activity activity = owner.owner.listener.activity;
        activity.setTitle(activity.getString(R.string.proxy));
    }
}
