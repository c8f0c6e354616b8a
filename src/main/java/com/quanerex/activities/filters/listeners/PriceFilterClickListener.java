/*
 * Handles taps on the price filter's option list: a predefined range is selected directly, while
 * any position past the values array opens a second dialog for typing a minimum and a maximum. The
 * custom dialog's OK listener replaces the previous custom entry in the filter's values with the
 * new range, selects it and caches it in FilterManager, and the custom dialog prefills its fields
 * from that cache. Cancel rebuilds and shows the price list dialog with a fresh listener. Two text
 * watchers use mRangeDialog, assigned just before the dialog is shown, to enable OK only while the
 * entered range is acceptable.
 */
package com.quanerex.activities.filters.listeners;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.activities.AbstractActivity;
import com.quanerex.activities.filters.adapters.PriceFilterListAdapter;
import com.quanerex.business.search.FilterManager;
import com.quanerex.business.search.SearchLocalizationManager;
import com.quanerex.dto.generic.CustomPriceFilterValue;
import com.quanerex.dto.generic.Filter;
import com.quanerex.dto.generic.FilterValue;
import com.quanerex.services.CountryConfig;
import com.quanerex.services.CurrenciesService;

import java.util.ArrayList;
import java.util.Arrays;

public class PriceFilterClickListener implements DialogInterface.OnClickListener {

	private BaseAdapter mListAdapter;
	private Filter mFilter;
	private AlertDialog mRangeDialog;
	private AbstractActivity mActivity;

	public PriceFilterClickListener(AbstractActivity activity, BaseAdapter adapter, Filter filter) {
		mActivity = activity;
		mListAdapter = adapter;
		mFilter = filter;
	}

