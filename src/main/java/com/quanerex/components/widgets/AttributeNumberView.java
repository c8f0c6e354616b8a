/*
 * A text input view that switches its field to a numeric keyboard once the base constructor has
 * built the field.
 */
package com.quanerex.components.widgets;

import android.content.Context;
import android.text.InputType;

import com.quanerex.dto.generic.Attribute;

public class AttributeNumberView extends AttributeInputView {

    public AttributeNumberView(Attribute attribute, Context context) {
        super(attribute, context);
        mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

}
