package com.quanerex.aso;

import com.quanerex.android.logging.Log;

import java.io.Serializable;
import java.util.Map;

/**
 * Expression for an event. It evaluates to true when the referenced event
 * occurred at least the given number of times.
 */
final class EventExpression extends Expression implements Serializable {

    /**
     * The event identifer to reference.
     */
    private String refIdentifier;

    /**
     * The minimum number of times the referenced event must occur.
     */
    private int occurrences;

    public String getRefIdentifier() {
        return refIdentifier;
    }

    public void setRefIdentifier(String refIdentifier) {
        this.refIdentifier = refIdentifier;
    }

    public int getOccurrences() {
        return occurrences;
    }

    public void setOccurrences(int occurrences) {
        this.occurrences = occurrences;
    }

    @Override
	public boolean evaluate(Map<String, Integer> eventIdentifierOccurrences, ASOConfiguration configuration) {
    	boolean result = false;
    	
    	// An identifier with no weight in the configuration counts as undeclared, so the
    	// expression is false however often the event occurred.
    	Integer eventWeight = configuration.getEventWeight(refIdentifier);
    	if (eventWeight == null) {
    		Log.w(ASOManager.class.getSimpleName(), "Cannot reference an event with identifier '" + refIdentifier + "'. Is it declared in the configuration? "
    				+ "Event expression will evaluate to false.");
    		
    	} else {
    		Integer actualOccurrences = eventIdentifierOccurrences.get(refIdentifier);
    		// An event never recorded counts as zero occurrences, so a required count of zero or
    		// less still evaluates to true.
    		int referenceOccurrences = (actualOccurrences != null) ? actualOccurrences.intValue() : 0;
    		if(referenceOccurrences >= occurrences){
    			result = true;
    		}
    	}
		
		return result;
	}

}
