package com.ky.youke.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.youth.banner.loader.ImageLoader;

/**
 * Loads images with Glide, for the banners and for any ImageView. The path may be a url, a
 * drawable id or a File.
 */
public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }

    /**
     * For the shape image views (CircularImageView), which cannot take Glide's fade-in.
     */
    public void displayImage_(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).apply(new RequestOptions().dontAnimate()).into(imageView);
    }

    /**
     * The image cut to a circle, for avatars.
     */
    public void displayImage_round(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).apply(RequestOptions.circleCropTransform().dontAnimate()).into(imageView);
    }
}