	//Cuando se hace click en cualquier fila del listado. (4000 a 500000) etc...
	//Si es el item fuera de los valores (click sobre 'Personalizar'),
	// abro dialog para elegir un rango de precio personalizado.
	@Override
	public void onClick(DialogInterface dialog, int which) {

		// Indices inside the values array are predefined ranges, and the row after them is the
		// custom option. For example, with three ranges, which 0 to 2 selects a range and which 3
		// opens the custom editor.
		if (which < mFilter.getValues().length) { //4000 a 500000 etc...

			FilterValue value = mFilter.getValues()[which];
			mFilter.setSelectedValue(value);
			
			//Al elegir un precio predefinido se descarta el rango personalizado cacheado.
			FilterManager.getSharedinstance().setCachedPriceFilterValue(null);

			// Refreshes the filter list behind the dialog so its row shows the newly selected
			// range.
			mListAdapter.notifyDataSetChanged();

			dialog.dismiss();

		} else {

			//Popup para definir el rango de precio.
			LayoutInflater inflater = mActivity.getLayoutInflater();
			final View view = inflater.inflate(R.layout.filters_custom_price_dialog, null);

			// Both currency labels show the symbol of the country's default currency.
			String currencyId = CountryConfig.getInstance().getDefaultCurrencyId();
			String currencySymbol = CurrenciesService.getCurrency(currencyId).getSymbol();

			TextView minPriceText = (TextView) view.findViewById(R.id.filters_custom_price_range_min_price_text);
			TextView maxPriceText = (TextView) view.findViewById(R.id.filters_custom_price_range_max_price_text);

			minPriceText.setText(SearchLocalizationManager.getLocalizedString("MIN"));
			maxPriceText.setText(SearchLocalizationManager.getLocalizedString("MAX"));

			TextView minPriceCurrencyText = (TextView) view.findViewById(R.id.filters_custom_price_dialog_min_price_currency_text);
			TextView maxPriceCurrencyText = (TextView) view.findViewById(R.id.filters_custom_price_dialog_max_price_currency_text);

			minPriceCurrencyText.setText(currencySymbol);
			maxPriceCurrencyText.setText(currencySymbol);

			EditText minPriceEditText = (EditText) view.findViewById(R.id.filters_custom_price_dialog_min_price_value);
			EditText maxPriceEditText = (EditText) view.findViewById(R.id.filters_custom_price_dialog_max_price_value);

			// A cached custom range means the user set one before, so its bounds prefill the two
			// fields.
			CustomPriceFilterValue priceFilter = FilterManager.getSharedinstance().getCachedPriceFilterValue();

			if (priceFilter != null) {
				minPriceEditText.setText(priceFilter.getFromValue());
				maxPriceEditText.setText(priceFilter.getToValue());
			}

			// Each watcher compares its own field with the other one, and the flag tells whether
			// its own field is the maximum. They are attached after the prefill above, so setting
			// the cached text does not run a watcher, which would read mRangeDialog before this
			// call assigns it below.
			minPriceEditText.addTextChangedListener(new PriceTextWatcher(maxPriceEditText, false));
			maxPriceEditText.addTextChangedListener(new PriceTextWatcher(minPriceEditText, true));

			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
			    // Set the layout for the dialog
			    .setView(view)
			    .setCancelable(false)
			    
			    // Add action buttons
			    .setPositiveButton(mActivity.getString(R.string.customize_price_range_ok_button), new CustomPriceDialogPositiveButtonClickListener(minPriceEditText, maxPriceEditText))
			    .setNegativeButton(mActivity.getString(R.string.customize_price_range_cancel_button), new CustomPriceDialogNegativeButtonClickListener(view));

			String title = SearchLocalizationManager.getLocalizedString("customize_range");
			builder.setTitle(title);

			mRangeDialog = builder.create();
			mRangeDialog.show();
			
			// With no cached range both fields start empty, which the watchers also treat as
			// invalid, so OK starts disabled; a prefilled range leaves OK enabled until a watcher
			// runs.
			if (priceFilter == null) {
				mRangeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
			}
			
			// Keeps the soft keyboard showing while the range dialog is open.
			mRangeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	//Listener accionado si el usuario hizo click en ok del dialog de rango de precios personalizados.
	private class CustomPriceDialogPositiveButtonClickListener implements DialogInterface.OnClickListener {

		private EditText minPriceEditText;
		private EditText maxPriceEditText;

	    public CustomPriceDialogPositiveButtonClickListener(EditText minPriceEditText, EditText maxPriceEditText){
	        this.minPriceEditText = minPriceEditText;
	        this.maxPriceEditText = maxPriceEditText;
	    }
	    
		@Override
		public void onClick(DialogInterface dialog, int which) {

			String fromValue = minPriceEditText.getText().toString();
			String toValue = maxPriceEditText.getText().toString();

			// The range is built from the raw field texts, so an unfilled field is passed through
			// as an unfilled bound.
			CustomPriceFilterValue priceFilter = new CustomPriceFilterValue(mActivity, fromValue, toValue);

			// Copies into a mutable list, since Arrays.asList returns a fixed-size view that
			// cannot remove or add.
			ArrayList<FilterValue> values = new ArrayList<FilterValue>(Arrays.asList(mFilter.getValues()));

			//Remuevo de la lista de valores el rango de precios personalizado viejo (si existia).
			CustomPriceFilterValue cachedPriceFilter = FilterManager.getSharedinstance().getCachedPriceFilterValue();

			int length = values.size();

			// Scans from the end and removes at most one entry: the last custom price value, or
			// one whose id matches the cached range. For values [A, B, custom] the list becomes
			// [A, B] before the add below; with no custom entry nothing is removed.
			for (int i = length - 1; i >= 0; i--) {

				String filterId = values.get(i).getId();

				if (values.get(i) instanceof CustomPriceFilterValue
						|| (cachedPriceFilter != null && filterId.equals(cachedPriceFilter.getId()))) {
					values.remove(i);
					break;
				}
			}
			
			// The new range goes at the end of the values, after the predefined ones.
			values.add(priceFilter);

			mFilter.setValues(values.toArray(new FilterValue[values.size()]));
			mFilter.setSelectedValue(priceFilter);
			
			//Guardo en cache el nuevo rango de precios personalizado.
			FilterManager.getSharedinstance().setCachedPriceFilterValue(priceFilter);
			
			mListAdapter.notifyDataSetChanged();
		}
	}
	
	//Listener accionado si el usuario hizo click en 'Cancelar' del dialog de rango de precios personalizados.
	private class CustomPriceDialogNegativeButtonClickListener implements DialogInterface.OnClickListener {

		private View mView;
	    public CustomPriceDialogNegativeButtonClickListener(View view){
	        mView = view;
	    }
	    
		@Override
		public void onClick(DialogInterface dialog, int id) {

			// Hides the keyboard that the range dialog forced open, using the window token of the
			// range dialog's view.
			InputMethodManager imm = (InputMethodManager) PriceFilterClickListener.this.mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(PriceFilterClickListener.this.mActivity);

			builder.setTitle(mFilter.getName());
			// Reopens the price list with a new listener for the same filter and adapter, so the
			// user is back to choosing among the predefined ranges.
			builder.setAdapter(new PriceFilterListAdapter(PriceFilterClickListener.this.mActivity, mFilter), new PriceFilterClickListener(PriceFilterClickListener.this.mActivity, mListAdapter, mFilter));
			builder.create().show();
		}
	}
	
	// Listener para verificar que cada vez que el usuario escribe en algun EditText el valor del otro EditText sea menor(para el min value) o mayor(para el max value)
	private class PriceTextWatcher implements TextWatcher {
		
		private EditText editText;
		private boolean isMaxValue;

		public PriceTextWatcher(EditText editText, boolean isMaxValue) {
			
			this.editText = editText;
			this.isMaxValue = isMaxValue;
		}
		
		@Override
		public void afterTextChanged(Editable s) {

			// OK is enabled when both fields hold numbers with the maximum strictly above the
			// minimum, or when exactly one field is filled; both empty disables it. For example
			// min 100 and max 100 disables it, min 100 and max 500 enables it, and min 100 with an
			// empty max enables it.
			boolean isValidInput = false;
			String inputText = s.toString();
			String otherInputText = editText.getText().toString();
			
			if (inputText.length() > 0 && otherInputText.length() > 0) {
				
				Long inputValue = Long.parseLong(inputText);
				Long otherInputValue = Long.parseLong(otherInputText);
				
				if (this.isMaxValue) {
					isValidInput = inputValue > otherInputValue ? true : false; 
				} else {
					isValidInput = inputValue < otherInputValue ? true : false;
				}
				
			} else {
				isValidInput = (inputText.length()>0 || otherInputText.length()>0) ? true : false;
			}
			// Uses the outer mRangeDialog, the range dialog most recently shown by this listener.
			mRangeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(isValidInput);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) { }
	
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }
	}
}
