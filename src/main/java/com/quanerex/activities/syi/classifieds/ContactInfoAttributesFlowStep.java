/*
 * Flow step for contact information, shown only when the list has item attributes with at least
 * one contact-info attribute.
 */
package com.quanerex.activities.syi.classifieds;

import com.quanerex.activities.syi.SellFlowActivity;
import com.quanerex.activities.syi.flow.FlowStep;
import com.quanerex.dto.syi.List;

import java.io.Serializable;

public class ContactInfoAttributesFlowStep extends FlowStep implements Serializable {

    public ContactInfoAttributesFlowStep(final StepName name, final StepType type, final Class aClass,
            final String icicle) {

        super(name, type, aClass, icicle);
    }

    @Override
    public boolean shouldShowStep(final List ListDTO, final SellFlowActivity caller) {

        // The null check comes first, so the contact-info collection is never read from missing
        // attributes.
        return ListDTO.getItemAttributes() != null && ListDTO.getItemAttributes().getContactInfoAttributes().size() > 0;
    }
}
