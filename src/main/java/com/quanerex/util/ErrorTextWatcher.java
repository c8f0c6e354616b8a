/*
 * Revalidates an EditText after each edit and sets its error indicator from RegisterValidations,
 * checking either a street name or a street number as fixed by the constructor; only
 * afterTextChanged does any work.
 */
package com.quanerex.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.quanerex.api.register.RegisterValidations;

/**
 * Watches inserted data for a edit text field and show error message
 */
public class ErrorTextWatcher implements TextWatcher {

    /**
     * Validating types
     */
    public enum ErrorTypeToWatch {
        WATCH_FOR_STREET_ERRORS,
        WATCH_FOR_STREET_NUMBER_ERROR
    }
    private Context context;
    private EditText editTextToWatch;
    private ErrorTypeToWatch errorType;

    public ErrorTextWatcher(final Context context, final EditText editText, final ErrorTypeToWatch errorTypeToWatch) {
        super();
        this.context = context;
        errorType = errorTypeToWatch;
        editTextToWatch = editText;
    }

    @Override
    public void afterTextChanged(final Editable s) {
        switch (errorType) {
        case WATCH_FOR_STREET_ERRORS:
            // The validator's result goes straight to setError; a null result removes the error
            // indicator.
            editTextToWatch.setError(RegisterValidations.validateStreetName(context.getResources(), s.toString()));
            break;
        case WATCH_FOR_STREET_NUMBER_ERROR:
            // Empty, non-numeric or out-of-range text leaves 0, so the validator always receives a
            // number; e.g. "12a" is checked as 0.
            long number = 0;
            try {
                number = Long.parseLong(s.toString());

            } catch (Exception ex) {
                // If number is not a correct number force error number 0.
            }
            editTextToWatch.setError(RegisterValidations.validateStreetNumber(context.getResources(), number));
            break;
        default:
            break;
        }
    }

    @Override
    public void beforeTextChanged(final CharSequence arg0, final int arg1, final int arg2, final int arg3) {

    }

    @Override
    public void onTextChanged(final CharSequence arg0, final int arg1, final int arg2, final int arg3) {

    }
}
