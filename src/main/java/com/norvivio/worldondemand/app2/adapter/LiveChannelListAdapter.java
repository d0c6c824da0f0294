/*
 * Builds a vertical list with one row per live-channel category, each row holding the category
 * name and a nested horizontal list of that category's content. The category names and prefixes
 * are parallel lists indexed by position, and the prefix at a position is the key into the content
 * map. Clicks in any nested list are forwarded to the host fragment, which must implement
 * OnChannelItemSelectedListener.
 */
package com.norvivio.worldondemand.app2.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.norvivio.worldondemand.app2.R;
import com.norvivio.worldondemand.app2.entity.Content;
import com.norvivio.worldondemand.app2.entity.LiveChannel;

import java.util.ArrayList;
import java.util.HashMap;

public class LiveChannelListAdapter extends ArrayAdapter<String> {

    private static final String TAG = "LiveChannelListAdapter";

    private Context context;
    private int rowResourceId;
    private ArrayList<String> categoryList;
    private HashMap<String, ArrayList<Content>> channelContent;
    private ArrayList<String> categoryPrefixList;
    /**
     * This is the host fragment, cast at construction; a fragment that does not implement the
     * interface makes the constructor throw ClassCastException.
     */
    private OnChannelItemSelectedListener mCallback;


    public interface OnChannelItemSelectedListener {
        public void onChannelItemSelected(LiveChannel channel);
    }

    public LiveChannelListAdapter(Context context, int textViewResourceId, ArrayList<String> categoryNameList,
                                  ArrayList<String> categoryPrefix, HashMap<String, ArrayList<Content>> objects, Fragment fragment) {
        super(context, textViewResourceId);

        this.context = context;
        rowResourceId = textViewResourceId;
        categoryList = categoryNameList;
        channelContent = objects;
        categoryPrefixList = categoryPrefix;
        mCallback = (OnChannelItemSelectedListener) fragment;

    }


    public int getCount() {
        return categoryList.size();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View rowView;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            rowView = inflater.inflate(rowResourceId, null);

            viewHolder = new ViewHolder();
            viewHolder.categoryName = (TextView) rowView.findViewById(R.id.category_name);
            // Creating reference to the Horizontal ListView
            viewHolder.hListView = (HorizontalListView) rowView.findViewById(R.id.live_channel_horizontal_listview);

            rowView.setTag(viewHolder);

        } else {
            rowView = convertView;
            viewHolder = (ViewHolder) rowView.getTag();
        }

        String currentPrefix = categoryPrefixList.get(position);
        // Example: with names [News, Sports] and prefixes [nw, sp], row 1 shows Sports and looks
        // up the map under sp. A prefix missing from the map yields null, and that null is passed
        // on to the nested adapter.
        ArrayList<Content> categoryChannelList = channelContent.get(currentPrefix);
        String categoryName = categoryList.get(position);

        viewHolder.categoryName.setText(categoryName);

        // A new nested adapter is built on every bind, so a recycled row shows the current
        // category's channels rather than those of its previous position.
        LiveChannelHorizontalListAdapter liveChannelHorizontalListAdapter = new LiveChannelHorizontalListAdapter(context, R.layout.channel_item, categoryChannelList);

        viewHolder.hListView.setAdapter(liveChannelHorizontalListAdapter);

        viewHolder.hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Send the event to the host fragment
                LiveChannel channel = (LiveChannel) parent.getItemAtPosition(position);
                // The tapped item was cast to LiveChannel above, so the nested adapter's items
                // must be LiveChannel instances for the event to reach the fragment.
                mCallback.onChannelItemSelected(channel);
            }
        });

        return rowView;
    }

    private class ViewHolder {
        TextView categoryName;
        HorizontalListView hListView;
    }
}
