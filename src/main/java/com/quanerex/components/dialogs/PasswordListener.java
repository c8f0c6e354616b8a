/*
 * Handles a password field and its show/hide button: clicks on the button switch between masked
 * and plain text, focus on the field makes the button visible, and each layout pass widens the
 * field's right padding so text does not run under the button. The constructor registers none of
 * these, so the caller must attach the instance as the button's click listener, the field's focus
 * listener and a global layout listener. The toggle state lives only in the button's label.
 */
package com.quanerex.components.dialogs;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;

import com.quanerex.R;

/**
 * This listener is to manage the visibility of the password and its mask.
 * 
 *
 */
public class PasswordListener implements View.OnClickListener, View.OnFocusChangeListener, ViewTreeObserver.OnGlobalLayoutListener {

	private EditText password;
	private Button passwordButton;
	private String showText;
	private String hideText;
	private Context context;

	/**
	 * 
	 * @param e Password EditText
	 * @param b Show/hide password button.
	 * @param ctx Context
	 */
	public PasswordListener(EditText e, Button b, Context ctx) {
		password = e;
		passwordButton = b;
		showText = ctx.getString(R.string.login_password_show);
		hideText = ctx.getString(R.string.login_password_hide);
		context = ctx;

		// The button starts invisible and is shown at once only if the field already has focus.
		passwordButton.setVisibility(View.INVISIBLE);
		showButtonOnFocused(password.isFocused());
	}


	public void onClick(View v) {
		// The label is compared without regard to case: while it reads the show text, a click
		// reveals the password and switches the label to the hide text; any other label masks it
		// again.
		if(passwordButton.getText().toString().equalsIgnoreCase(showText)){
			// Show password
			password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			passwordButton.setText(hideText);
		}else{
			// Hide password
			password.setTransformationMethod(PasswordTransformationMethod.getInstance());
			passwordButton.setText(showText);
		}

		// Move the cursor to the end
		password.setSelection(password.getText().length()); 
	}

	private void showButtonOnFocused(boolean focus){
		// Only ever shows the button; losing focus does not hide it again.
		if(focus){
			passwordButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onFocusChange(View view, boolean focus) {
		showButtonOnFocused(focus);
	}

	@Override
	public void onGlobalLayout() {		
		final int margin = 2;
		final float scale = context.getResources().getDisplayMetrics().density;
		// Converts a 2 dp gap to pixels; for example, density 2.0 gives 4 px, so a 120 px button
		// makes the right padding 124 px.
		int internalMargin = Math.round(margin * scale);
		password.setPadding(password.getPaddingLeft(), 
				password.getPaddingTop(), 
				passwordButton.getWidth() + internalMargin, 
				password.getPaddingBottom());
	}
	
}
