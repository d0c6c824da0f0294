package com.norvivio.worldondemand.app2;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the help text. The text comes from the layout, so there is nothing to look up here.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
	}
}
