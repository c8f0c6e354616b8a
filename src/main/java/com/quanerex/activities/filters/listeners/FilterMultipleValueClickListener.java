package com.quanerex.activities.filters.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.quanerex.dto.generic.AllFilterValue;
import com.quanerex.dto.generic.FilterValue;
import com.quanerex.dto.generic.MultipleValueFilter;

import java.util.ArrayList;

//Cada vez que muestro un listado de la dialog dependiendo si estoy en una lista multi o simple se crea una instancia diferente.
public class FilterMultipleValueClickListener implements DialogInterface.OnMultiChoiceClickListener {

	private boolean[] mCheckedItems;
	private MultipleValueFilter mFilter;
	private ArrayList<FilterValue> mSelectedValues;

	/**
	 * checkedItems and selectedValues are shared with the caller. The OK-button listener reads the
	 * same selectedValues list, so every change made here is what OK later saves.
	 */
	public FilterMultipleValueClickListener(boolean[] checkedItems, MultipleValueFilter filter, ArrayList<FilterValue> selectedValues) {
		mCheckedItems = checkedItems;
		mFilter = filter;
		mSelectedValues = selectedValues;
	}

	/**
	 * Logica si se tildo o se destildo un check del multi selector. Modifica la lista de
	 * valores seleccionados y sincroniza (la lista por pantalla) el multi selector.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		
		FilterValue [] values = mFilter.getValues();
		FilterValue selectedValue = values[which];

		if (isChecked) {
			
			ListView listView = ((AlertDialog) dialog).getListView();

			if (AllFilterValue.getInstance().equals(selectedValue)) {

				// Index 0 holds the "all" value. Choosing it clears every other item; the loop
				// counts down to 1 and never touches index 0.
				for (int i = values.length - 1; i > 0; i--) {

					listView.setItemChecked(i, false);
					mCheckedItems[i] = false;
					mSelectedValues.remove(values[i]);
				}

				listView.setItemChecked(0, true);

			} else {

				// Choosing any specific value unchecks "all" at index 0, so "all" and specific
				// values are never selected together.
				listView.setItemChecked(0, false);
				mCheckedItems[0] = false;
				mSelectedValues.remove(AllFilterValue.getInstance());
			}

			mSelectedValues.add(selectedValue);

		} else {
			//El usuario des-tildo una opción en la lista de opciones seleccionadas.
			mSelectedValues.remove(selectedValue);
		}

		// Keeps the shared array in step with the checks shown in the list view.
		mCheckedItems[which] = isChecked;
	}
}
