package com.quanerex.android.sdk;

import java.nio.charset.Charset;

import org.springframework.http.ResponseEntity;

/**
 * Status and body of a response obtained through the synchronous client. The body is decoded as
 * UTF-8; a response without body gives null.
 */
public class MLResponse {

    private final int statusCode;

    private final String body;

    public MLResponse(ResponseEntity<byte[]> responseEntity) {
        this.statusCode = responseEntity.getStatusCode().value();
        byte[] bytes = responseEntity.getBody();
        this.body = bytes == null ? null : new String(bytes, Charset.forName("UTF-8"));
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }
}
