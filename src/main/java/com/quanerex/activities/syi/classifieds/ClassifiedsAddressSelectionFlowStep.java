/*
 * Flow step for choosing among the user's located addresses. It is shown for every list that is
 * not a classifieds list, and for a classifieds list only when it has located user addresses.
 */
package com.quanerex.activities.syi.classifieds;

import com.quanerex.activities.syi.SellFlowActivity;
import com.quanerex.activities.syi.flow.FlowStep;
import com.quanerex.dto.mylistings.ListingItemField;
import com.quanerex.dto.syi.List;
import com.quanerex.dto.syi.classifieds.ClassifiedsList;

public class ClassifiedsAddressSelectionFlowStep extends FlowStep {

    public ClassifiedsAddressSelectionFlowStep(final StepName name, final StepType type, final Class aClass,
            final String icicle) {

        super(name, type, aClass, icicle);
    }

    public ClassifiedsAddressSelectionFlowStep(final StepName name, final StepType type, final Class aClass,
            final String icicle, final ListingItemField listingItemField) {

        super(name, type, aClass, icicle, listingItemField);
    }

    @Override
    public boolean shouldShowStep(final List ListDTO, final SellFlowActivity caller) {

        // Only a null address field hides the step; a non-null empty array still shows it.
        return !(ListDTO instanceof ClassifiedsList) || ((ClassifiedsList) ListDTO).getLocatedUserAddresses() != null;
    }
}
