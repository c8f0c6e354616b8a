package com.quanerex.activities.syi;

import com.quanerex.dto.generic.Phone;
import com.quanerex.dto.item.Item;
import com.quanerex.dto.syi.Attributes;
import com.quanerex.dto.syi.ItemToList;
import com.quanerex.dto.syi.ListingOptions;
import com.quanerex.dto.syi.PhotoItem;

import java.util.ArrayList;

/**
 * 
 * <p>SYI flow callback definition.</p>
 * <p>It is used for sharing state of the flow, such as current {@link ItemToList} being created,
 * current item {@link Attributes} and so on.</p>
 * 
 * <p>Used for triggering steps in flow execution such as moving to the next step.</p>
 */
public interface SellFlowListener {
    
    /**
     * 
     * <p>Returns {@link ListingOptions} for current flow.</p>
     * @return current {@link ListingOptions} for current flow.
     */
    ListingOptions getListingOptions();
    
    /**
     * 
     * <p>Returns current {@link Attributes} for item being edited in current listing session.</p>
     * @return current {@link Attributes} for item being edited in current listing session.
     * @see Attributes
     */
    Attributes getItemAttributes();
    
    /**
     * 
     * <p>Sets and updates current {@link Attributes} for currently listed item</p>
     * @param attributes {@link Attributes} for listed item.
     * @see Attributes
     */
    void setItemAttributes(Attributes attributes);
    
    /**
     * 
     * <p>Clears currently item attributes.</p>
     */
    void clearAttributes();
    
    /**
     * 
     * <p>Returns current {@link ItemToList} for current listed item.</p>
     * <p>Holds all data handled by current session so far.</p>
     * @return current {@link ItemToList} for current listed item.
     */
    ItemToList getItemToList();
    
    /**
     * 
     * <p>Clears all data associated with listing session.</p>
     */
    void clearSession();
    
    /**
     * 
     * <p>Starts category tree flow for given category with given listener.</p>
     * @param categoryId category to start on.
     * @param listener {@link SellFlowActivity.CategorySelectionListener} for notifying category selection.
     */
    void onStartCategoryTreeFlow(String categoryId, SellFlowActivity.CategorySelectionListener listener);
    
    /**
     * 
     * <p>Moves flow to next step.</p>
     */
    void onShowNextStep();
    
    
    /**
     * <p>Returns current vertical being listed</p>
     * 
     * @return current {@link SellFlowActivity.Vertical}.
     */
    SellFlowActivity.Vertical getCurrentVertical();
    
    /**
     * <p>Returns current listed phone settings for the item being listed</p>
     * 
     * @return <code>Phone</code> listed for current item.
     */
    Phone getSellerPhone();
    
    /**
     * 
     * <p>Returns a list of photos for item.</p>
     * 
     * @return a list of {@link PhotoItem} selected by user.
     */
    ArrayList<PhotoItem> getPhotoList();
    
    /**
     * 
     * <p>Triggers flow from first step.</p>
     */
    void restartFlow();
    
    /**
     * 
     * <p>Returns current {@link Item} being edited in modify flow.</p>
     * @see #isOnModifyFlow()
     * @return current Item being edited.
     */
    Item getListedItem();
    
    /**
     * 
     * <p>Query method to check whether current flow is in <em>Modify</em> state.</p>
     * @return <code>true</code> if current flow is going to modify an item, <code>false</code> otherwise. 
     */
    boolean isOnModifyFlow();
    
}
