/*
 * Orders FilterValue objects by name, placing the shared all value, recognised by its id, first.
 */
package com.lanrolin.comparators;

import com.quanerex.dto.generic.AllFilterValue;
import com.quanerex.dto.generic.FilterValue;

import java.util.Comparator;

public class FilterValueComparator implements Comparator {
    @Override
    public int compare(Object o, Object o2) {
        // When both objects are the all value, -1 is returned, so o is placed first.
        if (this.isAllFilterValue(o)) {
            return -1;
        } else if (this.isAllFilterValue(o2)) {
            return 1;
        } else {
            return ((FilterValue) o).getName().compareTo(((FilterValue) o2).getName());
        }
    }

    private boolean isAllFilterValue(Object o) {
        return ((FilterValue) o).getId().equals(AllFilterValue.getInstance().getId());
    }
}
