/*
 * Opens the dialer for an area code plus a number.
 */
package com.quanerex.actions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class PhoneCallAction extends Action {

    private String areaCode;
    private String number;

    public PhoneCallAction(Activity activity) {
        super(activity);
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setNumber(String number) {
        this.number = number;
    }


    @Override
    public void send() {
        // ACTION_DIAL fills in the dialer without placing a call; area code "11" and number
        // "45551234" give tel:1145551234, and an unset part is written as null.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + areaCode + number));
        activity.startActivity(intent);
    }
}
