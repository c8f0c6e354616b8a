/*
 * Builds a seller registration form whose fields are switched on by the keys a subclass returns
 * from getRoleUserStatus, fills names and document number from the listener's registered user,
 * checks the visible inputs on continue and passes a SellerData to the hosting activity. onAttach
 * stores the activity as the listener before onCreateView builds and configures the views through
 * setUpView, and onActivityCreated then prefills them. Field visibility is the state every step
 * shares: prefill, validation and data collection each look only at fields left VISIBLE. Server
 * rejections come back through onError as JSON and are shown on the id or phone field.
 */
package com.quanerex.activities.myaccount.registration;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.activities.AbstractFragment;
import com.quanerex.api.register.RegisterValidations;
import com.quanerex.dto.user.Identifier;
import com.quanerex.dto.user.PermissionsStatus;
import com.quanerex.dto.user.SellerData;
import com.quanerex.dto.user.User;
import com.quanerex.framework.json.MLObjectMapper;
import com.quanerex.services.CountryConfig;

import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public abstract class AbstractRegistrationFormFragment extends AbstractFragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, SellerRegistrationFormListener {

    /**
     * Keys looked for in the cause map of a server error; each one picks which input gets an error
     * message in showFieldsErrors.
     */
    private static final String ERROR_ID_NUMBER = "document_number";
    private static final String ERROR_PHONE_NUMBER = "phone_number";

    private EditText mFirstName;
    private EditText mLastName;
    private Spinner mIdNumberSpinner;
    private EditText mIdNumber;
    private EditText mPhoneNumber;

    private TextView mFirstNameLabel;
    private TextView mLastNameLabel;
    private TextView mIdNumberSpinnerLabel;
    private TextView mIdNumberLabel;
    private TextView mPhoneNumberLabel;

    private View mIdNumberContainer;
    private View mNameLastnameContainer;
    private View mPhoneIdContainer;

    /**
     * Last document type applied to the id field; it stays null until the first spinner selection,
     * which onItemSelected uses to tell the initial selection from a real change.
     */
    private CountryConfig.IdNumberConfiguration mIdNumberConfiguration;

    private Spinner mSitFis;
    private TextView mSitFisLabel;

    private TextView mStateLabel;
    private Spinner mStateSpinner;
    /**
     * Ids parallel to the entries of the state spinner, so position n in the spinner maps to
     * statesIds[n].
     */
    private String[] statesIds;
    /**
     * Id of the state last picked in the spinner; it stays null until the spinner's listener
     * fires, and getSellerData sends it as it is.
     */
    private String selectedState;

    /**
     * Hosting activity, set in onAttach; it supplies the user to prefill and receives the
     * completed form.
     */
    protected SellerRegistrationListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.seller_registration_fragment, null);
        setUpView((ViewGroup) view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Update UI with data only if we are not recreating the fragment
        if (!isRecreatingFragment()) {
            updateFieldValues();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the activity does not implement
        // SellerRegistrationListener, so every host of this fragment must implement it.
        mListener = (SellerRegistrationListener) activity;
    }

    /**
     * Copies the registered user's names and document number into the fields that
     * setViewComponents left visible; hidden fields are skipped, and getSellerData never reads
     * them either.
     */
    private void updateFieldValues() {

        User user = mListener.getRegisteredUser();

        if (mFirstName.getVisibility() == View.VISIBLE) {
            mFirstName.setText(user.getFirstName());
        }

        if (mLastName.getVisibility() == View.VISIBLE) {
            mLastName.setText(user.getLastName());
        }

        // The number is only set when the user has an identification with a non-null number, so a
        // user without one leaves the field blank.
        if (mIdNumber.getVisibility() == View.VISIBLE && user.getIdentification() != null
                && user.getIdentification().getNumber() != null) {
            mIdNumber.setText(user.getIdentification().getNumber());
        }
    }

    /**
     * Looks up every view, applies the visibility rules, attaches spinner adapters and listeners,
     * and may submit the form at once. setViewComponents has to run before the visibility checks
     * below, because they decide which spinners get adapters.
     */
    private void setUpView(ViewGroup view) {
        mFirstNameLabel = (TextView) view.findViewById(R.id.reg_first_name_label);
        mFirstName = (EditText) view.findViewById(R.id.reg_first_name);

        mLastNameLabel = (TextView) view.findViewById(R.id.reg_last_name_label);
        mLastName = (EditText) view.findViewById(R.id.reg_last_name);

        mIdNumberContainer = view.findViewById(R.id.reg_id_number_container);
        mIdNumberSpinnerLabel = (TextView) view.findViewById(R.id.reg_id_number_spinner_title);
        mIdNumberSpinner = (Spinner) view.findViewById(R.id.reg_id_number_spinner);
        mIdNumberLabel = (TextView) view.findViewById(R.id.reg_id_number_label);
        mIdNumber = (EditText) view.findViewById(R.id.reg_id_number);

        mPhoneNumberLabel = (TextView) view.findViewById(R.id.reg_phone_label);
        mPhoneNumber = (EditText) view.findViewById(R.id.reg_phone);

        mNameLastnameContainer = view.findViewById(R.id.reg_name_lastname_container);
        mPhoneIdContainer = view.findViewById(R.id.reg_phone_id_container);

        mSitFisLabel = (TextView) view.findViewById(R.id.reg_sit_fis_label);
        mSitFis = (Spinner) view.findViewById(R.id.reg_sit_fis);

        mStateLabel = (TextView) view.findViewById(R.id.reg_state_label);
        mStateSpinner = (Spinner) view.findViewById(R.id.reg_state_spinner);

        Button cont = (Button) view.findViewById(R.id.register_continue_button);
        cont.setOnClickListener(this);

        setViewComponents();

        // The document spinner gets its adapter and listener only when the id field is shown; its
        // initial selection then reaches onItemSelected, which sets the id field's input rules.
        if (mIdNumber.getVisibility() == View.VISIBLE) {
            mIdNumberSpinner.setAdapter(getDocumentAdapter());
            mIdNumberSpinner.setOnItemSelectedListener(this);
        }
        if (mSitFis.getVisibility() == View.VISIBLE) {
            mSitFis.setAdapter(getSitFisAdapter());
        }
        // The state spinner is filled even when hidden; its display names come from
        // R.array.argentina and the matching ids from R.array.id, so both arrays must list states
        // in the same order.
        statesIds = getResources().getStringArray(R.array.id);
        mStateSpinner.setAdapter(getStateAdapter());
        mStateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: picking the third entry, position 2, stores statesIds[2] as the
                // selected state.
                AbstractRegistrationFormFragment.this.selectedState = statesIds[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // When both containers are hidden, all six fields are hidden, so onClick(null) validates
        // nothing, validateInputs returns true and an empty SellerData goes to the listener
        // without the user pressing continue; subclasses opt in through shouldMakePutDirectly.
        if (mNameLastnameContainer.getVisibility() == View.GONE && mPhoneIdContainer.getVisibility() == View.GONE
                && shouldMakePutDirectly()) {

            onClick(null);
        }
        // Add custom header
        ((ViewGroup) view.findViewById(R.id.reg_header_container)).addView(getHeaderView());
    }

    /**
     * Choices for the SitFis spinner come straight from SellerData.SIT_FIS_ARRAY; getSellerData
     * sends the selected string itself.
     */
    private SpinnerAdapter getSitFisAdapter() {

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.addAll(SellerData.SIT_FIS_ARRAY);

        return adapter;
    }

    private ArrayAdapter getStateAdapter() {

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.addAll(getResources().getStringArray(R.array.argentina));

        return adapter;
    }

    /**
     * Lists the country's document types from CountryConfig; each item's toString is what the
     * spinner displays and what getSellerData sends as the document type.
     */
    private ArrayAdapter<CountryConfig.IdNumberConfiguration> getDocumentAdapter() {

        ArrayAdapter<CountryConfig.IdNumberConfiguration> adapter = new ArrayAdapter<CountryConfig.IdNumberConfiguration>(
                getActivity(), android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.addAll(CountryConfig.getInstance().getIdNumberConfigurations());

        return adapter;
    }

    /**
     * Starts from everything hidden and then shows only the fields whose keys the subclass status
     * lists, so a key missing from getPersonalKeys keeps its field hidden; keys the switch does
     * not handle are ignored.
     */
    private void setViewComponents() {

        PermissionsStatus status = getRoleUserStatus();
        hideAllComponents();

        for (PermissionsStatus.SellerRegistrationKeys key : status.getPersonalKeys()) {

            switch (key) {
            case FIRST_NAME:
                setFirstNameVisibility(View.VISIBLE);
                break;
            case LAST_NAME:
                setLastNameVisibility(View.VISIBLE);
                break;
            case ID_NUMBER:
                setIdNumberVisibility(View.VISIBLE);
                break;
            case PHONE_NUMBER:
                setPhoneNumberVisibility(View.VISIBLE);
                break;
            case SIT_FIS:
                setSitFisVisibility(View.VISIBLE);
                break;
            case STATE:
                setStateVisibility(View.VISIBLE);
                break;
            default:
                break;
            }
        }
        // With the COMES_FROM_REGISTRATION extra set, the name fields are hidden even when the
        // status asks for them.
        boolean comesFromRegistration = getActivity().getIntent().getBooleanExtra(
                "COMES_FROM_REGISTRATION", false);
        if (comesFromRegistration) {
            setFirstNameVisibility(View.GONE);
            setLastNameVisibility(View.GONE);
        }

        // Each container is hidden only when all of its fields are hidden; for example, showing
        // just the phone keeps the phone and id container visible and hides the name container.
        if (mFirstName.getVisibility() == View.GONE && mLastName.getVisibility() == View.GONE) {
            mNameLastnameContainer.setVisibility(View.GONE);
        } else {
            mNameLastnameContainer.setVisibility(View.VISIBLE);
        }

        if (mIdNumber.getVisibility() == View.GONE && mPhoneNumber.getVisibility() == View.GONE
                && mSitFis.getVisibility() == View.GONE && mStateSpinner.getVisibility() == View.GONE) {
            mPhoneIdContainer.setVisibility(View.GONE);
        } else {
            mPhoneIdContainer.setVisibility(View.VISIBLE);
        }
    }

    private void hideAllComponents() {
        setFirstNameVisibility(View.GONE);
        setLastNameVisibility(View.GONE);
        setIdNumberVisibility(View.GONE);
        setPhoneNumberVisibility(View.GONE);
        setSitFisVisibility(View.GONE);
        setStateVisibility(View.GONE);
    }

    private void setFirstNameVisibility(int visibility) {
        mFirstNameLabel.setVisibility(visibility);
        mFirstName.setVisibility(visibility);
    }

    private void setLastNameVisibility(int visibility) {
        mLastNameLabel.setVisibility(visibility);
        mLastName.setVisibility(visibility);
    }

    /**
     * The id field's container, spinner, labels and input are toggled together, so the document
     * spinner is never shown without its input.
     */
    private void setIdNumberVisibility(int visibility) {
        mIdNumberContainer.setVisibility(visibility);
        mIdNumberSpinnerLabel.setVisibility(visibility);
        mIdNumberSpinner.setVisibility(visibility);
        mIdNumberLabel.setVisibility(visibility);
        mIdNumber.setVisibility(visibility);
    }

    private void setPhoneNumberVisibility(int visibility) {
        mPhoneNumberLabel.setVisibility(visibility);
        mPhoneNumber.setVisibility(visibility);
    }

    private void setSitFisVisibility(int visibility) {
        mSitFisLabel.setVisibility(visibility);
        mSitFis.setVisibility(visibility);
    }

    private void setStateVisibility(int visibility) {
        mStateLabel.setVisibility(visibility);
        mStateSpinner.setVisibility(visibility);
    }

    /**
     * Fires for the initial selection too. That first call only stores the configuration and keeps
     * the number, because mIdNumberConfiguration starts out null.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Items in this adapter are the IdNumberConfiguration objects added in getDocumentAdapter,
        // so the cast matches what getDocumentAdapter put in.
        CountryConfig.IdNumberConfiguration idNumberConfiguration = (CountryConfig.IdNumberConfiguration) parent
                .getSelectedItem();

        // Switching to a different document type clears the typed number, since it may not fit the
        // new type's rules; reselecting the same type keeps it.
        if (!idNumberConfiguration.equals(mIdNumberConfiguration)) {
            if (mIdNumberConfiguration != null) {
                mIdNumber.setText(null);
            }
            mIdNumberConfiguration = idNumberConfiguration;
        }

        if (idNumberConfiguration.isNumeric()) {
            mIdNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            mIdNumber.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        // The length filter blocks typing past the maximum: with a maximum of 8, a ninth character
        // is dropped. setFilters replaces any filters set by an earlier selection.
        mIdNumber.setFilters(new InputFilter[] { new InputFilter.LengthFilter(idNumberConfiguration.getMaxLength()) });
        // The tag carries the active configuration to validateInputs, which reads the minimum and
        // maximum length from it.
        mIdNumber.setTag(idNumberConfiguration);
        mIdNumber.setHint(idNumberConfiguration.getHint());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // We do not care
    }

    /**
     * Also called with a null view from setUpView for automatic submission; the argument is never
     * read.
     */
    @Override
    public void onClick(View v) {

        // Get the data and return result
        if (validateInputs()) {
            mListener.onFormCompleted(getSellerData());
        }
    }

    /**
     * Checks every visible field without stopping at the first failure, so all errors are shown at
     * once; the result is true only if each visible field passes.
     */
    private boolean validateInputs() {

        boolean valid = true;

        String errorValidation;

        if (mFirstName.getVisibility() == View.VISIBLE) {

            errorValidation = RegisterValidations.validateName(getResources(), mFirstName.getText().toString())
                    .getErrorText();

            // RegisterValidations reports success as an empty error text; a valid name clears any
            // earlier error on the field.
            if (!errorValidation.equals("")) {
                mFirstName.setError(errorValidation);
                valid = false;
            } else {
                mFirstName.setError(null);
            }
        }

        if (mLastName.getVisibility() == View.VISIBLE) {

            errorValidation = RegisterValidations.validateName(getResources(), mLastName.getText().toString())
                    .getErrorText();

            if (!errorValidation.equals("")) {
                mLastName.setError(errorValidation);
                valid = false;
            } else {
                mLastName.setError(null);
            }
        }

        if (mIdNumber.getVisibility() == View.VISIBLE) {

            // Relies on onItemSelected having set this tag before the user submits.
            CountryConfig.IdNumberConfiguration configuration = (CountryConfig.IdNumberConfiguration) mIdNumber
                    .getTag();

            int numberLength = mIdNumber.getText().length();

            // Example: with a minimum of 7 and a maximum of 8, a six-character number fails; an
            // empty number fails even when a configuration's minimum is 0.
            if (numberLength == 0 || numberLength < configuration.getMinLength()
                    || numberLength > configuration.getMaxLength()) {
                mIdNumber.setError(getString(R.string.reg_id_length_error));
                valid = false;
            }
        }

        if (mPhoneNumber.getVisibility() == View.VISIBLE) {

            errorValidation = RegisterValidations
                    .validateTelephone(getResources(), mPhoneNumber.getText().toString()).getErrorText();

            if (!errorValidation.equals("")) {
                mPhoneNumber.setError(errorValidation);
                valid = false;
            } else {
                mPhoneNumber.setError(null);
            }
        }
        return valid;
    }

    /**
     * Builds the payload from visible fields only, so hidden fields are never set on the
     * SellerData.
     */
    private SellerData getSellerData() {

        SellerData sellerData = new SellerData();

        if (mFirstName.getVisibility() == View.VISIBLE) {
            sellerData.setName(mFirstName.getText().toString());
        }

        if (mLastName.getVisibility() == View.VISIBLE) {
            sellerData.setLastname(mLastName.getText().toString());
        }

        if (mIdNumber.getVisibility() == View.VISIBLE) {
            Identifier identifier = new Identifier();
            // The document type sent is the string form of the selected configuration.
            identifier.setDocumentType(mIdNumberSpinner.getSelectedItem().toString());
            identifier.setDocumentNumber(mIdNumber.getText().toString());
            sellerData.setIdentifier(identifier);
        }

        if (mPhoneNumber.getVisibility() == View.VISIBLE) {
            sellerData.setPhoneNumber(mPhoneNumber.getText().toString());
        }

        if (mSitFis.getVisibility() == View.VISIBLE) {
            sellerData.setSitFis((String) mSitFis.getSelectedItem());
        }

        if (mStateSpinner.getVisibility() == View.VISIBLE) {
            // Sends the id captured by the spinner listener, not the displayed state name.
            sellerData.setState(selectedState);
        }
        return sellerData;
    }

    /**
     * Maps the error JSON onto ErrorObject with the shared Jackson mapper; any parsing failure is
     * printed and yields null.
     */
    private ErrorObject getErrorObject(JSONObject jsonObject) {
        ObjectMapper mapper = MLObjectMapper.getInstance();
        ErrorObject errorObject = null;
        try {
            errorObject = mapper.readValue(jsonObject.toString(), ErrorObject.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return errorObject;
    }

    /**
     * Only the keys of the cause map matter: its values are ignored and the shown text comes from
     * local resources. Unknown keys, a null object or a null cause show nothing.
     */
    private void showFieldsErrors(ErrorObject errorObject) {

        if (errorObject != null && errorObject.getCause() != null) {

            for (String key : errorObject.getCause().keySet()) {

                if (key.equals(ERROR_ID_NUMBER)) {
                    mIdNumber.setError(getString(R.string.reg_id_number_error));
                } else {
                    if (key.equals(ERROR_PHONE_NUMBER)) {
                        mPhoneNumber.setError(getString(R.string.reg_phone_number_error));
                    }
                }
            }
        }
    }

    @Override
    public void onError(JSONObject jsonObject) {

        ErrorObject errorObject = getErrorObject(jsonObject);
        showFieldsErrors(errorObject);
    }

    /**
     * View placed into the header container at the end of setUpView.
     */
    protected abstract View getHeaderView();

    /**
     * Supplies the personal keys that decide which fields setViewComponents shows.
     */
    protected abstract PermissionsStatus getRoleUserStatus();

    /**
     * When this returns true and no field is shown, setUpView submits the form right away.
     */
    protected abstract boolean shouldMakePutDirectly();

    /**
     * Inner ErrorObject class to match API output.
     */
    public static class ErrorObject {
        /**
         * Field names mirror the error JSON so the mapper can fill them through the setters; cause
         * maps field keys such as document_number to strings.
         */
        private Map<String, String> cause;
        private int status;
        private String message;
        private String error;

        public void setCause(Map<String, String> cause) {
            this.cause = cause;
        }

        public Map<String, String> getCause() {
            return cause;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getError() {
            return error;
        }

        public void setError(String error) {
            this.error = error;
        }
    }
}
