/*
 * Plays one live TV channel chosen elsewhere, while listing related channels in a pager below the
 * video. onCreate reads the channel, the lists and the content map from the Intent and shows a
 * loading dialog. It then asks the server for a stream link through LiveChannelLoaderTask, either
 * at once or after an interstitial ad, depending on the saved login type. A valid reply goes to
 * loadStreamVideo, which prepares the shared MediaPlayer asynchronously; onPrepared starts
 * playback, attaches the controller and closes the dialog. The activity is also the controller's
 * MediaPlayerControl, and it switches between a one-third-height portrait layout and a full-screen
 * landscape layout on rotation.
 */
package com.norvivio.worldondemand.app2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.norvivio.worldondemand.app2.adapter.RelatedPagerAdapter;
import com.norvivio.worldondemand.app2.entity.Category;
import com.norvivio.worldondemand.app2.entity.Content;
import com.norvivio.worldondemand.app2.entity.LiveChannel;
import com.norvivio.worldondemand.app2.mediacontroller.VideoControllerView;
import com.norvivio.worldondemand.app2.util.AdUtil;
import com.norvivio.worldondemand.app2.util.DownloadUtil;
import com.norvivio.worldondemand.app2.util.Logger;
import com.norvivio.worldondemand.app2.util.MultiLoginUtil;
import com.norvivio.worldondemand.app2.util.RelatedContentSelectionResponder;
import com.norvivio.worldondemand.app2.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own surface callback, player listener and controller backend, so every player
 * event and controller command goes through the single player field; onNavigationItemSelected
 * exists only to satisfy the ActionBar interface and always returns false.
 */
