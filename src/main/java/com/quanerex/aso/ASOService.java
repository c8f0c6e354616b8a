/*
 * Retrofit interface whose GET fills the version and platform path segments and returns the
 * configuration.
 */
package com.quanerex.aso;

import retrofit.http.GET;
import retrofit.http.Path;

interface ASOService {

    @GET("/platforms/{platform}/versions/{version}/rules")
    ASOConfiguration fetchConfiguration(@Path("version") String version,
                                @Path("platform") String platform);
}
