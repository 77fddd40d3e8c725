// Stand-in for the Google Mobile Ads SDK's InterstitialAd: never loads, so never shows anything.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * The SDK's loadAd throws when no ad unit ID is set; this one accepts any state.
     */
    public void loadAd(AdRequest request) {
        // Nothing to load.
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        // Nothing to show.
    }
}
