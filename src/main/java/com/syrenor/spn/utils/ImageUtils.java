/*
 * Loads images into ImageViews through Glide. Each overload returns without doing anything when a
 * required argument is null or the URL is empty. URL loads can be resized and center-cropped, and
 * two overloads crop to a circle and show a placeholder.
 */
package com.syrenor.spn.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

public class ImageUtils {

    public static void displayImg(Context context, String url, ImageView imageView) {
        displayImg(context, url, imageView, 0, 0);
    }

    /**
     * The override is applied only when both sizes are positive. For example, 200×0 loads the
     * image at its natural size, and the 0,0 overload above never resizes.
     */
    public static void displayImg(Context context, String url, ImageView imageView, int width, int height) {
        if (context == null || url == null || url.isEmpty() || imageView == null) return;

        RequestBuilder<Drawable> options = Glide.with(context).load(url);
        RequestOptions requestOptions = new RequestOptions();

        if (width > 0 && height > 0) {
            options = options.apply(requestOptions.override(width, height).centerCrop());
        }

        options.into(imageView);
    }

    public static void displayImg(Context context, int res, ImageView imageView, int errorImg) {
        // Only negative ids are rejected, so a resource id of 0 still reaches Glide.
        if (context == null || res < 0 || imageView == null) return;

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.circleCrop();
        // errorImg is used as the placeholder shown while loading, not as an error image.
        requestOptions.placeholder(errorImg);
        Glide.with(context).load(res)
                .apply(requestOptions)
                .into(imageView);
    }

    public static void displayImg(Context context, String url, ImageView imageView, int errorImg) {
        if (context == null || url == null || url.isEmpty() || imageView == null){
            return;
        }

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.circleCrop();
        requestOptions.placeholder(errorImg);
        Glide.with(context).load(url)
                .apply(requestOptions)
                .into(imageView);
    }


}
