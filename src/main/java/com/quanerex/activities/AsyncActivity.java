/*
 * Declares what asynchronous work may ask of an activity: the application and progress-dialog
 * control.
 */
package com.quanerex.activities;

import com.quanerex.MainApplication;

public interface AsyncActivity {
	
	MainApplication getApplicationContext();
	
	void showProgressDialog(CharSequence string);

	void showLoadingProgressDialog();

	void dismissProgressDialog();
}
