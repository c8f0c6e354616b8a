/*
 * Lets a user view one saved address, edit it in a contextual action mode, or delete it, and hands
 * the outcome back to the caller. The address and the delete-button flag arrive as intent extras.
 * The form fragment gathers input and calls onUserAddressPerformSave or
 * onUserAddressPerformDelete, which start a UserAddressService request whose success and failure
 * callbacks land here. failure_cause records which step failed so getErrorCallback can retry that
 * step, and ConfigurationHolder carries the working state across configuration changes. Back press
 * and successful delete both finish with MY_ACCOUNT_MODIF_ADDRES_RESULT, told apart by a
 * MODIFIED_ADDRESS or DELETED_ADDRESS extra.
 */
package com.quanerex.activities.myaccount.addresses;

import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.quanerex.R;
import com.quanerex.activities.AbstractActivity;
import com.quanerex.activities.myaccount.addresses.dialogs.DeleteAddressDialogFragment;
import com.quanerex.activities.myaccount.addresses.interfaces.OnModifyInvalidAddressDialogListener;
import com.quanerex.activities.myaccount.addresses.interfaces.OnStatesLoaderListener;
import com.quanerex.activities.myaccount.addresses.interfaces.OnZipCodeLoaderListener;
import com.quanerex.android.authentication.core.AuthenticationManager;
import com.quanerex.api.countries.CountryService;
import com.quanerex.api.users.DeleteUserAddressServiceInterface;
import com.quanerex.api.users.ModifyUserAddressServiceInterface;
import com.quanerex.api.users.UserAddressService;
import com.quanerex.dto.generic.UserAddress;
import com.quanerex.dto.shipping.Destination;
import com.quanerex.services.CountryConfig;

public class MyAccountModifyUserAddressActivity extends AbstractUserAddressActivity implements OnModifyInvalidAddressDialogListener, DeleteUserAddressServiceInterface, ModifyUserAddressServiceInterface {
	
	/**
	 * Result code set for every result this activity returns, in place of RESULT_OK, so callers
	 * must compare against this value and then check which extra is present.
	 */
	public static final int MY_ACCOUNT_MODIF_ADDRES_RESULT = 111;

	/**
	 * Kept after inflation so hideMenu and showMenu can toggle items later; null until
	 * onCreateOptionsMenu has run.
	 */
	Menu mMenu;
	
	/**
	 * Read from the SHOW_DELETE_BUTTON extra, which defaults to true when absent.
	 */
	private boolean mShowDeleteButton = false;
	
	/**
	 * Set when the user taps the save item so that a successful save can finish the mode; null
	 * otherwise.
	 */
	ActionMode mActionMode = null;
	
