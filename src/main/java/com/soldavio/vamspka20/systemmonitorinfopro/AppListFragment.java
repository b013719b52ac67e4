/*
 * Lists installed packages in a pull-to-refresh ListView and opens ActivityApps for a tapped
 * package. populateList loads packages through loadApps, puts a count row first, applies the
 * lowercase text filter and rebuilds the adapter and click listener on every call. It runs once
 * after the view is laid out, on each swipe refresh and after the snackbar's OK toggles showAll.
 * AppInfo carries the chosen package to the next screen as a Parcelable, found by the label text
 * shown in the row.
 */
package com.soldavio.vamspka20.systemmonitorinfopro;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppListFragment extends Fragment {
    public AppListFragment() {

    }

    // Implementation for help class that hold the application info for using in ListView
    static class AppInfo implements Serializable, Parcelable {
        public String label; // Name of application
        public Drawable icon; // The icon of application
        public PackageInfo packageInfo; // Class that hold important application's infomation

        /**
         * Reads fields in the order writeToParcel writes them, label then packageInfo; icon is
         * never parcelled, so it stays null in a copy built here.
         */
        protected AppInfo(Parcel in) {
            label = in.readString();
            packageInfo = in.readParcelable(PackageInfo.class.getClassLoader());
        }

        /**
         * Required by the Parcelable contract; getParcelable on the receiving side uses it to
         * rebuild an AppInfo.
         */
        public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
            @Override
            public AppInfo createFromParcel(Parcel in) {
                return new AppInfo(in);
            }

            @Override
            public AppInfo[] newArray(int size) {
                return new AppInfo[size];
            }
        };

        public AppInfo() {

        }

        @Override
        public int describeContents() {
            // 0 means the parcelled content holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(label);
            dest.writeParcelable(packageInfo, flags);
        }
    }

    // Function for load application avaiable on the system
    private ArrayList<AppInfo> loadApps(boolean showOnlyDownloadApps) {
        // The list of application
        ArrayList<AppInfo> apps = new ArrayList<>();

        // Get a list of application installed
        List<PackageInfo> packageList = getActivity().getPackageManager().getInstalledPackages(0);

        // Get a data from list and add into AppInfo
        for(int i = 0; i < packageList.size(); i++) {
            PackageInfo packageInfo = packageList.get(i);

            // With the flag set, packages marked as system apps or as updated system apps are
            // skipped, leaving user-installed ones; populateList passes showAll here, so showAll
            // true gives this reduced set.
            if(showOnlyDownloadApps) {
                if((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ||
                        (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0){
                    continue;
                }
            }

            AppInfo appInfo = new AppInfo();
            // Label and icon are resolved through the PackageManager for each package, so the
            // loop's cost grows with the number of installed packages.
            appInfo.label = packageInfo.applicationInfo.loadLabel(getActivity().getPackageManager()).toString();
            appInfo.packageInfo = packageInfo;
            appInfo.icon = packageInfo.applicationInfo.loadIcon(getActivity().getPackageManager());
            // Add an application into the list
            apps.add(appInfo);
        }

        return apps;
    }

    View rootView;
    ListView appList;
    SwipeRefreshLayout refreshLayout;
    ProgressBar loadingBar;
    /**
     * Substring matched against each lowercased label with underscores turned into spaces; the
     * empty default matches every app.
     */
    String filter = "";
    /**
     * Starts true, so the first load already leaves system apps out; the snackbar's OK action
     * flips it.
     */
    boolean showAll = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tab_fragment_apps, container, false);

        // Set up list view
        appList = rootView.findViewById(R.id.listApps);
        loadingBar = rootView.findViewById(R.id.progressLoadingApps);
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout_apps);
        refreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
        );

        // Posting defers the first load until after onCreateView has returned, running it on the
        // UI thread.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                populateList();
            }
        });

        // Set up callback for refresh
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // populateList runs synchronously on the UI thread, so the spinner is switched on
                // and off around a blocking load.
                refreshLayout.setRefreshing(true);
                populateList();
                refreshLayout.setRefreshing(false);
            }
        });

        // Disable refresh when list was not stuck on top most positioin
        appList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int
                    visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only while the first row is the topmost visible one,
                // so a downward swipe further down the list scrolls instead of reloading.
                AppListFragment.this.refreshLayout.setEnabled(firstVisibleItem == 0);
            }
        });

        FloatingActionButton fab = rootView.findViewById(R.id.fab_apps);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hint string is picked from the current showAll; tapping the button alone
                // changes nothing, only OK toggles the flag and reloads.
                final Snackbar snackbar = Snackbar.make(view,
                        showAll ? R.string.fragment_app_hint_show_all : R.string.fragment_app_hint_show_installed, Snackbar.LENGTH_LONG);
                View barView = snackbar.getView();
                barView.setBackgroundColor(AppListFragment.this.getResources().getColor(R.color.colorPrimary));
                TextView text = barView.findViewById(R.id.snackbar_text);
                text.setTextColor(Color.WHITE);

                snackbar.setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackbar.dismiss();
                        showAll = !showAll;
                        populateList();
                    }
                });
                snackbar.show();
            }
        });

        return rootView;
    }

    // Function for populating list appInfo every time old one gone
    public void populateList() {
        // Get all information
        ArrayList<ListItem> appsInfo = new ArrayList<>();
        final ArrayList<AppInfo> apps = loadApps(showAll);
        Drawable infoDrawable = getResources().getDrawable(R.drawable.ic_empty);
        String label = "        " + getString(R.string.fragment_app_number_of_apps) + " ";
        // Row 0 is the header: eight leading spaces pad its label, and its count is apps.size()
        // before the text filter, so 120 loaded apps with 5 matching still shows 120.
        appsInfo.add(new ListItem(label, Integer.toString(apps.size()), infoDrawable));
        for(int i = 0; i < apps.size(); i++) {
            String currentAppLabel = apps.get(i).label.toLowerCase();
            // Underscores become spaces so a filter such as "my app" matches a label "My_App"; the
            // filter itself is lowercased in place on each pass.
            currentAppLabel = currentAppLabel.replace('_', ' ');
            if(currentAppLabel.contains(filter = filter.toLowerCase())) {
                appsInfo.add(new ListItem(apps.get(i).label, " ", apps.get(i).icon));
            }
        }

        // A new adapter and click listener are created on every call; the listener captures this
        // call's apps list.
        ItemAdapter adapter = new ItemAdapter(getContext(), R.layout
                .tab_itemview_apps, appsInfo);
        // App rows carry their icons, and the count row carries ic_empty.
        adapter.setShowIcons(true);
        appList.setAdapter(adapter);
        appList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The first row only shows the number of apps
                if(i == 0) {
                    return;
                }
                // The tapped row is matched back to an AppInfo by its visible title text; when
                // several apps share a label, each match rewrites the same "AppInfo" extra and the
                // last one remains.
                String label = ((TextView)(view.findViewById(R.id.textTitle))).getText().toString();
                // Sending a data from AppInfo to ActivityApps
                Intent intent = new Intent();
                for(int j = 0; j < apps.size(); j++)
                    if(apps.get(j).label.equals(label)) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("AppInfo", apps.get(j));
                        bundle.setClassLoader(AppInfo.class.getClassLoader());
                        intent.putExtras(bundle);
                    }

                // Explicit component named by class within this package; if no label matched,
                // ActivityApps starts without an AppInfo extra.
                intent.setClassName("com.soldavio.vamspka20.systemmonitorinfopro", "com.soldavio.vamspka20.systemmonitorinfopro.ActivityApps");
                startActivity(intent);
            }
        });
        // Hidden after the first fill; later reloads do not show it again.
        loadingBar.setVisibility(View.INVISIBLE);
    }
}
