/*
 * Reports a request's outcome: the response body on success, or a failure with or without a
 * message.
 */
package com.drabevia.sdk.mduisdk;

public interface ResponseCallback {
    void onFailure();

    void onFailure(String msg);

    void onSuccess(String response);
}
