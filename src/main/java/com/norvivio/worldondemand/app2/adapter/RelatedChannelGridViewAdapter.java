/*
 * Holds a list of LiveChannel objects for a grid and reports the list's size as its count. It does
 * not override getView, so cells come from ArrayAdapter's default rendering of the given resource.
 */
package com.norvivio.worldondemand.app2.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.norvivio.worldondemand.app2.entity.LiveChannel;

import java.util.ArrayList;

public class RelatedChannelGridViewAdapter extends ArrayAdapter<LiveChannel> {

    private Context context;
    private int resId;
    private ArrayList<LiveChannel> channelList;

    public RelatedChannelGridViewAdapter(Context context, int textViewResourceId, ArrayList<LiveChannel> objects) {
        super(context, textViewResourceId, objects);

        this.context = context;
        resId = textViewResourceId;
        channelList = objects;
    }

    @Override
    public int getCount() {
        return channelList.size();
    }

}
