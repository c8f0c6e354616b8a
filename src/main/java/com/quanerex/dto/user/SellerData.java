/*
 * Collects the personal fields a seller registration can submit: strings, plus a nested Identifier
 * and UserAddress. Each field is set on its own, and the NON_NULL rule drops the rest. For
 * example, an object with only the name and phone number set serializes to just those two
 * properties. Nothing here validates values or decides which fields are required.
 */
package com.quanerex.dto.user;

import com.quanerex.dto.generic.UserAddress;

import java.io.Serializable;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Personal data a user completes to become a seller. Only the fields asked for are set; null
 * fields are left out of the JSON.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class SellerData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Tax situations offered for the sit_fis field.
     */
    public static final String[] SIT_FIS_ARRAY = { "Consumidor Final", "Responsable Inscripto", "Monotributista",
            "Exento" };

    private String name;
    private String lastname;
    /**
     * Built separately and attached whole; a null identifier is left out of the JSON, and so are
     * any of its own null parts.
     */
    private Identifier identifier;
    private String phoneNumber;
    /**
     * Kept as free text; nothing ties it to SIT_FIS_ARRAY, so a value outside that list is stored
     * and sent as is.
     */
    private String sitFis;
    private String state;
    private UserAddress address;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public Identifier getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Identifier identifier) {
        this.identifier = identifier;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getSitFis() {
        return sitFis;
    }

    public void setSitFis(String sitFis) {
        this.sitFis = sitFis;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public UserAddress getAddress() {
        return address;
    }

    public void setAddress(UserAddress address) {
        this.address = address;
    }
}
