/*
 * Edits the item's plain-text description in the sell flow, with subclasses giving the card title
 * and the disclaimer visibility. In the modify flow, an item with an HTML description first shows
 * a warning that hides the editor until the user chooses to replace it, and that choice is kept
 * across instance state. The text watcher turns continue on and off in the modify flow, and
 * continue and back both write the text to the shared ItemToList.
 */
package com.quanerex.activities.syi;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.components.widgets.CardLayout;
import com.quanerex.dto.syi.ItemToList;

import org.apache.commons.lang3.StringUtils;

public abstract class SellDescriptionFragment extends AbstractSellFragment {
    private EditText mDescriptionEt;
    private TextView mDisclaimerTv;
    private Button mButton;
    
    private View mDescriptionView;
    
    private CardLayout mCardLayout; 
    
    /**
     * Set once the user accepts replacing the HTML description; saved and restored so the warning
     * is not shown again.
     */
    private boolean mReplacingDescription;
    
    private final String SAVED_REPLACING = "SAVED_REPLACING";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // Restored here as well as in onActivityCreated because the warning decision below
            // needs it before the view is returned.
            mReplacingDescription = savedInstanceState.getBoolean(SAVED_REPLACING, false);
        }
        mDescriptionView = inflater.inflate(R.layout.syi_form_description, null);
        mButton = (Button) mDescriptionView.findViewById(R.id.syi_continue);
        mDescriptionEt = (EditText) mDescriptionView.findViewById(R.id.syi_form_description);
        mDescriptionEt.addTextChangedListener(new DescriptionTextWatcher());
        mDisclaimerTv = (TextView) mDescriptionView.findViewById(R.id.disclaimer);
        mDisclaimerTv.setVisibility(getVerticalDisclaimerVisibility());
        mCardLayout = (CardLayout) mDescriptionView.findViewById(R.id.card_layout);
        mCardLayout.setTitle(getCardTitle());
        mButton.setOnClickListener(continueClick);
        if (isOnModifyFlow()) {
            if (!mReplacingDescription && mFieldToModify.hasHtmlDescription()) {
                showDescriptionReplacementWarning();
            }
            // In the modify flow continue starts enabled only for an editable field; afterwards
            // DescriptionTextWatcher controls it.
            mButton.setEnabled(isEditableField());
        } 
        completeDataFromObject();

        return mDescriptionView;
    }

    /**
     * Hides the card and continue button and shows the warning; the replace button puts both back
     * and records the choice.
     */
    public void showDescriptionReplacementWarning() {
        mCardLayout.setVisibility(View.GONE);
        mButton.setVisibility(View.GONE);
        
        mDescriptionView.findViewById(R.id.description_replacement_warning).setVisibility(View.VISIBLE);
        Button replaceButton = (Button)mDescriptionView.findViewById(R.id.description_replace_button);
        replaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               mDescriptionView.findViewById(R.id.description_replacement_warning).setVisibility(View.GONE);
               mCardLayout.setVisibility(View.VISIBLE);
               mButton.setVisibility(View.VISIBLE);
               mReplacingDescription = true;
            }
        });
        
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null){
            mReplacingDescription = savedInstanceState.getBoolean(SAVED_REPLACING, false);
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SAVED_REPLACING, mReplacingDescription);
    }

    private void completeDataFromObject() {
        ItemToList itemToList = getItemToList();
        if (itemToList != null && itemToList.getDescription() != null) {
            mDescriptionEt.setText(itemToList.getDescription().getPlainText());
        }
    }
    
    /**
     * Outside the modify flow empty text is accepted; in the modify flow it is refused. A
     * description that already has an id has its text changed in place, otherwise a new
     * description object replaces it.
     */
    private boolean validateData() {
        boolean valid = false;
        ItemToList itemToList = getItemToList();
        if (itemToList != null) {
            if (!isOnModifyFlow() || !StringUtils.isEmpty(mDescriptionEt.getText().toString())) {
                
                if (itemToList.getDescription() != null && itemToList.getDescription().getId() != null) {
                    itemToList.getDescription().setPlainText(mDescriptionEt.getText().toString());
                } else {
                    itemToList.setDescription(ItemToList.getDescriptionDTO(mDescriptionEt.getText().toString()));
                }

                valid = true;
            }
        }
        return valid;
    }

    View.OnClickListener continueClick = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if (validateData()) {
                mSellFlowListener.onShowNextStep();
            }
        }
    };
    
    @Override
	public AbstractBackFragment.BackResult onBackPressed() {
    	// Saves whatever was typed when going back; the result is ignored.
    	validateData();
		return super.onBackPressed();
	}

    private class DescriptionTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (isOnModifyFlow()) {
                // Disabled when the field is not editable and has no HTML description, or when the
                // text equals the stored plain text; otherwise enabled only for non-empty text.
                if ((!isEditableField() && !mFieldToModify.hasHtmlDescription()) || !isEditableModified(s, getItemToList().getDescription().getPlainText())) {
                    mButton.setEnabled(false);
                } else {
                    mButton.setEnabled(!StringUtils.isEmpty(s));
                }
            }
        }
    };
    
    protected abstract String getCardTitle();
    
    protected abstract int getVerticalDisclaimerVisibility();
}
