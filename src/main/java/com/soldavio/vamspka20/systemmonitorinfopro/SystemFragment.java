/*
 * Shows device build details from android.os.Build, plus a root check, in a pull-to-refresh list.
 * onCreateView keeps the inflated root in contentView and posts the first load so it runs once the
 * view is attached. Each swipe rebuilds the whole list synchronously, so the spinner is cleared
 * right after.
 */
package com.soldavio.vamspka20.systemmonitorinfopro;

import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.util.ArrayList;

public class SystemFragment extends Fragment {

    SwipeRefreshLayout swipeRefresh;
    View contentView;

    // check whether the device looks rooted
    private boolean isRooted() {
        // get from build info
        String buildTags = android.os.Build.TAGS;
        // The device is reported as rooted on the first of two signs. The first is "test-keys" in
        // Build.TAGS, which marks a build signed with test keys; the second is an su file in any
        // listed directory.
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }
        // look for an su binary in common locations
        try {
            String[] paths = { "/sbin/", "/system/bin/", "/system/xbin/",
                    "/data/local/xbin/", "/data/local/bin/",
                    "/system/sd/xbin/", "/system/bin/failsafe/",
                    "/data/local/" };
            // Each directory is checked for a file named su; for example, "/system/xbin/" becomes
            // "/system/xbin/su". The first hit returns true, and an exception during the checks
            // ends the search with false.
            for (int i = 0; i < paths.length; i++) {
                String path = paths[i] + "su";
                if (new File(path).exists()) {
                    return true;
                }
            }
        } catch (Exception ex) {
        }
        return false;
    }

    private void loadSystemInfo() {

        //  System list
        ArrayList<ListItem> listItem = new ArrayList<>();
        // Several identifiers are uppercased for display. Version strings and build metadata are
        // shown as reported.
        listItem.add(new ListItem("Brand", Build.BRAND.toUpperCase()));
        listItem.add(new ListItem("Device", Build.DEVICE.toUpperCase()));
        listItem.add(new ListItem("Product", Build.PRODUCT.toUpperCase()));
        listItem.add(new ListItem("Version", Build.VERSION.RELEASE));
        listItem.add(new ListItem("Code Name", Build.VERSION.CODENAME));
        listItem.add(new ListItem("Board", Build.BOARD.toUpperCase()));
        listItem.add(new ListItem("Bootloader", Build.BOOTLOADER.toUpperCase()));
        listItem.add(new ListItem("Incremental", Build.VERSION.INCREMENTAL));
        // SECURITY_PATCH was added in API 23 (Marshmallow), so older releases leave this row out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            listItem.add(new ListItem("Security Patch", Build.VERSION.SECURITY_PATCH));
        }
        // Build.VERSION.SDK is the API level as a string, for example "29".
        listItem.add(new ListItem("API Level", Build.VERSION.SDK));
        listItem.add(new ListItem("Fingerprint", Build.FINGERPRINT));
        listItem.add(new ListItem("Host", Build.HOST));
        listItem.add(new ListItem("Rooted", (isRooted() ? "Yes" : "No")));
        listItem.add(new ListItem("ID", Build.ID));
        listItem.add(new ListItem("Radio", Build.getRadioVersion()));
        listItem.add(new ListItem("Tags", Build.TAGS));
        // Build.TIME is the build time in milliseconds since the epoch. getRelativeTimeSpanString
        // states it relative to now, e.g. "3 days ago" for a build made three days earlier.
        listItem.add(new ListItem("Time", String.valueOf(DateUtils.getRelativeTimeSpanString(Build.TIME))));
        listItem.add(new ListItem("Type", Build.TYPE));
        listItem.add(new ListItem("User", Build.USER));

        // add list items
        ItemAdapter adapter = new ItemAdapter(getContext(), R.layout.tab_itemview, listItem);
        // contentView is set in onCreateView, which must have run before this.
        ListView listView = contentView.findViewById(R.id.listSystem);
        listView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.tab_fragment_system, container, false);
        contentView = rootView;

        // ************* Tab Fragment Swipe  *************
        swipeRefresh = contentView.findViewById( R.id.swipe_refresh_layout_system );
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Init Refresh Start
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                loadSystemInfo();
            }
        });
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        swipeRefresh.setRefreshing( true );

                        //do refreshing here
                        loadSystemInfo();

                        swipeRefresh.setRefreshing( false );
                    }
                }
        );
        // end Swipe

        return rootView;
    }

}
