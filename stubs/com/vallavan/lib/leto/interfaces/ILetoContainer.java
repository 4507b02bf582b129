// Stand-in for the Leto container's interface (the mini-game host that runs a game): what the
// game-base dialogs and the api modules ask of it.
package com.vallavan.lib.leto.interfaces;

import android.content.Context;
import android.view.ViewGroup;

import com.vallavan.lib.leto.api.PendingPermissionRequest;
import com.vallavan.lib.leto.config.AppConfig;

public interface ILetoContainer {
    AppConfig getAppConfig();

    Context getLetoContext();

    ViewGroup getAdContainer();

    void notifyServiceSubscribeHandler(String event, String data, int webviewId);

    void onPermissionRequested(String[] permissions, PendingPermissionRequest request);

    void killContainer();
}
