/*
 * Shows details of one installed package and offers actions on it. onCreate reads the AppInfo
 * parcel from the launching intent, fills the text views from its PackageInfo, and queries the
 * package manager again for the requested permissions. It also wires a spinner whose entries open,
 * uninstall, back up the APK of, show system settings for, or open the store page of that package.
 * The spinner listener, the close button and a horizontal swipe all rely on packageName and
 * appInfo, which onCreate sets before attaching them. Immersive full-screen flags are set in
 * onCreate and set again whenever the window regains focus.
 */
package com.soldavio.vamspka20.systemmonitorinfopro;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityApps extends Activity implements Spinner.OnItemSelectedListener{

    String packageName;
    ActivityApps hostActivity;
    ImageView appIcon;
    TextView titleView;
    /**
     * Holds the display width in pixels. It is set in onCreate and refreshed on every move event,
     * so the swipe threshold follows rotation.
     */
    int screenWidth =0;
    int permissionRequestCode = 1;
    /**
     * X position of the most recent primary or secondary finger down. Every pointer in a move
     * event is measured against this one value.
     */
    float touchStartX = 0;
    /**
     * Stays null until onCreate reads the "AppInfo" extra. Nearly every later step dereferences
     * it, so the activity must be started with that extra.
     */
    AppListFragment.AppInfo appInfo = null;
    Spinner settingSpinner;
    /**
     * These labels are both the spinner row titles and the keys onItemSelected compares the tapped
     * row's text against. Changing one string changes both the display and the dispatch.
     */
    String openLabel = "Open App";
    String uninstallLabel = "Uninstall App";
    String downloadLabel = "Download App";
    String settingLabel = "Setting App Info";
    String storeLabel = "Open It On Store";
    /**
     * The spinner reports a selection when it is first laid out. This flag lets onItemSelected
     * ignore that first callback so no action runs on its own.
     */
    boolean initialSelectionSkipped = false;

    /**
     * Prefers the market: scheme when the Play Store package is installed, and falls back to the
     * web URL otherwise. getPackageInfo throws NameNotFoundException for a missing package, which
     * the catch turns into the https link.
     */
    private void openStorePage(){
        String url = "https://play.google.com/store/apps/details?id=" + packageName;
        try {
            getPackageManager().getPackageInfo("com.android.vending", 0);
            url = "market://details?id=" + packageName;
        } catch ( Exception exception){
            url = "https://play.google.com/store/apps/details?id=" + packageName;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Closes the activity on a horizontal drag longer than a third of the screen width. For
     * example, on a 1080 px wide screen, a finger that goes down at x=100 and moves past x=460
     * triggers finish(). The event is still passed to super, so views keep getting touches.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int index = event.getActionIndex();
        int pointerCount = event.getPointerCount();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX(index);
                break;
            // A second finger going down replaces the start point, so later moves of any finger
            // are measured from the newest finger's down position.
            case MotionEvent.ACTION_POINTER_DOWN:
                touchStartX = event.getX(index);
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < pointerCount; i++) {
                    float dx = event.getX(i);
                    Display disp = getWindowManager().getDefaultDisplay();
                    screenWidth = disp.getWidth();
                    // Only horizontal distance counts, in either direction; vertical scrolling
                    // never closes the screen.
                    if (Math.abs(dx - touchStartX) > screenWidth / 3.0F)
                        finish();
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final int versionApi = Build.VERSION.SDK_INT;

        super.onCreate(savedInstanceState);

        // These flags lay the content out behind the hidden status and navigation bars. Sticky
        // immersive mode lets the bars reappear briefly on an edge swipe without dropping full
        // screen.
        if (versionApi >= Build.VERSION_CODES.JELLY_BEAN)
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                            View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        setContentView(R.layout.activity_apps);

        hostActivity = this;
        Display disp = getWindowManager().getDefaultDisplay();
        screenWidth = disp.getWidth();
        final Intent activityIntent = getIntent();

        if(activityIntent != null){
            appInfo = activityIntent.getParcelableExtra( "AppInfo" );
        }

        // The package name is copied out once here because the spinner actions and openStorePage
        // all build their URIs and intents from this field.
        packageName = appInfo.packageInfo.packageName;
        //Select app image
        appIcon = findViewById(R.id.imageButtonBackSensors);
        appIcon.setImageDrawable(appInfo.packageInfo.applicationInfo.loadIcon(getPackageManager()));

        //Select app title
        titleView = findViewById(R.id.textTitleApp);
        titleView.setText(appInfo.label);

        //Create spinner adapter
        final int[] imageResIDs = {android.R.drawable.ic_menu_set_as, R.drawable.ic_uninstall, R.drawable.ic_download_app, R.drawable.ic_setting_app, R.drawable.ic_googlestore, R.drawable.ic_transparent};
        // This array runs parallel to imageResIDs, index by index. The last entry, a transparent
        // icon with an empty title, is the idle row the spinner is parked on between actions.
        final String titles[] = {openLabel, uninstallLabel, downloadLabel, settingLabel, storeLabel, ""};
        CustomSpinnerAdapter appSettingAdapter = new CustomSpinnerAdapter(getApplicationContext(), imageResIDs, titles);
        // Gives the adapter the package's own icon through setFirstIcon, alongside the resource
        // ids above.
        appSettingAdapter.setFirstIcon(appInfo.packageInfo.applicationInfo.loadIcon(getPackageManager()));

        //Select spinner
        settingSpinner = findViewById(R.id.spinnerAppSetting);

        //Set spinner adapter
        settingSpinner.setAdapter(appSettingAdapter);
        //Touches are not consumed by the spinner
        settingSpinner.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        //Implement spinner method
        settingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Parks the spinner on the blank last row after every pick. Spinner only reports a
                // change of selection, so without this, choosing the same action twice in a row
                // would do nothing the second time. If parking the spinner causes a callback for
                // the blank row, its empty title matches no label and nothing runs.
                settingSpinner.setSelection(imageResIDs.length - 1, false);

                if(!initialSelectionSkipped){
                    initialSelectionSkipped = true;
                    return;
                }

                // The action is chosen by the displayed title rather than by position, which is
                // why the labels above must stay distinct.
                String selectedLabel = ((TextView)view.findViewById(R.id.titleSpinner)).getText().toString();

                if(selectedLabel.equals(openLabel)){
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                    // Packages with no launchable activity, such as many system services, have no
                    // launch intent, so the store page is opened instead.
                    if (launchIntent != null) {
                        startActivity(launchIntent);
                    }
                    else{
                        //No launch intent: show the app on the store instead
                        openStorePage();
                    }
                }
                else if(selectedLabel.equals(uninstallLabel)){
                    Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                    uninstallIntent.setData(Uri.parse("package:" + packageName));
                    startActivity(uninstallIntent);
                }
                else if(selectedLabel.equals(downloadLabel)){
                    //Check write storage permission
                    if (ContextCompat.checkSelfPermission(getApplicationContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        //Ask the user to grant the permission, then to pick the download again
                        ActivityCompat.requestPermissions( hostActivity, (new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }), permissionRequestCode);
                        return;
                    }

                    // The pattern uses hh, a 12-hour clock with no AM/PM marker, and keeps colons
                    // in the file name.
                    CharSequence now = DateFormat.format("yyyy-MM-dd_hh:mm:ss", new Date());
                    boolean doneDownload = false;
                    String folderPath = Environment.getExternalStorageDirectory()+"/SystemMonitorPro/BackupAPK/";
                    // Builds the backup name and then strips every space. For example, label "Calc
                    // Pro", versionName "2.1" and versionCode 7 give
                    // "CalcPro_version_2.1.7_<timestamp>.apk".
                    final String apkFileName = (appInfo.label + "_version_"
                            + appInfo.packageInfo.versionName
                            + "." + appInfo.packageInfo.versionCode + "_" + now + ".apk").replaceAll(" ", "");

                    try {
                        // publicSourceDir is the readable base APK of the package. An IOException
                        // from the copy leaves doneDownload false, so the failure toast is shown.
                        doneDownload = FileUtils.copyFile(appInfo.packageInfo.applicationInfo.publicSourceDir, folderPath, apkFileName);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    String text;
                    int duration = Toast.LENGTH_LONG;

                    if(doneDownload){
                        text = "APK is stored at: " + folderPath;
                    }
                    else{
                        text = "Failed: Apk is not exist." + folderPath;
                    }

                    Toast toast = Toast.makeText(getApplicationContext(), text, duration);
                    toast.show();
                }
                else if(selectedLabel.equals(settingLabel)){
                    Intent appIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // Here a launch intent serves as the test that the package is present.
                    // Packages without one get the toast instead of their settings page.
                    Intent appExistIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                    if(appExistIntent == null){
                        Toast toast = Toast.makeText(getApplicationContext(), "This Application Is Not Exist", Toast.LENGTH_LONG);
                        toast.show();
                    }
                    else{
                        appIntent.setData(Uri.parse("package:" + packageName));
                        startActivity(appIntent);
                    }
                }
                else if(selectedLabel.equals(storeLabel)){
                    openStorePage();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //Select package name
        TextView textPackageName = findViewById(R.id.textAppPackage);
        textPackageName.setText(packageName);

        //Select version name
        TextView textVersionName = findViewById(R.id.textAppVersionName);
        textVersionName.setText(appInfo.packageInfo.versionName);

        //Select version code
        TextView textVersionCode = findViewById(R.id.textAppVersionCode);
        textVersionCode.setText(Integer.toString(appInfo.packageInfo.versionCode));

        // Starts at AUTO, so devices below Lollipop always show "Auto". On newer devices, any
        // value other than the three checked below shows "N/A".
        int installLocation = PackageInfo.INSTALL_LOCATION_AUTO;
        if(versionApi >= Build.VERSION_CODES.LOLLIPOP){
            installLocation = appInfo.packageInfo.installLocation;
        }

        //Select install location
        TextView textInstallLocation = findViewById(R.id.textAppInstallLocation);
        String installLocationText = "N/A";

        if( installLocation == PackageInfo.INSTALL_LOCATION_AUTO ){
            installLocationText = "Auto";
        }
        else if( installLocation == PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY ){
            installLocationText = "Internal Only";
        }
        else if( installLocation == PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL ){
            installLocationText = "Prefer External";
        }

        textInstallLocation.setText(installLocationText);

        //Select install time
        TextView textInstallTime = findViewById(R.id.textAppInstallTime);
        // firstInstallTime and lastUpdateTime are milliseconds since the epoch. Date.toString
        // renders them in the device's default time zone.
        textInstallTime.setText((new Date(appInfo.packageInfo.firstInstallTime)).toString());

        //Select update time
        TextView textUpdateTime = findViewById(R.id.textAppUpdateTime);
        textUpdateTime.setText((new Date(appInfo.packageInfo.lastUpdateTime)).toString());

        //Select data Dir
        TextView textDataDir = findViewById(R.id.textAppDataDir);
        textDataDir.setText(appInfo.packageInfo.applicationInfo.dataDir);

        //Select source dir
        TextView textSourceDir = findViewById(R.id.textAppSourceDir);
        textSourceDir.setText(appInfo.packageInfo.applicationInfo.sourceDir);

        //Select protected data dir
        String deviceProtectedDataDir = "";
        TextView textProtectedDataDir = findViewById(R.id.textAppProtectedDataDir);
        // deviceProtectedDataDir exists only from Android N on. On older devices the view keeps
        // whatever text the layout gives it.
        if (versionApi >= Build.VERSION_CODES.N){
            deviceProtectedDataDir = appInfo.packageInfo.applicationInfo.deviceProtectedDataDir;
            textProtectedDataDir.setText(deviceProtectedDataDir);
        }

        //Select class name
        TextView textClassName = findViewById(R.id.textAppClassName);
        String className = appInfo.packageInfo.applicationInfo.className;
        // Many apps declare no Application subclass, in which case className is null.
        if(className == null)
            className = "N/A";
        textClassName.setText(className);

        //Select min sdk version
        TextView textMinSdk = findViewById(R.id.textAppMinSDK);
        // minSdkVersion on ApplicationInfo is only available from Android N. Below that, the field
        // is left untouched, as with the protected data dir.
        if (versionApi >= Build.VERSION_CODES.N){
            textMinSdk.setText(Integer.toString(appInfo.packageInfo.applicationInfo.minSdkVersion));
        }

        //Select target sdk version
        TextView textTargetSdk = findViewById(R.id.textAppTargetSDK);
        textTargetSdk.setText(Integer.toString(appInfo.packageInfo.applicationInfo.targetSdkVersion));

        //Select UID
        TextView textUID = findViewById(R.id.textAppUID);
        textUID.setText(Integer.toString(appInfo.packageInfo.applicationInfo.uid));

        //Select storage UUID
        String uuid = "";
        TextView textStorageUUID = findViewById(R.id.textAppUUID);
        // storageUuid exists only from Android O, so it is read and shown only there.
        if (versionApi >= Build.VERSION_CODES.O){
            uuid = appInfo.packageInfo.applicationInfo.storageUuid.toString();
            textStorageUUID.setText(uuid);
        }

        TextView textNativeLibraryDir = findViewById(R.id.textAppNativeLibraryDir);
        textNativeLibraryDir.setText(appInfo.packageInfo.applicationInfo.nativeLibraryDir);

        //Select process name
        TextView textProcessName = findViewById(R.id.textAppProcessName);
        textProcessName.setText(appInfo.packageInfo.applicationInfo.processName);

        //Select permission
        TextView textAppPermission = findViewById(R.id.textAppPermission);
        String permissionText = "";
        List<String> permissionTextArray = new ArrayList<>();
        // The PackageInfo in the parcel is not used for permissions; a fresh lookup with
        // GET_PERMISSIONS is made instead. If the package has meanwhile been removed,
        // NameNotFoundException leaves the list empty and the view shows "[]".
        try {
            PackageInfo packageInfo = getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            if(packageInfo.requestedPermissions != null){
                for (int i = 0; i < packageInfo.requestedPermissions.length; i++) {
                    if (versionApi >= Build.VERSION_CODES.JELLY_BEAN){
                        // Each entry gets a leading newline, and the last one also gets a trailing
                        // newline. With two permissions A and B, List.toString yields "[\nA,
                        // \nB\n]", so the brackets sit on their own lines.
                        permissionText = "\n" + packageInfo.requestedPermissions[i];
                        if( i == packageInfo.requestedPermissions.length - 1 ){
                            permissionText += "\n";
                        }
                        permissionTextArray.add(permissionText);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        textAppPermission.setText(permissionTextArray.toString());

        FloatingActionButton closeButton = findViewById(R.id.close_activity_apps);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    /**
     * Re-applies the same immersive flags each time the window regains focus. This restores full
     * screen after another window, such as the spinner dropdown or the permission dialog, has
     * taken focus and the bars were shown.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        System.out.println("MainActivity: onWindowFocusChanged hasFocus = " + hasFocus);

        final int versionApi = Build.VERSION.SDK_INT;

        if (hasFocus){
            if (versionApi >= Build.VERSION_CODES.JELLY_BEAN)
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                                View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        }
    }
}
