/*
 * Specializes the shared listings screen for pending listings: it supplies a status label, an
 * event name and a status code to the base fragment. When a listing carries moderation data, it
 * shows a notification strip in that row before the base class fills in the rest of the cell. Rows
 * get a fixed height through a nested delegate.
 */
package com.quanerex.activities.mylistings.list;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.components.atv.ListingCell;
import com.quanerex.dto.mylistings.Listing;
import com.jalvero.atableview.foundation.NSIndexPath;
import com.jalvero.atableview.protocol.ATableViewDelegate;
import com.jalvero.atableview.view.ATableView;

public class MyPendingListingsFragment extends  MyListingsFragment{

	@Override
    protected String getStatusText() {
		return getString(R.string.my_listings_mode_pending);
	}

	@Override
	protected String getEventListingName()  {
		return "PENDING";
	}
	
	@Override
    protected int getListingsStatusCode() {
	    return 3;	
    }

	@Override
	protected ListingCell configureCell(ListingCell cell, NSIndexPath indexPath) {
		Listing listing = mMyListings.getResults()[indexPath.getRow()];
		if (listing.getListingStatus().getModeration() != null) {
			LinearLayout listingNotificationView = (LinearLayout) cell.findViewById(R.id.listing_notification);
			TextView listingNotificationMessage = (TextView) listingNotificationView.findViewById(R.id.listing_notification_message);
            String titlePrefix = "my_listings_pending_row_notification_%s";
            // The moderation title is appended to a fixed prefix, so a title "abc" looks up the
            // string resource my_listings_pending_row_notification_abc.
            String resourceName = String.format(titlePrefix, listing.getListingStatus().getModeration().getTitle());
            int resId = getResources().getIdentifier(resourceName, "string", getActivity().getPackageName());
            // getIdentifier returns 0 when no resource has that name, so an unknown title leaves
            // the notification view as the layout left it.
            if (resId > 0) {
                String notificationMessage = getString(resId);
                listingNotificationMessage.setText(notificationMessage);
                listingNotificationView.setVisibility(View.VISIBLE);
            }
		}
		cell = super.configureCell(cell, indexPath);
		return cell;
	}	
	
	@Override
	protected ATableViewDelegate getListDelegate() {
		return new MyPendingListingsDelegate();
	}	

	private class MyPendingListingsDelegate extends MyListingsDelegate {

		@Override
		public int heightForRowAtIndexPath(ATableView tableView, NSIndexPath indexPath) {			
			return 140;
		}

	}
	
}
