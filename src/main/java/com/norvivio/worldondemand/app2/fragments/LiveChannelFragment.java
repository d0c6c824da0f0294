/*
 * Shows live TV channels grouped into categories, from a JSON list downloaded from a URL that
 * depends on the stored login type. onActivityCreated reads the login values, shows a loading
 * dialog and restores any saved JSON, and onStart then either downloads through LiveChannelLoader
 * or reparses the JSON it already holds. populateChannelList turns jsonString into category names,
 * prefixes and a prefix-to-channels map, which loadListView hands to the adapter.
 * onChannelItemSelected passes the same structures to the hosting activity. jsonString is the
 * state shared by every step, and onSaveInstanceState carries it across recreation.
 */
package com.norvivio.worldondemand.app2.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norvivio.worldondemand.app2.MainActivity;
import com.norvivio.worldondemand.app2.R;
import com.norvivio.worldondemand.app2.adapter.LiveChannelListAdapter;
import com.norvivio.worldondemand.app2.entity.Category;
import com.norvivio.worldondemand.app2.entity.Content;
import com.norvivio.worldondemand.app2.entity.LiveCategory;
import com.norvivio.worldondemand.app2.entity.LiveChannel;
import com.norvivio.worldondemand.app2.util.AdUtil;
import com.norvivio.worldondemand.app2.util.ContentSelectionResponder;
import com.norvivio.worldondemand.app2.util.DownloadUtil;
import com.norvivio.worldondemand.app2.util.Logger;
import com.norvivio.worldondemand.app2.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveChannelFragment extends Fragment implements
		LiveChannelListAdapter.OnChannelItemSelectedListener {

	/**
	 * JSON keys read from each channel object inside a channel_list array.
	 */
	private static final String CHANNEL_LOGO = "logo";
	private static final String CHANNEL_LANG = "lang";
	private static final String CHANNEL_NAME = "title";
	private static final String CHANNEL_ID = "id";
	private ListView vListView;
	/**
	 * Raw server response. While it is null, onStart downloads; once it is set, onStart parses it
	 * instead, and onSaveInstanceState stores it under "json".
	 */
	private String jsonString = null;
	private ArrayList<String> categoryNameList;
	private ArrayList<String> prefixList;
	private JSONArray prefixJsonArray;
	private JSONObject channelListJsonObject;
	/**
	 * Maps each prefix from prefix_order to its channels, in the order the server sent them.
	 */
	private HashMap<String, ArrayList<Content>> channelContent;
	private ContentSelectionResponder mResponder;
	private AlertDialog alertDialog = null;
	/**
	 * A loginType of 2 selects the keyed channel list. A loginStatus of 1 allows the like prompt,
	 * and loginStatus is passed on with every selection.
	 */
	private int loginStatus, loginType;
	private SharedPreferences prefs;
	private boolean showLikeDialog;
	/**
	 * Pairs each category display name with its prefix, by index.
	 */
	private ArrayList<Category> liveCategoryList;
	private static final String TAG = "LiveChannelFragment";

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater
	 * , android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.live_channel_vertical_list, container,
				false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		showLikeDialog = false;
		super.onActivityCreated(savedInstanceState);

		// LOGIN_STATUS and LOGIN_TYPE default to 0 when absent, and that default selects the free
		// channel list in onStart.
		prefs = getActivity().getSharedPreferences(
				"com.norvivio.worldondemand.app.WORLDONDEMAND_SHARED_PREFS", Context.MODE_PRIVATE);
		loginStatus = prefs.getInt("LOGIN_STATUS", 0);
		loginType = prefs.getInt("LOGIN_TYPE", 0);

		Logger.i(TAG, loginType + " and " + loginStatus);

		// The dialog is shown before onStart runs. It is dismissed in onStart when cached JSON
		// exists, in onPostExecute after a download, or in onPause.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("Loading Channels...");
		builder.setCancelable(true);

		alertDialog = builder.create();
		alertDialog.show();
		// After recreation, the saved JSON lets onStart skip the download.
		if (savedInstanceState != null) {
			jsonString = savedInstanceState.getString("json");
		}

		// getView() returns the layout inflated in onCreateView, which runs before
		// onActivityCreated.
		vListView = (ListView) getView().findViewById(
				R.id.live_channel_vertical_listview);
		AdView mAdViewTop = (AdView) getView().findViewById(R.id.gad_top);
		AdRequest adRequestTop = AdUtil.getAdRequest();
		mAdViewTop.loadAd(adRequestTop);
		mAdViewTop.setVisibility(View.VISIBLE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast checks that the host implements ContentSelectionResponder. A failure is
			// rethrown with a message that names the activity.
			mResponder = (ContentSelectionResponder) activity;
		} catch (ClassCastException cce) {
			throw new ClassCastException(activity.toString()
					+ " must implement ContentSelectionResponder");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
		// jsonString is null on the first start, after recreation with nothing saved, or after the
		// last download failed to parse.
		if (jsonString == null) {
			Logger.i(TAG,"onstart");
			String linkToLoad = Util.getBaseUrl();
			// Login type 2 gets list_live_channels.jsp with the stored DEVICE_KEY (an empty string
			// if none is stored). Every other type gets list_free_channels.jsp. Both URLs end with
			// a v parameter taken from Util.getCurrentTime().
			if (loginType == 2) {
				linkToLoad = linkToLoad
						+ "list_live_channels.jsp?key="
						+ prefs.getString("DEVICE_KEY", "")
						+ "&v="
						+ Util.getCurrentTime();
			} else {
				linkToLoad = linkToLoad
						+ "list_free_channels.jsp?v="
						+ Util.getCurrentTime();
			}

			// The download runs off the UI thread, and the result is handled in onPostExecute on
			// the UI thread.
			new LiveChannelLoader().execute(linkToLoad);
		} else {
			
			
			Logger.i(TAG, "onstart else"+jsonString);
			try {
				populateChannelList();
				loadListView();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch(Exception e){
				Logger.i(TAG,"onstart exception");
				e.printStackTrace();
			}

			if (alertDialog != null) {
				alertDialog.dismiss();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key is written only when JSON exists. Without it, getString returns null on restore
		// and onStart downloads again.
		if (jsonString != null) {
			outState.putString("json", jsonString);
		}
	}

	/**
	 * Asynctask to download channels list
	 * 
	 */
	private class LiveChannelLoader extends AsyncTask<String, Void, String> {

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected String doInBackground(String... params) {
			// params[0] is the single URL passed to execute in onStart.
			Logger.d(TAG, params[0]);
			DownloadUtil dUtil = new DownloadUtil(params[0]);
			return dUtil.downloadStringContent();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(String result) {
			try {
				// The raw response is stored for parsing. A reply that does not parse is dropped
				// again, so onSaveInstanceState does not keep it and the next onStart downloads anew.
				jsonString = result;
				populateChannelList();
				loadListView();

			} catch (JSONException e) {
				e.printStackTrace();
				jsonString = null;
			} catch(Exception e){
				e.printStackTrace();
				jsonString = null;
			}

			if (alertDialog != null) {
				alertDialog.dismiss();
			}

			Log.d(TAG,
					"Count: "
							+ prefs.getInt("OPEN_COUNT", 0));
			// The like prompt needs an open count of exactly 5 and no FACEBOOK_LIKED flag.
			// displayFacebookLikeDialog also requires login status 1.
			if (prefs.getInt("OPEN_COUNT", 0) == 5) {
				if (!prefs.getBoolean("FACEBOOK_LIKED", false)) {
					displayFacebookLikeDialog();
				}
			}
		}

	}

	/**
	 * Load list view after populating data to show the channel list
	 */
	private void loadListView() {
		// The fragment registers itself as the listener, so taps in the adapter come back to
		// onChannelItemSelected.
		LiveChannelListAdapter adapter = new LiveChannelListAdapter(
				getActivity(), R.layout.live_channel_horizontal_list,
				categoryNameList, prefixList, channelContent, this);

		vListView.setAdapter(adapter);
	}

	/**
	 * Parse JSON string to populate channels according to category
	 * 
	 * @throws JSONException
	 */
	private void populateChannelList() throws JSONException {
		// Any missing key or wrong type throws JSONException, and both callers catch it.
		JSONObject root = new JSONObject(jsonString);

		// prefix_name holds display names in the same order as prefix_order, and that order is
		// what lets the two be paired by index below.
		categoryNameList = new ArrayList<String>();
		JSONArray categoryNameJsonArray = root.getJSONArray("prefix_name");
		for (int i = 0; i < categoryNameJsonArray.length(); i++) {
			categoryNameList.add(categoryNameJsonArray.getString(i));
		}

		prefixJsonArray = root.getJSONArray("prefix_order");
		channelListJsonObject = root.getJSONObject("channel_list");
		channelContent = new HashMap<String, ArrayList<Content>>();
		prefixList = new ArrayList<String>();
		for (int i = 0; i < prefixJsonArray.length(); i++) {
			String key = prefixJsonArray.getString(i);
			ArrayList<Content> liveChannelList = new ArrayList<Content>();
			// Every prefix in prefix_order must be a key in channel_list. Otherwise getJSONArray
			// throws and the whole parse stops.
			JSONArray channelListJsonArray = channelListJsonObject
					.getJSONArray(key);

			for (int k = 0; k < channelListJsonArray.length(); k++) {
				JSONObject channelItem = channelListJsonArray.getJSONObject(k);
				Content channel = new LiveChannel();
				channel.setContentId(channelItem.getInt(CHANNEL_ID));
				channel.setContentName(channelItem.getString(CHANNEL_NAME));
				// Spaces in logo URLs are encoded, so "a b.png" becomes "a%20b.png".
				channel.setContentLogo(channelItem.getString(CHANNEL_LOGO)
						.replace(" ", "%20"));
				// lang becomes the content category. onChannelItemSelected uses it as the key
				// into channelContent, so it has to match a prefix from prefix_order.
				channel.setContentCategory(channelItem.getString(CHANNEL_LANG));
				liveChannelList.add(channel);
			}

			channelContent.put(key, liveChannelList);
			prefixList.add(key);
		}

		liveCategoryList = new ArrayList<Category>();

		// Pairs by position. Names ["News","Sports"] with prefixes ["nw","sp"] give (News,nw) and
		// (Sports,sp). If there are more names than prefixes, prefixList.get throws.
		for (int i = 0; i < categoryNameList.size(); i++) {
			LiveCategory lc = new LiveCategory();

			lc.setCategoryName(categoryNameList.get(i));
			lc.setCategoryPrefix(prefixList.get(i));

			liveCategoryList.add(lc);
		}

	}

	@Override
	public void onChannelItemSelected(LiveChannel channel) {
		Logger.i(TAG, channel.getContentCategory());
		// Passes the tapped channel, its sibling channels from the same prefix, all categories,
		// the full map, the activity and the login status.
		mResponder.onContentSelected(channel,
				channelContent.get(channel.getContentCategory()),
				liveCategoryList, channelContent, getActivity(), loginStatus);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Only a dialog that is still showing is dismissed. Setting the field to null makes the
		// later null checks in onStart and onPostExecute skip dismissal.
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		alertDialog = null;
	}

	/**
	 * Display Facebook like button to the user
	 */
	private void displayFacebookLikeDialog() {
		// The prompt appears only for login status 1, and the host must be a MainActivity for the
		// cast to succeed.
		if (loginStatus == 1) {
			((MainActivity) getActivity()).displayFacebookLikeView();
		}
	}
}
