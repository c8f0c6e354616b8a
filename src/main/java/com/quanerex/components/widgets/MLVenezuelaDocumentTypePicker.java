/*
 * Shows a dialog with two linked number pickers, one for a document type and one for its subtype,
 * and reports the choice to a registered listener as a MlvDocumentConfiguration. createView splits
 * each country config string into two maps keyed by type: one holds the subtype labels and one
 * holds the raw string. Changing the type repopulates the subtype picker through updateSubType,
 * and a configuration given to the constructor is preselected by updateSelection. On OK the raw
 * string for the chosen type is split again to get the length range and the text flag.
 */
package com.quanerex.components.widgets;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;

import com.quanerex.R;
import com.quanerex.activities.AbstractDialogFragment;
import com.quanerex.services.CountryConfig;

import java.io.Serializable;
import java.util.HashMap;

public class MLVenezuelaDocumentTypePicker extends AbstractDialogFragment {

	private NumberPicker mDocSubType;
	private NumberPicker mDocType;
	private HashMap<String, String[]> mDocTypesAndSubTypes;
	private HashMap<String, String> mDocTypesConfig;
	private OnVenezuelaDocumentTypeSetListener mCallback;
	private MlvDocumentConfiguration mPrevConfig;


	/**
	 * Looks up the subtypes by the label at the new index, so the subtype picker always lists the
	 * subtypes of the type now shown.
	 */
	private final class OnDocTypeChangeListener implements OnValueChangeListener {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			final String[] subTypes = mDocTypesAndSubTypes.get(picker.getDisplayedValues()[newVal]);
			updateSubType(subTypes);
		}
	}

	public static interface OnVenezuelaDocumentTypeSetListener {
		public void onDateSet(MLVenezuelaDocumentTypePicker picker, MlvDocumentConfiguration config);
	}


	/**
	 * Serializable value that carries the result to the listener; when given to the constructor,
	 * only its type and subtype are used, for preselection.
	 */
	public static class MlvDocumentConfiguration implements Serializable { 
		private static final long serialVersionUID = 1L;

		public MlvDocumentConfiguration(final String docType, final String docSubType, final int lenFrom, final int lenTo, final boolean accText) {
			documentType = docType;
			documentSubType = docSubType;
			lengthFrom = lenFrom;
			lengthTo = lenTo;
			acceptsText = accText;
		}

		public String getDocumentType() {
			return documentType;
		}
		public void setDocumentType(String documentType) {
			this.documentType = documentType;
		}
		public String getDocumentSubType() {
			return documentSubType;
		}
		public void setDocumentSubType(String documentSubType) {
			this.documentSubType = documentSubType;
		}
		public int getLengthFrom() {
			return lengthFrom;
		}
		public void setLengthFrom(int lengthFrom) {
			this.lengthFrom = lengthFrom;
		}
		public int getLengthTo() {
			return lengthTo;
		}
		public void setLengthTo(int lengthTo) {
			this.lengthTo = lengthTo;
		}
		public boolean isAcceptsText() {
			return acceptsText;
		}
		public void setAcceptsText(boolean acceptsText) {
			this.acceptsText = acceptsText;
		}
		private String documentType;
		private String documentSubType;
		private int lengthFrom;
		private int lengthTo;
		private boolean acceptsText;
	}

	public MLVenezuelaDocumentTypePicker() {
	}
	
	public MLVenezuelaDocumentTypePicker(MlvDocumentConfiguration configuration) {
		mPrevConfig = configuration;
	}

	/**
	 * Set the listener to be notified of changes to the result.
	 * 
	 * @param callback
	 *            will be called when a new result is set.
	 * 
	 * @return this, for chaining purposes.
	 */
	public MLVenezuelaDocumentTypePicker setOnVenezuelaDocumentTypeSetListener(OnVenezuelaDocumentTypeSetListener callback) {
		mCallback = callback;
		return this;
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);

		// Attaching when the site id is anything but "MLV" throws, so the dialog can be shown only
		// for that site.
		if (!CountryConfig.getInstance().getSiteId().equals("MLV")) {
			throw new ClassCastException(
					"This is only for MLV!");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Builder builder = new Builder(getActivity());

		builder.setCancelable(true);
		builder.setView(createView());
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.setPositiveButton(android.R.string.ok, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String documentType = mDocType.getDisplayedValues()[mDocType.getValue()];
				String documentSubType = mDocSubType.getDisplayedValues()[mDocSubType.getValue()];
				String configs = mDocTypesConfig.get(documentType);       
				// Fields 3, 4 and 5 of the string parsed in createView give the length range and
				// the text flag; Integer.valueOf throws on a non-numeric field, and
				// Boolean.valueOf yields true only for "true", ignoring case.
				String[] config = configs.split("#");

				int lengthFrom = Integer.valueOf(config[3]);
				int lengthTo = Integer.valueOf(config[4]);
				boolean acceptsText = Boolean.valueOf(config[5]);


				mCallback.onDateSet(MLVenezuelaDocumentTypePicker.this,
						new MlvDocumentConfiguration(
								documentType,
								documentSubType,
								lengthFrom,
								lengthTo,
								acceptsText));
			}
		});

		return builder.create();
	}

	private View createView() {
		final LayoutInflater inflater = (LayoutInflater) getActivity().getLayoutInflater();
		final View view  = inflater.inflate(R.layout.ml_venezuela_document_type_picker, null);

		// initialize the pickers
		mDocType = (NumberPicker) view.findViewById(R.id.ml_venezuela_document_type);
		mDocSubType = (NumberPicker) view.findViewById(R.id.ml_venezuela_document_sub_type);

		// each config is "type#...#subTypeChars#lengthFrom#lengthTo#acceptsText"
		mDocTypesAndSubTypes = new HashMap<String,String[]>();
		mDocTypesConfig = new HashMap<String,String>();
		// A type listed twice keeps only its last config in both maps, because put replaces the
		// earlier entry.
		for (int i=0; i<CountryConfig.getInstance().getDocumentTypes().size(); i++) {
			String docConfig = CountryConfig.getInstance().getDocumentTypes().get(i);
			String[] docAndSubType = docConfig.split("#"); 
			// Each character of field 2 becomes one subtype label, so "AB" gives {"A", "B"}.
			String[] docSubTypes = new String[docAndSubType[2].length()];
			for(int j=0; j<docAndSubType[2].length(); j++)
				docSubTypes[j] = String.valueOf(docAndSubType[2].charAt(j));
			mDocTypesAndSubTypes.put(docAndSubType[0], docSubTypes);
			mDocTypesConfig.put(docAndSubType[0], docConfig);
		}
		
		mDocType.setMinValue(0);
		mDocType.setMaxValue(mDocTypesAndSubTypes.keySet().size() - 1);
		// The picker order follows HashMap key iteration, not the order of the config list, so
		// index 0 need not be the first configured type.
		mDocType.setDisplayedValues(mDocTypesAndSubTypes.keySet().toArray(new String[mDocTypesAndSubTypes.keySet().size()]));
		mDocType.setOnLongPressUpdateInterval(200L);
		mDocType.setOnValueChangedListener(new OnDocTypeChangeListener());
		mDocType.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		mDocSubType.setOnLongPressUpdateInterval(200L);
		mDocSubType.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		// Fills in the subtypes of the type at index 0, so both pickers agree before any
		// preselection.
		String[] subTypes = mDocTypesAndSubTypes.get(mDocType.getDisplayedValues()[0]);
		updateSubType(subTypes);
		updateSelection();
		
		return view;
	}

	private void updateSelection() {
		if (mPrevConfig == null)
			return;
		
		// Stops at the first matching label; if none matches, the type picker keeps its current
		// value.
		for (int i=0; i<mDocType.getDisplayedValues().length; i++) { 
			if (mDocType.getDisplayedValues()[i].equals(mPrevConfig.getDocumentType())) {
				mDocType.setValue(i);
				break;
			}
		}
		// NumberPicker.setValue does not fire the value change listener, so the subtype list is
		// refreshed here by hand.
		final String[] subTypes = mDocTypesAndSubTypes.get(mDocType.getDisplayedValues()[mDocType.getValue()]);
		updateSubType(subTypes);

		// There is no break, so if a label appears more than once, the last matching index is
		// selected.
		for (int i=0; i<mDocSubType.getDisplayedValues().length; i++) { 
			if (mDocSubType.getDisplayedValues()[i].equals(mPrevConfig.getDocumentSubType())) {
				mDocSubType.setValue(i);
			}
		}
	}
	
	private void updateSubType(String[] subTypes) {
		// Clearing the old labels first keeps the new range from being applied to the previous
		// array, which may be shorter; the new labels go in only after min and max fit them.
		mDocSubType.setDisplayedValues(null);
		mDocSubType.setMinValue(0);
		mDocSubType.setMaxValue(subTypes.length - 1);
		mDocSubType.setDisplayedValues(subTypes);
	}


}
