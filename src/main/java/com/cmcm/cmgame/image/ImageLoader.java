/*
 * Loads an image into an ImageView through the host-supplied loader, and falls back to the default
 * icon when no loader was given.
 */
package com.cmcm.cmgame.image;

import android.content.Context;
import android.widget.ImageView;

import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.IImageLoader;
import com.cmcm.cmgame.R;

/**
 * 交给 initCmGameSdk 传入的 IImageLoader 加载
 */
public class ImageLoader {
    public static void loadImage(Context context, String url, ImageView imageView) {
        IImageLoader loader = CmGameSdk.getImageLoader();
        if (loader != null) {
            loader.loadImage(context, url, imageView, R.drawable.cmgame_sdk_default_icon);
        } else {
            // Without a loader the url is ignored and only the default icon is shown.
            imageView.setImageResource(R.drawable.cmgame_sdk_default_icon);
        }
    }
}
