/*
 * Supplies the extra text shown for each motors listing type, chosen by its exposure level.
 */
package com.quanerex.activities.syi.classifieds.motors;

import com.quanerex.R;
import com.quanerex.activities.syi.classifieds.SellClassifiedsListingTypesFragment;
import com.quanerex.dto.syi.ListingType;

public class SellMotorsListingTypesFragment extends SellClassifiedsListingTypesFragment {

  @Override
  protected String getPackageAdditionalInformation(ListingType type) {
    StringBuffer buffer = new StringBuffer();
    // "highest" and "high" each map to their own string followed by a newline. Any other value,
    // including null, gets the base dealer string without a newline.
    if ("highest".equals(type.getListingExposure())) {
      buffer.append(getString(R.string.syi_listing_types_motors_car_dealer_additional_cat_princ)).append("\n");
    } else if ("high".equals(type.getListingExposure())) {
      buffer.append(getString(R.string.syi_listing_types_motors_car_dealer_additional_cat)).append("\n");
    } else {
      buffer.append(getString(R.string.syi_listing_types_motors_car_dealer));
    }
    return buffer.toString();
  }
}
