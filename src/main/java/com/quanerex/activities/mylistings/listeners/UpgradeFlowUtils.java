/*
 * Opens the listing upgrade screen with the validated item and listing as extras, hiding the
 * progress bar first.
 */
package com.quanerex.activities.mylistings.listeners;

import android.content.Intent;

import com.quanerex.activities.AbstractActivity;
import com.quanerex.activities.syi.UpgradeOffListingsActivity;
import com.quanerex.dto.item.ValidatedItem;
import com.quanerex.dto.mylistings.Listing;

public class UpgradeFlowUtils {

    public static void goToUpgradeListings(ValidatedItem validatedItem, Listing listing, AbstractActivity abstractActivity, int requestCode) {
        Intent intent = new Intent(abstractActivity.getApplicationContext(), UpgradeOffListingsActivity.class);
        intent.putExtra("EXTRA_VALIDATED_ITEM", validatedItem);
        intent.putExtra("EXTRA_LISTING", listing);
        abstractActivity.hideProgressBarFadingContent();
        // The screen is started for a result, so the caller receives the outcome in
        // onActivityResult under the given request code.
        abstractActivity.startActivityForResult(intent, requestCode);
    }		
	
	
}
