/*
 * Queries the external image MediaStore and returns one CustomGallery per image, whose sdcardPath
 * holds a content URI built from the image ID, with the highest ID first. Any exception is printed
 * and swallowed, and the caller gets whatever rows were read before it, possibly an empty list.
 */
package com.quanerex.activities.syi;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;

public class ImageGalleryHelper {

    Context mContext;

    public ImageGalleryHelper(Context c) {
        this.mContext = c;
    }

    public ArrayList<CustomGallery> getGalleryPhotos() {
        ArrayList<CustomGallery> galleryList = new ArrayList<CustomGallery>();

        try {
            final String[] columns = {MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media._ID};

            final String order = MediaStore.Images.Media._ID;

            Cursor imagecursor = mContext.getContentResolver()
                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            columns, null, null, order);

            try {
            if (imagecursor != null && imagecursor.getCount() > 0) {

                while (imagecursor.moveToNext()) {
                    CustomGallery item = new CustomGallery();

                    int dataColumnIndex = imagecursor
                            .getColumnIndex(MediaStore.Images.Media._ID);

                    int id = imagecursor.getInt(dataColumnIndex);
                    item.sdcardPath = Uri.withAppendedPath(
                            Uri.parse("content://media/external/images/media/"),
                            id + "").toString();

                    galleryList.add(item);
                }
            }
            } finally {
                // Closing here releases the cursor even when reading a row throws; the outer catch
                // then handles the exception.
                if (imagecursor != null) {
                    imagecursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The query sorts by _ID ascending, so reversing puts the highest ID first.
        Collections.reverse(galleryList);
        return galleryList;
    }
}
