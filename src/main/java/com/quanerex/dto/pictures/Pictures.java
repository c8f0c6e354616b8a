/*
 * Holds what the server reports for one uploaded picture: its id and an array of variations, each
 * pairing a size label with the URL of that copy. Picking a size is left to callers.
 */
package com.quanerex.dto.pictures;

import java.io.Serializable;

/**
 * An uploaded picture: its id and the sizes the server made of it.
 */
public class Pictures implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * Stays null when the JSON has no variations; callers looking for a URL walk the array and
     * match the size string themselves.
     */
    private Variation[] variations;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Variation[] getVariations() {
        return variations;
    }

    public void setVariations(Variation[] variations) {
        this.variations = variations;
    }

    /**
     * One size of an uploaded picture.
     */
    public static class Variation implements Serializable {

        private static final long serialVersionUID = 1L;

        private String size;
        private String url;

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

}
