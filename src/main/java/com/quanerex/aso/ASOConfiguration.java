package com.quanerex.aso;

import java.io.Serializable;
import java.util.List;

/**
 * Internal object that represents a ASO configuration
 */
final class ASOConfiguration implements Serializable{

    /**
     * Number of days from the event emission in which its weight would be computed
     */
    private int eventMaxDays;

    /**
     * Threshold value that the sum of weights of the events should be greater or equals to the request a rating
     */
    private int weightSumThreshold;

    /**
     * Days to wait before reminding
     */
    private float daysBeforeReminding;

    /**
     * Events that if registered would disable the ASO feature for ever
     */
    private List<String> disablerEvents;

    private int version;

    /**
     * The list of events used for computing the ASO feature
     */
    private List<Event> events;

    /**
     * Custom rule expression
     */
    private Expression customRuleExpression;


    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Returns the weight of the given event identifier
     * @param eventIdentifier Identifier of the event
     * @return Weight of the event. Null if not found
     */
    public Integer getEventWeight(String eventIdentifier) {
        // Linear scan where the first matching identifier wins if duplicates exist. Events must be
        // set and have non-null identifiers. A null argument returns null.
        for(Event event: events) {
            if (event.getIdentifier().equals(eventIdentifier)) {
                return event.getWeight();
            }
        }
        return null;
    }

    public int getEventMaxDays() {
        return eventMaxDays;
    }

    public void setEventMaxDays(int eventMaxDays) {
        this.eventMaxDays = eventMaxDays;
    }

    public int getWeightSumThreshold() {
        return weightSumThreshold;
    }

    public void setWeightSumThreshold(int weightSumThreshold) {
        this.weightSumThreshold = weightSumThreshold;
    }

    public float getDaysBeforeReminding() {
        return daysBeforeReminding;
    }

    /**
     * A float allows fractional days, so 0.5 means twelve hours.
     */
    public void setDaysBeforeReminding(float daysBeforeReminding) {
        this.daysBeforeReminding = daysBeforeReminding;
    }

    public List<String> getDisablerEvents() {
        return disablerEvents;
    }

    public void setDisablerEvents(List<String> disablerEvents) {
        this.disablerEvents = disablerEvents;
    }

    public List<Event> getEvents() {
        return events;
    }

    public void setEvents(List<Event> events) {
        this.events = events;
    }

    public Expression getCustomRuleExpression() {
        return customRuleExpression;
    }

    public void setCustomRuleExpression(Expression customRuleExpression) {
        this.customRuleExpression = customRuleExpression;
    }
}
