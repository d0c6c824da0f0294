/*
 * Fills a gallery with LiveChannel logos. Each cell is an ImageView whose picture
 * UrlImageViewHelper loads from the channel's content logo URL, with a placeholder logo shown
 * meanwhile. A Holder kept in each cell's tag caches the ImageView so recycled cells skip the
 * lookup. The count comes straight from the channel list given to the constructor.
 */
package com.norvivio.worldondemand.app2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.norvivio.worldondemand.app2.R;
import com.norvivio.worldondemand.app2.entity.LiveChannel;

import java.util.ArrayList;

public class ChannelGalleryAdapter extends ArrayAdapter<LiveChannel> {

    private Context context;
    private int resourceId;
    private ArrayList<LiveChannel> channelList;

    public ChannelGalleryAdapter(Context context, int textViewResourceId, ArrayList<LiveChannel> objects) {
        super(context, textViewResourceId, objects);

        this.context = context;
        resourceId = textViewResourceId;
        channelList = objects;
    }

    public int getCount() {
        return channelList.size();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final Holder mViewHolder;

        if (convertView == null) {
            final LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating against the parent with attachToRoot false keeps the layout's own size
            // parameters and leaves adding the view to the gallery.
            convertView = mInflater.inflate(resourceId, parent, false);
            mViewHolder = new Holder();


            mViewHolder.imageView = (ImageView) convertView.findViewById(R.id.gallery_image_view);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (Holder) convertView.getTag();
        }

        LiveChannel currentChannel = channelList.get(position);

        try {
            UrlImageViewHelper.setUrlDrawable(mViewHolder.imageView, currentChannel.getContentLogo(), R.drawable.placeholder_logo);
        } catch (Exception e) {
            // If the helper throws, the cell falls back to the same placeholder drawable, so after
            // a failure a recycled cell does not show the previous channel's logo.
            mViewHolder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholder_logo));
        }
        return convertView;
    }

    private class Holder {
        private ImageView imageView;
    }

}
