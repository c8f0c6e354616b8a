/*
 * Home screen that hosts HomeFragment in the home_recent_searches container and a SearchView in
 * the action bar. On a fresh start with SHOULD_LOGOUT present, it logs the user out. It keeps the
 * fragment as its login listener, so login and register results reach the fragment before the base
 * class handles them. On resume, a user with a non-empty nickname triggers ASOManager's rate
 * check, whose callback may show the rating dialog. The fragment drives login, register, search
 * and app start through the interface callbacks.
 */
package com.quanerex.activities;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.activities.aso.ASORateDialogFragment;
import com.quanerex.activities.home.HomeFragmentInterface;
import com.quanerex.activities.home.SplashFragmentListener;
import com.quanerex.activities.myaccount.RegisterAbstractActivity;
import com.quanerex.activities.myaccount.RegisterActivity;
import com.quanerex.android.authentication.core.AuthenticationManager;
import com.quanerex.aso.ASOManager;
import com.quanerex.components.dialogs.CountryDialogFragment;
import com.quanerex.components.dialogs.LoginDialog;
import com.quanerex.services.CountryConfig;
import com.lanrolin.activities.home.HomeFragment;

/**
 * This Activity display the initial Screen to the user.
 *
 * This activity has a parameter called SHOULD_LOGOUT, to log the user out.
 *
 */

public class SplashActivity extends AbstractActivity implements HomeFragmentInterface, SplashFragmentListener, ASOManager.ASOManagerCallback, CountryDialogFragment.CountryDialogFragmentListener
{
	/**
	 * Set in setupSearchView and read by OnShowSearchView; it stays null until the options menu
	 * has been created.
	 */
	private Menu mMenu;
	private LoginDialog.OnLoginDismissListener mLoginListener;

	int showViewId = 1;
		
	@Override
    protected void onCreate(final Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        setContentView(R.layout.home);

        checkVersion();

		int shouldLogout = getIntent().getIntExtra("SHOULD_LOGOUT", -1);
        // Any SHOULD_LOGOUT value other than -1 logs out; this is skipped when there is saved
        // state, so a recreation does not log out again.
        if (shouldLogout != -1 && savedInstanceState == null){
            logout();
        }

        Fragment fragment = getHomeFragment();
		// The fragment found or created must implement OnLoginDismissListener, or this cast throws
		// ClassCastException.
		mLoginListener = (LoginDialog.OnLoginDismissListener)fragment;

		getSupportActionBar().show();

		setActionBarTitle(CountryConfig.getInstance().getStringByCountry(
				R.string.splash_action_bar_title, getApplicationContext()));
    }

	/**
	 * Reuses the fragment the FragmentManager restored after recreation and adds a new one only
	 * when none exists, so a rotation does not stack two copies.
	 */
	private synchronized Fragment getHomeFragment() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.home_recent_searches);
		if (fragment == null) {
			fragment = new HomeFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.home_recent_searches, fragment).commit();
		}

		return fragment;
	}

    @Override
    protected void onResume() {

        super.onResume();

    	// shouldDisplaySplash is true when the nickname is empty, so only a user with a nickname
    	// gets the rate check.
    	boolean shouldDisplaySplash = shouldDisplaySplash();

    	if(!shouldDisplaySplash) {
    		ASOManager.getInstance().checkRateAllowed(this);
    	}
    	
    }
    
    private void logout() {
        // The drawer title and notifications are cleared before the session is invalidated.
        clearDrawerTitle();
        disableNotifications();
        AuthenticationManager.getInstance().invalidateActiveSession();
    }
    

	/**
	 * ASOManager.ASOManagerCallback 
	 */
	@Override
	public void checkFinished(boolean shouldDisplayRate) {
		   // Shows the dialog only while the activity is still resumed and no dialog tagged RATE
		   // exists, which keeps a second rate dialog from stacking.
		   if(shouldDisplayRate && isActivityResumed() && getSupportFragmentManager().findFragmentByTag("RATE") == null) {
	        	ASORateDialogFragment dialog = new ASORateDialogFragment();
	            dialog.show(getSupportFragmentManager(), "RATE");
	        }
	}
	
	public static boolean shouldDisplaySplash() {
		
		// Is the nickname is empty or not.
		return TextUtils.isEmpty(AuthenticationManager.getInstance().getActiveSession().getNickname())?true:false;
	    
	}

	private void setupSearchView(Menu menu) {

		mMenu = menu;

		// Associate searchable configuration with the SearchView
		MenuItem searchItem = menu.findItem(R.id.search);
		SearchManager searchManager =
				(SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView mSearchView =
				(SearchView) searchItem.getActionView();

		if (mSearchView != null) {

			mSearchView.setSearchableInfo(
					searchManager.getSearchableInfo(getComponentName()));

		}

		mSearchView.setQueryHint(getResources().getString(R.string.searchview_hint));
		SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
		mSearchView.setSearchableInfo(info);

		// Changes Textcolor for SearchView
		TextView searchText = (TextView) mSearchView.findViewById(R.id.search_src_text);
		searchText.setTextColor(getResources().getColor(R.color.actionbar_search_text));
		
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				
				// Returning false after collapsing lets the SearchView still perform its default
				// submit to the searchable activity.
				menu.findItem(R.id.search).collapseActionView();
				
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});

		mSearchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

			@Override
			public boolean onSuggestionSelect(int position) {
				return false;
			}

			@Override
			public boolean onSuggestionClick(int position) {
				
				// Returning false lets the SearchView launch the selected suggestion as usual.
				menu.findItem(R.id.search).collapseActionView();

				return false;
			}
		});

	}
	
		
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.home_menu, menu);
        
        setupSearchView(menu);
        
         return true;
    }
    
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }


	@Override
	public void OnLogin() {
		
		validateToken(true,ViewFrom.HOME);
	}

	@Override
	public void OnShowSearchView() {
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		MenuItem mSearchView=mMenu.findItem(R.id.search);
		
		// An expanded view with no keyboard attached is collapsed first, so the expand below opens
		// it again.
		if(mSearchView.isActionViewExpanded() && !imm.isAcceptingText()){
			
			mSearchView.collapseActionView();
		}
		
 		mMenu.findItem(R.id.search).expandActionView();
	}

	@Override
	public void onCountrySelected() {

		super.onCountrySelected();

		HomeFragment frag = (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.home_recent_searches);
		// The cast assumes the home container holds a HomeFragment, which getHomeFragment places
		// there.
		frag.onCountrySelected();

	}
	
	@Override
	public void onLoginResult(LoginDialog.LoginResult result) {
		// The fragment is notified before the base class handles the result.
		mLoginListener.onLoginResult(result);
		super.onLoginResult(result);
	}
	
	@Override
	protected void onRegisterResult(RegisterAbstractActivity.RegisterResult result, LoginRequestCode requestCode, Intent data) {

		// A register result reaches the fragment as a login result with null.
		mLoginListener.onLoginResult(null);

		super.onRegisterResult(result, requestCode, data);
	}

	@Override
	public void startRegister() {
		Intent i = new Intent(this, RegisterActivity.class);
		i.putExtra("REGISTERED_SHOW_CONGRATS_WITH_ADD_ADDRESS", false);

		// Started for a result so the outcome of registration comes back to this activity.
		startActivityForResult(i, 232);
	}

	@Override
	public void startLogin() {
		showLoginDialog(ViewFrom.HOME);
	}

	@Override
	public void startApp() {
		// Invalidating rebuilds the options menu, so onCreateOptionsMenu and setupSearchView run
		// again.
		invalidateOptionsMenu();
	}
}
