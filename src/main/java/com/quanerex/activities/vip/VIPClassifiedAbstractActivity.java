/*
 * Base activity for classified item pages, where the item's action button becomes a contact
 * button. Both contact buttons, in the list header and footer, open a context menu built from
 * whatever seller contact data exists. Each menu choice sends tracking and then opens the ask
 * screen or hands off to ContactSellerUtil. The buttons are hidden unless the item is active and
 * not past its stop time. setUpContactTable adds a contact section holding a loading row;
 * loadContactInfo hides that row and adds the available contact rows once the item is loaded.
 */
package com.quanerex.activities.vip;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.quanerex.MainApplication;
import com.quanerex.R;
import com.quanerex.components.mllistview.view.MLBasicItem;
import com.quanerex.components.mllistview.view.MLExpandableItem;
import com.quanerex.components.mllistview.widget.MLListView;
import com.quanerex.dto.item.Address;
import com.quanerex.dto.item.Item;
import com.quanerex.dto.item.SellerAddress;
import com.quanerex.dto.item.SellerContact;
import com.quanerex.framework.dejavu.MeliDejavuTracker;
import com.quanerex.tracking.AbstractGAWrapper;
import com.quanerex.tracking.AppsFlyerWrapper;
import com.quanerex.tracking.GAWrapper;
import com.quanerex.util.ContactSellerUtil;
import com.quanerex.util.ItemUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.springframework.util.StringUtils;

/**
 * Base activity for the classified items
 */
public abstract class VIPClassifiedAbstractActivity extends VIPAbstractActivity {

