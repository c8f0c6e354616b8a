package com.quanerex.android.sdk;

/**
 *
 * Interface that handles the process of a MLRequest.
 *
 */
public interface MLResponseListener {

  /**
   * Called with the response once an MLRequest has been processed.
   */
  public void onResponse(final MLResponse response);

}
