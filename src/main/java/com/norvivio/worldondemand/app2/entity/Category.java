/*
 * Contract for a parcelable category made of a name, a prefix and an integer id, each with a
 * paired setter and getter.
 */
package com.norvivio.worldondemand.app2.entity;

import android.os.Parcelable;

public interface Category extends Parcelable {
    void setCategoryName(String categoryName);

    void setCategoryPrefix(String categoryPrefix);

    void setCategoryId(int categoryId);

    String getCategoryName();

    String getCategoryPrefix();

    int getCategoryId();

}
