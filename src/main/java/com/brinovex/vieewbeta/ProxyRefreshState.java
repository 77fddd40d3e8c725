/*
 * Runs on the background thread its caller gives it and posts every outcome to a main-looper
 * Handler. It posts ProxyRefreshDoneRunnable when a new proxy was added and
 * RefreshTitleFgkRunnable when every line was empty or already listed. On any exception, it posts
 * RefreshTitleFgpRunnable instead.
 */
package com.brinovex.vieewbeta;

import android.os.Handler;
import android.os.Looper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The background task of a proxy refresh: fetches the proxy list and adds its first proxy that is
 * not listed yet, then posts the runnable that ends the refresh.
 */
final class ProxyRefreshState extends Lambda implements Function1 {
    final ProxyRefreshListener listener;
    ProxyRefreshState(ProxyRefreshListener listener) {
        super(1);
        this.listener = listener;
    }

    @Override
    public Object invoke(Object o) {
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            // execute blocks, so this must stay off the main thread. A non-2xx status is turned
            // into an exception so it takes the same failure path.
            Response response = new OkHttpClient().newCall(new Request.Builder().url(listener.activity.getProxyListUrl()).build()).execute();
            if (!response.isSuccessful()) throw new java.io.IOException("HTTP " + response.code());
            for (String line : response.body().string().split("\n")) {
                String proxy = line.trim();
                if (!proxy.isEmpty() && !listener.list.contains(proxy)) {
                    listener.list.add(proxy);
                    handler.post(new ProxyRefreshDoneRunnable(this));
                    return Unit.INSTANCE;
                }
            }
            handler.post(new RefreshTitleFgkRunnable(this));
        } catch (Exception e) {
            e.printStackTrace();
            handler.post(new RefreshTitleFgpRunnable(this));
        }
        return Unit.INSTANCE;
    }
}
