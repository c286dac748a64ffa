/*
 * Resolves the path of the app's own root directory and prefers external storage.
 */
package com.sysabex.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Utils {
    public static String getRootDirPath(Context context) {
        String appDir = null;
        // When external storage is not mounted, the internal files directory is used instead.
        // Index 0 of getExternalFilesDirs is the primary external volume.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File file = context.getApplicationContext().getExternalFilesDirs(null)[0];
            appDir = file.getAbsolutePath();
        } else {
            appDir = context.getApplicationContext().getFilesDir().getAbsolutePath();
        }
        return appDir;
    }
}
