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
import com.quanerex.dto.generic.UserAddress;
import com.quanerex.services.CountryConfig;

/**
 * Fragment to show case/add user address data inside a form.
 * This form has this specific order of fields:
 *
 * 1. Street
 * 2. Street number
 * 3. Additional information
 * 4. Parroquia
 * 5. Postal code
 * 6. Cities
 * 7. States
 * 8. Buying address by default
 * 9. Selling address by default
 *
 */
public class UserAddressFormMLVFragment extends AbstractUserAddressFormFragment implements OnStatesLoaderListener,
CountryCitiesServiceInterface,
CountryStatesServiceInterface{

	/** Field to get form layout */
    private LinearLayout formLayout;
    /** Field for additional information */
    private EditText infoEt;
    /** Field for parroquia */
    private EditText parroquiaEt;
    /** Field for postal code */
    private EditText postalCodeEt;

	/**
	 * Notifies the listener before inflating, so every view field of this fragment is still null
	 * while this call runs.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mListener.onUserAddressAttached();
		View v = inflater.inflate(R.layout.add_user_address_form_mlv, container, false);
		// initLayout must run first: it assigns the views the spinners use and, when modifying,
		// the selectedState and selectedCity they start from.
		initLayout(v);
		initStatesSpinner();
		initCitiesSpinner();
		return v;
	}

	@Override
	protected void initLayout(View v){
		TextView streetTv = (TextView) v.findViewById(R.id.street_tv);
		streetTv.setText(CountryConfig.getInstance().getStringByCountry(R.string.add_user_address_street, getActivity()));
		TextView numberTv = (TextView) v.findViewById(R.id.number_tv);
		numberTv.setText(CountryConfig.getInstance().getStringByCountry(R.string.add_user_address_number, getActivity()));
		TextView adInfoTv = (TextView) v.findViewById(R.id.ad_info_tv);
		adInfoTv.setText(CountryConfig.getInstance().getStringByCountry(R.string.add_user_address_info, getActivity()));
		TextView cityTv = (TextView) v.findViewById(R.id.city_tv);
		cityTv.setText(CountryConfig.getInstance().getStringByCountry(R.string.add_user_address_city, getActivity()));
		TextView statesTv = (TextView) v.findViewById(R.id.states_tv);
		statesTv.setText(CountryConfig.getInstance().getStringByCountry(R.string.add_user_address_state, getActivity()));

		mScrollView = (ScrollView) v.findViewById(R.id.scroll);
		formLayout = (LinearLayout) v.findViewById(R.id.form_layout);

		streetEt = (EditText) v.findViewById(R.id.street_et);
		numberEt = (EditText) v.findViewById(R.id.number_et);
		infoEt = (EditText) v.findViewById(R.id.info_et);
		parroquiaEt = (EditText) v.findViewById(R.id.parroquia_et);
		String hint = CountryConfig.getInstance().getStringByCountry(R.string.add_user_address_hint, getActivity());
		infoEt.setHint(hint);
		postalCodeEt = (EditText) v.findViewById(R.id.postal_code_et);

		statesSp = (Spinner) v.findViewById(R.id.states_sp);
		statesSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedState = statesSpinnerAdapter.getItem(position);
				// A Spinner shows only its selected item, so child 0 is the displayed view. It is
				// null until the spinner has been laid out.
				Object selectedItem = parent.getChildAt(0);
				if(selectedItem!=null){
					((TextView) selectedItem).setTextColor(getResources().getColor(R.color.black));
				}
				// Every state selection reloads the city list, including the selection the spinner
				// makes on its own when first laid out.
				reloadCities();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent){}
		});
		citiesSp = (AutoCompleteTextView) v.findViewById(R.id.cities_sp);
		citiesSp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// buildUserAddress uses this city only while the typed text still equals its name.
				selectedCity = (City)parent.getItemAtPosition(position);
				TextView selectedItem = (TextView) view;
				if(selectedItem != null){
					selectedItem.setTextColor(getResources().getColor(R.color.black));
				}
			}
		});

		if(isModifFlow()){
			streetEt.setText(mAddressToModify.getStreetName());
			numberEt.setText(mAddressToModify.getStreetNumber());
			// buildUserAddress stores info and parroquia together as the comment, so any parroquia
			// part comes back into the info field and parroquiaEt stays empty.
			infoEt.setText(mAddressToModify.getComment());
			postalCodeEt.setText(mAddressToModify.getZipCode());
			selectedState = mAddressToModify.getState();
			selectedCity = mAddressToModify.getCity();

			// The continue button exists only for new addresses.
			v.findViewById(R.id.continue_bt).setVisibility(View.GONE);
			updateUserAddressPreferencesView(v);

			if(mWriteMode){
				setFieldsToWriteMode();
			} else {
				setFieldsToReadOnlyMode();
			}
		} else {
			// New addresses always start editable, whatever mWriteMode held.
			mWriteMode = true;
			infoEt.setHint(CountryConfig.getInstance().getStringByCountry(R.string.add_user_address_hint, getActivity()));

			Button continueBtn = (Button) v.findViewById(R.id.continue_bt);
			continueBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					startSavingUserAddress();
				}
			});
		}
	}


	/**
	 * Validates if user address form is valid and returns true if it was, otherwise,
	 * shows the error messages on required fields.
	 * @return Boolean indicating if form is valid.
	 */
	@Override
	protected boolean validateForm() {
		boolean isValidForm = true;
		   int focusIndex = 0;
		   // Only the first invalid field in form order gets focus: the postal code before the
		   // city.
		   View controlToFocus = null;

		   // Additional information
		   infoEt.setText(infoEt.getText().toString().trim());

		   // Postal code
	      postalCodeEt.setText(postalCodeEt.getText().toString().trim());

	      // The trimmed text is written back so that buildUserAddress reads it. Info and parroquia
	      // are optional and only trimmed.
	      parroquiaEt.setText(parroquiaEt.getText().toString().trim());

	      // Validate postal code
	      if(!super.validateRequiredInput(postalCodeEt)){
	         isValidForm = false;
	         if(focusIndex==0){
	        	 controlToFocus = postalCodeEt;
	         }
	      }
	      // Validate city spinner
	      if(!validateCitiesSp()){
	    	  isValidForm = false;
	    	  if(controlToFocus == null){
	    		  controlToFocus = citiesSp;
	    	  }
	      }

	      if(controlToFocus != null){
	    	  controlToFocus.requestFocus();
	    	  if(!(controlToFocus instanceof AutoCompleteTextView)){
	    		  controlToFocus.performClick();
	    	  }

	    	  scrollToView(controlToFocus);

	    	  // In the modify flow, a failed validation reopens the action mode and write mode so
	    	  // the user can correct the fields. The host must be a
	    	  // MyAccountModifyUserAddressActivity or this cast throws.
	    	  if(isModifFlow()){
	    		  getActivity().startActionMode((((MyAccountModifyUserAddressActivity)getActivity()).mActionModeCallback));
	    		  setFieldsToWriteMode();
	    	  }
	      }

	      return isValidForm;
	}

	@Override
	protected boolean isInvalidCitiesSpData() {

		// Always false: a city typed freely is accepted and sent by name only.
		return false;
	}

	/**
	 * Returns view to block & fade
	 * @return LinearLayout to block & fade
	 */
	@Override
	protected LinearLayout getLayoutToBlockAndFade(){
		return formLayout;
	}

	/**
	 * Generates object UserAddress with current form data.
	 * @return UserAddress with current form data.
	 */
	@Override
	protected UserAddress buildUserAddress() {
		UserAddress userAddress = new UserAddress();

	      userAddress.setUserId(getUserId());

	      // The address line is street and number joined by a space, e.g. "Av. Bolivar" and "12"
	      // give "Av. Bolivar 12". With an empty number it is the street alone, and streetNumber
	      // stays unset.
	      StringBuilder addressLine = new StringBuilder(streetEt.getText().toString());

	      if(!numberEt.getText().toString().equals("")){
	    	  addressLine.append(" "+numberEt.getText().toString());
	    	  userAddress.setStreetNumber(numberEt.getText().toString());
	      }
	      userAddress.setAddressLine(addressLine.toString().trim());

	      userAddress.setStreetName(streetEt.getText().toString());
	      // Comment
	      StringBuilder comment = new StringBuilder();

	      // The comment is info, then " - " and parroquia, e.g. "Casa 3 - Centro". With empty info
	      // it starts with " - ", and with both fields empty it is "".
	      if(!infoEt.getText().toString().equals("")){
	    	  comment.append(infoEt.getText().toString());
	      }

	      if(!parroquiaEt.getText().toString().equals("")){
	    	  comment.append(" - "+parroquiaEt.getText().toString());
	      }

	      userAddress.setComment(comment.toString());

	      String siteId = CountryConfig.getInstance().getSiteId();

	      //Get the city name from the auto completing text view
	      String cityName = citiesSp.getText().toString();

	      // If a city was selected from the auto complete list, this city is set to the user address object
	      //Nevertheless, if the user typed a city name instead of choosing it from the list, a city object with that name is set.
	      if(selectedCity != null && selectedCity.getName().equals(cityName)) {
	    	  userAddress.setCity(selectedCity);
	      } else {
	    	  //If the user didn't select a city from the auto complete list, we set this name to a city object
	    	  City city = new City();
	    	  city.setName(cityName);
	    	  userAddress.setCity(city);
	      }

	      userAddress.setState(selectedState);

	      // The country id comes from the site id, and the name is left empty.
	      userAddress.setCountry(new Country(Country.countryIdBySiteId.get(siteId), ""));

	      userAddress.setZipCode(postalCodeEt.getText().toString());

	      if(isModifFlow()){
	    	  // Only an address being modified carries an id, and a new one has none.
	    	  userAddress.setId(mAddressToModify.getId());
	      }

	      userAddress.setDefaultSellingAddress(mListener.isDefaultSellingAddress());
	      userAddress.setDefaultBuyingAddress(mListener.isDefaultBuyingAddress());

	      return userAddress;
	}

	/**
	 * Sets form fields to read only mode.
	 */
	@Override
	public void setFieldsToReadOnlyMode() {
		streetEt.requestFocus();
		streetEt.setEnabled(false);
		// Disabled fields are recolored black so the stored data stays readable.
		streetEt.setTextColor(this.getResources().getColor(R.color.black));
		hideKeyboard();
		numberEt.setEnabled(false);
		numberEt.setTextColor(this.getResources().getColor(R.color.black));
		infoEt.setEnabled(false);
		infoEt.setTextColor(this.getResources().getColor(R.color.black));
		// An empty hint keeps the read-only form blank. setFieldsToWriteMode restores it.
		infoEt.setHint("");
		postalCodeEt.setEnabled(false);
		postalCodeEt.setTextColor(this.getResources().getColor(R.color.black));
		citiesSp.setEnabled(false);
		citiesSp.setTextColor(this.getResources().getColor(R.color.black));
		parroquiaEt.setEnabled(false);
		parroquiaEt.setTextColor(this.getResources().getColor(R.color.black));
		statesSp.setEnabled(false);

		mWriteMode = false;
	}

	/**
	 * Sets form fields to write mode.
	 */
	@Override
	public void setFieldsToWriteMode() {
		streetEt.setEnabled(true);
		numberEt.setEnabled(true);
		infoEt.setEnabled(true);
		postalCodeEt.setEnabled(true);
		parroquiaEt.setEnabled(true);
		citiesSp.setEnabled(true);
        statesSp.setEnabled(true);

		infoEt.setHint(CountryConfig.getInstance().getStringByCountry(R.string.add_user_address_hint, getActivity()));

		// The states list is refilled on every switch to write mode: from the cache when present,
		// otherwise fetched with this fragment as the callback.
		if(statesCache != null){
	    	fillStatesSpinner(statesCache);
	    } else {
	    	new CountryService().getStates(this);
	    }

        mWriteMode = true;
	}
}
