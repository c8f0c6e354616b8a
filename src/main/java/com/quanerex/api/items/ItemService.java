/*
 * Loads items through the shared ServiceManager and reports them to an ItemServiceInterface
 * listener, by one Item object, by one id, or by several ids. The mItems field is state shared
 * between a get call and its callbacks. The single-Item callback fills the caller's Item in place
 * with parseResponse. The id callback replaces mItems with a freshly parsed item, and the
 * multi-get callback replaces it with the parsed array. Parse exceptions and client failures both
 * end in onItemLoaderFailure.
 */
package com.quanerex.api.items;

import com.quanerex.api.AbstractServiceCallback;
import com.quanerex.api.BaseService;
import com.quanerex.api.MLAPIClient;
import com.quanerex.api.ServiceManager;
import com.quanerex.dto.generic.Attribute;
import com.quanerex.dto.generic.Seller;
import com.quanerex.dto.item.Description;
import com.quanerex.dto.item.Item;
import com.quanerex.dto.item.Variation;
import com.quanerex.framework.json.MLObjectMapper;

import org.apache.http.Header;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class ItemService extends BaseService {

    /**
     * Both paths are concatenated directly with ids, so id X1 gives /items/X1 and ids A and B give
     * /items?ids=A,B.
     */
    private static final String SERVICE_BASE_URL = "/items/";
    private static final String SERVICE_MULTIGET_BASE_URL = "/items?ids=";

    /**
     * Each get call may replace this array. The multi-get and id callbacks read it when they run;
     * the single-item callback keeps the array from its own call.
     */
    private Item[] mItems;

    public ItemService() {
        super("https://classifieds-mobile.example/core");
    }

    // Private Methods
    private void parseResponse(String json) throws Exception {
        ObjectMapper mapper = MLObjectMapper.getInstance();
        JSONObject itemJson = new JSONObject(json);

        Item item = mItems[0];

        // Sets Category to Item
        if (itemJson.has("category_id")) {
            item.setCategoryId(itemJson.getString("category_id"));
        }

        // Sets Pictures to Item
        if (itemJson.has("pictures")) {
            String[] picturesAr = mapper.readValue(itemJson.getJSONArray("pictures").toString(), String[].class);
            item.setPictures(picturesAr);
        }

        // Sets Descriptions to Item
        if (itemJson.has("descriptions")) {
            Description[] descriptions = mapper.readValue(itemJson.getJSONArray("descriptions").toString(), Description[].class);
            item.setDescriptions(descriptions);
        }

        // Sets Variations to Item
        if (itemJson.has("variations")) {
            Variation[] variations = mapper.readValue(itemJson.getJSONArray("variations").toString(), Variation[].class);
            item.setVariations(variations);
        }

        // Set available quantity
        if (itemJson.has("available_quantity") && !JSONObject.NULL.equals(itemJson.get("available_quantity"))) {
            // getInt throws a JSONException for a non-numeric value, which ends the parse and
            // leads to onItemLoaderFailure.
            int availableQuantity = itemJson.getInt("available_quantity");
            item.setAvailableQuantity(availableQuantity);
        } else {
            item.setAvailableQuantity(0);
        }

        // Set sub status
        if (itemJson.has("sub_status")) {
            String[] subStatus = mapper.readValue(itemJson.getJSONArray("sub_status").toString(), String[].class);
            item.setSubStatus(subStatus);
        }

        // Set Attributes
        if(itemJson.has("attributes")) {
            Attribute[] attributes = mapper.readValue(itemJson.getJSONArray("attributes").toString(), Attribute[].class);
            item.setAttributes(attributes);
        }

        if(itemJson.has("seller")) {
            Seller seller = mapper.readValue(itemJson.getJSONObject("seller").toString(), Seller.class);
            item.setSeller(seller);
        }

        if(itemJson.has("site_id")) {
            String siteId = itemJson.getString("site_id");
            item.setSiteId(siteId);
        }

        if(itemJson.has("buying_mode")) {
            String buyingMode = itemJson.getString("buying_mode");
            item.setBuyingMode(buyingMode);
        }

        if(itemJson.has("segmentation_category")) {
            String segmentationCategory = itemJson.getString("segmentation_category");
            item.setSegmentationCategory(segmentationCategory);
        }

        if(itemJson.has("permalink")) {
            String permalink = itemJson.getString("permalink");
            item.setPermalink(permalink);
        }

        // Reached only when every step above succeeded, so an Item marked loaded has had all
        // present fields applied.
        item.setLoaded(true);
    }

    public ItemService get(Object serviceInterface, Item item) {
        // A fresh one-element array is made per call so that the ItemServiceCallback created below
        // captures this call's item rather than another call's.
        mItems = new Item[1];
        mItems[0] = item;
        ServiceManager.getInstance().get(SERVICE_BASE_URL + item.getId(), null, serviceInterface, new ItemServiceCallback(this, client), false);
        return this;
    }

    public void get(Object serviceInterface, String itemid) {
        // Unlike the other get variants, this one returns nothing and needs no Item beforehand;
        // the parsed item becomes the new mItems.
        ServiceManager.getInstance().get(SERVICE_BASE_URL + itemid, null, serviceInterface, new AbstractServiceCallback(this, client){

            @Override
            public void onClientSuccess(Object serviceInterfaceParameter, String s, Header[] headers) {
                // The cast runs before the instanceof test, so a null listener passes it and then
                // receives no callback.
                ItemServiceInterface mItemServiceInterface = (ItemServiceInterface) serviceInterfaceParameter;
                try {
                    ObjectMapper objectMapper = MLObjectMapper.getInstance();

                    // The whole body is mapped to Item with the shared MLObjectMapper; a mapping
                    // error goes to onItemLoaderFailure.
                    Item item = objectMapper.readValue(s, Item.class);

                    mItems = new Item[1];
                    mItems[0] = item;
                    if (serviceInterfaceParameter instanceof ItemServiceInterface) {
                        mItemServiceInterface.onItemLoaderSuccess(mItems);
                    }
                } catch (Exception e) {
                    if (serviceInterfaceParameter instanceof ItemServiceInterface) {
                        mItemServiceInterface.onItemLoaderFailure();
                    }
                }
            }

            @Override
            public void onClientFailure(Object serviceInterfaceParameter, Throwable throwable, String s) {
                ItemServiceInterface mItemServiceInterface = (ItemServiceInterface) serviceInterfaceParameter;
                if (serviceInterfaceParameter instanceof ItemServiceInterface) {
                    mItemServiceInterface.onItemLoaderFailure();
                }
            }
        }, false );
    }

    /**
     * Joins ids by appending a comma after each and deleting the last one, so {A1, B2} first gives
     * "A1,B2," and then "A1,B2". An empty array leaves nothing to delete, so deleteCharAt(-1)
     * throws StringIndexOutOfBoundsException before the request is sent.
     */
    private String toCommaSeparated(String[] str) {
        StringBuilder csString = new StringBuilder();
        for (String string : str) {
            csString.append(string);
            csString.append(',');
        }
        //Remove last comma
        csString.deleteCharAt(csString.length() - 1);
        return csString.toString();
    }

    /**
     * Replaces mItems wholesale with the parsed array, and the callback then passes that field to
     * the listener.
     */
    private void parseMultiGetResponse(String json) throws Exception {
        ObjectMapper mapper = MLObjectMapper.getInstance();
        mItems = mapper.readValue(json, Item[].class);
    }

    public ItemService get(Object serviceInterface, String[] itemIds) {
        ServiceManager.getInstance().get(SERVICE_MULTIGET_BASE_URL + toCommaSeparated(itemIds), null, serviceInterface, new AbstractServiceCallback(this, client){

            @Override
            public void onClientSuccess(Object serviceInterfaceParameter, String itemsString, Header[] headers) {
                ItemServiceInterface mItemServiceInterface = (ItemServiceInterface) serviceInterfaceParameter;
                try {
                    // On success mItems is set to the parsed array, which is then handed to the
                    // listener.
                    ItemService.this.parseMultiGetResponse(itemsString);
                    if(serviceInterfaceParameter instanceof ItemServiceInterface) {
                        mItemServiceInterface.onItemLoaderSuccess(mItems);
                    }
                } catch (Exception e) {
                    if(serviceInterfaceParameter instanceof ItemServiceInterface) {
                        mItemServiceInterface.onItemLoaderFailure();
                    }
                }
            }

            @Override
            public void onClientFailure(Object serviceInterfaceParameter, Throwable throwable, String s) {
                ItemServiceInterface mItemServiceInterface = (ItemServiceInterface) serviceInterfaceParameter;
                if (serviceInterfaceParameter instanceof ItemServiceInterface) {
                    mItemServiceInterface.onItemLoaderFailure();
                }
            }
        }, false );
        return this;
    }

    /**
     * Snapshots mItems when it is constructed, which get does right after storing the caller's
     * Item. Each request therefore keeps its own array even if mItems is reassigned before the
     * response arrives.
     */
    private final class ItemServiceCallback extends AbstractServiceCallback {
        private final Item[] mRequestItems = mItems;
        public ItemServiceCallback(BaseService service, MLAPIClient client){
            super(service, client);
        }
        @Override
        public void onClientSuccess(Object serviceInterfaceParameter, String s, Header[] headers) {
            ItemServiceInterface mItemServiceInterface = (ItemServiceInterface) serviceInterfaceParameter;
            try {
                // parseResponse reads mItems[0], so the field is pointed back at this request's
                // array before parsing.
                ItemService.this.mItems = mRequestItems;
                ItemService.this.parseResponse(s);
                if (serviceInterfaceParameter instanceof ItemServiceInterface) {
                    // The listener gets the captured array, whose single Item has now been filled
                    // in place.
                    mItemServiceInterface.onItemLoaderSuccess(mRequestItems);
                }
            } catch (Exception e) {
                if (serviceInterfaceParameter instanceof ItemServiceInterface) {
                    mItemServiceInterface.onItemLoaderFailure();
                }
            }
        }

        @Override
        public void onClientFailure(Object serviceInterfaceParameter, Throwable throwable, String s) {
            ItemServiceInterface mItemServiceInterface = (ItemServiceInterface) serviceInterfaceParameter;
            if (serviceInterfaceParameter instanceof ItemServiceInterface) {
                mItemServiceInterface.onItemLoaderFailure();
            }
        }
    }
}
