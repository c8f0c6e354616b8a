/*
 * A paged result of Listing objects that adds status constants, counters of available statuses and
 * a paging check on top of AbstractSearchPaging.
 */
package com.quanerex.dto.mylistings;

import com.quanerex.dto.generic.AbstractSearchPaging;
import com.quanerex.dto.generic.Paging;

public class MyListings extends AbstractSearchPaging<Listing>{
    
    public static final String ACTIVE_STATUS_VAL = "active";
    public static final String PAUSED_STATUS_VAL = "paused";
    public static final String CLOSED_STATUS_VAL = "closed";
    public static final String PENDING_STATUS_VAL = "pending";
    public static final String PROGRAMMED_STATUS_VAL = "programmed";
    public static final String NONE_STATUS_VAL = "none";
    public static final String DELETED_STATUS_VAL = "deleted";
    public static final int ACTIVE_STATUS_CODE = 0;
    public static final int PAUSED_STATUS_CODE = 1;
    public static final int CLOSED_STATUS_CODE = 2;
    public static final int PENDING_STATUS_CODE = 3;
    public static final int PROGRAMMED_STATUS_CODE = 4;
    
    private StatusCounters availableStatuses;
    
    public static final String getStatusValue(int status){
    	String myStatus;
    	// Maps codes 0 to 4 to active, paused, closed, pending and programmed; any other code,
    	// such as -1 or 5, gives "none". The deleted value has no code, so this never returns it.
    	switch (status) {
    	case ACTIVE_STATUS_CODE:
    		myStatus = ACTIVE_STATUS_VAL;
    		break;
        case PAUSED_STATUS_CODE:
        	myStatus = PAUSED_STATUS_VAL;
            break;
        case CLOSED_STATUS_CODE:
        	myStatus = CLOSED_STATUS_VAL;
            break;
        case PENDING_STATUS_CODE:
        	myStatus = PENDING_STATUS_VAL;
            break;
        case PROGRAMMED_STATUS_CODE:
        	myStatus = PROGRAMMED_STATUS_VAL;
            break;
        default:
        	myStatus = NONE_STATUS_VAL;
            break;
        }
    	
		return myStatus;
        
    }
    
	/**
	 * Determines if there are more items to paging.
	 * 
	 * @return <code>true</code> is there are more items to show.
	 */
	public boolean hasMoreListings() {
		Paging mPaging = getPaging();
		// getPaging must be non-null. Example: offset 0, limit 20, total 45 gives 20 < 45, so
		// true; offset 40 gives 60 < 45, so false, and paging stops after the last page.
		return (mPaging.getOffset() + mPaging.getLimit() < mPaging.getTotal());
	}

	public StatusCounters getAvailableStatuses() {
		return availableStatuses;
	}

	public void setAvailableStatuses(StatusCounters availableStatuses) {
		this.availableStatuses = availableStatuses;
	}
	
	
}