public class LiveTVPlayer extends AppCompatActivity implements
		ActionBar.OnNavigationListener, RelatedContentSelectionResponder,
		SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnVideoSizeChangedListener, VideoControllerView.MediaPlayerControl {

	private static final String TAG = "LiveTVPlayer";
	/**
	 * Keys for the Intent extras read in onCreate; callers must use these constants, because
	 * CURRENT_CHANNEL maps to a string that differs from its own name.
	 */
	public static final String ALL_CONTENT_LIST = "ALL_CONTENT_LIST";
	public static final String CURRENT_CHANNEL = "SELECTED_CHANNEL";
	public static final String CHANNEL_LIST = "CHANNEL_LIST";
	public static final String CATEGORY_LIST = "CATEGORY_LIST";
	private ArrayList<Content> liveChannelList;
	private ArrayList<Category> liveCategoryList;
	private LiveChannel currentChannel;
	/**
	 * Portrait height of the video container, measured once in onCreate and reused by
	 * setPortraitLayout, so a rotation back to portrait restores the value from launch.
	 */
	private int height;
	private SurfaceView videoSurface;
	private SurfaceHolder videoHolder;
	/**
	 * Replaced by a fresh instance on every channel switch; all control methods read this field,
	 * so they always address the current instance.
	 */
	private MediaPlayer player;
	private VideoControllerView mController;
	private CustomMediaController controller;
	private FrameLayout surfaceContainer;
	private AlertDialog alertDialog;
	private ViewPager pager;
	private PagerAdapter mPagerAdapter;
	private HashMap<String, ArrayList<Content>> allChannelContent;
	private int prevIndex;
	/**
	 * Both values are read once in onCreate; login type 2 skips the interstitial, and the
	 * multi-login check runs only when status is 1 and type is 2.
	 */
	private int loginType;
	private int loginStatus;
	private RelativeLayout mainContainer;
	private InterstitialAd interstitial;
	private AdView mAdViewBottom;
	/**
	 * Reported to the controller through isFullScreen; set here on a landscape launch and flipped
	 * by toggleFullScreen and onConfigurationChanged.
	 */
	private boolean fullScreen = false;
	private View decorView;
	private PagerTabStrip mPagerTabStrip;
	private SharedPreferences prefs;
	private MultiLoginUtil multiLoginUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_tvplayer);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);// add back button

		decorView = getWindow().getDecorView();

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Integer third of the display height, e.g. a 1920 px tall display gives 640.
		height = displaymetrics.heightPixels / 3;

		mainContainer = (RelativeLayout) this
				.findViewById(R.id.main_container);

		// get login info
		prefs = getSharedPreferences("com.norvivio.worldondemand.app.WORLDONDEMAND_SHARED_PREFS", Context.MODE_PRIVATE);
		// Missing keys default to 0, which leads to the interstitial path and no multi-login
		// check.
		loginType = prefs.getInt("LOGIN_TYPE", 0);
		loginStatus = prefs.getInt("LOGIN_STATUS", 0);

		// create alert dialog for loading
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Loading...");
		builder.setCancelable(true);
		alertDialog = builder.create();
		// Shown before any network work; onPrepared closes it on success, and the loader task's
		// failure paths close it otherwise.
		alertDialog.show();

		// A missing subscriber gives an empty string, which is still appended to every request
		// URL.
		String subscriber = prefs.getString("SUBSCRIBER_ID", "");

		// get chosen channel and set it title
		currentChannel = getIntent().getParcelableExtra(CURRENT_CHANNEL);
		// The channel extra is required, since its name is read at once.
		getSupportActionBar().setTitle(currentChannel.getContentName());

		if (loginStatus == 1) {
			if (loginType == 2) {
				multiLoginUtil = new MultiLoginUtil(this);
				multiLoginUtil.setupMultipleLogin();
				multiLoginUtil.startMultiLoginCheck();
			}
		}

		surfaceContainer = (FrameLayout) this
				.findViewById(R.id.videoSurfaceContainer);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				height);
		surfaceContainer.setLayoutParams(params);

		pager = (ViewPager) this.findViewById(R.id.relatedContentPager);
		mPagerTabStrip = (PagerTabStrip) this
				.findViewById(R.id.related_pager_title_strip);

		mPagerTabStrip.setTabIndicatorColorResource(R.color.tab_strip_selected_indicator);

		videoSurface = (SurfaceView) this.findViewById(R.id.videoSurface);
		videoHolder = videoSurface.getHolder();
		// Registering the callback makes surfaceCreated bind the player to the surface once the
		// surface exists, whatever the order relative to preparation.
		videoHolder.addCallback(this);

		/* Load Ad */
		mAdViewBottom = (AdView) findViewById(R.id.gad_bottom);
		// The banner is loaded only when the layout contains the view.
		if (mAdViewBottom != null) {
			AdRequest adRequestBottom = AdUtil.getAdRequest();
			mAdViewBottom.loadAd(adRequestBottom);
			mAdViewBottom.setVisibility(View.VISIBLE);
		}

		player = new MediaPlayer();
		mController = new VideoControllerView(this);

		// initialize different variables
		liveChannelList = getIntent().getParcelableArrayListExtra(CHANNEL_LIST);
		liveCategoryList = getIntent().getParcelableArrayListExtra(
				CATEGORY_LIST);
		allChannelContent = (HashMap<String, ArrayList<Content>>) getIntent()
				.getSerializableExtra(ALL_CONTENT_LIST);
		prevIndex = 0;

		int ix = 0;
		String curChannelCategory = currentChannel.getContentCategory();

		// Stops at the first category whose prefix equals the channel's category, so ix is that
		// page index; for categories news, sports, music and channel category sports, ix is 1, and
		// with no match ix equals the list size.
		for (Category category : liveCategoryList) {
			if (category.getCategoryPrefix().equals(curChannelCategory)) {
				break;
			}
			ix++;
		}

		Logger.i(TAG, "ix: " + ix);

		// The adapter is built only when the channel list has entries; it is fed the content map
		// and category list, not the channel list itself.
		if (liveChannelList != null && liveChannelList.size() > 0) {
			mPagerAdapter = new RelatedPagerAdapter(getSupportFragmentManager(), this,
					allChannelContent, liveCategoryList, currentChannel,
					subscriber);
			pager.setAdapter(mPagerAdapter);
			pager.setCurrentItem(ix, true);
		}

		// Request URL carries channel id, subscriber, current time and the stored device key; this
		// branch fetches the link immediately.
		if (loginType == 2) {// no interstitial ads are displayed for this
								// login type
			new LiveChannelLoaderTask().execute(Util.getBaseUrl()
					+ "link_live_channel.jsp?channel_id="
					+ currentChannel.getContentId() + "&userid=" + subscriber
					+ "&t=" + Util.getCurrentTime()
					+ "&key=" + prefs.getString("DEVICE_KEY", ""));
		} else {
			// Create an interstitial ad
			interstitial = new InterstitialAd(this);
			// On this path the stream link is requested only once the ad is closed or fails to
			// load, so playback waits behind the ad.
			interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

			// Create ad request
			AdRequest adRequest = AdUtil.getAdRequest();

			// Begin loading your interstitial
			interstitial.loadAd(adRequest);

			// Set AdListener for the interstitial
			interstitial.setAdListener(new AdListener() {
				// Shows the ad as soon as it is ready; the link request then waits for onAdClosed.
				@Override
				public void onAdLoaded() {
					// Call displayInterstitial() function
					displayInterstitial();
				}

				// when ad is closed, load the video
				@Override
				public void onAdClosed() {
					new LiveChannelLoaderTask()
							.execute(Util.getBaseUrl()
									+ "link_live_channel.jsp?channel_id="
									+ currentChannel.getContentId()
									+ "&userid=14+" + subscriber
									+ "&t=" + Util.getCurrentTime()
									+ "&key="
									+ prefs.getString("DEVICE_KEY", ""));
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					// load video if ad failed to load
					new LiveChannelLoaderTask()
							.execute(Util.getBaseUrl()
									+ "link_live_channel.jsp?channel_id="
									+ currentChannel.getContentId()
									+ "&userid=14+" + subscriber
									+ "&t=" + Util.getCurrentTime()
									+ "&key="
									+ prefs.getString("DEVICE_KEY", ""));
				}

			});
		}

		// A launch already in landscape gets the full-screen layout here, because
		// onConfigurationChanged only reports later changes.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Logger.d(TAG, "is in landscape");
			fullScreen = true;
			setFullscreenLayout();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean success;
		switch (item.getItemId()) {
		// The action-bar back arrow simply closes the activity.
		case android.R.id.home:
			finish();
			success = true;
			break;
		default:
			success = super.onOptionsItemSelected(item);
		}
		return success;
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		return false;
	}

	@Override
	public void loadSelectedContent(Content content, String subscriberId) {
		// Selecting the channel already playing only shows a toast; otherwise the current player
		// is torn down and the link is fetched again with the same login-type and ad branching as
		// onCreate.
		if (content.getContentId() != currentChannel.getContentId()) {
			// The content must be a LiveChannel for this cast to succeed.
			currentChannel = (LiveChannel) content;
			Log.d(TAG, currentChannel.toString());
			// The old player is stopped and released before replacement so its native resources
			// are freed; the new instance stays idle until loadStreamVideo gives it a source.
			player.stop();
			player.release();
			player = new MediaPlayer();
			player.setDisplay(videoHolder);
			videoHolder = videoSurface.getHolder();
			videoHolder.addCallback(this);
			alertDialog.show();

			if (loginType == 2) {
				new LiveChannelLoaderTask().execute(Util.getBaseUrl()
						+ "link_live_channel.jsp?channel_id="
						+ currentChannel.getContentId() + "&userid="
						+ subscriberId + "&t=" + Util.getCurrentTime()
						+ "&key=" + prefs.getString("DEVICE_KEY", ""));
			} else {
				interstitial = new InterstitialAd(this);
				interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

				AdRequest adRequest = new AdRequest.Builder().build();
				interstitial.loadAd(adRequest);

				interstitial.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						displayInterstitial();
					}

					@Override
					public void onAdClosed() {
						new LiveChannelLoaderTask()
								.execute(Util.getBaseUrl()
										+ "link_live_channel.jsp?channel_id="
										+ currentChannel.getContentId()
										+ "&userid=14+" + subscriberId
										+ "&t=" + Util.getCurrentTime()
										+ "&key="
										+ prefs.getString("DEVICE_KEY", ""));
					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
						new LiveChannelLoaderTask()
								.execute(Util.getBaseUrl()
										+ "link_live_channel.jsp?channel_id="
										+ currentChannel.getContentId()
										+ "&userid=14+" + subscriberId
										+ "&t=" + Util.getCurrentTime()
										+ "&key="
										+ prefs.getString("DEVICE_KEY", ""));
					}
				});
			}
		} else {
			Toast.makeText(this, "This channel is already playing",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Configures the player and returns at once; prepareAsync later triggers onPrepared or
	 * onError, while any exception thrown here is only printed and the loading dialog stays up.
	 */
	private void loadStreamVideo(String streamLink) {
		try {
			// Stream type and listeners are set before prepareAsync so they are in place when
			// preparation finishes.
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setScreenOnWhilePlaying(true);
			player.setDataSource(this, Uri.parse(streamLink));
			player.setOnPreparedListener(this);
			player.setOnErrorListener(this);
			player.setOnVideoSizeChangedListener(this);
			player.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any touch that reaches the activity shows the controller; returning false leaves the event
	 * unconsumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// show the video controller
		mController.show();
		return false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Logger.i(TAG, "Surface changed");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Logger.i(TAG, "Surface created");
		// Binds whatever player the field holds at the moment the surface appears.
		player.setDisplay(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "Surface destroyed");
	}

	/**
	 * Runs when preparation finishes: the controller receives this activity as its control and is
	 * anchored to the container, and the title is refreshed because a channel switch may have
	 * changed it.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		mController.setMediaPlayer(this);
		mController.setAnchorView(surfaceContainer);
		player.start();
		getSupportActionBar().setTitle(currentChannel.getContentName());
		alertDialog.dismiss();
	}

	/**
	 * Returning true marks the error as handled, so MediaPlayer does not go on to call a
	 * completion listener; the dialog's OK button leaves with RESULT_CANCELED.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.i(TAG, what + " " + extra);
		// create alert dialog for error loading
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setMessage("Error loading video").setTitle("Error");
		dialogBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null) {
							// The dialog dismissal is delayed 3 seconds, while finish runs at
							// once.
							dismissDialog(dialog);
						}
						// back to previous activity
						Intent returnIntent = new Intent();
						setResult(Activity.RESULT_CANCELED, returnIntent);
						finish();
					}

				});
		AlertDialog dialog = dialogBuilder.create();
		dialog.show();
		return true;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// Re-anchors the controller whenever the stream reports new video dimensions.
		mController.setAnchorView(surfaceContainer);
	}

	/**
	 * Hides status and action bars, blackens the background and stretches the container to the
	 * screen; with a 1920x1080 landscape display and a 112 px bar, width becomes 2032 and the top
	 * margin (112*1080/1920)/2 = 63/2 = 31 in integer math.
	 */
	private void setFullscreenLayout() {
		// Hide the status bar.
		int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
		decorView.setSystemUiVisibility(uiOptions);
		// Hide the action bar too.
		getSupportActionBar().hide();
		mainContainer.setBackgroundColor(this.getResources().getColor(
				R.color.black_background));
		mAdViewBottom.setVisibility(View.INVISIBLE);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceContainer.getLayoutParams();

		params.height = metrics.heightPixels;
		params.width = metrics.widthPixels + getTitlebarHeight();
		params.setMargins(0, (getTitlebarHeight() * metrics.heightPixels
				/ metrics.widthPixels) / 2, 0, 0);
		surfaceContainer.setLayoutParams(params);
	}

	/**
	 * Undoes setFullscreenLayout: shows the bars, restores the white background and the banner,
	 * and returns the container to full width at the stored one-third height with no margins.
	 */
	private void setPortraitLayout() {
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

		/* Show the actionbar */
		getSupportActionBar().show();

		// Clears the window full-screen flag in addition to resetting the system UI visibility.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mainContainer.setBackgroundColor(this.getResources().getColor(
				R.color.white_background));
		mAdViewBottom.setVisibility(View.VISIBLE);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceContainer.getLayoutParams();

		params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		params.height = height;
		params.setMargins(0, 0, 0, 0);
		Logger.i(TAG, height + " ");
		surfaceContainer.setLayoutParams(params);
	}

	/**
	 * Each call replaces the banner through renewAd before re-laying out the video for the new
	 * orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		renewAd();
		// Checks the orientation of the screen; the flag follows a turn by the sensor too
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			fullScreen = true;
			setFullscreenLayout();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Logger.i(TAG, "IN PORTRAIT");
			fullScreen = false;
			setPortraitLayout();
		}
	}

	/**
	 * Called from onAdLoaded, so the ad is normally ready; the check keeps show from being called
	 * on an unloaded ad.
	 */
	public void displayInterstitial() {
		// If Ads are loaded, show Interstitial else show nothing.
		if (interstitial.isLoaded()) {
			interstitial.show();

		}
	}

	/**
	 * The visible frame's top is the status bar height, and the content view's top sits below any
	 * title bar, so their difference is the bar height; a content top of 200 and status bar of 72
	 * give 128.
	 */
	private int getTitlebarHeight() {
		Rect rectangle = new Rect();
		decorView.getWindowVisibleDisplayFrame(rectangle);
		int statusBarHeight = rectangle.top;
		int contentViewTop = getWindow().findViewById(Window.ID_ANDROID_CONTENT)
				.getTop();
		return contentViewTop - statusBarHeight;
	}

	/**
	 * Releases the player and stops the multi-login check under the same condition that started it
	 * in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		player.stop();
		player.release();
		if (loginStatus == 1) {
			if (loginType == 2) {
				multiLoginUtil.stopMultiLoginCheck();
			}
		}
	}

	/**
	 * Pauses the multi-login timer while the activity is hidden; onResume restarts it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (loginStatus == 1) {
			if (loginType == 2) {
				multiLoginUtil.stopMultiLoginCheck();
				Logger.d(TAG, "Timer stopped");
			}
		}
	}

	/**
	 * Also runs right after onCreate; it creates the helper if absent and sets up its timer only
	 * when none is set before starting the check.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (loginStatus == 1) {
			if (loginType == 2) {
				if (multiLoginUtil == null) {
					multiLoginUtil = new MultiLoginUtil(this);
				}

				if (!multiLoginUtil.isTimerSet()) {
					multiLoginUtil.setupMultipleLogin();
				}

				multiLoginUtil.startMultiLoginCheck();
				Logger.d(TAG, "Timer re-started");
			}
		}
	}

	/**
	 * Closes the given dialog after 3000 ms via a Handler bound to the calling thread's looper, so
	 * it is called from the UI thread.
	 */
	private void dismissDialog(final AlertDialog dialog) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				dialog.dismiss();
			}

		}, 3000);
	}

	/**
	 * Same delayed dismissal for the DialogInterface handed to click listeners.
	 */
	private void dismissDialog(final DialogInterface dialog) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				dialog.dismiss();
			}

		}, 3000);
	}

	/**
	 * The controller may always offer pause and seek buttons, and buffering is always reported as
	 * 0 percent.
	 */
	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

	/**
	 * Position, duration, play state and the transport calls forward to the current player field.
	 */
	@Override
	public int getCurrentPosition() {
		return player.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		return player.getDuration();
	}

	@Override
	public boolean isPlaying() {
		return player.isPlaying();
	}

	@Override
	public void pause() {
		player.pause();
	}

	@Override
	public void seekTo(int pos) {
		player.seekTo(pos);
	}

	@Override
	public void start() {
		Logger.i(TAG, "Started");
		player.start();
	}

	@Override
	public boolean isFullScreen() {
		return fullScreen;
	}

	/**
	 * Requesting a fixed orientation triggers a configuration change that onConfigurationChanged
	 * applies; the orientation then stays locked instead of following the sensor.
	 */
	@Override
	public void toggleFullScreen() {

		Logger.d(TAG, "Toggle Fullscreen");
		if (isFullScreen()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			fullScreen = false;
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			fullScreen = true;
		}

	}

	/**
	 * Removes the current banner and inserts a new SMART_BANNER AdView with the same layout params
	 * and the same id, so the next findViewById for that id finds the new view.
	 */
	private void renewAd() {
		mAdViewBottom = (AdView) findViewById(R.id.gad_bottom);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mAdViewBottom.getLayoutParams();
		RelativeLayout parent = (RelativeLayout) mAdViewBottom.getParent();
		parent.removeView(mAdViewBottom);
		AdView newAd = new AdView(this);
		newAd.setLayoutParams(lp);
		newAd.setAdSize(AdSize.SMART_BANNER);
		newAd.setAdUnitId(this.getResources().getString(R.string.ad_banner_bottom_two));
		newAd.setId(R.id.gad_bottom);
		parent.addView(newAd);
		newAd.loadAd(AdUtil.getAdRequest());
		// The new banner starts hidden in landscape to match the full-screen layout.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			newAd.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Downloads the link reply on a worker thread in doInBackground, then parses it and starts
	 * playback or reports an error on the UI thread in onPostExecute.
	 */
	private class LiveChannelLoaderTask extends
			AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			DownloadUtil dUtil = new DownloadUtil(params[0]);
			Logger.d(TAG, params[0]);
			return dUtil.downloadStringContent();

		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// A missing or malformed response throws here and lands in the catch blocks, which
				// close the loading dialog and show a toast.
				JSONObject root = new JSONObject(result);
				// Plays only when validate is true and expired is false, e.g. validate true,
				// expired false and a url; validate true with expired true instead shows the
				// server's info text.
				if (root.getBoolean("validate") && !root.getBoolean("expired")) {
					String link = root.getString("url");
					Logger.d(TAG, link);
					loadStreamVideo(link);
				} else {
					// create alert dialog for error loading
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
							LiveTVPlayer.this);
					dialogBuilder.setMessage(root.getString("info")).setTitle(
							"Error");
					dialogBuilder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (dialog != null) {
										dismissDialog(dialog);
									}
									// back to previous activity
									Intent returnIntent = new Intent();
									setResult(Activity.RESULT_CANCELED,
											returnIntent);
									finish();
								}

							});
					AlertDialog dialog = dialogBuilder.create();
					dialog.show();
					// The loading dialog behind the error dialog is closed after the 3-second
					// delay.
					dismissDialog(alertDialog);
				}

			} catch (JSONException je) {
				je.printStackTrace();
				alertDialog.dismiss();
				Toast.makeText(LiveTVPlayer.this, "Error loading video", Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				e.printStackTrace();
				alertDialog.dismiss();
				Toast.makeText(LiveTVPlayer.this, "Error loading video", Toast.LENGTH_LONG).show();
			}
		}

	}

}
