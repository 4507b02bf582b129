/*
 * Reuses ConfirmDialog's layout. show puts the app name in the title and loads the icon from a url
 * just before showing.
 */
package com.drabevia.sdk.mduisdk;

import android.content.Context;

import com.drabevia.sdk.mduisdk.utils.ImageUtil;

// 权限引导框：带应用名和图标，点确定后不关闭，由调用方决定
public class PromptDialog extends ConfirmDialog {
    public interface Listener extends ConfirmDialog.Listener {
    }

    public PromptDialog(Context context, String title, String msg, Listener listener) {
        super(context, title, msg, listener);
        // Set right after super returns, so it is already false before any click.
        dismissOnSure = false;
    }

    public void show(String appName, String iconUrl) {
        setTitleText(appName);
        ImageUtil.load(iconUrl, ivIcon);
        show();
    }
}
