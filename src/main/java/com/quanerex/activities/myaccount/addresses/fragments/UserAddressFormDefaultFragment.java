/*
 * Concrete address form in which the city and the postal code are free text and only the states
 * spinner is loaded. It fills the fields from the edited address or, in the new flow, locks the
 * postal code to a Destination passed in earlier. Its validateForm adds required checks after the
 * base checks, and buildUserAddress turns the field texts into a UserAddress. In the edit flow,
 * fields start read-only unless write mode was restored, and switching to write mode reloads the
 * full states list.
 */
package com.quanerex.activities.myaccount.addresses.fragments;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.activities.myaccount.addresses.MyAccountModifyUserAddressActivity;
import com.quanerex.activities.myaccount.addresses.interfaces.OnStatesLoaderListener;
import com.quanerex.api.countries.CountryService;
import com.quanerex.api.countries.CountryStatesServiceInterface;
import com.quanerex.dto.generic.City;
import com.quanerex.dto.generic.Country;
import com.quanerex.dto.generic.UserAddress;
import com.quanerex.dto.shipping.Destination;
import com.quanerex.services.CountryConfig;

public class UserAddressFormDefaultFragment extends AbstractUserAddressFormFragment implements
        AbstractUserAddressFormFragment.UserAddressFormWithZipCodeValidation, OnStatesLoaderListener, CountryStatesServiceInterface
{
	private LinearLayout formLayout;
	private EditText cityEt;
	private EditText infoEt;
	private EditText postalCodeEt;
	/**
	 * Set through setZipCode and read only by initLayout in the new flow, so it must be set before
	 * the view is created to lock the postal code.
	 */
	private Destination destination;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		// The listener is notified before the layout is inflated. No cities spinner is loaded here
		// because the city is an EditText.
		mListener.onUserAddressAttached();

		View view = inflater.inflate(R.layout.add_user_address_form_default, container, false);
		initLayout(view);
		initStatesSpinner();
		return view;
	}

	@Override
	protected void initLayout(final View v)
	{
		TextView streetTv = (TextView)v.findViewById(R.id.street_tv);
		streetTv.setText(CountryConfig.getInstance().getStringByCountry(R.string.add_user_address_street, getActivity()));

		TextView numberTv = (TextView)v.findViewById(R.id.number_tv);
		numberTv.setText(CountryConfig.getInstance().getStringByCountry(R.string.add_user_address_number, getActivity()));

		TextView adInfoTv = (TextView)v.findViewById(R.id.ad_info_tv);
		adInfoTv.setText(CountryConfig.getInstance().getStringByCountry(R.string.add_user_address_info, getActivity()));

		TextView cityTv = (TextView)v.findViewById(R.id.city_tv);
		cityTv.setText(CountryConfig.getInstance().getStringByCountry(R.string.add_user_address_city, getActivity()));

		TextView statesTv = (TextView)v.findViewById(R.id.states_tv);
		statesTv.setText(CountryConfig.getInstance().getStringByCountry(R.string.add_user_address_state, getActivity()));

		mScrollView = (ScrollView)v.findViewById(R.id.scroll);
		formLayout = (LinearLayout)v.findViewById(R.id.form_layout);

		streetEt = (EditText)v.findViewById(R.id.street_et);
		numberEt = (EditText)v.findViewById(R.id.number_et);
		infoEt = (EditText)v.findViewById(R.id.info_et);
		postalCodeEt = (EditText)v.findViewById(R.id.postal_code_et);
		cityEt = (EditText)v.findViewById(R.id.city_et);

		statesSp = (Spinner)v.findViewById(R.id.states_sp);
		statesSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			// The position indexes the adapter directly; the closed spinner's shown text is
			// recolored black.
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				selectedState = statesSpinnerAdapter.getItem(arg2);
				TextView child = (TextView)arg0.getChildAt(0);
				if(child!=null)
				{
					child.setTextColor(getResources().getColor(R.color.black));
				}
			}

			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});

		if (isModifFlow())
		{
			streetEt.setText(mAddressToModify.getStreetName());
			numberEt.setText(mAddressToModify.getStreetNumber());
			infoEt.setText(mAddressToModify.getComment());
			postalCodeEt.setText(mAddressToModify.getZipCode());
			cityEt.setText(mAddressToModify.getCity().getName());
			// Set before the spinner is filled, so fillStatesSpinner selects this state.
			selectedState = mAddressToModify.getState();

			// Editing has no continue button; saving there goes through the public start methods.
			v.findViewById(R.id.continue_bt).setVisibility(View.GONE);
			updateUserAddressPreferencesView(v);

			if (mWriteMode)
			{
				setFieldsToWriteMode();
			}
			else
			{
				setFieldsToReadOnlyMode();
			}
		}
		else
		{
			// A new address is always editable.
			mWriteMode = true;
			if (destination != null)
			{
				postalCodeEt.setText(destination.getZipCode());
				postalCodeEt.setEnabled(false);
				postalCodeEt.setInputType(InputType.TYPE_NULL);
			}

			infoEt.setHint(CountryConfig.getInstance().getStringByCountry(R.string.add_user_address_hint,
			        getActivity()));

			Button continueBtn = (Button)v.findViewById(R.id.continue_bt);

			continueBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{

					startSavingUserAddress();
				}
			});
		}
	}

	/**
	 * Trims each field and writes the result back, so whitespace-only input fails. The required
	 * checks run in order street, number, postal code, city, and the first failing field takes
	 * focus. In the edit flow a failure also starts action mode; that cast requires the host to be
	 * MyAccountModifyUserAddressActivity.
	 */
	@Override
	protected boolean validateForm()
	{
		boolean isValid = true;
		boolean isValidZone = true;
		View controlToFocus = null;

		streetEt.setText(streetEt.getText().toString().trim());
		numberEt.setText(numberEt.getText().toString().trim());
		infoEt.setText(infoEt.getText().toString().trim());
		postalCodeEt.setText(postalCodeEt.getText().toString().trim());
		cityEt.setText(cityEt.getText().toString().trim());

		isValidZone = super.validateRequiredInput(streetEt);
		if (!isValidZone)
		{
			isValid = false;
			if (controlToFocus == null)
			{
				controlToFocus = streetEt;
			}
		}

		isValidZone = super.validateRequiredInput(numberEt);
		if (!isValidZone)
		{
			isValid = false;
			if (controlToFocus == null)
			{
				controlToFocus = numberEt;
			}
		}

		isValidZone = super.validateRequiredInput(postalCodeEt);
		if (!isValidZone)
		{
			isValid = false;
			if (controlToFocus == null)
			{
				controlToFocus = postalCodeEt;
			}
		}

		isValidZone = super.validateRequiredInput(cityEt);
		if (!isValidZone)
		{
			isValid = false;
			if (controlToFocus == null)
			{
				controlToFocus = cityEt;
			}
		}

		if (controlToFocus != null)
		{
			controlToFocus.requestFocus();
			controlToFocus.performClick();
			scrollToView(controlToFocus);

			if (isModifFlow())
			{
				getActivity().startActionMode(
				        ((MyAccountModifyUserAddressActivity)getActivity()).mActionModeCallback);
				setFieldsToWriteMode();
			}
		}

		return isValid;
	}

	@Override
	protected LinearLayout getLayoutToBlockAndFade()
	{
		return formLayout;
	}

	/**
	 * The address line joins street and number with a space and trims it: "Main" and "12" give
	 * "Main 12", and "Main" with an empty number gives "Main". The city carries only its name,
	 * with no id.
	 */
	@Override
	protected UserAddress buildUserAddress()
	{
		UserAddress userAddress = new UserAddress();
		userAddress.setUserId(getUserId());

		StringBuilder addressLine = new StringBuilder(streetEt.getText().toString());
		addressLine.append(" ").append(numberEt.getText().toString());
		userAddress.setAddressLine(addressLine.toString().trim());
		userAddress.setStreetName(streetEt.getText().toString());
		userAddress.setStreetNumber(numberEt.getText().toString());
		userAddress.setComment(infoEt.getText().toString());
		String siteId = CountryConfig.getInstance().getSiteId();

		City city = new City();
		city.setName(cityEt.getText().toString());
		userAddress.setCity(city);

		userAddress.setState(selectedState);
		// The country id is looked up by the configured site id, and the name is empty.
		userAddress.setCountry(new Country(Country.countryIdBySiteId.get(siteId), ""));
		userAddress.setZipCode(postalCodeEt.getText().toString());

		if (isModifFlow())
		{
			// Copying the id makes the save apply to the existing address.
			userAddress.setId(mAddressToModify.getId());
		}

		// The default flags come from the host listener, not from the edited address.
		userAddress.setDefaultSellingAddress(mListener.isDefaultSellingAddress());
		userAddress.setDefaultBuyingAddress(mListener.isDefaultBuyingAddress());

		return userAddress;
	}

	/**
	 * Disables every input, hides the keyboard and clears the hint.
	 */
	@Override
	public void setFieldsToReadOnlyMode()
	{
		hideKeyboard();
		streetEt.setEnabled(false);
		numberEt.setEnabled(false);
		infoEt.setEnabled(false);
		postalCodeEt.setEnabled(false);
		cityEt.setEnabled(false);
		statesSp.setEnabled(false);
		
		infoEt.setHint("");
		mWriteMode = false;
	}

	@Override
	public void setFieldsToWriteMode()
	{
		streetEt.setEnabled(true);
		numberEt.setEnabled(true);
		infoEt.setEnabled(true);
		postalCodeEt.setEnabled(true);
		cityEt.setEnabled(true);
		statesSp.setEnabled(true);
		infoEt.setHint(CountryConfig.getInstance().getStringByCountry(R.string.add_user_address_hint,
		        getActivity()));

		// Refills from the cache or requests the full list, replacing the one-entry list that
		// initStatesSpinner may have shown.
		if (statesCache != null)
		{
			fillStatesSpinner(statesCache);
		}
		else
		{
			new CountryService().getStates(this);
		}
		mWriteMode = true;
	}

	/**
	 * Stores the Destination in its own field rather than in the base zipCode.
	 */
	@Override
	public void setZipCode(Destination zipCode)
	{
		this.destination = zipCode;
	}
}
