/*
 * Shows the address step of the classifieds sell flow: a header with the current location's
 * address and a continue button sits above a grouped table whose row opens the location flow.
 * onCreateView builds the table and header, and onActivityCreated then fills in the address text,
 * so the header views exist before updateAddress writes to them. The inner data source and
 * delegate both read the same static flag, which decides whether an extra first section for
 * location detection exists and which rows react to taps.
 */
package com.quanerex.activities.syi.classifieds;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.dto.generic.Location;
import com.jalvero.atableview.foundation.NSIndexPath;
import com.jalvero.atableview.internal.ATableViewCellAccessoryView;
import com.jalvero.atableview.protocol.ATableViewDataSource;
import com.jalvero.atableview.protocol.ATableViewDelegate;
import com.jalvero.atableview.view.ATableView;
import com.jalvero.atableview.view.ATableViewCell;

import org.apache.commons.lang3.StringUtils;

public class SellClassifiedsAddressSelectionFragment extends AbstractClassifiedsSellFragment {

	private LeafTableViewDelegate mLeafTableViewDelegate;
	private LeafTableViewDataSource mLeafTableViewDataSource;
	private ATableView mTableView;
	private ViewGroup mContainer;
	/**
	 * When true, an extra section 0 holding the detect-location cell comes before the new-address
	 * section, and the data source and delegate both branch on it.
	 */
	private static boolean ENABLE_MY_LOCATION = false;
	private View header;
	private TextView syiCurrentDirection;
	private Button syiSelectCurrentDirection;
	/**
	 * Joins neighborhood, city and state. It must be set before getAddress runs, and
	 * onActivityCreated assigns it just ahead of updateAddress.
	 */
	private String separator;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		mContainer = (ViewGroup) inflater.inflate(R.layout.atv_fragment_template, null);
		createTable(mContainer);
		return mContainer;
	}

	private void createDataSourceAndDelegate() {
		mLeafTableViewDataSource = new LeafTableViewDataSource();
		mLeafTableViewDelegate = new LeafTableViewDelegate();
	}

	private void createTable(final ViewGroup view) {
		// The data source and delegate survive view recreation, while the table and header below
		// are rebuilt on every onCreateView.
		if(mLeafTableViewDelegate == null || mLeafTableViewDataSource == null) {
			createDataSourceAndDelegate();
		}
		mTableView = new ATableView(ATableView.ATableViewStyle.Grouped, getActivity());
		mTableView.addHeaderView(getHeaderView());
		mTableView.setDataSource(mLeafTableViewDataSource);
		mTableView.setDelegate(mLeafTableViewDelegate);
		view.addView(mTableView);
	}
	
	private View getHeaderView(){
		header=getActivity().getLayoutInflater().inflate(R.layout.syi_address_selection, null);
		syiCurrentDirection=(TextView)header.findViewById(R.id.syi_address);
		syiSelectCurrentDirection=(Button)header.findViewById(R.id.syi_select_address);
		syiSelectCurrentDirection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				mSellFlowListener.onShowNextStep();
			}
		});
		return header;
	}
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		separator = " ";
		updateAddress();
	}

	/**
	 * Does nothing when getLocation returns null, so the header keeps whatever text it already
	 * shows.
	 */
	public void updateAddress(){
		final Location location=getLocation();
		if (location!=null){
			syiCurrentDirection.setText(getAddress(location));
		}
	}
	
	/**
	 * Builds an HTML string and parses it with Html.fromHtml, so any markup in the bold and break
	 * string resources is shown as styled text. The address line comes first, followed by the
	 * break resource. A separator goes before the city and the state only when text already
	 * precedes them. For example, neighborhood "Centro", city "Lima" and no address line or state
	 * give "Centro Lima".
	 */
	private Spanned getAddress(final Location location) {
		final StringBuilder builder=new StringBuilder();
		if (location.getAddressLine()!=null){
			builder.append(getString(R.string.bold_str,location.getAddressLine()));
			builder.append(getAbstractActivity().getString(R.string.syi_break));
		}
		if (location.getNeighborhood()!=null && location.getNeighborhood().getName()!=null){
			builder.append(location.getNeighborhood().getName());
		}
		if (location.getCity()!=null&& location.getCity().getName()!=null){
			if (!StringUtils.isEmpty(builder.toString())){
				builder.append(separator);
			}
			builder.append(location.getCity().getName());
		}
		if (location.getState()!=null && location.getState().getName()!=null){
			if (!StringUtils.isEmpty(builder.toString())){
				builder.append(separator);
			}
			builder.append(location.getState().getName());
		}
		return Html.fromHtml(builder.toString());
	}
		
	private static final int TABLE_DEFAULT_ROWS = 1;
	private static final int TABLE_DEFAULT_SECTIONS = 1;
	
	private class LeafTableViewDataSource extends ATableViewDataSource {
		private final String cellIdentifier="cellIdentifier";
		private final String cellIdentifier_two="cellIdentifier2";
		@Override
		public int numberOfSectionsInTableView(final ATableView tableView) {
			// With the flag off this gives 1 section, and with it on it gives 2.
			return (ENABLE_MY_LOCATION ? 1 : 0) + TABLE_DEFAULT_SECTIONS;
		}

		@Override
		public int numberOfRowsInSection(final ATableView tableView, final int section) {
			return TABLE_DEFAULT_ROWS;
		}

		@Override
		public String titleForHeaderInSection(final ATableView tableView, final int section) {
			return null;
		}

		@Override
		public ATableViewCell cellForRowAtIndexPath(final ATableView tableView, final NSIndexPath indexPath) {
			ATableViewCell cell = null;
			// When the flag is off, case 0 falls through to default, so the single section shows
			// the new-address cell. With the flag on, section 0 gets the detect cell and section 1
			// the new-address cell.
			switch (indexPath.getSection()) {
				case 0:
					if(ENABLE_MY_LOCATION) {
						cell = getDetectCell();
						break;
					}
				default:
					cell = getNewAddressCell();
				break;
			}
			return cell;
		}

		private ATableViewCell getDetectCell() {
			// A reused cell already has its disclosure indicator, so only the label is set each
			// time. The separate identifiers keep detect and new-address cells from being swapped
			// when cells are reused.
			ATableViewCell cell=dequeueReusableCellWithIdentifier(cellIdentifier);
			if(cell == null) {
				cell = new ATableViewCell(ATableViewCell.ATableViewCellStyle.Default, cellIdentifier, getActivity());
				cell.setAccessoryType(ATableViewCellAccessoryView.ATableViewCellAccessoryType.DisclosureIndicator);
			}
			cell.getTextLabel().setText(getString(R.string.syi_address_detect));
			return cell;
		}
		
		private ATableViewCell getNewAddressCell() {
			ATableViewCell cell=dequeueReusableCellWithIdentifier(cellIdentifier_two);
			if(cell == null) {
				cell = new ATableViewCell(ATableViewCell.ATableViewCellStyle.Default, cellIdentifier_two, getActivity());
				cell.setAccessoryType(ATableViewCellAccessoryView.ATableViewCellAccessoryType.DisclosureIndicator);
			}
			cell.getTextLabel().setText(getString(R.string.syi_address_new));
			return cell;
		}		
	}

	private class LeafTableViewDelegate extends ATableViewDelegate {
		@Override
		public void didSelectRowAtIndexPath(final ATableView tableView, final NSIndexPath indexPath) {
			// With the flag off, every row starts the location flow. With it on, taps in section 0
			// (the detect cell) are ignored here.
			if(!ENABLE_MY_LOCATION || indexPath.getSection() != 0) {
				startLocationFlow();
			}
		}
	}
}
