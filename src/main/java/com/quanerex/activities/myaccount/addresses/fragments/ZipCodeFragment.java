/*
 * Collects a zip code, checks it against a pattern supplied by a subclass, and passes an accepted
 * value to the listener while the form fades out and a progress bar appears. The listener must be
 * set through setOnShippingZipCodeSettedListener before the view is created, because onCreateView
 * calls it at once and setUpLayout asks it for an optional header view. A value given to
 * setZipCodeToModify before the view is built prefills the field. When onInvalidZipCode is called,
 * the form is enabled again, faded back in and shows an error on the field.
 */
package com.quanerex.activities.myaccount.addresses.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.quanerex.R;
import com.quanerex.activities.AbstractFragment;
import com.quanerex.activities.myaccount.addresses.AbstractUserAddressActivity;
import com.quanerex.activities.myaccount.addresses.interfaces.OnShippingZipCodeSettedListener;
import com.quanerex.activities.myaccount.addresses.interfaces.OnZipCodeLoaderListener;

/**
 * Abstract fragment to take data to get Shipping User Address Data.
 *
 * @extends AbstractFragment
 */
public abstract class ZipCodeFragment extends AbstractFragment implements OnZipCodeLoaderListener  {

   /**
    * Listener to be called when this fragment is attached.
    */
   protected OnShippingZipCodeSettedListener mListener;

   /**
    * Field for zip code.
    */
   protected EditText zipEt;

   /**
    * Hosts the header view the listener returns; it is only made visible when that view is not
    * null.
    */
   private LinearLayout zipCodeHeader;

   /**
    * Layout that contains zip code form.
    */
   protected LinearLayout zipCodeForm;

   /**
    * Shown by startLoading and hidden again by stopLoading.
    */
   protected ProgressBar pBar;

   protected Button continueButton;

   /**
    * Read only while the view is being set up, so setting it after that does not change the field.
    */
   protected String mZipCodeToModify;

   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Notify activity that fragment was attached
      mListener.onShippingZipCodeAttached();

      View v =  inflater.inflate(R.layout.add_zipcode_form, container, false);
      setUpLayout(v);

      return v;
   }

   /**
    * Sets zipcode form layout.
    * @param view View that contains layout to be set up.
    */
   private void setUpLayout(View view){
      zipEt = (EditText) view.findViewById(R.id.zip_et);

      // With no value to modify, the field keeps whatever text the layout gives it.
      if(mZipCodeToModify != null){
    	  zipEt.setText(mZipCodeToModify);
      }

      zipCodeForm = (LinearLayout) view.findViewById(R.id.zipcode_form);
      pBar = (ProgressBar) view.findViewById(R.id.progress_bar);

      continueButton = (Button) view.findViewById(R.id.continue_bt);
      continueButton.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
        	InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
        		    Context.INPUT_METHOD_SERVICE);
        		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            setZipCode(zipEt.getText().toString());
          }
       });

      zipCodeHeader = (LinearLayout) view.findViewById(R.id.zip_code_header);
      View header = mListener.getZipCodeHeader();
      if(header != null){
    	  zipCodeHeader.addView(header);
    	  zipCodeHeader.setVisibility(View.VISIBLE);
      }
   }

   public void setOnShippingZipCodeSettedListener(OnShippingZipCodeSettedListener listener){
      mListener = listener;
   }

   /**
    * Gets zip code pattern.
    * @return Pattern to use in matches method with zip code data.
    */
   protected abstract String getZipCodePattern();

   private void setZipCode(String zipCode){
      // An empty value gets the required-data error. Any other value must match the whole pattern,
      // since String.matches does not accept partial matches: a pattern such as \d{5} rejects
      // 123456.
      if(zipCode.equals("")){
         zipEt.setError(getString(R.string.add_user_address_required_data));
         zipEt.requestFocus();
      } else if (zipCode.matches(getZipCodePattern())) {
          // The form stays disabled after this call until stopLoading runs, which here happens
          // only through onInvalidZipCode.
          mListener.onShippingZipCodeSetted(zipCode);
          startLoading();
      } else {
          zipEt.setError(getString(R.string.add_user_address_invalid_cep_message));
          zipEt.requestFocus();
      }
   }

   private void startLoading(){
      continueButton.setEnabled(false);
      zipEt.setEnabled(false);
      pBar.setVisibility(View.VISIBLE);
      // Fades the form to 15% opacity over one second. setFillAfter keeps it faded after the
      // animation ends, because the animation alone does not change the view's own alpha.
      Animation anim = new AlphaAnimation(1.0f, 0.15f);
      anim.setDuration(1000);
      anim.setFillAfter(true);
      zipCodeForm.startAnimation(anim);
   }

   private void stopLoading(){
      continueButton.setEnabled(true);
      zipEt.setEnabled(true);
      // Runs from the same 0.15 level that startLoading leaves, so the form returns to full
      // opacity.
      Animation anim = new AlphaAnimation(0.15f, 1.0f);
      anim.setDuration(1000);
      anim.setFillAfter(true);
      zipCodeForm.startAnimation(anim);
      pBar.setVisibility(View.GONE);
   }

   /**
    * Shows error message on field due to invalid zip code.
    */
   public void onInvalidZipCode(){
      stopLoading();
      zipEt.setError(getString(R.string.add_user_address_invalid_cep_message));
      zipEt.requestFocus();
   }

   protected String getAnalyticsPrefix(Activity activity) {
      // The cast requires the activity to be an AbstractUserAddressActivity; any other activity
      // throws ClassCastException.
      return ((AbstractUserAddressActivity)activity).getAnalyticsPrefix();
   }

	public void setZipCodeToModify(String zipCodeToModify) {
		this.mZipCodeToModify = zipCodeToModify;
	}

}
