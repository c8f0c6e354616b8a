/*
 * Builds display text for a listing from string resources found at runtime by composing resource
 * names, so a new listing-time type, unit or action id only needs a matching string resource. Each
 * lookup uses the application context from MainApplication. A composed name with no matching
 * resource yields an empty string instead of an exception. The action constants are used by
 * getStatusFromAction and are appended to resource names for labels and feedback messages.
 */
package com.quanerex.util;

import android.content.Context;

import com.quanerex.MainApplication;
import com.quanerex.R;
import com.quanerex.dto.mylistings.Listing;
import com.quanerex.dto.mylistings.ListingItemField;

import java.text.MessageFormat;

public class ListingUtils {

    /**
     * Action ids. Renaming one means renaming the string resources whose names are built from it.
     */
    public static final String ACTIVATE_ACTION = "activate";
    public static final String DELETE_ACTION = "delete";
    public static final String PAUSE_ACTION = "pause";
    public static final String CLOSE_ACTION = "close";
    public static final String RELIST_ACTION = "relist";
    public static final String LIST_ACTION = "list";
    public static final String REACTIVATE_ACTION = "reactivate";
    public static final String UPGRADE_ACTION = "upgrade";
    public static final String GO_TO_DETAIL_ACTION = "go_to_detail";
    public static final String GO_TO_VIP_ACTION = "go_to_vip";
    public static final String HELP_ACTION = "help";

    public static String getListingTimeString(Listing listing) {
        String result = "";
        // Returning early here also keeps getListingTimeQuantity from ever reading a missing
        // listing time.
        if (listing.getListingInformationSection().getListingTime() == null) {
            return result;
        }
        Context context = MainApplication.getApplication()
                .getApplicationContext();
        if (listing.isActivating()) {
            result = context
                    .getString(R.string.my_listings_detail_listing_time_activating);
        } else {
            // The string resource is looked up by the listing time type
            int maskId = context.getResources()
                    .getIdentifier(
                            "my_listings_detail_listing_time_"
                                    + listing.getListingInformationSection()
                                    .getListingTime().getType(),
                            "string", context.getPackageName());
            // getIdentifier returns 0 when no string has that name, so an unknown type gives an
            // empty string.
            if (maskId == 0) {
                return result;
            }
            String mask = context.getString(maskId);
            String remainingTime = getListingTimeQuantity(listing);
            // MessageFormat puts the quantity text, such as 3 plus the unit string, into the
            // mask's first argument.
            result = MessageFormat.format(mask, remainingTime);
        }
        return result;
    }

    public static String getListingTimeQuantity(Listing listing) {
        Context context = MainApplication.getApplication()
                .getApplicationContext();
        if (context == null) {
            return "";
        }

        // Precondition: the listing time must be set, since its value is read without a check.
        String remainingTime =
                listing.getListingInformationSection().getListingTime().getValue().toString();
        // The _single suffix is added unless the value's integer part exceeds 1. With unit days,
        // value 3 looks up my_listings_detail_listing_time_unit_days, while value 1, 0 or 1.5
        // (truncated to 1) looks up my_listings_detail_listing_time_unit_days_single.
        int unitId = context.getResources()
                .getIdentifier(
                    "my_listings_detail_listing_time_unit_"
                        + listing.getListingInformationSection()
                        .getListingTime().getUnit() +
                        (listing.getListingInformationSection().getListingTime().getValue()
                            .intValue() > 1 ? "" : "_single"), "string",
                    context.getPackageName());
        if (unitId == 0) {
            return "";
        }
        String remainingHours = context.getString(unitId);
        return remainingTime + " " + remainingHours;
    }

    /**
     * Activate and reactivate both map to active. Ids not handled here, such as relist, list or
     * upgrade, give an empty string. id must be non-null because equals is called on it.
     */
    public static String getStatusFromAction(String id) {
        String status = "";
        if (id.equals(ListingUtils.PAUSE_ACTION)) {
            status = "paused";
        } else if (id.equals(ListingUtils.CLOSE_ACTION)) {
            status = "closed";
        } else if (id.equals(ListingUtils.ACTIVATE_ACTION)
                || id.equals(ListingUtils.REACTIVATE_ACTION)) {
            status = "active";
        } else if (id.equals(ListingUtils.DELETE_ACTION)) {
            status = "deleted";
        }
        return status;
    }

    public static String getSuccessMessageFromAction(String id) {
        String message = "";
        Context context = MainApplication.getApplication()
                .getApplicationContext();
        if (context != null) {
            // For pause the name is my_listings_feedback_message_pause_ok; a missing resource
            // leaves the message empty.
            int resId = context
                    .getResources()
                    .getIdentifier(
                            "my_listings_feedback_message_" + id + "_ok",
                            "string",
                            context.getPackageName());
            if (resId != 0) {
                message = context
                        .getString(resId);
            }
        }
        return message;
    }

    public static String getLabelFromAction(String id) {
        String label = "";
        Context context = MainApplication.getApplication()
                .getApplicationContext();
        if (context != null) {
            // Same scheme as the feedback lookup: close resolves
            // my_listings_action_button_label_close.
            int resId = context
                    .getResources()
                    .getIdentifier("my_listings_action_button_label_" + id,
                            "string", context.getPackageName());
            if (resId != 0) {
                label = context.getString(resId);
            }
        }
        return label;
    }

    public static ListingItemField getStatusListingItemField() {
        // Only the id is set; every other property keeps what the constructor gives it.
        ListingItemField result = new ListingItemField();
        result.setId("status");
        return result;
    }

    public static String getListingDescriptionValue(Listing listing) {
        String result = "";
        if (listing != null) {
            // The loop does not stop at a match, so with several description fields the last one's
            // value wins; none gives an empty string.
            for (ListingItemField itemField : listing.getItemsFieldsSection()) {
                if (itemField.getId().equals("description")) {
                    result = itemField.getValue();
                }
            }
        }
        return result;
    }

    public static String getListingDescriptionHint(Listing listing) {
        String result = "";
        Context context = MainApplication.getApplication()
                .getApplicationContext();
        if (context != null) {

            // Unlike getListingDescriptionValue, this stops at the first description field; with
            // none the hint stays empty.
            for (ListingItemField itemField : listing.getItemsFieldsSection()) {
                if (itemField.getId().equals("description")) {
                    if (itemField.hasHtmlDescription()) {
                        result = context.getResources().getString(R.string.my_listings_detail_html_description_hint);
                    } else {
                        result = context.getResources().getString(R.string.my_listings_detail_no_description_hint);
                    }
                    break;
                }

            }

        }
        return result;
    }
}
