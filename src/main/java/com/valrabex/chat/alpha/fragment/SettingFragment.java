/*
 * Lists the settings rows supplied by ListSettingAdapter and turns taps on some of them into
 * screen changes on the host QeonChatActivity. Each row opens the theme list, the about screen, or
 * an HTML page built from a title and a body string resource.
 */
package com.valrabex.chat.alpha.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.QeonChatActivity;
import com.valrabex.chat.alpha.adapter.ListSettingAdapter;

public class SettingFragment extends Fragment {

	ListView listView;
	ListSettingAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settinglist, container, false);
        
		listView = (ListView) rootView.findViewById(R.id.settinglist);
		// The adapter is built from the activity alone, so the rows and their order are defined
		// inside ListSettingAdapter.
		adapter = new ListSettingAdapter((QeonChatActivity) getActivity());
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 6 to 10 are fixed row indexes of ListSettingAdapter (Theme, About, FAQ,
				// EULA, License), and other rows do nothing here. Reordering the adapter's rows
				// changes which page each tap opens.
				if (position == 6) {
					((QeonChatActivity) getActivity()).toThemeList();
				}
				// toHtmlView takes a title string and a body string, and both are read from
				// resources here.
				if (position == 8) {
					((QeonChatActivity) getActivity()).toHtmlView(
							getResources().getString(R.string.FAQ),
							getResources().getString(R.string.GlossTextFAQ));
				}
				if (position == 9) {
					((QeonChatActivity) getActivity())
							.toHtmlView(
									((QeonChatActivity) getActivity())
											.getResources().getString(
													R.string.EULA),
									((QeonChatActivity) getActivity())
											.getResources()
											.getString(
													R.string.GlossGeneralEULA));
				}
				if (position == 7) {
					((QeonChatActivity) getActivity()).toAbout();
				}
				if (position == 10) {
					((QeonChatActivity) getActivity())
							.toHtmlView(
									((QeonChatActivity) getActivity())
											.getResources().getString(
													R.string.LICENSE),
									((QeonChatActivity) getActivity())
											.getResources()
											.getString(
													R.string.GlossGeneralLicense));
				}

			}
		});
        return rootView;
    }
}
