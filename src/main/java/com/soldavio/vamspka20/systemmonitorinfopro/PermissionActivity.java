/*
 * Asks for storage-write and overlay permissions on behalf of ActivityMain.instance, so the
 * prompts and their results go to that activity rather than to this one.
 */
package com.soldavio.vamspka20.systemmonitorinfopro;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionActivity extends AppCompatActivity { // for checking permissions

    public void requestStoragePermission(final int REQUEST_CODE) {
        // The request is made only while the permission is not yet granted; otherwise nothing
        // happens.
        if (ContextCompat.checkSelfPermission(ActivityMain.instance, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(ActivityMain.instance, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
    }

    public void requestOverlayPermission(final int REQUEST_CODE) {
        // Overlay permission is checked only from API level 23; on older versions nothing is
        // requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(ActivityMain.instance)) {
                // The package URI opens this app's own overlay settings page, and the result
                // returns to ActivityMain.instance with REQUEST_CODE.
                Intent intentOverlay = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + ActivityMain.instance.getPackageName()));
                ActivityMain.instance.startActivityForResult(intentOverlay, REQUEST_CODE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
