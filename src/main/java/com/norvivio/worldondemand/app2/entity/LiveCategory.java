/*
 * Parcelable category record. The setters fill in the name, prefix and id, and the private Parcel
 * constructor rebuilds them in the same order that writeToParcel writes them, so instances can be
 * carried inside Bundles.
 */
package com.norvivio.worldondemand.app2.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class LiveCategory implements Parcelable, Category {

    private String categoryName;
    private String categoryPrefix;
    private int categoryId;

    /**
     * Returns zero because the parcel holds no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order name, prefix, id must match the read order in the private constructor;
        // if one side is reordered, fields are silently swapped on the other.
        dest.writeString(categoryName);
        dest.writeString(categoryPrefix);
        dest.writeInt(categoryId);
    }

    /**
     * Builds an empty category for the setters to fill; its strings start as null and its id as 0.
     */
    public LiveCategory(){

    }
    private LiveCategory(Parcel in){
        categoryName = in.readString();
        categoryPrefix = in.readString();
        categoryId = in.readInt();
    }

    /**
     * Static creator the platform looks up to rebuild single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<LiveCategory> CREATOR
            = new Parcelable.Creator<LiveCategory>() {
        public LiveCategory createFromParcel(Parcel in) {
            return new LiveCategory(in);
        }

        public LiveCategory[] newArray(int size) {
            return new LiveCategory[size];
        }
    };

    @Override
    public void setCategoryName(String inCategoryName) {
        this.categoryName = inCategoryName;
    }

    @Override
    public void setCategoryPrefix(String inCategoryPrefix) {
        this.categoryPrefix = inCategoryPrefix;
    }

    @Override
    public void setCategoryId(int inCategoryId) {
        this.categoryId = inCategoryId;
    }

    @Override
    public String getCategoryName() {
        return categoryName;
    }

    @Override
    public String getCategoryPrefix() {
        return categoryPrefix;
    }

    @Override
    public int getCategoryId() {
        return categoryId;
    }

    @Override
    public String toString() {
        // Builds multi-line debug text. For example, name "News", prefix "nw" and id 3 give
        // "LiveCategory[", then tab-indented lines "Name: News", "Prefix: nw" and "Id: 3", then
        // "]".
        StringBuilder sb = new StringBuilder();
        sb.append("LiveCategory[")
        .append("\n\tName: ").append(categoryName)
        .append("\n\tPrefix: ").append(categoryPrefix)
        .append("\n\tId: ").append(categoryId)
        .append("\n]");
        return sb.toString();
    }
}
