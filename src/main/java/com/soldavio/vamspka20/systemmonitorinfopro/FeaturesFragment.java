/*
 * Shows the device's system features as a filterable list that reloads on swipe. onCreate reads
 * the feature names from the package manager once and sorts them. refreshFeatureList then rebuilds
 * the rows from that stored list each time it runs, so a swipe applies filterText again but does
 * not query the device again. refreshFeatureList needs onCreateView to have set rootView first.
 */
package com.soldavio.vamspka20.systemmonitorinfopro;

import android.content.pm.FeatureInfo;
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

public class FeaturesFragment extends Fragment {
    SwipeRefreshLayout swipeRefresh;
    View rootView;
    List<String> featureNames;
    String filterText = "";
    ItemAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FeatureInfo[] systemFeatures = getActivity().getPackageManager().getSystemAvailableFeatures();
        featureNames = new ArrayList<>();
        // With N reported features, only indexes 0 to N-2 are kept: the last one a device reports
        // is the OpenGL ES version, which has no name.
        for (int i = 0; i < systemFeatures.length - 1; i++) { // The last entry is skipped
            featureNames.add(systemFeatures[i].name);
        }
        Collections.sort(featureNames, String.CASE_INSENSITIVE_ORDER); // Sort alphabetically, ignore case
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tab_fragment_features, container, false);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout_system_feature);
        swipeRefresh.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // Posting puts the first fill on the view's message queue, so it runs after this method
        // has returned the inflated layout.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                refreshFeatureList();
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // refreshFeatureList runs synchronously on the UI thread, so the spinner is
                // cleared as soon as the new adapter is set.
                swipeRefresh.setRefreshing(true);
                refreshFeatureList();
                swipeRefresh.setRefreshing(false);
            }
        });
        return rootView;
    }

    public void refreshFeatureList() {
        ArrayList<ListItem> featuresList = new ArrayList<>();
        // Header row
        featuresList.add(new ListItem(" ", "                    More About System Features"));
        for (int i = 0; i < featureNames.size(); i++) {
            String featureValue = featureNames.get(i);
            // Only filterText is lowercased, not the names; with the default empty filter every
            // name contains it and all features are listed.
            filterText = filterText.toLowerCase();
            if (featureValue.contains(filterText)) {
                // The value column shows the feature's index in the full sorted list, so the
                // numbers keep gaps when a filter hides entries, e.g. 0, 3, 7.
                featuresList.add(new ListItem(featureValue, Integer.toString(i)));
            }
        }
        adapter = new ItemAdapter(getContext(), R.layout.tab_itemview_opengl, featuresList);
        ListView listSystemFeature = rootView.findViewById(R.id.listSystemFeatures);
        listSystemFeature.setAdapter(adapter);
    }
}
