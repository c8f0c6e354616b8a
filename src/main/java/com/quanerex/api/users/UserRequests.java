/*
 * Groups the app's user-related network requests as nested BaseSpiceRequest subclasses. Each one
 * is tied to one result type and one service interface through its super call. Each loadData
 * builds its call from fields set in the constructor. Except for the profile lookup, each also
 * passes the access token, which is read from AuthenticationManager when the request runs rather
 * than when it is built. All of them but ListingOptionsRequest override getBaseURL to pick their
 * host.
 */
package com.quanerex.api.users;

import com.quanerex.activities.syi.SellFlowActivity;
import com.quanerex.android.authentication.core.AuthenticationManager;
import com.quanerex.api.BaseSpiceRequest;
import com.quanerex.dto.generic.UserAddress;
import com.quanerex.dto.syi.ItemToList;
import com.quanerex.dto.syi.ListingOptions;
import com.quanerex.dto.syi.classifieds.ClassifiedListingOptions;
import com.quanerex.dto.user.Identifier;
import com.quanerex.dto.user.PublicUser;
import com.quanerex.dto.user.SellerData;
import com.quanerex.dto.user.User;
import com.quanerex.util.ItemToListUtils;

import org.apache.commons.lang3.StringUtils;

public class UserRequests {
    public static class ListConditionsRequest extends BaseSpiceRequest<User, UserApi> {

        private SellFlowActivity.Vertical mVertical;
        private String mURL;

        public ListConditionsRequest(SellFlowActivity.Vertical vertical, String baseURL) {
            super(User.class, UserApi.class, true);
            mVertical = vertical;
            mURL = baseURL;
        }

        public ListConditionsRequest(SellFlowActivity.Vertical vertical) {
            super(User.class, UserApi.class, true);
            mVertical = vertical;
        }

        @Override
        protected User loadData() {
            // The vertical is sent as its enum name in lowercase.
            return getService().listConditions(AuthenticationManager.getInstance().getAccessToken(), mVertical.name().toLowerCase());
        }

        @Override
        public String getBaseURL() {
            // A caller-supplied base URL wins. The null left by the one-argument constructor
            // selects the default core host.
            return mURL != null ? mURL : "https://classifieds-mobile.marketplace.example/core";
        }
    }

    public static class RequestUserAddress extends BaseSpiceRequest<UserAddress[], UserAddressApi> {

        public RequestUserAddress() {
            super(UserAddress[].class, UserAddressApi.class, true);
        }

        @Override
        protected UserAddress[] loadData() {
            // Returns the addresses tied to the current access token as an array.
            return getService().get(AuthenticationManager.getInstance().getAccessToken());
        }

        @Override
        public String getBaseURL() {
            return "https://api.marketplace.example";
        }
    }

    /**
     * Without SellerData this only reads the current user. With SellerData, it sends that data and
     * the token through the two-argument me call and returns the resulting User.
     */
    public static class MeRequest extends BaseSpiceRequest<User, UserApi> {

        private SellerData mSellerData;

        public MeRequest() {
            super(User.class, UserApi.class, true);
            mSellerData = null;
        }

        public MeRequest(SellerData sellerData) {
            super(User.class, UserApi.class, true);
            this.mSellerData = sellerData;
        }

        /**
         * Rewrites the identifier's document type in place: lowercase á, é, í, ó, ú become plain
         * vowels, then the whole string is uppercased, so "Cédula" becomes "CEDULA". The
         * replacements must come before toUpperCase, since uppercasing first turns é into É, which
         * no replace call matches; an accented vowel already uppercase in the input stays as it
         * is. A null identifier skips the step.
         */
        private void sanitizeDocumentType() {
            Identifier identifier = mSellerData.getIdentifier();
            if (identifier != null) {
                String docType = identifier.getDocumentType();
                docType = docType.replace("á", "a");
                docType = docType.replace("é", "e");
                docType = docType.replace("í", "i");
                docType = docType.replace("ó", "o");
                docType = docType.replace("ú", "u");
                identifier.setDocumentType(docType.toUpperCase());
            }
        }

