/*
 * Plugs the selling role into the shared registration flow by supplying the sell form fragment and
 * the action bar title, and by turning on the address check for sellers.
 */
package com.quanerex.activities.myaccount.registration;

import com.quanerex.R;

public class SellRegistrationActivity extends AbstractFlowRegistrationActivity {

    @Override
    protected Class<? extends AbstractRegistrationFormFragment> getRoleFragmentClass() {
        return SellRegistrationFormFragment.class;
    }

    @Override
    protected int getRoleActionBarTitle() {
        return R.string.syi_reg_information_title;
    }

    @Override
    protected void trackSuccessEvent() {

    }

    @Override
    protected void trackFailureEvent() {

    }

    @Override
    protected boolean shouldCheckForAddress() {
        return true;
    }
}
