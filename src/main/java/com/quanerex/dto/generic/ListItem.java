/*
 * Contract for list entries, letting a list tell a loading placeholder row from a real entry.
 */
package com.quanerex.dto.generic;

public interface ListItem {
	
	public Boolean isLoadingRow();
	
}
