/*
 * Collects the street name and number for the listing's location. It pre-fills both fields from
 * the flow listener or from saved state, and enables continue only while both fields are
 * non-blank. On continue it parses the number, builds a "name number" address line and stores both
 * parts on the listener. If the line differs from the one already on the listing location, it
 * clears the located addresses and resets latitude and longitude to 0.0, forcing a new lookup in a
 * later step. Typed text survives recreation through two saved-state keys.
 */
package com.quanerex.activities.syi.classifieds;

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
import com.quanerex.activities.syi.cross.AbstractCrossSellFragment;
import com.quanerex.services.CountryConfig;

public class SellClassifiedsAddressLineFragment extends AbstractCrossSellFragment implements View.OnClickListener {

    private static final String SAVED_STREET_NAME = "SAVED_STREET_NAME";
    private static final String SAVED_STREET_NUMBER = "SAVED_STREET_NUMBER";

    EditText mStreetName;
    EditText mStreetNumber;

    Button mButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.syi_address_line, null);
        mStreetName = (EditText) view.findViewById(R.id.syi_address_street_name);
        mStreetNumber = (EditText) view.findViewById(R.id.syi_address_street_number);
        // Each field has its own watcher, but every watcher checks both fields, so the button
        // state always reflects the pair.
        mStreetName.addTextChangedListener(new AddressTextWatcher());
        mStreetNumber.addTextChangedListener(new AddressTextWatcher());

        TextView nameLabel = (TextView) view.findViewById(R.id.syi_address_street_name_label);
        // The label texts come from country-specific strings rather than directly from resources.
        nameLabel.setText(CountryConfig.getInstance().getStringByCountry(R.string.add_user_address_street, getActivity()));
        TextView numberLabel = (TextView) view.findViewById(R.id.syi_address_street_number_label);
        numberLabel.setText(CountryConfig.getInstance().getStringByCountry(R.string.add_user_address_number, getActivity()));

        mButton = (Button) view.findViewById(R.id.syi_continue);
        mButton.setOnClickListener(this);

        String streetName;
        String streetNumber;

        // A null bundle means first creation, so values come from the listener. A stored number of
        // 0 is treated as "not entered" and shown as an empty field.
        if (savedInstanceState == null) { //first time opening fragment
            streetName = mSellClassifiedsFlowListener.getAddressStreetName();
            if(mSellClassifiedsFlowListener.getAddressStreetNumber() == 0) {
                streetNumber = "";
            } else {
                streetNumber = String.valueOf(mSellClassifiedsFlowListener.getAddressStreetNumber());
            }
        } else {
            //restoring from saved state
            streetName = savedInstanceState.getString(SAVED_STREET_NAME);
            streetNumber = savedInstanceState.getString(SAVED_STREET_NUMBER);
        }

        // setText fires the watchers' afterTextChanged, which sets the initial enabled state of
        // the continue button from the pre-filled values.
        mStreetName.setText(streetName);
        mStreetNumber.setText(streetNumber);

        return view;
    }

    @Override
    public void onClick(View v) {
        String streetName = mStreetName.getText().toString();
        int streetNumber;
        try {
            // Input that is not an int, such as "12A" or a number too large for int, makes the
            // click return without saving anything or advancing.
            streetNumber = Integer.parseInt(String.valueOf(mStreetNumber.getText()).trim());
        } catch (NumberFormatException e) {
            return;
        }
        // For example, name "Main St" and number 12 give "Main St 12". Only outer whitespace is
        // trimmed, and the name is stored untrimmed.
        String addressLine = String.format("%s %d",streetName, streetNumber).trim();

        mSellClassifiedsFlowListener.setAddressStreetName(streetName);
        mSellClassifiedsFlowListener.setAddressStreetNumber(streetNumber);

        // This compares against the line saved on a previous pass. A null or different line drops
        // the earlier geocoding results and zeroes the coordinates, while an identical line keeps
        // them.
        String actualAddressLine = mSellClassifiedsFlowListener.getItemToList().getLocation().getAddressLine();
        
        //if address is changed, force to locate again, clearing previous results
        if(actualAddressLine == null || !actualAddressLine.equals(addressLine)) {
            mSellClassifiedsFlowListener.clearLocatedAddresses();
            mSellClassifiedsFlowListener.getItemToList().getLocation().setLatitude(0.0);
            mSellClassifiedsFlowListener.getItemToList().getLocation().setLongitude(0.0);
        }
        
        // Written only after the comparison, so that the comparison sees the previous value.
        mSellClassifiedsFlowListener.getItemToList().getLocation().setAddressLine(addressLine);

        mSellClassifiedsFlowListener.onShowNextStep();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the raw text, including a number that cannot be parsed, so the user's input is
        // restored exactly as typed.
        outState.putString(SAVED_STREET_NAME, mStreetName.getText().toString());
        outState.putString(SAVED_STREET_NUMBER, mStreetNumber.getText().toString());
    }

    private class AddressTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Checks only that both fields are non-blank. Whether the number is numeric is checked
            // later, in onClick.
            boolean isEnabled = (! String.valueOf(mStreetName.getText()).trim().isEmpty()) &&
                    (! String.valueOf(mStreetNumber.getText()).trim().isEmpty());
            mButton.setEnabled(isEnabled);
        }

    }
}
