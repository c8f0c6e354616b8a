/*
 * Collects the seller's phone number for a listing. The field is pre-filled from the item's seller
 * contact, or from the flow listener when there is no contact. On continue the trimmed text is
 * validated, and either an error is shown on the field or a new SellerContact holding the phone is
 * stored on the item and the flow advances.
 */
package com.quanerex.activities.syi.classifieds;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.quanerex.R;
import com.quanerex.activities.syi.AbstractSellFragment;
import com.quanerex.api.register.RegisterValidations;
import com.quanerex.dto.item.SellerContact;
import com.quanerex.dto.syi.ItemToList;

import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;

public class SellPhoneFragment extends AbstractSellFragment implements View.OnClickListener {
    private EditText mEditText;
    private Button mButton;

    public SellPhoneFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.syi_phone, null);
        mEditText = (EditText) view.findViewById(R.id.syi_phone);
        mEditText.setText(getSellerPhone());
       
        mButton = (Button) view.findViewById(R.id.syi_continue);
        mButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // The flow only advances when validation succeeds. When it fails, the error stays on the
        // field.
        if (validateData()) {
            mSellFlowListener.onShowNextStep();
        }
    }

    private boolean validateData() {
        boolean valid = false;
        // With no item to list, the method returns false and shows no error, so the button does
        // nothing.
        ItemToList itemToList = getItemToList();
        if (itemToList != null) {
            String tel = mEditText.getText().toString().trim();
            // Writes the trimmed text back so that the field shows exactly what gets validated and
            // saved.
            mEditText.setText(tel);
            String error = validateTelephone(this.getResources(), tel);
            // An empty string from validateTelephone means no problem was found.
            if (!error.equals(StringUtils.EMPTY)) {
                mEditText.setError(error);
            } else {
                mEditText.setError(null);

                // A fresh contact replaces any existing one, so only the phone is carried over.
                SellerContact sellerContact = new SellerContact();
                sellerContact.setPhone(mEditText.getText().toString());
                itemToList.setSellerContact(sellerContact);

                valid = true;
            }
        }

        return valid;
    }

    /**
     * Returns a user-facing error message, or the empty string when the number is acceptable. An
     * empty number passes, because every check is inside the non-empty branch.
     */
    private static String validateTelephone(Resources res, String tel) {
        boolean validateCount = true;
        String error = StringUtils.EMPTY;
        if (!StringUtils.isEmpty(tel)) {
            // A bad format sets validateCount to false, so the length checks are skipped and only
            // the format message is returned.
            if (!RegisterValidations.onlySymbolsAndNumbers(tel)) {
                error += res.getString(R.string.user_phone_number_invalid_format);
                validateCount = false;
            }
            if (validateCount) {
                // Only one length message is produced. The minimum check comes first, and the
                // maximum check is reached only when the minimum passes. The limits come from
                // integer resources and are formatted into the message.
                if (!RegisterValidations.minimunCharactersValidation(tel, res.getInteger(R.integer.reg_phone_min_chars))) {
                    String msg = MessageFormat.format(res.getString(R.string.user_exceeded_minimum_characters),
                            res.getInteger(R.integer.reg_phone_min_chars));
                    if (!error.equals(StringUtils.EMPTY)) {
                        error += " ";
                    }
                    error += msg;
                } else if (!RegisterValidations.maximumCharactersValidation(tel, res.getInteger(R.integer.reg_phone_max_chars))) {
                    String msg = MessageFormat.format(res.getString(R.string.user_maximum_characters_reached),
                            res.getInteger(R.integer.reg_phone_max_chars));
                    if (!error.equals(StringUtils.EMPTY)) {
                        error += " ";
                    }
                    error += msg;
                }
            }
        }
        return error;

    }

    /**
     * The item's stored contact takes priority, so a number the user already entered survives
     * going back to this step.
     */
    public String getSellerPhone() {
        ItemToList itemToList = getItemToList();
        return (itemToList == null || itemToList.getSellerContact() == null) ? mSellFlowListener.getSellerPhone().toString() : itemToList.getSellerContact()
                .getPhone();
    }
}
