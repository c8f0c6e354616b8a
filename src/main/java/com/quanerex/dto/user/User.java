/*
 * Models a user record read from JSON: identity strings, a phone, an identification document and a
 * status block. The nested Status wraps the listing permissions as a PermissionsStatus together
 * with two sell-flow flags, so callers reach what the user may list through getStatus().getList().
 * Any object or string field stays null when its key is absent from the response, while the
 * primitive flags fall back to false.
 */
package com.quanerex.dto.user;

import com.quanerex.dto.generic.Phone;

import java.io.Serializable;

/**
 * A registered user, as returned by registration, the seller data update and the listing
 * conditions.
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    private String nickname;
    private String email;
    private String firstName;
    private String lastName;
    private String siteId;
    /**
     * Read with the field names type and number, while SellerData sends an Identifier with
     * documentType and documentNumber. Values must be copied across field by field.
     */
    private Identification identification;
    private Phone phone;
    /**
     * May be null when the response has no status, so a walk to getStatus().getList() must check
     * each step.
     */
    private Status status;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public Identification getIdentification() {
        return identification;
    }

    public void setIdentification(Identification identification) {
        this.identification = identification;
    }

    public Phone getPhone() {
        return phone;
    }

    public void setPhone(Phone phone) {
        this.phone = phone;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * Identity document of the user: type and number.
     */
    public static class Identification implements Serializable {

        private static final long serialVersionUID = 1L;

        private String type;
        private String number;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }
    }

    /**
     * Status of the user for the sell flow: the listing permissions, whether the motors catalog
     * can be used and whether the optional steps are shown apart.
     */
    public static class Status implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Named after its JSON key. It is null when the response carries no permissions, so check
         * it before reading allow or the personal keys.
         */
        private PermissionsStatus list;
        /**
         * Primitive booleans, so a key missing from the response reads as false, never null.
         */
        private boolean catalogAvailable;
        private boolean shouldShowSyiOptionalStepsDivision;

        public PermissionsStatus getList() {
            return list;
        }

        public void setList(PermissionsStatus list) {
            this.list = list;
        }

        public boolean isCatalogAvailable() {
            return catalogAvailable;
        }

        public void setCatalogAvailable(boolean catalogAvailable) {
            this.catalogAvailable = catalogAvailable;
        }

        public boolean isShouldShowSyiOptionalStepsDivision() {
            return shouldShowSyiOptionalStepsDivision;
        }

        public void setShouldShowSyiOptionalStepsDivision(boolean shouldShowSyiOptionalStepsDivision) {
            this.shouldShowSyiOptionalStepsDivision = shouldShowSyiOptionalStepsDivision;
        }
    }
}
