/*
 * Runs a draggable overlay window showing the GPU maximum, current and minimum clock values read
 * from sysfs. onCreate builds the window and reads the max and min values once through
 * FileUtils.readFirstAvailable, passing lists of candidate paths. It then starts a worker that
 * re-reads the current value every 500 ms and posts all three values to the UI thread through
 * ActivityMain.instance. The volatile running flag is shared by the worker, the posted updates,
 * the close button and onDestroy; clearing it ends the loop and blocks late updates.
 */
package com.soldavio.vamspka20.systemmonitorinfopro;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ServiceMonitorGPU extends Service
{
    WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;
    ImageButton closeButton;
    TextView maxText, currentText, minText;
    LinearLayout overlayLayout;
    /**
     * Shown exactly as FileUtils.readFirstAvailable returns them, with no unit conversion;
     * currentClockValue is rewritten by the worker on each pass.
     */
    String maxClockValue = "", currentClockValue = "", minClockValue = "";
    ServiceMonitorGPU serviceInstance;
    /**
     * Volatile so that the worker thread and the posted runnables see a change made on the main
     * thread.
     */
    volatile boolean running = true;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        serviceInstance = this;
        windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        int LAYOUT_FLAG;

        // Overlay windows need TYPE_APPLICATION_OVERLAY from API 26; older versions use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        else
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        // The window is not focusable, so key input stays with the app behind it; with top-left
        // gravity, x and y are offsets from that corner.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, LAYOUT_FLAG, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = 0;
        layoutParams.y = 400;

        overlayLayout = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.overlay_gpu, null, false);

        // Lets the overlay be dragged around the screen
        overlayLayout.setOnTouchListener(new View.OnTouchListener() {
            private int startLayoutX, startLayoutY;
            private float touchDownX, touchDownY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The window follows the raw finger offset from the down point, e.g.
                        // window at (0, 400), down at (100, 500), moved to (90, 450) gives (-10,
                        // 350).
                        startLayoutX = layoutParams.x;
                        startLayoutY = layoutParams.y;
                        touchDownX = event.getRawX();
                        touchDownY = event.getRawY();
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        layoutParams.x = startLayoutX + (int) (event.getRawX() - touchDownX);
                        layoutParams.y = startLayoutY + (int) (event.getRawY() - touchDownY);
                        windowManager.updateViewLayout(overlayLayout, layoutParams);

                        return true;

                    case MotionEvent.ACTION_UP:
                        return true;
                }
                return false;
            }
        });

        maxText = overlayLayout.findViewById(R.id.textViewGPUMax);
        currentText = overlayLayout.findViewById(R.id.textViewGPUCurrent);
        minText = overlayLayout.findViewById(R.id.textViewGPUMin);
        closeButton = overlayLayout.findViewById(R.id.imageButtonClose);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stopSelf leads to onDestroy, which removes the window; clearing running here
                // also stops the loop.
                serviceInstance.stopSelf();
                running = false;
            }
        });

        // Candidate paths for each value, passed in this order to FileUtils.readFirstAvailable;
        // the arrays are final so the anonymous worker can capture currentClockPath.
        final String[] maxClockPath = {
                "/sys/kernel/gpu/gpu_max_clock",
                "/sys/devices/soc/b00000.qcom,kgsl-3d0/kgsl/kgsl-3d0/devfreq/cur_freq",
                "/sys/devices/platform/gpusysfs/gpu_max_clock",
                "/sys/devices/e8970000.mali/devfreq/gpufreq/cur_freq"
        };

        final String[] currentClockPath = {
                "/sys/kernel/gpu/gpu_clock",
                "/sys/devices/soc/b00000.qcom,kgsl-3d0/kgsl/kgsl-3d0/devfreq/cur_freq" ,
                "/sys/devices/fdb00000.qcom,kgsl-3d0/kgsl/kgsl-3d0/gpuclk",
                "/sys/devices/platform/gpusysfs/gpu_clock",
                "/sys/devices/e8970000.mali/devfreq/gpufreq/cur_freq"
        };

        final String[] minClockPath = {
                "/sys/kernel/gpu/gpu_min_clock",
                "/sys/devices/soc/b00000.qcom,kgsl-3d0/kgsl/kgsl-3d0/devfreq/cur_freq",
                "/sys/devices/platform/gpusysfs/gpu_min_clock",
                "/sys/devices/e8970000.mali/devfreq/gpufreq/cur_freq"
        };

        // Max and min are read once here; only the current value is refreshed by the loop.
        maxClockValue = FileUtils.readFirstAvailable(maxClockPath);
        minClockValue = FileUtils.readFirstAvailable(minClockPath);

        Thread thread = new Thread(new Runnable() {
            public void run() {
                while (running) {

                    currentClockValue = FileUtils.readFirstAvailable(currentClockPath);

                    // While ActivityMain.instance is null, the value is still read but the overlay
                    // is not updated.
                    Activity activity = ActivityMain.instance;
                    if (activity!=null)
                    {
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Nothing to update once onDestroy has removed the overlay
                                if (!running) return;
                                maxText.setText(maxClockValue);
                                currentText.setText(currentClockValue);
                                minText.setText(minClockValue);
                                windowManager.updateViewLayout(overlayLayout, layoutParams);
                            }
                        });
                    }

                    try {
                        // Polls every 500 ms; an interrupt only shortens one sleep, and the loop
                        // keeps going while running is true.
                        Thread.sleep(500);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        thread.start();

        // Added after the worker starts; the posted updates run on the main thread after onCreate
        // returns, so the view is already attached when they run.
        windowManager.addView(overlayLayout, layoutParams);
    }

    @Override
    public void onDestroy()
    {
        // Stops the polling, also when the system stops the service, and removes the overlay
        // window added in onCreate.
        running = false;
        windowManager.removeView(overlayLayout);
        super.onDestroy();
    }
}
