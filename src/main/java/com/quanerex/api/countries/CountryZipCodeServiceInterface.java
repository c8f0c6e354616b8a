/*
 * Callbacks CountryService uses to signal the start, the parsed Destination, or the failure body
 * of a zip code lookup.
 */
package com.quanerex.api.countries;

import com.quanerex.dto.shipping.Destination;

public interface CountryZipCodeServiceInterface {

    void onZipCodeLoaderSuccess(Destination destination);

    void onZipCodeLoaderFailure(String content);

    void onZipCodeLoaderStart();
}
