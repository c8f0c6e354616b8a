/*
 * Fetches the descriptions of one item over the shared ServiceManager and reports a single merged
 * description to a listener. get builds the path from the item id and registers an anonymous
 * callback. On success the callback merges the body with parseResponse and calls
 * onItemDescriptionLoaderSuccess. A parse exception or a client failure calls
 * onItemDescriptionLoaderFailure instead. Listeners that are not an
 * ItemDescriptionServiceInterface get no call at all.
 */
package com.quanerex.api.items;

import com.quanerex.api.AbstractServiceCallback;
import com.quanerex.api.BaseService;
import com.quanerex.api.ServiceManager;
import com.quanerex.dto.generic.ItemDescription;
import com.quanerex.dto.item.Item;
import com.quanerex.framework.json.MLObjectMapper;

import org.apache.http.Header;
import org.codehaus.jackson.map.ObjectMapper;

public class ItemDescriptionService extends BaseService {

    /**
     * The placeholder is replaced by the item id, so id X1 gives /items/X1/descriptions.
     */
    private static final String SERVICE_BASE_URL = "/items/##ITEM_ID##/descriptions";
    /**
     * Set by each get call; only its id is read, when the request path is built.
     */
    private Item mItem;

    /**
     * This method parses and combines all item descriptions to build full item description.
     *
     * @param itemDescriptionsStr all item description body in string format
     * @return the last item description, holding the texts of all descriptions joined by new lines,
     * or null if there is no content or no description.
     * @throws Exception in any case it fails in parsing the request.
     */
    private ItemDescription parseResponse(String itemDescriptionsStr) throws Exception {
        ItemDescription itemDescription = null;

        // A null body or an empty JSON array leaves the result null, and that null is still passed
        // to the success callback.
        if (itemDescriptionsStr != null) {
            ObjectMapper objectMapper = MLObjectMapper.getInstance();
            ItemDescription[] itemDescriptions = objectMapper.readValue(itemDescriptionsStr, ItemDescription[].class);
            if (itemDescriptions.length > 0) {
                StringBuilder htmlDescription = new StringBuilder();
                for (ItemDescription desc : itemDescriptions) {
                    // Every text is followed by a newline, so texts a and b become a, newline, b,
                    // newline, with a trailing newline.
                    htmlDescription.append(desc.getText()).append("\n");
                }
                // The last element is reused as the result, so its other fields come from that
                // description while its own text is overwritten with the joined texts.
                itemDescription = itemDescriptions[itemDescriptions.length - 1];
                itemDescription.setText(htmlDescription.toString());
            }
        }

        return itemDescription;
    }

    // Public Methods
    public ItemDescriptionService get(Object serviceInterface, Item item) {
        mItem = item;
        ServiceManager.getInstance().get(SERVICE_BASE_URL.replace("##ITEM_ID##" , mItem.getId()), null, serviceInterface, new AbstractServiceCallback(this, client){

            @Override
            public void onClientSuccess(Object serviceInterfaceParameter, String itemDescriptionsStr, Header[] headers) {
                // The conditional yields null instead of throwing for other listener types, and
                // the instanceof checks below keep that null from being used.
                ItemDescriptionServiceInterface mItemServiceInterface = serviceInterfaceParameter instanceof ItemDescriptionServiceInterface ? (ItemDescriptionServiceInterface) serviceInterfaceParameter : null;
                try {
                    ItemDescription itemDescriptions;
                    if (serviceInterfaceParameter instanceof ItemDescriptionServiceInterface) {
                        itemDescriptions = ItemDescriptionService.this.parseResponse(itemDescriptionsStr);
                        mItemServiceInterface.onItemDescriptionLoaderSuccess(itemDescriptions);
                    }
                } catch (Exception e) {
                    if (serviceInterfaceParameter instanceof ItemDescriptionServiceInterface) {
                        mItemServiceInterface.onItemDescriptionLoaderFailure();
                    }
                }
            }

            @Override
            public void onClientFailure(Object serviceInterfaceParameter, Throwable throwable, String s) {
                ItemDescriptionServiceInterface mItemServiceInterface = serviceInterfaceParameter instanceof ItemDescriptionServiceInterface ? (ItemDescriptionServiceInterface) serviceInterfaceParameter : null;
                if (serviceInterfaceParameter instanceof ItemDescriptionServiceInterface) {
                    mItemServiceInterface.onItemDescriptionLoaderFailure();
                }
            }
        }, false );
        return this;
    }

}
