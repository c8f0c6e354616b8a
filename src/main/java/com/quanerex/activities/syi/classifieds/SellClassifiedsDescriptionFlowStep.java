package com.quanerex.activities.syi.classifieds;

import com.quanerex.activities.syi.SellFlowActivity;
import com.quanerex.activities.syi.flow.FlowStep;
import com.quanerex.dto.mylistings.ListingItemField;
import com.quanerex.dto.syi.List;
import com.quanerex.dto.syi.classifieds.ClassifiedsList;

/**
 * Decides whether the classifieds description step is shown. For a ClassifiedsList the step
 * appears only when the item has at least one optional attribute and the list's flag asks for
 * optional attributes. Every other list kind falls back to FlowStep's own rule.
 */
public class SellClassifiedsDescriptionFlowStep extends FlowStep {

	public SellClassifiedsDescriptionFlowStep(final StepName id, final StepType type, final Class fragment, final String title) {
		super(id, type, fragment, title);
	}
	
	public SellClassifiedsDescriptionFlowStep(final StepName id, final StepType type, final Class fragment, final String title, final ListingItemField listingFieldToUpdate) {
		super(id, type, fragment, title, listingFieldToUpdate);
	}

	@Override
	public boolean shouldShowStep(final List list, final SellFlowActivity flowActivity) {

		if (list instanceof ClassifiedsList){
			// Null attributes, or a null or empty optional collection, count as having no
			// attributes, which hides the step whatever the list's flag says.
			final boolean containsAttributes=(list.getItemAttributes()!=null && list.getItemAttributes().getOptional()!=null && list.getItemAttributes().getOptional().size()>0);
			return containsAttributes && ((ClassifiedsList) list).isShouldShowOptionalAttributes();
		}
		return super.shouldShowStep(list, flowActivity);
	} 
	
}
