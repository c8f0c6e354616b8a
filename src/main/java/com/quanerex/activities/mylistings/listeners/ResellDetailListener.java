/*
 * Contract for a resell detail host: it exposes the validated item, listing, alternative flow and
 * origin, triggers relisting or back handling, and keeps a pending-request flag.
 */
package com.quanerex.activities.mylistings.listeners;

import com.quanerex.dto.item.ValidatedItem;
import com.quanerex.dto.mylistings.Listing;
import com.quanerex.enums.ResellAlternativeFlow;

public interface ResellDetailListener {
		ValidatedItem getValidatedItem();

		Listing getCurrentListing();

		ResellAlternativeFlow getResellAlternativeFlow();

		String getFrom();

		void relistItem();

		void processBack();

		boolean getPendingRequest();

		void setPendingRequest(boolean pendingRequest);		
}
