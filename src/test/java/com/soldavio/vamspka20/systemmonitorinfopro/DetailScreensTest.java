/*
 * Robolectric tests for the detail activities opened from list rows: sensor details and app
 * details. The tap helper starts the main screen, shows a tab, clicks each matching row and builds
 * the activity from the intent that was started. The choose helper feeds spinner selections
 * straight to the listener. The swipe helper moves a finger just past a third of the screen width.
 * The tests check the texts shown, the intents and toasts produced, and that the close button or a
 * swipe finishes the activity.
 */
package com.soldavio.vamspka20.systemmonitorinfopro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.soldavio.vamspka20.systemmonitorinfopro.Screens.text;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {
    Application app = RuntimeEnvironment.getApplication();
    SensorManager sensors;

    @Before
    public void switchOn() throws Exception {
        standin.Device.switchOn(app);
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    }

    /** Taps the tab's row whose title or content is the text, and starts the activity that it asks for. */
    static <T extends Activity> T tap(String tab, String text, Class<T> type) throws Exception {
        ActivityMain main = Screens.start();
        ListView list = Screens.list(Screens.show(main, tab));
        // Starts at 1 because row 0 holds the tab's count line, such as the number of apps or
        // sensors, which opens nothing.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.textTitle).equals(text) || text(row, R.id.textContent).equals(text)) {
                // Goes through the list's item click listener, as a user's tap would.
                list.performItemClick(row, i, i);
            }
        }
        // The started intent must name the expected class before anything is built from it, so a
        // row that opens the wrong screen fails here.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume with that same intent, so the activity reads its
        // extras as it would when the app starts it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A horizontal move wider than a third of the screen finishes the activity. */
    static void swipe(Activity activity) {
        long now = SystemClock.uptimeMillis();
        // For a display 1080 px wide this gives 360 + 5 = 365, so the move from x 5 to x 370
        // covers 5 px more than a third.
        float wide = activity.getWindowManager().getDefaultDisplay().getWidth() / 3f + 5;
        // Both events share one timestamp and y = 50, so the move is purely horizontal.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 50, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5 + wide, 50, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sensorDetailsShowLiveReadingsOfItsTypeOnly() throws Exception {
        ActivitySensors details = tap("Sensors", "Stand-in Accelerometer", ActivitySensors.class);
        assertEquals("Stand-in Accelerometer", text(details.getWindow().getDecorView(), R.id.textSensorTitle));
        // The sensor's reported maximum range, 0.0, is shown with the acceleration unit.
        assertEquals("0.0 m/s\u00B2", text(details.getWindow().getDecorView(), R.id.textLightMaxRange));
        assertEquals("No", text(details.getWindow().getDecorView(), R.id.textLightWakeup));

        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The shadow delivers the event to every registered listener, so the rows change only if
        // the activity registered itself for the accelerometer.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {1.5f, -2f, 9.80665f}).build());
        // The third value row becomes visible for a three-axis reading.
        assertEquals(View.VISIBLE, details.findViewById(R.id.textSensorValue2).getVisibility());
        assertEquals("X:  1.5 m/s\u00B2", text(details.getWindow().getDecorView(), R.id.textSensorValue0));
        // Z keeps the full float value, 9.80665, with no rounding.
        assertEquals("Z:  9.80665 m/s\u00B2", text(details.getWindow().getDecorView(), R.id.textSensorValue2));

        // A light reading is passed straight to the listener; X still showing 1.5 below proves
        // that events of another sensor type are ignored.
        details.onSensorChanged(SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_LIGHT), new float[] {300f}).build());
        assertEquals("X:  1.5 m/s\u00B2", text(details.getWindow().getDecorView(), R.id.textSensorValue0));

        details.findViewById(R.id.close_activity_sensors).performClick();
        assertTrue(details.isFinishing());
    }

    @Test
    public void missingSensorIsNotAvailableAndWideSwipeCloses() {
        // Relies on no proximity sensor being present, so the activity falls back to its
        // not-available title.
        Intent intent = new Intent(app, ActivitySensors.class).putExtra("sensorType", Sensor.TYPE_PROXIMITY);
        ActivitySensors details = Robolectric.buildActivity(ActivitySensors.class, intent).setup().get();
        assertEquals("This Sensor Is Not Available", text(details.getWindow().getDecorView(), R.id.textSensorTitle));
        swipe(details);
    }

    /**
     * Chooses the spinner entry with this title, as a device's spinner reports it (Robolectric's
     * spinner reports no view). The layout's own first selection has been ignored by then.
     */
    static void choose(ActivityApps details, String title) {
        Spinner spinner = details.findViewById(R.id.spinnerAppSetting);
        // The layout's first selection must already have been skipped, or a choice made here could
        // be taken for it and ignored.
        assertTrue(details.initialSelectionSkipped);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            View row = spinner.getAdapter().getView(i, null, spinner);
            if (text(row, R.id.titleSpinner).equals(title)) {
                // The listener is called directly with the row's view, since Robolectric's spinner
                // reports no selected view.
                spinner.getOnItemSelectedListener().onItemSelected(spinner, row, i, i);
            }
        }
    }

    @Test
    public void appDetailsShowThePackageAndItsActions() throws Exception {
        // Flags 0 mark the package as non-system, so the Apps tab lists it without switching to
        // all apps.
        Screens.installApp("com.example.calculator", "Calculator", 0);
        ActivityApps details = tap("Apps", "Calculator", ActivityApps.class);
        View screen = details.getWindow().getDecorView();
        assertEquals("Calculator", text(screen, R.id.textTitleApp));
        assertEquals("com.example.calculator", text(screen, R.id.textAppPackage));
        assertEquals("1.0", text(screen, R.id.textAppVersionName));
        assertEquals("N/A", text(screen, R.id.textAppClassName));
        // The permission list keeps its brackets, with each entry on a line of its own.
        assertEquals("[\nandroid.permission.INTERNET, \nandroid.permission.CAMERA\n]", text(screen, R.id.textAppPermission));

        choose(details, "Open App");
        // Open App starts a view intent for the store's web page of the package.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.calculator"),
                shadowOf(details).getNextStartedActivity().getData());
        choose(details, "Uninstall App");
        Intent uninstall = shadowOf(details).getNextStartedActivity();
        // Uninstall uses the uninstall action with a package: URI naming the app.
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals(Uri.parse("package:com.example.calculator"), uninstall.getData());
        choose(details, "Setting App Info");
        // Setting App Info ends in a toast here rather than a started activity.
        assertEquals("This Application Is Not Exist", ShadowToast.getTextOfLatestToast());

        details.findViewById(R.id.close_activity_apps).performClick();
        assertTrue(details.isFinishing());
    }

    @Test
    public void downloadCopiesTheApkOrToastsTheFailure() throws Exception {
        PackageInfo calculator = Screens.installApp("com.example.calculator", "Calculator", 0);
        ActivityApps details = tap("Apps", "Calculator", ActivityApps.class);
        String backups = Environment.getExternalStorageDirectory() + "/SystemMonitorPro/BackupAPK/";
        choose(details, "Download App");
        // Without the storage grant it only asks for it
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(details).getLastRequestedPermission().requestedPermissions[0]);
        // Without the storage grant, the first choice only requests the permission and shows no
        // toast.
        assertEquals(0, ShadowToast.shownToastCount());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choose(details, "Download App");
        // The failure message is followed directly by the backup folder path, because no APK
        // exists yet at the package's source path.
        assertEquals("Failed: Apk is not exist." + backups, ShadowToast.getTextOfLatestToast());

        // Writing bytes at publicSourceDir gives the copy a source, so the next choice succeeds.
        Files.write(new File(calculator.applicationInfo.publicSourceDir).toPath(), "apk".getBytes());
        choose(details, "Download App");
        assertEquals("APK is stored at: " + backups, ShadowToast.getTextOfLatestToast());
        File[] copies = new File(backups).listFiles();
        assertEquals(1, copies.length);
        // Exactly one copy exists, and its name begins with the label and a version part.
        assertTrue(copies[0].getName().startsWith("Calculator_version_1.0.0_"));
        swipe(details);
    }

    @Test
    public void storeOpensTheStoreAppWhenInstalledElseTheWebPage() throws Exception {
        Screens.installApp("com.example.calculator", "Calculator", 0);
        ActivityApps details = tap("Apps", "Calculator", ActivityApps.class);
        choose(details, "Open It On Store");
        // With no store app installed, the page opens over https.
        assertEquals("https", shadowOf(details).getNextStartedActivity().getData().getScheme());
        Screens.installApp("com.android.vending", "Store", 0);
        choose(details, "Open It On Store");
        // Once com.android.vending is installed, the market scheme is used instead.
        assertEquals(Uri.parse("market://details?id=com.example.calculator"), shadowOf(details).getNextStartedActivity().getData());
    }
}
