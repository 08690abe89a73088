/*
 * Each folder getter creates its directory with mkdirs, ignoring the result, and returns the
 * absolute path; deleteDir removes a tree children first.
 */
package com.telvavo.anywherecode.core.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's folders, and a recursive delete.
 */
public class FileIOUtils {

    /** The folder that projects live in; "@workspace" in a project path stands for it. */
    public static String getWorkspace(Context context) {
        return dir(new File(context.getExternalFilesDir(null), "workspace"));
    }

    public static String getTempDir(Context context) {
        return dir(new File(context.getCacheDir(), "temp"));
    }

    public static String getAppDownloadPath(Context context) {
        return dir(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS));
    }

    public static boolean deleteDir(String path) {
        File dir = new File(path);
        // listFiles returns null for a plain file or a missing path; then only the final delete
        // runs, so a plain file is deleted too.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Stops at the first child that cannot be deleted and returns false, leaving the
                // rest of the tree in place.
                if (child.isDirectory() ? !deleteDir(child.getPath()) : !child.delete()) return false;
            }
        }
        return dir.delete();
    }

    private static String dir(File dir) {
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
