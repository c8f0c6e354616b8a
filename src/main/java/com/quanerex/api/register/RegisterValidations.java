package com.quanerex.api.register;

import android.content.res.Resources;
import android.util.Patterns;

import com.quanerex.R;
import com.quanerex.services.CountryConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Validations of the registration and address forms, and parsing of the register API errors.
 * Errors carry the API cause codes of {@link RegisterService}, so local and server errors are
 * tracked alike.
 *
 * <p>A register failure body looks like
 * {"error":"validation_error","cause":{"email":"email.syntax"},"corrections":{"user.email":"a@b.com"}}:
 * cause maps each field to its cause code, corrections map fields to suggested values.</p>
 */
public class RegisterValidations {

    /**
     * Error text of each cause code; other codes get a generic text.
     */
    private static final Map<String, Integer> CAUSE_TEXTS = new HashMap<String, Integer>();

    static {
        CAUSE_TEXTS.put(RegisterService.REQUIRED, R.string.reg_error_required);
        CAUSE_TEXTS.put(RegisterService.EMAIL_SYNTAX, R.string.reg_error_email_syntax);
        CAUSE_TEXTS.put(RegisterService.HAS_NUMBERS_ONLY, R.string.reg_error_has_numbers_only);
        CAUSE_TEXTS.put(RegisterService.ALPHA_NUMERIC, R.string.reg_error_alpha_numeric);
        CAUSE_TEXTS.put(RegisterService.CORRELATIVE_CHARS, R.string.reg_error_correlative_chars);
        CAUSE_TEXTS.put(RegisterService.PHONE_MUST_CONTAIN_NUMBERS, R.string.reg_phone_number_error);
        for (String cause : RegisterService.EXISTENT_EMAIL) {
            CAUSE_TEXTS.put(cause, R.string.existing_email_text);
        }
    }

    /**
     * Result of a validation. The no-argument constructor gives a valid result, with no cause
     * and an empty error text.
     */
    public static class RegisterValidationError {

        private boolean validationError;

        private String cause;

        private String errorText = "";

        public RegisterValidationError() {
        }

        RegisterValidationError(String cause, String errorText) {
            this.validationError = true;
            this.cause = cause;
            this.errorText = errorText;
        }

        public boolean isValidationError() {
            return validationError;
        }

        public String getCause() {
            return cause;
        }

        public String getErrorText() {
            return errorText;
        }
    }

    public static RegisterValidationError validateName(Resources res, String name) {
        if (StringUtils.isBlank(name)) {
            return error(res, RegisterService.REQUIRED);
        }
        if (StringUtils.containsAny(name, "0123456789")) {
            return new RegisterValidationError(RegisterService.PHONE_FORMAT, res.getString(R.string.reg_error_invalid_format));
        }
        return new RegisterValidationError();
    }

    public static RegisterValidationError validateEmail(Resources res, String email) {
        if (StringUtils.isBlank(email)) {
            return error(res, RegisterService.REQUIRED);
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return error(res, RegisterService.EMAIL_SYNTAX);
        }
        return new RegisterValidationError();
    }

    /**
     * The password must not be empty nor made of numbers only; the server checks the rest.
     */
    public static RegisterValidationError validatePassword(Resources res, String password) {
        if (StringUtils.isEmpty(password)) {
            return error(res, RegisterService.REQUIRED);
        }
        if (StringUtils.isNumeric(password)) {
            return error(res, RegisterService.HAS_NUMBERS_ONLY);
        }
        return new RegisterValidationError();
    }

