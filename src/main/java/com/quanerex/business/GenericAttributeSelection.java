/*
 * Builds the selection from the item's attribute array, or from the fixed and optional attributes
 * when the item has none yet. getAttributes hands back a fresh set on each call, so changes reach
 * the item only when setAttributes writes the array back, as the base class's add and remove do.
 */
package com.quanerex.business;

import com.quanerex.dto.generic.Attribute;
import com.quanerex.dto.generic.AttributeCombination;
import com.quanerex.dto.syi.Attributes;
import com.quanerex.dto.syi.ItemToList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class GenericAttributeSelection extends AttributeSelectionStrategy implements Serializable{

	private Attributes mAttributes;
	
	public GenericAttributeSelection(ItemToList theItemToList, Attributes theAttributes) {
		super(theItemToList);
		mAttributes = theAttributes;		
	}
	
	@Override
	protected Set<AttributeCombination> getAttributes() {
		AttributeCombination[] attribs = mItemToList.getAttributes();
		
		// The item has no saved attributes, so defaults are built; they are stored on the item
		// only after a later setAttributes.
		if(attribs == null){
			ArrayList<AttributeCombination> attribsArray = new ArrayList<AttributeCombination>();

			ArrayList<Attribute> fixedAttributes = mAttributes.getFixed();
			if(fixedAttributes != null){
				for (Attribute attribute : fixedAttributes){
					AttributeCombination combination = new AttributeCombination();
					combination.setId(attribute.getId());
					
					// List and boolean attributes preselect their first value; other types copy
					// the attribute's own value name and leave the value id unset.
					if (attribute.isListValueType() || attribute.isBooleanValueType()) {
						Attribute value = attribute.getValues().get(0);
						combination.setValueId(value.getId());
						combination.setValueName(value.getName());
					}
					else {
						combination.setValueName(attribute.getValueName());
					}
					
					attribsArray.add(combination);
				}
			}
			
			ArrayList<Attribute> optionalAttributes = mAttributes.getOptional();
			if(optionalAttributes != null){
				for (Attribute attribute : optionalAttributes){
					// Of the optional attributes only groups add defaults: one combination per
					// member, set to that member's first value.
					if(attribute.isGroupValueType()){
						ArrayList<Attribute> valueAttributes = attribute.getValues();
						for (Attribute valueAttribute : valueAttributes) {
							AttributeCombination combination = new AttributeCombination();
							combination.setId(valueAttribute.getId());
							Attribute value = valueAttribute.getValues().get(0);
							combination.setValueId(value.getId());
							attribsArray.add(combination);
						}
					}
				}
			}
			
			attribs = attribsArray.toArray(new AttributeCombination[attribsArray.size()]);
		}		
		
		return new HashSet<AttributeCombination>(Arrays.asList(attribs)); 
	}
	
	@Override
	protected void setAttributes(Set<AttributeCombination> attribs) {
		mItemToList.setAttributes(attribs.toArray(new AttributeCombination[attribs.size()]));
	}	
}
