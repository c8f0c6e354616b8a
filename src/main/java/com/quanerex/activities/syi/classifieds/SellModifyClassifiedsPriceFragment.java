/*
 * Offers exactly the currencies that the flow listener supplies for the modify flow, in their
 * given order, without moving the default first.
 */
package com.quanerex.activities.syi.classifieds;

import java.util.ArrayList;
import java.util.Arrays;

public class SellModifyClassifiedsPriceFragment extends SellClassifiedsPriceFragment {

    @Override
    protected ArrayList<String> getCurrenciesList() {
        return new ArrayList<String>(Arrays.asList(mSellClassifiedsFlowListener.getModifyFlowCurrencies()));
    }
}
