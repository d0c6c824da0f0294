package com.norvivio.worldondemand.app2.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.norvivio.worldondemand.app2.MultipleLoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Periodically asks the server whether this premium session is still the current one. When the
 * account has logged in elsewhere, the multiple login screen replaces the activity.
 */
public class MultiLoginUtil {

	private static final String TAG = "MultiLoginUtil";
	private static final String PREFS_NAME = "com.norvivio.worldondemand.app.WORLDONDEMAND_SHARED_PREFS";
	private static final int DEFAULT_INTERVAL_SECONDS = 60;

	private final Activity activity;
	private Handler handler;
	private Runnable checkRunnable;

	public MultiLoginUtil(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Prepares the main-thread handler and the runnable that runs a check and re-posts itself
	 * every interval. Nothing is posted until startMultiLoginCheck.
	 */
	public void setupMultipleLogin() {
		if (handler != null && checkRunnable != null) {
			handler.removeCallbacks(checkRunnable);
		}
		handler = new Handler(Looper.getMainLooper());
		checkRunnable = new Runnable() {
			@Override
			public void run() {
				new SessionCheckTask().execute(buildCheckUrl());
				handler.postDelayed(this, getIntervalMillis());
			}
		};
	}

	/**
	 * True when setupMultipleLogin has run and the check has not been stopped since.
	 */
	public boolean isTimerSet() {
		return handler != null && checkRunnable != null;
	}

	/**
	 * Schedules the first check one interval from now, replacing any pending one. Does nothing
	 * before setupMultipleLogin.
	 */
	public void startMultiLoginCheck() {
		if (!isTimerSet()) {
			return;
		}
		handler.removeCallbacks(checkRunnable);
		handler.postDelayed(checkRunnable, getIntervalMillis());
	}

	/**
	 * Cancels pending checks and drops the handler and runnable, so isTimerSet is false after.
	 */
	public void stopMultiLoginCheck() {
		if (handler != null && checkRunnable != null) {
			handler.removeCallbacks(checkRunnable);
		}
		handler = null;
		checkRunnable = null;
	}

	private SharedPreferences getPrefs() {
		return activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * MULTI_LOGIN_CHECK_INTERVAL (seconds, stored as a string) in milliseconds, or 60 seconds when
	 * it is missing or unparsable.
	 */
	private long getIntervalMillis() {
		try {
			return Integer.parseInt(getPrefs().getString("MULTI_LOGIN_CHECK_INTERVAL", "")) * 1000L;
		} catch (NumberFormatException e) {
			return DEFAULT_INTERVAL_SECONDS * 1000L;
		}
	}

	private String buildCheckUrl() {
		SharedPreferences prefs = getPrefs();
		return Util.getBaseUrl() + "check_session.jsp?user=" + Uri.encode(prefs.getString("USERNAME", ""))
				+ "&session_id=" + Uri.encode(prefs.getString("SESSION_KEY", "")) + "&t=" + Util.getCurrentTime();
	}

	/**
	 * Opens the multiple login screen when the reply says this session is no longer current. An
	 * empty or unparsable reply changes nothing.
	 */
	private void handleCheckResult(String result) {
		try {
			JSONObject root = new JSONObject(result);
			if (!root.getBoolean("current")) {
				stopMultiLoginCheck();
				Intent intent = new Intent(activity, MultipleLoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				activity.startActivity(intent);
				activity.finish();
			}
		} catch (JSONException e) {
			Logger.e(TAG, "JSONException " + e.getMessage());
		}
	}

	private class SessionCheckTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return new DownloadUtil(params[0]).downloadStringContent();
		}

		@Override
		protected void onPostExecute(String result) {
			handleCheckResult(result);
		}
	}
}
