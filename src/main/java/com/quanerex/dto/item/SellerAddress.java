/*
 * Plain holder for the seller's address line, city and state. It reuses the generic City and State
 * types, and each setter stores the reference it is given.
 */
package com.quanerex.dto.item;

import com.quanerex.dto.generic.City;
import com.quanerex.dto.generic.State;

import java.io.Serializable;

/**
 * Address of the seller of an item.
 */
public class SellerAddress implements Serializable {

    private static final long serialVersionUID = 1L;

    private String addressLine;
    /**
     * City and State compare by id and print their name, so these values can be matched against
     * loaded lists and shown as they are.
     */
    private City city;
    private State state;

    public String getAddressLine() {
        return addressLine;
    }

    public void setAddressLine(String addressLine) {
        this.addressLine = addressLine;
    }

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

}
