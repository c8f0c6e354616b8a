/*
 * Opens the category listing for the country's others category, setting the top category before
 * the base onCreate runs and the title after it.
 */
package com.lanrolin.activities.categories.subsections;

import android.os.Bundle;

import com.autoplaza.R;
import com.quanerex.activities.categories.CategoryListingActivity;
import com.quanerex.services.CountryConfig;

public class CategoryOthersListingActivity extends CategoryListingActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        setTopSearchCategory(CountryConfig.getInstance().getOthersCategoryId());

        super.onCreate(savedInstanceState);

        setActionBarTitle(R.string.others_button_label);
    }
}