    /**
     * Context menu item ids
     */
    private static final int CONTACT_CTX_MENU_ASK = 0;
    /**
     * Each id is matched in onContextItemSelected; every entry is added in group 0 with order 0.
     */
    private static final int CONTACT_CTX_MENU_CALL = 1;
    private static final int CONTACT_CTX_MENU_EMAIL = 2;
    private static final int CONTACT_CTX_MENU_ADD_CONTACT = 3;
    private static final int CONTACT_CTX_MENU_WEBPAGE = 4;
    /**
     * Key to retrieve the track for appsflyer event.
     */
    private static final String APPSFLYER_CALL_CONTACT_TRACK = "call_contact";

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // Only Button views get this menu; both views registered in setUpButtons are buttons.
        if (v instanceof Button) {

            SellerContact sellerContact = this.item.getSellerContact();
            TelephonyManager telephonyService = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            // Asking a question is always offered, whatever contact data exists.
            menu.add(0, CONTACT_CTX_MENU_ASK, 0, R.string.vip_contact_ctx_menu_ask);

            // Call is offered only when the seller phone is non-blank and the device has a phone
            // radio. For example, a tablet whose phone type is NONE gets no call entry.
            if (sellerContact != null && StringUtils.hasText(sellerContact.getPhone()) && telephonyService.getPhoneType()
                    != TelephonyManager.PHONE_TYPE_NONE) {
                menu.add(0, CONTACT_CTX_MENU_CALL, 0, R.string.vip_contact_ctx_menu_call);
            }

            SellerAddress address = this.item.getSellerAddress();

            // Add contact appears when any one of phone, email, web page or seller address line is
            // present. It still requires sellerContact to be non-null, even when only the address
            // line is set.
            if (sellerContact != null && (StringUtils.hasText(sellerContact.getPhone()) || StringUtils
                    .hasText(sellerContact.getEmail()) || StringUtils.hasText(sellerContact.getWebPage())
                    || (address != null && StringUtils.hasText(address.getAddressLine())))) {
                menu.add(0, CONTACT_CTX_MENU_ADD_CONTACT, 0, R.string.vip_contact_ctx_menu_add_contact);
            }

            if (sellerContact != null && StringUtils.hasText(sellerContact.getWebPage())) {
                menu.add(0, CONTACT_CTX_MENU_WEBPAGE, 0, R.string.vip_contact_ctx_menu_webpage);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        boolean result = Boolean.TRUE;
        SellerContact sellerContact = this.item.getSellerContact();

        switch (item.getItemId()) {
            case CONTACT_CTX_MENU_ASK:
                startActivity(getAskIntent());
                break;
            case CONTACT_CTX_MENU_CALL:
                // The GA CALL hit and the AppsFlyer event are sent before the dial is attempted.
                GAWrapper.sendEventHit("CALL", "ITEM",
                        "VIP", AbstractGAWrapper.createCustomDimensions(this.item));

                AppsFlyerWrapper.sendTrackingWithEvent(
                        MainApplication.getApplication().getApplicationContext(), APPSFLYER_CALL_CONTACT_TRACK, "");

                // The dial uses the item address's area code and first phone. It happens only when
                // all three are non-null; otherwise the tracking has still been sent.
                Address address = this.item.getAddress();
                if (address != null && address.getAreaCode() != null && address.getPhone1() != null) {
                    ContactSellerUtil.makePhoneCall(address.getAreaCode(), address.getPhone1());
                }
                break;
            case CONTACT_CTX_MENU_EMAIL:
                GAWrapper.sendEventHit("CONTACT", "ITEM",
                        "VIP", AbstractGAWrapper.createCustomDimensions(this.item));
                ContactSellerUtil.sendEmail(sellerContact.getEmail());
                break;
            case CONTACT_CTX_MENU_ADD_CONTACT:
                GAWrapper.sendEventHit("ADD_CONTACT", "ITEM",
                        "VIP", AbstractGAWrapper.createCustomDimensions(this.item));
                // Adding a contact passes the whole SellerContact to ContactSellerUtil, not single
                // fields.
                ContactSellerUtil.addContact(this.item.getSellerContact());
                break;
            case CONTACT_CTX_MENU_WEBPAGE:
                ContactSellerUtil.openWebPage(sellerContact.getWebPage());
                break;
            default:
                // An unknown id returns false so that other handlers can process the selection.
                result = Boolean.FALSE;
        }
        return result;
    }

    /**
     * Sets up the contact buttons: on click opens up the context menu
     */
    @Override
    protected void setUpButtons() {

        /*
         * Sets the text in the button
         */
        String buttonText = getString(R.string.vip_contact_button_label);

        // Sets up top contact button of the ListView
        Button contactButtonTop = ((Button) mTableViewHeader.findViewById(R.id.vip_buy_contact_button));
        // Both buttons get the same label and click listener and are both registered for the
        // context menu, so either one opens the same menu.
        contactButtonTop.setText(buttonText);
        contactButtonTop.setOnClickListener(new OnContextMenuItemClickListener());
        registerForContextMenu(contactButtonTop);

        // Sets up bottom contact button of the ListView
        Button contactButtonBottom = ((Button) mTableViewFooter.findViewById(R.id.vip_buy_contact_button_bottom));
        contactButtonBottom.setText(buttonText);
        contactButtonBottom.setOnClickListener(new OnContextMenuItemClickListener());
        registerForContextMenu(contactButtonBottom);

        // Contact buttons not displayed if the item is finalized or inactive
        Calendar calendar = Calendar.getInstance();

        // The auction counts as finalized when the stop time is before now. It counts as active
        // only if the status equals "active" exactly, with case mattering.
        boolean finalizedAuction = (this.item != null && this.item.getStopTime() != null && this.item
                .getStopTime().before(calendar));

        boolean activeAuction =
                (this.item != null && this.item.getStatus() != null && this.item.getStatus().equals("active"));

        // A null item or a null status counts as not active, so the buttons are hidden. A status
        // of "closed" with a future stop time also hides them.
        if (finalizedAuction || !activeAuction) {
            contactButtonTop.setVisibility(View.GONE);

            contactButtonBottom.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the contact table. Saves a reference to the 'loading row'
     * for when contact info has been retrieved.
     */
    @Override
    protected void setUpContactTable() {

        MLListView listView = (MLListView) findViewById(R.id.vip_template_tv);

        // The expandable section gets the seller icon and the contact title; the true argument is
        // passed through to MLExpandableItem.
        MLExpandableItem superItem = new MLExpandableItem(getApplicationContext(), true);
        superItem.setIcon(R.drawable.vip_seller);
        superItem.setTitle(getString(R.string.vip_contact_info_label));

        /**
         * Adds the 'loading row'
         */
        this.mContactTableLoadingRow = (View) getLayoutInflater().inflate(R.layout.mllv_item_loading, null);

        this.mContactTableItem = new MLBasicItem(this);
        this.mContactTableItem.addRow(mContactTableLoadingRow);

        superItem.addItem(mContactTableItem);

        listView.addItem(superItem);
        // The section is added to the list first, followed by the inner contact item.
        listView.addItem(mContactTableItem);

        /***
         * Sets the new listener
         */
        final AdapterView.OnItemClickListener listener = listView.getOnItemClickListener();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View view, int position, long id) {
                listener.onItemClick(av, view, position, id);
            }
        });
    }

