package com.quanerex.activities.myaccount;

import com.quanerex.api.register.RegisterValidations;

/**
 * Lets the host report a validation result to RequestPasswordFragment for display.
 */
public interface ValidationErrorListener {
    /**
     * Called when there is a validation error.
     */
    public void onValidationError(RegisterValidations.RegisterValidationError errorMessage);
}
