/*
 * Binds a list of LiveCategory objects to rows of a list view, writing each category's name into a
 * TextView of the row layout passed to the constructor. Rows are reused: a ViewHolder kept in the
 * row's tag caches the TextView lookup, so getView inflates a row only when no recycled view is
 * offered.
 */
package com.norvivio.worldondemand.app2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvivio.worldondemand.app2.R;
import com.norvivio.worldondemand.app2.entity.LiveCategory;

import java.util.ArrayList;

public class CategoryListAdapter extends ArrayAdapter<LiveCategory> {

    private Context context;
    private int rowResourceId;
    /**
     * This is the same list given to the ArrayAdapter superclass, so getView and the inherited
     * count read the same data.
     */
    private ArrayList<LiveCategory> categoryList;

    public CategoryListAdapter(Context context, int textViewResourceId, ArrayList<LiveCategory> objects) {
        super(context, textViewResourceId, objects);

        this.context = context;
        rowResourceId = textViewResourceId;
        this.categoryList = objects;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        View rowView;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(rowResourceId, null);

            viewHolder = new ViewHolder();
            viewHolder.categoryNameView = (TextView) rowView.findViewById(R.id.category_name_view);

            rowView.setTag(viewHolder);

        } else {
            rowView = convertView;
            // A recycled row carries the ViewHolder attached when it was first inflated, so no
            // view lookup is repeated.
            viewHolder = (ViewHolder) rowView.getTag();
        }

        LiveCategory currentCategory = categoryList.get(position);

        viewHolder.categoryNameView.setText(currentCategory.getCategoryName());

        return rowView;
    }

    private class ViewHolder {
        TextView categoryNameView;
    }

}
