package com.quanerex.activities.syi.classifieds;

import com.quanerex.activities.syi.SellFlowActivity;
import com.quanerex.activities.syi.flow.FlowStep;
import com.quanerex.dto.syi.List;
import com.quanerex.dto.syi.classifieds.ClassifiedsList;

public class ClassifiedsCategoryFlowStep extends FlowStep {

    public ClassifiedsCategoryFlowStep(final StepName name, final StepType type, final Class aClass, final String icicle) {
        super(name, type, aClass, icicle);
    }

    @Override
    public boolean shouldShowStep(final List ListDTO, final SellFlowActivity caller) {

        boolean shouldShow = false;
        // This cast throws ClassCastException for any list that is not a ClassifiedsList. Because
        // the flag is reset here, a second check after a skip returns true.
        final ClassifiedsList classifiedsList = (ClassifiedsList) ListDTO;
        // If the list asks to ignore the category step, skip it once and reset the flag for subsequent checks.
        if (classifiedsList.isIgnoreCategoryStep()) {
            classifiedsList.setIgnoreCategoryStep(false);
        } else {
            shouldShow = true;
        }
        
        return shouldShow;
    }

}
