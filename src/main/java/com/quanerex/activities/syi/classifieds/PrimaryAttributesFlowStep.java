/*
 * Flow step for the required attributes. It is shown only when the list has item attributes and
 * the required collection is not empty.
 */
package com.quanerex.activities.syi.classifieds;

import com.quanerex.activities.syi.SellFlowActivity;
import com.quanerex.activities.syi.flow.FlowStep;
import com.quanerex.dto.mylistings.ListingItemField;
import com.quanerex.dto.syi.List;

import java.io.Serializable;

public class PrimaryAttributesFlowStep extends FlowStep implements Serializable {

    public PrimaryAttributesFlowStep(final StepName name, final StepType type, final Class aClass, final String icicle) {

        super(name, type, aClass, icicle);
    }

    public PrimaryAttributesFlowStep(final StepName name, final StepType type, final Class aClass, final String icicle, final ListingItemField listingItemField) {

        super(name, type, aClass, icicle, listingItemField);
    }

    @Override
    public boolean shouldShowStep(final List ListDTO, final SellFlowActivity caller) {
        // Missing item attributes hide the step; when they are present, the required collection
        // itself must be non-null.
        return ListDTO.getItemAttributes() != null && ListDTO.getItemAttributes().getRequired().size() > 0;
    }
}
