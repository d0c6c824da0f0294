package com.norvivio.worldondemand.app2.util;

import android.content.Context;

/**
 * Web links kept as string resources.
 */
public class Links {

	/**
	 * The link stored under the given string resource id.
	 */
	public static String getLink(Context context, int resId) {
		return context.getString(resId);
	}
}
