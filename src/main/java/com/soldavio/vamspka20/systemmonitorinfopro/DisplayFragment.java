/*
 * Shows screen facts in a swipe-to-refresh list: name, resolution, aspect ratio, densities,
 * diagonal size, refresh rate and HDR support. onCreateView inflates the layout and runs
 * loadDisplayInfo once through a post, then again on each pull. loadDisplayInfo fills a
 * DisplayMetrics from the activity's default display and takes the pixel size from the static
 * screenWidth and screenHeight fields. From these it derives the ratio and the diagonal, then sets
 * a fresh ItemAdapter.
 */
package com.soldavio.vamspka20.systemmonitorinfopro;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class DisplayFragment extends Fragment {
    View rootView;
    /**
     * Static, so every instance shares them; loadDisplayInfo reads both for resolution, ratio and
     * size and needs them to be positive.
     */
    static int screenWidth;
    static int screenHeight;
    SwipeRefreshLayout swipeRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tab_fragment_display, container, false);



        // COLOUR ANIMATION REFERESH WHEEL
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout_display);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        swipeRefresh.post(new Runnable() {
            @Override public void run() {
                loadDisplayInfo();
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                swipeRefresh.setRefreshing(true);

                    loadDisplayInfo();

                swipeRefresh.setRefreshing(false);
            }

        });

        return rootView;

    }
    public void loadDisplayInfo()
    {
        // Needs the fragment to be attached, since getActivity() supplies the window manager.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Pixels divided by dots per inch give inches per side. For example, 1080 x 2340 at 400
        // dpi on both axes gives 2.7 and 5.85 inches, so sqrt(7.29 + 34.22) is about 6.44, shown
        // as "6.4".
        double diagonalInches = Math.sqrt(Math.pow(DisplayFragment.screenWidth/dm.xdpi, 2)+Math.pow(DisplayFragment.screenHeight/dm.ydpi, 2));

        float ratio = 1.0f;
        // Divides the longer side by the shorter one, so orientation does not matter: 2340/1080 is
        // about 2.17, formatted as "2.2".
        if (DisplayFragment.screenWidth>DisplayFragment.screenHeight) {
            ratio = (float)DisplayFragment.screenWidth/DisplayFragment.screenHeight;
        } else {
            ratio = (float)DisplayFragment.screenHeight/DisplayFragment.screenWidth;
        }

        // Allows one optional decimal, so 60.0 prints as "60" and 2.17 as "2.2".
        DecimalFormat numberFormat = new DecimalFormat("#.#");

        Display display = ((WindowManager)
                getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        ArrayList<ListItem> items = new ArrayList<>();

        // Display.getName exists only from API 17, and isHdr below only from API 26; older devices
        // skip those rows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            items.add(new ListItem("Screen Name", display.getName()));
        }

        items.add(new ListItem("Resolution", Integer.toString(DisplayFragment.screenWidth) + " x " + Integer.toString((DisplayFragment.screenHeight))));

        items.add(new ListItem("Ratio", numberFormat.format(ratio)));

        items.add(new ListItem("DPI", Integer.toString(dm.densityDpi)));

        items.add(new ListItem("xDPI", Float.toString(dm.xdpi)));

        items.add(new ListItem("yDPI", Float.toString(dm.ydpi)));

        items.add(new ListItem("Size", numberFormat.format(diagonalInches) + " Inch"));

        items.add(new ListItem("Density", Float.toString(dm.density)));

        items.add(new ListItem("Scaled Density", Float.toString((dm.scaledDensity))));

        items.add(new ListItem("Refresh Rate", numberFormat.format(display.getRefreshRate()) + " Hz"));


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            if (display.isHdr()) {
                items.add(new ListItem("Supported HDR", "Yes"));
            }
            else {
                items.add(new ListItem("Supported HDR", "No"));
            }
        }

        ItemAdapter adapter = new ItemAdapter(getContext(), R.layout.tab_itemview, items);
        ListView lv = rootView.findViewById(R.id.listDisplay);
        lv.setAdapter(adapter);
    }
}
