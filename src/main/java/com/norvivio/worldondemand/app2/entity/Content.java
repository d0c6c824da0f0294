/*
 * Contract for a parcelable content item with an id, name, logo, description and category, so that
 * live channels and movies can share one list type and one adapter type.
 */
package com.norvivio.worldondemand.app2.entity;

import android.os.Parcelable;

public interface Content extends Parcelable {
    public static final String CHANNEL_NAME = "title";
    public static final String CHANNEL_ID = "id";
    public static final String CHANNEL_LOGO = "logo";


    void setContentId(int id);

    void setContentName(String name);

    void setContentLogo(String logo);

    void setContentDescription(String description);

    /**
     * LiveChannel keeps this value as its language, while Movie keeps it as its category.
     */
    void setContentCategory(String langType);

    int getContentId();

    String getContentName();

    String getContentLogo();

    String getContentDescription();

    String getContentCategory();

}
