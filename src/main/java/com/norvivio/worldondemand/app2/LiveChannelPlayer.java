/*
 * Plays a live TV channel in a VideoView and lets the user switch among the channels passed in by
 * the launching intent. onCreate reads the login type and status from shared preferences. Type 2
 * requests the stream link at once, while other types first load an interstitial ad and request
 * the link when it closes or fails to load. Each request runs LiveChannelLoaderTask, whose JSON
 * reply either passes a url to loadStreamVideo or shows an error that ends the activity with
 * RESULT_CANCELED. One shared loading dialog spans each load. For logged-in type 2 users a
 * MultiLoginUtil check starts in onCreate and onResume and stops in onPause and onDestroy.
 */
package com.norvivio.worldondemand.app2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.norvivio.worldondemand.app2.adapter.ChannelGalleryAdapter;
import com.norvivio.worldondemand.app2.entity.LiveChannel;
import com.norvivio.worldondemand.app2.util.DownloadUtil;
import com.norvivio.worldondemand.app2.util.Logger;
import com.norvivio.worldondemand.app2.util.MultiLoginUtil;
import com.norvivio.worldondemand.app2.util.Util;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ClickableViewAccessibility")
public class LiveChannelPlayer extends Activity {

	private static final String TAG = "LiveChannelPlayer";
	/**
	 * These are the intent extra keys. CURRENT_CHANNEL carries the LiveChannel to play first, and
	 * CHANNEL_LIST carries the list shown in the gallery.
	 */
	public static final String CURRENT_CHANNEL = "SELECTED_CHANNEL";
	public static final String CHANNEL_LIST = "CHANNEL_LIST";

	private VideoView videoView;
	private InterstitialAd interstitial;
	
