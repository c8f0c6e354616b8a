/*
 * Retrofit endpoints that create a question from a request body and delete one by id. Each takes
 * an access token as a query parameter and returns a Question.
 */
package com.quanerex.api.questions;

import com.quanerex.dto.generic.Question;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface QuestionApi {

    @POST("/questions")
    Question postQuestion(@Body Question question,
                          @Query("access_token") String token);

    @DELETE("/questions/{id}")
    Question deleteQuestion(@Path("id") String id,
                            @Query("access_token") String token);
}
