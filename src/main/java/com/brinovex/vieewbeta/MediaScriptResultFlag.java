/*
 * Ignores the script's returned string and, on receiving it, marks the media activity's page as
 * finished via setPageFinished(true).
 */
package com.brinovex.vieewbeta;

import android.webkit.ValueCallback;

final class MediaScriptResultFlag<T> implements ValueCallback<String> {
    final MediaActivity activity;

    @Override
    public final void onReceiveValue(String it) {
        activity.setPageFinished(true);
    }
    MediaScriptResultFlag(MediaActivity activity) {
        super();
        this.activity = activity;
    }
}
