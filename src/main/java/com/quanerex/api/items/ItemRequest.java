/*
 * Groups the background requests for reading, listing, modifying, relisting, upgrading and paying
 * for items. Each nested class passes its response class and Retrofit interface to
 * BaseSpiceRequest and keeps its constructor arguments in fields. In loadData it makes one API
 * call through getService(), reading the access token from AuthenticationManager when loadData
 * runs rather than when the request is built. ListItem and ModifyItem also rewrite the first
 * variation of the ItemToList they receive, in their constructors, so the caller's object is
 * changed before anything is sent.
 */
package com.quanerex.api.items;

import com.quanerex.android.authentication.core.AuthenticationManager;
import com.quanerex.api.BaseSpiceRequest;
import com.quanerex.components.ApplicationController;
import com.quanerex.dto.checkout.PaymentPreference;
import com.quanerex.dto.generic.ItemAdditionalInfo;
import com.quanerex.dto.item.Item;
import com.quanerex.dto.item.ValidatedItem;
import com.quanerex.dto.item.Variation;
import com.quanerex.dto.mylistings.ListingResultInfo;
import com.quanerex.dto.mylistings.PayListing;
import com.quanerex.dto.syi.ItemToList;
import com.quanerex.dto.syi.ListingType;
import com.quanerex.dto.syi.Picture;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ItemRequest {

    /**
     * Fetches additional info for one item. It is the only request here built with false as the
     * third super argument, and it sends no token.
     */
    public static class GetItemAdditionalInfo extends BaseSpiceRequest<ItemAdditionalInfo, ItemListApi> {

        private String itemId;

        public GetItemAdditionalInfo(String itemId) {
            super(ItemAdditionalInfo.class, ItemListApi.class, false);
            this.itemId = itemId;
        }

        @Override
        protected ItemAdditionalInfo loadData() {
            return getService().getAdditionalInfo(itemId);
        }
    }

    /**
     * Loads several items in one call, against a fixed base URL.
     */
    public static class ListItems extends BaseSpiceRequest<ArrayList<Item>, ItemListApi> {

        private String mConcatenatedIds;

        public ListItems(String cids) {
            // ArrayList<Item>.class cannot be written in Java, so the raw class is cast to it.
            super((Class<ArrayList<Item>>) (Class<?>) ArrayList.class, ItemListApi.class, true);
            // The id string is forwarded unchanged as the ids query parameter; no joining or
            // splitting happens here.
            this.mConcatenatedIds = cids;
        }

        @Override
        protected ArrayList<Item> loadData() {
            return getService().listItems(AuthenticationManager.getInstance().getAccessToken(), mConcatenatedIds);
        }

        @Override
        public String getBaseURL() {
            return "https://classifieds-mobile.example/core";
        }
    }

    public static class ListItem extends BaseSpiceRequest<Item, ItemListApi> {

        private ItemToList itemToList;

        public ListItem(ItemToList itemToList) {
            super(Item.class, ItemListApi.class, true);
            this.itemToList = itemToList;

            // Updates variations quantity and price. Also set to variations the picture IDs
            // associated with the listing
            Variation[] variations = itemToList.getVariations();
            // The update runs only when there is at least one variation, because updateVariations
            // reads element zero.
            if (variations != null && variations.length > 0) {
                updateVariations(itemToList);
            } 
        }

        @Override
        protected Item loadData() {
            String accessToken = AuthenticationManager.getInstance().getAccessToken();
            return getService().list(itemToList, accessToken);
        }

        @Override
        public String getBaseURL() {
            // When ApplicationController enables prepublication apply, the POST goes to the host
            // root instead of the /core base used by ListItems.
            if(ApplicationController.getInstance().usePrepublicationApply()) {
                return "https://classifieds-mobile.example";
            }
            return "https://classifieds-mobile.example/core";
        }
    }

    /**
     * Updates an existing listing with a PUT and returns the ListingResultInfo.
     */
    public static class ModifyItem extends BaseSpiceRequest<ListingResultInfo, ItemListApi> {

        private ItemToList itemToList;
        private String itemId;

        public ModifyItem(ItemToList itemToList) {
            super(ListingResultInfo.class, ItemListApi.class, true);

            this.itemToList = itemToList;
            // The id is captured here, so changing the ItemToList id after construction does not
            // change the PUT path.
            this.itemId = itemToList.getId();

            // Updates variations quantity and price. Also set to variations the picture IDs
            // associated with the listing
            Variation[] variations = itemToList.getVariations();
            // Same guard as ListItem: updateVariations is skipped when there are no variations,
            // since it indexes the first one.
            if (variations != null && variations.length > 0) {
                updateVariations(itemToList);
            }
        }

        @Override
        protected ListingResultInfo loadData() {
            String accessToken = AuthenticationManager.getInstance().getAccessToken();
            return getService().modify(this.itemId, this.itemToList, accessToken);
        }
    }

    /**
     * Relists an item through RelistItemApi, with the id in the path and the ItemToList as the
     * body.
     */
    public static class RelistItem extends BaseSpiceRequest<Item, RelistItemApi> {

        private ItemToList itemToRelist;
        String itemId;

        public RelistItem(String itemId, ItemToList itemToList) {
            super(Item.class, RelistItemApi.class, true);
            this.itemToRelist = itemToList;
            this.itemId = itemId;
        }

        @Override
        protected Item loadData() {
            String accessToken = AuthenticationManager.getInstance().getAccessToken();
            Item relistedItem = getService().relist(itemId, itemToRelist, accessToken);

            return relistedItem;
        }
    }

    /**
     * Fetches the relist conditions of one item as a ValidatedItem.
     */
    public static class RelistItemConditions extends BaseSpiceRequest<ValidatedItem, RelistItemApi> {

        private String itemId;

        public RelistItemConditions(String itemId) {
            super(ValidatedItem.class, RelistItemApi.class, true);
            this.itemId = itemId;
        }

        @Override
        protected ValidatedItem loadData() {
            String accessToken = AuthenticationManager.getInstance().getAccessToken();
            ValidatedItem validatedItem = getService().validateItem(accessToken, itemId);

            return validatedItem;
        }
    }

    /**
     * Posts the upgrade of an item and returns the resulting ListingType.
     */
    public static  class UpgradeItem extends BaseSpiceRequest<ListingType, UpgradeItemApi> {

        private ItemToList itemToUpgrade;
        String itemId;

        public UpgradeItem(String itemId, ItemToList itemToRelist) {
            super(ListingType.class, UpgradeItemApi.class, true);
            this.itemToUpgrade = itemToRelist;
            this.itemId = itemId;
        }

        @Override
        protected ListingType loadData() {
            String accessToken = AuthenticationManager.getInstance().getAccessToken();
            ListingType upgradedItem = getService().upgrade(itemId, itemToUpgrade, accessToken);

            return upgradedItem;
        }
    }

    public static class UpgradeItemConditions extends BaseSpiceRequest<ValidatedItem, UpgradeItemApi> {

        private String itemId;
        private BigDecimal price;
        private String status;
        private Integer availableQuantity;
        private String currencyId;
        private String categoryId;
        private String listingTypeId;
        private String listingTypeName;
        private String vertical;

        /**
         * The constructor takes categoryId after listingTypeName, while loadData passes it before
         * listingTypeId to match the UpgradeItemApi parameter order. Callers must follow the
         * constructor order shown here.
         */
        public UpgradeItemConditions(String itemId, BigDecimal price, String status, Integer availableQuantity, String currencyId, String listingTypeId, String listingTypeName, String categoryId, String vertical) {
            super(ValidatedItem.class, UpgradeItemApi.class, true);
            this.itemId = itemId;
            this.price = price;
            this.status = status;
            this.availableQuantity = availableQuantity;
            this.currencyId = currencyId;
            this.categoryId = categoryId;
            this.listingTypeId = listingTypeId;
            this.listingTypeName = listingTypeName;
            this.vertical = vertical;
        }

        @Override
        protected ValidatedItem loadData() {
            String accessToken = AuthenticationManager.getInstance().getAccessToken();
            ValidatedItem validatedItem = getService().validateItem(accessToken, price, status, availableQuantity,
                    currencyId, categoryId, listingTypeId, listingTypeName,vertical, itemId);

            return validatedItem;
        }
    }

    /**
     * Starts payment for a listing through ItemsAPI and returns the PaymentPreference.
     */
    public static class PayItem extends BaseSpiceRequest<PaymentPreference, ItemsAPI> {

        String itemId;
        PayListing payListing;

        public PayItem(String itemId, String origin) {
            super(PaymentPreference.class, ItemsAPI.class, true);
            this.itemId = itemId;
            // Only the origin is set on the PayListing body; no other field is filled here.
            this.payListing = new PayListing();
            this.payListing.setOrigin(origin);
        }

        @Override
        protected PaymentPreference loadData() {
            PaymentPreference paymentPreference = getService().pay(itemId, payListing, AuthenticationManager.getInstance().getAccessToken());
            return paymentPreference;
        }
    }

    /**
     * Copies the listing's available quantity and price into the first variation and gives it the
     * ids of all listing pictures. Any later variations are left untouched. Callers check that the
     * array is non-empty first.
     */
    private static void updateVariations(ItemToList item) {
        // Updates variations quantity and price. Also set to variations the picture IDs
        // associated with the listing
        Variation variation = item.getVariations()[0];
        variation.setAvailableQuantity(item.getAvailableQuantity());
        variation.setPrice(item.getPrice());

        // Sets pictures to variations
        ArrayList<String> pictures = new ArrayList<>();
        // Picture order is kept, so pictures with ids A and B give the array {A, B}.
        for (Picture picture : item.getPictures()) {
            pictures.add(picture.getId());
        }

        // The target array is sized to the picture count, so toArray fills it in place rather than
        // allocating a new one.
        variation.setPictureIds(pictures.toArray(new String[item.getPictures().length]));
    }
}
