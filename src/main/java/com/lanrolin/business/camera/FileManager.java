package com.lanrolin.business.camera;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files for captured media in the shared pictures directory.
 */
public final class FileManager {

    public static final int MEDIA_TYPE_IMAGE = 1;

    private FileManager() {
    }

    /**
     * Returns a new, time-stamped file for the given media type, such as
     * Pictures/IMG_20240131_154512.jpg. Returns null for another type or when the directory
     * cannot be created.
     */
    public static File getOutputMediaFile(int type) {
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (type != MEDIA_TYPE_IMAGE || (!directory.exists() && !directory.mkdirs())) {
            return null;
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return new File(directory, "IMG_" + timeStamp + ".jpg");
    }
}
