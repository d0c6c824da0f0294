package com.norvivio.worldondemand.app2.adapter;

import android.content.Context;

import com.norvivio.worldondemand.app2.entity.Content;

import java.util.ArrayList;

/**
 * Shows movies as logo and name. Movies are drawn exactly like live channels, so all the work is
 * done by LiveChannelHorizontalListAdapter.
 */
public class MoviesHorizontalListAdapter extends LiveChannelHorizontalListAdapter {

    public MoviesHorizontalListAdapter(Context context, int textViewResourceId, ArrayList<Content> objects) {
        super(context, textViewResourceId, objects);
    }
}
