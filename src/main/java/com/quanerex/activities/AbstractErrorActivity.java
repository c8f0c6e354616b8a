/*
 * Base activity for screens that can show an error layout. Subclasses build the layout in
 * setUpErrorView, which initControls calls, and implement retryError to try again.
 */
package com.quanerex.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

public abstract class AbstractErrorActivity  extends AbstractActivity {
	
	protected LinearLayout searchErrorView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	protected LinearLayout getSearchErrorView() {
		return searchErrorView;
	}
	
	protected void showErrorLayout(){
		// Does nothing until setSearchErrorView has supplied a layout.
		if(searchErrorView!=null)
			searchErrorView.setVisibility(View.VISIBLE);
	}
	
	protected void setSearchErrorView (LinearLayout searchErrorView) {
		this.searchErrorView = searchErrorView;
	}
	
	protected void initControls(){
		setUpErrorView();
	}

	protected abstract void setUpErrorView();
	
	protected abstract void retryError();
}
