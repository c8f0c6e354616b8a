/*
 * Lets a host show or hide the photo guide view.
 */
package com.quanerex.activities.syi.classifieds.photoguide;

public interface PhotoGuideListener {

	void show();
	void hide();

}
