/*
 * Displays the signed-in user's account details as a list. A stored string is read from the app's
 * private shared preferences, turned into UserInfo rows by Util.getUserInfo, and bound through
 * UserInfoAdapter. The action bar's up arrow closes the screen.
 */
package com.norvivio.worldondemand.app2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;

import com.norvivio.worldondemand.app2.adapter.UserInfoAdapter;
import com.norvivio.worldondemand.app2.entity.UserInfo;
import com.norvivio.worldondemand.app2.util.Util;

import java.util.ArrayList;

public class AccountActivity extends AppCompatActivity {

	private static final String TAG = "AccountActivity";

	private ListView infoList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("My Account");
		actionBar.setDisplayHomeAsUpEnabled(true);

		infoList = (ListView) findViewById(R.id.infoListView);

		// The file name matches the one FreeLoginActivity writes to. When the USER_INFO key is
		// absent, the literal "NIL" is passed to the parser instead.
		SharedPreferences wodSettings = getSharedPreferences("com.norvivio.worldondemand.app.WORLDONDEMAND_SHARED_PREFS", Context.MODE_PRIVATE);
		ArrayList<UserInfo> userInfoList = Util.getUserInfo(wodSettings.getString("USER_INFO", "NIL"));

		UserInfoAdapter adapter = new UserInfoAdapter(this, R.layout.info_row, userInfoList);
		infoList.setAdapter(adapter);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The home id is the action bar's up arrow. Finishing returns to the screen below in the
		// back stack, and any other item gets the default handling.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else {

			return super.onOptionsItemSelected(item);
		}

	}

}
