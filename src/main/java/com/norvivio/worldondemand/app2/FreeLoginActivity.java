/*
 * Signs in a free user. The login button posts trimmed credentials through LoginTask, and a
 * validated JSON reply stores session data in shared preferences and opens MainActivity or
 * UserMessageActivity as a fresh task. The subscribe button opens FreeRegistrationActivity. The
 * forgot-password link opens a dialog whose send button runs ForgotPasswordTask. Each task shows a
 * non-cancelable "Please wait..." dialog from onPreExecute until onPostExecute.
 */
package com.norvivio.worldondemand.app2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvivio.worldondemand.app2.util.DownloadUtil;
import com.norvivio.worldondemand.app2.util.Logger;
import com.norvivio.worldondemand.app2.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeLoginActivity extends Activity {

	private TextView forgotPasswordTextView;
	private EditText usernameView;
	private EditText passwordView;
	private Button loginButton;
	private Button subscribeButton;

	/**
	 * Editor on the preferences file AccountActivity reads. LoginTask writes login status and user
	 * data through it and replaces it with what Util.buildUserData returns.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * Set each time the forgot-password link is tapped. ForgotPasswordTask dismisses whichever
	 * dialog is stored here when its request finishes.
	 */
	private Dialog emailAlertDialog;

	private static final String TAG = FreeLoginActivity.class.getSimpleName();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_free_login);

		SharedPreferences wodSharedPrefs = getSharedPreferences("com.norvivio.worldondemand.app.WORLDONDEMAND_SHARED_PREFS", Context.MODE_PRIVATE);
		editor = wodSharedPrefs.edit();

		loginButton = (Button) findViewById(R.id.submitButton);
		subscribeButton = (Button) findViewById(R.id.subscribeButton);
		forgotPasswordTextView = (TextView) findViewById(R.id.forgotPasswordText);
		usernameView = (EditText) findViewById(R.id.usernameField);
		passwordView = (EditText) findViewById(R.id.passwordField);

		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String username = usernameView.getText().toString().trim();
				String password = passwordView.getText().toString().trim();

				// Both fields are checked after trimming, so input made only of whitespace counts
				// as empty.
				if ("".equals(username) || "".equals(password)) {
					Toast.makeText(FreeLoginActivity.this, "Please enter both username and password", Toast.LENGTH_SHORT).show();
					usernameView.requestFocus();
				} else {
					// execute runs onPreExecute on the UI thread before returning, so the wait
					// dialog is already showing when the keyboard is hidden.
					new LoginTask(username, password).execute(Util.getBaseUrl() + "v2/validatefreeuser.jsp");
					Util.hideKeyboard(FreeLoginActivity.this);
				}
			}
		});

		subscribeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FreeLoginActivity.this, FreeRegistrationActivity.class);
				startActivity(intent);
			}
		});

		forgotPasswordTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				emailAlertDialog = new Dialog(FreeLoginActivity.this);
				emailAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				emailAlertDialog.setContentView(R.layout.forgot_password_layout);
				emailAlertDialog.setCancelable(true);
				Button sendButton = (Button) emailAlertDialog.findViewById(R.id.forgotButton);
				final EditText emailField = (EditText) emailAlertDialog.findViewById(R.id.emailField);

				sendButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String emailText = emailField.getText().toString().trim();
						if ("".equals(emailText) || emailText.indexOf("@") <= 0 || emailText.indexOf(".") <= 0
								|| emailText.indexOf("@") >= emailText.lastIndexOf(".")) {
							return;
						} else {
							new ForgotPasswordTask().execute(Util.getBaseUrl() + "v2/forgot_free_password.jsp?email=" + Uri.encode(emailText));
						}
					}
				});

				emailAlertDialog.show();
			}
		});
	}

	/**
	 * Credentials are captured in the constructor because doInBackground only receives the URL.
	 */
	private class LoginTask extends AsyncTask<String, Void, String> {

		private String username;
		private String password;
		private AlertDialog alertDialog;

		public LoginTask(String username, String password) {
			this.username = username;
			this.password = password;
		}

		@Override
		protected String doInBackground(String... params) {
			DownloadUtil dUtil = new DownloadUtil(params[0]);
			// Four fields are sent: user, pass, attempt fixed at "0", and platform "ANDROID".
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("user", username));
			nameValuePairs.add(new BasicNameValuePair("pass", password));
			nameValuePairs.add(new BasicNameValuePair("attempt", "0"));
			nameValuePairs.add(new BasicNameValuePair("platform", "ANDROID"));
			return dUtil.postDataAndGetStringResponse(nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			// Only a non-empty reply is parsed. An empty one is just logged, and the user sees
			// only the wait dialog closing.
			if (!"".equals(result)) {
				try {
					JSONObject root = new JSONObject(result);
					boolean validate = root.getBoolean("validate");
					if (validate) {
						// user_status 1 leads to MainActivity, and any other value leads to
						// UserMessageActivity with the info text. The login data is saved before
						// either screen starts.
						int userStatus = root.getInt("user_status");
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("USERNAME", root.getString("username"));
						map.put("SUBSCRIBER_ID", root.getString("subscriber_id"));
						map.put("DEVICE_KEY", root.getString("key"));
						map.put("SESSION_KEY", root.getString("session_id"));
						map.put("MULTI_LOGIN_CHECK_INTERVAL", root.getString("multiple_login_check"));
						map.put("USER_INFO", root.getString("info"));
						map.put("USER_PASS_HASH", root.getString("hash"));
						// Status 1, login type 3 and the current time in milliseconds go into the
						// editor before the map is handed to Util.buildUserData.
						editor.putInt("LOGIN_STATUS", 1);
						editor.putInt("LOGIN_TYPE", 3);
						editor.putLong("USER_LOGIN_MILLIS", Calendar.getInstance().getTimeInMillis());
						// The returned editor replaces the field, and that editor is what
						// Util.saveUserData receives.
						editor = Util.buildUserData(map, editor);
						Util.saveUserData(editor);
						if (userStatus == 1) {
							Intent intent = new Intent(FreeLoginActivity.this, MainActivity.class);
							// NEW_TASK with CLEAR_TASK removes this screen and the rest of the
							// task, so back does not return to the login form.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
						} else {
							Intent intent = new Intent(FreeLoginActivity.this, UserMessageActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intent.putExtra(UserMessageActivity.MESSAGE_DATA, root.getString("info"));
							startActivity(intent);
						}
					} else {
						// A rejected login with expired true opens UserMessageActivity with the
						// info text. expired false, or no expired key, only shows the info as a
						// toast.
						if (root.has("expired")) {
							boolean expired = root.getBoolean("expired");
							if (expired) {
								Intent intent = new Intent(FreeLoginActivity.this, UserMessageActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								intent.putExtra(UserMessageActivity.MESSAGE_DATA, root.getString("info"));
								startActivity(intent);
							} else {
								Toast.makeText(FreeLoginActivity.this, root.getString("info"), Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(FreeLoginActivity.this, root.getString("info"), Toast.LENGTH_LONG).show();
						}
					}

				} catch (JSONException e) {
					// A missing key or malformed reply is only logged, and control still reaches
					// the dismiss below.
					Logger.e(TAG, "JSONException " + e.getMessage());
				} catch (Exception e) {
					Logger.e(TAG, "Exception " + e.getMessage());
				}
			} else {
				Logger.e(TAG, "Response is empty");
			}
			// Reached on success, rejection and parse failure alike, so the wait dialog closes in
			// each case.
			alertDialog.dismiss();

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialog.Builder builder = new AlertDialog.Builder(FreeLoginActivity.this);
			builder.setMessage("Please wait...");
			builder.setCancelable(false);
			alertDialog = builder.create();
			alertDialog.show();

		}
	}

	/**
	 * Sends the reset request as a GET with the encoded email as a query parameter. onPostExecute
	 * ignores the response body, closes both dialogs and shows the same toast whatever was
	 * returned.
	 */
	private class ForgotPasswordTask extends AsyncTask<String, Void, String> {

		private AlertDialog alertDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialog.Builder builder = new AlertDialog.Builder(FreeLoginActivity.this);
			builder.setMessage("Please wait...");
			builder.setCancelable(false);
			alertDialog = builder.create();
			alertDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			DownloadUtil dUtil = new DownloadUtil(params[0]);
			return dUtil.downloadStringContent();
		}

		@Override
		protected void onPostExecute(String result) {
			alertDialog.dismiss();
			emailAlertDialog.dismiss();
			Toast.makeText(FreeLoginActivity.this, "Password reset request sent successfully", Toast.LENGTH_SHORT).show();
		}

	}

}
