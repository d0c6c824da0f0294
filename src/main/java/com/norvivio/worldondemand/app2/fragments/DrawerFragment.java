/*
 * Navigation drawer that lists Live, Movies and Settings entries and shows the signed-in user's
 * name and picture. Login state is read from a private preferences file in onCreateView and
 * applied to the header in onActivityCreated, which the lifecycle runs afterwards. Item taps and
 * the logout button both go through the host activity, which onAttach requires to implement
 * OnDrawerItemSelectedListener. Logout first wipes the preferences and then asks the host to open
 * LoginActivity.
 */
package com.norvivio.worldondemand.app2.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.widget.ProfilePictureView;
import com.facebook.share.widget.LikeView;
import com.norvivio.worldondemand.app2.LoginActivity;
import com.norvivio.worldondemand.app2.R;
import com.norvivio.worldondemand.app2.adapter.NavigationItemListAdapter;
import com.norvivio.worldondemand.app2.entity.NavigationItem;
import com.norvivio.worldondemand.app2.util.Logger;

import java.util.ArrayList;

public class DrawerFragment extends Fragment {

    private static final String TAG = "com.norvivio.worldondemand.app.fragments.DrawerFragment";
    private ArrayList<NavigationItem> navigationItemList;
    /**
     * Host activity, set in onAttach; every navigation and logout request is routed through it.
     */
    OnDrawerItemSelectedListener mCallback;

    private ProfilePictureView profilePictureView;
    private ImageView facebookImage;
    private ImageView twitterImage;
    private ImageView userImageView;
    private TextView userNameView;
    public static final String CATEGORY_PREFIX = "category_prefix";
    public static final String CATEGORY_TYPE = "category_type";
    private SharedPreferences prefs;
    /**
     * Both values are cached from preferences and default to 0 when a key is absent, which the
     * header treats as logged out.
     */
    private int loginStatus;
    private int loginType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Populate the List of navigation items
        navigationItemList = new ArrayList<NavigationItem>();
        // List order is display order, and taps are resolved by index into this list; for example,
        // position 1 gives the Movies item.
        navigationItemList.add(new NavigationItem("Live",LiveChannelFragment.class,R.drawable.hover_tv));
        navigationItemList.add(new NavigationItem("Movies",MoviesListFragment.class,R.drawable.hover_movies));

        // The logout handler clears this same preferences file.
        prefs = getActivity().getSharedPreferences("com.norvivio.worldondemand.app.WORLDONDEMAND_SHARED_PREFS",Context.MODE_PRIVATE);
        // These are read here but only applied in onActivityCreated, after the view exists.
        loginStatus = prefs.getInt("LOGIN_STATUS", 0);
        loginType = prefs.getInt("LOGIN_TYPE",0);
        navigationItemList.add(new NavigationItem("Settings", SettingsFragment.class,R.drawable.hover_settings));
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.activity_drawer_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() returns the layout inflated in onCreateView, so this lookup depends on that
        // step having run.
        ListView lv = (ListView) getView().findViewById(R.id.navigationItemList);
        NavigationItemListAdapter adapter = new NavigationItemListAdapter(getActivity(), R.layout.navigation_list_item, navigationItemList);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new NavigationItemClickListener());

        userImageView = (ImageView) getView().findViewById(R.id.userImage);
        userNameView = (TextView) getView().findViewById(R.id.userName);
        profilePictureView = (ProfilePictureView) getView().findViewById(R.id.profile_pic);

        final Button loginControlButton = (Button) getView().findViewById(R.id.loginControlImageButton);

        // For a logged-in user show the name, the profile picture for Facebook logins, and the like button
        if (loginStatus == 1 && loginType != 0) {
            // A missing name falls back to an empty string rather than null.
            userNameView.setText(prefs.getString("USERNAME", ""));
            // Type 1 swaps the plain image for the profile picture, keyed by the stored
            // SUBSCRIBER_ID; any other non-zero type just removes the plain image.
            if (loginType == 1) {
                profilePictureView.setProfileId(prefs.getString("SUBSCRIBER_ID", ""));
                userImageView.setVisibility(View.INVISIBLE);
                profilePictureView.setVisibility(View.VISIBLE);
            }else{
                userImageView.setVisibility(View.GONE);
            }
            // The text is only set when logged in; otherwise the button keeps its layout text, yet
            // the same click handler below still runs.
            loginControlButton.setText("LOGOUT");

        // The like view is configured and shown only inside the logged-in branch, and its click
        // listener only logs.
        LikeView likeView = (LikeView) getView().findViewById(R.id.likeView);
        likeView.setLikeViewStyle(LikeView.Style.STANDARD);
        likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
        likeView.setObjectIdAndType(
                "http://facebook.com/examplepage",
                LikeView.ObjectType.PAGE);
        likeView.setVisibility(View.VISIBLE);
            likeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.d(TAG, "Clicked");
                }
            });

        }

        loginControlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clear shared prefs
                SharedPreferences.Editor editor = getActivity()
                        .getSharedPreferences("com.norvivio.worldondemand.app.WORLDONDEMAND_SHARED_PREFS", Context.MODE_PRIVATE).edit();
                // clear removes every key in this file, LOGIN_STATUS included, and commit writes
                // synchronously, so the next drawer reads a logged-out state.
                editor.clear();
                editor.commit();
                // Uses the two-argument constructor, so this item's logo id stays 0; the host
                // decides how to open LoginActivity.
                mCallback.onNavigationItemSelected(new NavigationItem("Login", LoginActivity.class));
            }
        });
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // Failing here reveals a wrong host at attach time instead of on the first tap.
            mCallback = (OnDrawerItemSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnDrawerItemSelectedListener");
        }
    }

    private class NavigationItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The position maps straight into navigationItemList because the adapter was built
            // from the same list.
            mCallback.onNavigationItemSelected(navigationItemList.get(position));
        }
    }

    /**
     * Implemented by the host activity; it receives the tapped NavigationItem or, on logout, a
     * Login item that targets LoginActivity.
     */
    public interface OnDrawerItemSelectedListener {
        public void onNavigationItemSelected(NavigationItem navigationItem);
    }


}
