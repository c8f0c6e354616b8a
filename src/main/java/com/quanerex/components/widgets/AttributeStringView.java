/*
 * A text input view for string attributes that adds nothing to the base input view.
 */
package com.quanerex.components.widgets;

import android.content.Context;

import com.quanerex.dto.generic.Attribute;

public class AttributeStringView extends AttributeInputView {

    public AttributeStringView(Attribute attribute, Context context) {
        super(attribute, context);
    }

}
