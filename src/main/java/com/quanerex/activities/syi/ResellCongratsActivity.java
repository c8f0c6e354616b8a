/*
 * Hosts the resell congratulations screen and acts as the data source for its fragment. On first
 * creation it reads the item, alternative flow, vertical and origin from intent extras and adds a
 * ResellCongratsFragment. On recreation it restores those values from the saved Bundle instead.
 * The fragment reads them back through the ResellCongratsListener getters. Payment results with
 * request code 1226 open the listing detail screen, and back navigation goes to the finished tab
 * of My Listings.
 */
package com.quanerex.activities.syi;

import android.content.Intent;
import android.os.Bundle;

import com.quanerex.R;
import com.quanerex.activities.AbstractActivity;
import com.quanerex.activities.mylistings.detail.MyListingDetailActivity;
import com.quanerex.activities.mylistings.list.MyListingsActivity;
import com.quanerex.activities.mylistings.listeners.ResellCongratsListener;
import com.quanerex.dto.checkout.CheckoutCollection;
import com.quanerex.dto.item.Item;
import com.quanerex.enums.ResellAlternativeFlow;
import com.quanerex.android.logging.Log;

public class ResellCongratsActivity extends AbstractActivity implements ResellCongratsListener {

    /**
     * Used both to add the fragment and to look it up again, and returned by the fragment's
     * getAnalyticsPrefix.
     */
    public static final String RESELL_CONGRATS_TAG = "RESELL_CONGRATS";
    /**
     * Keys under which onSaveInstanceState stores the four fields; onCreate must read with the
     * same keys or the values come back null after recreation.
     */
    private static final String SAVED_RESELL_ITEM_INFO = "SAVED_RESELL_ITEM_INFO";
    private static final String SAVED_VERTICAL = "SAVED_VERTICAL";
    private static final String SAVED_RESELL_ALTERNATIVE_FLOW_INFO = "SAVED_RESELL_ALTERNATIVE_FLOW_INFO";
    private static final String SAVED_RESELL_FROM = "SAVED_RESELL_FROM";
    /**
     * Held here so the fragment can fetch them through the listener getters; any of them is null
     * if the starting intent lacked the extra.
     */
    private Item mItemInfo;
    private ResellAlternativeFlow mResellAlternativeFlow;
    private SellFlowActivity.Vertical mVertical;
    private String mFrom;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_slide_in_bottom, R.anim.activity_fade_out);
        setContentView(R.layout.single_fragment_container_template);
        setActionBarTitle(R.string.my_listings_detail_republish_button_label);

        // A null Bundle means first creation, so the values come from the intent and the fragment
        // is added once.
        if (savedInstanceState == null) {
            mItemInfo = (Item) getIntent().getSerializableExtra("EXTRA_ITEM");
            mResellAlternativeFlow = (ResellAlternativeFlow) getIntent().getSerializableExtra("EXTRA_RESELL_ALTERNATIVE_FLOW");
            mVertical = (SellFlowActivity.Vertical) getIntent().getSerializableExtra("EXTRA_VERTICAL");
            mFrom = getIntent().getStringExtra("EXTRA_RESELL_FROM");
            // Fetched by class and tag, then added to the container under that same tag.
            ResellCongratsFragment resellCongratsFragment = getFragment();
            addFragment(R.id.fragment_container, resellCongratsFragment, RESELL_CONGRATS_TAG);
        } else {
            // On recreation no fragment is added, because the platform restores the one already in
            // the container; only the fields are rebuilt.
            mItemInfo = (Item) savedInstanceState.get(SAVED_RESELL_ITEM_INFO);
            mResellAlternativeFlow = (ResellAlternativeFlow) savedInstanceState.get(SAVED_RESELL_ALTERNATIVE_FLOW_INFO);
            mVertical = (SellFlowActivity.Vertical) savedInstanceState.get(SAVED_VERTICAL);
            mFrom = savedInstanceState.getString(SAVED_RESELL_FROM);
        }
    }

    private ResellCongratsFragment getFragment() {
        return getFragment(ResellCongratsFragment.class, RESELL_CONGRATS_TAG);
    }

    /**
     * All four fields are written before super so a recreated activity can take the else branch in
     * onCreate.
     */
    @Override protected void onSaveInstanceState(final Bundle outState) {
        outState.putSerializable(SAVED_RESELL_ITEM_INFO, mItemInfo);
        outState.putSerializable(SAVED_RESELL_ALTERNATIVE_FLOW_INFO, mResellAlternativeFlow);
        outState.putSerializable(SAVED_VERTICAL, mVertical);
        outState.putString(SAVED_RESELL_FROM, mFrom);
        super.onSaveInstanceState(outState);
    }

    /**
     * Back opens My Listings on the finished tab and finishes this activity, so it does not return
     * to the previous screen.
     */
    @Override
    public void onBackPressed() {
        Intent backIntent = new Intent(this, MyListingsActivity.class);
        backIntent.putExtra("EXTRA_LISTINGS_TAB", MyListingsActivity.FINISHED_TAB);
        startActivity(backIntent);
        finish();
    }

    @Override public Item getCurrentItem() {
        return mItemInfo;
    }

    @Override public ResellAlternativeFlow getResellAlternativeFlow() { return mResellAlternativeFlow; }

    @Override
    public SellFlowActivity.Vertical getVertical() {
        return mVertical;
    }

    @Override
    public String getFrom() {
        return mFrom;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult - requestCode=" + requestCode + " - resultCode=" + resultCode + " - intent=" + (data != null? data.toString() : "null"));

        switch (requestCode) {
            // 1226 is the request code the fragment passes to
            // getActivity().startActivityForResult, so the payment result arrives here and not in
            // the fragment.
            case 1226:
                onUnderReviewPaymentResult(resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void onUnderReviewPaymentResult(int resultCode, Intent data) {
        CheckoutCollection checkoutCollection;
        // 0 is the platform's RESULT_CANCELED, which yields a collection with status "canceled";
        // any other code reads the collection from data, so data must be non-null then.
        if (resultCode == 0) {
            checkoutCollection = new CheckoutCollection();
            checkoutCollection.setCollectionStatus("canceled");
        } else {
            checkoutCollection = (CheckoutCollection) data.getSerializableExtra("EXTRA_CHECKOUT_COLLECTION");
        }

        Intent intentDetail = new Intent(getApplicationContext(), MyListingDetailActivity.class);
        // Needs mItemInfo to be set; the detail screen gets the item id, a true alternative-flow
        // flag and the collection.
        intentDetail.putExtra("EXTRA_ITEM_ID", mItemInfo.getId());
        intentDetail.putExtra("EXTRA_RESELL_ALTERNATIVE_FLOW", true);
        intentDetail.putExtra("EXTRA_CHECKOUT_COLLECTION", checkoutCollection);
        startActivity(intentDetail);

        // Finishing removes this screen so back from the detail screen does not land here.
        finish();
    }

}
