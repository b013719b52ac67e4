/*
 * Runs a draggable overlay window that lists each CPU core with its maximum, current and minimum
 * frequency in MHz. onCreate builds the window and reads each core's fixed maximum and minimum
 * once from the cpufreq sysfs files. It then starts a worker thread that re-reads the current
 * frequencies every 500 ms and posts them to the UI thread through ActivityMain.instance. The
 * volatile running flag is shared by the worker, the posted updates, the close button and
 * onDestroy; clearing it ends the loop and stops updates after the window is removed.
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

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ServiceMonitorCPU extends Service
{
    WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;
    ImageButton closeButton;
    TextView maxText, currentText, minText, coreNumberText;
    LinearLayout overlayLayout;
    /**
     * Lets the anonymous click listener call stopSelf on the service.
     */
    ServiceMonitorCPU serviceInstance;
    /**
     * Written by onCreate and by the worker thread; each text field holds one line per core,
     * joined with newlines.
     */
    String maxFreqLine = "", currentFreqLine = "", minFreqLine = "", coreList = "";
    String maxFreqText = "", currentFreqText = "", minFreqText = "";
    int coreCount = 0;
    /**
     * Volatile so that the worker and the posted runnables see a change made on the main thread.
     */
    volatile boolean running = true;

    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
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

        // The window wraps its content and is not focusable, so key input keeps going to the app
        // behind it.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, LAYOUT_FLAG, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // With top-left gravity, x and y are offsets from the top-left corner; the window starts
        // 400 px down.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = 0;
        layoutParams.y = 400;

        overlayLayout = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.overlay_cpu, null, false);

        // Lets the overlay be dragged around the screen
        overlayLayout.setOnTouchListener(new View.OnTouchListener() {
            private int startLayoutX, startLayoutY;
            private float touchDownX, touchDownY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The drag moves the window by the finger's raw screen offset from the
                        // down point, e.g. window at (0, 400), down at (100, 500), moved to (160,
                        // 620) gives (60, 520).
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
                // Other actions are not consumed.
                return false;
            }
        });

        maxText = overlayLayout.findViewById(R.id.textViewCPUMax);
        currentText = overlayLayout.findViewById(R.id.textViewCPUCurrent);
        minText = overlayLayout.findViewById(R.id.textViewCPUMin);
        coreNumberText = overlayLayout.findViewById(R.id.textViewCPUCoreNumber);
        closeButton = overlayLayout.findViewById(R.id.imageButtonClose);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stopSelf leads to onDestroy, which removes the window; clearing running here
                // also ends the worker loop.
                serviceInstance.stopSelf();
                running = false;
            }
        });

        // Core count as reported by the Java runtime, used for the labels and for every per-core
        // file loop; e.g. 4 gives "CPU0" to "CPU3" on separate lines.
        coreCount = Runtime.getRuntime().availableProcessors();

        for (int i=0; i<coreCount; i++)
        {
            coreList += "CPU";
            coreList += i;

            if (i<(coreCount-1))
            {
                coreList += "\n";
            }
        }

        coreNumberText.setText(coreList);

        for (int i=0; i<coreCount; i++)
        {
            String path = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
            try (RandomAccessFile reader = new RandomAccessFile(path, "r")) {

                maxFreqLine = reader.readLine();
                // cpufreq files hold kHz, so integer division by 1000 gives whole MHz, e.g.
                // "2400000" becomes 2400.
                int freq = Integer.parseInt(maxFreqLine) / 1000;
                maxFreqText += Integer.toString(freq);

                if (i<(coreCount-1))
                {
                    maxFreqText += "\n";
                }

            }
            catch (FileNotFoundException ex)
            {
                // A core whose file cannot be opened or read adds neither a value nor a newline,
                // so the values of later cores move up one row against the labels.
                ex.printStackTrace();
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }

        for (int i=0; i<coreCount; i++)
        {
            String path = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_min_freq";
            try (RandomAccessFile reader = new RandomAccessFile(path, "r")) {

                minFreqLine = reader.readLine();
                int freq = Integer.parseInt(minFreqLine) / 1000;
                minFreqText += Integer.toString(freq);

                if (i<(coreCount-1))
                {
                    minFreqText += "\n";
                }

            }
            catch (FileNotFoundException ex)
            {
                ex.printStackTrace();
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }

        Thread thread = new Thread(new Runnable() {
            public void run() {
                while (running) {

                    // Rebuilt from empty on each pass so that lines from earlier passes do not
                    // pile up.
                    currentFreqText = "";

                    for (int i = 0; i < coreCount; i++) {
                        String path = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/scaling_cur_freq";
                        try (RandomAccessFile reader = new RandomAccessFile(path, "r")) {

                            currentFreqLine = reader.readLine();
                            int freq = Integer.parseInt(currentFreqLine) / 1000;
                            currentFreqText += Integer.toString(freq);

                            if (i < (coreCount - 1)) {
                                currentFreqText += "\n";
                            }

                        } catch (FileNotFoundException ex) {
                            ex.printStackTrace();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }

                    // Updates go through the main activity's UI thread; while
                    // ActivityMain.instance is null the pass still reads the files but nothing is
                    // shown.
                    Activity activity = ActivityMain.instance;
                    if (activity!=null)
                    {
                        // The text of this whole pass, as the next pass rebuilds the field
                        final String shownFreqText = currentFreqText;
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Nothing to update once onDestroy has removed the overlay
                                if (!running) return;
                                maxText.setText(maxFreqText);
                                currentText.setText(shownFreqText);
                                minText.setText(minFreqText);
                                windowManager.updateViewLayout(overlayLayout, layoutParams);
                            }
                        });
                    }

                    try {
                        // Polls every 500 ms; an interrupt only cuts one sleep short, and the loop
                        // continues while running is true.
                        Thread.sleep(500);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        thread.start();

        // Added after the worker starts, but the posted updates run on the main thread, which is
        // busy in onCreate, so they run only after the view is attached.
        windowManager.addView(overlayLayout, layoutParams);
    }

    @Override
    public void onDestroy()
    {
        // Stops the worker, also when the system stops the service, and removes the overlay
        // window that onCreate added.
        running = false;
        windowManager.removeView(overlayLayout);
        super.onDestroy();
    }
}
