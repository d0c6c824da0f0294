/*
 * Fetches a category JSON document in the background and shows it as an expandable list of section
 * headers with their names. onCreate starts CategoryLoader, whose onPostExecute parses the text
 * with CategoryParser and stores the header list and the header-to-names map in fields. It then
 * builds a SimpleExpandableListAdapter from those fields. The expand listener collapses the
 * previously tracked section. The click listener reads the same fields, which are only filled once
 * loading finishes.
 */
package com.norvivio.worldondemand.app2;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.norvivio.worldondemand.app2.entity.YoutubeCategory;
import com.norvivio.worldondemand.app2.util.CategoryParser;
import com.norvivio.worldondemand.app2.util.DownloadUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentDetailView extends Activity {

	private static final String TAG = "ContentDetailView";
	private List<String> listDataHeader;
	private HashMap<String, List<String>> listDataChild;
	private List<String> categoryHeaderList;
	private HashMap<String, List<YoutubeCategory>> categoryNameList;
	private HashMap<String, List<String>> categoryStringList;
	private ExpandableListView expandableListView;
	/**
	 * Index of the section last tracked as open. It starts at 0, so the first time another section
	 * expands, section 0 is collapsed.
	 */
	private int expandedSectionPosition;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_detail);
		expandableListView = (ExpandableListView) findViewById(R.id.ex_listview);
		new CategoryLoader().execute("http://media.example/json/categories.jsp?type=live");

		expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// Example: with section 0 tracked, expanding section 2 collapses 0 and tracks 2.
				// Re-expanding 2 changes nothing.
				if (expandedSectionPosition >= 0 && expandedSectionPosition != groupPosition) {
					expandableListView.collapseGroup(expandedSectionPosition);
					expandedSectionPosition = groupPosition;
				}
			}

		});

		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				String section = listDataHeader.get(groupPosition);
				Log.d(TAG, "Section " + section + " Child: " + listDataChild.get(section).get(childPosition));
				// Returning false leaves the click to the list's default handling.
				return false;
			}
		});

	}

	private class CategoryLoader extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			Log.d(TAG, params[0]);
			DownloadUtil dUtil = new DownloadUtil(params[0]);
			return dUtil.downloadStringContent();
		}

		@Override
		protected void onPostExecute(String result) {
			CategoryParser parser = new CategoryParser(result);
			parser.parse();
			categoryHeaderList = parser.getCategoryHeaderList();
			categoryNameList = parser.getCategoryNameList();
			categoryStringList = parser.getCategoryList();
			// The header list gives the group order and the string map gives each group's
			// children. Every header needs an entry in the map, since the inner loop iterates it
			// directly.
			listDataHeader = categoryHeaderList;
			listDataChild = categoryStringList;
			List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
			List<List<Map<String, String>>> children = new ArrayList<List<Map<String, String>>>();
			for (String header : listDataHeader) {
				groups.add(Collections.singletonMap("name", header));
				List<Map<String, String>> items = new ArrayList<Map<String, String>>();
				for (String item : listDataChild.get(header)) {
					items.add(Collections.singletonMap("name", item));
				}
				children.add(items);
			}
			// Groups and children both use the single key "name" mapped to android.R.id.text1, so
			// one from/to pair serves both levels.
			String[] from = { "name" };
			int[] to = { android.R.id.text1 };
			expandableListView.setAdapter(new SimpleExpandableListAdapter(ContentDetailView.this,
					groups, android.R.layout.simple_expandable_list_item_1, from, to,
					children, android.R.layout.simple_list_item_1, from, to));

		}
	}
}
