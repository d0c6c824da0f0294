package com.norvivio.worldondemand.app2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.norvivio.worldondemand.app2.R;
import com.norvivio.worldondemand.app2.entity.Content;

import java.util.ArrayList;

/**
 * Shows each content item as its logo above its name, in the item layout it is given. The list is
 * handed to super, so getItem and the item click listeners see the same items. A null list, from
 * a category with no entry, shows nothing.
 */
public class LiveChannelHorizontalListAdapter extends ArrayAdapter<Content> {

    private Context context;
    private int resourceId;

    public LiveChannelHorizontalListAdapter(Context context, int textViewResourceId, ArrayList<Content> objects) {
        super(context, textViewResourceId, objects != null ? objects : new ArrayList<Content>());

        this.context = context;
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated against parent without attaching, so the item gets the layout params of
            // the adapter view it is shown in.
            convertView = inflater.inflate(resourceId, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.logoView = (ImageView) convertView.findViewById(R.id.content_logo);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.content_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Content currentContent = getItem(position);

        viewHolder.nameView.setText(currentContent.getContentName());

        try {
            // The placeholder shows while the logo loads.
            UrlImageViewHelper.setUrlDrawable(viewHolder.logoView, currentContent.getContentLogo(), R.drawable.placeholder_logo);
        } catch (Exception e) {
            // Set the placeholder directly, so a recycled view does not keep another item's logo.
            viewHolder.logoView.setImageResource(R.drawable.placeholder_logo);
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView logoView;
        TextView nameView;
    }
}
