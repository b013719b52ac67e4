/*
 * Exercises the floating monitor overlays that the main screen's menu starts. For each monitor, a
 * test clicks its menu entry, builds the service from the recorded start intent and takes the
 * newest window-manager view as its overlay. It then checks the figures shown, drags the overlay
 * and closes it. Other tests check that services destroyed by the system end their polling
 * threads, and that refused overlay permission starts nothing until granted. They also check that
 * the screen-capture path writes a PNG only when the capture grant is given. No device data is
 * loaded here; the RAM test sets its own memory info.
 */
package com.soldavio.vamspka20.systemmonitorinfopro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.soldavio.vamspka20.systemmonitorinfopro.Screens.text;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OverlaysTest {
    Application app = RuntimeEnvironment.getApplication();
    ActivityMain main;
    /**
     * Holds the controllers of services created by this test. A test that destroys one removes it
     * first, so closeServices only destroys what is left.
     */
    List<ServiceController<? extends Service>> started = new ArrayList<>();

    @Before
    public void start() throws Exception {
        // Overlay permission is granted by default; the refused-permission test turns it off
        // again.
        ShadowSettings.setCanDrawOverlays(true);
        main = Screens.start();
    }

    @After
    public void closeServices() {
        for (ServiceController<? extends Service> controller : started) {
            controller.destroy();
        }
    }

    /**
     * clickMenuItem takes a menu item id, so the monitor's index in ActivityMain.monitors serves
     * as that id; the index is -1 when the monitor is absent.
     */
    static int menuEntry(Class<?> monitor) {
        return Arrays.asList(ActivityMain.monitors).indexOf(monitor);
    }

    /** Creates the service that the main screen started, as the system would. */
    <T extends Service> T create(Class<T> monitor) {
        // Robolectric records startService calls instead of running them; the next recorded intent
        // must name this monitor.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(monitor.getName(), intent.getComponent().getClassName());
        // Only onCreate runs, so open() expects the overlay to have been added by then.
        ServiceController<T> controller = Robolectric.buildService(monitor, intent).create();
        started.add(controller);
        return controller.get();
    }

    /** Chooses the monitor's menu entry; its overlay is added to the window manager. */
    <T extends Service> T open(Class<T> monitor, View[] overlay) throws Exception {
        shadowOf(main).clickMenuItem(menuEntry(monitor));
        T service = create(monitor);
        // The overlay is taken to be the last view added to the window manager; the close-button
        // lookup confirms it is a monitor overlay.
        overlay[0] = windowViews().get(windowViews().size() - 1);
        assertTrue(overlay[0].findViewById(R.id.imageButtonClose) != null);
        // Let the polling threads post their texts
        Thread.sleep(700);
        // Runs the main-looper work queued during the wait, so the posted texts reach the views
        // before they are read.
        Screens.idle();
        return service;
    }

    List<View> windowViews() {
        // Robolectric's window manager keeps the views added to it, in order; removed views drop
        // out of this list.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * Finds any live thread with a stack frame whose class name starts with the monitor's name,
     * which also matches nested classes such as ServiceMonitorCPU$1. Returns null when no such
     * thread is running.
     */
    static Thread pollingThread(Class<?> monitor) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().startsWith(monitor.getName())) return thread;
            }
        }
        return null;
    }

    /** Drags the overlay by (60, 30), then closes it: the service stops and its thread ends. */
    void dragThenClose(Service service, View overlay, WindowManager.LayoutParams params) throws Exception {
        // The finger moves from (100,100) to (160,130), so the overlay must shift by +60 and +30;
        // for example, a start at (0,0) must end at (60,30).
        int x = params.x, y = params.y;
        long now = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 160, 130, 0));
        assertEquals(x + 60, params.x);
        assertEquals(y + 30, params.y);

        // The screen-capture overlay alone has no polling thread
        Thread thread = pollingThread(service.getClass());
        // Every monitor except screen capture must still have a polling thread when it is closed.
        assertEquals(thread == null, service instanceof ServiceMonitorScreenCapture);
        overlay.findViewById(R.id.imageButtonClose).performClick();
        // Closing through the button must stop the service itself; its thread then gets up to two
        // seconds to end.
        assertTrue(shadowOf(service).isStoppedBySelf());
        if (thread != null) {
            thread.join(2000);
            assertFalse(thread.isAlive());
        }
        Screens.idle();
        // The controller is removed before destroy so that closeServices does not destroy it
        // twice. After destroy, the overlay must be gone from the window manager.
        started.remove(started.size() - 1).destroy();
        assertFalse(windowViews().contains(overlay));
    }

    @Test
    public void cpuOverlayShowsEachCoreInMegahertz() throws Exception {
        View[] overlay = new View[1];
        ServiceMonitorCPU service = open(ServiceMonitorCPU.class, overlay);
        int cores = Runtime.getRuntime().availableProcessors();
        // One line per available processor. For example, with 4 processors the column has 4 lines,
        // the first starting with CPU0.
        assertEquals(cores, text(overlay[0], R.id.textViewCPUCoreNumber).split("\n").length);
        assertTrue(text(overlay[0], R.id.textViewCPUCoreNumber).startsWith("CPU0"));
        for (int id : new int[] {R.id.textViewCPUMin, R.id.textViewCPUCurrent, R.id.textViewCPUMax}) {
            // Each column holds only digits, one number per line; the pattern also accepts an
            // empty text.
            assertTrue(text(overlay[0], id).matches("(\\d+\\n?)*"));
        }
        // The expectation follows the host's real file: the max column is filled only where cpu0's
        // maximum frequency is readable.
        boolean cpufreq = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq").canRead();
        assertEquals(cpufreq, !text(overlay[0], R.id.textViewCPUMax).isEmpty());
        dragThenClose(service, overlay[0], service.layoutParams);
    }

    @Test
    public void ramOverlayShowsMemoryInMebibytes() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Sets 4096 MiB total and 1024 MiB available, as shifts by 20 bits; used is their
        // difference, so the overlay must show 4096, 3072 and 1024.
        memory.totalMem = 4096L << 20;
        memory.availMem = 1024L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        View[] overlay = new View[1];
        ServiceMonitorRAM service = open(ServiceMonitorRAM.class, overlay);
        assertEquals("4096", text(overlay[0], R.id.textViewRAMTotal));
        assertEquals("3072", text(overlay[0], R.id.textViewRAMUsed));
        assertEquals("1024", text(overlay[0], R.id.textViewRamFree));
        dragThenClose(service, overlay[0], service.layoutParams);
    }

    @Test
    public void gpuOverlayShowsNotAvailableWithoutClockFiles() throws Exception {
        View[] overlay = new View[1];
        ServiceMonitorGPU service = open(ServiceMonitorGPU.class, overlay);
        for (int id : new int[] {R.id.textViewGPUMax, R.id.textViewGPUCurrent, R.id.textViewGPUMin}) {
            assertEquals("N/A", text(overlay[0], id));
        }
        dragThenClose(service, overlay[0], service.layoutParams);
    }

    @Test
    public void storageOverlayShowsExternalStorageInMebibytes() throws Exception {
        View[] overlay = new View[1];
        ServiceMonitorInternalStorage service = open(ServiceMonitorInternalStorage.class, overlay);
        // The total is in whole MiB of 1048576 bytes, truncated.
        long total = Environment.getExternalStorageDirectory().getTotalSpace() / 1048576;
        assertEquals(Long.toString(total), text(overlay[0], R.id.textViewDiskTotal));
        long usedAndFree = Long.parseLong(text(overlay[0], R.id.textViewDiskUsed)) + Long.parseLong(text(overlay[0], R.id.textViewDiskFree));
        // Used and free are each truncated, so their sum may fall one short of the total. For
        // example, 10.6 and 20.6 MiB show 10 and 20, summing to 30 against a total of 31.
        assertTrue(usedAndFree == total || usedAndFree == total - 1);
        dragThenClose(service, overlay[0], service.layoutParams);
    }

    @Test
    public void screenCaptureOverlayAsksForStorageFirst() throws Exception {
        View[] overlay = new View[1];
        ServiceMonitorScreenCapture service = open(ServiceMonitorScreenCapture.class, overlay);
        // Opening this overlay must make the main activity ask for write access to external
        // storage.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // A drag that starts on the capture button moves the overlay and opens no capture
        int x = service.layoutParams.x;
        View button = overlay[0].findViewById(R.id.imageButton);
        long now = SystemClock.uptimeMillis();
        // Drops earlier recorded activity starts, so the null check below sees only what this
        // gesture started.
        shadowOf(app).clearNextStartedActivities();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 70, 40, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 70, 40, 0));
        // Moving from (10,10) to (70,40) is +60 in x; y is not checked here.
        assertEquals(x + 60, service.layoutParams.x);
        assertNull(shadowOf(app).getNextStartedActivity());
        dragThenClose(service, overlay[0], service.layoutParams);
    }

    @Test
    public void overlaysStoppedByTheSystemEndTheirThreads() throws Exception {
        for (Class<? extends Service> monitor : Arrays.asList(ServiceMonitorCPU.class, ServiceMonitorRAM.class,
                ServiceMonitorGPU.class, ServiceMonitorInternalStorage.class)) {
            View[] overlay = new View[1];
            open(monitor, overlay);
            // The thread is looked up before destroy, while it is still running.
            Thread thread = pollingThread(monitor);
            // Destroying the controller without any close click stands for the system stopping the
            // service. The overlay must then be removed and the thread must end within two
            // seconds.
            started.remove(started.size() - 1).destroy();
            assertFalse(windowViews().contains(overlay[0]));
            thread.join(2000);
            assertFalse(monitor.getName(), thread.isAlive());
        }
    }

    @Test
    public void refusedOverlayPermissionStartsNothingUntilGranted() {
        // Without overlay permission, the click must open the system permission screen for this
        // package for a result, and start no service.
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(main).clickMenuItem(menuEntry(ServiceMonitorRAM.class));
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), asked.intent.getData());
        assertNull(shadowOf(app).getNextStartedService());

        // The result code is 0 both times, so only the permission state decides whether the RAM
        // monitor starts.
        shadowOf(main).receiveResult(asked.intent, 0, null);
        assertNull(shadowOf(app).getNextStartedService());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(asked.intent, 0, null);
        ServiceMonitorRAM service = create(ServiceMonitorRAM.class);
        // Closes the overlay; the controller stays in started and is destroyed in closeServices.
        service.closeButton.performClick();
    }

    /** Presses the screen-capture overlay's button: the capture activity starts and asks for the grant. */
    ActivityScreenCapture pressCapture(ShadowActivity.IntentForResult[] grant) throws Exception {
        View[] overlay = new View[1];
        ServiceMonitorScreenCapture service = open(ServiceMonitorScreenCapture.class, overlay);
        View button = overlay[0].findViewById(R.id.imageButton);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point with no move form a tap, which must record a start of
        // the capture activity.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        // The overlay is closed before the capture activity is built from the intent the tap
        // recorded.
        service.closeButton.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // After setup, the capture activity must at once ask for the screen-capture grant. This is
        // checked by comparing its component with that of the system's own capture intent.
        ActivityScreenCapture capture = Robolectric.buildActivity(ActivityScreenCapture.class, intent).setup().get();
        grant[0] = shadowOf(capture).getNextStartedActivityForResult();
        MediaProjectionManager projections = (MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        assertEquals(projections.createScreenCaptureIntent().getComponent(), grant[0].intent.getComponent());
        return capture;
    }

    /**
     * Native graphics mode gives real bitmaps, so the written PNG can be decoded and its size
     * compared with the display's real size.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void grantedCaptureWritesTheScreenAsPng() throws Exception {
        ShadowActivity.IntentForResult[] grant = new ShadowActivity.IntentForResult[1];
        ActivityScreenCapture capture = pressCapture(grant);
        shadowOf(capture).receiveResult(grant[0].intent, Activity.RESULT_OK, new Intent());
        // Waits for at most 200 rounds of a 10 ms sleep plus a looper idle for the capture
        // activity to finish.
        for (int i = 0; i < 200 && !capture.isFinishing(); i++) {
            Thread.sleep(10);
            Screens.idle();
        }
        assertTrue(capture.isFinishing());
        // Exactly one file must exist in SystemMonitorPro; the latest toast must name its path.
        File[] files = new File(Environment.getExternalStorageDirectory(), "SystemMonitorPro").listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".png"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(files[0].getPath()));
        byte[] bytes = java.nio.file.Files.readAllBytes(files[0].toPath());
        Bitmap png = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        Point size = new Point();
        capture.getWindowManager().getDefaultDisplay().getRealSize(size);
        assertEquals(size.x, png.getWidth());
        assertEquals(size.y, png.getHeight());
    }

    @Test
    public void refusedCaptureWritesNothing() throws Exception {
        ShadowActivity.IntentForResult[] grant = new ShadowActivity.IntentForResult[1];
        ActivityScreenCapture capture = pressCapture(grant);
        // A cancelled grant must finish the activity at once and leave no SystemMonitorPro folder.
        shadowOf(capture).receiveResult(grant[0].intent, Activity.RESULT_CANCELED, null);
        assertTrue(capture.isFinishing());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "SystemMonitorPro").exists());
    }
}
