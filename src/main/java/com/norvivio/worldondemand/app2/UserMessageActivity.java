/*
 * Shows a fixed notice, addressed to the stored username, for an expired subscription, a changed
 * password or, by default, a disabled account, chosen by the MESSAGE_REASON extra. Its buttons
 * retry through the splash screen, drop the account and log in again, or open the login link in
 * WebViewActivity.
 */
package com.norvivio.worldondemand.app2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvivio.worldondemand.app2.util.Links;
import com.norvivio.worldondemand.app2.util.Logger;
import com.norvivio.worldondemand.app2.util.Util;

public class UserMessageActivity extends Activity {
	private TextView textView;
	/**
	 * Extra keys and reason codes for the activities that start this screen; a missing or unknown
	 * reason falls back to MESSAGE_ACCOUNT_DISABLED.
	 */
	public static final String MESSAGE_DATA = "MESSAGE_DATA";
	public static final String MESSAGE_REASON = "MESSAGE_REASON";

	public static final int MESSAGE_SUBSCRIPTION_EXPIRED=2011;
	public static final int MESSAGE_ACCOUNT_DISABLED=2012;
	public static final int MESSAGE_PASSWORD_CHANGED=2015;

	private static final String TAG="UserMessageActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_message);
		textView=(TextView)findViewById(R.id.textView);
		// The MESSAGE_DATA text is only logged; each branch below replaces msg with its own fixed
		// text.
		String msg=getIntent().getStringExtra(MESSAGE_DATA);
		Logger.d(TAG, getIntent().getIntExtra(MESSAGE_REASON, MESSAGE_ACCOUNT_DISABLED)+" "+msg);
		if(getIntent().getIntExtra(MESSAGE_REASON, MESSAGE_ACCOUNT_DISABLED)==MESSAGE_SUBSCRIPTION_EXPIRED){
			// USERNAME falls back to "user" when no name is stored.
			msg="Dear "+getSharedPreferences("com.norvivio.worldondemand.app.WORLDONDEMAND_SHARED_PREFS", Context.MODE_PRIVATE).getString("USERNAME", "user")+
					"\nYour subsscription has already expired. Please renew your "
					+ "subscription by logging into our website at \nhttp://tvportal.example";
		}else if(getIntent().getIntExtra(MESSAGE_REASON, MESSAGE_ACCOUNT_DISABLED)==MESSAGE_PASSWORD_CHANGED){
			msg="Dear "+getSharedPreferences("com.norvivio.worldondemand.app.WORLDONDEMAND_SHARED_PREFS", Context.MODE_PRIVATE).getString("USERNAME", "user")+
					"\nYour password was changed recently. Please re-login with new password";
		}else
		{
			msg="Dear "+getSharedPreferences("com.norvivio.worldondemand.app.WORLDONDEMAND_SHARED_PREFS", Context.MODE_PRIVATE).getString("USERNAME", "user")+
					"\nYour account has been disabled. Please contact or distributor or visit our website at \nhttp://tvportal.example";
		}
		textView.setText(msg);
	}

	/**
	 * Public with a single View parameter, the form a layout onClick handler needs. Restarting the
	 * splash screen reruns its connection and login check.
	 */
	public void returnBack(View view){
		loadInitView();
	}

	public void watchFree(View view){
		// Stored user data is cleared before the login screen opens with the task cleared.
		Util.clearUserInfo(this);
		loadLoginView();
	}

	public void renewPackage(View view){
		Intent intent=new Intent(this,WebViewActivity.class);
		// Started without clearing the task, so Back returns to this message.
		intent.putExtra(WebViewActivity.LINK_TO_LOAD, Links.getLink(this, R.string.login_link));
		startActivity(intent);
	}

	private void loadInitView(){
		Intent intent=new Intent(this,SplashScreenActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	private void loadLoginView(){
		Intent intent=new Intent(UserMessageActivity.this,LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}
}
