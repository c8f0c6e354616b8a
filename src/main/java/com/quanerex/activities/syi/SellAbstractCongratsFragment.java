/*
 * Base class for the sell flow's congratulations screen after a listing is posted; subclasses
 * supply tracking, the VIP screen class, its intent flag and the title and subtitle. onCreate
 * sends the AppsFlyer "listing_posted" event only on first creation. onCreateView inflates the
 * layout and shows either the payment-required (wallet) section or the normal section, based on
 * Item.isPaymentRequiredItem. It records an ASO event each time it runs and tracks the view only
 * when the fragment is not being recreated. The pay button fetches a "pending_listing_pay" payment
 * preference and opens PayPaymentPreferenceActivity from the host activity with request code 1226.
 */
package com.quanerex.activities.syi;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quanerex.MainApplication;
import com.quanerex.R;
import com.quanerex.activities.PayPaymentPreferenceActivity;
import com.quanerex.activities.mylistings.list.MyListingsActivity;
import com.quanerex.api.items.ItemRequest;
import com.quanerex.aso.ASOEventType;
import com.quanerex.aso.ASOManager;
import com.quanerex.dto.checkout.PaymentPreference;
import com.quanerex.dto.item.Item;
import com.quanerex.tracking.AppsFlyerWrapper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public abstract class SellAbstractCongratsFragment extends AbstractSellFragment {

    /**
     * Shared screen-name prefix for subclasses' trackCongratsView.
     */
    protected static final String CONGRATS_PREFIX = "/SELL/LIST/CONGRATS_PAGE";
    private static final String APPSFLYER_LISTING_POSTED_TRACK = "listing_posted";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null Bundle means first creation, so recreation after a configuration change does not
        // send the event again.
        if (savedInstanceState == null) {
            AppsFlyerWrapper.sendTrackingWithEvent(MainApplication.getApplication().getApplicationContext(),
                    APPSFLYER_LISTING_POSTED_TRACK, "");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        final View holder;

        holder = inflater.inflate(R.layout.syi_congrats, null); //Do NOT attach, attach to container is done from within the framework, not here

        // free_congrats is hidden in both branches below.
        holder.findViewById(R.id.free_congrats).setVisibility(View.GONE);

        if(Item.isPaymentRequiredItem(getListedItem())) {

            // Payment-required items get the wallet section; preview and "list other" are hidden
            // because the listing is not finished until it is paid.
            holder.findViewById(R.id.wallet_congrats).setVisibility(View.VISIBLE);
            holder.findViewById(R.id.normal_congrats).setVisibility(View.GONE);
            holder.findViewById(R.id.free_congrats).setVisibility(View.GONE);
            holder.findViewById(R.id.preview).setVisibility(View.GONE);
            holder.findViewById(R.id.list_other).setVisibility(View.GONE);

        } else {

            // For items that need no payment, pay is hidden and the normal section shows the
            // subclass's title and subtitle.
            holder.findViewById(R.id.pay).setVisibility(View.GONE);
            holder.findViewById(R.id.wallet_congrats).setVisibility(View.GONE);
            holder.findViewById(R.id.normal_congrats).setVisibility(View.VISIBLE);
            ((TextView) holder.findViewById(R.id.normal_title)).setText(getTitleVerticalMessage());
            ((TextView) holder.findViewById(R.id.normal_subtitle)).setText(getSubtitleVerticalMessage());

        }

        // Not guarded like trackCongratsView below, so the ASO event is added again each time the
        // view is rebuilt.
        trackASOEvents();

        // Skipped on recreation so the congrats screen hit is counted once.
        if (!isRecreatingFragment()) {
            trackCongratsView();
        }

        // VIP card
        final Button goToVipButton = (Button) holder.findViewById(R.id.preview);

        // Set up vip preview action.
        goToVipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The subclass picks the VIP screen and the boolean extra name sent to it.
                final Intent intent = new Intent(getAbstractActivity(), getVerticalVIPClass());
                intent.putExtra("EXTRA_ITEM", getListedItem());
                intent.putExtra(getVerticalVIPIntent(), true);
                startActivity(intent);
            }
        });

        holder.findViewById(R.id.list_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v){
                // Sends the user back to the start of the sell flow through the listener from
                // AbstractSellFragment.
                mSellFlowListener.restartFlow();
            }
        });


        Button goToMyListingsButton = (Button) holder.findViewById(R.id.go_to_my_listings_button);
        goToMyListingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens My Listings without finishing the current screen.
                Intent intent = new Intent(getAbstractActivity(), MyListingsActivity.class);
                startActivity(intent);
            }
        });

        // The listener is attached even when pay is hidden, so it only fires in the wallet case.
        Button payButton = (Button) holder.findViewById(R.id.pay);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPaymentPreference();
            }
        });

        return holder;
    }

    private void trackASOEvents() {
        // Uses the same check as onCreateView, so the event matches the section shown:
        // SYI_POSTED_PAYMENT_REQUIRED or SYI_POSTED_OK.
        if(Item.isPaymentRequiredItem(getListedItem())) {
            ASOManager.getInstance().addEvent(ASOEventType.SYI_POSTED_PAYMENT_REQUIRED);
        } else {
            ASOManager.getInstance().addEvent(ASOEventType.SYI_POSTED_OK);
        }


    }

    /**
     * Back ends the whole sell flow instead of returning to an earlier step.
     */
    @Override
    public AbstractBackFragment.BackResult onBackPressed() {
        return AbstractBackFragment.BackResult.FINISH_FLOW;
    }

    /**
     * Hooks each vertical implements; getVerticalVIPClass and getVerticalVIPIntent are used only
     * by the preview button.
     */
    protected abstract void trackCongratsView();
    protected abstract Class getVerticalVIPClass();
    protected abstract String getVerticalVIPIntent();
    protected abstract String getTitleVerticalMessage();
    protected abstract String getSubtitleVerticalMessage();

    private void getPaymentPreference() {
        // Same request pattern as the resell screen, but with the "pending_listing_pay" type.
        ItemRequest.PayItem request = new ItemRequest.PayItem(getListedItem().getId(), "pending_listing_pay");
        PaymentPreferenceRequestListener paymentPreferenceRequestListener = new PaymentPreferenceRequestListener();
        // For an item id of "123" the key is "PAYMENT_PREFERENCE_ITEM_123", reused by every retry.
        final String cacheKey = getCacheKey("PAYMENT_PREFERENCE_ITEM_", getListedItem().getId());
        // The retry removes the error view, shows progress and resends with the same key and
        // listener.
        Runnable paymentPreferenceRetryRunnable = new Runnable() {
            @Override
            public void run() {
                getAbstractActivity().removeErrorView();
                showProgressBarFadingContent();
                ItemRequest.PayItem request = new ItemRequest.PayItem(getListedItem().getId(), "pending_listing_pay");
                getSpiceManager().execute(request, cacheKey, -1L,
                        paymentPreferenceRequestListener);
            }
        };
        // Set before execute so that a failure offers this retry.
        paymentPreferenceRequestListener.setRetryRunnable(paymentPreferenceRetryRunnable);

        getSpiceManager().execute(request, cacheKey, -1L,
                paymentPreferenceRequestListener);
        // Progress is hidden by the listener on either outcome.
        showProgressBarFadingContent();
    }

    public String getCacheKey(String basePreferenceCacheKey, String itemId) {
        return basePreferenceCacheKey + itemId;
    }


    /**
     * Unlike the resell version, no EXTRA_PAYMENT_RELIST is sent; the result with code 1226 goes
     * to the host activity's onActivityResult.
     */
    private void startPayPaymentPreferenceActivity(PaymentPreference paymentPreference) {
        Intent intent = new Intent(getActivity(), PayPaymentPreferenceActivity.class);
        intent.putExtra("EXTRA_PAYMENT_PREFERENCE_URL", paymentPreference.getPaymentPreferenceUrl());
        intent.putExtra("EXTRA_ITEM_ID", getListedItem().getId());
        getActivity().startActivityForResult(intent, 1226);
    }

    public class PaymentPreferenceRequestListener implements RequestListener<PaymentPreference> {

        /**
         * Set by getPaymentPreference before the first execute; it is the action behind the error
         * screen's retry.
         */
        private Runnable retryRunnable;

        public void setRetryRunnable(Runnable retryRunnable) {
            this.retryRunnable = retryRunnable;
        }

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            hideProgressBarFadingContent();
            // The fullscreen error gets retryRunnable, so the user can resend the request.
            getAbstractActivity().showFullscreenError(null, true, retryRunnable);
        }

        @Override
        public void onRequestSuccess(final PaymentPreference paymentPreference) {
            hideProgressBarFadingContent();
            // Success hides progress and opens the payment screen with the preference's URL.
            startPayPaymentPreferenceActivity(paymentPreference);
        }
    }

}
