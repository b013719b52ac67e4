/*
 * Takes one screenshot through MediaProjection and saves it as a PNG. onCreate only asks the
 * system for consent. On approval, onActivityResult mirrors the display at its real size into an
 * ImageReader. The first frame that arrives is cropped, saved and followed by release of the
 * projection resources and finish. A refusal or any other request code finishes the activity at
 * once.
 */
package com.soldavio.vamspka20.systemmonitorinfopro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Started by the screen-capture overlay: asks for the screen-capture permission, then writes the
 * first frame of the screen as a PNG into <external storage>/SystemMonitorPro/ and finishes.
 */
public class ActivityScreenCapture extends Activity {
    /**
     * Request code for the consent dialog, matched again in onActivityResult.
     */
    static final int REQUEST_SCREEN_CAPTURE = 1;
    MediaProjectionManager projectionManager;
    MediaProjection projection;
    ImageReader imageReader;
    VirtualDisplay virtualDisplay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SCREEN_CAPTURE || resultCode != RESULT_OK) {
            finish();
            return;
        }
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(size);
        final int width = size.x;
        final int height = size.y;

        projection = projectionManager.getMediaProjection(resultCode, data);
        // Registered before createVirtualDisplay because recent Android versions refuse to create
        // a projection display without a registered callback; the null handler means callbacks
        // arrive on the calling thread's looper.
        projection.registerCallback(new MediaProjection.Callback() {
        }, null);
        // RGBA_8888 gives 4 bytes per pixel, matching the ARGB_8888 bitmap built below; up to 2
        // images can be held at once.
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        // Delivered on the main looper, so the toast and finish inside run on the UI thread.
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                Image image = reader.acquireNextImage();
                // acquireNextImage returns null when no new image is queued.
                if (image == null) {
                    return;
                }
                // Rows may be padded past the width
                Image.Plane plane = image.getPlanes()[0];
                // The width comes from the row stride, so copyPixelsFromBuffer sees the buffer's
                // row layout. With width 1080, a row stride of 4352 bytes and a pixel stride of 4,
                // the bitmap is 1088 wide, and the crop below keeps the first 1080 columns.
                Bitmap padded = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(), height, Bitmap.Config.ARGB_8888);
                padded.copyPixelsFromBuffer(plane.getBuffer());
                // Closed as soon as its pixels are copied, which frees the reader slot.
                image.close();
                save(Bitmap.createBitmap(padded, 0, 0, width, height));
                // Released and finished after the first saved frame, so one capture writes one
                // file.
                release();
                finish();
            }
        }, new Handler(Looper.getMainLooper()));
        // Auto-mirroring the display into the reader's surface is what produces frames and
        // triggers the listener above.
        virtualDisplay = projection.createVirtualDisplay("ScreenCapture", width, height,
                getResources().getDisplayMetrics().densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                imageReader.getSurface(), null, null);
    }

    private void save(Bitmap screen) {
        File folder = new File(Environment.getExternalStorageDirectory() + "/SystemMonitorPro");
        // The result of mkdirs isn't checked; a folder that can't be made surfaces as the
        // IOException caught below.
        folder.mkdirs();
        // Named by local time to the second, in yyyy-MM-dd_HH-mm-ss form.
        File file = new File(folder, DateFormat.format("yyyy-MM-dd_HH-mm-ss", new Date()) + ".png");
        String text;
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            text = "Screen capture is stored at: " + file.getPath();
        } catch (IOException e) {
            text = "Failed: " + e.getMessage();
        }
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }

    private void release() {
        // Torn down display first, then the reader it draws into, then the projection that owns
        // the display.
        virtualDisplay.release();
        imageReader.close();
        projection.stop();
    }
}
