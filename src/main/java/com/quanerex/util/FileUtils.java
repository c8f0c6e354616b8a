package com.quanerex.util;

import android.content.Context;

import com.quanerex.android.logging.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers to read the app's files.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * Reads a raw resource as UTF-8 text. Returns null if it cannot be read.
     */
    public static String getRawContent(Context context, int rawResourceId) {
        try (InputStream in = context.getResources().openRawResource(rawResourceId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "Cannot read raw resource " + rawResourceId, e);
            return null;
        }
    }
}
