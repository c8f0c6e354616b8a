package com.quanerex.business;

import com.quanerex.dto.generic.Attribute;
import com.quanerex.dto.generic.AttributeCombination;
import com.quanerex.dto.syi.ItemToList;

import java.io.Serializable;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Shared add, remove and lookup logic over one set of attribute combinations; subclasses decide
 * where that set is read from and written back to.
 */
public abstract class AttributeSelectionStrategy implements Serializable{   

	protected ItemToList mItemToList;
	
	public AttributeSelectionStrategy(ItemToList theItemToList) {
		mItemToList = theItemToList;
	}
	
	public void setItemToList(ItemToList itemToList) {
		mItemToList = itemToList;
	}
	
	/**
     * Adds the given attribute combination. If an attribute with the same id existed
     * previously, it is replaced. But, if the new one has the same value id as the old one
     * and the attribute is not required, then it is removed.
     * If the attribute is a String or Number type, then it is removed if the value name is empty.
     * 
     * @param theAttribute the attribute the combination belongs to.
     * @param newCombination the new attribute combination that's wanted to be set.
     */
    public void add(Attribute theAttribute, AttributeCombination newCombination) {
        Set<AttributeCombination> attribs = getAttributes();
        AttributeCombination oldCombination = null;
        // At most one combination per attribute id is expected; only the first match is taken out.
        if (hasAttribute(theAttribute)) {
            for (AttributeCombination combination : attribs) {
                if (combination.getId().equals(theAttribute.getId())) {
                    // Removing while iterating is tolerated only because the loop breaks right
                    // after.
                    attribs.remove(combination);
                    oldCombination = combination;
                    break;
                }
            }
        }

        /*
         *  If they had previously the same value id, then it means that we are trying
         *  to remove the attribute, because its the same as trying to add it twice.
         */
        boolean shouldRemoveIt = oldCombination != null && oldCombination.getValueId() != null &&
                oldCombination.getValueId().equals(newCombination.getValueId());

        // If it cannot be added because it already exists and it's a group, then remove it
        if (!attribs.add(newCombination) && theAttribute.isGroupValueType()) {
            // add returns false when an equal combination is already present; for a group
            // attribute that second add is taken as deselecting it.
            attribs.remove(newCombination);
        }
        else if (shouldRemoveIt && !theAttribute.getTags().isRequired()) {
        	// Only remove it if it has the same value as the old one and the attribute is not required
            attribs.remove(newCombination);
        }

        // If it's a string or number value type, remove it if it's empty
        if ((theAttribute.isStringValueType() || theAttribute.isNumberValueType())
                && StringUtils.isEmpty(newCombination.getValueName())) {
            // This check runs after the branches above, so an empty string or number value is
            // dropped even when it replaced an existing entry.
            attribs.remove(newCombination);
        }

        // Writing back is required because a subclass may hand out a copy from getAttributes, as
        // GenericAttributeSelection does.
        setAttributes(attribs);
    }

    public void remove(AttributeCombination theAttributeCombination) {
        Set<AttributeCombination> attribs = getAttributes();
        attribs.remove(theAttributeCombination);
        setAttributes(attribs);
    }

    public void remove(Attribute theAttribute) {
    	Set<AttributeCombination> attribs = getAttributes();
        attribs.remove(getAttribute(theAttribute));
        setAttributes(attribs);
    }

    public AttributeCombination getAttribute(Attribute theAttribute) {
        Set<AttributeCombination> attributes = getAttributes();

        if(attributes == null){
            return null;
        }

        for (AttributeCombination combination : attributes) {
            if (combination.getId().equals(theAttribute.getId())) {
                return combination;
            }
        }
        return null;
    }

    public boolean hasAttribute(Attribute theAttribute) {
        return getAttribute(theAttribute) != null;
    }

    /**
     * Compares against each combination's value id; combinations without a value id never match.
     */
    public boolean hasAttributeValue(String theAttributeValueId) {
        Set<AttributeCombination> attributes = getAttributes();
        
        if (attributes == null) {
        	return false;
        }
        
        for (AttributeCombination combination : attributes) {
            if (combination.getValueId() != null && combination.getValueId().equals(theAttributeValueId)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasAttributeValue(Attribute theAttribute) {
        return hasAttributeValue(theAttribute.getId());
    }

    public String getAttributeValueName(Attribute theAttribute) {
        Set<AttributeCombination> attributes = getAttributes();
        
        if (attributes == null) {
        	return null;
        }
        
        for (AttributeCombination combination : attributes) {
            if (combination.getId().equals(theAttribute.getId())) {
                return combination.getValueName();
            }
        }
        return null;
    }
    
    protected abstract Set<AttributeCombination> getAttributes();
    protected abstract void setAttributes(Set<AttributeCombination> attribs); 	
}
