/*
 * Flow step shown only for a classifieds list that already has at least one located address. For a
 * classifieds list, exactly one of this step and AddressSearchFlowStep is shown.
 */
package com.quanerex.activities.syi.classifieds;

import com.quanerex.activities.syi.SellFlowActivity;
import com.quanerex.activities.syi.flow.FlowStep;
import com.quanerex.dto.syi.List;
import com.quanerex.dto.syi.classifieds.AddressLocation;
import com.quanerex.dto.syi.classifieds.ClassifiedsList;

public class AddressLocationFlowStep extends FlowStep {

    public AddressLocationFlowStep(final StepName name, final StepType type, final Class aClass, final String icicle) {

        super(name, type, aClass, icicle);
    }

    @Override
    public boolean shouldShowStep(final List ListDTO, final SellFlowActivity caller) {

        boolean shouldShow = false;
        // Any list that is not a ClassifiedsList leaves shouldShow false.
        if (ListDTO instanceof ClassifiedsList) {
            final AddressLocation[] addressLocations = ((ClassifiedsList) ListDTO).getLocatedAddresses();
            if (addressLocations != null) {
                if (addressLocations.length > 0) {
                    shouldShow = true;
                }
            }
        }
        return shouldShow;
    }
}
