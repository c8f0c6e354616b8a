/*
 * Base fragment for a user address form that can add a new address or edit an existing one;
 * editing mode means mAddressToModify is non-null. Subclasses bind the shared widgets in
 * initLayout, and the states and cities spinners are filled from a cache, from the edited address
 * alone, or from CountryService, which reports back through the loader callbacks below. Saving
 * runs the base street and number checks, then the subclass validateForm, then shows progress and
 * passes the built address to the host activity. onAttach requires the host to implement both
 * listener interfaces, and write mode and zipCode survive fragment recreation through the saved
 * state.
 */
package com.quanerex.activities.myaccount.addresses.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.quanerex.R;
import com.quanerex.activities.AbstractFragment;
import com.quanerex.activities.myaccount.addresses.interfaces.OnUserAddressActionListener;
import com.quanerex.api.countries.CountryService;
import com.quanerex.api.register.RegisterValidations;
import com.quanerex.dto.generic.City;
import com.quanerex.dto.generic.State;
import com.quanerex.dto.generic.UserAddress;
import com.quanerex.dto.shipping.Destination;
import com.quanerex.util.ErrorTextWatcher;

import java.util.ArrayList;
import java.util.Arrays;

import org.springframework.util.StringUtils;

public abstract class AbstractUserAddressFormFragment extends AbstractFragment
{
	/**
	 * Implemented by forms that accept a Destination; the default form stores it in its own field
	 * rather than in zipCode.
	 */
	public interface UserAddressFormWithZipCodeValidation
	{
		public void setZipCode(final Destination zipCode);
	}
	
	/**
	 * The host activity must implement this; onAttach casts to it and onStatesLoaderFailure
	 * forwards to it.
	 */
	public interface StatesLoaderInterface
	{
		public void onStatesLoaderFailure();
	}

	/**
	 * Bundle keys shared by onSaveInstanceState and onCreate.
	 */
	private final String WRITE_MODE = "WRITE_MODE";
	private final String ZIP_CODE_EXTRA = "ZIP_CODE";

	protected String mSiteId;
	protected String mUserId;
	protected boolean mWriteMode = false;
	protected String mInvalidDataMsg;
	protected String mRequiredFieldMsg;
	protected UserAddress mAddressToModify;
	protected ScrollView mScrollView;
	protected OnUserAddressActionListener mListener;
	protected StatesLoaderInterface mStatesListener;
	/**
	 * Null until set or restored; setAddressToModify either copies it into the edited address or
	 * builds it from that address, and fillStatesSpinner uses its state as the preselection when a
	 * new address is being added.
	 */
	protected Destination zipCode = null;
	protected String ANALYTICS_PREFIX = "";

	/**
	 * Set only by a successful non-empty loader result; once set, initStatesSpinner and
	 * initCitiesSpinner reuse it instead of calling the service.
	 */
	protected State[] statesCache;
	protected City[] citiesCache;

	/**
	 * Set by the subclass spinner listener or from the edited address; while null,
	 * initCitiesSpinner does nothing.
	 */
	protected State selectedState;
	protected City selectedCity;

	protected ArrayAdapter<City> citiesSpinnerAdapter;
	protected ArrayAdapter<State> statesSpinnerAdapter;

	protected EditText streetEt;
	protected EditText numberEt;
	protected Spinner statesSp;
	protected AutoCompleteTextView citiesSp;	

	public boolean isWriteMode()
	{
		return mWriteMode;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putBoolean(WRITE_MODE, mWriteMode);
		// putSerializable requires Destination to be Serializable, so that the restore in onCreate
		// can cast it back.
		outState.putSerializable(ZIP_CODE_EXTRA, zipCode);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			mWriteMode = savedInstanceState.getBoolean(WRITE_MODE);
			zipCode = (Destination)savedInstanceState.getSerializable(ZIP_CODE_EXTRA);
		}

