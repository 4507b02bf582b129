/*
 * Loads an image URL into a view through Glide, doing nothing when the view is null or the URL is
 * empty; the request is bound to the view's context.
 */
package com.drabevia.sdk.mduisdk.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageUtil {
    public static void load(String url, ImageView imageView) {
        if (imageView == null || TextUtils.isEmpty(url)) {
            return;
        }
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }
}
