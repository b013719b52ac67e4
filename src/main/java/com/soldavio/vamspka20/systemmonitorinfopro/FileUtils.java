package com.soldavio.vamspka20.systemmonitorinfopro;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * Static helpers for copying files, listing directories and reading single lines.
 */
public class FileUtils {

    public static boolean copyFile(String sourcePath, String destinationPath, String filenameWithoutPath) throws IOException {
        File sourceFile = new File(sourcePath);
        // The path is concatenated directly, so destinationPath must end with a separator, e.g.
        // "/sdcard/out/" + "a.txt".
        File destinationFile = new File(destinationPath+filenameWithoutPath); //dest, filename
        File destFolder = new File(destinationPath);
        InputStream in = null;
        OutputStream out = null;
        try {
            if (!destFolder.exists()) destFolder.mkdirs();
            in = new FileInputStream(sourceFile);
            out = new FileOutputStream(destinationFile);

            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, ending the loop; data is copied in 1024-byte
            // chunks.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            // Any failure while opening or copying returns false instead of throwing, after closing
            // what was opened.
            if (in != null) in.close();
            if (out != null) out.close();
            return false;
        }
        in.close();
        out.close();
        return true;
    }
    // For Detecting folder
    public static ArrayList<String> listDirectories(String path, boolean recursive) {
        // A new list on each call, so one call's folders don't show up in the next call's result
        ArrayList<String> directories = new ArrayList<>();
        File directory = new File(path);
        if (directory.exists()) {
            // List all entries inside the directory
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        directories.add(file.toString());
                        if (recursive) {
                            // Subdirectories follow their parent in the list, depth-first.
                            directories.addAll(listDirectories(file.getAbsolutePath(), recursive));
                        }
                    }
                }
            }
        }
        return directories;
    }

    // read the first line of the file, return "N/A" if the file does not exist
     public static String readFirstLine(String path) {
        String line = "N/A";

        if (new File(path).exists() ) {
            try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
                line = file.readLine();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return line;
    }
    // read first available file, return "N/A" if none of the files are accessible
     public static String readFirstAvailable(String[] paths) {
        String line = "N/A";
        for (int i = 0; i < paths.length; i++) {

            if (new File(paths[i]).exists()) {
                // A path that can't be read is passed over for the next one
                try (RandomAccessFile file = new RandomAccessFile(paths[i], "r")) {
                    line = file.readLine();
                    break;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return line;
    }
}
