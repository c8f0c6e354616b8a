/*
 * Shows the user's profile and addresses in one MyAccountFragment and keeps the cached UserProfile
 * in step with the address add and edit screens. The profile is fetched through UserProfileService
 * on first creation and kept in the instance state across recreation. After each load or address
 * result it is pushed to the fragment, which also serves as the listener. Address screens are
 * started for result, and the add, modify or delete extras they return are applied to the cached
 * profile before the fragment is refreshed.
 */
package com.quanerex.activities.myaccount;

import android.content.Intent;
import android.os.Bundle;

import com.quanerex.R;
import com.quanerex.activities.AbstractActivity;
import com.quanerex.activities.myaccount.addresses.MyAccountAddUserAddressActivity;
import com.quanerex.activities.myaccount.addresses.MyAccountModifyUserAddressActivity;
import com.quanerex.activities.myaccount.addresses.fragments.OnAccountDataSelectedInterface;
import com.quanerex.activities.myaccount.fragments.MyAccountFragment;
import com.quanerex.activities.myaccount.interfaces.UserProfileListener;
import com.quanerex.api.ServiceManager;
import com.quanerex.api.users.UserAddressService;
import com.quanerex.api.users.UserProfileService;
import com.quanerex.api.users.UserProfileServiceInterface;
import com.quanerex.dto.generic.UserAddress;
import com.quanerex.dto.profile.UserProfile;
import com.quanerex.android.logging.Log;

public class MyAccountActivity extends AbstractActivity implements OnAccountDataSelectedInterface, UserProfileServiceInterface {

	private final static String MY_ACCOUNT_FRAGMENT = "MY_ACCOUNT_FRAGMENT";
	private final static String USER_PROFILE = "USER_PROFILE";
	
	/**
	 * One request code serves both address screens; onActivityResult branches on the result code
	 * instead.
	 */
	private final static int ACCOUNT_DATA_REQ_CODE = 30;
	
	private MyAccountFragment currentFragment;
	
	/**
	 * The same object as currentFragment, held under its listener type.
	 */
	private UserProfileListener mUserProfileServiceListener;
	
	private UserProfile mUserProfile;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_fragment_container_template);
		
		// currentFragment is null on every new instance, so this runs on every onCreate, including
		// after recreation.
		if(currentFragment == null){
			currentFragment = (MyAccountFragment) getFragment(MyAccountFragment.class, MY_ACCOUNT_FRAGMENT);
			mUserProfileServiceListener = currentFragment;
		}
		
		// After recreation the profile comes from the saved state, and the fragment is neither
		// added again nor refetched.
		if (savedInstanceState != null) {
			mUserProfile = (UserProfile) savedInstanceState.getSerializable(USER_PROFILE);
		} else {
		    super.addFragment(R.id.fragment_container, currentFragment, MY_ACCOUNT_FRAGMENT);
			startGetBuyerProfile();
		}
		
		setActionBarTitle(R.string.profile_title);

	}

    @Override
    protected void onSaveInstanceState( Bundle outState ) {
    	outState.putSerializable(USER_PROFILE, mUserProfile);
    	super.onSaveInstanceState(outState);
    }

	/**
	 * Ask for user address
	 */
	private void startGetBuyerProfile() {
		ServiceManager mgr = ServiceManager.getInstance();
		if(!mgr.isServiceCallPendingForClass(this, UserAddressService.class)) {
			new UserProfileService().get(this);
		}
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		// 109 carries a newly added address and 111 a modified or deleted one. Only one of the two
		// extras is applied, and the modified address takes precedence.
		switch (resultCode) {
			case 109:
				UserAddress newAddress = (UserAddress) data.getSerializableExtra("NEW_ADDRESS_ADDED");
				if (newAddress != null) {
					mUserProfile.addAddress(newAddress);
				}
				break;
			case 111:
				final UserAddress modifAddr = (UserAddress) data.getSerializableExtra("MODIFIED_ADDRESS");
				if (modifAddr != null) {
					mUserProfile.updateAddress(modifAddr);
				} else {
					final UserAddress deletedAddress = (UserAddress) data.getSerializableExtra("DELETED_ADDRESS");
					if (deletedAddress != null) {
						mUserProfile.deleteAddress(deletedAddress);
					}
				}
				break;
	        default:
	        	super.onActivityResult(requestCode, resultCode,data);
	            break;
		}
		// The fragment is refreshed after every result, including results passed to the
		// superclass.
		if (mUserProfileServiceListener != null)
			mUserProfileServiceListener.onUserProfileLoaderFinished(mUserProfile);
	}
	
	@Override
	public void onAddressOptionSelected(final UserAddress address) {
			Intent intent = new Intent();
			intent.putExtra("USER_ADDRESS_TO_MODIFY", address);
			// Delete is offered only when the user has more than one address, so the last address
			// cannot be removed from that screen.
			intent.putExtra("SHOW_DELETE_BUTTON", mUserProfile.getAddresses().length > 1);
			intent.setClass(MyAccountActivity.this, MyAccountModifyUserAddressActivity.class);
			MyAccountActivity.this.startActivityForResult(intent, ACCOUNT_DATA_REQ_CODE);
	}

	@Override
	public void onNewAddressOptionSelected() {
		Intent intent = new Intent();
		intent.setClass(MyAccountActivity.this, MyAccountAddUserAddressActivity.class);
		MyAccountActivity.this.startActivityForResult(intent, ACCOUNT_DATA_REQ_CODE);
	}

	@Override 
	public void onGetUserProfileSuccess(final UserProfile userProfile) {
		mUserProfile = userProfile;
		if(mUserProfileServiceListener != null){
			mUserProfileServiceListener.onUserProfileLoaderFinished(mUserProfile);
		}
	}

	@Override
	public void onGetUserProfileFailure(final String error) {
		Log.e(TAG,"Error onGetUserProfileFailure");
		// Shows a full-screen error, whose retry action is the runnable from getErrorCallback.
		super.showFullscreenError(null, true);
	}

	@Override
	protected Runnable getErrorCallback(){
    	// Retry clears the error view and requests the profile again.
    	return new Runnable() {
			@Override
			public void run() {
				MyAccountActivity.this.removeErrorView();
				MyAccountActivity.this.startGetBuyerProfile();
			}
		};
    }
	
}
