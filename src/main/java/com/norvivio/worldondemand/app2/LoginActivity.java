package com.norvivio.worldondemand.app2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Lets the user choose between the free and the premium login. This screen stays on the back
 * stack, so back from either login returns here.
 */
public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		Button freeLoginButton = (Button) findViewById(R.id.freeLoginButton);
		Button premiumLoginButton = (Button) findViewById(R.id.premiumLoginButton);

		freeLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, FreeLoginActivity.class));
			}
		});

		premiumLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, PremiumLoginActivity.class));
			}
		});
	}
}
