package com.norvivio.worldondemand.app2.util;

import com.google.android.gms.ads.AdRequest;

/**
 * Shared ad settings for banners and interstitials.
 */
public class AdUtil {

	private static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

	/**
	 * A new default ad request.
	 */
	public static AdRequest getAdRequest() {
		return new AdRequest.Builder().build();
	}

	/**
	 * The interstitial ad unit id.
	 */
	public static String getInterstitialAd() {
		return INTERSTITIAL_AD_UNIT_ID;
	}
}
