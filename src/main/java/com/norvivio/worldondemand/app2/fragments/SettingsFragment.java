/*
 * Builds the settings menu when the view is created and opens the chosen item's target activity on
 * tap. The Account entry comes first, and only for login type 2; Privacy Policy, Help and About
 * always follow. The click handler adds a LINK_TO_LOAD extra for items matched by name, then
 * starts the item's activity.
 */
package com.norvivio.worldondemand.app2.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvivio.worldondemand.app2.AboutActivity;
import com.norvivio.worldondemand.app2.AccountActivity;
import com.norvivio.worldondemand.app2.HelpActivity;
import com.norvivio.worldondemand.app2.R;
import com.norvivio.worldondemand.app2.SimpleWebViewActivity;
import com.norvivio.worldondemand.app2.adapter.NavigationItemListAdapter;
import com.norvivio.worldondemand.app2.entity.NavigationItem;
import com.norvivio.worldondemand.app2.util.Links;

import java.util.ArrayList;

public class SettingsFragment extends Fragment {

	private final String TAG = "com.norvivio.worldondemand.app.fragments.SettingsFragment";
	private ListView settingsListView;
	private ArrayList<NavigationItem> settingsItemList;
	
	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public SettingsFragment() {}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.settings_main, container, false);
		settingsListView = (ListView) root.findViewById(R.id.settingsList);
		
		SharedPreferences prefs = getActivity().getSharedPreferences("com.norvivio.worldondemand.app.WORLDONDEMAND_SHARED_PREFS", Context.MODE_PRIVATE);
		// Defaults to 0 when no login type is stored, which leaves out the Account entry.
		int loginType = prefs.getInt("LOGIN_TYPE", 0);
		
		settingsItemList = new ArrayList<NavigationItem>();
		
		// When Account is present, every later item shifts down one position, so positions are not
		// fixed across login types.
		if(loginType == 2){
			settingsItemList.add(new NavigationItem("Account", AccountActivity.class));
		}
		
		settingsItemList.add(new NavigationItem("Privacy Policy", SimpleWebViewActivity.class));
		settingsItemList.add(new NavigationItem("Help", HelpActivity.class));
		settingsItemList.add(new NavigationItem("About", AboutActivity.class));

		NavigationItemListAdapter adapter = new NavigationItemListAdapter(getActivity(), R.layout.settings_list_item, settingsItemList);
		settingsListView.setAdapter(adapter);
		settingsListView.setOnItemClickListener(new SettingItemClickListener());
		return root;
	}

	private class SettingItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long arg3) {
			
			// The position indexes settingsItemList directly. This holds because the adapter was
			// built from this same list in this same order.
			NavigationItem item = settingsItemList.get(position);
			
			Intent intent = new Intent(getActivity(), item.getNavigationTargetClass());
			
			// Privacy Policy gets the page name "privacy.html". The other names tested here get a
			// link from Links.getLink and a string resource. An item that matches none, such as
			// Help or About, starts its activity with no extra.
			if("Privacy Policy".equals(item.getNavigationName())){
				intent.putExtra("LINK_TO_LOAD", "privacy.html");
			}else if("Subscribe".equals(item.getNavigationName())){
				intent.putExtra("LINK_TO_LOAD", Links.getLink(getActivity(), R.string.subscription_link));
			}else if("Renew".equals(item.getNavigationName())){
				intent.putExtra("LINK_TO_LOAD", Links.getLink(getActivity(), R.string.login_link));
			}else if("Packages".equals(item.getNavigationName())){
				intent.putExtra("LINK_TO_LOAD", Links.getLink(getActivity(), R.string.package_link));
			}else if("Contact Us".equals(item.getNavigationName())){
				intent.putExtra("LINK_TO_LOAD", Links.getLink(getActivity(), R.string.contact_link));
			}
			
			getActivity().startActivity(intent);
		}

	}
}
