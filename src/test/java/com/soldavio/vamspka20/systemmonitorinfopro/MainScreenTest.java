package com.soldavio.vamspka20.systemmonitorinfopro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    ActivityMain main;
    Properties gpu = standin.Device.data();

    @Before
    public void start() throws Exception {
        standin.Device.switchOn(RuntimeEnvironment.getApplication());
        main = Screens.start();
    }

    @Test
    public void everyTabShowsItsRows() {
        assertEquals(Arrays.asList("Device", "System", "CPU", "GPU", "OpenGL", "Memory", "Display", "Battery",
                "Network", "Thermal", "Sensors", "Apps", "Features", "Shared Libs", "About"), Screens.titles(main));
        assertEveryTabShowsItsRows();
    }

    @Test
    public void turningTheScreenKeepsEveryTabAndItsRows() throws Exception {
        // Recreates the activity once with each of three tabs shown: the first tab, a middle one
        // and the last.
        for (String shown : new String[] {"Device", "Memory", "About"}) {
            Screens.show(main, shown);
            main.recreate();
            Screens.idle();
            // The old reference points at the destroyed activity, so the new one is taken from
            // ActivityMain.instance and waited on again until its GPU tab appears.
            main = Screens.ready(ActivityMain.instance);
            assertTrue(Screens.titles(main).containsAll(Arrays.asList("GPU", "OpenGL")));
            assertEveryTabShowsItsRows();
            // The first GPU row must still carry the renderer name after each recreation.
            assertEquals("Model: " + gpu.getProperty("gl.renderer"), Screens.rows(main, "GPU").get(0));
        }
    }

    void assertEveryTabShowsItsRows() {
        for (String title : Screens.titles(main)) {
            // About is left out because LaunchApp reads it from a TextView rather than as rows.
            if (!title.equals("About")) {
                assertFalse(title, Screens.rows(main, title).isEmpty());
            }
        }
    }

    @Test
    public void gpuTabShowsWhatOpenGlReports() {
        List<String> expected = new ArrayList<>(Arrays.asList("Model: " + gpu.getProperty("gl.renderer"),
                "Vendor: " + gpu.getProperty("gl.vendor"), "Version: " + gpu.getProperty("gl.version"),
                "Governor: N/A", "Current Freq: N/A", "Max - Min Freq: N/A"));
        // Extensions are split on single spaces. For example, "A B C" makes the list end with a
        // count row of 3, then "0: A", "1: B" and "2: C".
        String[] extensions = gpu.getProperty("gl.extensions").split(" ");
        expected.add("Number Extensions " + extensions.length + ". As below:: ");
        for (int i = 0; i < extensions.length; i++) {
            expected.add(i + ": " + extensions[i]);
        }
        assertEquals(expected, Screens.rows(main, "GPU"));
    }

    @Test
    public void openGlTabShowsNameValuePairs() {
        List<String> rows = Screens.rows(main, "OpenGL");
        // Row 0 is a header whose key trims to empty, so rows() renders it with a leading ": ".
        assertEquals(": More Info About OpenGL", rows.get(0));
        assertEquals("GL_SHADING_LANGUAGE_VERSION: " + gpu.getProperty("gl.shading_language_version"), rows.get(1));
        assertEquals("GL_MAX_TEXTURE_SIZE: " + gpu.getProperty("gl.max_texture_size"), rows.get(2));
        // The property holds the two dimensions separated by one space, and the tab joins them
        // with " x "; for example, "4096 4096" becomes "4096 x 4096".
        assertEquals("GL_MAX_VIEWPORT_DIMS: " + gpu.getProperty("gl.max_viewport_dims").replace(" ", " x "), rows.get(3));
        // Only rows 0 to 3 and 11 are checked by value; the total of 12 fixes the rest by count
        // only.
        assertEquals("GL_MAX_RENDERBUFFER_SIZE: " + gpu.getProperty("gl.max_renderbuffer_size"), rows.get(11));
        assertEquals(12, rows.size());
    }

    @Test
    public void searchLeavesTheMatchingRowsOfTheShownTab() {
        // Gives the Apps tab a row labelled Calculator for the "calc" search.
        Screens.installApp("com.example.calculator", "Calculator", 0);
        EditText search = main.findViewById(R.id.searchText);
        // Each entry holds a tab title, a search text and the number of header rows that stay
        // above the matches. GPU keeps 7, as many as the rows above the extension list in
        // gpuTabShowsWhatOpenGlReports, so one match leaves 8 rows; OpenGL keeps 1, leaving 2.
        String[][] searches = {{"GPU", "ASTC", "7"}, {"OpenGL", "renderbuffer", "1"}, {"Sensors", "GYRO", "1"},
                {"Apps", "calc", "1"}, {"Features", "Camera", "1"}, {"Shared Libs", "OBEX", "1"}};
        for (String[] tab : searches) {
            // The unfiltered count is taken first so the test can check that clearing the search
            // brings back every row.
            int all = Screens.rows(main, tab[0]).size();
            search.setText(tab[1]);
            List<String> rows = Screens.rows(main, tab[0]);
            int headers = Integer.parseInt(tab[2]);
            assertEquals(tab[0], headers + 1, rows.size());
            // The comparison is case-insensitive, and "calc" must find "Calculator", so the search
            // must ignore case too.
            assertTrue(tab[0], rows.get(headers).toLowerCase().contains(tab[1].toLowerCase()));
            search.setText("");
            assertEquals(tab[0], all, Screens.rows(main, tab[0]).size());
        }
    }

    @Test
    public void aSpaceInTheSearchMatchesAnUnderscore() {
        // The query "max texture" has a space where the names have underscores. The expected list
        // shows it matching exactly the two GL_MAX_TEXTURE rows, with the header kept.
        Screens.show(main, "OpenGL");
        ((EditText) main.findViewById(R.id.searchText)).setText("max texture");
        assertEquals(Arrays.asList(": More Info About OpenGL", "GL_MAX_TEXTURE_SIZE: " + gpu.getProperty("gl.max_texture_size"),
                "GL_MAX_TEXTURE_IMAGE_UNITS: " + gpu.getProperty("gl.max_texture_image_units")), Screens.rows(main, "OpenGL"));
    }
}
