/*
 * Shows a modal confirmation after a user registers. The constructor takes a name string, a
 * registration type and a newsletter flag. onSaveInstanceState and onCreate carry these across
 * re-creation, and onCreateDialog wraps an inflated layout in an AlertDialog. The host activity
 * must implement OnRegisterPopUpDismissListener, which onAttach checks, because the continue
 * button forwards straight to it. The title comes from CountryConfig's per-country string lookup,
 * and the registration type is reported as a tracking parameter.
 */
package com.quanerex.components.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.activities.AbstractDialogFragment;
import com.quanerex.services.CountryConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * This Dialog popups right after successfully registering a new user
 * 
 *
 */
@SuppressLint("ValidFragment")
public class RegisterSuccessDialog extends AbstractDialogFragment {

	public static final String SHOW_NEWSLETTER = "SHOW_NEWSLETTER";
	
	private static final String USER_NAME_STATE = "user_name_state";
	
	private static final String REGISTERED_USER_STATE = "registered_user_state";
	public static final String REG_TYPE = "REG_TYPE";
	
	/**
	 * Set in onAttach from the host activity. The continue button calls it, so the dialog must be
	 * attached before it can be clicked.
	 */
	OnRegisterPopUpDismissListener mListener;
	/**
	 * Holds the string passed to the constructor as name, and it is shown in the detail text view.
	 */
	String registeredUserEmail;
	private boolean shouldShowNewsletter;
	private String registrationType;
	
	/**
	 * Used when the dialog is first shown. The values live only in fields, so they survive
	 * re-creation only through onSaveInstanceState.
	 */
	public RegisterSuccessDialog(String name, String regType, boolean showNewsletter) {
		registeredUserEmail = name;
		registrationType = regType;
		shouldShowNewsletter = showNewsletter;
	}
	/**
	 * The system needs this constructor to re-create the fragment, for example after rotation. The
	 * fields are then filled from the saved Bundle in onCreate.
	 */
	public RegisterSuccessDialog() {}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Bundle is null on first creation, so the values from the argument constructor are
		// kept. On re-creation the Bundle overrides them with what onSaveInstanceState stored.
		if(savedInstanceState != null){
			registeredUserEmail = savedInstanceState.getString(USER_NAME_STATE);
			registrationType = savedInstanceState.getString(REG_TYPE);
			shouldShowNewsletter = savedInstanceState.getBoolean(SHOW_NEWSLETTER);
		}
		
	}
	
	/**
	 * Implemented by the host activity so it learns that the user pressed continue.
	 */
	public interface OnRegisterPopUpDismissListener {
		public void onContinueButtonPressed();
	}

	@Override
	public Map<String, String> getTrackingExtraParams() {
		Map<String, String> trackParams = new HashMap<String, String>();
		trackParams.put("registration_type", registrationType);
		trackParams.put("modal", "true");
		return trackParams;
	}
	
	/**
	 * Writes the same three keys that onCreate reads, so the two methods must stay in step.
	 */
	public void onSaveInstanceState(Bundle outState){
		outState.putString(USER_NAME_STATE, registeredUserEmail);
		outState.putString(REG_TYPE, registrationType);
		outState.putBoolean(SHOW_NEWSLETTER, shouldShowNewsletter);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			// A host that does not implement the interface fails here, with a message naming the
			// activity, rather than later on click.
			mListener = (OnRegisterPopUpDismissListener)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "  must implement OnRegisterPopUpDismissListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Only a custom view is set, so the dialog has no builder title or buttons. The layout's
		// continue button is its only action.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(createView());

		return builder.create();
	}

	private View createView() {

		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Inflate and set the layout for the register dialog
		View layout = inflater.inflate(R.layout.register_success_dialog,
				null);
		setUpComponents(layout);

		return layout;
	}

	private void setUpComponents(View layout) {

		final TextView titleTv = (TextView) layout.findViewById(R.id.registration_title_tv);	
		// The title is resolved per country through CountryConfig using the application context.
		titleTv.setText(
				CountryConfig.getInstance().getStringByCountry(
						R.string.reg_label_success_one, getActivity().getApplicationContext()));

		final TextView detailTv = (TextView) layout.findViewById(R.id.registration_detail_tv);
		detailTv.setText(registeredUserEmail);
		final Button continueButton = (Button) layout
				.findViewById(R.id.register_continue_button);
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The dialog does not dismiss itself here; closing it is left to the listener.
				mListener.onContinueButtonPressed();
			}
		});

	}
}
