/*
 * Fragments report through one of four results how they handled a back press.
 */
package com.quanerex.activities.syi;

public interface AbstractBackFragment {

    public static enum BackResult {
        HANDLED,
        NOT_HANDLED,
        AVOID_STEP,
        FINISH_FLOW;
    }

    BackResult onBackPressed();
}
