/*
 * Shows the link from the LINK_TO_LOAD extra in a plain WebView, or a bundled privacy page when
 * the extra holds no URL.
 */
package com.norvivio.worldondemand.app2;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class SimpleWebViewActivity extends Activity {
	private WebView webView;
	private String pathToContent;
	public static final String LINK_TO_LOAD="LINK_TO_LOAD";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_web_view);
		webView=(WebView)findViewById(R.id.simpleWebView);
		pathToContent=getIntent().getStringExtra(LINK_TO_LOAD);
		loadLink();
	}

	private void loadLink(){
		// "http" may appear anywhere in the string, not only at its start; "https" also matches.
		if(pathToContent.indexOf("http")>=0){
			webView.loadUrl(pathToContent);
		}
		else{
			webView.loadUrl("file:///android_asset/privacy.html");
		}
	}
}
