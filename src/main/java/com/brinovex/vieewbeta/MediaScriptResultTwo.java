/*
 * Ignores the script's returned string; receiving it moves the media activity's script stage to 2
 * via setScriptStage.
 */
package com.brinovex.vieewbeta;

import android.webkit.ValueCallback;

final class MediaScriptResultTwo<T> implements ValueCallback<String> {
    final MediaActivity activity;

    @Override
    public final void onReceiveValue(String it) {
        activity.setScriptStage(2);
    }
    MediaScriptResultTwo(MediaActivity activity) {
        super();
        this.activity = activity;
    }
}
