/*
 * Flow step for the listing title, shown whenever the list's attribute settings turn on the title.
 */
package com.quanerex.activities.syi.classifieds;

import com.quanerex.activities.syi.SellFlowActivity;
import com.quanerex.activities.syi.flow.FlowStep;
import com.quanerex.dto.mylistings.ListingItemField;
import com.quanerex.dto.syi.List;

public class ClassifiedsTitleFlowStep extends FlowStep {

    public ClassifiedsTitleFlowStep(final StepName name, final StepType type, final Class aClass, final String icicle) {

        super(name, type, aClass, icicle);
    }

    public ClassifiedsTitleFlowStep(final StepName name, final StepType type, final Class aClass, final String icicle, final ListingItemField listingItemField) {

        super(name, type, aClass, icicle, listingItemField);
    }

    @Override
    public boolean shouldShowStep(final List ListDTO, final SellFlowActivity caller) {
        // The list's item attributes and their settings are dereferenced without a null check, so
        // both must be present.
        return ListDTO.getItemAttributes().getSettings().isShowTitle();
    }
}
