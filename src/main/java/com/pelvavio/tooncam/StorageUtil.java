/*
 * Static helpers for external storage: whether it is mounted for writing, how many megabytes are
 * free, and the path of the app's folder under the public Pictures directory.
 */
package com.pelvavio.tooncam;

import android.content.res.Resources;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

public class StorageUtil {

    // Check if external storage is available for read and write
    static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        } else {
            return false;
        }
    }

    static float getAvailableStorageMb() {
        float result = 0f;
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Float arithmetic avoids int overflow from blocks times block size. For example,
            // 1,000,000 free blocks of 4096 bytes gives 4,096,000,000 / 1,048,576 = 3906.25 MB.
            // Any exception leaves the result at 0.
            result = ((float) stat.getAvailableBlocks()) * stat.getBlockSize() / (1024 * 1024);
        } catch (Exception e) {
            Log.e("Util", "StatFs", e);
        }
        return result;
    }

    /**
     * Returns the Pictures path, a slash, then the app_name string; the directory is not created
     * here.
     */
    static String getAppPicturesPath() {
        CamApplication app = CamApplication.getInstance();
        Resources res = app.getResources();
        return String.format("%s/%s",
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath(),
                res.getString(R.string.app_name));
    }

}
