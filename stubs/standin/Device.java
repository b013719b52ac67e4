/*
 * Stand-in for the device's battery, RAM, network, sensors, system features and shared libraries,
 * which Robolectric does not have: it sends the sticky battery broadcast and sets ActivityManager's
 * memory info, the active network with its Wi-Fi details, the sensor list, the features and the
 * library names from stubs/device.properties.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Properties;

public class Device {
    static final String DATA = "stubs/device.properties";

    public static Properties data() {
        Properties data = new Properties();
        try (FileReader reader = new FileReader(DATA)) {
            data.load(reader);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + DATA, e);
        }
        return data;
    }

    public static void switchOn(Context context) throws IOException {
        Properties data = data();
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        String[][] extras = {{BatteryManager.EXTRA_STATUS, "battery.status"}, {BatteryManager.EXTRA_PLUGGED, "battery.plugged"},
                {BatteryManager.EXTRA_LEVEL, "battery.level"}, {BatteryManager.EXTRA_SCALE, "battery.scale"},
                {BatteryManager.EXTRA_HEALTH, "battery.health"}, {BatteryManager.EXTRA_VOLTAGE, "battery.voltage"},
                {BatteryManager.EXTRA_TEMPERATURE, "battery.temperature"}};
        for (String[] extra : extras) {
            battery.putExtra(extra[0], Integer.parseInt(data.getProperty(extra[1])));
        }
        battery.putExtra(BatteryManager.EXTRA_TECHNOLOGY, data.getProperty("battery.technology"));
        // The battery state goes out only once, as a sticky broadcast, so later reads always get
        // these fixed values; a real device sends a new sticky broadcast each time the battery
        // changes.
        context.sendStickyBroadcast(battery);

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = Long.parseLong(data.getProperty("memory.total"));
        memory.availMem = Long.parseLong(data.getProperty("memory.available"));
        memory.threshold = Long.parseLong(data.getProperty("memory.threshold"));
        // These memory figures stay fixed at the values in the properties, while on a device
        // ActivityManager reports the current free memory on each call.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

        String type = data.getProperty("network.type");
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type.equals("WIFI") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(network, "mTypeName", type);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(data.getProperty("wifi.ssid"));
        shadowOf(wifi).setBSSID(data.getProperty("wifi.bssid"));
        shadowOf(wifi).setInetAddress(InetAddress.getByName(data.getProperty("wifi.ip")));
        shadowOf(wifi).setRssi(Integer.parseInt(data.getProperty("wifi.rssi")));
        shadowOf(wifi).setFrequency(Integer.parseInt(data.getProperty("wifi.frequency")));
        shadowOf(wifi).setLinkSpeed(Integer.parseInt(data.getProperty("wifi.link_speed")));
        shadowOf((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        for (String entry : data.getProperty("sensors").split(",")) {
            Sensor sensor = ShadowSensor.newInstance(Integer.parseInt(entry.split(":")[0]));
            shadowOf(sensor).setName(entry.split(":")[1]);
            shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
        }
        PackageManager packageManager = context.getPackageManager();
        for (String name : data.getProperty("features").split(",")) {
            FeatureInfo feature = new FeatureInfo();
            feature.name = name;
            shadowOf(packageManager).addSystemAvailableFeature(feature);
        }
        FeatureInfo glEs = new FeatureInfo();
        glEs.reqGlEsVersion = Integer.parseInt(data.getProperty("features.gl_es_version"));
        shadowOf(packageManager).addSystemAvailableFeature(glEs);
        for (String name : data.getProperty("shared_libraries").split(",")) {
            shadowOf(packageManager).addSystemSharedLibraryName(name);
        }
    }
}
