package com.norvivio.worldondemand.app2.util;

import android.app.Activity;

import com.norvivio.worldondemand.app2.entity.Category;
import com.norvivio.worldondemand.app2.entity.Content;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implemented by the host activity of the content list fragments to open a selected item.
 */
public interface ContentSelectionResponder {

	/**
	 * Called with the selected item, the items of its category, all categories, all items by
	 * category, the calling activity and the login status.
	 */
	void onContentSelected(Content content, ArrayList<Content> categoryContent, ArrayList<Category> categories,
			HashMap<String, ArrayList<Content>> allContent, Activity activity, int loginStatus);
}
