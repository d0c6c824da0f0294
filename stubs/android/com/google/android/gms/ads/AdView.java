// Stand-in for com.google.android.gms.ads.AdView from Google Mobile Ads (play-services-ads),
// which is not rebuilt here. A plain empty view that never shows an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Loads nothing and shows nothing.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
