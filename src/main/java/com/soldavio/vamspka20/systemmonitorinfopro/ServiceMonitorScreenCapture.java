/*
 * Keeps a floating window on screen for as long as the service lives: onCreate builds it and adds
 * it last, onDestroy removes it. Two touch listeners, one on the capture button and one on the
 * window background, move the same window by rewriting the shared layoutParams and calling
 * updateViewLayout. Each keeps its own drag snapshot, so only the view that received the DOWN
 * drives the move.
 */
package com.soldavio.vamspka20.systemmonitorinfopro;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * Overlay service with a close button and a draggable capture button. Tapping the capture button
 * opens ActivityScreenCapture.
 */
public class ServiceMonitorScreenCapture extends Service {
    private WindowManager windowManager;
    LinearLayout overlayView;
    WindowManager.LayoutParams layoutParams;

    ImageButton closeButton;
    ImageButton captureButton;

    private MediaProjectionManager projectionManager;
    ServiceMonitorScreenCapture self;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint("ClickableViewAccessibility")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate() {
        super.onCreate();
        self = this;
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Window type by SDK: TYPE_PHONE below O, TYPE_APPLICATION_OVERLAY from O on;
        // FLAG_NOT_FOCUSABLE keeps key input going to the app underneath.
        int layout_params_type = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_PHONE :
                                                                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                layout_params_type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = 0;
        // TOP|LEFT gravity makes x and y offsets from the top-left corner, so the window starts at
        // the left edge 100 px down.
        layoutParams.y = 100;

        overlayView = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.overlay_screencapture, null, false);
        closeButton = overlayView.findViewById(R.id.imageButtonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // stopSelf ends in onDestroy, which removes the window.
                self.stopSelf();
            }
        });
        captureButton = overlayView.findViewById(R.id.imageButton);
        // Fetched once here; the capture button's UP handler uses it.
        projectionManager = (MediaProjectionManager)getSystemService(MEDIA_PROJECTION_SERVICE);
        captureButton.setOnTouchListener(new View.OnTouchListener() {
            private int startLayoutX;
            private int startLayoutY;
            private float touchDownX;
            private float touchDownY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The snapshot taken here is what UP compares against and what MOVE
                        // offsets from.
                        startLayoutX = layoutParams.x;
                        startLayoutY = layoutParams.y;
                        touchDownX = event.getRawX();
                        touchDownY = event.getRawY();
                        return true;
                    // An UP counts as a tap, which opens the capture screen, unless the finger
                    // moved beyond the touch slop: then it only ends a drag.
                    case MotionEvent.ACTION_UP:
                        // Slop is in pixels scaled for the display; with a slop of 24, a release
                        // 10 px from the DOWN point opens the screen while one 30 px away only
                        // ends a drag.
                        int touchSlop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                        if (Math.abs(event.getRawX() - touchDownX) > touchSlop || Math.abs(event.getRawY() - touchDownY) > touchSlop) {
                            return true;
                        }
                        projectionManager.createScreenCaptureIntent();
                        Intent startIntent = new Intent();
                        // The start comes from the application context rather than an Activity,
                        // which requires FLAG_ACTIVITY_NEW_TASK.
                        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startIntent.setClassName("com.soldavio.vamspka20.systemmonitorinfopro", "com.soldavio.vamspka20.systemmonitorinfopro.ActivityScreenCapture");
                        getApplication().startActivity(startIntent);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Dragging the button moves the whole window because it rewrites
                        // overlayView's shared layoutParams; start (0,100), down at (40,140),
                        // finger at (90,200) gives (50,160).
                        layoutParams.x = startLayoutX + (int) (event.getRawX() - touchDownX);
                        layoutParams.y = startLayoutY + (int) (event.getRawY() - touchDownY);
                        windowManager.updateViewLayout(overlayView, layoutParams);
                        return true;
                }
                return false;
            }
        });
        // Lets the window be dragged from any area outside the buttons; here UP only ends the
        // gesture.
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
                // Other actions, such as CANCEL, are left unhandled.
                return false;
            }
        });

        // Adding the view shows it; the removeView in onDestroy is the only place it is taken off
        // the screen.
        windowManager.addView(overlayView, layoutParams);
    }

    @Override
    public void onDestroy() {
        windowManager.removeView(overlayView);
        super.onDestroy();
    }
}
