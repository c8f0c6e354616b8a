/*
 * Shows a read-only summary of a motors listing before the user continues. onCreateView binds the
 * layout's views, then completeDataFromObject fills them from the item to list, the photo list and
 * the selected category held by the parent fragment. getAttribute builds each labelled line as
 * HTML with a bold label prefix, and getAddress builds the address from the location's non-null
 * parts. The continue button clears the item's title and hands control to the sell flow listener
 * for the next step.
 */
package com.quanerex.activities.syi.classifieds.motors;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.activities.syi.classifieds.AbstractClassifiedsSellFragment;
import com.quanerex.components.widgets.MLImageView;
import com.quanerex.dto.generic.AbstractAttribute;
import com.quanerex.dto.generic.Attribute;
import com.quanerex.dto.generic.AttributeCombination;
import com.quanerex.dto.generic.Category;
import com.quanerex.dto.generic.Location;
import com.quanerex.dto.syi.ItemToList;
import com.quanerex.dto.syi.PhotoItem;
import com.quanerex.util.ItemToListUtils;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class SellMotorsReviewFragment extends AbstractClassifiedsSellFragment {

	private MLImageView mPicture;
	private TextView mCategory;
	private TextView mAddress;
	private TextView mPhone;
	private TextView mPrice;
	private LinearLayout mAttributes;
	private Button mButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout params are not resolved against the
		// container.
		final View contentView = inflater.inflate(R.layout.syi_motors_review, null);

		mButton = (Button) contentView.findViewById(R.id.syi_continue);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title is reset to null before moving on, so the next step sees an item with
				// no title.
				getItemToList().setTitle(null);
				mSellFlowListener.onShowNextStep();
			}
		});
		
		mPicture = (MLImageView) contentView.findViewById(R.id.syi_main_photo);
		mCategory = (TextView) contentView.findViewById(R.id.syi_category);
		mAddress = (TextView) contentView.findViewById(R.id.syi_address);
		mPhone = (TextView) contentView.findViewById(R.id.syi_phone);
		mPrice = (TextView) contentView.findViewById(R.id.syi_price);
		mAttributes = (LinearLayout) contentView.findViewById(R.id.syi_attributes_container);
		
		// Runs only after every view has been looked up, since it writes into all of them.
		completeDataFromObject();
		
		return contentView;
	}
	
	/**
	 * Completes the view from the model it holds
	 */
	private void completeDataFromObject() {
		ItemToList itemToList = getItemToList();
		ArrayList<PhotoItem> fileList = getPhotoList();
		// Only the first photo is shown; with a null or empty list the image view keeps its layout
		// default.
		if(fileList != null && fileList.size() > 0) {
			mPicture.loadImage(fileList.get(0).getPhotoPath(), getActivity());
		}
		mPrice.setText(ItemToListUtils.getFormattedPrice(itemToList));
		mPhone.setText(getAttribute(R.string.bold_str, R.string.vip_contact_info_phone,
				itemToList.getSellerContact().getPhone()));
		mAddress.setText(getAttribute(R.string.bold_str, R.string.vip_contact_info_address,
				getAddress(itemToList.getLocation())));
		// Uses the last two entries of the category path, so the path must hold at least two
		// categories; for a path A, B, C the text is "B C".
		Category[] categories = getSelectedCategory().getPathFromRoot();
		String category = categories[categories.length - 2].getName() + " " + categories[categories.length - 1].getName();
		mCategory.setText(category);
		
		// Only selected attributes whose id matches a required attribute get a row; the rest are
		// skipped, and rows keep the order of the selection.
		ArrayList<Attribute> allAttributes = getItemAttributes().getRequired();
		AttributeCombination[] selectedAttributes = itemToList.getAttributes();
		for(AttributeCombination attribute : selectedAttributes) {
			AbstractAttribute attributeType = compareAttributes(attribute, allAttributes);
			if(attributeType != null) {
				View attributeRow = LayoutInflater.from(getActivity()).inflate(
						R.layout.syi_review_attribute_row,null);
				TextView label = (TextView) attributeRow.findViewById(R.id.syi_attribute);
				label.setText(getAttribute(R.string.bold_str, attributeType.getName(), attribute.getValueName()));
				mAttributes.addView(attributeRow);
			}
		}
		
	}
	
	/**
	 * Find the corresponding text for a selected AttributeCombination
	 * @param attributeCombination the AttributeCombination selected
	 * @param allAttributes a list of available attributes to compare with
	 * @return the corresponding attribute type
	 */
	private AbstractAttribute compareAttributes(AttributeCombination attributeCombination, ArrayList<Attribute> allAttributes) {
		// Linear scan that returns the first required attribute whose id compares equal, or null
		// when none does.
		for(Attribute attr : allAttributes) {
			if(attr.getId().compareTo(attributeCombination.getId()) == 0) {
				return attr;
			}
		}
		return null;
	}
	
	private Spanned getAttribute(int stringId, int resourceId, String value) {
		// Resolves the label resource to text, then builds the line as the String overload does.
		return getAttribute(stringId,getString(resourceId),value);
	}
	
	/**
	 * Gives a {@link Spanned} string that has a bold prefix and a normal suffix.
	 * @param stringId the bold string's id
	 * @param attribute the main value
	 * @param value the attribute's value
	 * @return a {@link Spanned} string.
	 */
	private Spanned getAttribute(int stringId, String attribute, String value) {
		// The bold format receives the label; a label that already contains a colon gets only a
		// space, otherwise ": " is added. For label "Phone" and value "123" the HTML is the
		// formatted label followed by ": 123". The value is parsed as HTML too.
		return Html.fromHtml(getString(stringId, attribute) + ((attribute.indexOf(":") != -1) ? " " : ": ") + value);
	}

	/**
	 * Obtains the proper address the user selected.
	 * @param location the address to show
	 * @return a well built address.
	 */
	private String getAddress (Location location) {
		// Joins address line, neighborhood, city and state in that order, skipping null parts; a
		// separator is added only when something is already written, so none precedes the first
		// part. With only neighborhood "Centro" and state "S" the result is "Centro, S"; with
		// every part missing it is empty.
		StringBuilder address = new StringBuilder();
		String separator = ", ";

		if (location.getAddressLine() != null) {
			address.append(location.getAddressLine());
		}

		if (location.getNeighborhood() != null && location.getNeighborhood().getName()!=null) {
			if(!StringUtils.isEmpty(address.toString())){
				address.append(separator);
			}
			address.append(location.getNeighborhood().getName());
		}

		if(location.getCity()!=null && location.getCity().getName()!=null){
			if(!StringUtils.isEmpty(address.toString())){
				address.append(separator);
			}
			address.append(location.getCity().getName());
		}

		if(location.getState()!=null && location.getState().getName()!=null){
			if(!StringUtils.isEmpty(address.toString())){
				address.append(separator);
			}
			address.append(location.getState().getName());
		}

		return address.toString();
	}

}
