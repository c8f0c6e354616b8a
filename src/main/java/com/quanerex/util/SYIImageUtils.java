/*
 * Helpers for capturing, locating and uploading pictures: checking for a camera, preparing a
 * public album folder, asking the media scanner to index a saved photo, resolving a content URI to
 * a file path and validating an image file. getUploadablePicture turns a file path into a
 * downscaled JPEG. The JPEG is wrapped in PictureByteArray, a Retrofit TypedByteArray ready for
 * upload. The two constants set the limits for that conversion.
 */
package com.quanerex.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.quanerex.R;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

import retrofit.mime.TypedByteArray;

public class SYIImageUtils {
	/**
	 * JPEG quality passed to Bitmap.compress, on its 0 to 100 scale.
	 */
	private static final int JPEG_IMAGE_COMPRESSION = 90;
	/**
	 * Maximum width and height in pixels for uploaded pictures.
	 */
	private static final int MAX_IMAGE_SIZE = 1200;
	
    private static boolean isIntentAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		// MATCH_DEFAULT_ONLY limits the query to activities that accept implicit intents in the
		// default category.
		List<ResolveInfo> list =
		        packageManager.queryIntentActivities(intent,	
		            PackageManager.MATCH_DEFAULT_ONLY);
		    return list.size() > 0;
	} 
	
    private static boolean hasCameraFeature(Context context) {
		final PackageManager packageManager = context.getPackageManager();
		return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}
	
	private static String getAlbumName(Context context) {
		return context.getString(R.string.app_name);
	}

	private static File getAlbumStorageDir(String albumName) {
	    return new File(Environment.getExternalStoragePublicDirectory(
	            Environment.DIRECTORY_PICTURES), albumName);
	}

	public static File getAlbumDir(Context context) {
		File storageDir = null;

	    // Without mounted external storage, storageDir stays null and null is returned.
	    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	        storageDir = getAlbumStorageDir(getAlbumName(context));

	        if (storageDir != null) {
	            // mkdirs returns false both on failure and when the folder already exists, so only
	            // a folder that still doesn't exist gives null.
	            if (! storageDir.mkdirs()) {
	                if (! storageDir.exists()){
	                    return null;
	                }
	            }
	        }
	    }
	    
	    return storageDir;
	}
	
    public static void galleryAddPic(Context context, String photoPath) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(photoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        // The media scanner indexes the file so the photo shows up in the gallery.
        context.sendBroadcast(mediaScanIntent);
    }

	public static boolean isCameraAvailable(Context context) {
		return isIntentAvailable(context, MediaStore.ACTION_IMAGE_CAPTURE) 
					&& hasCameraFeature(context);
	}
	
	public static String getPathFromUri(Context context, Uri uri) {
	    // Reads the DATA column of the first row as the file path; the cursor is closed in finally
	    // even if reading throws.
	    Cursor cursor = context.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
	    try {
	        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
	        cursor.moveToFirst();
	        return cursor.getString(column_index);
	    } finally {
	        cursor.close();
	    }
	}
	
	public static PictureByteArray getUploadablePicture(Context context, String picture){
        PictureByteArray image = null;
        
        try {
            // get() loads synchronously, so this must run off the main thread. skipMemoryCache
            // keeps the large bitmap out of Picasso's cache. centerInside keeps the aspect ratio
            // within 1200x1200, e.g. 4000x3000 becomes 1200x900.
            Bitmap bitmap = Picasso.with(context).load(new File(picture)).skipMemoryCache().resize(MAX_IMAGE_SIZE, MAX_IMAGE_SIZE).centerInside().get();
            
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_IMAGE_COMPRESSION, baos);
            
            image = new SYIImageUtils.PictureByteArray("image/jpeg", baos.toByteArray());
            
            bitmap.recycle();
            
            baos.close();
        } catch (IOException e) {
            return null;
        }
        
        return image;
    }
	
	public static boolean isValidPicture(Context context, String picture){
	    try {
	        BitmapFactory.Options o = new BitmapFactory.Options();
	        
	        // Only read the image bounds, without decoding the pixels
	        o.inJustDecodeBounds = true;
	 
	        // A file that cannot be decoded leaves the sizes non-positive, so it is rejected; any
	        // exception also gives false.
	        BitmapFactory.decodeFile(picture, o);
	        
	        return o.outWidth > 0 && o.outHeight > 0;
	    }
        catch (Exception e) {
            return false;
        }
    }
	
	public static class PictureByteArray extends TypedByteArray{

        public PictureByteArray(String mimeType, byte[] bytes) {
            super(mimeType, bytes);
        }
        
        /**
         * Reports a fixed file name for the uploaded part, whatever the source file was called.
         */
        @Override
        public String fileName() {
            return "temp.jpg";
        }
	}
}
