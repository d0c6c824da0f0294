/*
 * Decides where the app goes at launch. onCreate counts opens for logged-in users. When the help
 * flag is stored as false it goes straight to HelpActivity; otherwise, after a 3-second delay, a
 * runnable checks connectivity and either opens MainActivity or revalidates a stored premium login
 * with LoginTask. LoginTask posts the stored username, device key and hash, rewrites the stored
 * session on success, and routes to the main, message or login screen.
 */
package com.norvivio.worldondemand.app2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.norvivio.worldondemand.app2.util.DownloadUtil;
import com.norvivio.worldondemand.app2.util.Logger;
import com.norvivio.worldondemand.app2.util.NetworkUtil;
import com.norvivio.worldondemand.app2.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends Activity {
	/**
	 * Shared by onCreate and LoginTask; LoginTask replaces it with the editor that
	 * Util.buildUserData returns.
	 */
	private SharedPreferences.Editor editor;
	private SharedPreferences prefs;
	private static final String TAG="SplashScreenActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		prefs=getSharedPreferences("com.norvivio.worldondemand.app.WORLDONDEMAND_SHARED_PREFS", 0);
		editor=prefs.edit();
		// Read once here and captured by the delayed runnable, so changes made during the delay
		// are not seen.
		final int loginStatus=prefs.getInt("LOGIN_STATUS", 0);
		final int loginType=prefs.getInt("LOGIN_TYPE", 0);
		if(loginStatus==1){
			int count=prefs.getInt("OPEN_COUNT", 0);
			editor.putInt("OPEN_COUNT", count+1);
			editor.commit();
		}
		// Defaults to true, so help opens only when false has been stored, and storing true first
		// makes it open once. This branch skips the delay and the connection check.
		boolean helpDisplayed=prefs.getBoolean("USER_HELP_DISPLAY", true);
		if(!helpDisplayed){
			SharedPreferences.Editor editor=prefs.edit();
			editor.putBoolean("USER_HELP_DISPLAY", true);
			editor.commit();
			Intent intent=new Intent(SplashScreenActivity.this,HelpActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
		else{
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					// left with back before the delay ended
					if(isFinishing()){
						return;
					}
					// Without a connection the app shows a toast and closes, whatever the login
					// state.
					if(NetworkUtil.isInternetAvailable(SplashScreenActivity.this)){
						if(loginStatus==1){
							// premium logins are revalidated against the server
							if(loginType==2){
								// Only LOGIN_TYPE 2, written by PremiumLoginActivity, is
								// rechecked; other logged-in types and logged-out users go
								// straight to MainActivity.
								new LoginTask().execute(Util.getBaseUrl()+"validateuser_test.jsp");
							}
							else{
								loadMainActivity();
							}
						}
						else{
							loadMainActivity();
						}
					}
					else{
						Toast.makeText(SplashScreenActivity.this, "No internet connection", Toast.LENGTH_LONG).show();
						finish();
					}
				}
			};
			// The no-argument Handler binds to the main thread's looper, so the runnable, and the
			// task it starts, begin there after 3000 ms.
			new Handler().postDelayed(runnable, 3000);
		}
	}
	private void loadMainActivity(){
		Intent intent=new Intent(SplashScreenActivity.this,MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	/**
	 * Takes no fields of its own; it reads the stored credentials from prefs in doInBackground.
	 */
	private class LoginTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			Logger.d(TAG, params[0]);
			DownloadUtil dUtil=new DownloadUtil(params[0]);
			List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("user", prefs.getString("USERNAME", "")));
			Logger.e(TAG, prefs.getString("USERNAME", ""));
			nameValuePairs.add(new BasicNameValuePair("token",prefs.getString("DEVICE_KEY", "")));
			// attempt 1 with the stored hash and device key is sent in place of the password that
			// the manual login sends with attempt 0.
			nameValuePairs.add(new BasicNameValuePair("attempt", "1"));
			nameValuePairs.add(new BasicNameValuePair("hash", prefs.getString("USER_PASS_HASH", "")));
			nameValuePairs.add(new BasicNameValuePair("platform", "ANDROID"));
			return dUtil.postDataAndGetStringResponse(nameValuePairs);
		}
		@Override
		protected void onPostExecute(String result) {
			// An empty reply goes to the else branch and opens MainActivity, leaving the stored
			// session unchanged.
			if(!"".equals(result)){
				try {
					JSONObject root=new JSONObject(result);
					boolean validate=root.getBoolean("validate");
					if(validate){
						int userStatus=root.getInt("user_status");
						HashMap<String, String> map= new HashMap<String, String>();
						map.put("USERNAME", root.getString("username"));
						map.put("SUBSCRIBER_ID", root.getString("subscriber_id"));
						map.put("DEVICE_KEY", root.getString("key"));
						map.put("SESSION_KEY", root.getString("session_id"));
						map.put("MULTI_LOGIN_CHECK_INTERVAL", root.getString("multiple_login_check"));
						map.put("USER_INFO", root.getString("info"));
						map.put("USER_PASS_HASH", root.getString("hash"));
						// As in the manual login, the reply's session, key and hash replace the
						// stored ones, and USER_LOGIN_MILLIS is reset to now.
						editor.putInt("LOGIN_STATUS", 1);
						editor.putInt("LOGIN_TYPE", 2);
						editor.putLong("USER_LOGIN_MILLIS", Calendar.getInstance().getTimeInMillis());
						editor=Util.buildUserData(map, editor);
						Util.saveUserData(editor);
						if(userStatus==1){
							Intent intent=new Intent(SplashScreenActivity.this,MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
						}else{
							Intent intent=new Intent(SplashScreenActivity.this,UserMessageActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intent.putExtra(UserMessageActivity.MESSAGE_DATA,  root.getString("info"));
							intent.putExtra(UserMessageActivity.MESSAGE_REASON, UserMessageActivity.MESSAGE_ACCOUNT_DISABLED);
							startActivity(intent);
							finish();
						}
					}
					else{
						boolean expired=root.getBoolean("expired");
						if(expired){
							Log.d(TAG, root.getString("info"));
							Intent intent=new Intent(SplashScreenActivity.this,UserMessageActivity.class);
							intent.putExtra(UserMessageActivity.MESSAGE_DATA, root.getString("info"));
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intent.putExtra(UserMessageActivity.MESSAGE_REASON, UserMessageActivity.MESSAGE_SUBSCRIPTION_EXPIRED);
							startActivity(intent);
							finish();
						}
						else{
							// A refusal that is not an expiry shows the server's text and returns
							// the user to LoginActivity.
							Toast.makeText(SplashScreenActivity.this, root.getString("info"), Toast.LENGTH_LONG).show();
							Intent intent=new Intent(SplashScreenActivity.this,LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
							finish();
						}
					}
				}catch(JSONException e){
					// On a malformed reply only a toast shows and nothing navigates, so the splash
					// screen stays open.
					Logger.e(TAG,"JSONException "+e.getMessage());
					Toast.makeText(SplashScreenActivity.this, "Encountered a problem 1001", Toast.LENGTH_LONG).show();
				}catch(Exception e){
					Logger.e(TAG,"Exception "+e.getMessage());
					Toast.makeText(SplashScreenActivity.this, "Encountered a problem 1002", Toast.LENGTH_LONG).show();
				}
			}
			else{
				Intent intent=new Intent(SplashScreenActivity.this,MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		}
	}
}
