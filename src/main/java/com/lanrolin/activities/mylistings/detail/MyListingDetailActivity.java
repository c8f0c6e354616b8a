/*
 * Hosts the listing detail screen: it starts the detail request through the spice manager,
 * receives the result via GetMyListingDetailListener, and hands it to the fragment in its layout
 * for display. The loaded Item is kept in listingDetail and saved across recreation, so a restored
 * screen redisplays it without a new request. Retry, the photo center map, the sell flow and the
 * VIP screen are reached from handlers that take a View, and the VIP handler reads the same
 * listingDetail.
 */
package com.lanrolin.activities.mylistings.detail;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.autoplaza.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.quanerex.activities.AbstractActivity;
import com.quanerex.activities.ActivityController;
import com.quanerex.activities.syi.SellVerticalActivity;
import com.quanerex.activities.vip.VIPMotorsActivity;
import com.quanerex.android.authentication.core.AuthenticationManager;
import com.quanerex.dto.item.Item;
import com.lanrolin.api.mylistings.detail.MyListingDetailRequests;

public class MyListingDetailActivity extends AbstractActivity implements MyListingDetailInterface {

    private static final String TAG = MyListingDetailActivity.class.getSimpleName();
    /**
     * The fragment found in onCreate; every result, including null, is displayed through it.
     */
    MyListingDetailListener infoWindowListener;
    /**
     * Last loaded listing; null before a load completes, after a load with no listing, or when
     * nothing was saved.
     */
    Item listingDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_listing_detail_activity);
        setActionBarTitle(R.string.my_listing_detail_label);

        // Obtain the fragment by ID and use it as the listener that shows
        // the listing detail.
        Fragment infoWindowFragment = getSupportFragmentManager().findFragmentById(R.id.my_listing_detail_fragment);
        // The cast requires the fragment with this ID to implement MyListingDetailListener, as
        // MyListingDetailFragment does.
        infoWindowListener = (MyListingDetailListener) infoWindowFragment;

        // On recreation the saved Item is shown directly; if none was saved the lookup yields null
        // and the no-listing view appears instead of a new request.
        if(savedInstanceState!=null){
            listingDetail = (Item) savedInstanceState.getSerializable("listingDetail");
            infoWindowListener.show(listingDetail);
        } else {
            requestItem();
        }

    }

    private void requestItem() {

        showProgressBarFadingContent();
        MyListingDetailRequests.MyListingDetailRequest req = new MyListingDetailRequests.MyListingDetailRequest();

        // The key is the access token followed by "listingDetail", so each token has its own
        // cached entry.
        String mLastRequestCacheKey = AuthenticationManager.getInstance().getAccessToken() + "listingDetail";
        // The listener holds this activity and calls back onLoadMyListingDetailSuccess or
        // onLoadMyListingDetailFailed.
        getSpiceManager().execute(req, mLastRequestCacheKey, -1L, new GetMyListingDetailListener(this));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        // Null is not stored, so the key stays absent and the restore path gets null.
        if(listingDetail != null)
            outState.putSerializable("listingDetail",listingDetail);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLoadMyListingDetailSuccess(Item item) {
        listingDetail = item;
        infoWindowListener.show(listingDetail);
        hideProgressBarFadingContent();
    }

    @Override
    public void onLoadMyListingDetailFailed(){
        hideProgressBarFadingContent();
        showBannerError(null, true);
    }

    @Override
    protected Runnable getErrorCallback(){
        return new Runnable(){
            @Override
            public void run() {
                removeErrorView();
                requestItem();
            }
        };
    }

    public void goToPhotograpyCenterMap(View v) {

        removeErrorView();
        final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        // Any result other than SUCCESS shows the Play services error dialog instead of opening
        // the map.
        if (resultCode != ConnectionResult.SUCCESS) {

            // Request code handed to the error dialog.
            final int LOCATION_RESULT = 888;
            Dialog d = GooglePlayServicesUtil.getErrorDialog(resultCode, this, LOCATION_RESULT);
            d.show();

        } else if (ActivityController.getPhotoCenterActivity() != null) {
            Intent intent = new Intent(this, ActivityController.getPhotoCenterActivity());
            startActivity(intent);
        }
    }

    public void goToMotorsFlow(View v) {
        // The sell flow opens only when validateToken returns true.
        if (validateToken(true, LoginRequestCode.LOGIN_BUY)) {
            canUserProceedToSell();
        }
    }

    public void goToVIP(View v) {
        try{
            // Does nothing until a listing has loaded; the Item travels as an extra with a flag
            // marking where it came from, and any exception is only logged.
            if (listingDetail != null) {
                Intent intent = new Intent(this, VIPMotorsActivity.class);
                intent.putExtra("EXTRA_ITEM", listingDetail);
                intent.putExtra("FROM_LISTINGS_DETAIL_TUCARRO_INTENT", true);
                startActivityForResult(intent, 11);
            }
        } catch(Exception e){
            Log.e("goToVIP Error:",e.getMessage());
        }
    }

    private void canUserProceedToSell() {
        removeErrorView();
        Intent intent = new Intent(this, SellVerticalActivity.class);
        startActivity(intent);
    }
}
