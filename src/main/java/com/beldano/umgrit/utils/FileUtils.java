package com.beldano.umgrit.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.beldano.umgrit.R;

import java.io.File;

public class FileUtils {

    public static File picFolder(Context context) {
        // The resource path is joined to the cache dir as plain text, so it must begin with a
        // separator.
        return new File(context.getCacheDir() + context.getString(R.string.pic_temp_path));
    }

    /**
     * Empties the picture folder that camera captures are written to.
     */
    public static void deleteAllPic(Context context) {
        File[] files = picFolder(context).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only files directly in the folder are deleted; subfolders aren't entered.
            file.delete();
        }
    }

    /**
     * The Uri of the picture now in the picture folder (the last capture), or null if there is
     * none; from API 24 through the app's FileProvider.
     */
    public static Uri getCurrentCapturePicture(Activity activity) {
        File[] files = picFolder(activity).listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        // Newest by modification time; on equal times the file listed first wins.
        File file = files[0];
        for (File f : files) {
            if (f.lastModified() > file.lastModified()) {
                file = f;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(activity, activity.getApplication().getPackageName() + ".fileProvider", file);
        }
        return Uri.fromFile(file);
    }
}
