/*
 * Callbacks through which a splash fragment asks its host to start the app, registration or login.
 */
package com.quanerex.activities.home;

public interface SplashFragmentListener {
	
	void startApp();
	void startRegister();
	void startLogin();
	
}
