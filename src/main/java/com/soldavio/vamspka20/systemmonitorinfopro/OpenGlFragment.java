/*
 * Lists OpenGL properties from the static openGlEntries array as name/value rows under a heading
 * row. Only entries whose normalized name contains the filter text are kept. onCreateView stores
 * the inflated root, posts the first load, and reloads on each swipe.
 */
package com.soldavio.vamspka20.systemmonitorinfopro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

public class OpenGlFragment extends Fragment {
	/**
	 * A flat array of alternating names and values. It is static, so every instance shares it. It
	 * must be set before loadOpenGlInfo runs and must hold an even number of elements, or the loop
	 * throws.
	 */
	static String[] openGlEntries;
	SwipeRefreshLayout swipeRefresh;
	String filter = "";
	ItemAdapter adapter;
	View contentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate( R.layout.tab_fragment_opengl, container, false);
		contentView = rootView;

		// ************* Tab Fragment Swipe  *************
		swipeRefresh = contentView.findViewById( R.id.swipe_refresh_layout_opengl );

		swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// Init Refresh Start
		swipeRefresh.post(new Runnable() {
			@Override
			public void run() {
				loadOpenGlInfo();
			}
		});
		swipeRefresh.setOnRefreshListener(
				new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						swipeRefresh.setRefreshing(true);

						//do refreshing here
						loadOpenGlInfo();

						swipeRefresh.setRefreshing(false);
					}
				}
		);

		return contentView;
	}

	public void loadOpenGlInfo() {

		// OpenGL list
		ArrayList<ListItem> listItem = new ArrayList<>();
		listItem.add(new ListItem(" ", "                    More Info About OpenGL"));

		// entries are stored as name/value pairs
		for (int i = 0; i < openGlEntries.length; i=i+2) {
			// Names are lowercased and underscores become spaces, so ABC_DEF is matched as "abc
			// def". The row still shows the original name.
			String key = openGlEntries[i].toLowerCase();
			key = key.replace('_', ' ');

			filter = filter.toLowerCase();
			// With the initial empty filter every name matches, since any string contains "".
			if (key.contains(filter)) {
				listItem.add(new ListItem(openGlEntries[i], openGlEntries[i + 1]));
			}
		}

		adapter = new ItemAdapter(getContext(), R.layout.tab_itemview_opengl, listItem);
		ListView listView = contentView.findViewById(R.id.listOpenGL);
		listView.setAdapter(adapter);
	}

}
