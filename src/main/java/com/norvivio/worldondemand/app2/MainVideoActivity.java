package com.norvivio.worldondemand.app2;

import android.app.Activity;

/**
 * Holder of the YouTube item type shown by VideoArrayAdapter. Nothing starts this activity.
 */
public class MainVideoActivity extends Activity {

	/**
	 * One YouTube video: a title and a thumbnail URL.
	 */
	public static class YoutubeItem {
		private String title;
		private String thumbUrl;

		public YoutubeItem(String title, String thumbUrl) {
			this.title = title;
			this.thumbUrl = thumbUrl;
		}

		public String getTitle() {
			return title;
		}

		public String getThumbUrl() {
			return thumbUrl;
		}

		@Override
		public String toString() {
			return title;
		}
	}
}
