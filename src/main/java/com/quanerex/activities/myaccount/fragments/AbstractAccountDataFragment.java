/*
 * Shows a signed-in user's account data as a grouped table, with a header that offers to add an
 * address and is hidden once a profile is present. The profile is kept across recreation through
 * the saved state. If a profile is already present when the activity is created, the table is
 * built at once. Otherwise a subclass builds it after loading, by calling createTable. The inner
 * data source builds the rows of the account section from mUserProfile, and each subclass supplies
 * the concrete data source through getAccountDataSource.
 */
package com.quanerex.activities.myaccount.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.quanerex.R;
import com.quanerex.activities.AbstractFragment;
import com.quanerex.activities.myaccount.addresses.fragments.OnAccountDataSelectedInterface;
import com.quanerex.dto.profile.UserProfile;
import com.jalvero.atableview.foundation.NSIndexPath;
import com.jalvero.atableview.protocol.ATableViewDataSource;
import com.jalvero.atableview.protocol.ATableViewDelegate;
import com.jalvero.atableview.view.ATableView;
import com.jalvero.atableview.view.ATableViewCell;

import org.springframework.util.StringUtils;

public abstract class AbstractAccountDataFragment extends AbstractFragment
{
    /**
     * Bundle key under which the profile is saved in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String USER_PROFILE = "USER_PROFILE";

    /**
     * Stays null until createTable runs, and several methods use that null to skip work before the
     * table exists.
     */
    protected ATableView mTableView;
    /**
     * Replaced by each call to getAddressAlertHeaderView, so it always refers to the header that
     * was added last.
     */
    private View addressAlertHeader;
    /**
     * Created lazily once and reused, so a rebuilt table keeps the same data source object.
     */
    protected AbstractAccountDataSource mAccountDataSource;
    protected UserProfile mUserProfile;
    protected OnAccountDataSelectedInterface mAccountDataSelectedInterface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent, and the table is not created here; createTable later adds it
        // to this group.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.atv_fragment_template, null);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putSerializable(USER_PROFILE, mUserProfile);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
        {
            // Restoring the profile here lets onActivityCreated build the table straight away,
            // without waiting for a new load.
            mUserProfile = (UserProfile) savedInstanceState.getSerializable(USER_PROFILE);
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // Asks for the soft keyboard to stay hidden while this screen shows.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // The host activity must implement the interface, because the header's add-address
            // button calls it. Any other host fails here with a message naming the activity.
            mAccountDataSelectedInterface = (OnAccountDataSelectedInterface) activity;
        }
        catch (final ClassCastException castException)
        {
            throw new ClassCastException(activity.toString() + " must implement OnAccountDataSelectedInterface");
        }
    }

    protected void createTable(ViewGroup view)
    {
        if (mAccountDataSource == null)
        {
            mAccountDataSource = getAccountDataSource();
        }

        // A new table and header are made on each call; the data source is set after the header is
        // added.
        mTableView = new ATableView(ATableView.ATableViewStyle.Grouped, getActivity());
        mTableView.addHeaderView(getAddressAlertHeaderView());
        mTableView.setDataSource(mAccountDataSource);
        view.addView(mTableView);

        resolveAddressRequestedAlert();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // With a restored or already delivered profile the table is built now. Otherwise the table
        // appears only when a subclass calls createTable after loading.
        if (mUserProfile != null)
        {
            createTable((ViewGroup) getView());
        }
        else if (!isRecreatingFragment())
        {
            // Only show the progress bar if we are not recreating the fragment
            showProgressBarFadingContent();
        }
    }

    /**
     * The header stays visible while the profile is null and is hidden as soon as one is known;
     * onStart and the subclasses call this after each change.
     */
    public void resolveAddressRequestedAlert()
    {
        if (mUserProfile != null)
        {
            hideAddressAlertHeader();
        }
    };

    @Override
    public void onStart()
    {
        super.onStart();
        // On the first start, before any load, the table is still null and nothing is reloaded.
        if (mTableView != null && mTableView.getInternalAdapter() != null && mAccountDataSource != null)
        {
            mTableView.reloadData();
        }
        resolveAddressRequestedAlert();
    }

    private View getAddressAlertHeaderView()
    {
        addressAlertHeader = getActivity().getLayoutInflater().inflate(R.layout.account_data_address_alert, null);
        Button newAddressBtn = (Button) addressAlertHeader.findViewById(R.id.address_alert_add_address_button);
        // The click is forwarded to the host activity, which was cast and stored in onAttach.
        newAddressBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mAccountDataSelectedInterface.onNewAddressOptionSelected();
            }
        });
        return addressAlertHeader;
    }

    protected void hideAddressAlertHeader()
    {
        if (mTableView != null)
        {
            // The view is looked up inside the alert header itself. This does nothing before the
            // table exists.
            addressAlertHeader.findViewById(R.id.layout_to_hide).setVisibility(View.GONE);
        }
    }

    protected abstract class AbstractAccountDataSource extends ATableViewDataSource
    {
        /**
         * Prefix of the per-row identifier; the index path's string form is appended to it in
         * cellForRowAtIndexPathForAccountDataSection.
         */
        protected String USER_DATA_SECTION_CELL_IDENTIFIER = "USER_DATA_SECTION_CELL_IDENTIFIER";

        /**
         * Builds one Subtitle cell for the given row of the account section. Row 0 is the section
         * title with an empty detail text, and rows 1 to 4 pair a label with a profile value. Row
         * numbers outside 0 to 4 give a cell with both texts empty. The cell does not react to
         * touch, and its padding and minimum height come from setupLayout.
         */
        protected ATableViewCell cellForRowAtIndexPathForAccountDataSection(ATableView tableView, NSIndexPath indexPath)
        {
            String rowName = USER_DATA_SECTION_CELL_IDENTIFIER + indexPath;
            String textLabel = "";
            String detailTextLabel = "";
            switch (indexPath.getRow())
            {
                case 0:
                    textLabel = getString(R.string.profile_account_data_section_title);
                    break;
                case 1:
                    textLabel = getString(R.string.profile_name_label);
                    // First and last name joined by one space.
                    detailTextLabel = mUserProfile.getFirstName() + " " + mUserProfile.getLastName();
                    break;
                case 2:
                    textLabel = getString(R.string.profile_nickname_label);
                    detailTextLabel = mUserProfile.getNickname();
                    break;
                case 3:
                    textLabel = getString(R.string.profile_email_label);
                    detailTextLabel = mUserProfile.getEmail();
                    break;
                case 4:
                    textLabel = getString(R.string.profile_phone_label);
                    // The area code is prepended only when it has non-blank text, with no
                    // separator. For example, area code "11" and number "4567" give "114567".
                    detailTextLabel = (StringUtils.hasText(mUserProfile.getPhone().getAreaCode()) ? mUserProfile
                            .getPhone().getAreaCode() : "")
                            + mUserProfile.getPhone().getNumber();
                    break;
            }

            ATableViewCell cell = new ATableViewCell(ATableViewCell.ATableViewCellStyle.Subtitle, rowName, getActivity());
            cell.setSelectionStyle(ATableViewCell.ATableViewCellSelectionStyle.None);
            cell.getTextLabel().setSingleLine(false);
            cell.getTextLabel().setText(textLabel);
            cell.getTextLabel().setTypeface(null, Typeface.BOLD);
            cell.getDetailTextLabel().setSingleLine(false);
            cell.getDetailTextLabel().setText(detailTextLabel);
            cell.setClickable(false);
            setupLayout(cell, indexPath);
            return cell;
        }

        /**
         * Builds a bold, untouchable Default-style cell with no identifier, whose content is at
         * least the default row height tall.
         */
        private ATableViewCell getTitleCell(final String title)
        {
            final ATableViewCell cell = new ATableViewCell(ATableViewCell.ATableViewCellStyle.Default, null, getActivity());
            cell.setSelectionStyle(ATableViewCell.ATableViewCellSelectionStyle.None);
            cell.getTextLabel().setTypeface(null, Typeface.BOLD);
            cell.getTextLabel().setClickable(false);
            cell.getTextLabel().setText(title);
            int minHeight = (int) getResources().getDimension(R.dimen.atv_cell_default_row_height);
            View contentView = cell.getContentView();
            contentView.setMinimumHeight(minHeight);

            return cell;
        }

        /**
         * Sizes the cell from the row height the table's delegate reports for this path.
         */
        private void setupLayout(final ATableViewCell cell, NSIndexPath indexPath)
        {
            int padding = 0;
            int minHeight = 0;
            ATableViewDelegate delegate = mTableView.getDelegate();
            int rowHeight = delegate.heightForRowAtIndexPath(mTableView, indexPath);
            // Only rows that wrap their content get vertical padding of 6 density-independent
            // pixels and the default minimum height. For example, at density 2.0 the padding is 12
            // px. Any fixed row height resets padding and minimum height to 0.
            if (rowHeight == ViewGroup.LayoutParams.WRAP_CONTENT)
            {
                Resources res = getResources();
                float density = res.getDisplayMetrics().density;
                padding = (int) (6 * density);
                minHeight = (int) res.getDimension(R.dimen.atv_cell_default_row_height);
            }
            View containerView = cell.getInternalContainerView();
            containerView.setPadding(0, padding, 0, padding);
            View contentView = cell.getContentView();
            contentView.setMinimumHeight(minHeight);
        }

    }

    /**
     * Called at most once per fragment, by createTable, when no data source exists yet.
     */
    public abstract AbstractAccountDataSource getAccountDataSource();

}
