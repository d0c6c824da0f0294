package com.norvivio.worldondemand.app2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.norvivio.worldondemand.app2.entity.Category;
import com.norvivio.worldondemand.app2.entity.Content;
import com.norvivio.worldondemand.app2.entity.LiveChannel;
import com.norvivio.worldondemand.app2.entity.NavigationItem;
import com.norvivio.worldondemand.app2.fragments.DrawerFragment;
import com.norvivio.worldondemand.app2.fragments.LiveChannelFragment;
import com.norvivio.worldondemand.app2.util.ContentSelectionResponder;
import com.norvivio.worldondemand.app2.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Main screen: a navigation drawer beside a content frame that shows the Live, Movies or Settings
 * fragment. Live channels are shown on first start.
 */
public class MainActivity extends AppCompatActivity implements
        DrawerFragment.OnDrawerItemSelectedListener, ContentSelectionResponder {

    private static final String TAG = "MainActivity";

    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The home button opens the drawer, see onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On a recreation the fragment manager restores the fragment that was showing.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new LiveChannelFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A support Fragment target replaces the content frame. Any other target is taken to be an
     * activity, such as LoginActivity after logout, and starts in a fresh task that replaces this
     * one.
     */
    @Override
    public void onNavigationItemSelected(NavigationItem navigationItem) {
        Class<?> targetClass = navigationItem.getNavigationTargetClass();
        if (Fragment.class.isAssignableFrom(targetClass)) {
            Fragment fragment;
            try {
                fragment = (Fragment) targetClass.getConstructor().newInstance();
            } catch (Exception e) {
                Logger.e(TAG, "Cannot create " + targetClass.getName() + ": " + e);
                return;
            }

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .commit();

            getSupportActionBar().setTitle(navigationItem.getNavigationName());
            drawerLayout.closeDrawers();
        } else {
            Intent intent = new Intent(this, targetClass);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Opens the player for a live channel or the details screen for a movie, started from the
     * given activity, the calling fragment's host.
     */
    @Override
    public void onContentSelected(Content content, ArrayList<Content> categoryContent, ArrayList<Category> categories,
                                  HashMap<String, ArrayList<Content>> allContent, Activity activity, int loginStatus) {
        Intent intent;
        if (content instanceof LiveChannel) {
            intent = new Intent(activity, LiveTVPlayer.class);
            intent.putExtra(LiveTVPlayer.CURRENT_CHANNEL, content);
            intent.putParcelableArrayListExtra(LiveTVPlayer.CHANNEL_LIST, categoryContent);
            intent.putParcelableArrayListExtra(LiveTVPlayer.CATEGORY_LIST, categories);
            intent.putExtra(LiveTVPlayer.ALL_CONTENT_LIST, allContent);
        } else {
            intent = new Intent(activity, MovieDetailsActivity.class);
            intent.putExtra(MovieDetailsActivity.CURRENT_MOVIE, content);
            intent.putParcelableArrayListExtra(MovieDetailsActivity.CATEGORY_MOVIE_LIST, categoryContent);
            intent.putParcelableArrayListExtra(MovieDetailsActivity.CATEGORY_LIST, categories);
            intent.putExtra(MovieDetailsActivity.ALL_CONTENT_LIST, allContent);
        }

        Logger.d(TAG, "Opening " + content.getContentName() + ", login status " + loginStatus);
        activity.startActivity(intent);
    }

    /**
     * DrawerFragment shows the like button to logged-in users, so opening the drawer shows it.
     */
    public void displayFacebookLikeView() {
        drawerLayout.openDrawer(GravityCompat.START);
    }
}