    /**
     * The phone holds only numbers and symbols, at least one number, and has a length between the
     * reg_phone_min_chars and reg_phone_max_chars integers.
     */
    public static RegisterValidationError validateTelephone(Resources res, String phone) {
        if (StringUtils.isBlank(phone)) {
            return error(res, RegisterService.REQUIRED);
        }
        String text = res.getString(R.string.reg_phone_number_error);
        if (!StringUtils.containsAny(phone, "0123456789")) {
            return new RegisterValidationError(RegisterService.PHONE_MUST_CONTAIN_NUMBERS, text);
        }
        if (!onlySymbolsAndNumbers(phone)
                || !minimunCharactersValidation(phone, res.getInteger(R.integer.reg_phone_min_chars))
                || !maximumCharactersValidation(phone, res.getInteger(R.integer.reg_phone_max_chars))) {
            return new RegisterValidationError(RegisterService.PHONE_FORMAT, text);
        }
        return new RegisterValidationError();
    }

    /**
     * Checks a document number against the length range the country configuration holds for the
     * chosen document type. When the type's example in the configs ("type#example#...") is
     * numeric, the number must be numeric too.
     */
    public static RegisterValidationError validateIdentification(Resources res, String number, String documentType,
                                                                 String[] configs) {
        if (StringUtils.isBlank(number)) {
            return error(res, RegisterService.REQUIRED);
        }
        CountryConfig.Country country = CountryConfig.getInstance();
        if (number.length() < country.getDocumentLengthFrom() || number.length() > country.getDocumentLengthTo()) {
            return new RegisterValidationError(RegisterService.PHONE_FORMAT, res.getString(R.string.reg_id_length_error));
        }
        for (String config : configs) {
            String[] fields = config.split("#");
            if (documentType != null && config.startsWith(documentType) && fields.length > 1
                    && StringUtils.isNumeric(fields[1]) && !StringUtils.isNumeric(number)) {
                return new RegisterValidationError(RegisterService.PHONE_FORMAT, res.getString(R.string.reg_id_number_error));
            }
        }
        return new RegisterValidationError();
    }

    /**
     * Returns the error text for the street name, or null if it is valid.
     */
    public static String validateStreetName(Resources res, String streetName) {
        return StringUtils.isBlank(streetName) ? res.getString(R.string.add_user_address_required_data) : null;
    }

    /**
     * Returns the error text for the street number, or null if it is valid (positive).
     */
    public static String validateStreetNumber(Resources res, long streetNumber) {
        return streetNumber <= 0 ? res.getString(R.string.add_user_address_invalid_data) : null;
    }

    public static boolean onlySymbolsAndNumbers(String text) {
        return text.matches("[\\d\\p{Punct}\\s]*");
    }

    public static boolean minimunCharactersValidation(String text, int minimum) {
        return text.length() >= minimum;
    }

    public static boolean maximumCharactersValidation(String text, int maximum) {
        return text.length() <= maximum;
    }

    /**
     * Maps each field of a validation error body's cause to its error, in body order. Any other
     * body, or none, gives an empty map.
     */
    public static Map<String, RegisterValidationError> parseAPIError(Resources res, String body) {
        Map<String, RegisterValidationError> errors = new LinkedHashMap<String, RegisterValidationError>();
        JSONObject json = parse(body);
        JSONObject causes = json.optJSONObject(RegisterService.ERROR_CAUSE);
        if (RegisterService.ERROR_VALUE.equals(json.optString(RegisterService.ERROR_KEY)) && causes != null) {
            Iterator<String> fields = causes.keys();
            while (fields.hasNext()) {
                String field = fields.next();
                errors.put(field, error(res, causes.optString(field)));
            }
        }
        return errors;
    }

    /**
     * Returns the corrections of an error body, or an empty object when it has none.
     */
    public static JSONObject parseAPICorrections(String body) {
        JSONObject corrections = parse(body).optJSONObject(RegisterService.CORRECTION_KEY);
        return corrections != null ? corrections : new JSONObject();
    }

    private static RegisterValidationError error(Resources res, String cause) {
        Integer textId = CAUSE_TEXTS.get(cause);
        return new RegisterValidationError(cause, res.getString(textId != null ? textId : R.string.reg_error_invalid_format));
    }

    /**
     * A null or malformed body gives an empty object.
     */
    private static JSONObject parse(String body) {
        try {
            return new JSONObject(body);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
