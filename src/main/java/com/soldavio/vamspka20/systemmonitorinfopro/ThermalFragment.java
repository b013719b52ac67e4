/*
 * Lists the readings of the thermal zones under /sys/class/thermal, sorted by zone type, and
 * reloads them on swipe. onCreate collects the zone folders once; each refresh rereads every
 * zone's temp and type files and builds new rows, so zones that appear later are not picked up
 * until a new fragment is made. When no zone yields a value, it shows a note row and stores false
 * under IsCanReadThermalValue in ActivityMain's preferences.
 */
package com.soldavio.vamspka20.systemmonitorinfopro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ThermalFragment extends Fragment {
    SwipeRefreshLayout swipeRefresh;
    View rootView;
    ArrayList<String> thermalZones;
    SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // listDirectories returns a new list on each call, so each new ThermalFragment lists every
        // zone once.
        thermalZones = FileUtils.listDirectories("/sys/class/thermal", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tab_fragment_thermal, container, false);
        // prefs is set here, before the posted first refresh runs, because that refresh writes to
        // it when no zone can be read.
        prefs = ActivityMain.instance.getPreferences(Context.MODE_PRIVATE);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout_thermal);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // Refresh for first time
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                refreshThermalList();
            }
        });
        // Set listener for Refresh Swipe Down
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh reads files synchronously on the UI thread, so the spinner clears as
                // soon as the list is rebuilt.
                swipeRefresh.setRefreshing(true);
                refreshThermalList();
                swipeRefresh.setRefreshing(false);
            }
        });
        return rootView;
    }

    private void refreshThermalList() {
        ArrayList<ListItem> listThermalZones = new ArrayList<>();
        for (int i = 0; i < thermalZones.size(); i++) {
            String tempfilePath = thermalZones.get(i) + "/temp";
            String typefilePath = thermalZones.get(i) + "/type";

            String tempValue = FileUtils.readFirstLine(tempfilePath);
            String typeValue = FileUtils.readFirstLine(typefilePath);

            // Zones whose temp file is missing, giving N/A, or whose reading contains a minus sign
            // are left out of the list.
            if (!tempValue.equals("N/A") && !tempValue.contains("-")) {
                // Insert a decimal point before the last three digits of millidegrees ("9500"
                // becomes "9.500"), or after the first two digits of a three-digit value
                if (tempValue.length() > 2) {
                    StringBuilder builder = new StringBuilder(tempValue);
                    builder.insert(tempValue.length() > 3 ? tempValue.length() - 3 : 2,'.');
                    tempValue = builder.toString();
                    listThermalZones.add(new ListItem(typeValue, tempValue + " ℃"));
                } else {
                    // Readings of one or two digits are shown unchanged, e.g. "45" as "45 ℃".
                    listThermalZones.add(new ListItem(typeValue, tempValue + " ℃"));
                }
            }
        }
        // Sort the list by zone type
        Collections.sort(listThermalZones, new Comparator<ListItem>() {
            @Override
            public int compare(ListItem a, ListItem b) {
                // compareTo is case-sensitive, so uppercase types sort before lowercase ones; a
                // zone with no type file sorts under its N/A key.
                return a.getKey().compareTo(b.getKey());
            }
        });
        // Remember that no thermal value could be read
        if (listThermalZones.size() == 0) {
            listThermalZones.add(new ListItem("* NOTE", "Thermal Is Not Available"));
            SharedPreferences.Editor editor = prefs.edit();
            // The flag is only written as false here; this fragment never sets it back to true.
            editor.putBoolean("IsCanReadThermalValue", false);
            editor.apply();
        }
        // A new adapter is made on each refresh, replacing all previous rows.
        ItemAdapter adapter = new ItemAdapter(getContext(), R.layout.tab_itemview, listThermalZones);
        ListView listThermalView = rootView.findViewById(R.id.listThermal);
        listThermalView.setAdapter(adapter);
    }
}
