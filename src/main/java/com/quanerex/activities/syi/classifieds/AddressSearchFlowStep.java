/*
 * Flow step shown for a classifieds list that has no located addresses, either a null array or an
 * empty one. It is the opposite of AddressLocationFlowStep, and it is never shown for other list
 * types.
 */
package com.quanerex.activities.syi.classifieds;

import com.quanerex.activities.syi.SellFlowActivity;
import com.quanerex.activities.syi.flow.FlowStep;
import com.quanerex.dto.syi.List;
import com.quanerex.dto.syi.classifieds.AddressLocation;
import com.quanerex.dto.syi.classifieds.ClassifiedsList;

public class AddressSearchFlowStep extends FlowStep {

    public AddressSearchFlowStep(final StepName stepName, final StepType type, final String tag) {

        super(stepName, type, tag);
    }

    @Override
    public boolean shouldShowStep(final List ListDTO, final SellFlowActivity caller) {

        boolean shouldShow = false;
        if (ListDTO instanceof ClassifiedsList) {

            final AddressLocation[] addressLocations = ((ClassifiedsList) ListDTO).getLocatedAddresses();

            // A null array and a zero-length array are treated the same way.
            if (addressLocations == null || addressLocations.length == 0) {
                shouldShow = true;
            }
        }
        return shouldShow;
    }
}
