/*
 * Lets the user mark the item as new or used in the sell flow and writes the choice to the shared
 * ItemToList. The form restores an earlier choice from the item, and both continue and back save
 * the current radio selection before leaving.
 */
package com.quanerex.activities.syi;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RadioGroup;

import com.quanerex.R;
import com.quanerex.dto.syi.ItemToList;

import org.apache.commons.lang3.StringUtils;

public class SellConditionFragment extends AbstractSellFragment {
    
    private RadioGroup mCondition;
    
    private Button mButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View quantityView = inflater.inflate(R.layout.syi_form_condition, null);
        mButton = (Button) quantityView.findViewById(R.id.syi_continue);
        mButton.setOnClickListener(continueClick);
        mCondition = (RadioGroup) quantityView.findViewById(R.id.syi_form_condition);
       
        completeDataFromObject();

        return quantityView;
    }
    
    private void completeDataFromObject() {
        ItemToList itemToList = getItemToList();
        // Null, empty or "not_specified" leave every radio unchecked; "new" checks new and any
        // other value checks used.
        if (itemToList != null && !StringUtils.isEmpty(itemToList.getCondition()) && !itemToList.getCondition().equals("not_specified")) {
            if (itemToList.getCondition().equals("new")){
                mCondition.check(R.id.syi_form_condition_new);
            }else {
                mCondition.check(R.id.syi_form_condition_used);
            }
        }
    }
    
    /**
     * Returns false only when there is no ItemToList. Any selection state, including none, is
     * written to the item and accepted.
     */
    private boolean validateData() {
        boolean valid;
        ItemToList itemToList = getItemToList();
        if (itemToList == null) {
            valid = false;
        }else{
                   
            if (mCondition.getCheckedRadioButtonId() != -1){ Integer condition = mCondition.getCheckedRadioButtonId();
                if (condition == R.id.syi_form_condition_new){
                    itemToList.setCondition("new");
                }else {
                     itemToList.setCondition("used");
                }
            }else{
                // No radio checked is saved as "not_specified", the value completeDataFromObject
                // reads back as unchecked.
                itemToList.setCondition("not_specified");
            }
            valid = true;
        }
        
        return valid;
    }
    
    View.OnClickListener continueClick = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if (validateData()) {
                // The keyboard is hidden before moving to the next step so it does not stay open
                // over it.
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                mSellFlowListener.onShowNextStep();
            }
        }
    };

	@Override
	public AbstractBackFragment.BackResult onBackPressed() {
    	// Back saves the selection too; its result is ignored because validation here cannot fail
    	// for an existing item.
    	validateData();
		return super.onBackPressed();
	}
}
