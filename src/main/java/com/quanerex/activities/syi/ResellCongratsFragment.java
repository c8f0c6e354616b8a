/*
 * Shows the resell congratulations view and handles its buttons, using data taken from the host
 * activity. onAttach casts the activity to ResellCongratsListener; onActivityCreated then pulls
 * the item, flow and vertical from it and runs setupActions before setupView. In the
 * PAYMENT_REQUIRED flow the pay button requests a payment preference through the spice manager,
 * and a failure shows a fullscreen error that can rerun the request. On success it starts
 * PayPaymentPreferenceActivity from the host activity with request code 1226, and
 * ResellCongratsActivity handles that result.
 */
package com.quanerex.activities.syi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.activities.AbstractFragment;
import com.quanerex.activities.PayPaymentPreferenceActivity;
import com.quanerex.activities.mylistings.list.MyListingsActivity;
import com.quanerex.activities.mylistings.listeners.ResellCongratsListener;
import com.quanerex.activities.vip.VIPAbstractActivity;
import com.quanerex.api.items.ItemRequest;
import com.quanerex.dto.checkout.PaymentPreference;
import com.quanerex.dto.item.Item;
import com.quanerex.enums.ResellAlternativeFlow;
import com.quanerex.tracking.GAWrapper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.HashMap;
import java.util.Map;

public class ResellCongratsFragment extends AbstractFragment {

    /**
     * Tracked screen names start with this; the payment-pending flow sends
     * "/RELISTING/PAYMENT_PENDING/".
     */
    protected static final String CONGRATS_PREFIX_RELIST = "/RELISTING";

    protected ViewGroup view;
    private Item mItem;
    private ResellAlternativeFlow mResellAlternativeFlow;
    private SellFlowActivity.Vertical mVertical;


    /**
     * Set in onAttach; the host activity must implement ResellCongratsListener or the cast there
     * throws ClassCastException.
     */
    ResellCongratsListener mListener;

    @Override
    protected Map<String, String> getTrackingExtraParams() {
        Map<String, String> params = new HashMap<String, String>();
        // Needs mListener, so this only works after onAttach.
        params.put("from", mListener.getFrom());
        return params;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        getAbstractActivity().setActionBarTitle(R.string.my_listings_detail_republish_button_label);

        // Inflated with no parent; the framework attaches the returned view.
        view = (ViewGroup) inflater.inflate(R.layout.syi_resell_congrats, null);
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // getView returns the view built in onCreateView, so the field is reassigned to the same
        // root.
        view = (ViewGroup) getView();
        mItem = mListener.getCurrentItem();
        mResellAlternativeFlow = mListener.getResellAlternativeFlow();
        mVertical= mListener.getVertical();

        // The order matters: setupActions makes the preview button visible, and setupView then
        // hides it again in the PAYMENT_REQUIRED flow.
        setupActions();
        setupView();

        super.onActivityCreated(savedInstanceState);
    }

    private void setupView() {
        // Only PAYMENT_REQUIRED takes this branch; any other value, including null, shows the
        // success layout.
        if (mResellAlternativeFlow == ResellAlternativeFlow.PAYMENT_REQUIRED) {
            view.findViewById(R.id.resell_congrats_payment_required).setVisibility(View.VISIBLE);
            view.findViewById(R.id.resell_congrats_preview_button).setVisibility(View.GONE);
            view.findViewById(R.id.pay).setVisibility(View.VISIBLE);
            view.findViewById(R.id.go_to_my_listings_button).setVisibility(View.VISIBLE);
        } else {
            // The title is formatted with the syi_resell_congrats_motors string; mVertical is not
            // used here.
            String congratsTitle = getResources().getString(R.string.syi_resell_congrats_title, getResources().getString(R.string.syi_resell_congrats_motors));
            TextView congratsTitleTextView = (TextView) view.findViewById(R.id.resell_congrats_title);
            congratsTitleTextView.setText(congratsTitle);
            view.findViewById(R.id.resell_congrats_success).setVisibility(View.VISIBLE);
            view.findViewById(R.id.resell_congrats_preview_button).setVisibility(View.VISIBLE);
            view.findViewById(R.id.resell_congrats_payment_required).setVisibility(View.GONE);
            view.findViewById(R.id.pay).setVisibility(View.GONE);
            view.findViewById(R.id.go_to_my_listings_button).setVisibility(View.GONE);
        }
    }

