/*
 * Callbacks for an activity that is told when its tab is selected or unselected.
 */
package com.quanerex.activities;

public interface TabActivityListener {

	void onTabSelected();
	
	void onTabUnselected();
	
}
