package com.norvivio.worldondemand.app2.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.norvivio.worldondemand.app2.entity.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Static helpers shared by the screens: server address, user data in the shared preferences and
 * the stored playback positions.
 */
public class Util {

	private static final String TAG = "Util";
	private static final String PREFS_NAME = "com.norvivio.worldondemand.app.WORLDONDEMAND_SHARED_PREFS";
	private static final String BASE_URL = "http://media.example/json/";

	/** Keys removed by clearUserInfo: the login state and everything the logins store. */
	private static final String[] USER_KEYS = { "LOGIN_STATUS", "LOGIN_TYPE", "USER_LOGIN_MILLIS", "USERNAME",
			"SUBSCRIBER_ID", "DEVICE_KEY", "SESSION_KEY", "MULTI_LOGIN_CHECK_INTERVAL", "USER_INFO",
			"USER_PASS_HASH" };

	private static final String STORE_SEPARATOR = ",";
	private static final String ENTRY_SEPARATOR = ":";

	/**
	 * Base address of the JSON services, ending with a slash.
	 */
	public static String getBaseUrl() {
		return BASE_URL;
	}

	/**
	 * Current time in milliseconds, used to make request URLs unique.
	 */
	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * Hides the soft keyboard from the view that has focus. Does nothing when no view has focus.
	 */
	public static void hideKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}

	/**
	 * Puts every pair of the map into the editor as a string and returns the same editor. Nothing
	 * is stored until saveUserData is called.
	 */
	public static SharedPreferences.Editor buildUserData(HashMap<String, String> map, SharedPreferences.Editor editor) {
		for (Map.Entry<String, String> entry : map.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		return editor;
	}

	/**
	 * Commits the editor.
	 */
	public static void saveUserData(SharedPreferences.Editor editor) {
		editor.commit();
	}

	/**
	 * Turns the stored user info, a JSON object of label to value, into list rows in the order of
	 * the text. "NIL", empty or unparsable text gives an empty list.
	 */
	public static ArrayList<UserInfo> getUserInfo(String info) {
		ArrayList<UserInfo> list = new ArrayList<UserInfo>();
		if ("NIL".equals(info)) {
			return list;
		}
		try {
			JSONObject root = new JSONObject(info);
			Iterator<String> keys = root.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				String value = root.isNull(key) ? "" : root.optString(key);
				list.add(new UserInfo(key, value));
			}
		} catch (JSONException e) {
			Logger.e(TAG, "JSONException " + e.getMessage());
			list.clear();
		}
		return list;
	}

	/**
	 * Removes the login state and the stored user data, so the app starts logged out. Playback
	 * positions and the open count are kept.
	 */
	public static void clearUserInfo(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		for (String key : USER_KEYS) {
			editor.remove(key);
		}
		editor.commit();
	}

	/**
	 * Returns the store ("id:position" entries joined by ",") with this content's position set,
	 * replacing its older entry and keeping the others. Malformed entries are dropped. Returns ""
	 * when the position is not positive, meaning the store should be left unchanged.
	 */
	public static String addPlaybackPosition(int position, int contentId, String store) {
		if (position <= 0) {
			return "";
		}
		String newEntry = contentId + ENTRY_SEPARATOR + position;
		StringBuilder result = new StringBuilder();
		boolean replaced = false;
		for (String entry : store.split(STORE_SEPARATOR)) {
			int[] parsed = parseEntry(entry);
			if (parsed == null || (parsed[0] == contentId && replaced)) {
				continue;
			}
			String toAppend;
			if (parsed[0] == contentId) {
				toAppend = newEntry;
				replaced = true;
			} else {
				toAppend = parsed[0] + ENTRY_SEPARATOR + parsed[1];
			}
			if (result.length() > 0) {
				result.append(STORE_SEPARATOR);
			}
			result.append(toAppend);
		}
		if (!replaced) {
			if (result.length() > 0) {
				result.append(STORE_SEPARATOR);
			}
			result.append(newEntry);
		}
		return result.toString();
	}

	/**
	 * The stored position of the content, or 0 when the store has none (or is empty or malformed).
	 */
	public static int getPlaybackPosition(int contentId, String store) {
		for (String entry : store.split(STORE_SEPARATOR)) {
			int[] parsed = parseEntry(entry);
			if (parsed != null && parsed[0] == contentId) {
				return parsed[1];
			}
		}
		return 0;
	}

	/**
	 * Parses one "id:position" entry into {id, position}, or null when it is malformed.
	 */
	private static int[] parseEntry(String entry) {
		String[] parts = entry.split(ENTRY_SEPARATOR);
		if (parts.length != 2) {
			return null;
		}
		try {
			return new int[] { Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()) };
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
