package com.quanerex.dto.item;

import java.io.Serializable;

/**
 * Contact address of a classified item: area code and first phone.
 */
public class Address implements Serializable {

    private static final long serialVersionUID = 1L;

    private String areaCode;
    private String phone1;

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getPhone1() {
        return phone1;
    }

    public void setPhone1(String phone1) {
        this.phone1 = phone1;
    }

}
