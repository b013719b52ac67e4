/*
 * Lists CPU details in a swipe-to-refresh list: hardware name, supported ABIs, a temperature read
 * from sysfs, the core count, and each core's maximum and minimum frequency. onCreateView inflates
 * the layout, queues a first loadCpuInfo on the refresh view and repeats it on each pull.
 * loadCpuInfo runs synchronously on the UI thread, builds ListItem rows in display order and sets
 * a fresh ItemAdapter on the list, so rootView must already be set.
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

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class CpuFragment extends Fragment {
    View rootView;
    SwipeRefreshLayout swipeRefresh;

    private void loadCpuInfo(){
        ArrayList<ListItem> items = new ArrayList<>();

        items.add(new ListItem("Chipset", Build.HARDWARE.toUpperCase()));

        String cpuString="";
        // SUPPORTED_ABIS exists only from Lollipop; older devices report the single CPU_ABI value.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int pos=0;
            for (String cpuABIs : Build.SUPPORTED_ABIS) {
                // Appends ", " after every entry except the last, so {"arm64-v8a", "armeabi-v7a"}
                // gives "arm64-v8a, armeabi-v7a".
                cpuString += cpuABIs;
                if (pos >= 0 && pos< Build.SUPPORTED_ABIS.length -1 ) {
                    cpuString += ", ";
                }
                pos++;
            }
            items.add(new ListItem("Supported CPU ABI", cpuString));
        }
        else {
            items.add(new ListItem("Supported CPU ABI", Build.CPU_ABI ));
        }

        String temperature="";
        temperature = FileUtils.readFirstAvailable(new String[] {
                "/sys/class/thermal/thermal_zone0/temp",
                "/sys/class/thermal/thermal_zone1/temp",
                "/sys/devices/virtual/thermal/thermal_zone0/temp",
                "/sys/class/hwmon/hwmon1/temp1_input",
                "/sys/class/i2c-adapter/i2c-4/4-004c/temperature",
                "/sys/devices/system/cpu/cpu0/cpufreq/cpu_temp",
                "/sys/devices/system/cpu/cpu0/cpufreq/FakeShmoo_cpu_temp",
                "/sys/devices/platform/tegra-i2c.3/i2c-4/4-004c/temperature",
                "/sys/devices/platform/omap/omap_temp_sensor.0/temperature",
                "/sys/devices/platform/tegra_tmon/temp1_input",
                "/sys/devices/platform/s5p-tmu/temperature",
                "/sys/devices/platform/s5p-tmu/curr_temp",
                "/sys/kernel/debug/tegra_thermal/temp_tj"
        });
        try {
            // Puts a decimal point before the last three digits of millidegrees: "45000" becomes
            // "45.000" and "9500" becomes "9.500"; "450" becomes "45.0". Values of two characters
            // or fewer, and "N/A" when no file can be read, are shown unchanged.
            if (temperature.length()>2 && !temperature.equals("N/A")) {
                StringBuilder builder = new StringBuilder(temperature);
                builder.insert(temperature.length() > 3 ? temperature.length() - 3 : 2, '.');
                items.add(new ListItem("CPU Temperature", builder.toString() + " \u2103"));
            }
            else {
                items.add(new ListItem("CPU Temperature", temperature + " \u2103"));
            }

        } catch (NumberFormatException e) {
            System.out.println("GET +++++++++++++++++++++ Temperature Error " + e.toString());
        }

        // One row per core reported available to the runtime; the row after it serves as a column
        // heading for the per-core rows.
        int coreNo = Runtime.getRuntime().availableProcessors();
        items.add(new ListItem("CPU Core", Integer.toString(coreNo)));
        items.add(new ListItem("CPU Core No.", "Frequency Max - Min"));

        for (int i = 0; i < coreNo; i++)
        {
            // Both stay 0 when a file cannot be opened or read, so a core without cpufreq files
            // shows "0 - 0 Mhz"; if only the min file fails, the max that was already read is
            // kept.
            int freqMax = 0;
            int freqMin = 0;

            try {
                String maxLine;
                // Try-with-resources closes each file even when readLine throws.
                try (RandomAccessFile maxFile = new RandomAccessFile("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq", "r")) {
                    maxLine = maxFile.readLine();
                }
                // cpufreq reports kHz, so integer division by 1000 turns 1804800 into 1804 MHz.
                freqMax = Integer.parseInt(maxLine) / 1000;
                String minLine;
                try (RandomAccessFile minFile = new RandomAccessFile("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_min_freq", "r")) {
                    minLine = minFile.readLine();
                }
                freqMin = Integer.parseInt(minLine) / 1000;

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            items.add(new ListItem("* CPU_" + i, Integer.toString(freqMax) + " - " + Integer.toString(freqMin) + " Mhz"));
        }

        // A fresh adapter each call replaces the previous rows instead of adding to them.
        ItemAdapter adapter = new ItemAdapter(getContext(), R.layout.tab_itemview, items);
        ListView lv = rootView.findViewById(R.id.listCPU);
        lv.setAdapter(adapter);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tab_fragment_cpu, container, false);


        // COLOUR ANIMATION REFERESH WHEEL
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout_cpu);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Posting defers the first load until onCreateView has returned and rootView is assigned.
        swipeRefresh.post(new Runnable() {
            @Override public void run() {
                loadCpuInfo();
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                // loadCpuInfo runs synchronously on the UI thread between these calls, so the
                // indicator is cleared as soon as the list is rebuilt.
                swipeRefresh.setRefreshing(true);

                loadCpuInfo();

                swipeRefresh.setRefreshing(false);
            }

        });

        return rootView;

    }
}
