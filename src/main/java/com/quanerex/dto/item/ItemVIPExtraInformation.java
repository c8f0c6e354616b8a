/*
 * Holds optional display data for one item as nullable fields with plain getters and setters and
 * no logic. Any field may stay null until a caller sets it, and the class implements Serializable
 * so it can be passed in serialized form.
 */
package com.quanerex.dto.item;

import java.io.Serializable;

/**
 * This class has extra data for vip item
 * For now it has the item's title and estate or vehicle data
 *
 */
public class ItemVIPExtraInformation implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * These fields have no access modifier, so classes in com.quanerex.dto.item can read and write
     * them directly without going through the setters.
     */
    String title = null;
    String estateAmbsQty = null;
    String estateOperation = null;
    String estateProperty = null;
    /**
     * The numeric fields are Integer, not int, so null can mean not given; unboxing a null getter
     * result into an int throws NullPointerException.
     */
    Integer estateMeters = null;
    Integer motorsKms = null;
    Integer motorsYear = null;
    String motorsTransmission = null;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEstateAmbsQty() {
        return estateAmbsQty;
    }

    public void setEstateAmbsQty(String estateAmbsQty) {
        this.estateAmbsQty = estateAmbsQty;
    }

    public String getEstateOperation() {
        return estateOperation;
    }

    public void setEstateOperation(String estateOperation) {
        this.estateOperation = estateOperation;
    }

    public Integer getEstateMeters() {
        return estateMeters;
    }

    public void setEstateMeters(Integer estateMeters) {
        this.estateMeters = estateMeters;
    }

    public Integer getMotorsKms() {
        return motorsKms;
    }

    public void setMotorsKms(Integer motorsKms) {
        this.motorsKms = motorsKms;
    }

    public Integer getMotorsYear() {
        return motorsYear;
    }

    public void setMotorsYear(Integer motorsYear) {
        this.motorsYear = motorsYear;
    }

    public String getEstateProperty() {
        return estateProperty;
    }

    public void setEstateProperty(String estateProperty) {
        this.estateProperty = estateProperty;
    }

    public String getMotorsTransmission() {
        return motorsTransmission;
    }

    public void setMotorsTransmission(String motorsTransmission) {
        this.motorsTransmission = motorsTransmission;
    }

}
