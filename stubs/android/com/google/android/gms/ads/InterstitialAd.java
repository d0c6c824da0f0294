// Stand-in for com.google.android.gms.ads.InterstitialAd from Google Mobile Ads
// (play-services-ads). It shows no ad: loading succeeds on the main thread's next turn and showing
// reports the ad closed at once, so callers go straight on to what follows the ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Callers set the listener after this call, so the listener is read only when the posted
     * load completes.
     */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                AdListener listener = adListener;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows no ad and reports it closed.
     */
    public void show() {
        loaded = false;
        AdListener listener = adListener;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
