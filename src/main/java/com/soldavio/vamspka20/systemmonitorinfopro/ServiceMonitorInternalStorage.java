/*
 * Runs a draggable overlay window showing the total, used and free space of the external storage
 * directory in MiB. onCreate builds the window, wires up dragging and the close button, and starts
 * a worker. Every 500 ms the worker fetches the directory from Environment and posts a runnable to
 * the UI thread through ActivityMain.instance, and the sizes are queried inside that runnable. The
 * volatile running flag is shared by the worker, the posted updates, the close button and
 * onDestroy; clearing it ends the loop and blocks late updates.
 */
package com.soldavio.vamspka20.systemmonitorinfopro;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

public class ServiceMonitorInternalStorage extends Service
{
    WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;
    ImageButton closeButton;
    TextView totalText, usedText, freeText;
    LinearLayout overlayLayout;
    /**
     * Set by the worker thread and read by the posted UI runnable.
     */
    File externalDir;
    ServiceMonitorInternalStorage serviceInstance;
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

        // The window is not focusable, so key input stays with the app behind it; it starts 400 px
        // below the top-left corner.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, LAYOUT_FLAG, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = 0;
        layoutParams.y = 400;

        overlayLayout = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.overlay_internalstorage, null, false);

        // Lets the overlay be dragged around the screen
        overlayLayout.setOnTouchListener(new View.OnTouchListener() {
            private int startLayoutX, startLayoutY;
            private float touchDownX, touchDownY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The window follows the raw finger offset from the down point, e.g.
                        // window at (0, 400), down at (100, 500), moved to (160, 620) gives (60,
                        // 520).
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

        totalText = overlayLayout.findViewById(R.id.textViewDiskTotal);
        usedText = overlayLayout.findViewById(R.id.textViewDiskUsed);
        freeText = overlayLayout.findViewById(R.id.textViewDiskFree);
        closeButton = overlayLayout.findViewById(R.id.imageButtonClose);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stopSelf leads to onDestroy, which removes the window; clearing running here
                // also ends the loop.
                serviceInstance.stopSelf();
                running = false;
            }
        });

        Thread thread = new Thread(new Runnable() {
            public void run() {
                while (running) {

                    // Only the directory is fetched here; the space queries run on the UI thread
                    // when the posted runnable executes.
                    externalDir = Environment.getExternalStorageDirectory();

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
                                // Sizes are shown in MiB
                                totalText.setText(Long.toString(externalDir.getTotalSpace()/1048576L));
                                // Used space is total minus free in bytes, then divided by 1048576
                                // with integer truncation; e.g. a total of 64,000,000,000 bytes
                                // shows as 61035.
                                usedText.setText(Long.toString((externalDir.getTotalSpace()-externalDir.getFreeSpace())/1048576L));
                                freeText.setText(Long.toString(externalDir.getFreeSpace()/1048576L));
                                windowManager.updateViewLayout(overlayLayout, layoutParams);
                            }
                        });
                    }

                    try {
                        // Polls every 500 ms; an interrupt only shortens one sleep, and the loop
                        // continues while running is true.
                        Thread.sleep(500);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        thread.start();

        // Added after the worker starts; the posted updates run on the main thread only after
        // onCreate returns, so the view is already attached.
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
