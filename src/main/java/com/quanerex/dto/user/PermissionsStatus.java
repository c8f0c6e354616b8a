package com.quanerex.dto.user;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonCreator;

/**
 * What the user may do to list: whether listing is allowed, whether the seller registration form
 * can be filled and which personal data it still needs, and whether the shipping opt-in must be
 * checked.
 */
public class PermissionsStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Personal data the seller registration may ask for.
     */
    public enum SellerRegistrationKeys {
        FIRST_NAME, LAST_NAME, ID_NUMBER, PHONE_NUMBER, SIT_FIS, STATE, ADDRESS;

        /**
         * Reads the JSON value in any case, such as "first_name" or "FIRST_NAME".
         */
        @JsonCreator
        public static SellerRegistrationKeys fromValue(String value) {
            return valueOf(value.toUpperCase());
        }
    }

    private boolean allow;
    private boolean canFillRegisterForm;
    private ArrayList<SellerRegistrationKeys> personalKeys;
    private boolean checkOptin;

    public boolean isAllow() {
        return allow;
    }

    public void setAllow(boolean allow) {
        this.allow = allow;
    }

    public boolean isCanFillRegisterForm() {
        return canFillRegisterForm;
    }

    public void setCanFillRegisterForm(boolean canFillRegisterForm) {
        this.canFillRegisterForm = canFillRegisterForm;
    }

    public ArrayList<SellerRegistrationKeys> getPersonalKeys() {
        return personalKeys;
    }

    public void setPersonalKeys(ArrayList<SellerRegistrationKeys> personalKeys) {
        this.personalKeys = personalKeys;
    }

    public boolean shouldCheckOptin() {
        return checkOptin;
    }

    public void setCheckOptin(boolean checkOptin) {
        this.checkOptin = checkOptin;
    }
}
