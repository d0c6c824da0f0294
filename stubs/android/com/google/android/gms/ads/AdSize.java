// Stand-in for com.google.android.gms.ads.AdSize from Google Mobile Ads (play-services-ads).
// Only the size this app uses.
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
