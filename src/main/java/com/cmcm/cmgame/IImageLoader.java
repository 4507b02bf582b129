/*
 * Host-supplied loader for images, with a fallback icon for failures.
 */
package com.cmcm.cmgame;

import android.content.Context;
import android.widget.ImageView;

/**
 * 宿主提供的图片加载器，initCmGameSdk 时传入
 */
public interface IImageLoader {
    void loadImage(Context context, String path, ImageView imageView, int iconFail);
}
