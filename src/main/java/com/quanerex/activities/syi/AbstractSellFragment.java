/*
 * Base for sell-flow fragments: onAttach binds the host activity as a SellFlowListener, and every
 * listing getter afterwards delegates to it, so those getters only work once the fragment is
 * attached. An optional ListingItemField, set through setFieldToModify, drives the modify-flow
 * checks. onStart shows a localized error when that field is not editable, and
 * checkModifyValidations runs the field's validations against an EditText and stops at the first
 * failure. Back presses default to NOT_HANDLED, and every onStart sends a screen hit named after
 * the concrete class.
 */
package com.quanerex.activities.syi;

import android.app.Activity;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.activities.AbstractFragment;
import com.quanerex.dto.item.Item;
import com.quanerex.dto.mylistings.ListingItemField;
import com.quanerex.dto.mylistings.ListingItemFieldStatus;
import com.quanerex.dto.mylistings.ListingItemFieldValidation;
import com.quanerex.dto.syi.Attributes;
import com.quanerex.dto.syi.ItemToList;
import com.quanerex.dto.syi.ListingOptions;
import com.quanerex.dto.syi.PhotoItem;
import com.quanerex.tracking.GAWrapper;

import java.util.ArrayList;

public abstract class AbstractSellFragment extends AbstractFragment implements AbstractBackFragment {

    protected SellFlowListener mSellFlowListener;
    protected ListingItemField mFieldToModify;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that is not a SellFlowListener fails here at attach time rather than on the first
        // getter call.
        if (activity instanceof SellFlowListener) {
            mSellFlowListener = (SellFlowListener) activity;
        } else {
            throw new ClassCastException(
                    "Activity must implement SellFlowListener");
        }
    }

    @Override
    public BackResult onBackPressed() {
        return BackResult.NOT_HANDLED;
    }

    protected ItemToList getItemToList() {
        return mSellFlowListener.getItemToList();
    }

    protected Item getListedItem() {
        return mSellFlowListener.getListedItem();
    }

    protected ListingOptions getListingOptions() {
        return mSellFlowListener.getListingOptions();
    }

    protected Attributes getItemAttributes() {
        return mSellFlowListener.getItemAttributes();
    }

    protected ArrayList<PhotoItem> getPhotoList() {
        return mSellFlowListener.getPhotoList();
    }

    protected boolean isOnModifyFlow(){
        return mSellFlowListener.isOnModifyFlow();
    }

    protected SellFlowActivity.Vertical getCurrentVertical() {
        return mSellFlowListener.getCurrentVertical();
    }

    protected void trackSYIView(String screenName) {
        GAWrapper.sendScreenHit(screenName, null);
    }

    @Override
    protected boolean isFragmentStartOverriden() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reaching this branch means mFieldToModify and its status are both non-null, because
        // isEditableField returns true otherwise.
        if (!isEditableField()) {
            String status = ListingItemFieldStatus.parseCauseResourceId(mFieldToModify.getStatus());
            int resId = getResources().getIdentifier(status, "string", getActivity().getPackageName());

            // getIdentifier returns 0 when no string resource has that name, so an unknown cause
            // leaves the error view hidden.
            if (resId > 0) {
                TextView validationErrorMsg = (TextView) getView().findViewById(R.id.validation_error);
                validationErrorMsg.setVisibility(View.VISIBLE);
                validationErrorMsg.setText(getString(resId));
            }
        }

        GAWrapper.sendScreenHit(this.getClass(), null);
    }

    public void setFieldToModify(ListingItemField field) {
        this.mFieldToModify = field;
    }

    /**
     * A missing field or missing status counts as editable; only a status whose mode is exactly
     * "not_editable" makes this false.
     */
    protected boolean isEditableField() {
        return mFieldToModify == null ||
                mFieldToModify.getStatus() == null ||
                !"not_editable".equals(mFieldToModify.getStatus().getMode());
    }

    /**
     * Reports false only on the modify flow when both values are present and equal, for example
     * old "abc" and text "abc"; a null argument or the normal sell flow always counts as modified.
     */
    protected boolean isEditableModified(Editable editText, String oldValue) {
        return editText == null ||
                oldValue == null ||
                !isOnModifyFlow() ||
                !editText.toString().equals(oldValue);
    }

    /**
     * Stays true when there is no field or no validations; otherwise returns the result of the
     * first failing validation, and sets that validation's localized message, formatted with its
     * value, as the EditText error.
     */
    protected boolean checkModifyValidations(EditText textView) {
        boolean valid = true;

        if (mFieldToModify != null) {
            ArrayList<ListingItemFieldValidation> validations = mFieldToModify.getValidations();

            if (validations != null && validations.size() != 0) {
                for (ListingItemFieldValidation validation : validations) {
                    valid = checkValidation(textView, validation);

                    if (!valid) {
                        String keyId = ListingItemFieldValidation.parseCauseResourceId(validation);
                        int resId = getResources().getIdentifier(keyId, "string", getActivity().getPackageName());
                        if (resId > 0) {
                            textView.setError(getString(resId, validation.getValue()));
                        }

                        // stop loop
                        break;
                    }
                }
            }
        }

        return valid;
    }

    /**
     * A null input or null validation counts as valid, so it never blocks the caller.
     */
    private boolean checkValidation(EditText imputText, ListingItemFieldValidation validation) {
        boolean valid = true;

        if (imputText != null && validation != null) {
            String stringToValidate = imputText.getText().toString();
            valid = validation.validate(stringToValidate);
        }

        return valid;
    }
}
