package com.soldavio.vamspka20.systemmonitorinfopro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: runs the app from its launcher activity and prints every tab with its rows. */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        // Device data is installed before the activity is built.
        standin.Device.switchOn(org.robolectric.RuntimeEnvironment.getApplication());
        ActivityMain main = Screens.start();
        for (String title : Screens.titles(main)) {
            System.out.println("== " + title);
            if (title.equals("About")) {
                // About is read from one TextView rather than through Screens.rows.
                System.out.println("  " + ((android.widget.TextView) Screens.show(main, title).findViewById(R.id.textView8)).getText());
                continue;
            }
            for (String row : Screens.rows(main, title)) {
                System.out.println("  " + row);
            }
        }
    }
}
