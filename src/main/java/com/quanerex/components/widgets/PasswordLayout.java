/*
 * Inflates a password field with a show/hide button and wires one PasswordListener to the button's
 * clicks, the field's focus changes and the button's layout passes.
 */
package com.quanerex.components.widgets;

import android.content.Context;
import android.text.InputFilter;
import android.text.method.HideReturnsTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.quanerex.R;
import com.quanerex.components.dialogs.PasswordListener;

public class PasswordLayout extends RelativeLayout {

	EditText passwordEdittext;
	Button showHideButton;
	
	public PasswordLayout(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.password_layout, this, true);
		init();
	}
	
	public PasswordLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.password_layout, this, true);
		init();
	}
	
	public PasswordLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.password_layout, this, true);
		init();
	}

	private void init() {
		
		passwordEdittext = (EditText) findViewById(R.id.password_edittext);
		showHideButton = (Button) findViewById(R.id.password_show_button);
		
		// AllCaps applies only to text set after this call, so the label already inflated from the
		// layout is uppercased by hand.
		showHideButton.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
		showHideButton.setText(showHideButton.getText().toString().toUpperCase());
		
		// One listener instance receives all three kinds of events, so any state it keeps about
		// the field is shared among them.
		PasswordListener listener = new PasswordListener(passwordEdittext, showHideButton, getContext());

		showHideButton.setOnClickListener(listener);
		passwordEdittext.setOnFocusChangeListener(listener);
		ViewTreeObserver vto = showHideButton.getViewTreeObserver();
    	vto.addOnGlobalLayoutListener(listener);
    	
    	// HideReturnsTransformationMethod only turns carriage returns into spaces, so the field
    	// starts out showing the typed characters in plain form.
    	passwordEdittext.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			
	}
	
	

}
