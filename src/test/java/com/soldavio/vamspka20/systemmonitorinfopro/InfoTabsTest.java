/*
 * Robolectric tests of each information tab on the main screen. Each test sets platform state
 * through Robolectric shadows or files, starts ActivityMain through Screens and compares one tab's
 * rows as "title: content" text. Some tests also pull to refresh or tap buttons and snackbar
 * actions, then check the change. The thermal tests cover the stored flag that hides that tab on
 * later starts, and the About test covers the flag that hides About.
 */
package com.soldavio.vamspka20.systemmonitorinfopro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class InfoTabsTest {
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void switchOn() throws Exception {
        standin.Device.switchOn(app);
    }

    @Test
    public void deviceTabShowsBuildIdentity() throws Exception {
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Rocket x1");
        ShadowBuild.setHardware("qcom");
        // Mixed-case values come back upper-cased, and the Device row joins manufacturer and
        // model.
        assertEquals(Arrays.asList("Device: ACME Rocket x1", "Manufacturer: ACME", "Hardware: QCOM", "Model: ROCKET X1"),
                Screens.rows(Screens.start(), "Device"));
    }

    @Test
    public void systemTabCountsTestKeysAsRooted() throws Exception {
        ShadowBuild.setBrand("acme");
        // The test-keys build tag alone is enough for the tab to report the device as rooted.
        ShadowBuild.setTags("test-keys");
        List<String> rows = Screens.rows(Screens.start(), "System");
        assertEquals("Brand: ACME", rows.get(0));
        assertTrue(rows.contains("API Level: " + Build.VERSION.SDK_INT));
        assertTrue(rows.contains("Rooted: Yes"));
    }

    @Test
    public void cpuTabShowsAbisAndOneRowPerCore() throws Exception {
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a", "armeabi-v7a", "armeabi"});
        List<String> rows = Screens.rows(Screens.start(), "CPU");
        // ABIs are joined with ", " in the order the build reports them.
        assertEquals("Supported CPU ABI: arm64-v8a, armeabi-v7a, armeabi", rows.get(1));
        // N/A is allowed because the machine running the test may have no readable temperature.
        assertTrue(rows.get(2), rows.get(2).matches("CPU Temperature: (N/A|\\d+(\\.\\d+)?) ℃"));
        int cores = Runtime.getRuntime().availableProcessors();
        assertEquals("CPU Core: " + cores, rows.get(3));
        // Five fixed rows plus one per core: with 4 cores that is 9 rows, with core rows at 5 to
        // 8, each giving a frequency range in MHz.
        assertEquals(5 + cores, rows.size());
        for (int i = 0; i < cores; i++) {
            assertTrue(rows.get(5 + i), rows.get(5 + i).matches("\\* CPU_" + i + ": \\d+ - \\d+ Mhz"));
        }
    }

    @Test
    public void memoryTabShowsRamInMegabytes() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 1500000000L;
        memory.availMem = 3221225472L;
        memory.lowMemory = true;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        List<String> rows = Screens.rows(Screens.start(), "Memory");
        // Megabytes are 2^20 bytes: 1500000000 / 1048576 = 1430.511, shown as 1430.51, and
        // 3221225472 / 1048576 = exactly 3072, shown as 3072.0.
        assertEquals(Arrays.asList("Total RAM: 1430.51 MB", "Free  RAM: 3072.0 MB", "Low Mem: Yes"), rows.subList(0, 3));
        // Gigabytes are 2^30 bytes, rounded to two decimals the same way as the tab.
        double storage = Math.round(Environment.getExternalStorageDirectory().getTotalSpace() / (float) 1073741824 * 100.0) / 100.0;
        assertTrue(rows.contains("Total Internal Storage: " + storage + " GB"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void displayTabShowsTheRealScreen() throws Exception {
        List<String> rows = Screens.rows(Screens.start(), "Display");
        // xxhdpi is 3x, so 360 x 640 dp is 1080 x 1920 px at 480 dpi. The ratio 1920 / 1080 = 1.78
        // shows as 1.8. The diagonal sqrt(1080² + 1920²) = 2202.9 px, divided by 480, is 4.59 in,
        // shown as 4.6.
        assertTrue(rows.containsAll(Arrays.asList("Resolution: 1080 x 1920", "Ratio: 1.8", "DPI: 480", "Size: 4.6 Inch")));
    }

    static void plugBattery(Context context, int status, int plugged, int health) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_STATUS, status);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 128);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 255);
        battery.putExtra(BatteryManager.EXTRA_HEALTH, health);
        // Level 128 of scale 255 is 50.2%, shown as 50%; temperature is in tenths of a degree, so
        // 325 is 32.5, shown as 32.
        battery.putExtra(BatteryManager.EXTRA_TEMPERATURE, 325);
        // Sticky, so a receiver registered later still gets this last value.
        context.sendStickyBroadcast(battery);
    }

    @Test
    public void batteryTabShowsTheBatteryAndRefreshes() throws Exception {
        plugBattery(app, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_HEALTH_OVERHEAT);
        ActivityMain main = Screens.start();
        List<String> rows = Screens.rows(main, "Battery");
        assertEquals(Arrays.asList("Status: Charging", "Charge Source: AC", "Level: 50%", "Health: OVERHEAT"), rows.subList(0, 4));
        assertTrue(rows.contains("Temperature: 32 ℃"));

        plugBattery(app, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 99);
        Screens.pullToRefresh(Screens.show(main, "Battery"));
        // With plugged 0 the Charge Source row is gone, so Level follows Status; the unknown
        // health code 99 is shown with its number.
        assertEquals(Arrays.asList("Status: Not Charging", "Level: 50%", "Health: UNKNOWN 99"), Screens.rows(main, "Battery").subList(0, 3));
    }

    @Test
    public void networkTabShowsWifiDetailsOrNotConnected() throws Exception {
        ActivityMain main = Screens.start();
        Properties device = standin.Device.data();
        List<String> rows = Screens.rows(main, "Network");
        // Expected Wi-Fi values come from the same device data the app reads, and the SSID keeps
        // its quotes.
        assertEquals(Arrays.asList("* WIFI Information:: ", "Status: Connected", "RSSI: " + device.getProperty("wifi.rssi") + " dBm",
                "SSID: \"" + device.getProperty("wifi.ssid") + "\"", "BSSID: " + device.getProperty("wifi.bssid"),
                "IPv4: " + device.getProperty("wifi.ip")), rows.subList(0, 6));
        // The last row is the mobile section's status.
        assertEquals("Status: Not Connected", rows.get(rows.size() - 1));

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Screens.pullToRefresh(Screens.show(main, "Network"));
        // With no active network, both sections fall back to Not Connected after the refresh.
        assertEquals(Arrays.asList("* WIFI Information:: ", "Status: Not Connected", "* Mobile Information:: ",
                "Status: Not Connected"), Screens.rows(main, "Network"));
    }

    @Test
    public void thermalTabShowsZonesSortedByTypeOrTheNote() throws Exception {
        ActivityMain main = Screens.start();
        List<String> rows = Screens.rows(main, "Thermal");
        // The tab shows only the note when no zone could be read, and the flag must then be stored
        // as false.
        if (rows.equals(Arrays.asList("* NOTE: Thermal Is Not Available"))) {
            assertFalse(main.getPreferences(Context.MODE_PRIVATE).getBoolean("IsCanReadThermalValue", true));
        } else {
            for (int i = 0; i < rows.size(); i++) {
                assertTrue(rows.get(i), rows.get(i).matches(".*: \\d+(\\.\\d*)? ℃"));
                // Rows begin with the zone type, so this ascending text order means zones are
                // sorted by type.
                assertTrue(i == 0 || rows.get(i - 1).compareTo(rows.get(i)) <= 0);
            }
        }
    }

    @Test
    public void openingTheAppAgainListsEachThermalZoneOnce() throws Exception {
        ActivityMain first = Screens.start();
        List<String> zones = keys(Screens.rows(first, "Thermal"));
        // A zone that the machine lacks, found by an earlier listing
        File zone = new File(app.getCacheDir(), "thermal/thermal_zone9");
        zone.mkdirs();
        Files.write(new File(zone, "temp").toPath(), "41000".getBytes());
        Files.write(new File(zone, "type").toPath(), "test-zone".getBytes());
        // Listing the zone's parent folder makes this zone part of an earlier listing; any result
        // carried over from that listing would appear as an extra zone on the next start.
        FileUtils.listDirectories(zone.getParent(), false);
        // On a machine without zones, the first start hid the tab for the next one
        first.getPreferences(Context.MODE_PRIVATE).edit().putBoolean("IsCanReadThermalValue", true).commit();
        // The flag is reset to true so the second start shows Thermal even on a machine without
        // zones.
        assertEquals(zones, keys(Screens.rows(Screens.start(), "Thermal")));
    }

    static List<String> keys(List<String> rows) {
        // Keeps the text before the first ": ", so temperatures that changed between starts don't
        // affect the comparison.
        return rows.stream().map(row -> row.split(": ")[0]).toList();
    }

    @Test
    public void unreadableThermalHidesTheTabOnTheNextStart() throws Exception {
        Screens.start().getPreferences(Context.MODE_PRIVATE).edit().putBoolean("IsCanReadThermalValue", false).commit();
        // The stored false is read in ActivityMain.onCreate, so the next start adds no Thermal
        // tab.
        assertFalse(Screens.titles(Screens.start()).contains("Thermal"));
    }

    @Test
    public void sensorsTabListsEachSensorAndShowsTheHint() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf(barometer).setName("Barometer");
        shadowOf(sensors).addSensor(barometer);
        ActivityMain main = Screens.start();
        List<String> rows = Screens.rows(main, "Sensors");
        assertEquals("* Number Of Sensors: " + sensors.getSensorList(Sensor.TYPE_ALL).size(), rows.get(0));
        assertEquals(sensors.getSensorList(Sensor.TYPE_ALL).size() + 1, rows.size());
        // Row 0 is the count and sensors are numbered from 0, so the barometer added last gets
        // rows.size() - 2; with 5 sensors there are 6 rows, ending "4: Barometer".
        assertEquals((rows.size() - 2) + ": Barometer", rows.get(rows.size() - 1));

        Screens.find(Screens.show(main, "Sensors"), FloatingActionButton.class).performClick();
        Screens.idle();
        // idle runs the posted work that shows the snackbar before its text is read.
        assertEquals(app.getString(R.string.fragment_sensor_hint), ((TextView) main.findViewById(R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void appsTabListsDownloadedAppsWithIconsAndOkSwitchesToAll() throws Exception {
        Screens.installApp("com.example.settings", "Settings", ApplicationInfo.FLAG_SYSTEM);
        Screens.installApp("com.example.calculator", "Calculator", 0);
        ActivityMain main = Screens.start();
        List<String> rows = Screens.rows(main, "Apps");
        // The system-flagged package is left out, so the count of 2 is the app under test plus
        // Calculator; the content after ": " is empty.
        assertEquals(Arrays.asList("Number Of Apps: 2", "System Monitor Info Pro: ", "Calculator: "), rows);
        View tab = Screens.show(main, "Apps");
        ListAdapter adapter = Screens.list(tab).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every row, including the app itself, carries an icon drawable.
            assertNotNull(((ImageView) adapter.getView(i, null, Screens.list(tab)).findViewById(R.id.imageIcon)).getDrawable());
        }

        Screens.find(tab, FloatingActionButton.class).performClick();
        Screens.idle();
        assertEquals(app.getString(R.string.fragment_app_hint_show_all), ((TextView) main.findViewById(R.id.snackbar_text)).getText().toString());
        // The snackbar action switches to all apps, which brings in the system-flagged package.
        main.findViewById(R.id.snackbar_action).performClick();
        Screens.idle();
        rows = Screens.rows(main, "Apps");
        assertEquals("Number Of Apps: 3", rows.get(0));
        assertTrue(rows.contains("Settings: "));
    }

    @Test
    public void featuresTabListsEveryNamedFeatureSorted() throws Exception {
        PackageManager packages = app.getPackageManager();
        shadowOf(packages).clearSystemAvailableFeatures();
        // The last reported feature is the nameless OpenGL ES version
        for (String name : new String[] {"b.feature", "C.feature", "a.feature", null}) {
            FeatureInfo feature = new FeatureInfo();
            feature.name = name;
            shadowOf(packages).addSystemAvailableFeature(feature);
        }
        // The nameless entry is left out and the rest sort ignoring case: a, b, C, although C
        // comes before a in character order. Numbering starts at 0 after the header row, whose
        // title is empty.
        assertEquals(Arrays.asList(": More About System Features", "a.feature: 0", "b.feature: 1", "C.feature: 2"),
                Screens.rows(Screens.start(), "Features"));
    }

    @Test
    public void sharedLibsTabListsEveryNameSorted() throws Exception {
        PackageManager packages = app.getPackageManager();
        shadowOf(packages).clearSystemSharedLibraryNames();
        for (String name : new String[] {"zlib", "Alpha", "beta"}) {
            shadowOf(packages).addSystemSharedLibraryName(name);
        }
        // Same rules as features: case is ignored, so Alpha, beta, zlib.
        assertEquals(Arrays.asList(": More About Shared Libraries", "Alpha: 0", "beta: 1", "zlib: 2"),
                Screens.rows(Screens.start(), "Shared Libs"));
    }

    @Test
    public void aboutTabSendsFeedbackAndItsSwitchHidesItForGood() throws Exception {
        ActivityMain main = Screens.start();
        View about = Screens.show(main, "About");
        // The About text shows where screen captures are stored under external storage.
        assertEquals("* Screen Capture: Store at \n\"" + Environment.getExternalStorageDirectory() + "/SystemMonitorPro\"",
                ((TextView) about.findViewById(R.id.textView8)).getText().toString());
        View logo = about.findViewById(R.id.imageViewAboutFeedbackLogo);
        logo.performClick();
        // Tapping the logo starts a scale animation on it.
        assertTrue(logo.getAnimation() instanceof ScaleAnimation);
        about.findViewById(R.id.fab).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The floating button starts a send intent with exactly one recipient.
        assertArrayEquals(new String[] {"feedback@app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN on the switch is enough to hide the tab; idle then runs the posted
        // work.
        about.findViewById(R.id.switchHideAbout).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Screens.idle();
        // The tab leaves the running screen at once.
        assertFalse(Screens.titles(main).contains("About"));
        assertTrue(main.getPreferences(Context.MODE_PRIVATE).getBoolean("HideAboutFeedBack", false));
        // The stored flag also keeps About out on the next start.
        assertFalse(Screens.titles(Screens.start()).contains("About"));
    }
}
