/*
 * Base class that api modules extend to turn their results into the JSON string the container's
 * callback expects.
 */
package com.vallavan.lib.leto.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vallavan.lib.leto.interfaces.IApiCallback;
import com.vallavan.lib.leto.interfaces.ILetoContainer;
import com.vallavan.lib.leto.trace.LetoTrace;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the api modules. Results go back to the container as
 * {"callbackId":..., "status":0|1, "data":{...}}; status 0 is success.
 */
public abstract class AbsModule {
    /**
     * One static handler, shared by all modules, for posting work to the main thread.
     */
    protected static final Handler HANDLER = new Handler(Looper.getMainLooper());
    protected Context mContext;
    // set by the container that calls the module
    protected ILetoContainer mLetoContainer;

    public AbsModule(Context context) {
        mContext = context;
    }

    public String packageResultData(int status, JSONObject data) {
        // callbackId is null here, and org.json's put with a null value drops the key, so the
        // result carries only status and data.
        return packageResultData(null, status, data);
    }

    public String packageResultData(String callbackId, int status, JSONObject data) {
        JSONObject result = new JSONObject();
        try {
            result.put("callbackId", callbackId);
            result.put("status", status);
            result.put("data", data);
        } catch (JSONException e) {
            LetoTrace.w("AbsModule", e.getMessage());
        }
        return result.toString();
    }

    public void handlerCallBackResult(IApiCallback callback, String callbackId, int status, JSONObject data) {
        // callback must not be null, and it receives the packaged string unchanged.
        callback.onResult(packageResultData(callbackId, status, data));
    }
}
