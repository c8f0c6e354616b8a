/*
 * Callback that receives the loaded lists of cities and of states.
 */
package com.quanerex.activities.myaccount.registration;

import com.quanerex.dto.generic.City;
import com.quanerex.dto.generic.State;

public interface SellerRegistrationAddAddressListener {

    void onCitiesFinished(City[] citiesList);

    void onStatesFinished(State[] statesList);
}
