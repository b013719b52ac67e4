/*
 * Shows battery details in a swipe-to-refresh list. onCreateView inflates the layout, wires the
 * refresh gesture and queues a first load. Every load, at start or on a pull, goes through
 * loadBatteryInfo, which reads the sticky ACTION_BATTERY_CHANGED broadcast, turns its extras into
 * label/value ListItem rows and sets a new ItemAdapter on the list. healthName turns the health
 * code into text, and getBatteryCapacity reads the capacity by reflection. rootView is assigned in
 * onCreateView and must exist before any load runs.
 */
package com.soldavio.vamspka20.systemmonitorinfopro;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

public class BatteryFragment extends Fragment {

    View rootView;

    SwipeRefreshLayout swipeRefresh;

    /**
     * Maps a BatteryManager health code to its label; any code not matched by a case keeps its
     * number, so 42 gives "UNKNOWN 42".
     */
    private String healthName(int num) {
        String string = "UNKNOWN ";

        switch (num) {
            case BatteryManager.BATTERY_HEALTH_COLD:
                string = "COLD";
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                string = "DEAD";
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                string = "GOOD";
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                string = "OVERHEAT";
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                string = "OVER VOLTAGE";
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                string = "UNSPECIFIED FAILURE";
                break;
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                string = "UNKNOWN";
                break;
            default:
                string = "UNKNOWN " + num;
                break;
        }
        return string;
    }

    /**
     * Rebuilds all rows on each call. new Handler() binds to the calling thread's looper, which is
     * the main thread for both callers here, so the rows are built and the adapter set on the UI
     * thread after a 1 ms delay.
     */
    private void loadBatteryInfo() {

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                    // Passing a null receiver registers nothing and only returns the last sticky
                    // battery broadcast.
                    Intent batteryStatus = getContext().registerReceiver(null, ifilter);

                    // Are we charging / charged?
                    int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                    // A full battery counts as charging, so it also gets a charge-source row.
                    boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                            status == BatteryManager.BATTERY_STATUS_FULL;

                    // How are we charging?
                    int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                    // Each flag is true only for an exact match; a missing extra gives -1, which
                    // leaves all three false.
                    boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
                    boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
                    boolean wsCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS;

                    // State of battery
                    int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                    float batteryPct = -1;
                    // Skips a missing level (-1) and a zero or missing scale. Otherwise level*100
                    // is computed as an int and then divided as a float, so level 37 of scale 50
                    // gives 74.0; when the check fails, the row shows "-1%".
                    if (level >= 0 && scale > 0) {
                        batteryPct = (level * 100 / (float) scale);
                    }

                    int health = batteryStatus.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
                    int voltage = batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
                    int temperature = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
                    // The extra is in tenths of a degree Celsius; integer division truncates, so
                    // 315 becomes 31.
                    int realTemp = temperature / 10;

                    String technology = batteryStatus.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);


                    ArrayList<ListItem> items = new ArrayList<>();

                    items.add(new ListItem("Status", isCharging ? "Charging" : "Not Charging"));
                    if (isCharging) {
                        // Checked in the order USB, AC, wireless; any other plug value shows
                        // "N/A".
                        items.add(new ListItem("Charge Source", usbCharge ? "USB Port" : acCharge ? "AC" : wsCharge ? "Wireless" : "N/A"));
                    }

                    // The cast truncates, so 74.9 shows as "74%".
                    items.add(new ListItem("Level", Integer.toString((int) batteryPct) + "%"));

                    items.add(new ListItem("Health", healthName(health)));

                    items.add(new ListItem("Voltage", Integer.toString(voltage) + " mV"));

                    items.add(new ListItem("Temperature", Integer.toString(realTemp) + " \u2103"));

                    // The capacity is a double, so a result of 0 shows as "0.0 mAh".
                    items.add(new ListItem("Capacity", Double.toString(getBatteryCapacity(getContext())) + " mAh"));
                    items.add(new ListItem("Technology", technology));

                    // A new adapter replaces the old one on each load, so rows never pile up
                    // across refreshes.
                    ItemAdapter adapter = new ItemAdapter(getContext(), R.layout.tab_itemview, items);
                    ListView lv = rootView.findViewById(R.id.listBattery);
                    lv.setAdapter(adapter);

                }
            }, 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.tab_fragment_battery, container, false);



        // COLOUR ANIMATION REFERESH WHEEL
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout_battery);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Queued on the view's message queue, so the first load runs after onCreateView has
        // returned and rootView is set.
        swipeRefresh.post(new Runnable() {
            @Override public void run() {
                loadBatteryInfo();
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // loadBatteryInfo only posts its work, so the indicator is switched off before the
                // new rows are built.
                swipeRefresh.setRefreshing(true);

                loadBatteryInfo();

                swipeRefresh.setRefreshing(false);
            }

        });

        return rootView;
    }

    /**
     * Reads the battery capacity through the hidden PowerProfile class; returns 0 on failure.
     *
     * @param ctx
     *           calling app context
     */
    public double getBatteryCapacity(Context ctx) {
        Object powerProfile;
        double batteryCapacity = 0;
        try {
            // Builds a PowerProfile for ctx, then calls its no-argument getBatteryCapacity on that
            // instance; the returned Object is cast and unboxed to double.
            powerProfile = Class.forName("com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class)
                    .newInstance(ctx);
            batteryCapacity = (double) Class
                    .forName("com.android.internal.os.PowerProfile")
                    .getMethod("getBatteryCapacity")
                    .invoke(powerProfile);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return batteryCapacity;
    }
}