        @Override
        protected User loadData() {
            if (mSellerData == null) {
                return getService().me(AuthenticationManager.getInstance().getAccessToken());
            } else {
                // Because sanitizing runs here, the caller's SellerData object is changed as a
                // side effect of running the request.
                sanitizeDocumentType();
                return getService().me(mSellerData, AuthenticationManager.getInstance().getAccessToken());
            }
        }

        @Override
        public String getBaseURL() {
            return "https://classifieds-mobile.marketplace.example/core";

        }
    }

    public static class RequestUserProfile extends BaseSpiceRequest<PublicUser, UserPublicApi> {

        private long mUserId;

        public RequestUserProfile(long userId) {
            super(PublicUser.class, UserPublicApi.class, true);
            this.mUserId = userId;
        }

        @Override
        protected PublicUser loadData() {
            // This is the only request in the group that sends no access token: the profile is
            // looked up by id alone.
            return getService().getUserProfile(mUserId);
        }

        @Override
        public String getBaseURL() {
            return "https://api.marketplace.example";
        }
    }

    /**
     * Requests listing options for an item being listed. It has no getBaseURL override, so it uses
     * the URL the base class supplies.
     */
    public static class ListingOptionsRequest extends BaseSpiceRequest<ListingOptions, UserApi> {

        private ItemToList itemToList;
        /**
         * The false default never survives, since the only constructor assigns the field.
         */
        private boolean filterFree = false;
        private SellFlowActivity.Vertical vertical;

        public ListingOptionsRequest(ItemToList itemToList, SellFlowActivity.Vertical vertical, boolean filterFree) {
            super(ListingOptions.class, UserApi.class, true);
            this.itemToList = itemToList;
            this.filterFree = filterFree;
            this.vertical = vertical;
        }

        @Override
        protected ListingOptions loadData() {
            String verticalName = vertical.name().toLowerCase();

            // Mileage and year arrive from the item as strings and are sent as Integer or null.
            String kmts = ItemToListUtils.getKmts(itemToList);
            Integer mileage = null;
            String y = ItemToListUtils.getYear(itemToList);
            Integer year = null;

            // Null, empty or unparseable text leaves mileage null, so "12000" sends 12000, while
            // "12.000" sends null. The service call is made in every case.
            if (!StringUtils.isEmpty(kmts)) {
                try {
                    mileage = Integer.parseInt(kmts);
                } catch (NumberFormatException e) {
                    // silence is golden
                }
            }

            // The same rule applies to the year: "2015" becomes 2015, and a non-numeric value
            // leaves year null.
            if (!StringUtils.isEmpty(y)) {
                try {
                    year = Integer.parseInt(y);
                } catch (NumberFormatException e) {
                    // silence is golden
                }
            }

            return getService().listingOptions(itemToList.getAvailableQuantity(),
                    itemToList.getCategoryId(), itemToList.getCurrencyId(),
                    itemToList.getPrice(), filterFree, verticalName, mileage, year,
                    AuthenticationManager.getInstance().getAccessToken());
        }
    }

    public static class ClassifiedsListingOptionsRequest extends BaseSpiceRequest<ClassifiedListingOptions, ClassifiedUserApi> {

        private String categoryId;
        private String listingTypeId;

        public ClassifiedsListingOptionsRequest(String categoryId, String listingTypeId) {
            super(ClassifiedListingOptions.class, ClassifiedUserApi.class, true);
            this.categoryId = categoryId;
            this.listingTypeId = listingTypeId;
        }

        @Override
        protected ClassifiedListingOptions loadData() {
            return getService().listingOptions(categoryId, listingTypeId, AuthenticationManager.getInstance().getAccessToken());
        }

        @Override
        public String getBaseURL() {
            // Unlike the other requests that use the classifieds host, this one omits the /core
            // path.
            return "https://classifieds-mobile.marketplace.example";
        }
    }
}
