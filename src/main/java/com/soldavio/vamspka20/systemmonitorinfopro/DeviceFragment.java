/*
 * Shows the manufacturer, model and hardware name from android.os.Build in a swipe-to-refresh
 * list. onCreateView inflates the layout, queues a first loadDeviceInfo and reruns it on each
 * pull. Each run builds the rows and sets a new ItemAdapter on the list, so it must come after
 * rootView is set.
 */
package com.soldavio.vamspka20.systemmonitorinfopro;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

public class DeviceFragment extends Fragment {
    View rootView;
    SwipeRefreshLayout swipeRefresh;

    private void loadDeviceInfo(){

        ArrayList<ListItem> items = new ArrayList<>();
        // This row upper-cases only the manufacturer, while the Model row below upper-cases the
        // model as well, so the two can differ in case.
        items.add(new ListItem("Device", Build.MANUFACTURER.toUpperCase() + " " + Build.MODEL));
        items.add(new ListItem("Manufacturer", Build.MANUFACTURER.toUpperCase()));
        // Hardware name can be used to detect build-in chipset
        items.add(new ListItem("Hardware", Build.HARDWARE.toUpperCase()));
        items.add(new ListItem("Model", Build.MODEL.toUpperCase()));


        ItemAdapter adapter = new ItemAdapter(getContext(), R.layout.tab_itemview, items);
        ListView lv = rootView.findViewById(R.id.listDevice);
        lv.setAdapter(adapter);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tab_fragment_device, container, false);

        // COLOUR ANIMATION REFERESH WHEEL
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout_device);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Posting defers the first load until onCreateView has returned.
        swipeRefresh.post(new Runnable() {
            @Override public void run() {
                loadDeviceInfo();
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                // The load is synchronous, so the indicator turns off again right after the rows
                // are replaced.
                swipeRefresh.setRefreshing(true);

                loadDeviceInfo();

                swipeRefresh.setRefreshing(false);
            }

        });

        return rootView;

    }
}
