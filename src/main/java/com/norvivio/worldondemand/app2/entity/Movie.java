/*
 * Movie as a Content item holding an id, name, logo, description and category, all of which
 * survive parcelling. The setters fill a new instance, the private Parcel constructor restores one
 * in writeToParcel's order, and CREATOR lets a Bundle rebuild it, as happens for
 * CategoryContentFragment's movie lists.
 */
package com.norvivio.worldondemand.app2.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Movie implements Parcelable, Content {

    private int movieId;
    private String movieName;
    private String movieLogo;
    private String movieDescription;
    /**
     * This field is public, so it can be written directly as well as through setContentCategory;
     * both routes reach the same parcelled value.
     */
    public String movieCategory;
    public static final String MOVIE_CATEGORY = "sub_category_name";
    public static final String MOVIE_DESCRIPTION = "description";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes one int and then four strings; the private constructor must read them in exactly
        // this order, so adding a field means editing both places.
        dest.writeInt(movieId);
        dest.writeString(movieName);
        dest.writeString(movieLogo);
        dest.writeString(movieDescription);
        dest.writeString(movieCategory);
    }

    /**
     * Builds an empty movie for the setters to fill; its strings start as null and its id as 0.
     */
    public Movie(){

    }

    private Movie(Parcel in){
        movieId = in.readInt();
        movieName = in.readString();
        movieLogo = in.readString();
        movieDescription = in.readString();
        movieCategory = in.readString();
    }

    /**
     * Creator the platform calls to restore movies and movie arrays from a Parcel.
     */
    public static final Parcelable.Creator<Movie> CREATOR
            = new Parcelable.Creator<Movie>() {
        public Movie createFromParcel(Parcel in) {
            return new Movie(in);
        }

        public Movie[] newArray(int size) {
            return new Movie[size];
        }
    };

    @Override
    public void setContentId(int inmovieId) {
        this.movieId = inmovieId;
    }

    @Override
    public void setContentName(String inmovieName) {
        this.movieName = inmovieName;
    }

    @Override
    public void setContentLogo(String inmovieLogo) {
        this.movieLogo = inmovieLogo;
    }

    @Override
    public void setContentDescription(String inmovieDescription) {
        this.movieDescription = inmovieDescription;
    }

    @Override
    public void setContentCategory(String inmovieCategory) {
        this.movieCategory = inmovieCategory;
    }

    @Override
    public String getContentDescription() {
        return movieDescription;
    }

    @Override
    public int getContentId() {
        return movieId;
    }

    @Override
    public String getContentName() {
        return movieName;
    }

    @Override
    public String getContentLogo() {
        return movieLogo;
    }

    @Override
    public String getContentCategory() {
        return movieCategory;
    }

    @Override
    public String toString() {
        // Builds debug text with the name, id, logo, description and category on tab-indented
        // lines.
        StringBuilder sb = new StringBuilder();
        sb.append("Channel[")
        .append("\n\tName: ").append(movieName)
        .append("\n\tId: ").append(movieId)
        .append("\n\tLogo: ").append(movieLogo)
        .append("\n\tDescription: ").append(movieDescription)
        .append("\n\tCategory: ").append(movieCategory)
        .append("\n]");
        return sb.toString();
    }
}
