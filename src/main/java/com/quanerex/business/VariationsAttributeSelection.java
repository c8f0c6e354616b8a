/*
 * Stores the selection in the item's first variation, and uses a new empty variation when the item
 * has none.
 */
package com.quanerex.business;

import com.quanerex.dto.generic.AttributeCombination;
import com.quanerex.dto.item.Variation;
import com.quanerex.dto.syi.ItemToList;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class VariationsAttributeSelection extends AttributeSelectionStrategy implements Serializable {

	public VariationsAttributeSelection(ItemToList theItemToList) {
		super(theItemToList);
	}

	private Variation getVariation(){
		Variation[] variations =  mItemToList.getVariations();
		// Only the first variation is read; any later ones are ignored.
		if(variations != null && variations.length > 0){
			return variations[0];
		}
		// If no variation, just create a new one
		return new Variation();
	}
	
	@Override
	protected Set<AttributeCombination> getAttributes() {
		AttributeCombination[] attribs = getVariation().getAttributeCombinations();
		
		if (attribs == null) {
			attribs = new AttributeCombination[0];
		}
		
		// A fresh set on each call, so edits take effect only through setAttributes.
		return new HashSet<AttributeCombination>(Arrays.asList(attribs)); 		
	}
	
	@Override
	protected void setAttributes(Set<AttributeCombination> attribs) {
		Variation variation = getVariation();
		variation.setAttributeCombinations(attribs.toArray(new AttributeCombination[attribs.size()]));
		// Replaces the item's variations with a one-element array, so only this variation remains
		// afterward.
		mItemToList.setVariations(new Variation[] {variation});
	}

}
