/*
 * Plain JUnit tests of FileUtils against a temporary folder. They cover directory listing with and
 * without recursion, reading first lines with the "N/A" fallback, and copying into a folder that
 * doesn't exist yet.
 */
package com.soldavio.vamspka20.systemmonitorinfopro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class FileUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    File write(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        // Parent folders are made first, so nested names like thermal_zone0/temp can be written
        // directly.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    @Test
    public void listDirectoriesFindsEachCallsFoldersDepthFirst() throws Exception {
        File zone0 = folder.newFolder("thermal_zone0");
        File zone1 = folder.newFolder("thermal_zone1");
        File trip = folder.newFolder("thermal_zone0", "trip");
        write("thermal_zone0/temp", "45000");
        String root = folder.getRoot().getPath();

        // A missing root yields an empty list rather than an exception.
        assertTrue(FileUtils.listDirectories(root + "/missing", false).isEmpty());
        // Without recursion only direct subfolders come back; they are compared as sets because
        // their order isn't fixed.
        assertEquals(new HashSet<>(Arrays.asList(zone0.getPath(), zone1.getPath())), new HashSet<>(FileUtils.listDirectories(root, false)));
        ArrayList<String> found = FileUtils.listDirectories(root, true);
        // zone0, zone1 and trip make three; the temp file is not listed.
        assertEquals(3, found.size());
        // trip sits right after zone0, so each folder's subfolders follow it directly:
        // depth-first.
        assertEquals(found.indexOf(zone0.getPath()) + 1, found.indexOf(trip.getPath()));
    }

    @Test
    public void readFirstLineAndFirstAvailable() throws Exception {
        File temp = write("temp", "45000\n46000\n");
        File type = write("type", "cpu-thermal\n");
        String missing = folder.getRoot() + "/missing";
        // Only the first line is returned; 46000 on the second is dropped.
        assertEquals("45000", FileUtils.readFirstLine(temp.getPath()));
        assertEquals("N/A", FileUtils.readFirstLine(missing));
        // Paths are tried in order: the missing one is passed over and type, ahead of temp, wins.
        assertEquals("cpu-thermal", FileUtils.readFirstAvailable(new String[] {missing, type.getPath(), temp.getPath()}));
        // When every path fails, the fallback is "N/A".
        assertEquals("N/A", FileUtils.readFirstAvailable(new String[] {missing, missing + "2"}));
        // A path that is there but can't be read is passed over
        assertEquals("cpu-thermal", FileUtils.readFirstAvailable(new String[] {folder.getRoot().getPath(), type.getPath()}));
    }

    @Test
    public void copyFileMakesTheFolderOrReportsFailure() throws Exception {
        File apk = write("base.apk", "apk bytes");
        String backup = folder.getRoot() + "/SystemMonitorPro/BackupAPK/";
        // The BackupAPK folder doesn't exist yet; copyFile makes it and returns true.
        assertTrue(FileUtils.copyFile(apk.getPath(), backup, "App.apk"));
        assertEquals("apk bytes", new String(Files.readAllBytes(new File(backup + "App.apk").toPath())));
        // A missing source gives false rather than an exception.
        assertFalse(FileUtils.copyFile(folder.getRoot() + "/none.apk", backup, "None.apk"));
    }
}
