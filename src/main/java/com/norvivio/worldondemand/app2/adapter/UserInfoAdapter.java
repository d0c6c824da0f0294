/*
 * Shows user information as key and value pairs, one UserInfo per row with two TextViews. The data
 * list is kept in a field rather than given to ArrayAdapter, so getCount and getView read that
 * field. A HolderView in each row's tag caches both view lookups for recycled rows.
 */
package com.norvivio.worldondemand.app2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvivio.worldondemand.app2.R;
import com.norvivio.worldondemand.app2.entity.UserInfo;

import java.util.ArrayList;

public class UserInfoAdapter extends ArrayAdapter<UserInfo> {

    private Context context;
    private ArrayList<UserInfo> userInfoList;
    private int resId;

    public UserInfoAdapter(Context context, int resource, ArrayList<UserInfo> data) {
        // The inherited item list stays empty, so the count must come from the overridden getCount
        // below.
        super(context, resource);

        this.context = context;
        userInfoList = data;
        resId = resource;
    }

    @Override
    public int getCount() {
        return userInfoList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderView;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null root, the root layout parameters in the resource are not applied, and
            // the list supplies default ones.
            convertView = inflater.inflate(resId, null);
            holderView = new HolderView();

            holderView.keyView = (TextView) convertView.findViewById(R.id.info_key_view);
            holderView.valueView = (TextView) convertView.findViewById(R.id.info_value_view);

            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }

        UserInfo userInfo = userInfoList.get(position);

        holderView.keyView.setText(userInfo.getUserKey());
        holderView.valueView.setText(userInfo.getUserKeyValue());

        return convertView;
    }

    private class HolderView {
        public TextView keyView;
        public TextView valueView;
    }

}
