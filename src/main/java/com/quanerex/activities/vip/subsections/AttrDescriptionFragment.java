/*
 * Shows an item's attribute groups as an expandable list, inside a container that starts out
 * holding only a centered spinner. onCreateView builds the container and reads the item from the
 * activity intent's "EXTRA_ITEM" extra. If that item is already loaded, the list is filled at
 * once; otherwise the owner calls itemLoadedCallback later with the loaded item. Both paths store
 * the item in mItem before setUpTableViews replaces the spinner with the list, so mItem must be
 * set before the table is built.
 */
package com.quanerex.activities.vip.subsections;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.quanerex.R;
import com.quanerex.activities.AbstractFragment;
import com.quanerex.components.mllistview.view.MLBaseItem;
import com.quanerex.components.mllistview.view.MLBasicItem;
import com.quanerex.components.mllistview.view.MLExpandableItem;
import com.quanerex.components.mllistview.view.MLSeparatorItem;
import com.quanerex.components.mllistview.widget.MLListView;
import com.quanerex.dto.generic.Attribute;
import com.quanerex.dto.item.Item;
import com.quanerex.util.ItemUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;

public class AttrDescriptionFragment extends AbstractFragment {

	private LinearLayout mContainer;
	private ProgressBar mProgressBar;
	private Item mItem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Retaining the instance keeps this fragment object, and with it mItem, across
		// configuration changes.
		setRetainInstance(true);

		mProgressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyle);
		android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		mProgressBar.setLayoutParams(layoutParams);
		mProgressBar.setIndeterminate(true);

		mContainer = new LinearLayout(getActivity());
		mContainer.setBackgroundColor(getResources().getColor(R.color.light_background_gray));
		mContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mContainer.setGravity(Gravity.CENTER);
		mContainer.setOrientation(LinearLayout.VERTICAL);
		mContainer.addView(mProgressBar);

		// The item comes from the hosting activity's intent, not from fragment arguments.
		Item item = (Item) getActivity().getIntent().getSerializableExtra(
				"EXTRA_ITEM");

		if (item.isLoaded()) {
			itemLoadedCallback(item);
		}

		return mContainer;
	}

	private void setUpTableViews() {

		// ------------------------------ INFORMATION TABLE
		// -------------------------------- //
		MLListView mlView = new MLListView(getActivity());
		mlView.init();

		android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER;
		mlView.setLayoutParams(layoutParams);
		mlView.setDividerHeight(0);

		ArrayList<MLBaseItem> items = new ArrayList<MLBaseItem>();
		items.add(new MLSeparatorItem(getActivity()));
		LinkedHashMap<String, LinkedList<Attribute>> attributeMap = ItemUtils
				.getItemAttributes(mItem);
		// Passed to MLExpandableItem's constructor. It is true only for the first group actually
		// added, because it is cleared after each added group and the blank-key branch continues
		// before reaching that line.
		boolean firstGroup = true;
		for (String attributeKeySet : attributeMap.keySet()) {

			MLExpandableItem expandableItem = new MLExpandableItem(
					getActivity(), (firstGroup));
			// Group titles are lower-cased, then each word is capitalized, so "ENGINE DATA"
			// becomes "Engine Data".
			expandableItem.setTitle(WordUtils.capitalize(attributeKeySet
					.toLowerCase()));
			MLBasicItem basicItem = new MLBasicItem(getActivity());
			expandableItem.addItem(basicItem);

			// The group matching ATTRIBUTE_GROUP_NAME_FICHA_TECNICA becomes "Name:" and value
			// rows, skipping attributes whose value name is empty. Any other non-blank group
			// becomes bullet rows showing only the attribute names.
			if (attributeKeySet.equals(ItemUtils.ATTRIBUTE_GROUP_NAME_FICHA_TECNICA)) {
				for (Attribute attribute : attributeMap.get(attributeKeySet)) {

					if (attribute.getValueName().length() > 0) {
						basicItem
								.addAttrRow(
										WordUtils
												.capitalize(attribute.getName()
														.toLowerCase())
												+ ":", attribute.getValueName());
					}
				}
			} else if (!StringUtils.isEmpty(attributeKeySet.trim())) {

				for (Attribute attribute : attributeMap.get(attributeKeySet)) {
					basicItem.addTextRow("\u2022 "
							+ WordUtils.capitalize(attribute.getName()
									.toLowerCase()), null);
				}
			} else {
				// A key that is blank after trimming produces nothing. Its already-built items are
				// dropped and firstGroup keeps its value.
				continue;
			}
			// Each kept group adds three entries (header, body, separator) after the single
			// leading separator added before the loop.
			items.add(expandableItem);
			items.add(basicItem);
			items.add(new MLSeparatorItem(getActivity()));

			firstGroup = false;

		}

		mlView.addItems(items);

		// The spinner is removed before the list is added, so once the item is shown the container
		// displays the list instead of the loading indicator.
		mContainer.removeView(mProgressBar);
		mContainer.addView(mlView);
	}

	public void itemLoadedCallback(Item item) {
		mItem = item;
		setUpTableViews();
	}
}
