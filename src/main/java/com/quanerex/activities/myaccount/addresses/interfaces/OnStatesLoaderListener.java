/*
 * Declares one callback asking the implementer to reload states.
 */
package com.quanerex.activities.myaccount.addresses.interfaces;

public interface OnStatesLoaderListener {

    void reloadStates();
}
