/*
 * Live channel as a Content item, holding an id, a name, a logo and a language string that is
 * stored through the category accessors. Fields are parcelled in a fixed order so a channel can
 * travel in a Bundle. No description is kept, so none survives parcelling and none comes back from
 * the getter.
 */
package com.norvivio.worldondemand.app2.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class LiveChannel implements Parcelable, Content {

    private int channelId;
    private String channelName;
    private String channelLogo;
    private String channelLang;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order id, name, logo, lang must match the reads in the private constructor; because
        // the id is an int, a mismatch corrupts every field after it.
        dest.writeInt(channelId);
        dest.writeString(channelName);
        dest.writeString(channelLogo);
        dest.writeString(channelLang);
    }

    /**
     * Builds an empty channel for the setters to fill; its strings start as null and its id as 0.
     */
    public LiveChannel(){

    }

    private LiveChannel(Parcel in){
        channelId = in.readInt();
        channelName = in.readString();
        channelLogo = in.readString();
        channelLang = in.readString();
    }

    /**
     * Static creator the platform uses to rebuild channels, for example from the list held in
     * CategoryContentFragment's arguments.
     */
    public static final Parcelable.Creator<LiveChannel> CREATOR
            = new Parcelable.Creator<LiveChannel>() {
        public LiveChannel createFromParcel(Parcel in) {
            return new LiveChannel(in);
        }

        public LiveChannel[] newArray(int size) {
            return new LiveChannel[size];
        }
    };

    @Override
    public void setContentId(int inChannelId) {
        this.channelId = inChannelId;
    }

    @Override
    public void setContentName(String inChannelName) {
        this.channelName = inChannelName;
    }

    @Override
    public void setContentLogo(String inChannelLogo) {
        this.channelLogo = inChannelLogo;
    }

    /**
     * The Content category slot holds the channel's language here, so getContentCategory returns
     * that language.
     */
    @Override
    public void setContentCategory(String inChannelLang) {
        this.channelLang = inChannelLang;
    }

    // Channels have no description; the value is ignored.
    @Override
    public void setContentDescription(String desc) {
    }

    @Override
    public int getContentId() {
        return channelId;
    }

    @Override
    public String getContentName() {
        return channelName;
    }

    @Override
    public String getContentLogo() {
        return channelLogo;
    }

    @Override
    public String getContentCategory() {
        return channelLang;
    }

    // Channels have no description.
    @Override
    public String getContentDescription() {
        return null;
    }

    @Override
    public String toString() {
        // Builds debug text with the name, id, logo and language on tab-indented lines inside
        // "Channel[" and "]".
        StringBuilder sb = new StringBuilder();
        sb.append("Channel[")
        .append("\n\tName: ").append(channelName)
        .append("\n\tId: ").append(channelId)
        .append("\n\tLogo: ").append(channelLogo)
        .append("\n\tLang: ").append(channelLang)
        .append("\n]");
        return sb.toString();
    }
}
