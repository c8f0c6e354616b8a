/*
 * Callbacks CountryService uses to signal the start, the parsed states, or the failure body of a
 * states request.
 */
package com.quanerex.api.countries;

import com.quanerex.dto.generic.State;

public interface CountryStatesServiceInterface {

    void onStatesLoaderStart();

    void onStatesLoaderSuccess(State[] array);

    void onStatesLoaderFailure(String content);

}
