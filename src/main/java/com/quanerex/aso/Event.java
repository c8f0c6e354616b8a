package com.quanerex.aso;

import java.io.Serializable;

/**
 * An ASO event of the configuration: its identifier and the weight each of its occurrences adds
 * to the rating sum.
 */
final class Event implements Serializable {

    /**
     * Identifier the app registers the event with.
     */
    private String identifier;

    private int weight;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
