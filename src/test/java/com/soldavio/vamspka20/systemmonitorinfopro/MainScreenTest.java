package com.soldavio.vamspka20.systemmonitorinfopro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Test
    public void everyTabShowsItsRows() throws Exception {
        standin.Device.switchOn(RuntimeEnvironment.getApplication());
        ActivityMain main = Screens.start();
        assertEquals(Arrays.asList("Device", "System", "CPU", "Memory", "Display", "Battery", "Network",
                "Thermal", "Sensors", "Apps", "Features", "Shared Libs", "About"), Screens.titles(main));
        for (String title : Screens.titles(main)) {
            if (!title.equals("About")) {
                assertFalse(title, Screens.rows(main, title).isEmpty());
            }
        }
    }
}
