/*
 * Pairs a MobileDeviceProfileSession with a device profile ID string as a plain holder. The
 * Context constructor builds a fully wired session. The no-argument constructor leaves both fields
 * null until the setters fill them.
 */
package com.quanerex.android.authentication.core;

import android.content.Context;

public class MobileDeviceProfileSessionUpdate {

    private MobileDeviceProfileSession mobileDeviceProfileSession;
    private String deviceProfileId;

    public MobileDeviceProfileSessionUpdate() {
    }

    public MobileDeviceProfileSessionUpdate(Context context,SaveMechanismHelper saveMechanismHelper) {
        mobileDeviceProfileSession = new MobileDeviceProfileSession(context,saveMechanismHelper);
    }

    public MobileDeviceProfileSession getMobileDeviceProfileSession() {
        return mobileDeviceProfileSession;
    }

    public String getDeviceProfileId() {
        return deviceProfileId;
    }

    public void setDeviceProfileId(String deviceProfileId) {
        this.deviceProfileId = deviceProfileId;
    }

    public void setMobileDeviceProfileSession(MobileDeviceProfileSession mobileDeviceProfileSession) {
        this.mobileDeviceProfileSession = mobileDeviceProfileSession;
    }
}
