package com.quanerex.android.authentication.interfaces;

import com.quanerex.android.authentication.core.NetworkingException;
import com.quanerex.android.authentication.core.NetworkingResponse;

/**
 * HTTP transport for the authentication code. Only POST, PUT and DELETE are offered, and request
 * bodies are raw bytes. Each call returns the whole response, body included, and reports HTTP
 * failure by throwing NetworkingException.
 */
public interface NetworkingInterface {

    /**
     * Do a POST HTTP request.
     *
     * @param url     to the server.
     * @param message to server in bytes.
     * @return object containing all the HTTP response including body received.
     * @throws NetworkingException object representing the HTTP exception.
     */
    NetworkingResponse post(String url, byte[] message) throws
            NetworkingException;

    /**
     * Do a PUT HTTP request.
     *
     * @param url     to the server.
     * @param message to server.
     * @return object containing all the HTTP response including body received.
     * @throws NetworkingException object representing the HTTP exception.
     */
    NetworkingResponse put(String url, byte[] message)
            throws NetworkingException;

    /**
     * Do a DELETE HTTP request.
     *
     * @param url referring to the server.
     * @return object containing all the HTTP response including body received.
     * @throws NetworkingException object representing the HTTP exception.
     */
    NetworkingResponse delete(String url)
            throws NetworkingException;

}
