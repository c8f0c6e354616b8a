/*
 * Runs an address form for one kind of site: it shows an existing address for viewing or editing,
 * or collects a new one, then turns the widgets into a UserAddress. onCreateView tells the host
 * listener the form is attached, inflates the layout, and lets initLayout find the widgets, wire
 * the state and city listeners, and either prefill from mAddressToModify or prepare an empty form.
 * Picking a state sets selectedState and reloads the cities; picking a city sets selectedCity, and
 * buildUserAddress later reuses both. validateForm and buildUserAddress read the same widgets, and
 * mWriteMode records whether the fields are currently editable.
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
import com.quanerex.dto.generic.MCOUserAddressUtil;
import com.quanerex.dto.generic.Neighborhood;
import com.quanerex.dto.generic.UserAddress;
import com.quanerex.services.CountryConfig;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts as its own callback for state and city loading; setFieldsToWriteMode passes this fragment
 * to CountryService.getStates.
 */
public class UserAddressFormMCOFragment extends AbstractUserAddressFormFragment
        implements OnStatesLoaderListener,CountryCitiesServiceInterface, CountryStatesServiceInterface {

    /**
     * Second street of the address: validateForm requires it, and buildUserAddress folds it into
     * both the address line and the street number.
     */
    private EditText intersectionStreet;
    private EditText infoEt;
    /**
     * Free-text neighborhood, cleared and locked while the state CO-DC is selected, and sent only
     * when it is not empty.
     */
    private EditText neighborhoodEt;
    /**
     * Container handed back by getLayoutToBlockAndFade, so the whole form is what gets blocked and
     * faded.
     */
    private LinearLayout formLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListener.onUserAddressAttached();
        View v = inflater.inflate(R.layout.add_user_address_form_mco, container, false);
        // initLayout runs first so the spinner fields are assigned before the states and cities
        // spinners are set up.
        initLayout(v);
        initStatesSpinner();
        initCitiesSpinner();
        return v;
    }

    @Override
    protected void initLayout(View v) {

        //Street Label
        TextView streetTv = (TextView) v.findViewById(R.id.street_tv);
        streetTv.setText(CountryConfig.getInstance().getStringByCountry(R.string.add_user_address_street, getActivity()));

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
        TextView neighbourhoodTv = (TextView) v.findViewById(R.id.neighborhood_tv);
        neighbourhoodTv.setText(CountryConfig.getInstance().getStringByCountry(R.string.add_user_address_neighborhood, getActivity()));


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

        //Intersection Street
        intersectionStreet = (EditText) v.findViewById(R.id.street_intersec_et);

        //Neighborhood
        neighborhoodEt = (EditText) v.findViewById(R.id.neighborhood_et);

        //States
        statesSp = (Spinner) v.findViewById(R.id.states_sp);

        // Keeps selectedState in step with whatever the spinner shows, including the selection the
        // spinner reports when it is first filled.
        statesSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedState = statesSpinnerAdapter.getItem(position);

                // Child 0 is the view showing the current choice in the closed spinner; it can be
                // null before layout, hence the check below.
                TextView child = (TextView) parent.getChildAt(0);

                // The id is compared ignoring case; any other state re-enables the neighborhood
                // only in write mode, so a read-only form stays locked.
                if ("CO-DC".equalsIgnoreCase(selectedState.getId())) {
                    neighborhoodEt.setText("");
                    neighborhoodEt.setEnabled(false);
                } else if (isWriteMode()) {
                    neighborhoodEt.setEnabled(true);
                }

                if (child != null) {
                    child.setTextColor(getResources().getColor(R.color.black));
                }

                // Cities depend on the chosen state, so every selection reloads them.
                reloadCities();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //Cities
        citiesSp = (AutoCompleteTextView) v.findViewById(R.id.cities_sp);

        // Only a pick from the dropdown changes selectedCity; typed text alone leaves it as it
        // was, and buildUserAddress resolves that by comparing names.
        citiesSp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                selectedCity = (City) adapterView.getItemAtPosition(position);

                // getChildAt indexes visible rows only, so the adapter position is shifted by the
                // first visible one; e.g. position 7 with first visible 5 gives child 2.
                TextView child = (TextView) adapterView.getChildAt(position - adapterView.getFirstVisiblePosition());
                if (child != null) {
                    child.setTextColor(getResources().getColor(R.color.black));
                }
            }
        });

        // Editing an existing address: fields are prefilled, the continue button is hidden, and
        // the starting mode follows the current mWriteMode.
        if (isModifFlow()) {
            // Modif Flow
            streetEt.setText(mAddressToModify.getStreetName());
            // Intersection and door number are not stored as separate fields, so
            // MCOUserAddressUtil extracts them from the stored address.
            intersectionStreet.setText(MCOUserAddressUtil.getStreetIntersection(mAddressToModify));
            numberEt.setText(MCOUserAddressUtil.getStreetDoorNumber(mAddressToModify));
            infoEt.setText(mAddressToModify.getComment());

            if (mAddressToModify.getNeighborhood() != null) {
                neighborhoodEt.setText(mAddressToModify.getNeighborhood().getName());
            }

            // Keeping the original state and city lets buildUserAddress reuse those objects when
            // the user changes nothing.
            selectedState = mAddressToModify.getState();
            selectedCity = mAddressToModify.getCity();

            //Remove continueBt
            Button continueBt = (Button) v.findViewById(R.id.continue_bt);
            continueBt.setVisibility(View.GONE);

            updateUserAddressPreferencesView(v);

            if (mWriteMode) {
                setFieldsToWriteMode();
            } else {
                setFieldsToReadOnlyMode();
            }
        } else {
            // A new address always starts editable and is saved only through the continue button.
            mWriteMode = true;

            infoEt.setHint(CountryConfig.getInstance().getStringByCountry(R.string.add_user_address_hint, getActivity()));
            streetEt.setHint(R.string.add_user_address_street_name_hint);
            intersectionStreet.setHint(R.string.add_user_address_street_intersection_hint);
            numberEt.setHint(R.string.add_user_address_street_number_hint);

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

    @Override
    protected boolean validateForm() {
        boolean isValidForm = true;
        View controlToFocus = null;

        // Trim all filled fields.
        infoEt.setText(infoEt.getText().toString().trim());

        // The trimmed text is written back before the check, so a whitespace-only intersection
        // counts as empty and buildUserAddress later reads the trimmed value.
        intersectionStreet.setText(intersectionStreet.getText().toString().trim());
        String intersection = intersectionStreet.getText().toString();
        // An empty intersection fails the form and becomes the first control to focus.
        if (StringUtils.isEmpty(intersection)) {
            intersectionStreet.setError(getString(R.string.add_user_address_invalid_data));
            isValidForm = false;
            if (controlToFocus == null) {
                controlToFocus = intersectionStreet;
            }
        }

        // Runs even when the intersection already failed, so both errors show together; the city
        // only takes focus if the intersection passed.
        if (!validateCitiesSp()) {
            isValidForm = false;
            if (controlToFocus == null) {
                controlToFocus = citiesSp;
            }
        }

        // Focus, a click for controls other than the autocomplete, and a scroll bring the first
        // failing control into view.
        if (controlToFocus != null) {
            controlToFocus.requestFocus();

            if ( !(controlToFocus instanceof AutoCompleteTextView) ) {
                controlToFocus.performClick();
            }
            scrollToView(controlToFocus);

            // When editing, a failed check reopens the host's action mode and unlocks all fields
            // so the user can correct them; the activity must be a
            // MyAccountModifyUserAddressActivity here.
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
    protected LinearLayout getLayoutToBlockAndFade() { return formLayout; }

    /**
     * Builds a fresh UserAddress from the current widget text plus the stored selections; it runs
     * no checks of its own.
     */
    @Override
    protected UserAddress buildUserAddress() {
        UserAddress userAddress = new UserAddress();
        userAddress.setUserId(getUserId());

        // Street, intersection and door number are combined by MCOUserAddressUtil for both the
        // address line and the street number, while the street name is stored alone.
        userAddress.setAddressLine(MCOUserAddressUtil.buildStreetLine(streetEt, intersectionStreet, numberEt));

        userAddress.setStreetName(streetEt.getText().toString());
        userAddress.setStreetNumber(MCOUserAddressUtil.buildStreetNumber(numberEt, intersectionStreet));

        // Empty info and empty neighborhood leave those properties unset instead of storing empty
        // strings.
        if (!infoEt.getText().toString().equals("")) {
            userAddress.setComment(infoEt.getText().toString());
        }

        if( !neighborhoodEt.getText().toString().equals("") ) {
            Neighborhood neighborhood = new Neighborhood();
            neighborhood.setName(neighborhoodEt.getText().toString());
            userAddress.setNeighborhood(neighborhood);
        }

        String siteId = CountryConfig.getInstance().getSiteId();
        String cityName = citiesSp.getText().toString();
        // The selected City is reused only if its name still equals the typed text exactly; e.g.
        // choosing a city and then editing its text sends a new City holding just the typed name.
        if( selectedCity != null && selectedCity.getName().equals(cityName) ) {
            userAddress.setCity(selectedCity);
        }else {
            City city = new City();
            city.setName(cityName);
            userAddress.setCity(city);
        }

        userAddress.setState(selectedState);
        // Country id comes from the current site id through Country.countryIdBySiteId, with an
        // empty name.
        userAddress.setCountry(new Country(Country.countryIdBySiteId.get(siteId),""));

        // Only an edited address carries an id; a new one is sent without.
        if (isModifFlow()) {
            userAddress.setId(mAddressToModify.getId());
        }

        // Default selling and buying flags come from the host listener, not from widgets in this
        // form.
        userAddress.setDefaultSellingAddress( mListener.isDefaultSellingAddress() );
        userAddress.setDefaultBuyingAddress( mListener.isDefaultBuyingAddress() );

        return userAddress;
    }

    /**
     * Locks every field and paints its text black, clears the info hint, hides the keyboard, and
     * records read-only mode in mWriteMode.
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

        citiesSp.setEnabled(false);
        citiesSp.setTextColor(getResources().getColor(R.color.black));

        intersectionStreet.setEnabled(false);
        intersectionStreet.setTextColor(getResources().getColor(R.color.black));

        statesSp.setEnabled(false);

        neighborhoodEt.setEnabled(false);
        neighborhoodEt.setTextColor(getResources().getColor(R.color.black));

        mWriteMode = false;
    }

    /**
     * Unlocks every field and restores the info hint, then refills the states spinner from
     * statesCache, or asks CountryService for the states when nothing is cached yet.
     */
    @Override
    public void setFieldsToWriteMode() {
        streetEt.setEnabled(true);
        numberEt.setEnabled(true);
        infoEt.setEnabled(true);
        intersectionStreet.setEnabled(true);
        citiesSp.setEnabled(true);
        statesSp.setEnabled(true);
        neighborhoodEt.setEnabled(true);

        infoEt.setHint(CountryConfig.getInstance().getStringByCountry(R.string.add_user_address_hint, getActivity()));

        if (statesCache != null) {
            fillStatesSpinner(statesCache);
        } else {
            (new CountryService()).getStates(this);
        }

        mWriteMode = true;
    }
}
