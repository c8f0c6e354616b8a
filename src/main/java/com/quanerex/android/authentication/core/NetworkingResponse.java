/*
 * Holds a status code and the raw response body as given. The getter returns the same array, and
 * the package-private fields can still be changed from within the package.
 */
package com.quanerex.android.authentication.core;

public class NetworkingResponse {
  int statusCode;
  byte[] responseBody;

  public NetworkingResponse(int statusCode, byte[] responseBody) {
    this.statusCode = statusCode;
    this.responseBody = responseBody;
  }

  public byte[] getResponseBody() {
    return responseBody;
  }

  public int getStatusCode() {
    return statusCode;
  }
}
