/*
 * Drives the classifieds sell flow around one ClassifiedsList, mList, which holds the flow's state
 * and is exposed to step fragments through the SellClassifiedsFlowListener methods, most of which
 * just read or write it. mList and the modify-flow currencies survive recreation through the saved
 * instance state. Two runnables do the slow work: one fetches the user's saved addresses and picks
 * one as the listing location, the other geocodes the typed address into candidate locations. On
 * success each calls onShowNextStep. On failure each registers itself as runnableToExecuteOnError,
 * so retrying from the fullscreen error runs the same work again.
 */
package com.quanerex.activities.syi.classifieds;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;

import com.quanerex.R;
import com.quanerex.activities.syi.AbstractSellFragment;
import com.quanerex.activities.syi.SellFlowActivity;
import com.quanerex.activities.syi.flow.FlowStep;
import com.quanerex.api.users.UserRequests;
import com.quanerex.dto.generic.Category;
import com.quanerex.dto.generic.Location;
import com.quanerex.dto.generic.UserAddress;
import com.quanerex.dto.item.Item;
import com.quanerex.dto.syi.CategoriesSearch;
import com.quanerex.dto.syi.SellAttributesFlowFragment;
import com.quanerex.dto.syi.classifieds.AddressLocation;
import com.quanerex.dto.syi.classifieds.ClassifiedLocation;
import com.quanerex.dto.syi.classifieds.ClassifiedsList;
import com.quanerex.util.ClassifiedsListUtils;
import com.quanerex.android.logging.Log;
import com.octo.android.robospice.exception.RequestCancelledException;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.List;
import java.util.Locale;
import java.util.Stack;

public abstract class SellClassifiedsFlowActivity extends
        SellFlowActivity implements SellFlowActivity.CategorySelectionListener,
        SellClassifiedsFlowListener

