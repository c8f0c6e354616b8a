/*
 * A text-entry attribute view that inflates the input layout and sets the card title, the hint and
 * the maximum length on the field. After a post, it fills in the stored value and gives the
 * listener the continue button. From then on, each edit becomes a stored value.
 */
package com.quanerex.components.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;

import com.quanerex.MainApplication;
import com.quanerex.R;
import com.quanerex.dto.generic.Attribute;
import com.quanerex.dto.generic.AttributeCombination;

public abstract class AttributeInputView extends AttributeSelectionView {

    protected Button mContinueButton;
    protected EditText mEditText;

    private String getPlaceholderText() {
        String placeholderId = getAttribute().getPlaceholder();
        if (placeholderId != null) {
            // The resource name comes from the placeholder, for example "Price" gives
            // "syi_input_hint_price". It is looked up as a string in the application's package,
            // and null is returned when there is no placeholder or no such resource.
            String identifier = "syi_input_hint_" + placeholderId.toLowerCase();
            int resId = getResources().getIdentifier(identifier, "string", MainApplication.getApplication().getApplicationContext().getPackageName());
            if (resId > 0) {
                return getResources().getString(resId);
            }
        }

        return null;
    }

    private void setupLayout() {
        CardLayout card = (CardLayout) findViewById(R.id.syi_attribute_input_card);
        card.setTitle(getAttribute().getName());

        mEditText = (EditText) findViewById(R.id.syi_attribute_input_value);
        // Adds the attribute's hash code to the field id, so input views for different attributes
        // do not share the same field id.
        mEditText.setId(mEditText.getId() + getAttribute().hashCode());
        mEditText.setHint(getPlaceholderText());
        mEditText.setSingleLine(true);

        InputFilter[] filters = new InputFilter[1];
        // Input longer than the attribute's maximum value length is cut off by the filter as the
        // user types.
        filters[0] = new InputFilter.LengthFilter(getAttribute().getValueMaxLength());
        mEditText.setFilters(filters);
    }

    public AttributeInputView(Attribute attribute, Context context) {
        super(attribute, context);

        LayoutInflater.from(context).inflate(R.layout.syi_attribute_input, this, true);
        setupLayout();

        // Runs after construction on a later UI-thread pass. The watcher is added only after
        // onAttributeViewAttached has written the stored text, so that restoring the text does not
        // call setValue. An input view always reports that it fits on screen.
        post(new Runnable() {
            @Override
            public void run() {
                onAttributeViewAttached(true);
                mEditText.addTextChangedListener(new InputTextWatcher());
            }
        });
    }

    @Override
    protected void onAttributeViewAttached(boolean fitsOnScreen) {
        // Fills the field with the stored value name for this attribute from the selection
        // strategy.
        mEditText.setText(mSelectedAttributes.getAttributeValueName(getAttribute()));
        // The continue button is looked up by id inside this view's own hierarchy.
        mContinueButton = (Button) findViewById(android.R.id.button1);
        mListener.onAttributeViewAttached(getAttribute(), mContinueButton, fitsOnScreen);
    }

    public EditText getEditableField() {
        return mEditText;
    }

    private class InputTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            // Every change makes a new combination that holds only the id and the trimmed text,
            // for example "  12 " becomes "12". It is stored and the listener is notified on each
            // keystroke.
            AttributeCombination value = new AttributeCombination();
            value.setId(getAttribute().getId());
            value.setValueName(s.toString().trim());
            setValue(value);
        }

    }
}
