/*
 * Collects and validates the listing price and currency for the sell flow, leaving the currency
 * list, forced decimals and per-category extra work to subclasses. onCreateView wires the price
 * field, currency picker and continue button, and both filled-in data and the currency setup
 * depend on cur already being set. Edits pass through DecimalDigitsInputFilter when decimals are
 * allowed, and through PriceTextWatcher, which adds grouping separators when they are not.
 * Choosing a currency rewrites the typed text to suit that currency's decimals. The continue
 * button or the keyboard's action key runs validateData, which stores the price on the ItemToList
 * only when it is valid.
 */
package com.quanerex.activities.syi;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.activities.syi.cross.AbstractCrossSellFragment;
import com.quanerex.dto.generic.Currency;
import com.quanerex.dto.syi.ItemToList;
import com.quanerex.services.CountryConfig;
import com.quanerex.services.CurrenciesService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public abstract class SellAbstractPriceFragment extends AbstractCrossSellFragment {
    private EditText mPriceEt;
    private Spinner mCurrencySp;
    private TextView mCurrencyTv;
    private Button mButton;
    
    ArrayList<String> mCurrencies;
    
    private Currency cur;
    
    /**
     * Upper bound shared by validateData, which rejects anything larger, and the text watcher,
     * which stops reformatting at or above it.
     */
    private static final long MAX_PRICE = 9999999999L;

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The price layout is inflated without a parent, so the fragment's container plays no part
        // in its layout params.
        View quantityView = inflater.inflate(R.layout.syi_form_price, null);
        mPriceEt = (EditText) quantityView.findViewById(R.id.syi_form_price);
        // The watcher is attached before completeDataFromObject fills the field, so a stored price
        // is reformatted like typed input.
        mPriceEt.addTextChangedListener(new PriceTextWatcher());
        mPriceEt.setOnEditorActionListener(onEnterContinue);
        mPriceEt.setEnabled(isEditableField());
        
        mButton = (Button) quantityView.findViewById(R.id.syi_continue);
        mButton.setOnClickListener(continueClick);
        // Starts disabled, and PriceTextWatcher.afterTextChanged or a currency change turns it on
        // once the price or currency counts as modified.
        mButton.setEnabled(false);
        
        mCurrencySp = (Spinner) quantityView.findViewById(R.id.syi_form_price_currency_spinner);
        mCurrencySp.setEnabled(isEditableField());
        
        mCurrencyTv = (TextView) quantityView.findViewById(R.id.syi_form_price_currency);
        
        ((TextView) quantityView.findViewById(R.id.syi_form_price_currency)).setText(CurrenciesService.getCurrency(CountryConfig.getInstance().getDefaultCurrencyId()).getSymbol());
        
        // cur must be set before completeDataFromObject: filling the field fires the watcher,
        // which calls isDecimalPermited and reads cur.
        if (cur == null){
            cur = CurrenciesService.getCurrency(CountryConfig.getInstance().getDefaultCurrencyId());
        }
        
        completeDataFromObject();
        configureCurrency();
        
        // The filter is installed after the stored price is written, so that text never passes
        // through the digit checks.
        mPriceEt.setFilters( new InputFilter[] { new DecimalDigitsInputFilter(10,2)});
        
        return quantityView;
    }

    
    
    /**
     * With more than one currency a spinner is shown, preselected on the entry whose symbol
     * matches the item's currency; with one currency the default currency's symbol is shown as
     * plain text. Both paths switch the field to whole-number input when the currency has no
     * decimals.
     */
    private void configureCurrency() {

        mCurrencies = getCurrenciesList();
        
        if (mCurrencies.size() > 1){
            mCurrencySp.setVisibility(View.VISIBLE);
            mCurrencyTv.setVisibility(View.GONE);
            
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            
            // pos stays 0 when no symbol matches, so the spinner then opens on the first currency.
            int pos = 0;
            int i = 0;

            for(String currencyId: mCurrencies) {
                adapter.add(CurrenciesService.getCurrency(currencyId).getSymbol());
                if (CurrenciesService.getCurrency(currencyId).getSymbol().equals(CurrenciesService .getCurrency(getItemToList().getCurrencyId()).getSymbol())){
                    pos = i;
                }
                i++;
            }
    
            mCurrencySp.setAdapter(adapter);
            mCurrencySp.setSelection(pos);

            mCurrencySp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Read before cur is replaced, so it reflects the currency being left and
                    // tells whether the current text can still contain separators.
                    boolean hadDecimals = isDecimalPermited();
                    cur = CurrenciesService.getCurrency(mCurrencies.get(position));
                    getItemToList().setCurrencyId(cur.getId());
                   
                    if (!isDecimalPermited()){
                        mPriceEt.setInputType(InputType.TYPE_CLASS_NUMBER);
                        if (!StringUtils.isEmpty(mPriceEt.getText())){
                           
                            // Coming from a currency without decimals, every comma and dot is
                            // removed, so the remaining digits parse as a whole number.
                            String cleanString = hadDecimals ? mPriceEt.getText().toString() : mPriceEt.getText().toString().replaceAll("[,,.]", "");
                            
                            BigDecimal roundedPrice = new BigDecimal(cleanString);
                            
                            // Truncates toward zero instead of rounding: switching "12.99" to a
                            // currency without decimals leaves "12".
                            BigDecimal truncated = roundedPrice.setScale(0,RoundingMode.DOWN);
                            
                            mPriceEt.setText(truncated.toString());
                        }
                        
                    }else{
                     
                        // Strips any grouping separators the whole-number formatter inserted
                        // before decimal input is turned back on.
                        String cleanString = hadDecimals ? mPriceEt.getText().toString() : mPriceEt.getText().toString().replaceAll("[,,.]", "");
                        mPriceEt.setText(cleanString);
                        mPriceEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    }
                    // Either change is enough, so picking a new currency in the modify flow
                    // enables continue even when the price is unchanged.
                    mButton.setEnabled(isPriceModified(mPriceEt.getEditableText()) || isCurrModified(cur.getId()));
                    }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
                
        }else{
            mCurrencySp.setVisibility(View.GONE);
            mCurrencyTv.setVisibility(View.VISIBLE);
            // The item's stored currency is not consulted here; the single-currency path always
            // uses the country default.
            cur = CurrenciesService.getCurrency(CountryConfig.getInstance().getDefaultCurrencyId());
            mCurrencyTv.setText(cur.getSymbol());
            
            if (!isDecimalPermited()){
                mPriceEt.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        }
    }
  
    private void completeDataFromObject() {
        ItemToList itemToList = getItemToList();
        if (itemToList != null && itemToList.getPrice() != null) {
            mPriceEt.setText(itemToList.getPrice().toString());
        }
    }
    
    /**
     * Returns the parsed price, or null after setting an error on the field when the item is
     * missing, the text is empty, the value is under 1 or above MAX_PRICE, or the modify-flow
     * checks fail. It does not store the price itself.
     */
    protected BigDecimal validateData() {
        BigDecimal price;
        ItemToList itemToList = getItemToList();
        if (itemToList == null) {
            price = null;
        }else{
            String priceStr = mPriceEt.getText().toString();      

            if (StringUtils.isEmpty(priceStr)) {
                mPriceEt.setError(getString(R.string.syi_price_mandatory_error));
                price = null;
            } else {
                try{
                
                    // Without decimals, dots and commas are grouping separators from
                    // PriceTextWatcher, so "1.234" becomes 1234.
                    if (!isDecimalPermited()){
                        priceStr = priceStr.replaceAll("[,,.]", "");
                    }
                    price = NumberUtils.createBigDecimal(priceStr);   
                    
                }catch (Exception e) {
                        
                    // Text that cannot be parsed becomes 0, which the next check rejects with the
                    // below-minimum error.
                    price = NumberUtils.createBigDecimal("0");
                }
                // Anything under one is rejected, so "0.5" shows the higher-price error.
                if (price.doubleValue() < 1){
                    mPriceEt.setError(getString(R.string.syi_price_higher_error));
                    price = null;
                }else if (price.doubleValue() > MAX_PRICE){
                    mPriceEt.setError(getString(R.string.syi_price_lower_error));
                    price = null;              
                }else{
                    mPriceEt.setError(null);
                    if (isOnModifyFlow()) {
                        if (!checkModifyValidations(mPriceEt)) {
                            price = null;
                        }
                    }
                }
            }
        }
  
        return price;
    }

    View.OnClickListener continueClick = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // The price goes onto the ItemToList only after it validates and the subclass's
            // shouldContinue agrees; doVerticalStuff then runs before the flow moves on.
            BigDecimal price = validateData();
            if (price != null && shouldContinue()) {
                getItemToList().setPrice(price);
                doVerticalStuff();
                mSellFlowListener.onShowNextStep();
            }
        }
    };
    
    
    protected abstract void doVerticalStuff();
    
    @Override
    public AbstractBackFragment.BackResult onBackPressed() {

        // The result is ignored: this only puts any error onto the field; leaving by back does not
        // save the price.
        validateData();
        
        return super.onBackPressed();
    }

    
    /**
     * Hook for subclasses to veto moving on after a valid price; the default always lets it
     * through.
     */
    protected boolean shouldContinue() {
        return true;
    }


    /**
     * When the currency has no decimals, turns each edit into a whole number with grouping
     * separators from CountryConfig, so "12345" becomes "12,345" with a comma separator. When
     * decimals are allowed it only updates the button.
     */
    private class PriceTextWatcher implements TextWatcher {
        /**
         * Last text this watcher wrote; matching it tells the watcher its own setText triggered
         * the call, and it is also what is shown when a value reaches MAX_PRICE.
         */
        private String current = "";

        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            
            if (!isDecimalPermited()){
                if(!s.toString().equals(current) &&  s.toString().length() > 0) {
                    // Detaching first keeps the setText below from re-entering onTextChanged.
                    mPriceEt.removeTextChangedListener(this);
                    
                    char groupingSeparator = CountryConfig.getInstance().getGroupingSeparator();
                    char decimalSeparator = CountryConfig.getInstance().getDecimalSeparator();
                    
                    String cleanString = s.toString().replaceAll("[,,.]", "");
                    
                    double parsed = Double.parseDouble(cleanString);
                    long parsedLong = Long.parseLong(cleanString);
                    DecimalFormat format = (DecimalFormat) DecimalFormat.getInstance();
                    
                    DecimalFormatSymbols custom = new DecimalFormatSymbols();
                    custom.setGroupingSeparator(groupingSeparator);
                    custom.setDecimalSeparator(decimalSeparator);
                    
                    format.setDecimalFormatSymbols(custom);
                 
                    // At or above MAX_PRICE, current keeps the previous formatted value, so the
                    // new digit is undone.
                    if (parsedLong < MAX_PRICE){
                        current = format.format(parsed);
                    }
                    
                    mPriceEt.setText(current);
                           
                    // Moves the cursor to the end, since the rewritten text can be longer than
                    // what was typed.
                    mPriceEt.setSelection(current.length());
                  
                    
                    mPriceEt.addTextChangedListener(this);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
         
            mButton.setEnabled(isPriceModified(s) || isCurrModified(cur.getId()));
        }
    };
    
    // Validates that price has the correct amount of digits
    private class DecimalDigitsInputFilter implements InputFilter { 
    
        Pattern mPattern; 
        
        /**
         * With (10, 2) the pattern allows up to 9 digits before an optional dot and up to 2 after
         * it, e.g. "123456789.99"; the empty string and a lone "." also match.
         */
        public DecimalDigitsInputFilter(int digitsBeforeZero,int digitsAfterZero) { 
            mPattern = Pattern.compile("[0-9]{0," + (digitsBeforeZero-1) + "}+((\\.[0-9]{0," + digitsAfterZero+"})?)||(\\.)?"); 
        } 
    
          
        @Override 
        public CharSequence filter(CharSequence source, int start, int end,Spanned dest, int dstart, int dend) { 

            if (isDecimalPermited()){
                // Builds the text as it would look after the edit, so the check applies to the
                // whole result and not just the inserted characters.
                String text = new StringBuilder(dest).insert(dstart, source, 0, source.length()) .toString(); 
    
                Matcher matcher = mPattern.matcher(text); 
          
                if(!matcher.matches()){ 
                    // An empty string drops the edit and null keeps it, so "12.345" is refused at
                    // its third decimal.
                    return ""; 
                } 
            }
            return null; 
        } 
      
    } 
    
    private boolean isDecimalPermited(){    
        // Decimals are allowed when the currency has decimal places or the subclass forces them.
        return cur.getDecimalPlaces() != 0 || shouldUseDecimals();
    }
    
    private boolean isPriceModified(Editable s){
        // Outside the modify flow any non-empty text counts; in the modify flow the field must
        // also be editable and differ from the item's stored price.
        return (!isOnModifyFlow() || (isEditableField() && isEditableModified(s, getItemToList().getPrice().toString()))) && s.toString().length() > 0;
    }
    
    private boolean isCurrModified(String currencyId){
        // Only in the modify flow: true when the chosen currency differs from that of the item
        // already listed.
        return isOnModifyFlow() && !getListedItem().getCurrencyId().equals(currencyId);
    }

    protected abstract ArrayList<String> getCurrenciesList();
    
    protected abstract boolean shouldUseDecimals();
    
    
    TextView.OnEditorActionListener onEnterContinue=new TextView.OnEditorActionListener() {
        
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Any editor action, not only Enter, runs the continue click and is consumed.
            continueClick.onClick(v);
            return true;
        }
    };
}
