/*
 * Picks the view for an attribute by testing string, then number, then group value type, in that
 * order. Any other attribute gets a plain list table.
 */
package com.quanerex.components.widgets;

import android.content.Context;

import com.quanerex.dto.generic.Attribute;

public class AttributeSelectionViewFactory {

    public static AttributeSelectionView get(Attribute attribute, Context context) {
        return attribute.isStringValueType() ? new AttributeStringView(attribute, context) : (
            attribute.isNumberValueType() ? new AttributeNumberView(attribute, context) : (
                attribute.isGroupValueType() ? new AttributeGroupTableView(attribute, context)
                        : new AttributeListTableView(attribute, context)));
    }

}
