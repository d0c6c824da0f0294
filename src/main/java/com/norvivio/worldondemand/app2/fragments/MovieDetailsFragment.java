/*
 * Builds one movie's view from the Content that create() stores in the fragment's arguments.
 * onCreateView reads that Content back and fills the logo, title and description views of the
 * inflated layout.
 */
package com.norvivio.worldondemand.app2.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.norvivio.worldondemand.app2.R;
import com.norvivio.worldondemand.app2.entity.Content;

/**
 * First page of the related pager in MovieDetailsActivity: the movie's logo, title and
 * description.
 */
public class MovieDetailsFragment extends Fragment {

    /**
     * Bundle key shared by create(), which writes the content, and onCreateView, which reads it
     * back.
     */
    private static final String ARG_CONTENT = "content";

    /**
     * Factory method for this fragment class. The content travels in the arguments bundle, so it
     * survives fragment recreation.
     */
    public static MovieDetailsFragment create(Content content) {
        MovieDetailsFragment fragment = new MovieDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CONTENT, content);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false leaves the view unattached, because the fragment manager adds the returned
        // view to the container itself.
        View rootView = inflater.inflate(R.layout.fragment_movie_details, container, false);

        ImageView logoView = (ImageView) rootView.findViewById(R.id.movie_logo);
        TextView titleView = (TextView) rootView.findViewById(R.id.movie_title);
        TextView descriptionView = (TextView) rootView.findViewById(R.id.movie_description);

        // Requires the fragment to have been made by create(), so that the arguments hold the
        // content.
        Content content = getArguments().getParcelable(ARG_CONTENT);
        try {
            UrlImageViewHelper.setUrlDrawable(logoView, content.getContentLogo(), R.drawable.placeholder_logo);
        } catch (Exception e) {
            // If loading the logo throws, the placeholder is set directly instead.
            logoView.setImageResource(R.drawable.placeholder_logo);
        }
        titleView.setText(content.getContentName());
        descriptionView.setText(content.getContentDescription());

        return rootView;
    }
}
