/*
 * Sell-role registration form that adds a sell header above the shared form and asks for the PUT
 * to be made directly.
 */
package com.quanerex.activities.myaccount.registration;

import android.view.View;

import com.quanerex.R;
import com.quanerex.dto.user.PermissionsStatus;

public class SellRegistrationFormFragment extends AbstractRegistrationFormFragment {


    @Override
    protected View getHeaderView() {
        // Inflated with a null parent, so the header is not attached here and the caller decides
        // where it goes.
        return getActivity().getLayoutInflater().inflate(R.layout.sell_registration_header, null);
    }

    @Override
    protected boolean shouldMakePutDirectly() {
        return true;
    }

    @Override
    protected PermissionsStatus getRoleUserStatus() {
        // The role status comes from the list entry of the registered user's status, read through
        // the host listener.
        return mListener.getRegisteredUser().getStatus().getList();
    }

}
