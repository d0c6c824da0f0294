package com.norvivio.worldondemand.app2.util;

import com.norvivio.worldondemand.app2.entity.YoutubeCategory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Parses the categories.jsp reply, {"categories":[{"name":..., "items":[{"id":..., "name":...}]}]},
 * into section headers and the items of each section. Empty or malformed text gives empty
 * results.
 */
public class CategoryParser {

	private static final String TAG = "CategoryParser";

	private final String json;
	private final List<String> categoryHeaderList = new ArrayList<String>();
	private final HashMap<String, List<YoutubeCategory>> categoryNameList = new HashMap<String, List<YoutubeCategory>>();
	private final HashMap<String, List<String>> categoryList = new HashMap<String, List<String>>();

	public CategoryParser(String json) {
		this.json = json;
	}

	/**
	 * Fills the lists from the text. Any structural error leaves all of them empty.
	 */
	public void parse() {
		categoryHeaderList.clear();
		categoryNameList.clear();
		categoryList.clear();
		try {
			JSONArray sections = new JSONObject(json).getJSONArray("categories");
			for (int i = 0; i < sections.length(); i++) {
				JSONObject section = sections.getJSONObject(i);
				String header = section.getString("name");
				List<YoutubeCategory> categories = new ArrayList<YoutubeCategory>();
				List<String> names = new ArrayList<String>();
				categoryHeaderList.add(header);
				categoryNameList.put(header, categories);
				categoryList.put(header, names);
				JSONArray items = section.getJSONArray("items");
				for (int j = 0; j < items.length(); j++) {
					JSONObject item = items.getJSONObject(j);
					String name = item.getString("name");
					YoutubeCategory category = new YoutubeCategory();
					category.setCategoryId(item.getInt("id"));
					category.setCategoryName(name);
					categories.add(category);
					names.add(name);
				}
			}
		} catch (JSONException e) {
			Logger.e(TAG, "JSONException " + e.getMessage());
			categoryHeaderList.clear();
			categoryNameList.clear();
			categoryList.clear();
		}
	}

	/**
	 * Section names in reply order.
	 */
	public List<String> getCategoryHeaderList() {
		return categoryHeaderList;
	}

	/**
	 * Section name to its items.
	 */
	public HashMap<String, List<YoutubeCategory>> getCategoryNameList() {
		return categoryNameList;
	}

	/**
	 * Section name to its item names.
	 */
	public HashMap<String, List<String>> getCategoryList() {
		return categoryList;
	}
}
