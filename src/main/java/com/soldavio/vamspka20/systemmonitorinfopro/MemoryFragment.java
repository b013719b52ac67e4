/*
 * Shows a pull-to-refresh list of memory and storage figures: device RAM from ActivityManager,
 * heap figures from the Java Runtime, and total and free space of the external storage directory's
 * volume. onCreateView inflates the layout and keeps the root in contentView, which loadMemoryInfo
 * later searches for the list, so onCreateView must run before any load. The first load is posted
 * to the refresh layout so it runs after the view is attached. Each swipe rebuilds the whole list
 * and replaces the adapter.
 */
package com.soldavio.vamspka20.systemmonitorinfopro;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.util.ArrayList;

public class MemoryFragment extends Fragment {

    SwipeRefreshLayout swipeRefresh;
    View contentView;

    /**
     * Builds label/value rows and binds them to the list in one synchronous pass on the calling
     * thread. Byte counts are divided by 1048576 for MB or 1073741824 for GB, then rounded to two
     * decimals.
     */
    private void loadMemoryInfo() {
        ActivityManager actManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        File path = Environment.getExternalStorageDirectory();

        // load list
        ArrayList<ListItem> listItem = new ArrayList<>();
        // Rounding trace: 1500000000 bytes / 1048576 = 1430.5115, times 100 = 143051.15,
        // Math.round gives 143051, and dividing by 100.0 gives 1430.51, shown as "1430.51 MB".
        listItem.add(new ListItem("Total RAM", (Math.round(memInfo.totalMem / (float) 1048576 * 100.0) / 100.0 + " MB" )));
        listItem.add(new ListItem("Free  RAM", (Math.round(memInfo.availMem / (float) 1048576 * 100.0) / 100.0 + " MB" )));
        listItem.add(new ListItem("Low Mem", (memInfo.lowMemory ? "Yes":"No") ));
        listItem.add(new ListItem("Threshold of free mem to start killing background services", (Math.round(memInfo.threshold / (float) 1048576 * 100.0) / 100.0 + " MB" ) ));

        // These rows describe this app's own heap, not the device. totalMemory and freeMemory are
        // the current heap size and its unused part, and maxMemory is the limit the heap may grow
        // to.
        listItem.add(new ListItem("Total JVM", (Math.round (Runtime.getRuntime().totalMemory() / (float) 1048576 * 100.0) / 100.0 + " MB" )));
        listItem.add(new ListItem("Free  JVM", (Math.round (Runtime.getRuntime().freeMemory() / (float) 1048576 * 100.0) / 100.0 + " MB" )));
        listItem.add(new ListItem("Max  JVM ", (Math.round (Runtime.getRuntime().maxMemory() / (float) 1048576 * 100.0) / 100.0 + " MB" )));

        listItem.add(new ListItem("Total Internal Storage", (Math.round (path.getTotalSpace() / (float) (1073741824) * 100.0) / 100.0 + " GB") ));
        listItem.add(new ListItem("Free  Internal Storage", (Math.round (path.getFreeSpace() / (float) (1073741824) * 100.0) / 100.0 + " GB") ));

        Context context = getContext();
        ItemAdapter adapter = new ItemAdapter(context, R.layout.tab_itemview, listItem);
        // Each call sets a new adapter, so the list shows only the latest snapshot and no rows
        // from an earlier one.
        ListView listView = contentView.findViewById(R.id.listMemory);
        listView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        contentView = inflater.inflate(R.layout.tab_fragment_memory, container, false);

        // ************* Tab Fragment Swipe  *************
        swipeRefresh = contentView.findViewById( R.id.swipe_refresh_layout_memory );
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Init Refresh Start
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                loadMemoryInfo();
            }
        });
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // loadMemoryInfo finishes before returning, so the spinner is cleared
                        // right after the list is rebuilt.
                        swipeRefresh.setRefreshing( true );

                        //do refreshing here
                        loadMemoryInfo();

                        swipeRefresh.setRefreshing( false );
                    }
                }
        );
        // end Swipe

        return contentView;
    }

}
