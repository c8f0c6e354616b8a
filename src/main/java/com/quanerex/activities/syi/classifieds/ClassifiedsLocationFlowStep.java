/*
 * Flow step for entering a location. It is shown for a classifieds list unless that list has both
 * located user addresses and a temporal location. It is never shown for other list types.
 */
package com.quanerex.activities.syi.classifieds;

import com.quanerex.activities.syi.SellFlowActivity;
import com.quanerex.activities.syi.flow.FlowStep;
import com.quanerex.dto.mylistings.ListingItemField;
import com.quanerex.dto.syi.List;
import com.quanerex.dto.syi.classifieds.ClassifiedsList;

public class ClassifiedsLocationFlowStep extends FlowStep {

    public ClassifiedsLocationFlowStep(final StepName name, final StepType type, final Class aClass, final String icicle) {

        super(name, type, aClass, icicle);
    }

    public ClassifiedsLocationFlowStep(final StepName name, final StepType type, final Class aClass, final String icicle, final ListingItemField listingItemField) {

        super(name, type, aClass, icicle, listingItemField);
    }

    @Override
    public boolean shouldShowStep(final List ListDTO, final SellFlowActivity caller) {
        boolean show = false;
        // Outcomes: not a classifieds list gives false; no located user addresses gives true;
        // addresses but no temporal location gives true; both present gives false.
        if (ListDTO instanceof ClassifiedsList) {
            if (((ClassifiedsList) ListDTO).getLocatedUserAddresses() == null) {
                show = true;
            } else {
                if (((ClassifiedsList) ListDTO).getTemporalLocation() == null) {
                    show = true;
                } else {
                    show = false;
                }
            }
        }
        return show;
    }

}
