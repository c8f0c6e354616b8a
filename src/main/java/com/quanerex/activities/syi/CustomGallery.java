package com.quanerex.activities.syi;

import java.io.Serializable;

/**
 * One picture of the device gallery. sdcardPath holds its content URI as a string.
 */
public class CustomGallery implements Serializable {

    private static final long serialVersionUID = 1L;

    public String sdcardPath;
}