    /**
     * Loads the contact information if this item is already fully loaded.
     */
    @Override
    protected void loadContactInfo() {

        // Until the item is loaded nothing happens, and the loading row stays visible.
        if (this.item.isLoaded()) {

            // Hides loading row
            this.mContactTableLoadingRow.setVisibility(View.GONE);

            SellerContact sellerContact = this.item.getSellerContact();
            String sellerName = sellerContact != null ? sellerContact.getContact() : null;
            // Falls back to the seller nickname when the contact name is blank and a seller is known.
            if (!StringUtils.hasText(sellerName) && this.item.getSeller() != null) {
                // A blank contact name falls back to the seller nickname, but only when a seller
                // object exists.
                sellerName = this.item.getSeller().getNickname();
            }

            // Seller name. Only shown for car dealers
            if (StringUtils.hasText(sellerName) && this.item.getSeller() != null && this.item.getSeller().isCarDealer()) {
                // The seller name row appears only for car dealers. The location row below is
                // shown only for non-dealers or when the seller is unknown, so a dealer shows a
                // name but no address.
                this.mContactTableItem.addContactRow(getString(R.string.vip_contact_info_seller_name), sellerName);
            }

            // Phones
            String phones = sellerContact != null ? sellerContact.getSellerPhones() : null;
            if (StringUtils.hasText(phones)) {
                // Clicking the phone row sends a GA CALL hit through TrackingClickListener; the 4
                // is passed as given to addContactRow.
                this.mContactTableItem.addContactRow(getString(R.string.vip_contact_info_phone), phones,
                        4, new TrackingClickListener("CALL", "ITEM",
                                this.item));
            }

            // Contact hours
            String contactHours = ItemUtils.getContactHours(this.item);
            if (StringUtils.hasText(contactHours)) {
                this.mContactTableItem.addContactRow(getString(R.string.vip_contact_info_contact_hours), contactHours);
            }

            // Location
            String location = ItemUtils.getLocation(this.item);
            if (StringUtils.hasText(location) && (this.item.getSeller() == null || !this.item.getSeller().isCarDealer())) {
                // The location text comes from ItemUtils and, like every row here, is added only
                // when it is non-blank.
                this.mContactTableItem.addContactRow(getString(R.string.vip_contact_info_address), location);
            }

            // WebPage
            String webPage = sellerContact != null ? sellerContact.getWebPage() : null;
            if (StringUtils.hasText(webPage)) {
                this.mContactTableItem.addContactRow(getString(R.string.vip_contact_info_web), webPage, 1);
            }
        }
    }

    /**
     * Sends a GA SHOW_PHONE hit and a Dejavu VIP_CLASS_CONTACT_CALL event with an empty attribute
     * map, tagged with this page's Dejavu source page.
     */
    private void trackViewPhoneEvent() {
        GAWrapper.sendEventHit("SHOW_PHONE", "ITEM", "VIP",
                AbstractGAWrapper.createCustomDimensions(this.item));

        MeliDejavuTracker.trackEvent("VIP_CLASS_CONTACT_CALL", getDejavuSourcePage(), new HashMap());
    }

    @Override
    protected Map<AbstractGAWrapper.CustomDimension, String> getViewCustomDimensions() {
        // Screen-view hits carry custom dimensions built from the current item.
        return AbstractGAWrapper.createCustomDimensions(item);
    }

    /**
     * Stores the action, category and item when constructed; each click sends a GA hit with the
     * "VIP" label and nothing else.
     */
    private class TrackingClickListener implements View.OnClickListener {

        String action;
        String event;
        Item item;

        public TrackingClickListener(String action, String event, Item item) {
            this.action = action;
            this.event = event;
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            GAWrapper.sendEventHit(this.action, this.event, "VIP", AbstractGAWrapper
                    .createCustomDimensions(this.item));
        }
    }
}
