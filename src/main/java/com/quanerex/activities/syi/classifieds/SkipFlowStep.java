/*
 * Decides whether the skip screen is shown in the listing flow. It is shown only when the seller's
 * status asks for optional steps to be split out and the item has at least one optional attribute.
 * Sellers without that split skip the screen, and optional attributes are turned on for them
 * automatically.
 */
package com.quanerex.activities.syi.classifieds;

import com.quanerex.activities.syi.SellFlowActivity;
import com.quanerex.activities.syi.flow.FlowStep;
import com.quanerex.dto.syi.List;
import com.quanerex.dto.syi.classifieds.ClassifiedsList;

public class SkipFlowStep extends FlowStep {

    public SkipFlowStep(StepName name, StepType type, Class controller, String tag) {
        super(name, type, controller, tag);
    }

    @Override
    public boolean shouldShowStep(List listDTO, SellFlowActivity caller) {
        boolean shouldShow = true;
        // A null attribute set or an empty optional list hides the step, because there would be
        // nothing to continue to.
        if (listDTO.getSeller().getStatus().isShouldShowSyiOptionalStepsDivision()) {
            if (listDTO.getItemAttributes() == null || listDTO.getItemAttributes().getOptional().size() <= 0) {
                shouldShow = false;
            }
        } else {
            ((ClassifiedsList) listDTO).setShouldShowOptionalAttributes(true);
            shouldShow = false;
        }
        return shouldShow;
    }
}
