/*
 * Runs a sign-up form. resolveIntent reads the intent extras and the veconfigs array, and then
 * initControls binds the fields, the register button and the no-connection list; the phone field
 * shows only under the old registration flow, and the document field shows only when the site id
 * is MLV. Pressing the button validates every field locally and, if all pass, calls
 * startRegistration. Server failures come back through onRegisterFailure, which marks fields from
 * the API errors and writes server corrections into them. The picked document configuration
 * survives recreation through the saved Bundle and feeds the hint, the identification validator
 * and the posted map.
 */
package com.quanerex.activities.myaccount;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.common.api.Status;
import com.quanerex.R;
import com.quanerex.RegisterManager;
import com.quanerex.api.register.RegisterService;
import com.quanerex.api.register.RegisterValidations;
import com.quanerex.components.mllistview.view.MLNoConnectionItem;
import com.quanerex.components.mllistview.widget.MLListView;
import com.quanerex.components.widgets.MLVenezuelaDocumentTypePicker;
import com.quanerex.services.CountryConfig;
import com.quanerex.tracking.DejavuGATracker;
import com.quanerex.util.MLAccountManagerUtils;
import com.splunk.mint.Mint;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends RegisterAbstractActivity {
	private static final String SELECTED_TYPE_EXTRA = "SELECTED_TYPE_EXTRA";

	public static final String REGISTER_INFO = "REGISTER_INFO";

	/**
	 * Static and not final, so whatever value it holds is shared by every instance and goes into
	 * both the registration type and each tracking event.
	 */
	public static String REG_TYPE = "email";

	protected EditText nameEt, lastEt, mailEt, telEt, docEt, passEt;
	private Button mMlvDocType;
	/**
	 * Null until setUpMlvPicker creates a default, the picker dialog returns a choice, or
	 * onRestoreInstanceState restores one.
	 */
	private MLVenezuelaDocumentTypePicker.MlvDocumentConfiguration mMlvDocumentConfiguration;
	private boolean integratedRegister = false;
	private boolean fromHome = false;
	private String[] veConfigs;
	private MLListView mlNoConnection;
    private String registerButtonLabel;

	@Override
	public void changeEmail() {
		// Clears the email, then focuses and clicks it so the user can type a different address
		// straight away.
		mailEt.setText("");
		mailEt.requestFocus();
		mailEt.performClick();
	}

	@Override
	public void onDismiss() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		// resolveIntent must run before initControls, because it fills veConfigs, which
		// setUpMlvPicker reads, and registerButtonLabel, which the register button shows.
		resolveIntent();
		initControls();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The event fires only on a fresh start, so recreating the activity after a configuration
		// change does not count the screen twice.
		if (savedInstanceState == null) {
			DejavuGATracker.trackGAEvent(REGISTER_INFO, getTrackingExtraParams());
		}
	}

	@Override
	protected String getRegistrationType() {
		return REG_TYPE;
	}

	@Override
	protected Map<String, String> getTrackingExtraParams() {
		// Builds a list of the visible fields in which every name after first_name carries its own
		// leading comma. With all fields visible except document and phone, the result is
		// "first_name,last_name,password,email"; if the name field is hidden, the string starts
		// with a comma. The null checks let this run before initControls has bound the views.
		Map<String, String> trackParams = new HashMap<String, String>();
		String visibleFields = "";
		visibleFields += (nameEt != null && nameEt.getVisibility() == View.VISIBLE ? "first_name" : "");
		visibleFields += (lastEt != null && lastEt.getVisibility() == View.VISIBLE ? ",last_name" : "");
		visibleFields += (passEt != null && passEt.getVisibility() == View.VISIBLE ? ",password" : "");
		visibleFields += (mailEt != null && mailEt.getVisibility() == View.VISIBLE ? ",email" : "");
		visibleFields += (docEt != null && docEt.getVisibility() == View.VISIBLE ? ",identification" : "");
		visibleFields += (telEt != null && telEt.getVisibility() == View.VISIBLE ? ",phone" : "");
		trackParams.put("fields", visibleFields);
		trackParams.put("registration_type", REG_TYPE);
		if (fromHome) {
			trackParams.put("from_home", Boolean.toString(true));
		}
		return trackParams;
	}

	private void preLoadEmail() {
		mailEt.setText(MLAccountManagerUtils.getEmail(getApplicationContext()));
	}

	@Override
	protected Class getTrackingClass() {
		return getClass();
	}

	@Override
	protected boolean getShowNewsletter() {
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle extras) {
		super.onSaveInstanceState(extras);
		// Stores the current document choice so that onRestoreInstanceState can reapply it instead
		// of falling back to the default that setUpMlvPicker builds when the value is null.
		extras.putSerializable(SELECTED_TYPE_EXTRA, mMlvDocumentConfiguration);
	}

	@Override
	protected void onRestoreInstanceState(Bundle extras) {
		super.onRestoreInstanceState(extras);
		mMlvDocumentConfiguration = (MLVenezuelaDocumentTypePicker.MlvDocumentConfiguration) extras
				.getSerializable(SELECTED_TYPE_EXTRA);
		// On other sites the restored value is kept, but no view is updated.
		if (CountryConfig.getInstance().getSiteId().equalsIgnoreCase("MLV")) {
			setUpMlvPicker();
		}
	}

	private void initControls() {
		LinearLayout extraDataLayout = (LinearLayout) findViewById(R.id.extra_data_container);
		// The extra data block is visible only under the old registration flow, and the phone
		// field copies this visibility further down.
		extraDataLayout.setVisibility(RegisterManager.shouldUseOldRegistration() ? View.VISIBLE : View.GONE);

		nameEt = (EditText) findViewById(R.id.nameEt);
		nameEt.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		lastEt = (EditText) findViewById(R.id.lastEt);
		lastEt.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		mailEt = (EditText) findViewById(R.id.mailEt);
		passEt = (EditText) findViewById(R.id.password_edittext);
		passEt.setHint(R.string.reg_label_pass_hint);
		telEt = (EditText) findViewById(R.id.telEt);
		docEt = (EditText) findViewById(R.id.docEt);
		telEt.setVisibility(extraDataLayout.getVisibility());

		mlNoConnection = (MLListView) findViewById(R.id.no_connection);
		mlNoConnection.init();
		initializeErrorView();

		Button registerBtn = (Button) findViewById(R.id.registerBtn);
		registerBtn.setText(registerButtonLabel);
		// Hides the keyboard, tracks the press and hides any connection banner left from an
		// earlier attempt, and only then validates, so a failed validation leaves no stale banner
		// on screen.
		registerBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
                Map<String, String> params = new HashMap<String, String>();
                params.put("registration_type", REG_TYPE);
                DejavuGATracker.trackEvent("REGISTER_CONTINUE_BTN_PRESSED", RegisterActivity.this.getClass(), getFlow(), params);
				mlNoConnection.setVisibility(View.GONE);
				if (checkFields()) {
					startRegistration();
				}
			}
		});

		preLoadEmail();
		mMlvDocType = (Button) findViewById(R.id.tipoSpMLV);
		// The picker button, its listener and the document hint are set up only for the MLV site
		// id; every other site hides all document views in the else branch.
		if (CountryConfig.getInstance().getSiteId().equalsIgnoreCase("MLV")) {
			mMlvDocType.setVisibility(View.VISIBLE);
			mMlvDocType.setOnClickListener(new OnVenezuelaDocumentTypeListener());
			setUpMlvPicker();
			String[] docs =  getResources().getStringArray(R.array.vedocs);
			String docType = docs[0];
			// Builds the initial hint from the first vedocs entry and the text after the first '#'
			// of the first veconfigs entry. This replaces the hint that setUpMlvPicker set just
			// above.
			String example = veConfigs[0].split("#")[1];;

			String hint = getResources().getString(R.string.user_doc_hint);
			hint = MessageFormat.format(hint, docType, example);
			docEt.setHint(hint);
		} else {
			docEt.setVisibility(View.GONE);
			mMlvDocType.setVisibility(View.GONE);
			TextView tipoTx = (TextView) findViewById(R.id.tipoTx);
			tipoTx.setVisibility(View.GONE);
			LinearLayout docLayout = (LinearLayout) findViewById(R.id.doc_layout);
			docLayout.setVisibility(View.GONE);
		}
		// The terms text is rendered from HTML, and LinkMovementMethod makes its links clickable.
		TextView tmpView = (TextView) findViewById(R.id.termTx);
		tmpView.setText(Html.fromHtml(CountryConfig.getInstance().getStringByCountry(R.string.reg_label_tyc,
				getApplicationContext())));
		tmpView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void resolveIntent() {
		veConfigs = getResources().getStringArray(R.array.veconfigs);

		Intent intent = getIntent();
		integratedRegister = intent.getBooleanExtra("INTEGRATED_REGISTER_EXTRA", false);
		// This field belongs to the parent class and is read there.
		mustShowRegisterCongratsWithAddAddress = intent.getBooleanExtra(
				"REGISTERED_SHOW_CONGRATS_WITH_ADD_ADDRESS", false);
		String registerLabel = getRegisterLabel(intent);
		registerButtonLabel = registerLabel;
	}

	/**
	 * Applies the current document configuration to the form and creates a default when none
	 * exists. The button shows the type and subtype separated by a space, and the field accepts
	 * text or only numbers. The length bounds are written into the shared CountryConfig singleton,
	 * so the most recent call sets them.
	 */
	private void setUpMlvPicker() {
		if (mMlvDocumentConfiguration == null) {
			mMlvDocumentConfiguration = new MLVenezuelaDocumentTypePicker.MlvDocumentConfiguration("C.I.", "V", 6, 9,
					false);
		}
		mMlvDocType.setText(mMlvDocumentConfiguration.getDocumentType() + " " + mMlvDocumentConfiguration.getDocumentSubType());

		// Set control length and accepted chars
		if (mMlvDocumentConfiguration.isAcceptsText()) {
			docEt.setInputType(InputType.TYPE_CLASS_TEXT);
		} else {
			docEt.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		// Set country config
		CountryConfig.getInstance().setDocumentLengthFrom(mMlvDocumentConfiguration.getLengthFrom());
		CountryConfig.getInstance().setDocumentLengthTo(mMlvDocumentConfiguration.getLengthTo());

		String docType = getDocumentType();
		String typeConfig = "";
		// Picks the first veconfigs entry that starts with the document type. The example is the
		// segment between its first and second '#'.
		for (String config : veConfigs) {
			if(config.startsWith(docType)) {
				typeConfig = config;
				break;
			}
		}

		String example = typeConfig.split("#")[1];

		String hint = getResources().getString(R.string.user_doc_hint);
		// Fills the placeholders of the hint resource with the document type and the example.
		hint = MessageFormat.format(hint, docType, example);
		docEt.setHint(hint);
	}

	private String getDocumentType() {
		return mMlvDocumentConfiguration != null ? mMlvDocumentConfiguration.getDocumentType() : null;
	}

	/**
	 * Runs every applicable validator without stopping at the first failure, so each invalid field
	 * gets its own error text. controlToFocus ends up as the first failing field in the order
	 * name, last name, email, password, phone, document.
	 */
	private boolean checkFields() {
		View controlToFocus = null;

		controlToFocus = checkField(controlToFocus, nameEt, "first_name");
		controlToFocus = checkField(controlToFocus, lastEt, "last_name");
		controlToFocus = checkField(controlToFocus, mailEt, "email");

		controlToFocus = checkField(controlToFocus, passEt, "password");

		// Phone and document are checked under the same conditions that getJsonToPost uses to send
		// them.
		if (RegisterManager.shouldUseOldRegistration()) {
			controlToFocus = checkField(controlToFocus, telEt, "phone.number");
			if (CountryConfig.getInstance().getSiteId().equalsIgnoreCase("MLV")) {
				controlToFocus = checkField(controlToFocus, docEt, "identification.number");
			}
		}


		if (controlToFocus != null) {
			controlToFocus.requestFocus();
			controlToFocus.performClick();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Trims the text and picks the validator by field identity. It returns controlToFocus
	 * unchanged unless that was null and this field failed. A field that matches no branch keeps
	 * the default-constructed error object.
	 */
	private View checkField(View controlToFocus, EditText field, String fieldName) {

		String text = field.getText().toString().trim();
		RegisterValidations.RegisterValidationError error = new RegisterValidations.RegisterValidationError();
		if (field == nameEt || field == lastEt) {
			error = RegisterValidations.validateName(getResources(), text);
		}
		else if (field == mailEt) {
			error = RegisterValidations.validateEmail(getResources(), text);
		}
		else if (field == passEt) {
			error = RegisterValidations.validatePassword(getResources(), text);
		}
		else if (field == docEt) {
			error = RegisterValidations.validateIdentification(getResources(), text, getDocumentType(), veConfigs);
		}
		else if (field == telEt) {
			error = RegisterValidations.validateTelephone(getResources(), text);
		}

		if (error.isValidationError()) {
			trackLocalError(fieldName, error.getCause());
			field.setError(error.getErrorText());
			if (controlToFocus == null) {
				controlToFocus = field;
			}
		} else {
			// Clears an error shown by an earlier attempt once the field passes.
			field.setError(null);
		}

		return controlToFocus;
	}

	/**
	 * Focus goes to the first entry, in the map's iteration order, whose key maps to a field. When
	 * parsing yields no entries, the generic no-connection banner is shown instead.
	 */
	private void parseAPIErrors(String errors) {
		Map<String, RegisterValidations.RegisterValidationError> errorMap = RegisterValidations.parseAPIError(getResources(), errors);
		if (errorMap.size() > 0) {
			View controlToFocus = null;

			for (Map.Entry<String, RegisterValidations.RegisterValidationError> errorEntry : errorMap.entrySet()) {
				View newControlToFocus = manageValidationError(controlToFocus, errorEntry);
				if (controlToFocus == null) {
					controlToFocus = newControlToFocus;
				}
			}
			if (controlToFocus != null) {
				controlToFocus.requestFocus();
				controlToFocus.performClick();
			}
		} else {
			this.showErrorMessage();
		}
	}

	private View manageValidationError(View controlToFocus, Map.Entry<String, RegisterValidations.RegisterValidationError> errorEntry) {
		String key = errorEntry.getKey();
		RegisterValidations.RegisterValidationError error = errorEntry.getValue();
		EditText view = getViewByKey(key);

		// The error text is set only on a matched field whose error is flagged. Tracking and the
		// existing-email check below still run for keys that match no field.
		if (view != null && error.isValidationError()) {
			view.setError(error.getErrorText());
		}

		if (controlToFocus == null) {
			controlToFocus = view;
		}

		trackServerError(key, error.getCause());
		if(RegisterService.EXISTENT_EMAIL.contains(error.getCause())){
			showExistentEmailDialog();
		}

		return controlToFocus;
	}

	/**
	 * Maps API error keys to input fields; both identification keys land on the document field. A
	 * null or unknown key returns null, and callers skip that entry.
	 */
	private EditText getViewByKey(String key) {
		EditText view = null;

		if (key == null) {
			view = null;
		} else if (key.equals("first_name")) {
			view = nameEt;
		} else if (key.equals("last_name")) {
			view = lastEt;
		} else if (key.equals("email")) {
			view = mailEt;
		} else if (key.equals("password")) {
			view = passEt;
		}

		else if (key.equals("phone.number")) {
			view = telEt;
		} else if (key.equals("identification.number") || key.equals("identification.type")) {
			view = docEt;
		}
		return view;
	}

	@Override
	protected void startLoading() {
		isProcessing = true;
		showProgressBarFadingContent();
	}

	@Override
	protected void stopLoading() {
		isProcessing = false;
		hideProgressBarFadingContent();
	}

	@Override
	public void onBackPressed() {
		// Reports the current responseResult to the caller before the activity closes.
		setActivityResult(responseResult, false);
		super.onBackPressed();
	}

	@Override
	public LinkedHashMap<String, String> getJsonToPost() {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("first_name", nameEt.getText().toString());
		map.put("last_name", lastEt.getText().toString());
		map.put("email", mailEt.getText().toString());
		map.put("password", passEt.getText().toString());
		map.put("source", getResources().getString(R.string.source));
		if (RegisterManager.shouldUseOldRegistration()) {
			map.put("number", telEt.getText().toString());
			if (CountryConfig.getInstance().getSiteId().equalsIgnoreCase("MLV")) {
				map.put("type", mMlvDocumentConfiguration.getDocumentType());
				map.put("docnumber", mMlvDocumentConfiguration.getDocumentSubType() + docEt.getText().toString());
			}
		}
		return map;
	}

	@Override
	public void onRegisterFailure(String errorContent) {
		// The parent's handling runs first, then the field errors are marked, then the corrections
		// are written into the fields.
		super.onRegisterFailure(errorContent);
		parseAPIErrors(errorContent);

		parseCorrections(errorContent);
	}

	private void parseCorrections(String errorContent) {
		JSONObject correctionsJSON = RegisterValidations.parseAPICorrections(errorContent);
		Iterator<String> keys = correctionsJSON.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			try {
				// String.replace removes every occurrence of "user.", so a key such as
				// "user.email" becomes "email" and maps to the email field.
				manageCorrection(key.replace("user.", ""), correctionsJSON.getString(key));
			} catch (JSONException e) {
				// A value that cannot be read is logged, and the loop moves on to the next key.
				Mint.logEvent(e.toString());
			}
		}
	}

	private void manageCorrection(String key, String correction) {

		// Keys that match no field are ignored.
		EditText correctedView = getViewByKey(key);
		if (correctedView != null) {
			correctedView.setText(correction);
		}
	}

	@Override
	protected String getFirstName() {
		return nameEt.getText().toString();
	}

	@Override
	protected String getEmail() {
		return mailEt.getText().toString();
	}

	@Override
	protected void updateEmail(String updatedEmail) {
		mailEt.setText(updatedEmail);
	}

	@Override
	protected String getPassword() {
		return passEt.getText().toString();
	}

	/**
	 * Adds the retry item to the no-connection list. On REGISTER_FAILED it resends the stored
	 * token and JSON directly through a new RegisterService after startLoading; every other result
	 * restarts registration from the beginning.
	 */
	private void initializeErrorView() {
		MLNoConnectionItem item = new MLNoConnectionItem(getApplicationContext(), getString(R.string.no_connection),
				new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				isShowingError = false;
				mlNoConnection.setVisibility(View.GONE);
				switch (responseResult) {
				case OAUTH_FAILED:
					startRegistration();
					break;
				case REGISTER_FAILED:
					startLoading();
					new RegisterService().get(RegisterActivity.this, accessTokenToPost, jsonToPost);
					break;
				default:
					startRegistration();
					break;
				}
			}
		});
		mlNoConnection.addItem(item);
	}

	@Override
	protected void showErrorMessage() {
		isShowingError = true;
		mlNoConnection.setVisibility(View.VISIBLE);
		((ScrollView) findViewById(R.id.rel_reg_layout)).fullScroll(View.FOCUS_UP);
	}

	private void hideKeyboard() {
		try {
			// Any exception, including the one raised when no view has focus, is caught and
			// ignored, so hiding the keyboard never breaks the click handlers that call it.
			InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	}

    @Override
    public void validateTokenSuccess() {
        // An integrated register hands success straight back to the caller. Otherwise the result
        // is recorded, so that onBackPressed reports it, and the success dialog is shown.
        if (integratedRegister) {
            setActivityResult(RegisterResult.REGISTER_AND_LOGIN_SUCCESS, true);
        } else {
            responseResult = RegisterResult.REGISTER_AND_LOGIN_SUCCESS;
            showSuccessDialog();
        }
    }

    /**
     * The credential-save callbacks take no action in this activity.
     */
    @Override
    public void onCredentialsSaveSuccess() {

    }

    @Override
    public void onCredentialsNeedResolution(Status status) {

    }

    @Override
    public void onCredentialsSaveFailed() {

    }

    @Override
    public void onWithoutCredentials() {

    }

    private final class OnVenezuelaDocumentTypeListener implements View.OnClickListener {
		@Override
		public void onClick(final View v) {
		/* Clear document number EditText focus */
			v.requestFocusFromTouch();
			MLVenezuelaDocumentTypePicker dialogDate = new MLVenezuelaDocumentTypePicker(mMlvDocumentConfiguration);
			dialogDate.setOnVenezuelaDocumentTypeSetListener(new MLVenezuelaDocumentTypePicker.OnVenezuelaDocumentTypeSetListener() {
				@Override
				public void onDateSet(MLVenezuelaDocumentTypePicker view, MLVenezuelaDocumentTypePicker.MlvDocumentConfiguration config) {
					// Stores the chosen configuration and reapplies it to the button, input type,
					// length bounds and hint.
					mMlvDocumentConfiguration = config;
					setUpMlvPicker();
				}
			});
			dialogDate.show(getSupportFragmentManager(), "MLV_DOCUMENT_TYPE");
		}
	}

}