    private void setupActions() {
        // Set up vip card preview action.
        Button goToVipButton =
                (Button) view.findViewById(getResources().getIdentifier(
                        "resell_congrats_preview_button", "id", getActivity().getPackageName()));
        // The preview button is found by its resource name in the app's package, not through R.id.
        View.OnClickListener goToVipClickListener = new OnGoToVipClickListener();
        goToVipButton.setOnClickListener(goToVipClickListener);
        // Shown for every flow here; for PAYMENT_REQUIRED, setupView hides it again afterwards.
        goToVipButton.setVisibility(View.VISIBLE);

        // The screen hit is sent on each run of onActivityCreated, including after recreation.
        if (mResellAlternativeFlow == ResellAlternativeFlow.PAYMENT_REQUIRED) {
            //INIT TRACKING CONGRATS_PAYMENT_PENDING
            trackSYIView(CONGRATS_PREFIX_RELIST + "/" + "PAYMENT_PENDING/");

            view.findViewById(R.id.go_to_my_listings_button).setVisibility(View.VISIBLE);
            view.findViewById(R.id.pay).setVisibility(View.VISIBLE);

            Button goToMyListingsButton = (Button) view.findViewById(R.id.go_to_my_listings_button);
            goToMyListingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens My Listings without finishing this activity.
                    Intent intent = new Intent(getAbstractActivity(), MyListingsActivity.class);
                    startActivity(intent);
                }
            });

            Button payButton = (Button) view.findViewById(R.id.pay);
            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the payment-preference request; the pay screen opens only when the
                    // request succeeds.
                    getPaymentPreference();
                }
            });
        }
    }

    private String getAnalyticsPrefix() {
        return ResellCongratsActivity.RESELL_CONGRATS_TAG;
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Runs before onActivityCreated, so the getters there can use mListener.
        mListener = (ResellCongratsListener) activity;
    }

    private void getPaymentPreference() {
        // The request carries the item id and the "relist_pay" type.
        ItemRequest.PayItem request = new ItemRequest.PayItem(mItem.getId(), "relist_pay");
        PaymentPreferenceRequestListener paymentPreferenceRequestListener = new PaymentPreferenceRequestListener();
        // For an item id of "123" the key is "PAYMENT_PREFERENCE_ITEM_123", shared by the first
        // call and every retry.
        final String cacheKey = getCacheKey("PAYMENT_PREFERENCE_ITEM_", mItem.getId());
        // The retry clears the error view, shows progress and sends a fresh request with the same
        // key and listener.
        Runnable paymentPreferenceRetryRunnable = new Runnable() {
            @Override
            public void run() {
                getAbstractActivity().removeErrorView();
                showProgressBarFadingContent();
                ItemRequest.PayItem request = new ItemRequest.PayItem(mItem.getId(), "relist_pay");
                getSpiceManager().execute(request, cacheKey, -1L,
                        paymentPreferenceRequestListener);
            }
        };
        // The listener must hold the retry before execute so that a failure can offer it.
        paymentPreferenceRequestListener.setRetryRunnable(paymentPreferenceRetryRunnable);

        getSpiceManager().execute(request, cacheKey, -1L,
                paymentPreferenceRequestListener);
        // Progress is hidden again in onRequestFailure or onRequestSuccess.
        showProgressBarFadingContent();
    }

    public String getCacheKey(String basePreferenceCacheKey, String itemId) {
        return basePreferenceCacheKey + itemId;
    }


    private void startPayPaymentPreferenceActivity(PaymentPreference paymentPreference) {
        Intent intent = new Intent(getActivity(), PayPaymentPreferenceActivity.class);
        // Needs a non-null preference; the pay screen gets its URL, a relist flag set to true and
        // the item id.
        intent.putExtra("EXTRA_PAYMENT_PREFERENCE_URL", paymentPreference.getPaymentPreferenceUrl());
        intent.putExtra("EXTRA_PAYMENT_RELIST", true);
        intent.putExtra("EXTRA_ITEM_ID", mItem.getId());
        // Started from the activity, not the fragment, so request code 1226 reaches
        // ResellCongratsActivity.onActivityResult.
        getActivity().startActivityForResult(intent, 1226);
    }

    protected void trackSYIView(String view) {
        GAWrapper.sendScreenHit(view, null);
    }

    protected final class OnGoToVipClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The VIP screen class is chosen by VIPAbstractActivity.getVIPActivity from the item;
            // the FROM_RESELL_INTENT flag marks the resell origin.
            Intent intent = new Intent(getActivity(), VIPAbstractActivity.getVIPActivity(mItem));
            intent.putExtra("EXTRA_ITEM", mItem);
            intent.putExtra("FROM_RESELL_INTENT", true);
            startActivity(intent);
        }
    }

    public class PaymentPreferenceRequestListener implements RequestListener<PaymentPreference> {

        /**
         * Stays null until setRetryRunnable is called; getPaymentPreference sets it before any
         * request runs.
         */
        private Runnable retryRunnable;

        public void setRetryRunnable(Runnable retryRunnable) {
            this.retryRunnable = retryRunnable;
        }

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            hideProgressBarFadingContent();
            // The fullscreen error gets the retry runnable, which reruns the same request.
            getAbstractActivity().showFullscreenError(null, true, retryRunnable);
        }

        @Override
        public void onRequestSuccess(final PaymentPreference paymentPreference) {
            hideProgressBarFadingContent();
            // Success hides progress and goes straight to the payment screen.
            startPayPaymentPreferenceActivity(paymentPreference);
        }
    }
}
