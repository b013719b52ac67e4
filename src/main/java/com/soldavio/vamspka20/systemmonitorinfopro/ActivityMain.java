/*
 * Builds the main tabbed screen and wires up the search box, a one-off OpenGL probe and an options
 * menu of floating monitors. onCreate fills TabPagerAdapter in tab order. It reads two preference
 * flags to leave out the Thermal and About tabs, then binds the adapter to the ViewPager and
 * TabLayout. A hidden GLSurfaceView's renderer reads GPU strings and limits on the GL thread into
 * static fields of GpuFragment and OpenGlFragment, then inserts those two tabs on the UI thread. A
 * menu item's id is its monitor's index, which also serves as the permission request code, so
 * onActivityResult can start the matching service after a grant.
 */
package com.soldavio.vamspka20.systemmonitorinfopro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The launcher screen: one tab per information fragment. The services post their updates through
 * instance, and the permission requests act on it.
 */
public class ActivityMain extends PermissionActivity {
    /**
     * The floating monitors of the options menu; an entry's index is its item id and its request
     * code.
     */
    static final Class<?>[] monitors = {ServiceMonitorCPU.class, ServiceMonitorRAM.class, ServiceMonitorGPU.class,
            ServiceMonitorInternalStorage.class, ServiceMonitorScreenCapture.class};
    /**
     * Parallel to monitors: title i labels the menu item whose id is i, so both arrays must keep
     * the same order and length.
     */
    static final String[] monitorTitles = {"CPU Monitor", "RAM Monitor", "GPU Monitor", "Storage Monitor", "Screen Capture"};
    /**
     * Set at the start of onCreate and cleared in onDestroy, so it is null whenever no main screen
     * is alive.
     */
    static ActivityMain instance;
    TabPagerAdapter pagerAdapter;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);

        // The real size includes the system bars; it is kept in DisplayFragment's static fields
        // for that tab to show.
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(size);
        DisplayFragment.screenWidth = size.x;
        DisplayFragment.screenHeight = size.y;

        // The same store that ThermalFragment and AboutFeedbackFragment write
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        // Tabs appear in the order they are added, so here Device is 0, System 1 and CPU 2, which
        // the GPU insertion further down relies on.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new DeviceFragment(), "Device");
        pagerAdapter.addFragment(new SystemFragment(), "System");
        pagerAdapter.addFragment(new CpuFragment(), "CPU");
        pagerAdapter.addFragment(new MemoryFragment(), "Memory");
        pagerAdapter.addFragment(new DisplayFragment(), "Display");
        pagerAdapter.addFragment(new BatteryFragment(), "Battery");
        pagerAdapter.addFragment(new NetworkFragment(), "Network");
        // Defaults to true, so a first start shows Thermal; once the flag is stored as false the
        // tab is left out on every later start.
        if (prefs.getBoolean("IsCanReadThermalValue", true)) {
            pagerAdapter.addFragment(new ThermalFragment(), "Thermal");
        }
        pagerAdapter.addFragment(new SensorFragment(), "Sensors");
        pagerAdapter.addFragment(new AppListFragment(), "Apps");
        pagerAdapter.addFragment(new FeaturesFragment(), "Features");
        pagerAdapter.addFragment(new SharedLibsFragment(), "Shared Libs");
        // The flag reads false until it is stored, so About shows by default and stays hidden once
        // the flag is stored as true.
        if (!prefs.getBoolean("HideAboutFeedBack", false)) {
            String aboutTitle = "About";
            pagerAdapter.addFragment(new AboutFeedbackFragment(aboutTitle), aboutTitle);
        }

        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);

        ((EditText) findViewById(R.id.searchText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            // Filters the shown tab's list; tabs without a filter ignore it
            @Override
            public void afterTextChanged(Editable text) {
                String filter = text.toString();
                // Looked up at each keystroke from the current page index, so the filter reaches
                // the tab in view even after the GPU and OpenGL tabs have shifted positions. Each
                // branch sets a differently named field and calls a different reload method, so a
                // new filterable tab needs its own branch.
                Fragment shown = pagerAdapter.getItem(viewPager.getCurrentItem());
                if (shown instanceof GpuFragment) {
                    ((GpuFragment) shown).strSearch = filter;
                    ((GpuFragment) shown).loadGpuInfo();
                } else if (shown instanceof OpenGlFragment) {
                    ((OpenGlFragment) shown).filter = filter;
                    ((OpenGlFragment) shown).loadOpenGlInfo();
                } else if (shown instanceof SensorFragment) {
                    ((SensorFragment) shown).filter = filter;
                    ((SensorFragment) shown).loadSensorInfo();
                } else if (shown instanceof AppListFragment) {
                    ((AppListFragment) shown).filter = filter;
                    ((AppListFragment) shown).populateList();
                } else if (shown instanceof FeaturesFragment) {
                    ((FeaturesFragment) shown).filterText = filter;
                    ((FeaturesFragment) shown).refreshFeatureList();
                } else if (shown instanceof SharedLibsFragment) {
                    ((SharedLibsFragment) shown).filter = filter;
                    ((SharedLibsFragment) shown).loadSharedLibInfo();
                }
            }
        });

        // The view exists only to obtain an OpenGL ES 2.0 context; nothing is drawn, which is why
        // onSurfaceChanged and onDrawFrame are empty.
        final GLSurfaceView glSurface = findViewById(R.id.glSurface);
        glSurface.setEGLContextClientVersion(2);
        glSurface.setRenderer(new GLSurfaceView.Renderer() {
            // Runs on the GL thread; the GPU and OpenGL tabs are added once their data is there.
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                // glGetString needs a current context, and here that exists only on the GL thread
                // inside this callback.
                GpuFragment.model = GLES20.glGetString(GLES20.GL_RENDERER);
                GpuFragment.vendor = GLES20.glGetString(GLES20.GL_VENDOR);
                GpuFragment.version = GLES20.glGetString(GLES20.GL_VERSION);
                // Extensions come as one space-separated string; the count is stored alongside the
                // split array.
                GpuFragment.extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS).split(" ");
                GpuFragment.extensionCount = GpuFragment.extensions.length;
                // Called here rather than on the UI thread because it issues GL queries too.
                OpenGlFragment.openGlEntries = readOpenGlEntries();
                // Adapter changes and view removal touch the view tree, so they are posted to the
                // UI thread; removing the surface afterwards drops the GL view once its data has
                // been read.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Inserting at 3 and then at 4 puts GPU right after CPU (position 2) and
                        // OpenGL after GPU; Memory moves from 3 to 5 and every later tab shifts by
                        // two.
                        pagerAdapter.addFragmentAt(new GpuFragment(), "GPU", 3);
                        pagerAdapter.addFragmentAt(new OpenGlFragment(), "OpenGL", 4);
                        // Without this the ViewPager and the TabLayout bound to it keep the old
                        // page count, and the two new tabs don't appear.
                        pagerAdapter.notifyDataSetChanged();
                        ((ViewGroup) glSurface.getParent()).removeView(glSurface);
                    }
                });
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            @Override
            public void onDrawFrame(GL10 gl) {
            }
        });
    }

    /**
     * Name/value pairs of the shading language version and the GPU's limits.
     */
    private String[] readOpenGlEntries() {
        // names and ids are parallel: names[i] labels ids[i], so a new limit needs an entry in
        // both at the same index.
        String[] names = {"GL_MAX_TEXTURE_SIZE", "GL_MAX_VIEWPORT_DIMS", "GL_MAX_VERTEX_ATTRIBS",
                "GL_MAX_VERTEX_UNIFORM_VECTORS", "GL_MAX_FRAGMENT_UNIFORM_VECTORS", "GL_MAX_VARYING_VECTORS",
                "GL_MAX_TEXTURE_IMAGE_UNITS", "GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS",
                "GL_MAX_CUBE_MAP_TEXTURE_SIZE", "GL_MAX_RENDERBUFFER_SIZE"};
        int[] ids = {GLES20.GL_MAX_TEXTURE_SIZE, GLES20.GL_MAX_VIEWPORT_DIMS, GLES20.GL_MAX_VERTEX_ATTRIBS,
                GLES20.GL_MAX_VERTEX_UNIFORM_VECTORS, GLES20.GL_MAX_FRAGMENT_UNIFORM_VECTORS, GLES20.GL_MAX_VARYING_VECTORS,
                GLES20.GL_MAX_TEXTURE_IMAGE_UNITS, GLES20.GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS,
                GLES20.GL_MAX_CUBE_MAP_TEXTURE_SIZE, GLES20.GL_MAX_RENDERBUFFER_SIZE};
        // Two slots per limit plus two for the shading language version: 2 * 10 + 2 = 22.
        String[] entries = new String[2 * names.length + 2];
        entries[0] = "GL_SHADING_LANGUAGE_VERSION";
        entries[1] = GLES20.glGetString(GLES20.GL_SHADING_LANGUAGE_VERSION);
        // Two ints because the viewport limit returns a width and a height; the other limits fill
        // only value[0].
        int[] value = new int[2];
        for (int i = 0; i < names.length; i++) {
            GLES20.glGetIntegerv(ids[i], value, 0);
            // Pair i lands at 2i+2 and 2i+3, after the first pair; for i = 1, the viewport, that
            // is slots 4 and 5.
            entries[2 * i + 2] = names[i];
            // The viewport limit is a width and a height
            entries[2 * i + 3] = ids[i] == GLES20.GL_MAX_VIEWPORT_DIMS ? value[0] + " x " + value[1] : Integer.toString(value[0]);
        }
        return entries;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < monitors.length; i++) {
            // Item id and order are both the index, which onOptionsItemSelected uses to pick the
            // class from monitors.
            menu.add(Menu.NONE, i, i, monitorTitles[i]);
        }
        return true;
    }

    private boolean canDrawOverlays() {
        // Before API 23 overlay access comes with installation, so no runtime check is made.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int monitor = item.getItemId();
        // The capture writes a file
        if (monitors[monitor] == ServiceMonitorScreenCapture.class) {
            // The storage request also uses the monitor index as its request code.
            requestStoragePermission(monitor);
        }
        if (canDrawOverlays()) {
            startService(new Intent(this, monitors[monitor]));
        } else {
            // The index doubles as the request code, which onActivityResult maps back to the
            // service class.
            requestOverlayPermission(monitor);
        }
        return true;
    }

    // The answer to requestOverlayPermission
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes from monitors.length upward belong to other requests and are ignored; the result
        // code isn't consulted, so the grant is read again through canDrawOverlays before the
        // service starts.
        if (requestCode < monitors.length && canDrawOverlays()) {
            startService(new Intent(this, monitors[requestCode]));
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared before the super call so the static field doesn't keep a destroyed activity
        // reachable.
        instance = null;
        super.onDestroy();
    }
}
