/*
 * Shows the system's shared library names in a pull-to-refresh list, sorted without regard to
 * case. onCreate reads the names once from PackageManager. onCreateView inflates the layout, posts
 * the first display and redisplays on each swipe, reusing the stored names rather than querying
 * again.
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
import java.util.Collections;
import java.util.List;

public class SharedLibsFragment extends Fragment {
  View contentView;
  List<String> sharedLibNames;
  String filter = "";
  ItemAdapter adapter;
  SwipeRefreshLayout swipeRefresh;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // load sharedLibs from android native systems
    final String[] systemSharedLibraryNames = getActivity().getPackageManager().getSystemSharedLibraryNames();
    sharedLibNames = new ArrayList<>();
    for (int i = 0; i < systemSharedLibraryNames.length; i++) {
      sharedLibNames.add( systemSharedLibraryNames[i] );
    }
    // CASE_INSENSITIVE_ORDER sorts "alpha", "Beta", "gamma" in that order, where natural String
    // order would put "Beta" first.
    Collections.sort(sharedLibNames, String.CASE_INSENSITIVE_ORDER );
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View rootView = inflater.inflate( R.layout.tab_fragment_sharedlibs, container, false);
    contentView = rootView;

    // ************* Tab Fragment Swipe  *************
    swipeRefresh = contentView.findViewById( R.id.swipe_refresh_layout_sharedlibs );

      swipeRefresh.setColorScheme(android.R.color.holo_blue_bright,
              android.R.color.holo_green_light,
              android.R.color.holo_orange_light,
              android.R.color.holo_red_light );

    // Init Refresh Start
    swipeRefresh.post(new Runnable() {
      @Override
      public void run() {
        loadSharedLibInfo();
      }
    });
    swipeRefresh.setOnRefreshListener(
            new SwipeRefreshLayout.OnRefreshListener() {
              @Override
              public void onRefresh() {
                swipeRefresh.setRefreshing( true );

                //do refreshing here
                loadSharedLibInfo();

                swipeRefresh.setRefreshing( false );
              }
            }
    );
    // end Swipe

    return contentView;
  }

  public void loadSharedLibInfo() {
    // shared library list
    ArrayList<ListItem> listItem = new ArrayList<>();
    listItem.add(new ListItem(" ", "                    More About Shared Libraries"));
    // sharedLibNames is already filled by onCreate when this runs. The first call is posted from
    // onCreateView.
    for (int i = 0; i < sharedLibNames.size(); i++) {
      String key = sharedLibNames.get(i);

      filter = filter.toLowerCase();
      // With the initial empty filter every name matches, since any string contains "".
      if (key.contains(filter)) {
        // The value column shows the name's index in the sorted list, so names hidden by a filter
        // leave gaps in the numbering.
        listItem.add(new ListItem(key, Integer.toString(i)));
      }
    }

      // The two-column OpenGL row layout is reused for these rows.
      adapter = new ItemAdapter(getContext(), R.layout.tab_itemview_opengl, listItem);
      ListView listView = contentView.findViewById(R.id.listsharedlibs);
      listView.setAdapter(adapter);

  }

}
