/*
 * Signs a premium user in from a username and password form and offers a password reset dialog. A
 * login tap starts LoginTask, which posts the credentials on a background thread and parses the
 * JSON reply on the main thread. A valid reply is written to the shared preferences through the
 * editor field and routes to MainActivity or UserMessageActivity. A refused reply routes to the
 * expired-subscription message or shows the server's text as a toast. The reset dialog is kept in
 * emailAlertDialog so ForgotPasswordTask can close it when its request returns.
 */
package com.norvivio.worldondemand.app2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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

public class PremiumLoginActivity extends Activity {
	/**
	 * Held in a field because ForgotPasswordTask dismisses it after the reset request; each tap on
	 * the forgot-password text replaces it with a new dialog.
	 */
	private Dialog emailAlertDialog;
	private TextView forgotPasswordTextView;
	private Button loginButton;
	private EditText usernameView, passwordView;
	/**
	 * Editor on the same preferences file that SplashScreenActivity and UserMessageActivity read;
	 * LoginTask writes login state through it and then keeps the editor that Util.buildUserData
	 * returns.
	 */
	private SharedPreferences.Editor editor;
	private static final String TAG = PremiumLoginActivity.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_premium_login);
		editor=getSharedPreferences("com.norvivio.worldondemand.app.WORLDONDEMAND_SHARED_PREFS", 0).edit();
		loginButton=(Button)findViewById(R.id.submitButton);
		usernameView=(EditText)findViewById(R.id.usernameField);
		passwordView=(EditText)findViewById(R.id.passwordField);
		forgotPasswordTextView=(TextView)findViewById(R.id.forgotPasswordText);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String username=usernameView.getText().toString().trim();
				String password=passwordView.getText().toString().trim();
				// Both fields are trimmed first, so input of only spaces counts as empty and no
				// request is sent.
				if("".equals(username)||"".equals(password)){
					Toast.makeText(PremiumLoginActivity.this, "Please enter both username and password", Toast.LENGTH_SHORT).show();
					usernameView.requestFocus();
				}
				else{
					// The keyboard is hidden after the task starts; LoginTask shows its own
					// non-cancelable wait dialog in onPreExecute.
					new LoginTask(username,password).execute(Util.getBaseUrl()+"validateuser_test.jsp");
					Util.hideKeyboard(PremiumLoginActivity.this);
				}
			}
		});
		forgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emailAlertDialog=new Dialog(PremiumLoginActivity.this);
				emailAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				emailAlertDialog.setContentView(R.layout.forgot_password_layout);
				emailAlertDialog.setCancelable(true);
				Button sendButton = (Button)emailAlertDialog.findViewById(R.id.forgotButton);
				final EditText emailField=(EditText)emailAlertDialog.findViewById(R.id.emailField);
				sendButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String emailText=emailField.getText().toString().trim();
						// rough e-mail shape check: something before '@' and a '.' after it
						if(!"".equals(emailText)&&emailText.indexOf("@")>0
								&&emailText.indexOf(".")>0&&emailText.indexOf("@")<emailText.lastIndexOf(".")){
							new ForgotPasswordTask().execute(Util.getBaseUrl()+"v2/forgot_password.jsp?email="+Uri.encode(emailText));
						}
					}
				});
				emailAlertDialog.show();
			}
		});
	}

	/**
	 * Shows a blocking wait dialog, fetches the reset URL with a GET on a background thread, then
	 * closes both dialogs.
	 */
	private class ForgotPasswordTask extends AsyncTask<String, Void, String> {
		private AlertDialog alertDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialog.Builder builder= new AlertDialog.Builder(PremiumLoginActivity.this);
			builder.setMessage("Please wait...");
			builder.setCancelable(false);
			alertDialog=builder.create();
			alertDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			DownloadUtil dUtil = new DownloadUtil(params[0]);
			return dUtil.downloadStringContent();
		}

		@Override
		protected void onPostExecute(String result) {
			// The response text is not inspected: both dialogs close and the same confirmation
			// toast shows for any result.
			alertDialog.dismiss();
			emailAlertDialog.dismiss();
			Toast.makeText(PremiumLoginActivity.this, "Password reset request sent successfully", Toast.LENGTH_SHORT).show();
		}
	}
	private class LoginTask extends AsyncTask<String, Void, String> {

		private AlertDialog alertDialog;
		private String username,password;
		public LoginTask(String user,String pass){
			username=user;
			password=pass;
		}
		@Override
		protected String doInBackground(String... params) {
			DownloadUtil dUtil=new DownloadUtil(params[0]);
			List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("user", username));
			nameValuePairs.add(new BasicNameValuePair("pass", password));
			// attempt is 0 here, while the automatic revalidation in SplashScreenActivity sends 1
			// with the stored hash and device key instead of a password.
			nameValuePairs.add(new BasicNameValuePair("attempt", "0"));
			nameValuePairs.add(new BasicNameValuePair("platform", "ANDROID"));
			return dUtil.postDataAndGetStringResponse(nameValuePairs);
		}
		@Override
		protected void onPostExecute(String result) {
			// An empty reply skips parsing and only closes the wait dialog, leaving the form as it
			// was.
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
						// Nothing is stored until every field above has been read, so a valid
						// reply missing any of them throws before anything is written. LOGIN_TYPE
						// 2 is the value SplashScreenActivity checks to revalidate on the next
						// launch.
						editor.putInt("LOGIN_STATUS", 1);
						editor.putInt("LOGIN_TYPE", 2);
						editor.putLong("USER_LOGIN_MILLIS", Calendar.getInstance().getTimeInMillis());
						editor=Util.buildUserData(map, editor);
						Util.saveUserData(editor);
						// Only user_status 1 opens MainActivity; any other value opens the message
						// screen with no reason extra, which UserMessageActivity treats as a
						// disabled account.
						if(userStatus==1){
							Intent intent=new Intent(PremiumLoginActivity.this,MainActivity.class);
							// NEW_TASK with CLEAR_TASK removes this activity and the rest of the
							// task, so Back does not return to the login form.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
						}else{
							Intent intent=new Intent(PremiumLoginActivity.this,UserMessageActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intent.putExtra(UserMessageActivity.MESSAGE_DATA,  root.getString("info"));
							startActivity(intent);
						}
					}
					else{
						// A refused reply must carry expired; if it is missing, the JSONException
						// is only logged and no message is shown.
						boolean expired=root.getBoolean("expired");
						if(expired){
							Intent intent=new Intent(PremiumLoginActivity.this,UserMessageActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intent.putExtra(UserMessageActivity.MESSAGE_DATA, root.getString("info"));
							intent.putExtra(UserMessageActivity.MESSAGE_REASON, UserMessageActivity.MESSAGE_SUBSCRIPTION_EXPIRED);
							startActivity(intent);
						}
						else{
							Toast.makeText(PremiumLoginActivity.this, root.getString("info"), Toast.LENGTH_LONG).show();
						}
					}
				}catch(JSONException e){
					Logger.e(TAG,"JSONException "+e.getMessage());
				}catch(Exception e){
					Logger.e(TAG,"Exception "+e.getMessage());
				} 
			}
			// Reached after every path through the try, including caught exceptions, so the wait
			// dialog closes after each reply.
			alertDialog.dismiss();
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialog.Builder builder= new AlertDialog.Builder(PremiumLoginActivity.this);
			builder.setMessage("Please wait...");
			builder.setCancelable(false);
			alertDialog=builder.create();
			alertDialog.show();
		}
	}
}
