package com.quanerex.aso;

/**
 *  Types of event that the library will start listening for to trigger the Mobile ASO flow
 */
public enum ASOEventType {
    /**
     * Reordering these constants changes their ordinal values.
     */
    CHECKOUT_CONGRATS_PAYMENT_APPROVED,
    CHECKOUT_CONGRATS_PAYMENT_TO_BE_AGREED,
    VIP_VISITED,
    QUESTION_RESPONSE_RECEIVED,
    ITEM_BOOKMARKED,
    QUESTION_CREATED,
    SYI_POSTED_OK,
    PHOTO_CENTER_VISITED,
    SYI_POSTED_PAYMENT_REQUIRED
}