{

    /**
     * Runnables for Error MANAGE_CALL MECHANISM
     */
    protected Runnable UserAddressRunnable = new Runnable() {
        @Override
        public void run() {
            removeErrorView();
            if (mList.getLocatedUserAddresses() == null) {
                showProgressBarFadingContent();
                UserRequests.RequestUserAddress mMeProfileRequest = new UserRequests.RequestUserAddress();
                UserAddressRequestListener listener = new UserAddressRequestListener();
                mCurrentRequest = mMeProfileRequest;
                getSpiceManager().execute(mCurrentRequest, REQUEST_USER_ADDRESS, -1, listener);
            } else {
                onShowNextStep();
            }
        }
    };

    /**
     * Skips the step when no Geocoder backend is present; otherwise turns the address built from
     * mList into at most three AddressLocation candidates.
     */
    protected Runnable AddressLocationSearch = new Runnable() {
        @Override
        public void run() {
            removeErrorView();
            if (!Geocoder.isPresent()) {
                onShowNextStep();
                return;
            }
            else
            {
                showProgressBarFadingContent();
                try
                {
                    String searchAddress = ClassifiedsListUtils.getSearchAddress(mList);
                    // getFromLocationName blocks until the lookup returns at most 3 matches; any
                    // exception it throws goes to the catch below.
                    List<Address> addresses = new Geocoder(
                            getApplicationContext(), Locale.getDefault())
                            .getFromLocationName(searchAddress, 3);
                    // The array matches the result count, so zero matches store an empty array.
                    // Example: two matches give two entries, with only index 0 selected.
                    AddressLocation[] addressesLocations = new AddressLocation[addresses
                            .size()];
                    for (int i = 0; i < addresses.size(); i++) {
                        addressesLocations[i] = new AddressLocation();
                        addressesLocations[i].setAddressLine(addresses.get(i)
                                .getAddressLine(0));
                        addressesLocations[i].setLongitude(addresses.get(i)
                                .getLongitude());
                        addressesLocations[i].setLatitude(addresses.get(i)
                                .getLatitude());
                        addressesLocations[i].setSelected(false);
                        if (i == 0) {
                            addressesLocations[i].setSelected(true);
                        }
                    }
                    mList.setLocatedAddresses(addressesLocations);
                    hideProgressBarFadingContent();
                    onShowNextStep();
                }
                catch (Exception e)
                {

                    // The runnable registers itself so the error screen's retry repeats this same
                    // search.
                    runnableToExecuteOnError = AddressLocationSearch;
                    hideProgressBarFadingContent();
                    showFullscreenError(null, true);
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Fragments Tags
     */
    protected final static String REQUEST_USER_ADDRESS = "REQUEST_USER_ADDRESS";
    protected final static String LOCATION_FRAGMENT = "LOCATION_FRAGMENT";
    protected final static String OPTIONAL_ATTRS_FRAGMENT = "OPTIONAL_ATTRS_FRAGMENT";
    protected final static String CONTACT_INFO_FRAGMENT = "CONTACT_INFO_FRAGMENT";
    protected final static String PHONE_FRAGMENT = "PHONE_FRAGMENT";
    protected final static String SKIP_FRAGMENT = "SKIP_FRAGMENT";
    protected final static String ADDRESS_LINE_FRAGMENT = "ADDRESS_LINE_FRAGMENT";
    protected final static String ADDRESS_SELECTION_FRAGMENT = "ADDRESS_SELECTION_FRAGMENT";
    protected final static String ADDRESS_LOCATION_FRAGMENT = "ADDRESS_LOCATION_FRAGMENT";
    protected final static String REQUIRED_ATTRS_FRAGMENT = "REQUIRED_ATTRS_FRAGMENT";
    /**
     * Bundle key for mModifyFlowCurrencies, used by both onCreate and onSaveInstanceState.
     */
    protected static final String SAVED_MODIFY_CURRENCIES = "SAVED_MODIFY_CURRENCIES";

    /**
     * Members
     */
    protected ClassifiedsList mList;
    protected String[] mModifyFlowCurrencies;

    /**
     * Makes the base flow create a ClassifiedsList, which the casts in onCreate depend on.
     */
    @Override
    protected com.quanerex.dto.syi.List getNewListInstance() {
        return new ClassifiedsList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(R.string.syi_default_classifieds_title);
        if (savedInstanceState != null) {
            // The "SAVED_LIST" key must match the one written in onSaveInstanceState.
            mList = (ClassifiedsList) savedInstanceState.getSerializable("SAVED_LIST");
            mModifyFlowCurrencies = savedInstanceState
                    .getStringArray(SAVED_MODIFY_CURRENCIES);
        } else {
            mList = (ClassifiedsList) getListInstance();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("SAVED_LIST", mList);
        outState.putStringArray(SAVED_MODIFY_CURRENCIES, mModifyFlowCurrencies);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void restoreSpiceRequests(String runnable) {
        // A pending request named after the RequestUserAddress class (case ignored) is restarted
        // through UserAddressRunnable, which skips the network call if addresses are already
        // located. Any other name goes to the superclass.
        if (runnable != null
                && runnable.equalsIgnoreCase(UserRequests.RequestUserAddress.class
                        .getName()))
            UserAddressRunnable.run();
        else {
            super.restoreSpiceRequests(runnable);
        }
    }

    @Override
    protected void setStepExtraData(AbstractSellFragment fragment, FlowStep.StepName stepType) {

        // Each of the three attribute steps casts the fragment to SellAttributesFlowFragment,
        // gives it the matching subset of the item attributes and tracks its own view path. A
        // fragment of another type at these steps throws ClassCastException.
        if (stepType == FlowStep.StepName.PRIMARY_ATTRIBUTES) {
            ((SellAttributesFlowFragment) fragment).setAttributes(
                    getItemAttributes().getRequired());
            trackSYIView("SYI/ATTR/REQUIRED");
        } else if (stepType == FlowStep.StepName.SECONDARY_ATTRIBUTES) {
            ((SellAttributesFlowFragment) fragment).setAttributes(
                    getItemAttributes().getOptional());
            trackSYIView("SYI/ATTR/OPTIONAL");
        } else if (stepType == FlowStep.StepName.CONTACT_INFO) {
            ((SellAttributesFlowFragment) fragment).setAttributes(getItemAttributes()
                    .getContactInfoAttributes());
            trackSYIView("SYI/ATTR/CONTACT_INFO");
        } else
            super.setStepExtraData(fragment, stepType);
    }

    @Override
    public Category getSelectedCategory() {
        return mList.getSelectedCategory();
    }

    @Override
    public String[] getModifyFlowCurrencies() {
        return mModifyFlowCurrencies;
    }

    @Override
    public void shouldShowOptionalAttributes(boolean shouldShowOptionalAttributes) {
        mList.setShouldShowOptionalAttributes(shouldShowOptionalAttributes);
    }

    @Override
    public void addClassifiedLocation(ClassifiedLocation classifiedLocation) {
        mList.addClassifiedLocation(classifiedLocation);
    }

    @Override
    public Stack<ClassifiedLocation> getClassifiedLocations() {
        return mList.getClassifiedLocations();
    }

    @Override
    public Location getLocation() {
        return mList.getItemToList().getLocation();
    }

    @Override
    public void startLocationFlow() {
        // Clears the temporal location before advancing, so the location step opens without a
        // previous temporary choice.
        mList.setTemporalLocation(null);
        onShowNextStep();
    }

    @Override
    public CategoriesSearch getCategoriesSearch() {
        return mList.getCategoriesSearch();
    }

    @Override
    public String getAutoDetectedLeaf() {

        // Always null in this class.
        return null;
    }

    @Override
    public void clearCategoriesSearch() {
        mList.setCategoriesSearch(null);
    }

    @Override
    public ClassifiedsList getClassifiedsList() {
        return mList;
    }

    @Override
    public void onCategorySelected(Category groupedCategory) {

        mList.setSelectedCategory(groupedCategory);
        // The category id is also written onto the item being listed, not only kept in mList.
        getItemToList().setCategoryId(groupedCategory.getId());

        // From the search step the flow advances. At any other step the current fragment is cast
        // to SellCategoryPreviewFragment and only its leaf is refreshed.
        if (getActualStep().getName() == FlowStep.StepName.CATEGORIES_SEARCH) {
            onShowNextStep();
        } else {
            ((SellCategoryPreviewFragment) currentFragment).updateLeaf();
        }
    }

    @Override
    public void setAddressStreetName(String addressStreetName) {
        mList.setAddressStreetName(addressStreetName);

    }

    @Override
    public void setAddressStreetNumber(int addressStreetNumber) {
        mList.setAddressStreetNumber(addressStreetNumber);
    }

    @Override
    public int getAddressStreetNumber() {
        return mList.getAddressStreetNumber();
    }

    @Override
    public String getAddressStreetName() {
        return mList.getAddressStreetName();
    }

    @Override
    public AddressLocation[] getLocatedAddresses() {
        return mList.getLocatedAddresses();
    }

    @Override
    public void clearLocatedAddresses() {
        mList.setLocatedAddresses(null);

    }

    @Override
    public void restartFlow() {
        super.restartFlow();
        // Runs the superclass restart first, then clears the list's session data.
        mList.clearSession();
    }

    @Override
    protected void restoreFlowState(Bundle savedInstanceState) {
        super.restoreFlowState(savedInstanceState);
        // The flag defaults to false, so the activity becomes the category listener again only
        // when the saved state asked for it.
        boolean restoreCategoryListener = savedInstanceState.getBoolean(
                "SAVED_RESTORE_CATEGORY_LISTENER", false);
        if (restoreCategoryListener) {
            mCategoryListener = this;
        }
    }

    @Override
    public void onStartCategoryTreeFlow(String topCategory,
            CategorySelectionListener listener) {
        // On the CATEGORY or CATEGORIES_SEARCH step, with no top category passed and no category
        // selected yet, the tree starts from getTopCategoryId(). In every other case topCategory
        // is passed on unchanged, null included.
        super.onStartCategoryTreeFlow(

        (getActualStep().getName() == FlowStep.StepName.CATEGORY || getActualStep().getName() == FlowStep.StepName.CATEGORIES_SEARCH)
                && topCategory == null && mList.getSelectedCategory() == null ? getTopCategoryId()
                : topCategory, listener
                );

    }

    private final class UserAddressRequestListener extends
            SYIGenericRequestListener<UserAddress[]> {

        @Override
        public void onClientRequestFailure(SpiceException spiceException) {

            super.onClientRequestFailure(spiceException);
            // A cancelled request ends silently, with no error screen and no retry runnable.
            if (spiceException instanceof RequestCancelledException) {
                return;
            }
            runnableToExecuteOnError = UserAddressRunnable;
            showFullscreenError(null, true);
        }

        @Override
        public void onClientRequestSuccess(UserAddress[] response) {
            super.onClientRequestSuccess(response);

            if (shouldIgnoreResponse(response)) {
                return;
            }

            // A single address is used whatever its default flag. With several, the first one
            // marked as the default selling address wins; for example [A, B(default)] picks B. If
            // none is marked, nothing is set, and the flow advances in every case.
            if (response.length != 0) {
                for (UserAddress userAddress : response) {
                    if (response.length == 1 || userAddress.isDefaultSellingAddress()) {

                        mList.setLocatedUserAddresses(userAddress);
                        // The location and the temporal location get two separate Location objects
                        // built from the same address.
                        mList.setLocation(buildLocation(userAddress));
                        mList.setTemporalLocation(buildLocation(userAddress));
                        break;
                    }
                }
            }
            onShowNextStep();

        }

        @Override
        public void onRequestNotFound() {
            Log.e(UserAddressRequestListener.class.getCanonicalName(),
                    "onRequestNotFound");
        }
    }

    /**
     * Copies city, state, neighborhood, country and address line into a new Location.
     */
    private Location buildLocation(UserAddress userAddress) {

        Location location = new Location();
        location.setCity(userAddress.getCity());
        location.setState(userAddress.getState());
        location.setNeighborhood(userAddress.getNeighborhood());
        location.setCountry(userAddress.getCountry());
        location.setAddressLine(userAddress.getAddressLine());
        return location;
    }

    /**
     * Left empty, so a successful post records no tracking here.
     */
    @Override
    protected void trackItemPostSuccess(Item item) {
    }
}
