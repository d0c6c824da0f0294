/*
 * Renders navigation menu entries, each with a title and an optional logo taken from a
 * NavigationItem. A Holder in the row's tag keeps both view lookups, so recycled rows rebind
 * without searching the layout again.
 */
package com.norvivio.worldondemand.app2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvivio.worldondemand.app2.R;
import com.norvivio.worldondemand.app2.entity.NavigationItem;

import java.util.ArrayList;

public class NavigationItemListAdapter extends ArrayAdapter<NavigationItem> {

    private Context context;
    private ArrayList<NavigationItem> navigationItemList;
    private int resId;

    public NavigationItemListAdapter(Context context, int textViewResourceId, ArrayList<NavigationItem> objects) {
        super(context, textViewResourceId, objects);

        this.context = context;
        navigationItemList = objects;
        resId = textViewResourceId;
    }


    @Override
    public int getCount() {
        // This is the same list that was given to the superclass, so it matches the inherited
        // count.
        return navigationItemList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;

        if (convertView == null) {
            holder = new Holder();
            // The row is inflated against the parent without attaching, so it keeps its layout
            // parameters from the resource.
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resId, parent, false);
            holder.navigationTitle = (TextView) convertView.findViewById(R.id.navigationTitle);
            holder.logoView = (ImageView) convertView.findViewById(R.id.navigation_item_logo_view);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        NavigationItem currentItem = navigationItemList.get(position);
        holder.navigationTitle.setText(currentItem.getNavigationName());

        // findViewById returns null when the layout has no navigation_item_logo_view, so layouts
        // without a logo still bind the title and the logo id is ignored.
        if (holder.logoView != null) {
            holder.logoView.setImageResource(currentItem.getLogoId());
        }

        return convertView;
    }

    private class Holder {
        private TextView navigationTitle;
        private ImageView logoView;
    }

}
