/*
 * Concrete account screen whose table holds only the account section, filled in by the shared row
 * builder. It builds or refreshes the table when the profile loader delivers a profile, and then
 * hides the progress indicator.
 */
package com.quanerex.activities.myaccount.fragments;

import android.view.ViewGroup;

import com.quanerex.activities.myaccount.interfaces.UserProfileListener;
import com.quanerex.dto.profile.UserProfile;
import com.jalvero.atableview.foundation.NSIndexPath;
import com.jalvero.atableview.view.ATableView;
import com.jalvero.atableview.view.ATableViewCell;

public class MyAccountFragment extends AbstractAccountDataFragment implements UserProfileListener
{

    private class AccountDataSource extends AbstractAccountDataSource
    {

        @Override
        public ATableViewCell cellForRowAtIndexPath(ATableView tableView, NSIndexPath indexPath)
        {
            return super.cellForRowAtIndexPathForAccountDataSection(tableView, indexPath);
        }

        @Override
        public int numberOfSectionsInTableView(ATableView tableView)
        {
            return 1;
        }

        @Override
        public int numberOfRowsInSection(ATableView tableView, int section)
        {
            // The phone row, index 4, appears only when the profile has a phone number; otherwise
            // rows 0 to 3 are shown.
            return mUserProfile.getPhone().getNumber() != null ? 5 : 4;
        }
    }

    @Override
    public AbstractAccountDataSource getAccountDataSource()
    {
        return new AccountDataSource();
    }

    @Override
    public void onUserProfileLoaderFinished(UserProfile userProfile)
    {
        mUserProfile = userProfile;
        // The first delivery builds the table, and createTable also resolves the address header.
        if (mTableView == null)
        {
            createTable((ViewGroup) getView());
        }
        else
        {
            // Later deliveries refresh the rows in place, unless the fragment is being recreated
            // or the table has no adapter yet.
            if (!isRecreatingFragment() && mTableView.getInternalAdapter() != null)
            {
                mTableView.reloadData();
            }
            resolveAddressRequestedAlert();
        }
        // Runs on both paths, so the progress shown in onActivityCreated always ends here.
        hideProgressBarFadingContent();
    }
}
