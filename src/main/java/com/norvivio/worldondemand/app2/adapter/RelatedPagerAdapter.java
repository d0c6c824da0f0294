/*
 * Supplies the pages of a swipeable pager, choosing its layout by the simple class name of the
 * hosting activity. In a MovieDetailsActivity the first page shows details of the current content
 * and each later page lists one category's movies; in any other activity each page lists one
 * category's content. FragmentStatePagerAdapter creates pages on demand, so getItem, getCount and
 * getPageTitle must agree on the same position mapping.
 */
package com.norvivio.worldondemand.app2.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.norvivio.worldondemand.app2.entity.Category;
import com.norvivio.worldondemand.app2.entity.Content;
import com.norvivio.worldondemand.app2.fragments.CategoryContentFragment;
import com.norvivio.worldondemand.app2.fragments.MovieDetailsFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class RelatedPagerAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = "RelatedPagerAdapter";

    private HashMap<String, ArrayList<Content>> content;
    private final ArrayList<Category> categories;
    private final Activity activity;
    private Content curContent;
    private final String subscriber;


    public RelatedPagerAdapter(FragmentManager fm, Activity activity, HashMap<String, ArrayList<Content>> content, ArrayList<Category> categories, Content curContent, String subscriber) {
        super(fm);
        this.content = content;
        this.categories = categories;
        this.activity = activity;
        this.curContent = curContent;
        this.subscriber = subscriber;
    }

    @Override
    public Fragment getItem(int position) {
        // Example with three categories in a MovieDetailsActivity: position 0 gives the details
        // fragment, and position 2 gives categories.get(1), looked up in the map by category name.
        // In any other activity, position 2 gives categories.get(2), looked up by category prefix.
        return "MovieDetailsActivity".equals(activity.getClass().getSimpleName()) ?
                (position == 0 ? MovieDetailsFragment.create(curContent) : CategoryContentFragment.createMovieFragment(content.get(categories.get(position - 1).getCategoryName()), subscriber, position))
                : CategoryContentFragment.create(content.get(categories.get(position).getCategoryPrefix()), subscriber, position);
    }

    @Override
    public int getCount() {
        return "MovieDetailsActivity".equals(activity.getClass().getSimpleName()) ?
                categories.size() + 1 :
                categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {

        return "MovieDetailsActivity".equals(activity.getClass().getSimpleName()) ?
                (position == 0 ? "Movie Info".toUpperCase() : categories.get(position - 1).getCategoryName().toUpperCase())
                : categories.get(position).getCategoryName().toUpperCase();

    }
}
