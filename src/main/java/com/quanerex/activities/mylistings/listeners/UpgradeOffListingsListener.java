/*
 * Contract exposing the validated item and listing to upgrade code.
 */
package com.quanerex.activities.mylistings.listeners;

import com.quanerex.dto.item.ValidatedItem;
import com.quanerex.dto.mylistings.Listing;

public interface UpgradeOffListingsListener {
	ValidatedItem getValidatedItem();

	Listing getListing();
}
