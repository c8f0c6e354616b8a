/*
 * Describes one variation of an item: its picture ids, attribute combinations, price and stock
 * counts, plus helpers over the combinations. areTheSame compares two variations by attribute
 * value ids. getSizeAsString picks the value of the size combination, getSizeAsInteger ranks that
 * value from xs to xl, and getCombination finds a combination by id. Fields left null are dropped
 * from JSON output because of the NON_NULL inclusion.
 */
package com.quanerex.dto.item;

import com.quanerex.dto.generic.AttributeCombination;

import java.io.Serializable;
import java.math.BigDecimal;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Variations represent diferent specifications for a listed item
 *
 */
@JsonSerialize(include= JsonSerialize.Inclusion.NON_NULL)
public class Variation implements Serializable {

    private Long id;
    
    private String[] pictureIds;
    
    private AttributeCombination [] attributeCombinations;
    
    private BigDecimal price;
    
    private Integer availableQuantity;
    
    private Integer soldQuantity;
    
    /**
     * Lowercase size names that getSizeAsInteger ranks from 0 to 4.
     */
    private static final String SIZE_EXTRA_SMALL = "xs";
    
    private static final String SIZE_SMALL = "s";
    
    private static final String SIZE_MEDIUM = "m";
    
    private static final String SIZE_LARGE = "l";
    
    private static final String SIZE_EXTRA_LARGE = "xl";
    
    public Variation() {
        
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public AttributeCombination[] getAttributeCombinations() {
        return attributeCombinations;
    }

    public void setAttributeCombinations(AttributeCombination[] attributeCombinations) {
        this.attributeCombinations = attributeCombinations;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public Integer getAvailableQuantity() {
        return availableQuantity;
    }

    public void setAvailableQuantity(Integer availableQuantity) {
        this.availableQuantity = availableQuantity;
    }

    public Integer getSoldQuantity() {
        return soldQuantity;
    }

    public void setSoldQuantity(Integer soldQuantity) {
        this.soldQuantity = soldQuantity;
    }

    public String[] getPictureIds() {
        return pictureIds;
    }

    public void setPictureIds(String[] pictureIds) {
        this.pictureIds = pictureIds;
    }
    
    /**
     * Method to determine if 2 variations are the same variation checking 
     * if they have same atributes
     * @param var1
     * @param var2
     * @return
     */
    public static boolean areTheSame(Variation var1, Variation var2) {
        boolean res = false;
        
        AttributeCombination [] attribs1 = var1.getAttributeCombinations();
        AttributeCombination [] attribs2 = var2.getAttributeCombinations();
        // Both variations and their combination arrays must be non-null. Arrays of different
        // length give false, and two empty arrays give true.
        if(attribs1.length == attribs2.length) {
            res = true;
            for(int i=0; i<attribs1.length; i++) {
                // Combinations are compared by position, so the same values in a different order
                // count as different; a null value id in var1 throws NullPointerException.
                if(!attribs1[i].getValueId().equals(attribs2[i].getValueId())) {
                    res = false;
                    break;
                }
            }
        }
        return res;
    }
    
    public String getSizeAsString() {
        
        if (attributeCombinations != null) {
            // Returns the value name of the first combination marked as size, or an empty string
            // when there are no combinations or none of them is a size.
            for (AttributeCombination combination : attributeCombinations) {
                if (combination.isSizeAttribute()) {
                    return combination.getValueName();
                }
            }
        }
       
        return "";
    }
    
    public int getSizeAsInteger() {
    
        // Lower-casing makes the match case-insensitive: "XL" becomes "xl" and returns 4, while
        // "XXL" or an empty size matches nothing and returns -1.
        String size = this.getSizeAsString().toLowerCase();
        if (size != null && size.length() > 0) {
            if (size.equals(SIZE_EXTRA_SMALL)) {
                return 0;
            } else if (size.equals(SIZE_SMALL)) {
                return 1;
            } else if (size.equals(SIZE_MEDIUM)) {
                return 2;
            } else if (size.equals(SIZE_LARGE)) {
                return 3;
            } else if (size.equals(SIZE_EXTRA_LARGE)) {
                return 4;
            }
        }
        
        return -1; // Unknown
    }
    
    /**
     * Returns the combination for a particular ID.
     * 
     * @param id
     *        Combination ID.
     * @return The combination with the specified ID. <code>null</code> is no such combination exists.
     */
    public AttributeCombination getCombination(String id) {
    	
    	if(attributeCombinations != null && attributeCombinations.length > 0) {
	    	AttributeCombination combination;
	    	for (int i = 0; i < attributeCombinations.length; i++) {
	    		combination = attributeCombinations[i];
	    		// The first combination whose id equals the argument wins. A combination with a
	    		// null id throws, and a null argument finds nothing.
	    		if (combination.getId().equals(id)) {
	    			return combination;
	    		}
	    	}
    	}
    	
    	return null;
    }
    
}
