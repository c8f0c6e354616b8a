/*
 * Keeps sort options in a stable order across search results: the first call records the order of
 * sort value ids, and later calls reorder each response's sort values to match it. A shared
 * instance is available through getSharedInstance().
 */
package com.quanerex.business.search;

import com.quanerex.dto.generic.SearchInformation;
import com.quanerex.dto.generic.Sort;
import com.quanerex.dto.generic.SortValue;

import java.util.ArrayList;
import java.util.Arrays;

public class SortManager {

    private static final SortManager sharedInstance = new SortManager();

    public static SortManager getSharedInstance() {
        return sharedInstance;
    }

    //This array is used to maintain the sequence of sort items independently of its definition/name in each search result request
    private ArrayList<String> cachedSortValues;

    public SortManager() {
        cachedSortValues = new ArrayList<String>();
    }

    public void orderSortValues(SearchInformation searchInformation) {
        Sort sort = searchInformation.getSortInformation();
        ArrayList<SortValue> sortValues = new ArrayList<SortValue>(Arrays.asList(sort.getValues()));

        // The first call only records ids and leaves the response's order as it is.
        if (cachedSortValues.size() == 0) {
            for (SortValue sortValue : sortValues) {
                cachedSortValues.add(sortValue.getId());
            }
        }
        else {
            ArrayList<SortValue> outSortValues = new ArrayList<SortValue>();
            // Values are emitted in cached order; a response value whose id was not cached is
            // dropped, and a cached id missing from the response is skipped. Example: cached [a,
            // b, c] and response [c, d, a] give [a, c].
            for(int idx = 0; idx < cachedSortValues.size(); ++idx) {
                String valueId = cachedSortValues.get(idx);
                for (SortValue sortValue: sortValues) {
                    if (valueId.equals(sortValue.getId())) {
                        outSortValues.add(sortValue);
                        break;
                    }
                }
            }

            sortValues.clear();
            sortValues.addAll(outSortValues);

            sort.setValues(sortValues.toArray(new SortValue[sortValues.size()]));
        }
    }
}
