/*
 * Starts the resell confirmation screen for a validated item and listing, passing along an
 * optional alternative flow taken from the item's first listing type. If that flow name matches no
 * enum constant, the exception is logged, the progress bar is hidden and a fullscreen error is
 * shown instead of navigating.
 */
package com.quanerex.activities.mylistings.listeners;

import android.content.Intent;

import com.quanerex.activities.AbstractActivity;
import com.quanerex.activities.syi.ResellConfirmActivity;
import com.quanerex.dto.item.ValidatedItem;
import com.quanerex.dto.mylistings.Listing;
import com.quanerex.dto.syi.ListingType;
import com.quanerex.enums.ResellAlternativeFlow;
import com.splunk.mint.Mint;

public class RelistFlowUtils {

	
    public static void goToResellConfirm(ValidatedItem validatedItem, Listing listing, AbstractActivity abstractActivity, String from) {

        ResellAlternativeFlow resellAlternativeFlow = null;
        // Only the first listing type is consulted; a null cause leaves the flow null and the
        // screen still opens.
        String alternativeFlow = ((ListingType) validatedItem.getListingTypes().get(0)).getDisplay().getCause();
        if (alternativeFlow != null) {
            try {
            	// The cause is upper-cased before lookup, so "abc" must match a constant named ABC
            	// exactly.
            	resellAlternativeFlow = ResellAlternativeFlow.valueOf(alternativeFlow.toUpperCase());
            } catch (IllegalArgumentException e) {
            	Mint.logException(e);
            	abstractActivity.hideProgressBarFadingContent();
            	abstractActivity.showFullscreenError(null, true);
            	return;
            }
        }
        Intent intent = new Intent(abstractActivity.getApplicationContext(), ResellConfirmActivity.class);
        intent.putExtra("EXTRA_VALIDATED_ITEM", validatedItem);
        intent.putExtra("EXTRA_LISTING", listing);
        intent.putExtra("EXTRA_RESELL_ALTERNATIVE_FLOW", resellAlternativeFlow);
        intent.putExtra("EXTRA_RESELL_FROM", from);
        abstractActivity.hideProgressBarFadingContent();
        abstractActivity.startActivity(intent);        
    }		
	
	
}
