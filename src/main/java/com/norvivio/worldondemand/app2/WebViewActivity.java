/*
 * Hosts an in-app browser for the URL in the LINK_TO_LOAD extra, with back and forward arrows, a
 * close button and a progress bar. BrowserWebViewClient keeps each clicked link inside the same
 * WebView and shows the progress bar while it loads. When a page finishes it hides the bar and
 * switches each arrow image between enabled and disabled from the view's history.
 */
package com.norvivio.worldondemand.app2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.norvivio.worldondemand.app2.util.Logger;

public class WebViewActivity extends Activity {
	private WebView browserView;
	private ImageView backButton;
	private ImageView forwardButton;
	private ImageView finishButton;
	private ProgressBar progressBar;
	public static final String LINK_TO_LOAD="LINK_TO_LOAD";
	private static final String TAG="WebViewActivity";
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		browserView=(WebView)findViewById(R.id.browser);
		backButton=(ImageView)findViewById(R.id.buttonBack);
		forwardButton=(ImageView)findViewById(R.id.buttonForward);
		finishButton=(ImageView)findViewById(R.id.backImage);
		progressBar=(ProgressBar)findViewById(R.id.progressBar);
		browserView.setWebViewClient(new BrowserWebViewClient());
		browserView.setWebChromeClient(new BrowserWebChromeClient());
		browserView.getSettings().setLoadWithOverviewMode(true);
		browserView.getSettings().setUseWideViewPort(true);
		browserView.getSettings().setJavaScriptEnabled(true);
		// Pages are fetched from the network rather than the cache.
		browserView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		String url=getIntent().getStringExtra(LINK_TO_LOAD);
		// The state hooks below only log, so onCreate loads this URL afresh each time the activity
		// is created.
		browserView.loadUrl(url);
		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Bound as layout click handlers through their View parameter; each does nothing when there is
	 * no history in that direction.
	 */
	public void goBack(View view){
		if(browserView.canGoBack()){
			browserView.goBack();
		}
	}
	public void goForward(View view){
		if(browserView.canGoForward()){
			browserView.goForward();
		}
	}

	private class BrowserWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps navigation inside this WebView instead
			// of handing it to another app.
			view.loadUrl(url);
			progressBar.setVisibility(View.VISIBLE);
			return true;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
			// reflect the history state in the navigation arrows
			if(view.canGoBack()){
				backButton.setImageDrawable(getResources().getDrawable(R.drawable.left_enabled));
			}else{
				backButton.setImageDrawable(getResources().getDrawable(R.drawable.left_disabled));
			}
			if(view.canGoForward()){
				forwardButton.setImageDrawable(getResources().getDrawable(R.drawable.right_enabled));
			}else{
				forwardButton.setImageDrawable(getResources().getDrawable(R.drawable.right_disabled));
			}
		}
	}

	private class BrowserWebChromeClient extends WebChromeClient{
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Logger.d(TAG, "restoring");
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Logger.d(TAG, "saving");
	}
}
