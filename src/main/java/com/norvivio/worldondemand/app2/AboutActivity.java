/*
 * Shows the about screen and appends the installed package's version name to the text the layout
 * already places in the name view.
 */
package com.norvivio.worldondemand.app2;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.TextView;

public class AboutActivity extends Activity {
	private TextView wodVersionView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_about);
		wodVersionView = (TextView) findViewById(R.id.wod_name);
		String text = wodVersionView.getText().toString();

		// If the package lookup throws, the stack trace is printed and the view keeps its layout
		// text unchanged.
		try {
			PackageInfo pkInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			text += "\nversion " + pkInfo.versionName;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		wodVersionView.setText(text);
	}

}
