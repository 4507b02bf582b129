/*
 * Keeps the callback id, the raw params and the callback so the call can be resumed after the
 * answer.
 */
package com.vallavan.lib.leto.api;

import com.vallavan.lib.leto.interfaces.IApiCallback;

/**
 * An api call waiting for the user's answer to a permission request.
 */
public class PendingPermissionRequest {
    public String callbackId;
    public String params;
    public IApiCallback callback;
}
