/*
 * Collects a new account's first name, last name, email and password, checks them on the device,
 * and posts them to the server's free-user registration endpoint. The submit listener runs the
 * checks and, only when every one passes, hands the four values in a map to a RegisterFreeUser
 * task. That task shows a wait dialog, sends the form plus three fixed values in the background,
 * and then reads a JSON reply with success and message keys. A success reply ends the activity
 * once its dialog is confirmed. A failure reply offers to leave or to clear the email and password
 * fields for another try.
 */
package com.norvivio.worldondemand.app2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norvivio.worldondemand.app2.util.DownloadUtil;
import com.norvivio.worldondemand.app2.util.Logger;
import com.norvivio.worldondemand.app2.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeRegistrationActivity extends ActionBarActivity {

	private static final String TAG = FreeRegistrationActivity.class.getSimpleName();

	private EditText firstNameText;
	private EditText lastNameText;
	private EditText emailText;
	private EditText passwordText;
	private EditText repasswordText;
	private Button submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Removing the title bar has to be requested before any content is set, so this call comes
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_free_registration);

		firstNameText = (EditText) findViewById(R.id.fnameField);
		lastNameText = (EditText) findViewById(R.id.lnameField);
		emailText = (EditText) findViewById(R.id.emailField);
		passwordText = (EditText) findViewById(R.id.passwordField);
		repasswordText = (EditText) findViewById(R.id.repasswordField);
		submitButton = (Button) findViewById(R.id.submitButton);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String firstName = firstNameText.getText().toString().trim();
				String lastName = lastNameText.getText().toString().trim();
				String email = emailText.getText().toString().trim();
				String password = passwordText.getText().toString().trim();
				String repassword = repasswordText.getText().toString().trim();

				// Each trimmed field needs at least two characters, so a blank field or a
				// one-letter name shows the fill-all-fields toast.
				if (firstName.length() > 1 && lastName.length() > 1 && email.length() > 1 && password.length() > 1 && repassword.length() > 1) {
					if (email.contains("@") && email.contains(".") && email.indexOf("@") < email.lastIndexOf(".")) {
						
						// Both values were trimmed above, so two entries that differ only in
						// surrounding spaces count as matching.
						if(password.equals(repassword)){
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("first_name", firstName);
							params.put("last_name", lastName);
							params.put("email", email);
							params.put("password", password);

							// The endpoint URL is the task's single argument and is read as
							// params[0] in doInBackground, while the field values travel through
							// the constructor.
							new RegisterFreeUser(params).execute(Util.getBaseUrl() + "v2/save_free_user.jsp");
							Util.hideKeyboard(FreeRegistrationActivity.this);
						}else{
							Toast.makeText(FreeRegistrationActivity.this, "Both passwords must match each other", Toast.LENGTH_LONG).show();							
						}

					} else {
						Toast.makeText(FreeRegistrationActivity.this, "Please enter correct email address", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(FreeRegistrationActivity.this, "Please fill all the fields", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Runs one registration POST off the UI thread. formFields is the map built by the submit
	 * listener, and the two dialog fields keep the wait dialog and the result dialog so that later
	 * callbacks can dismiss them.
	 */
	private class RegisterFreeUser extends AsyncTask<String, Void, String> {
		private HashMap<String, String> formFields;
		private Dialog resultDialog;
		private AlertDialog alertDialog;

		public RegisterFreeUser(HashMap<String, String> params) {
			formFields = params;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			AlertDialog.Builder builder = new AlertDialog.Builder(FreeRegistrationActivity.this);
			builder.setMessage("Please wait...");
			// The user can dismiss the wait dialog, but the request keeps running, and
			// onPostExecute still dismisses it and shows the result.
			builder.setCancelable(true);
			alertDialog = builder.create();
			alertDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			DownloadUtil dUtil = new DownloadUtil(params[0]);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Only the four form keys are read back from formFields, and the app, source and
			// platform pairs below are fixed values sent with every registration.
			nameValuePairs.add(new BasicNameValuePair("first_name", formFields.get("first_name")));
			nameValuePairs.add(new BasicNameValuePair("last_name", formFields.get("last_name")));
			nameValuePairs.add(new BasicNameValuePair("email", formFields.get("email")));
			nameValuePairs.add(new BasicNameValuePair("password", formFields.get("password")));
			nameValuePairs.add(new BasicNameValuePair("app", "WOD"));
			nameValuePairs.add(new BasicNameValuePair("source", "form"));
			nameValuePairs.add(new BasicNameValuePair("platform", "ANDROID"));

			// The raw response text is passed to onPostExecute on the UI thread.
			return dUtil.postDataAndGetStringResponse(nameValuePairs);

		}

		@Override
		protected void onPostExecute(String result) {

			// The wait dialog is closed first so that the result dialog does not open on top of
			// it.
			alertDialog.dismiss();

			try {
				// The reply must be a JSON object with a boolean success and a string message. If
				// the text is not JSON or a key is missing, the exception is only logged and no
				// result dialog appears.
				JSONObject root = new JSONObject(result);
				boolean success = root.getBoolean("success");
				AlertDialog.Builder builder = new AlertDialog.Builder(FreeRegistrationActivity.this);
				builder.setMessage(root.getString("message"));
				// The dialog is non-cancelable, so the user has to pick one of its buttons.
				builder.setCancelable(false);

				if (success) {
					builder.setTitle("Success");
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// resultDialog is assigned before show(), so it is set by the time this
							// button can be pressed.
							resultDialog.dismiss();
							FreeRegistrationActivity.this.finish();
						}
					});

					resultDialog = builder.create();
					resultDialog.show();
				} else {
					builder.setTitle("Error");
					builder.setPositiveButton("CANCEL", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							resultDialog.dismiss();
							FreeRegistrationActivity.this.finish();
						}
					});

					// Trying again keeps the activity open, clears only the email and both
					// password fields while the names stay filled, and moves focus to email.
					builder.setNegativeButton("TRY AGAIN", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							resultDialog.dismiss();

							emailText.setText("");
							passwordText.setText("");
							repasswordText.setText("");
							emailText.requestFocus();
						}
					});

					resultDialog = builder.create();
					resultDialog.show();
				}

			} catch (JSONException e) {
				Logger.e(TAG, "JSONException " + e.getLocalizedMessage());
			}

		}
	}
}
