/*
 * Shows Wi-Fi and mobile connection status in a pull-to-refresh list. It is built from the active
 * network reported by ConnectivityManager and, when that network is Wi-Fi, from the connection
 * details in WifiManager. onCreateView inflates the layout into contentView and posts the first
 * load, and each swipe calls loadNetworkInfo again. The load itself is posted to a Handler, so the
 * list is rebuilt on a later turn of the main message loop rather than inside the call.
 */
package com.soldavio.vamspka20.systemmonitorinfopro;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

public class NetworkFragment extends Fragment {
    SwipeRefreshLayout swipeRefresh;
    View contentView;

    /**
     * The Handler is bound to the calling thread's Looper, which is the main thread for both
     * callers here, so the runnable touches views on that thread. With the 1 ms delay the caller
     * returns before any rows exist.
     */
    private void loadNetworkInfo() {
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {

                ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                // This is null when there is no active network. That case goes to the else branch
                // below, which marks both sections Not Connected.
                NetworkInfo nInfo = cm.getActiveNetworkInfo();

                //  network list
                ArrayList<ListItem> listItem = new ArrayList<>();

                // wi-fi status
                listItem.add(new ListItem("* WIFI Information:", " "));

                // connection
                if (nInfo != null) {
                    // Both sections are decided from this single type name, compared
                    // case-insensitively with "wifi" and "mobile", so at most one of them reports
                    // Connected.
                    String ntype = nInfo.getTypeName();

                    if (ntype.equalsIgnoreCase("wifi")) {
                        // WifiManager is obtained from the application context. Each following row
                        // calls getConnectionInfo again, so the values come from separate
                        // snapshots.
                        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        listItem.add(new ListItem("Status", (nInfo.isConnected() ? "Connected" : "Disconnected")));
                        // RSSI is the received signal strength in dBm, normally a negative number
                        // such as -55.
                        listItem.add(new ListItem("RSSI", Integer.toString(wifiManager.getConnectionInfo().getRssi()) + " dBm"));

                        listItem.add(new ListItem("SSID", wifiManager.getConnectionInfo().getSSID() ));
                        listItem.add(new ListItem("BSSID", wifiManager.getConnectionInfo().getBSSID() ));

                        // formatIpAddress converts the int address from getIpAddress into
                        // dotted-decimal text such as 192.168.1.10.
                        listItem.add(new ListItem("IPv4", Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress())));

                        // getFrequency exists only from API 21 (Lollipop), so older devices omit
                        // the Frequency row.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        {
                            listItem.add(new ListItem("Frequency", Integer.toString( wifiManager.getConnectionInfo().getFrequency()) + " Mhz") );
                        }
                        listItem.add(new ListItem("Link Speed", Integer.toString(wifiManager.getConnectionInfo().getLinkSpeed()) + " Mbps") );
                        listItem.add(new ListItem("Is Roaming", (nInfo.isRoaming() ? "Yes":"No") ));
                    } else {
                        listItem.add(new ListItem("Status", ("Not Connected")) );
                    }

                    // cellular status
                    listItem.add(new ListItem("* Mobile Information:", " "));

                    if (ntype.equalsIgnoreCase("mobile")) {
                        listItem.add(new ListItem("Status", ("Connected")));
                    } else {
                        listItem.add(new ListItem("Status", ("Not Connected")));
                    }

                    // no connection
                } else {
                    // The Wi-Fi header row was already added above, so this Status row sits under
                    // it, before the mobile header.
                    listItem.add(new ListItem("Status", ("Not Connected")));

                    // cellular status
                    listItem.add(new ListItem("* Mobile Information:", " "));
                    listItem.add(new ListItem("Status", ("Not Connected")));
                }

                // add list items
                ItemAdapter adapter = new ItemAdapter(getContext(), R.layout.tab_itemview, listItem);
                ListView listView = contentView.findViewById(R.id.listNetwork);
                listView.setAdapter(adapter);
            }
        }, 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.tab_fragment_network, container, false);
        contentView = rootView;

        // ************* Tab Fragment Swipe  *************
        swipeRefresh = contentView.findViewById( R.id.swipe_refresh_layout_network );
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Init Refresh Start
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                loadNetworkInfo();
            }
        });
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        swipeRefresh.setRefreshing( true );

                        //do refreshing here
                        loadNetworkInfo();

                        // loadNetworkInfo only posts its work, so the spinner is cleared here
                        // before the new rows are bound.
                        swipeRefresh.setRefreshing( false );
                    }
                }
        );
        // end Swipe

        return rootView;
    }
}
