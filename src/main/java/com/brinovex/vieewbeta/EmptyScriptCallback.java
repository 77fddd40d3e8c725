/*
 * A shared, stateless callback for places that need a ValueCallback for a string but ignore the
 * value.
 */
package com.brinovex.vieewbeta;

import android.webkit.ValueCallback;

final class EmptyScriptCallback<T> implements ValueCallback<String> {
    public static final com.brinovex.vieewbeta.EmptyScriptCallback INSTANCE = new com.brinovex.vieewbeta.EmptyScriptCallback();

    @Override
    public final void onReceiveValue(String it) {
    }
}
