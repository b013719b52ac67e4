/*
 * Drives the app for the tests. start launches ActivityMain with the package's launch intent and,
 * through ready, waits until the GPU tab exists. titles and show read and switch tabs through the
 * activity's pager, and rows turns the ListView adapter of a shown tab into "key: value" strings.
 * Each step that changes the screen ends with idle, which advances the main looper so posted work
 * is applied before views are read. installApp and pullToRefresh add a package and trigger a list
 * refresh.
 */
package com.soldavio.vamspka20.systemmonitorinfopro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Test helper: starts the app as the launcher does and reads the rows of its tabs. */
class Screens {
    static ActivityMain start() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher's intent gives the activity the same action and category as a start from
        // the home screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return ready(Robolectric.buildActivity(ActivityMain.class, launch).setup().get());
    }

    static ActivityMain ready(ActivityMain main) throws InterruptedException {
        // The GPU and OpenGL tabs come from the GL thread
        for (int i = 0; i < 500 && !titles(main).contains("GPU"); i++) {
            Thread.sleep(10);
            idle();
        }
        // One more idle, even when the tab was already there, so work queued alongside it also
        // runs.
        idle();
        return main;
    }

    /**
     * Installs an app with the given label and ApplicationInfo flags; its APK path is
     * <cache>/<packageName>.apk, a file that is not there until a test writes it.
     */
    static PackageInfo installApp(String packageName, String label, int flags) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.versionName = "1.0";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        app.applicationInfo.nonLocalizedLabel = label;
        app.applicationInfo.flags = flags;
        app.applicationInfo.storageUuid = StorageManager.UUID_DEFAULT;
        app.applicationInfo.publicSourceDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), packageName + ".apk").getPath();
        // Every app installed this way requests the same two permissions.
        app.requestedPermissions = new String[] {"android.permission.INTERNET", "android.permission.CAMERA"};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        return app;
    }

    static void idle() {
        // Advances the main looper's clock by 100 ms and runs every message due by then, including
        // delayed posts up to that length.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static List<String> titles(ActivityMain main) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < main.pagerAdapter.getCount(); i++) {
            titles.add(main.pagerAdapter.getPageTitle(i).toString());
        }
        return titles;
    }

    /** Shows the tab and returns its fragment's view. */
    static View show(ActivityMain main, String title) {
        int index = titles(main).indexOf(title);
        // Passing false skips the smooth scroll, so the page is in place after one idle.
        main.viewPager.setCurrentItem(index, false);
        idle();
        return main.pagerAdapter.getItem(index).getView();
    }

    /** Pulls the tab's list down to refresh it. */
    static void pullToRefresh(View tab) {
        // The listener is read from SwipeRefreshLayout's private mListener field and called
        // directly, so the refresh runs without any touch gesture.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(find(tab, SwipeRefreshLayout.class), "mListener");
        listener.onRefresh();
        idle();
    }

    /**
     * Searches depth-first, children in index order. It returns the view itself if it matches,
     * otherwise the first match found, or null.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static String text(View view, int id) {
        // Throws ClassCastException if the view found is not a TextView, and NullPointerException
        // if the id is absent.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static ListView list(View view) {
        // Returns the first ListView in depth-first order, or null when the view has none.
        return find(view, ListView.class);
    }

    /** The tab's rows as "key: value". */
    static List<String> rows(ActivityMain main, String title) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list(show(main, title)).getAdapter();
        // A list without an adapter yields no rows. Key and value are trimmed, so an empty key
        // gives ": value" and a null value prints as "null".
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            ListItem item = (ListItem) adapter.getItem(i);
            rows.add(item.getKey().trim() + ": " + String.valueOf(item.getValue()).trim());
        }
        return rows;
    }
}
