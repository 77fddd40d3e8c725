/*
 * Ignores the script's returned string; receiving it moves the media activity's script stage to 1
 * via setScriptStage.
 */
package com.brinovex.vieewbeta;

import android.webkit.ValueCallback;

final class MediaScriptResultOne<T> implements ValueCallback<String> {
    final MediaActivity activity;

    @Override
    public final void onReceiveValue(String it) {
        activity.setScriptStage(1);
    }
    MediaScriptResultOne(MediaActivity activity) {
        super();
        this.activity = activity;
    }
}
