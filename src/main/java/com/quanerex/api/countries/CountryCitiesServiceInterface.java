/*
 * Callbacks CountryService uses to signal the start, the parsed cities, or the failure body of a
 * cities request.
 */
package com.quanerex.api.countries;

import com.quanerex.dto.generic.City;

public interface CountryCitiesServiceInterface {

    void onCitiesLoaderSuccess(City[] cities);

    void onCitiesLoaderFailure(String content);

    void onCitiesLoaderStart();
}
