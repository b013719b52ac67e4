/*
 * Runs a draggable window drawn over other apps that shows total, used and free RAM in MiB.
 * onCreate builds the window parameters and view, starts a background thread that reads memory
 * info every 500 ms and posts each text update to ActivityMain's UI thread, then adds the view to
 * the WindowManager. The volatile running flag is shared by that thread, the posted updates, the
 * close button and onDestroy; clearing it ends the loop and turns any update still queued into a
 * no-op.
 */
package com.soldavio.vamspka20.systemmonitorinfopro;

import android.app.Activity;
import android.app.ActivityManager;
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

public class ServiceMonitorRAM extends Service {
    LinearLayout overlayView;

    WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;

    ActivityManager activityManager;
    ActivityManager.MemoryInfo memoryInfo;

    TextView ramTotalText;
    TextView ramUsedText;
    TextView ramFreeText;

    ImageButton closeButton;

    /**
     * Lets the anonymous close listener call stopSelf on the service.
     */
    ServiceMonitorRAM self;

    /**
     * Keeps the polling thread looping; the close button and onDestroy clear it.
     */
    volatile boolean running = true;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        self = this;

        //Setup window manager
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // TYPE_PHONE below Android O and TYPE_APPLICATION_OVERLAY from O on, where apps must use
        // the newer type for overlays.
        int layout_params_type = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_PHONE :
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                layout_params_type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // With TOP|LEFT gravity, x and y are pixel offsets from the screen's top-left corner; the
        // window starts 400 px down at the left edge.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = 0;
        layoutParams.y = 400;

        //Get RAM info
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        memoryInfo = new ActivityManager.MemoryInfo();

        //Setup overlay
        overlayView = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.overlay_ram, null, false);
        // Drag: DOWN snapshots the window position and raw touch point, MOVE adds the finger's
        // offset to that snapshot. Window at (0,400), touch down at (100,500), finger at (150,520)
        // gives (50,420).
        overlayView.setOnTouchListener(new View.OnTouchListener() {
            private int startLayoutX;
            private int startLayoutY;
            private float touchDownX;
            private float touchDownY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startLayoutX = layoutParams.x;
                        startLayoutY = layoutParams.y;
                        touchDownX = event.getRawX();
                        touchDownY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        layoutParams.x = startLayoutX + (int) (event.getRawX() - touchDownX);
                        layoutParams.y = startLayoutY + (int) (event.getRawY() - touchDownY);
                        windowManager.updateViewLayout(overlayView, layoutParams);
                        return true;
                }
                return false;
            }
        });

        ramTotalText = overlayView.findViewById(R.id.textViewRAMTotal);
        ramUsedText = overlayView.findViewById(R.id.textViewRAMUsed);
        ramFreeText = overlayView.findViewById(R.id.textViewRamFree);
        closeButton = overlayView.findViewById(R.id.imageButtonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // stopSelf leads to onDestroy, which also clears running and removes the window.
                self.stopSelf();
                running = false;
            }
        });

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                while(running) {
                    activityManager.getMemoryInfo(memoryInfo);
                    // Updates go through the main activity; when it is null the reading is still
                    // taken but not shown, and the loop keeps polling.
                    Activity activity = ActivityMain.instance;
                    if(activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Nothing to update once onDestroy has removed the overlay
                                if (!running) return;
                                // Bytes divided by 1048576 (2^20) give whole MiB, truncated;
                                // totalMem 4294967296 shows 4096. Used is total minus available.
                                ramTotalText.setText(Long.toString(memoryInfo.totalMem / 1048576L));
                                ramUsedText.setText(Long.toString((memoryInfo.totalMem - memoryInfo.availMem) / 1048576L));
                                ramFreeText.setText(Long.toString(memoryInfo.availMem / 1048576L));
                                windowManager.updateViewLayout(overlayView, layoutParams);
                            }
                        });
                    }
                    // The 500 ms sleep sets the refresh rate; an interrupt is only logged and the
                    // loop continues.
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();

        // The window is added after the thread starts, but posted updates run on the main thread
        // after onCreate returns, so addView has already happened by then.
        windowManager.addView(overlayView, layoutParams);
    }

    @Override
    public void onDestroy() {
        // Stops the polling, also when the system stops the service, and removes the window added
        // in onCreate; the overlay stays on screen until this runs.
        running = false;
        windowManager.removeView(overlayView);
        super.onDestroy();
    }
}
