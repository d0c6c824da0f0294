/*
 * Lists MainVideoActivity.YoutubeItem entries, each row showing the item's title and a thumbnail
 * loaded from its URL. The items live in a field rather than in ArrayAdapter's own list, so
 * getCount reports that field's size. A ViewHolder in each row's tag caches the title and image
 * views. Debug logging runs on construction, on every count query and on every bind.
 */
package com.norvivio.worldondemand.app2.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.norvivio.worldondemand.app2.MainVideoActivity;
import com.norvivio.worldondemand.app2.R;

import java.util.ArrayList;

public class VideoArrayAdapter extends ArrayAdapter<MainVideoActivity.YoutubeItem> {

    private static final String TAG = "VideoArrayAdapter";

    private Context context;
    private int resourceId;
    private ArrayList<MainVideoActivity.YoutubeItem> youtubeListItem;

    public VideoArrayAdapter(Context context, int textViewResourceId, ArrayList<MainVideoActivity.YoutubeItem> youtubeListItem) {
        // The superclass receives no list, so inherited accessors see no items; getCount and
        // getView use youtubeListItem instead.
        super(context, textViewResourceId);

        this.context = context;
        resourceId = textViewResourceId;
        this.youtubeListItem = youtubeListItem;
        Log.d(TAG, "Testing Adapter");
    }

    @Override
    public int getCount() {
        Log.d(TAG, "Count: " + youtubeListItem.size());
        return youtubeListItem.size();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View rowView;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            rowView = inflater.inflate(resourceId, null);

            viewHolder = new ViewHolder();
            viewHolder.channelNameView = (TextView) rowView.findViewById(R.id.video_title);
            viewHolder.channelLogoView = (ImageView) rowView.findViewById(R.id.video_logo);

            rowView.setTag(viewHolder);

        } else {
            rowView = convertView;
            viewHolder = (ViewHolder) rowView.getTag();
        }

        MainVideoActivity.YoutubeItem channel = youtubeListItem.get(position);

        Log.d(TAG, position + " " + channel.toString());

        viewHolder.channelNameView.setText(channel.getTitle());

        // Use the third party library to load the channel image view from url
        try {
            Log.d(TAG, channel.getThumbUrl());
            // The last argument, 3600000 milliseconds (one hour), is passed to the image helper as
            // the cache duration for the thumbnail.
            UrlImageViewHelper.setUrlDrawable(viewHolder.channelLogoView, channel.getThumbUrl(), R.drawable.placeholder_logo, 3600000L);
        } catch (Exception e) {
            // Any exception from the logging or the image load is printed, and the row is still
            // returned with its title already set.
            e.printStackTrace();
        }

        return rowView;
    }

    private class ViewHolder {
        TextView channelNameView;
        ImageView channelLogoView;
    }
}
