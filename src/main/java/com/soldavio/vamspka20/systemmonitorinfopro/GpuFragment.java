/*
 * Shows GPU model, vendor, version, governor and clock data, plus a filtered list of extensions,
 * in a swipe-to-refresh list. The static model, vendor, version, extensions and extensionCount
 * fields are shared by every instance and only read here, so they must hold values before
 * loadGpuInfo runs. onCreateView inflates the layout, posts a first load and reloads on each pull.
 * loadGpuInfo builds the rows, keeps the new ItemAdapter in the adapter field and sets it on the
 * list.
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

public class GpuFragment extends Fragment {
    View rootView;
    SwipeRefreshLayout swipeRefresh;
    static String model="";
    static String version="";
    static String vendor="";
    /**
     * extensionCount must not exceed extensions.length, because the loop reads indexes 0 to
     * extensionCount - 1.
     */
    static String[] extensions;
    static int extensionCount;

    /**
     * Filter text for the extension rows; the empty default keeps every extension, since any
     * string contains the empty string.
     */
    String strSearch="";
    ItemAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tab_fragment_gpu, container, false);


        // COLOUR ANIMATION REFERESH WHEEL
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout_gpu);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        swipeRefresh.post(new Runnable() {
            @Override public void run() {
                loadGpuInfo();
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                swipeRefresh.setRefreshing(true);

                loadGpuInfo();

                swipeRefresh.setRefreshing(false);
            }

        });

        return rootView;

    }

    public void loadGpuInfo(){

        ArrayList<ListItem> items = new ArrayList<>();

        items.add(new ListItem("Model ", model));
        items.add(new ListItem("Vendor", vendor));
        items.add(new ListItem("Version", version));

        String sysfsValue="";
        // A single try covers all three reads, so an exception in any one of them skips its row
        // and every sysfs row after it.
        try {
            // Each array lists alternative sysfs locations for the same value; the text is shown
            // as read, with no unit added.
            sysfsValue = FileUtils.readFirstAvailable(new String[] {
                    "/sys/kernel/gpu/gpu_governor",
                    "/sys/devices/platform/gpusysfs/gpu_governor",
                    "/sys/devices/soc/b00000.qcom,kgsl-3d0/kgsl/kgsl-3d0/devfreq/governor",
                    "/sys/devices/e8970000.mali/devfreq/gpufreq/governor"
            });
            items.add(new ListItem("Governor",sysfsValue));

            sysfsValue = FileUtils.readFirstAvailable(new String[] {
                    "/sys/kernel/gpu/gpu_clock",
                    "/sys/devices/soc/b00000.qcom,kgsl-3d0/kgsl/kgsl-3d0/devfreq/cur_freq",
                    "/sys/devices/platform/gpusysfs/gpu_clock",
                    "/sys/devices/e8970000.mali/devfreq/gpufreq/cur_freq"
            });

            items.add(new ListItem("Current Freq",sysfsValue));

            sysfsValue = FileUtils.readFirstAvailable(new String[] {
                    "/sys/kernel/gpu/gpu_freq_table",
                    "/sys/devices/platform/gpusysfs/gpu_freq_table",
                    "/sys/devices/soc/b00000.qcom,kgsl-3d0/kgsl/kgsl-3d0/devfreq/available_frequencies",
                    "/sys/devices/e8970000.mali/devfreq/gpufreq/available_frequencies"
            });

            items.add(new ListItem("Max - Min Freq",sysfsValue));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Header row; the count covers every extension, including those the search filters out.
        items.add(new ListItem("         Number Extensions " + Integer.toString(extensionCount) + ". As below:" , " "));

        // Only extensions containing the search text are listed
        if (extensionCount > 0) {
            for (int c=0; c<extensionCount; c++)
            {
                // The match uses a lower-cased copy with underscores turned into spaces, while the
                // row shows the original name; so a search for "Texture Float" matches
                // GL_OES_texture_float.
                String extension = extensions[c].toLowerCase();
                extension = extension.replace('_',' ');
                strSearch=strSearch.toLowerCase();
                // The label is the extension's index in the full array, so the numbering has gaps
                // where the filter drops entries.
                if (extension.contains(strSearch))

                { items.add(new ListItem(Integer.toString(c), extensions[c])); }
            }
        }

        // Stored in a field and replaced on every load.
        adapter = new ItemAdapter(getContext(), R.layout.tab_itemview_gpu, items);
        ListView lv = rootView.findViewById(R.id.listGPU);
        lv.setAdapter(adapter);
    }
}
