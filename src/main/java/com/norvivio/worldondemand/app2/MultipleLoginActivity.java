/*
 * Offers two choices when the account is blocked by another login. Returning goes straight to
 * SplashScreenActivity, while watching free first clears the stored user info through
 * Util.clearUserInfo.
 */
package com.norvivio.worldondemand.app2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norvivio.worldondemand.app2.util.Util;

public class MultipleLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_login);
    }

    public void returnBack(View view) {
        loadInitView();
    }

    public void watchFree(View view) {
        Util.clearUserInfo(this);
        loadInitView();
    }

    private void loadInitView() {
        Intent intent = new Intent(this, SplashScreenActivity.class);
        // These flags clear the existing task, so the splash screen starts as its only activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
