/*
 * Builds the currency choices for a classified's price step from the selected category's
 * currencies. The country's default currency is always placed first and removed from its original
 * position, so it appears only once. Decimals are turned off for this price input.
 */
package com.quanerex.activities.syi.classifieds;

import com.quanerex.activities.syi.SellAbstractPriceFragment;
import com.quanerex.dto.generic.Category;
import com.quanerex.services.CountryConfig;

import java.util.ArrayList;
import java.util.Arrays;

public class SellClassifiedsPriceFragment extends SellAbstractPriceFragment {

    @Override
    protected ArrayList<String> getCurrenciesList() {
        // For example, category currencies [A, D, B] with default D give [D, A, B]. If D is
        // missing from the category, the list still starts with D, followed by [A, B, D]'s
        // non-default entries unchanged.
        Category selectedCat = mSellClassifiedsFlowListener.getSelectedCategory();
        ArrayList<String> newList = new ArrayList<String>(Arrays.asList(selectedCat.getSettings().getCurrencies()));
        String defCurId = CountryConfig.getInstance().getDefaultCurrencyId();
        int length = newList.size();
        for (int i = 0; i < length; i++) {
            String curId = newList.get(i);
            // Matching ignores case and stops at the first hit, so only one copy of the default is
            // removed.
            if (curId.equalsIgnoreCase(defCurId)) {
                newList.remove(curId);
                break;
            }
        }
        ArrayList<String> orderedList = new ArrayList<String>(length);
        orderedList.add(defCurId);
        for (String cur : newList) {
            orderedList.add(cur);
        }
        return orderedList;

    }

    @Override
    protected boolean shouldUseDecimals() {
        return false;
    }

    @Override
    protected void doVerticalStuff() {
        
    }
}