	private int loginStatus;
	private int loginType;
	private MultiLoginUtil multiLoginUtil;
	/**
	 * The touch listener and the menu key both flip this flag together with the gallery's
	 * visibility, so the two must always change as a pair.
	 */
	private boolean channelGalleryHidden;
	private ListView channelGalleryView;
	private ArrayList<LiveChannel> liveChannelList;
	private AlertDialog alertDialog;
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.livetv_player);

		channelGalleryHidden = true;

		prefs = getSharedPreferences("com.norvivio.worldondemand.app.WORLDONDEMAND_SHARED_PREFS", Context.MODE_PRIVATE);

		// Both values default to 0 when unset, which leaves the multi-login check off and sends
		// this activity down the ad path below.
		loginType = prefs.getInt("LOGIN_TYPE", 0);
		loginStatus = prefs.getInt("LOGIN_STATUS", 0);

		Logger.i(TAG, loginType + " and " + loginStatus);

		if (loginStatus == 1 && loginType == 2) {
			multiLoginUtil = new MultiLoginUtil(this);
			multiLoginUtil.setupMultipleLogin();
			multiLoginUtil.startMultiLoginCheck();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// This non-cancelable dialog is reused for every channel load and is dismissed when the
		// video is prepared, an error dialog appears or the link cannot be read.
		builder.setMessage("Loading...");
		builder.setCancelable(false);

		alertDialog = builder.create();
		alertDialog.show();

		final String subscriber = prefs.getString("SUBSCRIBER_ID", "");

		// The intent must carry CURRENT_CHANNEL, because the log line below and the first stream
		// request both dereference it.
		final LiveChannel currentChannel = getIntent().getParcelableExtra(CURRENT_CHANNEL);

		Logger.d(TAG, currentChannel.toString());

		videoView = (VideoView) findViewById(R.id.liveVideoView);

		liveChannelList = getIntent().getParcelableArrayListExtra(CHANNEL_LIST);

		Logger.w(TAG, liveChannelList.toString());

		channelGalleryView = (ListView) findViewById(R.id.live_channel_gallery_listview);

		channelGalleryView.setVisibility(View.GONE);

		final ChannelGalleryAdapter adapter = new ChannelGalleryAdapter(this, R.layout.horizontal_list_item_gallery, liveChannelList);

		// The adapter is attached only when the list has at least one channel. Otherwise the
		// gallery has no adapter and shows no rows.
		if (liveChannelList != null && liveChannelList.size() > 0) {
			channelGalleryView.setAdapter(adapter);
		}

		channelGalleryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
				// Switching channel shows the shared loading dialog again and pauses the current
				// video, and loadStreamVideo replaces the video URI once the task returns.
				LiveChannel ch = liveChannelList.get(position);

				alertDialog.show();

				videoView.pause();

				// The two requests differ only in userid: type 2 sends the subscriber id as it is,
				// while any other type sends it behind '14+', as the initial requests below do.
				// Each request also sends the current time as t and the stored device key as key.
				if (loginType == 2) {
					new LiveChannelLoaderTask().execute(Util.getBaseUrl() + "link_live_channel.jsp?channel_id=" + ch.getContentId()
							+ "&userid=" + subscriber + "&t=" + Util.getCurrentTime() + "&key=" + prefs.getString("DEVICE_KEY", ""));
				} else {
					new LiveChannelLoaderTask().execute(Util.getBaseUrl() + "link_live_channel.jsp?channel_id=" + ch.getContentId()
							+ "&userid=14+" + subscriber + "&t=" + Util.getCurrentTime() + "&key=" + prefs.getString("DEVICE_KEY", ""));
				}
			}
		});

		// Type 2 requests the stream at once; every other type requests it only from onAdClosed,
		// after the interstitial is dismissed, or from onAdFailedToLoad when no ad loads.
		if (loginType == 2) {
			new LiveChannelLoaderTask().execute(Util.getBaseUrl() + "link_live_channel.jsp?channel_id="
					+ currentChannel.getContentId() + "&userid=" + subscriber + "&t=" + Util.getCurrentTime() + "&key="
					+ prefs.getString("DEVICE_KEY", ""));
		} else {
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

			// Create ad request.
			AdRequest adRequest = new AdRequest.Builder().build();

			// Begin loading your interstitial.
			interstitial.loadAd(adRequest);

			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					// The ad is shown as soon as it loads, and the stream request waits for
					// onAdClosed.
					displayInterstitial();
				}

				@Override
				public void onAdClosed() {
					new LiveChannelLoaderTask().execute(Util.getBaseUrl() + "link_live_channel.jsp?channel_id="
							+ currentChannel.getContentId() + "&userid=14+" + subscriber + "&t=" + Util.getCurrentTime() + "&key="
							+ prefs.getString("DEVICE_KEY", ""));
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					// A failed ad falls through to the same stream request as a closed one, so
					// playback still starts without an ad.
					onAdClosed();
				}
			});
		}

		videoView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Only ACTION_DOWN toggles the gallery, so a tap toggles it once rather than on
				// both down and up. Returning true consumes every touch on the video.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (channelGalleryHidden) {
						Logger.i(TAG, "VISIBLE");
						channelGalleryView.setVisibility(View.VISIBLE);
						channelGalleryHidden = false;
					} else {
						Logger.i(TAG, "INVISIBLE");
						// The touch path uses GONE, which frees the list's layout space, while the
						// menu-key path below uses INVISIBLE.
						channelGalleryView.setVisibility(View.GONE);
						channelGalleryHidden = true;
					}
				}
				return true;
			}
		});

	}

	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	/**
	 * Points the video view at the stream and attaches the prepared and error listeners. Playback
	 * starts only in onPrepared, which also closes the loading dialog passed in. On a player error
	 * it shows a dialog whose OK ends the activity with RESULT_CANCELED, and returning true marks
	 * the error as handled.
	 */
	private void loadStreamVideo(String streamLink, final AlertDialog alertDialog) {

		try {
			videoView.setVideoURI(Uri.parse(streamLink));
			videoView.requestFocus();
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					videoView.start();

					alertDialog.dismiss();
				}
			});
			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {

					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(LiveChannelPlayer.this);
					dialogBuilder.setMessage("Error loading video").setTitle("Error");

					dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (dialog != null) {
								dialog.dismiss();
							}

							Intent returnIntent = new Intent();
							setResult(Activity.RESULT_CANCELED, returnIntent);
							finish();
						}
					});

					AlertDialog dialog = dialogBuilder.create();
					dialog.show();

					alertDialog.dismiss();
					return true;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		videoView.stopPlayback();
		videoView = null;

		// The same condition gates the start in onCreate, so multiLoginUtil is set whenever this
		// branch runs.
		if (loginStatus == 1 && loginType == 2) {
			multiLoginUtil.stopMultiLoginCheck();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The check stops whenever the activity leaves the foreground and is restarted in
		// onResume, so it runs only while the player is visible.
		if (loginStatus == 1 && loginType == 2) {
			multiLoginUtil.stopMultiLoginCheck();

			Logger.d(TAG, "Timer stopped");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (loginStatus == 1 && loginType == 2) {

			// onCreate builds the util under the same condition. This null test and the isTimerSet
			// test still let onResume build it or set up its timer before starting the check.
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the menu key is consumed here, where it toggles the gallery. Every other key goes
		// to the default handling, so back still leaves the player.
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (channelGalleryHidden) {
				channelGalleryView.setVisibility(View.VISIBLE);
				channelGalleryHidden = false;
			} else {
				Logger.i(TAG, "should make invisible");
				channelGalleryView.setVisibility(View.INVISIBLE);
				channelGalleryHidden = true;
			}
		} else
			handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	/**
	 * Fetches the link request as text in the background and reads the JSON reply on the UI
	 * thread, where the validate and expired booleans decide between playing url and showing the
	 * info text as an error.
	 */
	private class LiveChannelLoaderTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			DownloadUtil dUtil = new DownloadUtil(params[0]);
			Logger.d(TAG, params[0]);

			return dUtil.downloadStringContent();
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				JSONObject root = new JSONObject(result);

				// The only case that plays is validate true with expired false. Validate false or
				// expired true both show the server's info message and finish the activity on OK.
				if (root.getBoolean("validate")) {
					if (!root.getBoolean("expired")) {
						String link = root.getString("url");

						Logger.d(TAG, link);

						// The shared loading dialog is passed along so that onPrepared or onError
						// can close it.
						loadStreamVideo(link, alertDialog);

					} else {

						AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(LiveChannelPlayer.this);
						dialogBuilder.setMessage(root.getString("info")).setTitle("Error");

						dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (dialog != null) {
									dialog.dismiss();
								}

								Intent returnIntent = new Intent();
								setResult(Activity.RESULT_CANCELED, returnIntent);

								finish();
							}
						});

						AlertDialog dialog = dialogBuilder.create();
						dialog.show();

						// The loading dialog cannot be cancelled by the user, so each exit from
						// this task dismisses it, here right after the error dialog appears.
						alertDialog.dismiss();
					}
				} else {

					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(LiveChannelPlayer.this);
					dialogBuilder.setMessage(root.getString("info")).setTitle("Error");

					dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (dialog != null) {
								dialog.dismiss();
							}

							Intent returnIntent = new Intent();
							setResult(Activity.RESULT_CANCELED, returnIntent);

							finish();
						}
					});

					AlertDialog dialog = dialogBuilder.create();
					dialog.show();

					alertDialog.dismiss();
				}

			} catch (JSONException je) {
				// A reply that is not JSON or lacks a key ends up here. The activity stays open
				// with the loading dialog closed and a toast shown, unlike the server-error paths,
				// which finish it.
				je.printStackTrace();
				alertDialog.dismiss();
				Toast.makeText(LiveChannelPlayer.this, "Error loading video", Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				// Any other failure while handling the reply is reported the same way and also
				// leaves the activity open.
				e.printStackTrace();
				alertDialog.dismiss();
				Toast.makeText(LiveChannelPlayer.this, "Error loading video", Toast.LENGTH_LONG).show();
			}

		}
	}
}
