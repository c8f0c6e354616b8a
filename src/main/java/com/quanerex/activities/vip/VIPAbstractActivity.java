/*
 * Abstract base screen that shows one listed item: it takes the item from the launching intent or
 * from saved state, builds a list with a header (title, price, picture pager) and a footer (seller
 * carousel), and asks subclasses for subtitles, buttons and the contact table. If the item arrives
 * only partly loaded, loadItem requests it through ItemService, and onItemLoaderSuccess then
 * replaces the item and fills the gallery, the contact info, the share intents and, for car
 * dealers, the seller carousel. The fields item, mPictures, mPMS, mItemAdditionalInfo and
 * selectedLoginCode are written to the saved-state bundle and read back in onCreate, so a
 * recreated screen reuses them instead of fetching again. Bookmarking runs from the options menu,
 * waits for login when needed, and shows a spinner until the bookmark listener callbacks come
 * back.
 */
package com.quanerex.activities.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quanerex.MainApplication;
import com.quanerex.R;
import com.quanerex.activities.AbstractActivity;
import com.quanerex.activities.SplashActivity;
import com.quanerex.activities.myaccount.RegisterAbstractActivity;
import com.quanerex.activities.myaccount.bookmarks.BookmarksActivity;
import com.quanerex.activities.mylistings.detail.MyListingDetailActivity;
import com.quanerex.activities.mylistings.list.MyListingsActivity;
import com.quanerex.activities.search.SearchItemsActivity;
import com.quanerex.activities.syi.ResellCongratsActivity;
import com.quanerex.activities.syi.classifieds.motors.SellMotorsFlowActivity;
import com.quanerex.activities.vip.subsections.DescriptionActivity;
import com.quanerex.activities.vip.subsections.LocationActivity;
import com.quanerex.android.authentication.core.AuthenticationManager;
import com.quanerex.android.oauth.MercadoLibre;
import com.quanerex.api.HttpUtils;
import com.quanerex.api.ServiceManager;
import com.quanerex.api.bookmarks.BookmarksManager;
import com.quanerex.api.bookmarks.BookmarksRequests;
import com.quanerex.api.bookmarks.BookmarksServiceInterface;
import com.quanerex.api.bookmarks.DeleteBookmarksRequestListener;
import com.quanerex.api.bookmarks.PostBookmarksRequestListener;
import com.quanerex.api.items.ItemRequest;
import com.quanerex.api.items.ItemService;
import com.quanerex.api.items.ItemServiceInterface;
import com.quanerex.aso.ASOEventType;
import com.quanerex.aso.ASOManager;
import com.quanerex.components.dialogs.LoginDialog;
import com.quanerex.components.mllistview.view.MLBasicItem;
import com.quanerex.components.mllistview.view.MLSingleItem;
import com.quanerex.components.mllistview.widget.MLListView;
import com.quanerex.components.widgets.ItemCarousel;
import com.quanerex.components.widgets.MLImagePager;
import com.quanerex.dto.generic.ItemAdditionalInfo;
import com.quanerex.dto.generic.PMS;
import com.quanerex.dto.generic.SearchInformation;
import com.quanerex.dto.generic.SellerItems;
import com.quanerex.dto.item.Item;
import com.quanerex.framework.dejavu.MeliDejavuTracker;
import com.quanerex.services.CurrenciesService;
import com.quanerex.tracking.AppsFlyerWrapper;
import com.quanerex.util.ItemUtils;
import com.quanerex.util.ShareItemUtil;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import it.sephiroth.android.library.widget.AdapterView;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public abstract class VIPAbstractActivity extends AbstractActivity
    implements BookmarksServiceInterface, ItemServiceInterface{
	
	/**
	 * Request codes for activities started for a result; onActivityResult acts only on GALLERY and
	 * DESCRIPTION.
	 */
	public static final int REQUEST_CODE_GALLERY              = 0;
	public static final int REQUEST_CODE_DESCRIPTION          = 1;
	public static final int REQUEST_CODE_PAYMENT_METHODS      = 2;
	public static final int REQUEST_CODE_REPUTATION           = 3;
    public static final int REQUEST_CODE_MERCADOENVIOS        = 14;
    public static final int REQUEST_CODE_SHIPPING_COSTS       = 15;
	
	public static final String LISTVIEW_FOOTER                  = "FOOTER";
	public static final String ITEM_ID                          = "item_id";
	public static final String PAGE_ID_KEY                      = "page_id";
	public static final String PAGE_ID_VIP_MOBILE_APP           = "PAGE_ID_VIP_MOBILE_APP";
    public static final String LEAF_CATEGORY_ID_KEY             = "leaf_category_id";
    private static final String APPSFLYER_SEGMENTATION_CATEGORY = "category_l3";

    public static final String SELECTED_LOGIN_CODE = "selected_login_code";

	public static final String FROM_LISTINGS_INTENT = "FROM_LISTINGS_INTENT";
    public static final String FROM_LISTINGS_DETAIL_INTENT = "FROM_LISTINGS_DETAIL_INTENT";
    public static final String FROM_LISTINGS_DETAIL_TUCARRO_INTENT = "FROM_LISTINGS_DETAIL_TUCARRO_INTENT";
	public static final String FROM_SYI_MOTORS_INTENT = "FROM_SYI_MOTORS_INTENT";
	public static final String FROM_SYI_REAL_ESTATE_INTENT = "FROM_SYI_REAL_ESTATE_INTENT";
	public static final String FROM_SYI_CORE_INTENT = "FROM_SYI_CORE_INTENT";
	public static final String FROM_SEARCH_INTENT = "FROM_SEARCH_INTENT";
	public static final String FROM_BOOKMARKS_INTENT = "FROM_BOOKMARKS_INTENT";
	public static final String FROM_SALES_INTENT = "FROM_SALES_INTENT";
	public static final String FROM_PURCHASES_INTENT = "FROM_PURCHASES_INTENT";
	public static final String FROM_SQUESTIONS_INTENT = "FROM_SQUESTIONS_INTENT";
	public static final String FROM_BQUESTIONS_INTENT = "FROM_BQUESTIONS_INTENT";
	public static final String FROM_CAMPAIGN_INTENT = "FROM_CAMPAIGN_INTENT";
	public static final String FROM_RESELL_INTENT = "FROM_RESELL_INTENT";
	
	public static final String VIP_COUNTER = "VIP_COUNTER";
	protected static int SHARE_THIS_ITEM=0;
	/* savedInstance States */
	private static final String SAVED_PMS			                    = "SAVED_PMS";
    private static final String SAVED_STATE_ITEM_ADDITIONAL_INFO		= "ITEM_ADDITIONAL_INFO";
    private static final String SAVED_STATE_PICTURES					= "PICTURES";
	private static final String SAVED_STATE_ITEM						= "ITEM";

	/**
	 * Which login-gated action started a login; it is saved and restored with the instance state
	 * so the action can resume after recreation.
	 */
	protected AbstractActivity.LoginRequestCode selectedLoginCode = AbstractActivity.LoginRequestCode.NONE;

    /**
     * Share submenu kept so refreshShareItems can rebuild its intents once the full item has
     * loaded.
     */
    private SubMenu submenu;

    private List<ShareItemUtil.ShareInfo> shareInfolist;

    
    protected MLBasicItem mContactTableItem;
	protected View mContactTableLoadingRow;
	
    protected ItemCarousel mSellerCarousel;
    protected ProgressBar mSellerCarouselProgressBar;
    
    protected MercadoLibre mercadoLibre;
    
    /**
     * Picture URLs shown by the pager; null means the gallery is not set up yet, and onCreate uses
     * that to choose between copying from the item and reusing restored pictures.
     */
    protected String[] mPictures;
	/**
	 * A gallery result is stashed here by onActivityResult and applied in onResume; -1 and null
	 * mean nothing is pending.
	 */
	private Intent intentToProcess = null;

	private int requestCodeToProcess = -1;
	protected View mTableViewHeader;
    protected View mTableViewFooter;

    protected CarouselItemsListAdapter mCarouselItemsListAdapter;

    protected Item item;
	protected PMS mPMS;
    protected SearchInformation searchInformation;
	private ItemAdditionalInfo mItemAdditionalInfo;

    private MenuItem bookmarkMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_template);

        setSideNavigationStatus(false);

		mercadoLibre = MercadoLibre.getInstance(getApplicationContext());
		boolean loadContactInfo = false;

        // Recreated screen: the state comes from the bundle written by onSaveInstanceState, and
        // the visit is not tracked again.
        if (savedInstanceState != null) {
			item    							= (Item)savedInstanceState.getSerializable(SAVED_STATE_ITEM);
			mPMS 			 					= (PMS)savedInstanceState.getSerializable(SAVED_PMS);
			mPictures							= savedInstanceState.getStringArray(SAVED_STATE_PICTURES);
			mItemAdditionalInfo  				= (ItemAdditionalInfo) savedInstanceState.getSerializable(SAVED_STATE_ITEM_ADDITIONAL_INFO);
      selectedLoginCode = (LoginRequestCode) savedInstanceState.getSerializable(SELECTED_LOGIN_CODE);

        } else {
            // First creation: the item, search information and PMS come from intent extras, and
            // the visit is recorded once for ASO and Dejavu.
            Intent intent = getIntent();
            item = (Item) intent.getSerializableExtra("EXTRA_ITEM");
            searchInformation = (SearchInformation) intent.getSerializableExtra("EXTRA_SEARCH_INFORMATION");
            mPMS = (PMS)intent.getSerializableExtra("EXTRA_PMS");
                    ASOManager.getInstance().addEvent(ASOEventType.VIP_VISITED);

            //Send vip to Dejavu
            Map<String, String> dejavuParams = HttpUtils.getDejavuCommonParameters();
            // A null item or null category is sent as an empty string, so the Dejavu map always
            // carries both keys.
            String itemId = item != null ? item.getId() : "";

            String catId = "";
            if( (item != null) && (item.getCategoryId() != null) )
                catId = item.getCategoryId();

            dejavuParams.put(ITEM_ID, itemId);
            dejavuParams.put(LEAF_CATEGORY_ID_KEY, catId);
            dejavuParams.put(PAGE_ID_KEY, PAGE_ID_VIP_MOBILE_APP);

            MeliDejavuTracker.trackEvent(VIP_COUNTER, getDejavuSourcePage(), dejavuParams);

        }

		// The header and footer are inflated without a parent because MLListView attaches them
		// below; getExtraContentForHeader must be ready at this point.
		mTableViewHeader = LayoutInflater.from(this).inflate(R.layout.vip_template_header, null);
        mTableViewFooter = LayoutInflater.from(this).inflate(R.layout.vip_template_footer, null);

		addHeaderExtraContent();
        
        MLListView mlListView = (MLListView)findViewById(R.id.vip_template_tv);
		mlListView.addHeaderView(mTableViewHeader);
        mlListView.addFooterView(mTableViewFooter, LISTVIEW_FOOTER, true);
		mlListView.init();
		
		//Add carousel if carDealer
        if (item.getSeller() != null && item.getSeller().isCarDealer()) {
            setupSellerCarousel();
        }

		// Only an item that is already loaded has pictures and seller data: restored pictures are
		// shown as they are, otherwise they are copied from the item.
		if (item.isLoaded()) {
			if (mPictures == null) {
				setUpGallery();
			}
			else {
				loadGallery();				
			}	
			
			loadContactInfo = true;

            // Restored additional info fills the carousel directly; without it the seller items
            // are fetched again.
            if (mItemAdditionalInfo != null && mItemAdditionalInfo.getSellerItems() != null) {

                if (item.getSeller() != null && item.getSeller().isCarDealer()) {
                    addSellerItemsToCarousel();
                }
            } else {
                // initial load of the carousel
                if (item.getSeller() != null && item.getSeller().isCarDealer()) {
                    loadSellerItemsAndProductAd();
                }
            }
		}
	    setActionBarTitle(R.string.vip_action_bar_title);
		//Setup VIP
		loadItem();
	
		//Setup Buttons
		setUpButtons();
	
		//Setup Subtitles
		setUpSubtitles();
		
        // Setup ContactTable (only)
        setUpContactTable();
		
		//Setup DescriptionTable
		setUpDescriptionTable();

		//Setup an alert if is the item is not active
		setUpItemPending();
		
		//Load contact info ONLY if the item was already loaded
		if(loadContactInfo){
			// For an unloaded item, contact info is loaded from onItemLoaderSuccess instead.
			loadContactInfo();
		}

        // The starting intent is handed back with RESULT_OK so the caller gets its own extras back
        // when this screen finishes.
        setResult(RESULT_OK, getIntent());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_item_menu, menu);
        // The bookmark icon starts from BookmarksManager's local state for this item.
        bookmarkMenuItem = menu.findItem(R.id.view_item_menu_bookmark);
        showItemAsBookmarked(BookmarksManager.getInstance().isItemBookmarked(item));



        // Each share target is added as a nested submenu, and getItem(i) picks it up by index,
        // which holds only while the submenu starts empty and entries are added in list order.
        submenu = menu.addSubMenu(Menu.NONE, Menu.NONE,
                Menu.NONE, R.string.vip_share_dialog_title);

        submenu.setIcon(getResources().getDrawable(R.drawable.ic_menu_share_holo_dark));
        submenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            shareInfolist = ShareItemUtil.getShareInfoList();
            if(shareInfolist!=null) {
                ShareItemUtil.ShareInfo shareInfo;
                for (int i = 0; i < shareInfolist.size(); i++) {
                    shareInfo = shareInfolist.get(i);
                    submenu.addSubMenu(Menu.NONE, Menu.NONE,
                            Menu.NONE, shareInfo.getName());
                    submenu.getItem(i).setIcon(shareInfo.getIcon());
                    // The share intent is built from the item as it is now; refreshShareItems
                    // rebuilds it after a load replaces the item.
                    submenu.getItem(i).setIntent(shareInfo.getShareIntent(item));
                }
            }




        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        // Share entries carry their own intent and are launched directly; every other entry falls
        // through to the id checks.
        Intent shareIntent=item.getIntent();
        if (shareIntent != null) {
            startActivity(shareIntent);
        } else if (item.getItemId()== R.id.view_item_menu_bookmark) {
            // When no valid token exists, validateToken starts a login tagged LOGIN_BOOKMARKS, and
            // onLoginResult repeats the bookmark action after a successful login.
            if(validateToken(true, LoginRequestCode.LOGIN_BOOKMARKS))
                performBookmarkAction();
        } else{
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * The carousel stays hidden and the progress bar shows until addSellerItemsToCarousel or a
     * failed request switches them.
     */
    protected void setupSellerCarousel() {
       
		mSellerCarousel = (ItemCarousel) mTableViewFooter.findViewById(R.id.vip_seller_products);
		mSellerCarousel.setVisibility(View.GONE);
		mCarouselItemsListAdapter = new CarouselItemsListAdapter(this);
		mSellerCarousel.setAdapter(mCarouselItemsListAdapter);

		// Clicks land in CarouselItemClickListener, which reads mItemAdditionalInfo and the same
		// adapter.
		mSellerCarousel.setOnItemClickedListener(new CarouselItemClickListener());

		mSellerCarouselProgressBar = (ProgressBar) mTableViewFooter.findViewById(R.id.vip_seller_products_progress_bar);
		mSellerCarouselProgressBar.setVisibility(View.VISIBLE);
	}
	
	protected abstract void setUpSubtitles();
	protected abstract void setUpButtons();
	protected abstract void setUpContactTable();

	/**
	 * Adds one row to the main list that opens DescriptionActivity for the current item.
	 */
	protected void setUpDescriptionTable() {
		MLListView mlListView = (MLListView)findViewById(R.id.vip_template_tv);
		mlListView.addItem(new MLSingleItem(getApplicationContext(), R.drawable.vip_info,
				getString(R.string.vip_description_label), new OnDescriptionClickListener()));
	}

	/**
	 * Default does nothing; subclasses that show contact data override it. onCreate calls it for a
	 * loaded item and onItemLoaderSuccess calls it after a load.
	 */
	protected void loadContactInfo() {
		//Do nothing
	}
	
	/**
	 * Returns VIPMotorsActivity whatever item is passed; the carousel uses it to open the next
	 * item screen.
	 */
	public static Class<?> getVIPActivity(Item item){
			return VIPMotorsActivity.class;
    }

	/**Shows the pending row if the item is not active but not yet active either, hides it otherwise*/
	protected void setUpItemPending() {
        // The pending row shows only when the item is not active and Item.isNotYetActiveItem
        // holds; subclasses get setUpVerticalItemPending only in the not-active case.
        boolean isActive = isItemActive(item);
		//If is NOT active
		if ( !isActive ) {
			//is not yet active?
			if (Item.isNotYetActiveItem(item)) {
				//Show pending row
				findViewById(R.id.pending_row).setVisibility(View.VISIBLE);
			} else {
                findViewById(R.id.pending_row).setVisibility(View.GONE);
            }

            setUpVerticalItemPending(isActive);
		} else {
            findViewById(R.id.pending_row).setVisibility(View.GONE);
        }
	}

    /**
     * Hook for subclasses; here it is called only with false.
     */
    protected void setUpVerticalItemPending(boolean isActiveItem) {
		//Do nothing
	}

    protected boolean isItemActive(Item item) {

        // Only the exact status string "active" counts; a null item or null status gives false.
        return item != null && item.getStatus() != null && item.getStatus().equals("active");
    }

	@Override
	protected Intent getParentActivityIntent(Activity source) {

        //Return the Intent that started this Activity
        Intent intent = getIntent();

		// Only the flags set to true by the caller matter; a missing extra reads as false.
		boolean fromBookmarks = intent.getBooleanExtra(VIPAbstractActivity.FROM_BOOKMARKS_INTENT, false);
		boolean fromSYIMotors = intent.getBooleanExtra(VIPAbstractActivity.FROM_SYI_MOTORS_INTENT, false);
		boolean fromListings = intent.getBooleanExtra(VIPAbstractActivity.FROM_LISTINGS_INTENT, false);
        boolean fromListingsDetail = intent.getBooleanExtra(VIPAbstractActivity.FROM_LISTINGS_DETAIL_INTENT, false);
        boolean fromSearch = intent.getBooleanExtra(VIPAbstractActivity.FROM_SEARCH_INTENT, false);
		boolean fromCampaign = intent.getBooleanExtra(VIPAbstractActivity.FROM_CAMPAIGN_INTENT, false);
		boolean fromResell = intent.getBooleanExtra(VIPAbstractActivity.FROM_RESELL_INTENT, false);
        boolean fromListingDetailTuCarro =intent.getBooleanExtra(VIPAbstractActivity.FROM_LISTINGS_DETAIL_TUCARRO_INTENT, false);

		Intent upIntent = null;

		// The first true flag in this order wins: with both fromBookmarks and fromSearch set, Up
		// goes to BookmarksActivity.
		if (fromBookmarks) {
			upIntent = new Intent(this, BookmarksActivity.class);
		} else if (fromSYIMotors) {
			upIntent = new Intent(this, SellMotorsFlowActivity.class);
		} else if (fromListings) {
            upIntent = new Intent(this, MyListingsActivity.class);
        } else if (fromListingsDetail){
            upIntent = new Intent(this, MyListingDetailActivity.class);
        }  else if (fromSearch) {
            upIntent = new Intent(this, SearchItemsActivity.class);
		} else if (fromCampaign) {
			upIntent = new Intent(this, SplashActivity.class);
		} else if (fromResell) {
			upIntent = new Intent(this, ResellCongratsActivity.class);
		} else if (fromListingDetailTuCarro){
		    upIntent = new Intent(this, com.lanrolin.activities.mylistings.detail.MyListingDetailActivity.class);
		}

		// No origin flag set, so the parent declared for the activity is used.
		if (upIntent == null) { //Not from any one of this...
			upIntent = super.getParentActivityIntent(source);
		}

		return upIntent;
	}

	/**
	 * The container stays in its default state unless the subclass returns a view for it.
	 */
	private void addHeaderExtraContent() {
		View view = getExtraContentForHeader();
		if (view != null) {
			FrameLayout extraContainer = (FrameLayout) mTableViewHeader.findViewById(R.id.vip_header_extra_content);
			extraContainer.addView(view);
			extraContainer.setVisibility(View.VISIBLE);
		}
	}

    /**
	 * This method is called from addHeaderExtraContent() while the activity is created.
	 * The default implementation for this method is to return null, which will 
	 * ignore this operation
	 * 
	 * Extra header content is set in FrameLayout with R.id.vip_header_extra_content which 
	 * is located in layout/vip_template_header.xml. 
	 * 
	 * @see #addHeaderExtraContent()
	 * @see #mTableViewHeader 
	 * @return View the view for displaying in the header 
	 */
	protected View getExtraContentForHeader() {
		return null;
	}

	/**
	 * Unlike the action-bar submenu, the popup list is built fresh from ShareItemUtil on every
	 * call, so its intents always use the current item.
	 */
	public void showSharePopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);

        List<ShareItemUtil.ShareInfo> shareInfolist = ShareItemUtil.getShareInfoList();
        ShareItemUtil.ShareInfo shareInfo;

        for(int i=0; i<shareInfolist.size(); i++){
            shareInfo = shareInfolist.get(i);
            popup.getMenu().addSubMenu(Menu.NONE, Menu.NONE,
                    Menu.NONE, shareInfo.getName());
            // getItem(i) relies on the popup menu starting empty, so index i matches the i-th
            // share target.
            popup.getMenu().getItem(i).setIcon(shareInfo.getIcon());
            popup.getMenu().getItem(i).setIntent(shareInfo.getShareIntent(this.item));
        }

        popup.show();
	}
	
	/**
	 * The question screen receives the item under the same EXTRA_ITEM key used by the other
	 * sub-screens.
	 */
	protected Intent getAskIntent() {
		Intent intent = new Intent(getApplicationContext(), PostAQuestionActivity.class);
		intent.putExtra("EXTRA_ITEM", item);
		return intent;
	}
	
	protected class OnContextMenuItemClickListener implements View.OnClickListener{
		public void onClick(View v) {
			openContextMenu(v);
		}
	}
	
	/**
	 * Functor intent for showing the "Description" of the item
	 *
	 */
	protected class OnDescriptionClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent descriptionIntent = new Intent(getApplicationContext(), DescriptionActivity.class);
			descriptionIntent.putExtra("EXTRA_ITEM", item);
			startActivity(descriptionIntent);
		}
	}

	/**
	 * Functor intent for showing the item's place on a map
	 *
	 */
	protected class OnLocationClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent locationIntent = new Intent(getApplicationContext(), LocationActivity.class);
			locationIntent.putExtra("EXTRA_ITEM", item);
			startActivity(locationIntent);
		}
	}
	
	//InstanceStates: Saves
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Every key written here is read back in onCreate when the bundle is non-null.
		outState.putStringArray(SAVED_STATE_PICTURES, mPictures);
		outState.putSerializable(SAVED_STATE_ITEM, item);
		outState.putSerializable(SAVED_PMS, mPMS);
		outState.putSerializable(SAVED_STATE_ITEM_ADDITIONAL_INFO, mItemAdditionalInfo);
        outState.putSerializable(SELECTED_LOGIN_CODE, selectedLoginCode);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * The fetch is skipped when the item is already loaded or an ItemService call for this
	 * activity is still pending; the result arrives in onItemLoaderSuccess or onItemLoaderFailure.
	 */
	protected void loadItem(){
		if ((!item.isLoaded()) && !ServiceManager.getInstance().isServiceCallPendingForClass(
				this, ItemService.class)) {
			(new ItemService()).get(this, item);
		}

		//Set Up Title Item
        TextView title = (TextView)mTableViewHeader.findViewById(R.id.vip_item_title);
        // The title and price are filled from the item as it stands, even when it is still only
        // partly loaded.
        title.setText(item.getTitle());
		setUpPrice();
	}

    protected void setUpPrice() {
        //Set Up Price Item
        TextView price = (TextView) mTableViewHeader.findViewById(R.id.vip_item_price);
        // The price shows only with a non-empty currency id and a non-null price; with either
        // missing the view is hidden instead of showing a half-formatted value.
        if (!StringUtils.isEmpty(item.getCurrencyId()) && item.getPrice() != null) { //Check
            price.setText(CurrenciesService.formatPrice(item));
        } else {                                 //If price is null or currency is blank
            price.setVisibility(View.GONE);
        }
        TextView installments = (TextView) mTableViewHeader.findViewById(R.id.vip_item_installments);
        // The installments view is always hidden here.
        installments.setVisibility(View.GONE);
    }
	
	protected void loadGallery() {
		final MLImagePager imagePager = (MLImagePager)mTableViewHeader.findViewById(R.id.vip_item_image_pager);
		// The pager setup is posted so it runs on the UI thread after the current layout pass,
		// once the header view is in place.
		imagePager.post(new Runnable() {
			@Override
			public void run() {
				imagePager.setUpGallery(getSupportFragmentManager(), mPictures, 0);
			}
		});

		// With no pictures, no click listener is set, so tapping the pager opens nothing.
		if (mPictures != null && mPictures.length > 0) {
			imagePager.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent galleryIntent = new Intent(getApplicationContext(), ItemGalleryActivity.class);
					galleryIntent.putExtra("EXTRA_PICTURES", mPictures);
					galleryIntent.putExtra("EXTRA_SELECTED_PICTURE", 
							((MLImagePager)view).getCurrentPicture());
					// The full-screen gallery returns the picture the user ended on;
					// onActivityResult and onResume use it to sync the pager.
					startActivityForResult(galleryIntent, REQUEST_CODE_GALLERY);
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_GALLERY:
					// The result arrives before onResume, so it is only stored here and applied in
					// onResume.
					requestCodeToProcess = REQUEST_CODE_GALLERY;
					intentToProcess = returnIntent;
					break;
				case REQUEST_CODE_DESCRIPTION:
					//Add Extra Item Description
					if (!item.isLoaded()) {
						item = (Item)returnIntent.getSerializableExtra("EXTRA_ITEM");
					}
					break;
				default:
					break;
		 }
		}
		super.onActivityResult(requestCode, resultCode, returnIntent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A gallery result moves the pager to the returned index, for example back to picture 3
		// after browsing; the index defaults to 0 if the extra is missing.
		switch (requestCodeToProcess) {
			case REQUEST_CODE_GALLERY:
				if(intentToProcess != null){
					final int pos = intentToProcess.getIntExtra("EXTRA_SELECTED_PICTURE", 0);
					final MLImagePager imagePager = (MLImagePager)mTableViewHeader.findViewById(R.id.vip_item_image_pager);
					imagePager.post(new Runnable() {
						@Override
						public void run() {
							imagePager.setCurrentPicture(pos);
						}
					});
				}
				break;
			default:
				break;
		}
		// The pending state is cleared on every resume so a later resume does not apply the same
		// result again.
		intentToProcess = null;
		requestCodeToProcess = -1;
	}

	@Override
	protected Runnable getErrorCallback() {

		// The retry drops the error banner, shows the pager's loading state and repeats loadItem.
		// That request is again skipped if one is still pending.
		return new Runnable() {
			@Override
			public void run() {
                removeErrorView();
                final MLImagePager imagePager = (MLImagePager)mTableViewHeader.findViewById(R.id.vip_item_image_pager);
                imagePager.showLoading();
                loadItem();
			}
		};
	}

	protected abstract String getBookmarksVertical();
	
	protected abstract String getDejavuSourcePage();

	/**
	 * Handles taps on the seller carousel; the synthetic loading row leads to the seller search
	 * and any other entry opens its own item screen.
	 */
	private class CarouselItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			if (mItemAdditionalInfo != null && mCarouselItemsListAdapter != null) {
				// This local item is the tapped carousel entry and shadows the field;
				// VIPAbstractActivity.this.item is the item on this screen.
				Item item = (Item) mCarouselItemsListAdapter.getItem(position);
				
				//Case of "Ver mas..."
				boolean moreItems = mItemAdditionalInfo.getSellerItems().thereAreMoreItemsOnTheServer(); 
				// The entry whose isLoadingRow returns true is the sentinel appended by
				// addResultsToCarousel when the server has more items.
				if (moreItems && item.isLoadingRow()) {
					//Send the user to the search of the seller items
					Intent sendToSearch = new Intent(getApplicationContext(), SearchItemsActivity.class);
					sendToSearch.putExtra("query", "");
					sendToSearch.putExtra("EXTRA_SELLER_ITEMS_SEARCH", VIPAbstractActivity.this.item);
					startActivity(sendToSearch);
				} else if (item != null) {

					// The tapped item is completed with ItemUtils before it is passed on.
					ItemUtils.completeExtraInformationForItem(item);
					Intent intent = new Intent(getApplicationContext(), VIPAbstractActivity.getVIPActivity(item));
					intent.setAction("ACTION_VIEW_ITEM");
					intent.putExtra("EXTRA_ITEM", item);

                    //Keep the flow from the previous intent
                    Intent intentOld = getIntent();
                    // Eleven of the origin flags are copied so the next item screen resolves Up
                    // the same way; FROM_LISTINGS_INTENT and FROM_LISTINGS_DETAIL_TUCARRO_INTENT
                    // are not among them.
                    boolean fromBookmarks = intentOld.getBooleanExtra(FROM_BOOKMARKS_INTENT, false);
                    boolean fromSYICore = intentOld.getBooleanExtra(FROM_SYI_CORE_INTENT, false);
                    boolean fromSYIMotors = intentOld.getBooleanExtra(FROM_SYI_MOTORS_INTENT, false);
                    boolean fromSales = intentOld.getBooleanExtra(FROM_SALES_INTENT, false);
                    boolean fromListingsDetail = intentOld.getBooleanExtra(FROM_LISTINGS_DETAIL_INTENT, false);
                    boolean fromPurchases = intentOld.getBooleanExtra(FROM_PURCHASES_INTENT, false);
                    boolean fromSearch = intentOld.getBooleanExtra(FROM_SEARCH_INTENT, false);
                    boolean fromSellerQuestions = intentOld.getBooleanExtra(FROM_SQUESTIONS_INTENT, false);
                    boolean fromBuyerQuestions = intentOld.getBooleanExtra(FROM_BQUESTIONS_INTENT, false);
					boolean fromCampaign = intentOld.getBooleanExtra(FROM_CAMPAIGN_INTENT, false);
					boolean fromResell = intentOld.getBooleanExtra(FROM_RESELL_INTENT, false);
                    
                    intent.putExtra(FROM_BOOKMARKS_INTENT, fromBookmarks);
                    intent.putExtra(FROM_SYI_CORE_INTENT, fromSYICore);
                    intent.putExtra(FROM_SYI_MOTORS_INTENT, fromSYIMotors);
                    intent.putExtra(FROM_SALES_INTENT, fromSales);
                    intent.putExtra(FROM_LISTINGS_DETAIL_INTENT, fromListingsDetail);
                    intent.putExtra(FROM_SEARCH_INTENT, fromSearch);
                    intent.putExtra(FROM_PURCHASES_INTENT, fromPurchases);
                    intent.putExtra(FROM_SQUESTIONS_INTENT, fromSellerQuestions);
                    intent.putExtra(FROM_BQUESTIONS_INTENT, fromBuyerQuestions);
					intent.putExtra(FROM_CAMPAIGN_INTENT, fromCampaign);
					intent.putExtra(FROM_RESELL_INTENT, fromResell);

					startActivity(intent);
				}
			}
		}
	}

    /**
     * Copies the item's picture array element by element into a new array before showing it; with
     * no pictures, mPictures keeps its previous value and the gallery is not loaded.
     */
    protected void setUpGallery() {
        if (item.getPictures() != null) {
            mPictures = new String[item.getPictures().length];
            for (int i = 0; i < mPictures.length; i++) {
                mPictures[i] = item.getPictures()[i];
            }
            loadGallery();
        }
    }

    protected void setPictures(String[] pics) {
		mPictures = pics;
	}

    /**
     * Puts back the existing adapter and shows the carousel; returns false when either the adapter
     * or the carousel was never created.
     */
    private boolean restoreSellerItemCarouselAdapter() {
        if (mCarouselItemsListAdapter == null ||
                mSellerCarousel == null)
            return false;

        mSellerCarousel.restoreAdapter(mCarouselItemsListAdapter);
        mSellerCarousel.setVisibility(View.VISIBLE);
        mSellerCarouselProgressBar.setVisibility(View.GONE);
        return true;
    }

    private void loadSellerItemsAndProductAd() {
        // The request is keyed by the item id, so it is sent only for a loaded item.
        if (item.isLoaded()) {
            ItemRequest.GetItemAdditionalInfo request = new ItemRequest.GetItemAdditionalInfo(item.getId());

            getSpiceManager().execute(request, new RequestListener<ItemAdditionalInfo>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    // On failure both views are hidden, so the footer shows neither a carousel nor
                    // a spinner.
                    mSellerCarouselProgressBar.setVisibility(View.GONE);
                    mSellerCarousel.setVisibility(View.GONE);
                }

                @Override
                public void onRequestSuccess(ItemAdditionalInfo itemAdditionalInfo) {

                    // The result is kept in the field so onSaveInstanceState stores it and a
                    // recreated screen skips this request.
                    mItemAdditionalInfo = itemAdditionalInfo;
                    addSellerItemsToCarousel();
                }
            });
        }
    }

    private void addSellerItemsToCarousel() {
	// mItemAdditionalInfo must be non-null here; the carousel shows only when there are seller
	// items to display, otherwise both views are hidden.
	if (mSellerCarousel != null && mItemAdditionalInfo.thereAreSellerItemsToDisplay()) {

			SellerItems sellerItems = mItemAdditionalInfo.getSellerItems();
			addResultsToCarousel(sellerItems.getItems(), sellerItems.thereAreMoreItemsOnTheServer());

			mSellerCarousel.setVisibility(View.VISIBLE);
			mSellerCarouselProgressBar.setVisibility(View.GONE);

		} else {

			mSellerCarouselProgressBar.setVisibility(View.GONE);
			mSellerCarousel.setVisibility(View.GONE);
		}
    }

    /**
     * Appends to whatever the adapter already holds. When the server has more items, a trailing
     * sentinel entry is added, so 5 results plus "more" give 6 entries.
     */
    public void addResultsToCarousel(Item[] items, boolean thereAreMoreItemsOnTheServer) {
        if (mCarouselItemsListAdapter != null) {
            mCarouselItemsListAdapter.addAll(items);

            if (thereAreMoreItemsOnTheServer) {
                // An anonymous Item whose isLoadingRow is true marks the "more" entry; it carries
                // its own serialVersionUID because Item is stored as Serializable.
                mCarouselItemsListAdapter.add(new Item() {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public Boolean isLoadingRow() {
                        return true;
                    }
                });
            }
            mCarouselItemsListAdapter.notifyDataSetChanged();
        }
    }

	@Override
	public void onItemLoaderSuccess(Item[] items) {

		// Only the first element is used, and it replaces the partly loaded item in every later
		// step.
		item = items[0];

        // The AppsFlyer segmentation event is sent only when the category is non-empty.
        if( !StringUtils.isEmpty(item.getSegmentationCategory()) )
                AppsFlyerWrapper.sendTrackingWithEvent(MainApplication.getApplication().getApplicationContext(),APPSFLYER_SEGMENTATION_CATEGORY,item.getSegmentationCategory());

        // The share intents were built from the old item, so they are rebuilt for the loaded one.
        refreshShareItems();
			
		setUpGallery();
		loadContactInfo();
		// Dealer status may only be known after the load, so the carousel is created here if
		// onCreate did not create it.
		if (item.getSeller().isCarDealer()) {
			if (mSellerCarousel == null) {
				setupSellerCarousel();
			}
			loadSellerItemsAndProductAd();
		}
	}

    private void refreshShareItems() {
        // Does nothing until onCreateOptionsMenu has built the submenu; the index-based update
        // assumes the same list and order used there.
        if (submenu!=null && shareInfolist!=null) {
            ShareItemUtil.ShareInfo shareInfo;
            for (int i = 0; i < shareInfolist.size(); i++) {
                shareInfo = shareInfolist.get(i);
                submenu.getItem(i).setIcon(shareInfo.getIcon());
                submenu.getItem(i).setIntent(shareInfo.getShareIntent(this.item));
            }
        }
    }

	@Override
	public void onItemLoaderFailure() {
		// After the error banner, the gallery is reset with no pictures; the retry from
		// getErrorCallback reloads the item.
		showBannerError(R.string.no_connection, true);
        mPictures = null;
		loadGallery();
	}

	///BOOKMARKS SECTION
    private void performBookmarkAction() {
        // The spinner replaces the bookmark icon until one of the four bookmark callbacks clears
        // it.
        showItemAsCurrentlyBookmarking(true);
        // Whether the request deletes or adds follows BookmarksManager's local state, so a tap
        // toggles the bookmark.
        if (BookmarksManager.getInstance().isItemBookmarked(item)) {
            BookmarksRequests.DeleteBookmarksRequest request = new BookmarksRequests.DeleteBookmarksRequest(item.getId());
            getSpiceManager().execute(request, new DeleteBookmarksRequestListener(this));
        } else {
            BookmarksRequests.PostBookmarksRequest request = new BookmarksRequests.PostBookmarksRequest(item.getId());
            getSpiceManager().execute(request, new PostBookmarksRequestListener(this));
        }
    }

    @Override
    protected void onLoginResult(LoginDialog.LoginResult loginResult, LoginRequestCode code) {
        // Only a successful login started for bookmarks resumes the action; other login codes are
        // left to other handlers.
        if (loginResult == LoginDialog.LoginResult.LOGIN_SUCCESSFUL && code == LoginRequestCode.LOGIN_BOOKMARKS) {
            performBookmarkAction();
        }
    }

    @Override
    protected void onRegisterResult(RegisterAbstractActivity.RegisterResult registerResult, LoginRequestCode code, Intent data) {
        // Registration that succeeded but failed to log in still continues, but only if a user is
        // logged in by now.
        if ((registerResult == RegisterAbstractActivity.RegisterResult.REGISTER_AND_LOGIN_SUCCESS || registerResult == RegisterAbstractActivity.RegisterResult.REGISTER_SUCCESS_LOGIN_FAILED)
                && code == LoginRequestCode.LOGIN_BOOKMARKS) {
            if (AuthenticationManager.getInstance().isUserLogged()) {
                performBookmarkAction();
            }
        }
    }

    private void showItemAsBookmarked(boolean bookmarked) {
        // The menu may not exist yet when bookmark callbacks arrive, so a missing menu item is
        // skipped.
        if (bookmarkMenuItem != null) {
            int imageResId = bookmarked ? R.drawable.bookmark_on : R.drawable.bookmark_off;
            bookmarkMenuItem.setIcon(imageResId);
        }
    }

    private void showItemAsCurrentlyBookmarking(boolean bookmarking) {
        if (bookmarkMenuItem != null) {
            if (bookmarking) {
                // An action view replaces the icon with a progress bar; setting null brings the
                // icon back.
                bookmarkMenuItem.setActionView(R.layout.progressbar_menuitem);
            } else {
                bookmarkMenuItem.setActionView(null);
            }
        }
    }

    @Override
    public void onAddBookmarkSuccess() {
        // The icon changes only on success; the failure callbacks just clear the spinner, so the
        // icon keeps its old state.
        showItemAsBookmarked(true);
        showItemAsCurrentlyBookmarking(false);
    }

    @Override
    public void onAddBookmarkFailure() {
        showItemAsCurrentlyBookmarking(false);
    }

    @Override
    public void onRemoveBookmarkSuccess(final String itemRemovedId) {
        // The removed id is not used; the item on this screen is the one shown as not bookmarked.
        showItemAsBookmarked(false);
        showItemAsCurrentlyBookmarking(false);
    }

    @Override
    public void onRemoveBookmarkFailure() {
        showItemAsCurrentlyBookmarking(false);
    }

}
