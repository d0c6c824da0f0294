// Stand-in for com.google.android.gms.ads.AdListener from Google Mobile Ads (play-services-ads).
// Callbacks of an ad, all empty by default.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
