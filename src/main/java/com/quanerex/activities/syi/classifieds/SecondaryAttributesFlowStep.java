/*
 * Flow step for the optional attributes, shown only when the classifieds list allows optional
 * attributes and at least one exists.
 */
package com.quanerex.activities.syi.classifieds;

import com.quanerex.activities.syi.SellFlowActivity;
import com.quanerex.activities.syi.flow.FlowStep;
import com.quanerex.dto.syi.List;
import com.quanerex.dto.syi.classifieds.ClassifiedsList;

public class SecondaryAttributesFlowStep extends FlowStep {

    public SecondaryAttributesFlowStep(final StepName name, final StepType type, final Class aClass, final String icicle) {

        super(name, type, aClass, icicle);
    }

    @Override
    public boolean shouldShowStep(final List ListDTO, final SellFlowActivity caller) {

        // The list is cast to ClassifiedsList unconditionally, so this step must only be used with
        // classifieds lists.
        return (((ClassifiedsList) ListDTO).isShouldShowOptionalAttributes() && ListDTO.getItemAttributes() != null && ListDTO.getItemAttributes().getOptional().size() > 0);
    }

}
