/*
 * Shows one card with a single title field for the item being listed, plus a count of characters
 * left. Continue, or any editor action on the field, runs validateData, which writes the trimmed
 * title onto the ItemToList. If validation passes, the fragment asks the sell flow listener for
 * the next step. The text watcher enables Continue and refreshes the counter as the user types. In
 * the modify flow, Continue stays disabled unless the field is editable and its text differs from
 * the stored title.
 */
package com.quanerex.activities.syi;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.activities.syi.cross.AbstractCrossSellFragment;
import com.quanerex.components.widgets.CardLayout;
import com.quanerex.dto.syi.ItemToList;

import org.apache.commons.lang3.StringUtils;

public abstract class SellTitleFragment extends AbstractCrossSellFragment {

    private EditText mTitleEt;
    private TextView mTitleCharacters;
    private Button mButton;

    /**
     * Moves forward only when validateData succeeds. On failure, the field shows an error or
     * nothing changes.
     */
    View.OnClickListener continueClick = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			if(validateData()) {
				mSellFlowListener.onShowNextStep();
			}
		}
	};

    /**
     * Every editor action, whatever its actionId, is handled as a Continue press and consumed by
     * returning true.
     */
    TextView.OnEditorActionListener onEnterContinue = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            continueClick.onClick(textView);
            return true;
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated without a parent. The layout and its ids are shared with the card whose title
        // is set below.
        View quantityView = inflater.inflate(R.layout.syi_form_title, null);
        mTitleEt = (EditText) quantityView.findViewById(R.id.syi_form_title);
        mTitleEt.addTextChangedListener(new TitleTextWatcher());
        mTitleEt.setOnEditorActionListener(onEnterContinue);
        mTitleEt.setHint(getHint());
        mTitleEt.setEnabled(isEditableField());
        mButton = (Button) quantityView.findViewById(R.id.syi_continue);
        mButton.setOnClickListener(continueClick);
        mTitleCharacters = (TextView) quantityView.findViewById(R.id.syi_form_title_characters);
        CardLayout card = (CardLayout) quantityView.findViewById(R.id.syi_card);
        card.setTitle(getTitle());
        // Runs after the text watcher is attached, so setting the stored title also updates the
        // counter and the button state.
        completeDataFromObject();
        return quantityView;
    }

    private void completeDataFromObject() {
        ItemToList itemToList = this.getItemToList();
        if(itemToList != null) {
            mTitleEt.setText(itemToList.getTitle());
        }
    }

    /**
     * Returns true only when an ItemToList exists and the trimmed text is non-empty. An empty
     * value sets the mandatory error and returns false.
     */
    private boolean validateData() {
        boolean ret = false;
        ItemToList itemToList = getItemToList();
        if (itemToList != null) {
            String title = mTitleEt.getText().toString().trim();
            if(StringUtils.isEmpty(title)) {
                mTitleEt.setError(getString(R.string.syi_title_mandatory_error));
            } else {
                mTitleEt.setError(null);
                // onTitleModified fires only when a title was already stored and the new one
                // differs ignoring case. For example, "Red Car" to "red car" does not fire it, and
                // neither does the first title.
                if(itemToList.getTitle() != null && title.compareToIgnoreCase(itemToList.getTitle()) != 0) {
                    onTitleModified(title);
                }
                itemToList.setTitle(title);
                // Without a category chosen yet, the previous category search is cleared,
                // presumably so it is rerun for the new title.
                if (getItemToList().getCategoryId() == null) {
                    clearCategoriesSearch();
                }
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public BackResult onBackPressed() {
        // Saves the typed title before going back. The result is ignored, so an empty title only
        // sets the field error and back still proceeds.
        validateData();
        return super.onBackPressed();
    }

    private class TitleTextWatcher implements TextWatcher {
		@Override
	    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) { }
		
		@Override
	    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) { }
		
		@Override
	    public void afterTextChanged(final Editable s) {
			// In the modify flow, Continue stays disabled unless the field is editable and its
			// text differs from the stored title. In that case the counter is not updated.
			if((isOnModifyFlow() && !(isEditableField() && isEditableModified(s, getItemToList().getTitle())))) {
				mButton.setEnabled(false);
			} else {
				// Characters left out of 60. For example, 45 typed characters give 15, and the
				// count goes negative past 60.
				int number = 60 - s.length();
				mTitleCharacters.setText(getResources().getQuantityString(R.plurals.syi_form_description_charactersLeft, number, number));
				mButton.setEnabled(s.toString().length() > 0);
			}
	    }
	}

    protected abstract String getHint();

    protected String getTitle() {
        return getString(R.string.syi_form_title_title);
    }

    /**
     * Invoked whenever the user has modified the title of the item
     * @param newTitle - The new title that the user has set
     */
    protected void onTitleModified(final String newTitle) {
    }
}
