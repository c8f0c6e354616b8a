package com.quanerex.dto.item;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * SellerContact is an object which contains seller contact information and data.
 *
 */
@JsonSerialize(include= JsonSerialize.Inclusion.NON_NULL)
public class SellerContact implements Serializable{
    private static final long serialVersionUID = 1L;

    /**
     * Because of the NON_NULL inclusion on the class, any field left null is left out of the
     * serialized JSON.
     */
    private String contact;
    
    private String otherInfo;
    
    private String areaCode;
    
    private String phone;
    
    private String areaCode2;
    
    private String phone2;
    
    private String email;
    
    private String webPage;

    public SellerContact() {
        // empty constructor
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAreaCode2() {
        return areaCode2;
    }

    public void setAreaCode2(String areaCode2) {
        this.areaCode2 = areaCode2;
    }

    public String getPhone2() {
        return phone2;
    }

    public void setPhone2(String phone2) {
        this.phone2 = phone2;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebPage() {
        return webPage;
    }

    public void setWebPage(String webPage) {
        this.webPage = webPage;
    }
    
    /**
     * Get the seller phones as phones plus areacode, if exists
     * @return
     */
    @JsonIgnore
    public String getSellerPhones() {
        // A null or empty phone, areaCode, phone2 or areaCode2 marks a missing part.
        // Example: areaCode "11", phone "4444", areaCode2 "", phone2 "5555" gives
        // "(11) 4444 / 5555".
        String phones = "";
        if(phone != null && phone.length() > 0) {
            if(areaCode != null && areaCode.length() > 0) {
                phones = phones + String.format("(%s) %s", areaCode, phone);
            } else {
                phones = phones + phone;
            }
            
            // The separator is added only when both numbers are non-empty, so a lone phone2 comes
            // out with no leading slash.
            if(phone2 != null && phone2.length() > 0) {
                phones = phones + " / ";
            }
        } 

        // Adds the phone2 number, if exists
        if(phone2 != null && phone2.length() > 0) {
            if(areaCode2 != null && areaCode2.length() > 0) {
                phones = phones + String.format("(%s) %s", areaCode2, phone2);
            } else {
                phones = phones + phone2;
            }
        }
        return phones;
    }
    
    /**
     * Get the seller phone plus areacode, if exists
     * @return
     */
    @JsonIgnore
    public String getSellerPhone() {
        // This local shadows the field, hence this.phone below. It returns "" when phone is null or
        // empty, and a null or empty areaCode is left out.
        String phone = "";
        if(this.phone != null && this.phone.length() > 0) {
            if(areaCode != null && areaCode.length() > 0) {
                phone = phone + String.format("(%s) %s", areaCode, this.phone);
            } else {
                phone = phone + this.phone;
            }
        }
        return phone;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
