/*
 * Shows each value of the attribute as a row that toggles on or off, reusing the list table's rows
 * and title but overriding the checked test and the tap handling. Each value is itself an
 * attribute with two values of its own, and a tap stores one of those two.
 */
package com.quanerex.components.widgets;

import android.content.Context;

import com.quanerex.dto.generic.Attribute;
import com.quanerex.dto.generic.AttributeCombination;
import com.jalvero.atableview.foundation.NSIndexPath;
import com.jalvero.atableview.protocol.ATableViewDelegate;
import com.jalvero.atableview.view.ATableView;

import java.util.ArrayList;

public class AttributeGroupTableView extends AttributeListTableView {

    public AttributeGroupTableView(Attribute attribute, Context context) {
        super(attribute, context);
    }

    @Override
    public ATableViewDelegate getDelegate() {
        return new AttributeGroupDelegate();
    }

    @Override
    protected boolean isAttributeSelected(Attribute attribute) {
        // A row is checked when the strategy holds a value id made of the row's id plus "-Y"; for
        // example, row id "7" is checked only while "7-Y" is stored.
        return mSelectedAttributes.hasAttributeValue(attribute.getId() + "-Y");
    }

    private class AttributeGroupDelegate extends ATableViewDelegate {

        @Override
        public void didSelectRowAtIndexPath(ATableView tableView, NSIndexPath indexPath) {
            if (indexPath.getRow() > 0) {
                // Row 0 is the title row and is ignored, so row r maps to value index r - 1; for
                // example, tapping row 3 toggles value index 2.
                Attribute attribute = (Attribute) getAttribute().getValues().get(indexPath.getRow() - 1);

                AttributeCombination combination = new AttributeCombination();
                // The combination is keyed by the tapped sub-attribute's id, not by the id of the
                // table's own attribute.
                combination.setId(attribute.getId());

                // toggles between the second (selected) and first (unselected) value
                ArrayList<Attribute> values = attribute.getValues();
                // Needs at least two entries in values. If the stored value equals the second one,
                // the first is stored; any other state, including no stored value, stores the
                // second.
                if (mSelectedAttributes.hasAttribute(attribute)) {
                    AttributeCombination comb = mSelectedAttributes.getAttribute(attribute);
                    if (comb.getValueId().equals(values.get(1).getId())) {
                        combination.setValueId(values.get(0).getId());
                    } else {
                        combination.setValueId(values.get(1).getId());
                    }
                } else {
                    combination.setValueId(values.get(1).getId());
                }

                // Uses the two-argument setValue so the value is stored under the sub-attribute.
                // The reload then redraws every checkmark.
                setValue(attribute, combination);
                mTableView.reloadData();
            }
        }
    }


}
