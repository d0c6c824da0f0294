/*
 * Shows movies grouped by sub-category. onStart downloads the list from a keyed or a free
 * endpoint, depending on login type. MovieListLoader parses the reply into categoryList and
 * movieContent and builds the adapter. The adapter field doubles as a cache, so once one parse has
 * succeeded, later starts reattach it without downloading. Nothing is written in
 * onSaveInstanceState, so a recreated fragment downloads again. Adapter taps reach
 * onChannelItemSelected, which forwards the movie and its siblings to MainActivity.
 */
package com.norvivio.worldondemand.app2.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norvivio.worldondemand.app2.MainActivity;
import com.norvivio.worldondemand.app2.R;
import com.norvivio.worldondemand.app2.adapter.MoviesListAdapter;
import com.norvivio.worldondemand.app2.entity.Category;
import com.norvivio.worldondemand.app2.entity.Content;
import com.norvivio.worldondemand.app2.entity.Movie;
import com.norvivio.worldondemand.app2.entity.MovieCategory;
import com.norvivio.worldondemand.app2.util.AdUtil;
import com.norvivio.worldondemand.app2.util.DownloadUtil;
import com.norvivio.worldondemand.app2.util.Logger;
import com.norvivio.worldondemand.app2.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoviesListFragment extends Fragment implements MoviesListAdapter.OnChannelItemSelectedListener {

	/**
	 * Set in onActivityCreated by casting the host, so a host that is not a MainActivity throws
	 * ClassCastException there.
	 */
	private MainActivity mResponder;
	private ListView vListView;
	private SharedPreferences prefs;
	private HashMap<String, ArrayList<Content>> movieContent;
	private int loginStatus;
	private int loginType;
	private ArrayList<Category> categoryList;
	/**
	 * Non-null only after a download has parsed fully, and onStart tests it to choose between the
	 * cache and a new download.
	 */
	private MoviesListAdapter adapter;
	private AlertDialog alertDialog;

	private static final String TAG = "MoviesListFragment";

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
		super.onActivityCreated(savedInstanceState);
		mResponder = (MainActivity) getActivity();

		prefs = getActivity().getSharedPreferences(
				"com.norvivio.worldondemand.app.WORLDONDEMAND_SHARED_PREFS", Context.MODE_PRIVATE);
		loginStatus = prefs.getInt("LOGIN_STATUS", 0);
		loginType = prefs.getInt("LOGIN_TYPE", 0);

		vListView = (ListView) getView().findViewById(
				R.id.live_channel_vertical_listview);
		AdView mAdViewTop = (AdView) getView().findViewById(R.id.gad_top);
		AdRequest adRequestTop = AdUtil.getAdRequest();
		mAdViewTop.loadAd(adRequestTop);
		mAdViewTop.setVisibility(View.VISIBLE);

		// This listener only logs the position. Movie selection arrives through the adapter
		// callback instead.
		vListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Logger.d(TAG, "Position: " + position);

			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();

		// The adapter outlives the view as a field. When the view is recreated, the new list view
		// gets the existing adapter.
		if (adapter == null) {
			String linkToLoad = Util.getBaseUrl();
			// Login type 2 uses list_movies.jsp with the stored DEVICE_KEY, and every other type
			// uses list_free_movies.jsp. Both add a v parameter from Util.getCurrentTime().
			if (loginType == 2) {
				linkToLoad = linkToLoad + "list_movies.jsp?key="
						+ prefs.getString("DEVICE_KEY", "")
						+ "&v="
						+ Util.getCurrentTime();
			} else {
				linkToLoad = linkToLoad + "list_free_movies.jsp?v="
						+ Util.getCurrentTime();
			}

			new MovieListLoader().execute(linkToLoad);
		} else {
			Logger.d(TAG, "Loading from cache");
			vListView.setAdapter(adapter);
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
	}

	/**
	 * Only logs the movie. It is not the method the adapter calls.
	 */
	public void onMovieItemSelected(Movie movie) {
		Logger.d(TAG, movie.toString());
	}

	/**
	 * Asynctask to download movies list
	 * 
	 */
	private class MovieListLoader extends AsyncTask<String, Void, String> {

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected String doInBackground(String... params) {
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
				// The reply has a sub_cat array of category names and a content object that maps
				// each name to an array of movies.
				JSONObject root = new JSONObject(result);
				JSONArray categoryNameJsonArray = root.getJSONArray("sub_cat");
				movieContent = new HashMap<String, ArrayList<Content>>();
				categoryList = new ArrayList<Category>();
				JSONObject movieListJsonObject = root.getJSONObject("content");
				for (int i = 0; i < categoryNameJsonArray.length(); i++) {
					String key = categoryNameJsonArray.getString(i);

					// Names with no entry in content are skipped, so categoryList keeps sub_cat
					// order but holds only categories with movies. For example, sub_cat
					// ["Drama","Comedy"] with content holding only "Comedy" yields one category.
					if (movieListJsonObject.has(key)) {
						Category cat = new MovieCategory();
						cat.setCategoryName(key);
						categoryList.add(cat);
						ArrayList<Content> movieList = new ArrayList<Content>();
						JSONArray movieListJsonArray = movieListJsonObject
								.getJSONArray(key);
						for (int k = 0; k < movieListJsonArray.length(); k++) {
							JSONObject movieItem = movieListJsonArray
									.getJSONObject(k);
							Content movie = new Movie();
							movie.setContentId(movieItem.getInt("id"));
							movie.setContentName(movieItem.getString("title"));
							movie.setContentLogo(movieItem.getString("logo")
									.replace(" ", "%20"));
							movie.setContentDescription(movieItem
									.getString("description"));
							// sub_category_name is the key onChannelItemSelected uses to find a
							// movie's siblings. It has to equal the sub_cat entry the movie was
							// listed under, or the lookup yields null.
							movie.setContentCategory(movieItem
									.getString("sub_category_name"));
							movieList.add(movie);
						}
						movieContent.put(key, movieList);
					}
				}

				// The adapter is built only after every category has parsed. Any exception leaves
				// it null, so the next onStart downloads again.
				adapter = new MoviesListAdapter(getActivity(),
						R.layout.movie_horizontal_list, categoryList,
						movieContent, MoviesListFragment.this);

				vListView.setAdapter(adapter);

			} catch (Exception e) {
				e.printStackTrace();
			}
			alertDialog.dismiss();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			// The dialog is created on the UI thread before the download starts and is dismissed in
			// onPostExecute, or in onDestroyView when the screen goes first.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// Builds the dialog here rather than in onActivityCreated, so it appears only when a
			// download actually starts.
			builder.setMessage("Loading movies...");
			builder.setCancelable(true);
			alertDialog = builder.create();
			alertDialog.show();
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismisses a dialog that is still open when the view is torn down before the download
		// finishes.
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
	}

	@Override
	public void onChannelItemSelected(Movie movie) {
		// Looks up the siblings by the movie's own sub_category_name, then passes the full map,
		// the categories and the login status to MainActivity.
		mResponder.onContentSelected(movie,
				movieContent.get(movie.getContentCategory()), categoryList,
				movieContent, getActivity(), loginStatus);
	}
}
