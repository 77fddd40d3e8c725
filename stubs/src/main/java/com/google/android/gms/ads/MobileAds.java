// Stand-in for the Google Mobile Ads SDK's MobileAds: initialisation only records that it happened.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static volatile boolean initialized;

    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
        initialized = true;
    }

    static boolean isInitialized() {
        return initialized;
    }
}
