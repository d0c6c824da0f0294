package com.norvivio.worldondemand.app2.util;

import com.norvivio.worldondemand.app2.entity.Content;

/**
 * Implemented by player screens to switch to an item picked from the related content pager.
 */
public interface RelatedContentSelectionResponder {

	void loadSelectedContent(Content content, String subscriber);
}
