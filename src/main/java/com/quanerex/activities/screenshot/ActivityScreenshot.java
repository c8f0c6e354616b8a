/*
 * Captures one view of an activity as a JPEG at quality 80. Each call writes one file, named by
 * the current time in milliseconds, to a folder named after the app on external storage. The
 * constructor looks up the view by id once. saveScreenshot turns on the drawing cache, writes the
 * bitmap, asks the media scanner to index the file, then turns the cache off and reports success.
 */
package com.quanerex.activities.screenshot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.quanerex.R;
import com.quanerex.android.logging.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ActivityScreenshot {

	private Activity activity = null;
	private View view = null;

	// CONSTRUCTOR
	public ActivityScreenshot(Activity activity, int id) {
		this.activity = activity;
		view = activity.findViewById(id);
	}

	/**
	 * Returns true when the folder already exists or mkdirs creates it. False means no screenshot
	 * is written.
	 */
	private static boolean ensureSDCardAccess(String path) {
		File dir = new File(path);
		return dir.exists() ? true : dir.mkdirs();
	}

	private static String getScreenshotPath(Context ctx) {
		return Environment.getExternalStorageDirectory() + "/"
				+ ctx.getString(R.string.app_name);
	}

	public boolean saveScreenshot() {
		boolean saved = false;
		// The drawing cache must be built before getDrawingCache can return the rendered bitmap.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		FileOutputStream fOut = null;
		String screenshotPath = getScreenshotPath(activity
				.getApplicationContext());
		if (ensureSDCardAccess(screenshotPath)) {
			Bitmap bitmap = view.getDrawingCache();
			File file = new File(screenshotPath + "/"
					+ System.currentTimeMillis() + ".jpg");
			try {
				fOut = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
				fOut.close();
				// The scan request makes the new image visible to gallery apps.
				activity.sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
				// This is set only after the file is written and the scan is requested, so any
				// exception leaves it false.
				saved = true;
			} catch (FileNotFoundException e) {
				Log.e("Panel", "FileNotFoundException", e);
			} catch (IOException e) {
				Log.e("Panel", "IOException", e);
			} catch (Exception e) {
				Log.e("Panel", "Exception", e);
			} finally {
				if (fOut != null) {
					try {
						fOut.close();
					} catch (IOException e) {
						Log.e("Panel", "IOException", e);
					}
				}
			}
		}
		// This runs whether or not the folder could be made, so the cache is released in both
		// cases.
		view.setDrawingCacheEnabled(false);
		return saved;
	}
}
