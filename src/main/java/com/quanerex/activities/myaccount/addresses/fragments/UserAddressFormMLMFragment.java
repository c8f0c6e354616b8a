/*
 * Runs an address form whose layout adds municipality, neighborhood and postal code fields, for
 * viewing or editing an existing address or collecting a new one. onCreateView notifies the host
 * listener, inflates the layout, and has initLayout find the widgets, attach the state and city
 * listeners, and either prefill from mAddressToModify or prepare a blank form. Selecting a state
 * records selectedState and reloads cities; picking a city records selectedCity. validateForm
 * trims and checks the required fields, and buildUserAddress then reads the same widgets together
 * with those selections to produce a UserAddress. mWriteMode tracks whether the fields are
 * editable and is switched by the read-only and write-mode methods.
 */
package com.quanerex.activities.myaccount.addresses.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.activities.myaccount.addresses.MyAccountModifyUserAddressActivity;
import com.quanerex.activities.myaccount.addresses.interfaces.OnStatesLoaderListener;
import com.quanerex.api.countries.CountryCitiesServiceInterface;
import com.quanerex.api.countries.CountryService;
import com.quanerex.api.countries.CountryStatesServiceInterface;
import com.quanerex.dto.generic.City;
import com.quanerex.dto.generic.Country;
import com.quanerex.dto.generic.Municipality;
import com.quanerex.dto.generic.Neighborhood;
import com.quanerex.dto.generic.UserAddress;
import com.quanerex.services.CountryConfig;

/**
 * Serves as its own states and cities callback; setFieldsToWriteMode hands this fragment to
 * CountryService.getStates.
 */
