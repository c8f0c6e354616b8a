package com.quanerex.dto.checkout;

import java.io.Serializable;

/**
 * Result of a payment, as returned by the payment app or built from the web checkout's return URL.
 * Only the collection status is kept; the checks below read it.
 */
public class CheckoutCollection implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String STATUS_APPROVED = "approved";
    public static final String STATUS_PENDING = "pending";
    public static final String STATUS_IN_PROCESS = "in_process";
    public static final String STATUS_CANCELED = "canceled";

    private String collectionStatus;

    public String getCollectionStatus() {
        return collectionStatus;
    }

    public void setCollectionStatus(String collectionStatus) {
        this.collectionStatus = collectionStatus;
    }

    public boolean isApproved() {
        return STATUS_APPROVED.equals(collectionStatus);
    }

    public boolean isPending() {
        return STATUS_PENDING.equals(collectionStatus);
    }

    public boolean isInProcess() {
        return STATUS_IN_PROCESS.equals(collectionStatus);
    }

    public boolean isCanceled() {
        return STATUS_CANCELED.equals(collectionStatus);
    }

    /**
     * True once the payment has reached a final state, that is when it is neither pending nor in
     * process. Approved, rejected, canceled and an unknown status all count as finished.
     */
    public boolean isFinished() {
        return !isPending() && !isInProcess();
    }

}
