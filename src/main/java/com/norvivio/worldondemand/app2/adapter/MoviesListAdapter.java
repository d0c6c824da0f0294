/*
 * Lists movie categories vertically, each row showing the category name and a horizontal list of
 * that category's movies built by MoviesHorizontalListAdapter. Here the category name itself is
 * both the row label and the key into the content map. Taps in any horizontal list reach the host
 * fragment, which must implement OnChannelItemSelectedListener.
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
import com.norvivio.worldondemand.app2.MainActivity;
import com.norvivio.worldondemand.app2.R;
import com.norvivio.worldondemand.app2.entity.Category;
import com.norvivio.worldondemand.app2.entity.Content;
import com.norvivio.worldondemand.app2.entity.Movie;

import java.util.ArrayList;
import java.util.HashMap;

public class MoviesListAdapter extends ArrayAdapter<String> {

    private static final String TAG = "MoviesListAdapter";

    private Context context;
    private int rowResourceId;
    private ArrayList<Category> categoryList;
    private HashMap<String, ArrayList<Content>> channelContent;
    private OnChannelItemSelectedListener mCallback;

    /**
     * This is the callback the host fragment implements; it receives the Movie tapped in a row's
     * horizontal list.
     */
    public interface OnChannelItemSelectedListener {
        public void onChannelItemSelected(Movie movie);
    }

    private MainActivity mResponder;

    public MoviesListAdapter(Context context, int textViewResourceId, ArrayList<Category> categoryNameList, HashMap<String, ArrayList<Content>> objects, Fragment fragment) {
        // The superclass gets no list; the row count and data come from categoryList and
        // channelContent.
        super(context, textViewResourceId);

        this.context = context;
        rowResourceId = textViewResourceId;
        categoryList = categoryNameList;
        channelContent = objects;
        // This throws ClassCastException if the fragment does not implement the listener.
        mCallback = (OnChannelItemSelectedListener) fragment;
    }

    @Override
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

        String categoryName = categoryList.get(position).getCategoryName();
        // Example: a category named Drama shows Drama as its label and binds the map entry under
        // Drama. A name absent from the map gives the nested adapter a null list.
        ArrayList<Content> categoryChannelList = channelContent.get(categoryName);

        viewHolder.categoryName.setText(categoryName);

        // The nested adapter is rebuilt on each bind, so a recycled row drops the movies of the
        // position it showed before.
        MoviesHorizontalListAdapter moviesHorizontalListAdapter = new MoviesHorizontalListAdapter(context, R.layout.movie_item, categoryChannelList);

        viewHolder.hListView.setAdapter(moviesHorizontalListAdapter);

        viewHolder.hListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Send the event to the host fragment
                        Movie movie = (Movie) parent.getItemAtPosition(position);
                        // The item was cast to Movie above, so the nested list's items must be
                        // Movie instances for this call to be reached.
                        mCallback.onChannelItemSelected(movie);
                    }
                });

        return rowView;
    }

    private class ViewHolder {
        TextView categoryName;
        HorizontalListView hListView;
    }
}