	@Override
	protected void holdConfiguration(Bundle savedInstanceState) {
		// A retained holder exists only after a configuration change and takes priority over the
		// intent, so in-progress edits survive rotation.
		ConfigurationHolder data = (ConfigurationHolder)getLastCustomNonConfigurationInstance();
		if(data == null) {
			// With neither a holder nor a saved state this is a first launch, and the intent
			// extras seed the form.
			if(savedInstanceState == null) {
				setAddressToModify((UserAddress)getIntent().getSerializableExtra("USER_ADDRESS_TO_MODIFY"));
				mShowDeleteButton = getIntent().getBooleanExtra("SHOW_DELETE_BUTTON", true);
				showUserAddressForm(null, CountryConfig.getInstance().getSiteId(), true);
			}
		} else {
			mSettedZipCode = data.mSettedZipCode;
			mBuildedUserAddress = data.mCreatedUserAddress;
			mUserAddressToModify = data.mUserAddressToModify;
			mZipCodeListener = data.mZipCodeListener;
			mStateLoader = data.mStateLoader;
			mShowDeleteButton = data.mShowDeleteButton;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// After recreation the action mode is gone even if the fragment is still in write mode, so
		// the mode is restarted and the fields are re-enabled to match.
		if(savedInstanceState != null 
				&& getUserAddressFragment() != null 
				&& getUserAddressFragment().isWriteMode()) {
			startActionMode(mActionModeCallback);
			getUserAddressFragment().setFieldsToWriteMode();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.modif_address_menu, menu);
		mMenu = menu;
		
		// While the zip-code fragment is visible the modify items are hidden; the delete item is
		// made visible only outside that state and only when mShowDeleteButton is set.
		if(!isVisibleZipCodeFragment()) {
			if(mShowDeleteButton) {
				mMenu.findItem(R.id.modif_address_menu_delete_button).setVisible(true);				
			}
		} else {
			hideMenu();
		}
		return true;
	}
	
	@Override 
	public void onBackPressed(){
        Intent i = getIntent();
        // A value of -1 means the last zip lookup, save or delete succeeded, so the built address
        // is returned; after a failure the unchanged original goes back instead. Reusing the
        // launching intent sends its original extras back as well.
        if(failure_cause == -1) {
        	i.putExtra("MODIFIED_ADDRESS", mBuildedUserAddress);        	
        } else {
        	i.putExtra("MODIFIED_ADDRESS", mUserAddressToModify);
        }
        setResult(MY_ACCOUNT_MODIF_ADDRES_RESULT, i);
        finish();
    }

	@Override
	public void onModifyInvalidAddressAccepted() {
		// showZipCodeFragment reports whether it took over the screen; if it did, the zip step
		// drives what happens next and the menu is hidden, otherwise editing starts directly.
		boolean zipCodeFragmentShowed = showZipCodeFragment(true);
		if(zipCodeFragmentShowed) {
			hideMenu();
		} else {
			startActionMode(mActionModeCallback);
			getUserAddressFragment().setFieldsToWriteMode();
			showMenu();
		}
	}
	
	@Override
	public void onModifyInvalidAddressCancelled() {
		showMenu();		
	}

	@Override
	public void onZipCodeLoaderSuccess(Destination zip) {
		// Clearing the failure code means a later back press returns mBuildedUserAddress rather
		// than the original.
		failure_cause = -1;
		showAddressFormInWriteMode(zip);
	}

	/**
	 * Re-renders the form with the looked-up destination and enters write mode; the form call
	 * passes false here, unlike the initial display in holdConfiguration.
	 */
	private void showAddressFormInWriteMode(Destination zip) {
		showUserAddressForm(zip, CountryConfig.getInstance().getSiteId(), false);			
		startActionMode(mActionModeCallback);
		getUserAddressFragment().setFieldsToWriteMode();
		showMenu();
	}

	@Override
	public void onZipCodeLoaderFailure(String error) {
		// After a failed lookup the zip-code fragment is shown again with the modify items hidden,
		// so the user can enter the code again.
		hideMenu();
		showZipCodeFragment(true);
	}
	
	private boolean isValidAddress() {
		return mUserAddressToModify.isShippingReady();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case R.id.modif_address_menu_modif_button:
			handled = true;
			// An address that is not shipping-ready goes through the zip-code step first when that
			// fragment can be shown.
			if(isValidAddress()) {
				startActionMode(mActionModeCallback);
				getUserAddressFragment().setFieldsToWriteMode();
			} else {
				boolean zipCodeFragmentShowed = showZipCodeFragment(true);
				if(zipCodeFragmentShowed) {
					hideMenu();
					/** Ya se maneja el cambio de fragmento con el zip code **/
				} else {
					startActionMode(mActionModeCallback);
					getUserAddressFragment().setFieldsToWriteMode();
					showMenu();
				}
			}
			break;
		case R.id.modif_address_menu_delete_button:
			handled = true;
			// Default selling or buying addresses are never deleted from here; the user gets an
			// informational dialog instead, and other addresses start deletion through the
			// fragment.
			if(mUserAddressToModify.isDefaultSellingAddress() || mUserAddressToModify.isDefaultBuyingAddress()) {
				DeleteAddressDialogFragment deleteAddressFrag = new DeleteAddressDialogFragment();
				deleteAddressFrag.show(getSupportFragmentManager(), "DELETE_ADDRESS");
			} else {
				getUserAddressFragment().startDeletingUserAddress();
			}
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	@Override
	protected String getCurrentUserId() {
		return AuthenticationManager.getInstance().getUserId();
	}
	
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Snapshot of the working state handed to the framework across a configuration change and
		// read back in holdConfiguration.
		return new ConfigurationHolder(this);
	}
	
	@Override
	public void onModifyUserAddressSuccess(UserAddress address) {
		// restoreDefaultConfigActionBar finishes mActionMode, so this expects the save to have
		// been started from the action-mode save item. Both the fragment and the activity then
		// take the saved address, so later back presses and validity checks use it.
		restoreDefaultConfigActionBar();
		failure_cause = -1;
		hideProgressBarFadingContent();
		getUserAddressFragment().updateUserAddressPreferencesView(getUserAddressFragment().getView());
		getUserAddressFragment().setAddressToModify(address);
		mUserAddressToModify = address;
	}
	
	@Override
	public void onModifyUserAddressFailure(String errorMessage) {
		// Code 1 makes the retry on the error screen save mBuildedUserAddress again.
		failure_cause = 1;
		super.showFullscreenError(null, true);
	}

	@Override
	public void onDeleteUserAddressSuccess() {
		failure_cause = -1;
		Intent i = getIntent();
		// Returns the original address, not mBuildedUserAddress, under DELETED_ADDRESS with the
		// same result code as a back press.
		i.putExtra("DELETED_ADDRESS", mUserAddressToModify);
		setResult(MY_ACCOUNT_MODIF_ADDRES_RESULT, i);
		finish();
	}

	@Override
	public void onDeleteUserAddressFailure(String errorMessage) {
		// Code 3 makes the retry run the delete for mBuildedUserAddress again.
		failure_cause = 3;
		super.showFullscreenError(null, true);
	}
	
	@Override
	public void onUserAddressPerformSave(UserAddress buildedAddress) {
		// Stored so that a retry after failure and a back press after success both use this same
		// built address.
		mBuildedUserAddress = buildedAddress;
		new UserAddressService().save(this, mBuildedUserAddress, this);
	}

	@Override
	public void onUserAddressPerformDelete(UserAddress address) {
		// Stored in mBuildedUserAddress because the delete retry reads that field.
		mBuildedUserAddress = address;
		new UserAddressService().delete(this, mBuildedUserAddress);
	}

	@Override
	protected Runnable getErrorCallback() {
		Runnable runnable;
		// Maps failure_cause to the action run when the user leaves the full-screen error: -1 only
		// removes the error view, 0 requests the zip code for mSettedZipCode again, 1 saves again,
		// 2 reloads states when a loader exists, 3 deletes again, and any other value falls back
		// to the base class.
		switch(failure_cause) {
		case -1: // no failure
			runnable = new Runnable() {
				@Override
				public void run() {
					removeErrorView();
				}
			};
			break;
		case 0: // zip code failure
			runnable = new Runnable() {
				@Override
				public void run() {
					removeErrorView();
					new CountryService().getZipCode(MyAccountModifyUserAddressActivity.this, mSettedZipCode);
				}
			};
			break;
		case 1: // modify address failure
			runnable = new Runnable() {
				@Override
				public void run() {
					removeErrorView();
					new UserAddressService().save(MyAccountModifyUserAddressActivity.this, mBuildedUserAddress, MyAccountModifyUserAddressActivity.this);
				}
			};
			break;
		case 2: // states failure
			runnable = new Runnable() {
				@Override
				public void run() {
					removeErrorView();
					if(mStateLoader != null) {
						mStateLoader.reloadStates();
					}
				}
			};
			break;
		case 3: // delete address failure
			runnable = new Runnable() {
				@Override
				public void run() {
					removeErrorView();
					new UserAddressService().delete(MyAccountModifyUserAddressActivity.this, mBuildedUserAddress);
				}
			};
			break;
		default:
			runnable = super.getErrorCallback();
			break;
		}
		return runnable;
	}

	@Override
	public void onUserAddressAttached() {
		setActionBarTitle(R.string.modif_user_address_title);
	}
	
	@Override
	public String getAnalyticsPrefix() {
		return "MY_ACCOUNT";
	}
	
	private void hideMenu() {
		// The menu is null until onCreateOptionsMenu runs, so callbacks that arrive earlier leave
		// it untouched.
		if(mMenu != null) {
			mMenu.findItem(R.id.modif_address_menu_modif_button).setVisible(false);
			mMenu.findItem(R.id.modif_address_menu_modif_items_group).setVisible(false);				
		}
	}
	
	private void showMenu() {
		if(mMenu != null) {
			mMenu.findItem(R.id.modif_address_menu_modif_button).setVisible(true);
			mMenu.findItem(R.id.modif_address_menu_modif_items_group).setVisible(true);				
		}
	}
	
	/**
	 * Mirrors the activity's working fields one-to-one; mCreatedUserAddress holds
	 * mBuildedUserAddress.
	 */
	private class ConfigurationHolder extends AbstractActivity.AbstractConfigurationHolder {
		public String mSettedZipCode;
		public UserAddress mCreatedUserAddress;
		public UserAddress mUserAddressToModify;
		public OnZipCodeLoaderListener mZipCodeListener;
		public OnStatesLoaderListener mStateLoader;
		public boolean mShowDeleteButton;
		
		public ConfigurationHolder(MyAccountModifyUserAddressActivity activity) {
			super(activity);
			mSettedZipCode = activity.mSettedZipCode;
			mCreatedUserAddress = activity.mBuildedUserAddress;
			mUserAddressToModify = activity.mUserAddressToModify;
			mZipCodeListener = activity.mZipCodeListener;
			mStateLoader = activity.mStateLoader;
			mShowDeleteButton = activity.mShowDeleteButton;
		}
	}
	
	/**
	 * Drives write mode: its save item starts the fragment's save, and the mode is kept in
	 * mActionMode until a successful save finishes it.
	 */
	public ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

		// Called when the action mode is created; startActionMode() was called
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Inflate a menu resource providing context menu items
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.modif_address_context_menu, menu);
			return true;
		}

		// Called each time the action mode is shown. Always called after onCreateActionMode, but
		// may be called multiple times if the mode is invalidated.
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false; // Return false if nothing is done
		}

		// Called when the user selects a contextual menu item
		@Override
		public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
			boolean returnValue = false;
			switch (item.getItemId()) {
				case R.id.modif_address_context_menu_modif_button:
					returnValue = true;
					getUserAddressFragment().startSavingUserAddress();
					// Stored so that restoreDefaultConfigActionBar can finish this mode once the
					// save succeeds.
					mActionMode = mode;
					break;
				default:
					break;
			}
			return returnValue;
		}

		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode mode) {
		}
	};

	/**
	 * Returns from editing to display by making the fields read-only, finishing and clearing the
	 * action mode, and showing the modify items; requires mActionMode to be set.
	 */
	private void restoreDefaultConfigActionBar() {
		getUserAddressFragment().setFieldsToReadOnlyMode();
		mActionMode.finish();
		mActionMode = null;
		showMenu();
	}
}
