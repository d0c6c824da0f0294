/*
 * Grid page showing a list of Content items, either live channels or movies. A factory stores the
 * list, the subscriber, the page position and the type in the arguments Bundle, and onCreate reads
 * them back. onCreateView then picks an adapter by type, and a tap hands the chosen item and the
 * subscriber to the host activity. That host must be LiveTVPlayer for channel pages and
 * MovieDetailsActivity for movie pages.
 */
package com.norvivio.worldondemand.app2.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.norvivio.worldondemand.app2.LiveTVPlayer;
import com.norvivio.worldondemand.app2.MovieDetailsActivity;
import com.norvivio.worldondemand.app2.R;
import com.norvivio.worldondemand.app2.adapter.LiveChannelHorizontalListAdapter;
import com.norvivio.worldondemand.app2.adapter.MoviesHorizontalListAdapter;
import com.norvivio.worldondemand.app2.entity.Content;

import java.util.ArrayList;

public class CategoryContentFragment extends Fragment {

    private ArrayList<Content> mChannelList;

    private String subscriber;

    /**
     * Type codes stored under ARG_TYPE. Only the channel value is ever tested, so any other value
     * is treated as a movie page.
     */
    private static final int TYPE_LIVE_CHANNEL = 0;
    private static final int TYPE_MOVIE = 1;

    private int mPosition;
    private String mSubscriber;
    private int mType;

    private GridView gridView;

    private static final String ARG_CONTENT = "content";
    private static final String ARG_SUBSCRIBER = "subscriber";
    private static final String ARG_POSITION = "position";
    private static final String ARG_TYPE = "type";

    /**
     * Factory method for this fragment class. Constructs a new fragment for the given page number.
     */
    public static CategoryContentFragment create(ArrayList<Content> channelList, String subscriber, int position) {
        CategoryContentFragment catFragment = new CategoryContentFragment();
        Bundle args = new Bundle();
        // The data is kept in arguments rather than fields so it is restored when the system
        // recreates the fragment. The list must be Parcelable, which Content guarantees.
        args.putParcelableArrayList(ARG_CONTENT, channelList);
        args.putString(ARG_SUBSCRIBER, subscriber);
        args.putInt(ARG_POSITION, position);
        args.putInt(ARG_TYPE,TYPE_LIVE_CHANNEL);
        catFragment.setArguments(args);
        return catFragment;
    }

    /**
     * Works like create but marks the page as a movie page, so the movie adapter and the
     * MovieDetailsActivity callbacks are used.
     */
    public static CategoryContentFragment createMovieFragment(ArrayList<Content> movieList, String subscriber, int position) {
        CategoryContentFragment catFragment = new CategoryContentFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_CONTENT, movieList);
        args.putString(ARG_SUBSCRIBER, subscriber);
        args.putInt(ARG_POSITION, position);
        args.putInt(ARG_TYPE,TYPE_MOVIE);
        catFragment.setArguments(args);
        return catFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back what a factory stored; a fragment built without a factory has no arguments
        // Bundle and fails here.
        mChannelList = getArguments().getParcelableArrayList(ARG_CONTENT);
        mSubscriber = getArguments().getString(ARG_SUBSCRIBER);
        mPosition = getArguments().getInt(ARG_POSITION);
        mType =getArguments().getInt(ARG_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout containing the content grid.
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.fragment_category_content, container, false);

        gridView = (GridView) rootView.findViewById(R.id.relatedGrid);
        ArrayAdapter<Content> adapter;
        // Both adapters receive the same list, so a grid position indexes mChannelList directly in
        // the click handler.
        if(mType == TYPE_LIVE_CHANNEL) {
            adapter = new LiveChannelHorizontalListAdapter(getActivity(), R.layout.channel_grid_item, mChannelList);
        }else{
            adapter = new MoviesHorizontalListAdapter(getActivity(), R.layout.channel_grid_item, mChannelList);
        }
        gridView.setAdapter(adapter);
        // Must run after gridView is assigned above, because the listener is attached to that
        // view.
        setupRelatedContent();

        return rootView;
    }

    private void setupRelatedContent(){
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The host activity is cast without a check, so tapping a page hosted by the wrong
                // activity throws ClassCastException. For movies, savePlaybackPosition runs before
                // loadSelectedContent, so it acts on the activity's state from before the switch.
                if (mType == TYPE_LIVE_CHANNEL) {
                    ((LiveTVPlayer) getActivity()).loadSelectedContent(mChannelList.get(position), mSubscriber);
                } else {
                    ((MovieDetailsActivity) getActivity()).savePlaybackPosition();
                    ((MovieDetailsActivity) getActivity()).loadSelectedContent(mChannelList.get(position), mSubscriber);
                }
            }
        });
    }

    /**
     * Returns the position given to the factory, unchanged.
     */
    public int getPageNumber() {
        return mPosition;
    }

}