		super.onCreate(savedInstanceState);
	}

	/**
	 * The address must not be null because it is dereferenced; afterwards isModifFlow is true. A
	 * zipCode that already exists overrides the address's zip code and country, and also its
	 * state, but only when that state has an id; zipCode.getState() must be non-null.
	 */
	public void setAddressToModify(final UserAddress addressToModify)
	{
		mAddressToModify = addressToModify;
		
		if (zipCode != null)
		{
			mAddressToModify.setZipCode(zipCode.getZipCode());
			
			if (zipCode.getState().getId() != null)
			{
				mAddressToModify.setState(zipCode.getState());
			}
			
			mAddressToModify.setCountry(zipCode.getCountry());
		}
		else
		{
			// Without a zipCode, a Destination is derived from the address, so later state
			// preselection has a value to match.
			zipCode = new Destination();
			zipCode.setZipCode(addressToModify.getZipCode());
			zipCode.setCity(addressToModify.getCity());
			zipCode.setState(addressToModify.getState());
			zipCode.setCountry(addressToModify.getCountry());
			zipCode.setExtendedAttributes(null);
		}
	}

	public void setAnalyticsPrefix(final String prefix)
	{
		ANALYTICS_PREFIX = prefix;
	}

	/**
	 * Casts the host to both listeners and loads the validation messages. A host that lacks either
	 * interface fails here with a ClassCastException.
	 */
	@Override
	public void onAttach(final Activity activity)
	{
		super.onAttach(activity);
		try
		{
			mListener = (OnUserAddressActionListener)activity;
			mStatesListener = (StatesLoaderInterface)activity;
			mInvalidDataMsg = getString(R.string.add_user_address_invalid_data);
			mRequiredFieldMsg = getString(R.string.add_user_address_required_data);
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement OnUserAddressActionListener");
		}
	}

	abstract protected void initLayout(View view);

	abstract protected boolean validateForm();

	abstract protected UserAddress buildUserAddress();

	abstract protected LinearLayout getLayoutToBlockAndFade();

	abstract public void setFieldsToWriteMode();

	abstract public void setFieldsToReadOnlyMode();

	protected final void startLoading()
	{
		showProgressBarFadingContent();
	}

	protected final void stopLoading()
	{
		hideProgressBarFadingContent();
	}

	@Override
	public String getDejavuSuffix()
	{
		return isModifFlow() ? "EDIT" : "NEW";
	}

	/**
	 * Validates the street and the number. Every failing field gets an error and an
	 * ErrorTextWatcher, but only the first failing field takes focus and scroll.
	 */
	private boolean validateDefaultFormFields()
	{
		boolean isFormValid = true;

		String street = streetEt.getText().toString();
		String error = RegisterValidations.validateStreetName(getResources(), street);

		if (error != null)
		{
			streetEt.setError(error);

			streetEt.requestFocus();
			streetEt.performClick();

			scrollToView(streetEt);


			streetEt.addTextChangedListener(new ErrorTextWatcher(getActivity(), streetEt, ErrorTextWatcher.ErrorTypeToWatch.WATCH_FOR_STREET_ERRORS));

			isFormValid = false;
		}

		// Empty text, non-numeric text such as "12a" or a value beyond the long range leaves this
		// at 0, and validateStreetNumber then judges 0.
		long streetNumber = 0;

		try
		{
			streetNumber = Long.parseLong(numberEt.getText().toString());
		}
		catch (Exception e)
		{
		}

		error = RegisterValidations.validateStreetNumber(getResources(), streetNumber);

		if (error != null)
		{
			// Focus moves here only if the street passed, so focus stays on the first error.
			if (isFormValid)
			{
				numberEt.requestFocus();
				numberEt.performClick();
				scrollToView(numberEt);
			}

			numberEt.setError(error);
			numberEt.addTextChangedListener(new ErrorTextWatcher(getActivity(), numberEt, ErrorTextWatcher.ErrorTypeToWatch.WATCH_FOR_STREET_NUMBER_ERROR));

			isFormValid = false;
		}

		return isFormValid;
	}

	/**
	 * The order matters. If either validation fails, the method returns before the keyboard is
	 * hidden or progress is shown. The subclass build runs only on valid input.
	 */
	public final void startSavingUserAddress()
	{
		if (!validateDefaultFormFields())
			return;

		if (!validateForm())
			return;

		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getView().getWindowToken(), 0);
		startLoading();

		UserAddress userAddress = buildUserAddress();
		mListener.onUserAddressPerformSave(userAddress);
	}

	/**
	 * Works only in the edit flow; on a new-address form it does nothing.
	 */
	public final void startDeletingUserAddress()
	{
		if (isModifFlow())
		{
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getView().getWindowToken(), 0);
			startLoading();

			mListener.onUserAddressPerformDelete(mAddressToModify);
		}
	}

	/**
	 * Sends the stored address with the flag set, not one rebuilt from the form fields, so any
	 * unsaved edits are not included.
	 */
	public final void startSetDefaultBuyingAddress()
	{
		if (isModifFlow())
		{
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getView().getWindowToken(), 0);
			startLoading();

			mAddressToModify.setDefaultBuyingAddress(true);

			mListener.onUserAddressPerformSave(mAddressToModify);
		}
	}

	public final void startSetDefaultSellingAddress()
	{
		if (isModifFlow())
		{
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getView().getWindowToken(), 0);
			startLoading();

			mAddressToModify.setDefaultSellingAddress(true);

			mListener.onUserAddressPerformSave(mAddressToModify);
		}
	}

	public final void setSiteId(String id)
	{
		mSiteId = id;
	}

	protected final String getSiteId()
	{
		return mSiteId;
	}

	public final void setUserId(String id)
	{
		mUserId = id;
	}

	protected final String getUserId()
	{
		return mUserId;
	}

	/**
	 * hasText needs at least one non-whitespace character, so "   " fails with the required
	 * message; a pass clears any old error.
	 */
	protected final boolean validateRequiredInput(final EditText input)
	{
		boolean isValid = false;
		final String data = input.getText().toString();
		if (StringUtils.hasText(data))
		{
			isValid = true;
			input.setError(null);
		}
		else
		{
			input.setError(mRequiredFieldMsg);
		}

		return isValid;
	}

	/**
	 * Empty text gives the required error and false. Text that does not match the chosen city
	 * gives the invalid-data error. Both checks must pass to return true.
	 */
	protected boolean validateCitiesSp()
	{
		boolean isValid = true;
		boolean noContent = !validateRequiredInput(citiesSp);
		if (!noContent)
		{
			if (isInvalidCitiesSpData())
			{
				isValid = false;
				citiesSp.setError(mInvalidDataMsg);
			}
			else
			{
				citiesSp.setError(null);
			}
		}

		return isValid && !noContent;
	}

	/**
	 * Invalid when no city is chosen, when the chosen city has no id, or when the typed text
	 * differs from its name (equals is case-sensitive, so "rosario" does not match "Rosario").
	 */
	protected boolean isInvalidCitiesSpData()
	{
		return (selectedCity == null) || (selectedCity.getId() == null) || (!selectedCity.getName().equals(citiesSp.getText().toString()));
	}

	/**
	 * No-op when the subclass bound no scroll view.
	 */
	protected final void scrollToView(final View v)
	{
		if (mScrollView != null)
		{
			mScrollView.smoothScrollTo(mScrollView.getBottom(), v.getTop());
		}
	}

	protected boolean isModifFlow()
	{
		return (mAddressToModify != null);
	}

	/**
	 * Rebinds to the current view and refills both spinners, reusing the caches when they exist.
	 */
	public void reloadLayout()
	{
		initLayout(getView());
		initStatesSpinner();
		initCitiesSpinner();
	}

	protected String getAddrOpModeTag()
	{
		return isModifFlow() ? "MODIF" : "NEW";
	}

	/**
	 * In the edit flow, shows at most one of the three badges: the combined one when both flags
	 * are set, and none when neither is. The new flow leaves them as they are.
	 */
	public void updateUserAddressPreferencesView(final View view)
	{
		if (isModifFlow())
		{
			final boolean buyingAddress = mAddressToModify.isDefaultBuyingAddress();
			final boolean sellingAddress = mAddressToModify.isDefaultSellingAddress();

			if (buyingAddress && sellingAddress)
			{
				view.findViewById(R.id.default_buying_selling_address_layout).setVisibility(View.VISIBLE);
				view.findViewById(R.id.default_selling_address_layout).setVisibility(View.GONE);
				view.findViewById(R.id.default_buying_address_layout).setVisibility(View.GONE);
			}
			else if (buyingAddress)
			{
				view.findViewById(R.id.default_buying_address_layout).setVisibility(View.VISIBLE);
				view.findViewById(R.id.default_selling_address_layout).setVisibility(View.GONE);
				view.findViewById(R.id.default_buying_selling_address_layout).setVisibility(View.GONE);
			}
			else if (sellingAddress)
			{
				view.findViewById(R.id.default_selling_address_layout).setVisibility(View.VISIBLE);
				view.findViewById(R.id.default_buying_selling_address_layout).setVisibility(View.GONE);
				view.findViewById(R.id.default_buying_address_layout).setVisibility(View.GONE);
			}
			else
			{
				view.findViewById(R.id.default_selling_address_layout).setVisibility(View.GONE);
				view.findViewById(R.id.default_buying_selling_address_layout).setVisibility(View.GONE);
				view.findViewById(R.id.default_buying_address_layout).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Priority is the cache first, then a one-entry list holding the edited address's state (so no
	 * request is made), then the service. The edited address's state must be non-null here.
	 */
	protected void initStatesSpinner()
	{
		if (statesCache != null)
		{
			fillStatesSpinner(statesCache);
		}
		else if (isModifFlow() && (mAddressToModify.getState().getName() != null))
		{
			fillStatesSpinner(new State[] { mAddressToModify.getState() });
		}
		else
		{
			new CountryService().getStates(this);
		}
	}

	/**
	 * Uses the same priority as states, but only after a state is chosen, because the request
	 * needs its id.
	 */
	protected void initCitiesSpinner()
	{
		if (selectedState != null)
		{
			if (citiesCache != null)
			{
				fillCitiesSpinner(citiesCache);
			}
			else if (isModifFlow() && (mAddressToModify.getCity().getName() != null))
			{
				fillCitiesSpinner(new City[] { mAddressToModify.getCity() });
			}
			else
			{
				new CountryService().getCities(this, selectedState.getId());
			}
		}
	}

	/**
	 * Records three candidate indices in one pass; a missing match stays 0 and a duplicate match
	 * keeps the last index. Example: states [A, B, C], edit flow, address state B and
	 * selectedState null selects index 1; with selectedState C it selects 2.
	 */
	protected void fillStatesSpinner(final State[] states)
	{
		ArrayList<State> aStates = new ArrayList<State>(Arrays.asList(states));
		statesSpinnerAdapter = new ArrayAdapter<State>(getActivity(), R.layout.state_spinner_item);
		statesSpinnerAdapter.setDropDownViewResource(R.layout.state_spinner_dropdown_item);

		int pos = 0;
		int posZipCodeState = 0;
		int posSelectedState = 0;
		int i = 0;

		for (State state : aStates)
		{
			statesSpinnerAdapter.add(state);

			if (isModifFlow() && (state.equals(mAddressToModify.getState())))
			{
				pos = i;
			}

			if (zipCode != null && (state.equals(zipCode.getState())))
			{
				posZipCodeState = i;
			}

			if (state.equals(selectedState))
			{
				posSelectedState = i;
			}

			i++;
		}

		statesSp.setAdapter(statesSpinnerAdapter);

		if (isModifFlow())
		{
			if (selectedState != null)
			{
				statesSp.setSelection(posSelectedState);
			}
			else
			{
				statesSp.setSelection(pos);
			}
		}
		else
		{
			statesSp.setSelection(posZipCodeState);
		}
	}

	/**
	 * In the edit flow, fills empty text with the edited city's name, or with item 0 if that city
	 * is absent, then clears the city if the chosen state differs from the address's state.
	 */
	protected void fillCitiesSpinner(final City[] cities)
	{
		ArrayList<City> aCities = new ArrayList<City>(Arrays.asList(cities));
		citiesSpinnerAdapter = new ArrayAdapter<City>(getActivity(), android.R.layout.simple_list_item_1);

		int pos = 0;
		int i = 0;
		for (City city : aCities)
		{
			citiesSpinnerAdapter.add(city);

			if (isModifFlow() && (city.equals(mAddressToModify.getCity())))
			{
				pos = i;
			}

			i++;
		}

		citiesSp.setAdapter(citiesSpinnerAdapter);

		if (isModifFlow())
		{
			// getItem(pos) requires a non-empty array; the loader path checks the length and the
			// other paths pass one or more entries.
			if(citiesSp.getText().toString().equals(""))
				citiesSp.setText(citiesSpinnerAdapter.getItem(pos).getName());

			// selectedState must be non-null here, since it is dereferenced.
			if (!selectedState.equals(mAddressToModify.getState()))
			{
				selectedCity = null;
				citiesSp.setText("");
			}
		}
	}

	/**
	 * A null or empty result leaves the cache and the spinner unchanged, but the progress
	 * indicator is still stopped.
	 */
	public void onStatesLoaderSuccess(final State[] result)
	{
		if ((result != null) && (result.length != 0))
		{
			statesCache = result;
			fillStatesSpinner(statesCache);
		}

		stopLoading();
	}

	/**
	 * The message is not used; only the host is notified.
	 */
	public void onStatesLoaderFailure(final String message)
	{
		this.mStatesListener.onStatesLoaderFailure();
	}

	public void onStatesLoaderStart()
	{
		startLoading();
	}

	/**
	 * Always requests from the service, bypassing statesCache.
	 */
	public void reloadStates()
	{
		new CountryService().getStates(this);
	}

	/**
	 * Requires a selected state, since its id is read.
	 */
	public void reloadCities()
	{
		new CountryService().getCities(this, selectedState.getId());
	}

	public void setZipCode(final Destination zipCode)
	{
		this.zipCode = zipCode;
	}

	public void onCitiesLoaderSuccess(final City[] result)
	{
		if ((result != null) && (result.length != 0))
		{
			citiesCache = result;
			fillCitiesSpinner(citiesCache);
		}

		stopLoading();
	}

	/**
	 * Cities failure and start leave the form unchanged.
	 */
	public void onCitiesLoaderFailure(final String message)
	{
	}

	/**
	 * Any exception, such as getActivity() returning null after detach, is swallowed.
	 */
	protected void hideKeyboard()
	{
		try{
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		} catch(Exception e){}		
	}

	public void onCitiesLoaderStart()
	{
	}

}
