package com.telrorio.fitchit.Classs;

import android.os.Environment;

import java.io.File;

/**
 * Folders of the app on external storage, made on demand.
 */
public class AppUtils {

    static final String APP_DIR = "FitChit";

    /**
     * Folder for user pictures, or null when it can't be made.
     */
    public static String getUserDir() {
        return getDir("Users");
    }

    /**
     * Folder for report attachments, or null when it can't be made.
     */
    public static String getReportDir() {
        return getDir("Reports");
    }

    static String getDir(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), APP_DIR + File.separator + name);
        if (dir.isDirectory() || dir.mkdirs()) {
            return dir.getAbsolutePath();
        }
        return null;
    }
}
