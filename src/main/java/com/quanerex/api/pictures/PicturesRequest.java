/*
 * Uploads one picture. loadData uses SYIImageUtils with the application context to turn the stored
 * string into an uploadable byte body. It then posts that body through PicturesService with the
 * current access token.
 */
package com.quanerex.api.pictures;

import android.content.Context;

import com.quanerex.MainApplication;
import com.quanerex.android.authentication.core.AuthenticationManager;
import com.quanerex.api.BaseSpiceRequest;
import com.quanerex.dto.pictures.Pictures;
import com.quanerex.util.SYIImageUtils;

import retrofit.mime.TypedByteArray;

public class PicturesRequest {

    public static class PostPicture extends BaseSpiceRequest<Pictures, PicturesService> {

        private String mPicture;

        public PostPicture(String picture) {
            super(Pictures.class, PicturesService.class, true);
            mPicture = picture;
        }

        @Override
        protected Pictures loadData() {
            Context context = MainApplication.getApplication().getApplicationContext();
            TypedByteArray picture = SYIImageUtils.getUploadablePicture(context, mPicture);
            // If the picture cannot be prepared, nothing is sent and the result is null, so
            // callers must handle a null Pictures.
            if (picture != null) {
                Pictures resultPictures = getService().postPicture(picture,
                        AuthenticationManager.getInstance().getAccessToken());
                return resultPictures;
            } else {
                return null;
            }
        }

        /**
         * Sends this request to a fixed host instead of the inherited base URL.
         */
        @Override
        public String getBaseURL() {
            return "https://api.example";
        }
    }
}
