/*
 * Loads an image URL into a view, rounding its corners by a radius given in dp and converted to
 * px.
 */
package com.pelnefen.game.base.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public class GlideUtil {
    public static void loadRoundedCorner(Context context, String url, ImageView view, int radiusDp) {
        Glide.with(context).load(url)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dip2px(context, radiusDp))))
                .into(view);
    }
}
