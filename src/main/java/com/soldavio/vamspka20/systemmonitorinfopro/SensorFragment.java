/*
 * Lists every sensor reported by SensorManager under a row with the sensor count. Tapping a sensor
 * opens ActivitySensors with its type as the "sensorType" extra. onCreateView keeps the list and
 * refresh layout in fields, posts the first load and reloads on each swipe; a scroll listener
 * allows the swipe gesture only at the top of the list. loadSensorInfo builds the rows and the
 * click listener together, so the type lookup always matches the rows currently shown. A floating
 * button shows a hint in a long Snackbar that a HIDE action dismisses.
 */
package com.soldavio.vamspka20.systemmonitorinfopro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class SensorFragment extends Fragment {
    View contentView;
    ListView listView;
    /**
     * The filter is lowercased on each load and matched against sensor names. The initial empty
     * string keeps every sensor.
     */
    String filter = "";
    SwipeRefreshLayout swipeRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.tab_fragment_sensors, container, false);
        listView = contentView.findViewById(R.id.listSensors);

        // swipeRefresh
        swipeRefresh = contentView.findViewById(R.id.swipe_refresh_layout_sensors);

        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light );
        // Init Refresh Start
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                loadSensorInfo();
            }
        });
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        swipeRefresh.setRefreshing(true);

                        //do refreshing here
                        loadSensorInfo();

                        swipeRefresh.setRefreshing(false);
                    }
                }
        );

        // disable / enable swipe refresh layout
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // We don't need callbacks for this implementation
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Refresh is enabled only while item 0 is the first visible row. Without this,
                // scrolling back up inside the list would be taken as a pull-to-refresh.
                swipeRefresh.setEnabled( (firstVisibleItem == 0) );
            }
        });

        FloatingActionButton fab = contentView.findViewById(R.id.fab_sensors);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Snackbar snackbar = Snackbar.make(view, R.string.fragment_sensor_hint, Snackbar.LENGTH_LONG);

                // Set the text color of Snackbar text and background
                View snackbarView = snackbar.getView();
                // The Snackbar background uses the primary color resource. The message view is
                // then found by the Material snackbar_text id so its text can be made white.
                snackbarView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);

                // Touch to hide Snackbar Text
                snackbar.setAction("HIDE", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snackbar.dismiss();
                    }
                });

                snackbar.show();
            }
        });

        return contentView;
    }

    public void loadSensorInfo() {
        SensorManager manager = (SensorManager) getActivity().getSystemService(Activity.SENSOR_SERVICE);
        final List<Sensor> sensorList = manager.getSensorList(Sensor.TYPE_ALL);

        // sensor list
        ArrayList<ListItem> listItem = new ArrayList<>();
        // This header row is at position 0, and the click handler ignores it. Its count covers all
        // sensors, before filtering.
        listItem.add(new ListItem("               * Number Of Sensors ", (Integer.toString(sensorList.size()))));

        final List<Pair<Integer, String>> sensorTypes = new ArrayList<>();
        for (int i = 0; i < sensorList.size(); i++) {
            String key = sensorList.get(i).getName().toLowerCase();
            key = key.replace('_', ' ');

            filter = filter.toLowerCase();
            if (key.contains(filter)) {
                // The row label is the sensor's index in the full list, so with a filter the
                // labels can skip numbers. The pair list records type and name for the tap lookup.
                listItem.add(new ListItem(" " + i, sensorList.get(i).getName()));
                sensorTypes.add(new Pair<>(sensorList.get(i).getType(), sensorList.get(i).getName()));
            }
        }
        ItemAdapter adapter = new ItemAdapter(getContext(), R.layout.tab_itemview_sensors, listItem);
        listView.setAdapter(adapter);

        // on item click
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the count header, not a sensor.
                if (position == 0) {
                    return;
                }
                // The sensor is found by the name text in the tapped row, not by position. The
                // loop has no break, so if two sensors share a name the last one's type is sent;
                // if none matches, the intent carries no extra.
                String text = ((TextView) view.findViewById(R.id.textContent)).getText().toString();

                Intent intentActivitySensors = new Intent();
                for (int i = 0; i < sensorTypes.size();i++) {
                    if(sensorTypes.get(i).second.equals(text)){
                        intentActivitySensors.putExtra("sensorType",sensorTypes.get(i).first.intValue());
                    }
                }
                // An explicit component, given by package and class name, starts ActivitySensors.
                intentActivitySensors.setClassName("com.soldavio.vamspka20.systemmonitorinfopro", "com.soldavio.vamspka20.systemmonitorinfopro.ActivitySensors");
                startActivity(intentActivitySensors);
            }
        });

        }
}
