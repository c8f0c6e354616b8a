/*
 * Retrofit endpoint that posts an image as the multipart part named file, with the access token in
 * the query string.
 */
package com.quanerex.api.pictures;

import com.quanerex.dto.pictures.Pictures;

import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedByteArray;

public interface PicturesService {

    @Multipart
    @POST("/pictures")
    Pictures postPicture(@Part("file") TypedByteArray imageUrl,
                         @Query("access_token") String token);

}