public class UserAddressFormMLMFragment extends AbstractUserAddressFormFragment
        implements OnStatesLoaderListener, CountryCitiesServiceInterface, CountryStatesServiceInterface {

    /**
     * Required by validateForm; buildUserAddress always sends it as a Municipality carrying the
     * typed name.
     */
    private EditText municipalityEt;
    /**
     * Required as well; always sent as a Neighborhood, even when its text is empty.
     */
    private EditText neighborhoodEt;
    private EditText infoEt;
    /**
     * Required postal code; its trimmed text becomes the zip code.
     */
    private EditText postalCodeEt;
    /**
     * Returned by getLayoutToBlockAndFade, making the whole form the area that gets blocked and
     * faded.
     */
    private LinearLayout formLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListener.onUserAddressAttached();
        View v = inflater.inflate(R.layout.add_user_address_form_mlm, container, false);
        // Widgets are looked up in initLayout before the states and cities spinners are set up.
        initLayout(v);
        initStatesSpinner();
        initCitiesSpinner();
        return v;
    }

    @Override
    protected void initLayout( View v ) {

        //Street Label
        TextView streetTv = (TextView) v.findViewById(R.id.street_tv);
        streetTv.setText(CountryConfig.getInstance().getStringByCountry(R.string.add_user_address_street, getActivity()));

        //Number Label
        TextView numberTv = (TextView) v.findViewById(R.id.number_tv);
        numberTv.setText(CountryConfig.getInstance().getStringByCountry(R.string.add_user_address_number, getActivity()));

        //Info Label
        TextView adInfoTv = (TextView) v.findViewById(R.id.ad_info_tv);
        adInfoTv.setText(CountryConfig.getInstance().getStringByCountry(R.string.add_user_address_info, getActivity()));

        //City Label
        TextView cityTv = (TextView) v.findViewById(R.id.city_tv);
        cityTv.setText(CountryConfig.getInstance().getStringByCountry(R.string.add_user_address_city, getActivity()));

        //State Label
        TextView statesTv = (TextView) v.findViewById(R.id.states_tv);
        statesTv.setText(CountryConfig.getInstance().getStringByCountry(R.string.add_user_address_state, getActivity()));

        //Neighborhood Label
        TextView neighborhoodTv = (TextView) v.findViewById(R.id.neighborhood_tv);
        neighborhoodTv.setText(CountryConfig.getInstance().getStringByCountry(R.string.add_user_address_neighborhood, getActivity()));

        //ScrollView
        mScrollView = (ScrollView) v.findViewById(R.id.scroll);

        //FormLayout
        formLayout =  (LinearLayout) v.findViewById(R.id.form_layout);

        //Street Name
        streetEt = (EditText) v.findViewById(R.id.street_et);

        //Street Number
        numberEt = (EditText) v.findViewById(R.id.number_et);

        //Street info
        infoEt = (EditText) v.findViewById(R.id.info_et);

        //Municipality
        municipalityEt = (EditText) v.findViewById(R.id.municipality_et);

        //Neighborhood
        neighborhoodEt = (EditText) v.findViewById(R.id.neighborhood_et);

        //Postal Code
        postalCodeEt = (EditText) v.findViewById(R.id.postal_code_et);

        //States
        statesSp = (Spinner) v.findViewById(R.id.states_sp);

        // Stores the chosen state, blackens the shown text, and reloads the cities for it; no
        // field is locked or unlocked on a state change.
        statesSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedState = statesSpinnerAdapter.getItem(position);

                // Child 0 is the closed spinner's displayed item and can be null before layout, so
                // it is checked before recoloring.
                TextView child = (TextView) parent.getChildAt(0);
                if (child != null) {
                    child.setTextColor(getResources().getColor(R.color.black));
                }

                // Cities belong to a state, so each selection triggers a reload.
                reloadCities();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //Cities
        citiesSp = (AutoCompleteTextView) v.findViewById(R.id.cities_sp);

        // Only choosing from the dropdown updates selectedCity; free typing does not, which
        // buildUserAddress handles by matching names.
        citiesSp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                selectedCity = (City) adapterView.getItemAtPosition(position);

                // The clicked row view itself is recolored, so no position offset is needed.
                TextView child = (TextView) view;
                if (child != null) {
                    child.setTextColor(getResources().getColor(R.color.black));
                }
            }
        });

        // Editing an existing address: the neighborhood and municipality names are read directly,
        // so the edited address must carry both objects.
        if (isModifFlow()) {
            // Modif Flow
            streetEt.setText(mAddressToModify.getStreetName());
            numberEt.setText(mAddressToModify.getStreetNumber());
            infoEt.setText(mAddressToModify.getComment());
            postalCodeEt.setText(mAddressToModify.getZipCode());
            neighborhoodEt.setText(mAddressToModify.getNeighborhood().getName());
            municipalityEt.setText(mAddressToModify.getMunicipality().getName());
            // Keeping the original city and state lets buildUserAddress send those objects back
            // unchanged when the user leaves them alone.
            selectedCity = mAddressToModify.getCity();
            selectedState = mAddressToModify.getState();

            //Remove continueBt
            Button continueBt = (Button) v.findViewById(R.id.continue_bt);
            continueBt.setVisibility(View.GONE);

            updateUserAddressPreferencesView(v);

            // The starting mode follows whatever mWriteMode already holds.
            if (mWriteMode) {
                setFieldsToWriteMode();
            } else {
                setFieldsToReadOnlyMode();
            }
        } else {
            // A new address always starts editable and is saved only through the continue button.
            mWriteMode = true;
            infoEt.setHint(CountryConfig.getInstance().getStringByCountry(R.string.add_user_address_hint, getActivity()));

            //Continue Button
            Button continueBt = (Button) v.findViewById(R.id.continue_bt);
            continueBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSavingUserAddress();
                }
            });
        }
    }

    /**
     * Trims four fields, then checks postal code, municipality, neighborhood and city in that
     * order; every check runs, and the first failure gets focus.
     */
    @Override
    protected boolean validateForm() {
        boolean isValidForm = true;
        View controlToFocus = null;

        // Trim all filled fields.
        infoEt.setText(infoEt.getText().toString().trim());
        // Trimmed text is written back, so whitespace-only entries become empty before the
        // required checks and buildUserAddress reads trimmed values; street and number are not
        // trimmed here.
        postalCodeEt.setText(postalCodeEt.getText().toString().trim());
        municipalityEt.setText(municipalityEt.getText().toString().trim());
        neighborhoodEt.setText(neighborhoodEt.getText().toString().trim());

        // Each failing field is marked even after an earlier failure; e.g. empty postal code and
        // empty neighborhood both fail, but focus goes to the postal code.
        if (!super.validateRequiredInput(postalCodeEt)) {
            isValidForm = false;
            if (controlToFocus == null) {
                controlToFocus = postalCodeEt;
            }
        }

        if (!super.validateRequiredInput(municipalityEt)) {
            isValidForm = false;
            if (controlToFocus == null) {
                controlToFocus = municipalityEt;
            }
        }

        if (!super.validateRequiredInput(neighborhoodEt)) {
            isValidForm = false;
            if (controlToFocus == null) {
                controlToFocus = neighborhoodEt;
            }
        }

        if (!validateCitiesSp()) {
            isValidForm = false;
            if (controlToFocus == null) {
                controlToFocus = citiesSp;
            }
        }

        // Focus, a click for non-autocomplete controls, and a scroll bring the first failing
        // control into view.
        if (controlToFocus != null) {
            controlToFocus.requestFocus();

            if ( !(controlToFocus instanceof AutoCompleteTextView) ) {
                controlToFocus.performClick();
            }

            scrollToView(controlToFocus);

            // When editing, a failed check restarts the host activity's action mode and unlocks
            // the fields; the activity must be a MyAccountModifyUserAddressActivity.
            if (isModifFlow()) {
                getActivity().startActionMode( ((MyAccountModifyUserAddressActivity)getActivity()).mActionModeCallback);
                setFieldsToWriteMode();
            }
        }

        return isValidForm;
    }

    /**
     * Always answers false, so this form never flags its cities data as invalid through this hook.
     */
    @Override
    protected boolean isInvalidCitiesSpData() {
        return false;
    }

    @Override
    protected LinearLayout getLayoutToBlockAndFade() {
        return formLayout;
    }


    /**
     * Builds a new UserAddress from current widget text and the stored selections, without running
     * any checks itself.
     */
    @Override
    protected UserAddress buildUserAddress() {
        UserAddress userAddress = new UserAddress();
        userAddress.setUserId(getUserId());

        // Address line is the street, plus a space and the number when the number is not empty,
        // then trimmed; e.g. street Main and number 12 give Main 12, while an empty number yields
        // just the street and leaves the street number unset.
        StringBuilder addressLine = new StringBuilder( streetEt.getText().toString() );
        if (!numberEt.getText().toString().equals("")) {
            addressLine.append(" " + numberEt.getText().toString() );
            userAddress.setStreetNumber(numberEt.getText().toString());
        }

        userAddress.setAddressLine(addressLine.toString().trim());
        userAddress.setStreetName(streetEt.getText().toString());

        // Comment is always set, as an empty string when the info field is empty.
        StringBuilder comment = new StringBuilder();
        if (!infoEt.getText().toString().equals("")) {
            comment.append(infoEt.getText().toString());
        }

        userAddress.setComment(comment.toString());

        // Neighborhood and municipality objects are always attached, since validateForm has
        // already required both names.
        Neighborhood neighborhood = new Neighborhood();
        neighborhood.setName(neighborhoodEt.getText().toString());
        userAddress.setNeighborhood(neighborhood);

        Municipality municipality = new Municipality();
        municipality.setName(municipalityEt.getText().toString());
        userAddress.setMunicipality(municipality);

        String siteId = CountryConfig.getInstance().getSiteId();
        String cityName = citiesSp.getText().toString();
        // The selected City is reused only if its name still equals the typed text; otherwise a
        // new City holds just the typed name.
        if( selectedCity != null && selectedCity.getName().equals(cityName) ) {
            userAddress.setCity(selectedCity);
        }else {
            City city = new City();
            city.setName(cityName);
            userAddress.setCity(city);
        }

        userAddress.setState(selectedState);
        // Country id is looked up from the site id in Country.countryIdBySiteId, with an empty
        // name.
        userAddress.setCountry(new Country(Country.countryIdBySiteId.get(siteId),""));
        userAddress.setZipCode(postalCodeEt.getText().toString());

        // Only an edited address gets an id, so a new address is sent without one.
        if (isModifFlow()) {
            userAddress.setId(mAddressToModify.getId());
        }

        // Default flags come from the host listener rather than from this form's widgets.
        userAddress.setDefaultSellingAddress( mListener.isDefaultSellingAddress() );
        userAddress.setDefaultBuyingAddress( mListener.isDefaultBuyingAddress() );

        return userAddress;
    }

    /**
     * Locks every field with black text, clears the info hint, hides the keyboard, and records
     * read-only mode.
     */
    @Override
    public void setFieldsToReadOnlyMode() {
        streetEt.requestFocus();
        streetEt.setEnabled(false);
        streetEt.setTextColor(getResources().getColor(R.color.black));

        hideKeyboard();

        numberEt.setEnabled(false);
        numberEt.setTextColor(getResources().getColor(R.color.black));

        infoEt.setEnabled(false);
        infoEt.setTextColor(getResources().getColor(R.color.black));
        infoEt.setHint("");

        postalCodeEt.setEnabled(false);
        postalCodeEt.setTextColor(getResources().getColor(R.color.black));

        citiesSp.setEnabled(false);
        citiesSp.setTextColor(getResources().getColor(R.color.black));

        municipalityEt.setEnabled(false);
        municipalityEt.setTextColor(getResources().getColor(R.color.black));

        neighborhoodEt.setEnabled(false);
        neighborhoodEt.setTextColor(getResources().getColor(R.color.black));

        statesSp.setEnabled(false);

        mWriteMode = false;
    }

    /**
     * Unlocks every field, restores the info hint, and refills the states spinner from statesCache
     * or, if nothing is cached, requests the states from CountryService.
     */
    @Override
    public void setFieldsToWriteMode() {
        streetEt.setEnabled(true);
        numberEt.setEnabled(true);
        infoEt.setEnabled(true);
        postalCodeEt.setEnabled(true);
        municipalityEt.setEnabled(true);
        neighborhoodEt.setEnabled(true);
        citiesSp.setEnabled(true);
        statesSp.setEnabled(true);

        infoEt.setHint(CountryConfig.getInstance().getStringByCountry(R.string.add_user_address_hint, getActivity()));

        if (statesCache != null) {
            fillStatesSpinner(statesCache);
        } else {
            (new CountryService()).getStates(this);
        }

        mWriteMode = true;
    }
}
