/*
 * Uploads a list of photos through a RoboSpice SpiceManager, tracks which positions are pending,
 * failed or uploaded, and reports the counts to one listener. One shared instance is created when
 * the class loads. post() resets state and starts a request for each photo not yet uploaded. Each
 * request is answered by a PicturesRequestCallback, which moves its photo out of the pending list
 * and into either the uploaded map or the failed list. mUploadedList is keyed by position in
 * mPictures, and retry, getUploadedPictures and removeUploadedPictures all depend on that. init
 * and cancel drop in-flight requests from currentRequests, so answers that arrive late are
 * ignored.
 */
package com.quanerex.util;

import android.content.Context;

import com.quanerex.MainApplication;
import com.quanerex.android.logging.Log;
import com.quanerex.R;
import com.quanerex.api.AbstractRequestListener;
import com.quanerex.api.pictures.PicturesRequest;
import com.quanerex.dto.pictures.Pictures;
import com.quanerex.dto.syi.PhotoItem;
import com.quanerex.dto.syi.Picture;
import com.quanerex.services.MercadolibreRoboSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.exception.RequestCancelledException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.splunk.mint.Mint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class SYIPictureUploader {

    private static final String REQUEST_POST_PICTURE = "REQUEST_POST_PICTURE";

    /**
     * Built in the static block below, so getInstance does not return null.
     */
    private static SYIPictureUploader mSharedInstance;
    private SpiceManager mSpiceManager = new SpiceManager(MercadolibreRoboSpiceService.class);
    private ArrayList<PhotoItem> mPictures;  // pictures to be uploaded
    private ArrayList<PhotoItem> mPendingList = new ArrayList<>(); //pictures still uploading
    private ArrayList<Integer> mFailedList = new ArrayList<>(); //pictures failed to upload
    /**
     * Keys are positions in mPictures; the TreeMap keeps them in order for the key shifting in
     * removeUploadedPictures.
     */
    private TreeMap<Integer, Picture> mUploadedList; //uploaded pictures

    /**
     * Maps each live callback to its request; a callback missing from this map ignores its result,
     * which is how reset or cancelled batches stop changing state.
     */
    private HashMap<PicturesRequestCallback, PicturesRequest.PostPicture> currentRequests = new HashMap<>();

    // Callback interface
    public interface UploaderListener {
        public void onPictureUpdate(int uploaded, int total);
    }
    private UploaderListener mListener;
    private Context mContext;

    static {
        mSharedInstance = new SYIPictureUploader();
    }

    /**
     * Starts the spice service with the application context so it is not tied to any activity;
     * init then creates the empty collections.
     */
    public SYIPictureUploader() {
        mContext = MainApplication.getApplication().getApplicationContext();
        mSpiceManager.start(mContext);
        init();
    }

    public static SYIPictureUploader getInstance() {
        return mSharedInstance;
    }

    public int getUploadedPicturesCount() {
        return mUploadedList.size();
    }

    public boolean isUploadingPictures() {
        return mPendingList.size() > 0;
    }

    public boolean arePicturesUploaded() {
        // An empty picture list counts as not uploaded, even though both sizes are 0.
        return (mPictures.size() > 0) && (mPictures.size() == mUploadedList.size());
    }

    public boolean hasErrors() {
        return mFailedList.size() > 0;
    }

    public String getStatusText() {
        return String.format(mContext
                .getString(R.string.syi_upload_notif_content_text), getUploadedPicturesCount(), mPictures.size());
    }

    public ArrayList<PhotoItem> getPictures() {
        return mPictures;
    }

    /**
     * Walks positions 0 to size-1 in order, so the result follows picture order and skips pending
     * or failed positions; e.g. uploaded keys {0, 2} out of three pictures give two entries.
     */
    public Picture[] getUploadedPictures() {
        ArrayList<Picture> uploadedPictures = new ArrayList<>();
        for(int i=0; i<mPictures.size(); i++) {
            Picture photoItem = mUploadedList.get(i);
            if ( photoItem != null) {
                uploadedPictures.add(photoItem);
            }
        }
        return uploadedPictures.toArray(new Picture[uploadedPictures.size()]);
    }

    /**
     * Drops the given positions, then shifts each remaining key down by the number of removed
     * positions below it, so keys keep matching positions in mPictures. For example, removing
     * position 1 turns keys {0, 2, 3} into {0, 1, 2}.
     */
    public void removeUploadedPictures(ArrayList<Integer> positionsToRemove) {
        //check if user deleted any image after upload
        if(positionsToRemove != null && positionsToRemove.size() > 0) {
            for(int position : positionsToRemove) {
                // position is an int: TreeMap.remove boxes it and removes that key, while
                // ArrayList.remove(int) removes by index.
                mUploadedList.remove(position);
                mPictures.remove(position);
            }
        }
        //update mUploadedList
        TreeMap<Integer, Picture> tmpMap = new TreeMap<>();
        for(Map.Entry<Integer, Picture> entry :  mUploadedList.entrySet()) {
            int i = 0;
            if(positionsToRemove != null) {
                for(int position : positionsToRemove) {
                    if(position < entry.getKey()) {
                        i++;
                    }
                }
            }
            tmpMap.put(entry.getKey() - i, entry.getValue());
        }
        mUploadedList = tmpMap;
    }

    public void setListener(UploaderListener listener) {
        mListener = listener;
    }

    /**
     * The map is cleared after the loop, so callbacks that still arrive for these requests return
     * early.
     */
    private void cancelCurrentRequests() {
        Log.d("SYIPictureUploader", "trying to cancel requests");
        for(PicturesRequestCallback pair : currentRequests.keySet()) {
            Log.d("SYIPictureUploader", "cancelling request");
            mSpiceManager.cancel(currentRequests.get(pair));
        }
        currentRequests.clear();
    }

    public void init() {
        Log.d("SYIPictureUploader", "init");
        // Outstanding requests are cancelled before the collections are replaced, so no old
        // callback writes into the new ones.
        cancelCurrentRequests();
        mPictures = new ArrayList<>();
        mPendingList = new ArrayList<>();
        mFailedList = new ArrayList<>();
        mUploadedList = new TreeMap<>();
    }

    private ArrayList<PhotoItem> getPendingFromFailedList() {
        ArrayList<PhotoItem> list = new ArrayList<>();
        for (int position : mFailedList) {
            list.add(mPictures.get(position));
        }
        return list;
    }

    public void post() {
         post(mPictures);
    }


    /**
     * E.g. with three pictures where index 1 is already uploaded: position 1 goes straight into
     * mUploadedList with its existing id, requests start for 0 and 2, and the listener receives
     * (1, 3).
     */
    public void post(ArrayList<PhotoItem> pictures) {
        init();

        // The pending list is a copy, while mPictures keeps the caller's own list.
        mPendingList = new ArrayList<>(pictures);
        mPictures = pictures;

        PhotoItem picture;
        for(int i=0; i<mPictures.size(); i++) {
            picture = mPictures.get(i);
            if(picture.isUploaded()) {
                // Removes the first item equal to this picture.
                mPendingList.remove(picture);
                mUploadedList.put(i, new Picture(picture.getId()));
            } else {
                post(mPictures.get(i), i);
            }
        }
        updateProgress();
    }

    public void post(PhotoItem picture, int position) {
        PicturesRequest.PostPicture request = new PicturesRequest.PostPicture(picture.getPhotoPath());
        PicturesRequestCallback callback = new PicturesRequestCallback(picture, position);
        currentRequests.put(callback, request);
        // The cache key includes the position, so each picture's request has its own key.
        mSpiceManager.execute(request, REQUEST_POST_PICTURE + "_" + position, -1L, callback);
    }


    public void retry() {
        // The failed positions are copied and turned into the new pending list before mFailedList
        // is cleared, because getPendingFromFailedList reads it.
        ArrayList<Integer> failed = new ArrayList<>(mFailedList);
        mPendingList = getPendingFromFailedList();
        mFailedList.clear();
        for (int position : failed) {
            post(mPictures.get(position), position);
        }
        updateProgress();
    }

    /**
     * Unlike init, this keeps mPictures, so the total in getStatusText remains while the counts
     * drop to zero.
     */
    public void cancel() {
        Log.d("SYIPictureUploader", "cancel");
        cancelCurrentRequests();
        mPendingList.clear();
        mFailedList.clear();
        mUploadedList.clear();
    }

    private void updateProgress() {
        if(mListener != null) {
            mListener.onPictureUpdate(getUploadedPicturesCount(), mPictures.size());
        }
    }

    private class PicturesRequestCallback extends AbstractRequestListener<Pictures> {

        private PhotoItem mPicture;
        private int mPosition;

        public  PicturesRequestCallback(PhotoItem picture, int position) {
            mPicture = picture;
            mPosition = position;
        }

        @Override
        public void onClientRequestFailure(SpiceException spiceException) {
            Mint.logException(spiceException);
            // A callback no longer in currentRequests belongs to a batch that was already reset or
            // cancelled, so it changes nothing; the exception is still logged first.
            if(!currentRequests.containsKey(this)) {
                return;
            }
            mPendingList.remove(mPicture);
            //cancelled requests are not marked as failed
            if(!(spiceException instanceof RequestCancelledException))
                mFailedList.add(mPosition);
            updateProgress();
            currentRequests.remove(this);
        }

        @Override
        public void onRequestNotFound() {
        }

        @Override
        public void onClientRequestSuccess(Pictures pictures) {
            Log.d("SYIPictureUploader", "success: " + pictures.getVariations().length);
            if(!currentRequests.containsKey(this)) {
                return;
            }
            mPendingList.remove(mPicture);
            // The server's id replaces any earlier entry at this position.
            mUploadedList.put(mPosition, new Picture(pictures.getId()));
            updateProgress();
            currentRequests.remove(this);
        }
    }
}
