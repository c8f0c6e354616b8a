/*
 * Stores the selected attribute combinations in the catalog itself, so the base class's add and
 * remove methods read and write the catalog's own set.
 */
package com.quanerex.business;

import com.quanerex.dto.catalog.Catalog;
import com.quanerex.dto.generic.AttributeCombination;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class CatalogAttributeSelection extends AttributeSelectionStrategy implements Serializable {

	private Catalog mCatalog;
	
	public CatalogAttributeSelection(Catalog theCatalog) {
		super(null);
		mCatalog = theCatalog;		
	}	
	
	@Override
	protected Set<AttributeCombination> getAttributes() {
		
		Set<AttributeCombination> attribs = mCatalog.getAttributeCombinations();
		
		// A missing set is replaced by an empty HashSet stored on the catalog, so callers never
		// get null and later edits land in that set.
		if  (attribs == null) {
			mCatalog.setAttributeCombinations(new HashSet<AttributeCombination>());
			attribs = mCatalog.getAttributeCombinations();
		}

		return attribs; 
	}
	
	@Override
	protected void setAttributes(Set<AttributeCombination> attribs) {
		mCatalog.setAttributeCombinations(attribs);
	}

}
