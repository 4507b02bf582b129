/*
 * Lets the game SDK load images through Glide, putting the image at path into imageView and
 * showing the iconFail resource as the placeholder.
 */
package com.tallator.cmgame;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cmcm.cmgame.IImageLoader;

public class CmGameImageLoader implements IImageLoader {
    @Override
    public void loadImage(Context context, String path, ImageView imageView, int iconFail) {
        RequestOptions options = new RequestOptions();
        options.placeholder(iconFail);
        Glide.with(context).load(path).apply(options).into(imageView);
    }
}
