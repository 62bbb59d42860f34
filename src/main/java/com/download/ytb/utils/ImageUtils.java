/*
 * Glide helpers that load an image into an ImageView: either a URL with rounded corners and a
 * placeholder, or a resource id as is. Each returns quietly when a required argument is missing.
 */
package com.download.ytb.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.download.ytb.widget.GlideRoundTransform;

public class ImageUtils {

    public static void  displayImgWithCorner(Context context, String url, ImageView imageView, Drawable drawable, int dp) {

        if (context == null || url == null || url.isEmpty() || imageView == null) {
            return;
        }
        RequestOptions mRequestOptions = new RequestOptions();
        // DATA keeps the original downloaded bytes on disk, so the corner transform is applied
        // again on each load.
        mRequestOptions.diskCacheStrategy(DiskCacheStrategy.DATA);
        mRequestOptions.placeholder(drawable);

        GlideRoundTransform mGlideRoundTransform = new GlideRoundTransform(context, dp);
        // The optional form skips rounding for resource types the transform cannot handle instead
        // of failing the load.
        mRequestOptions.optionalTransform(mGlideRoundTransform);
        Glide.with(context).load(url).apply(mRequestOptions).into(imageView);
    }

    public static void  displayImg(Context context, Integer resid, ImageView imageView) {

        if (context == null || imageView == null) {
            return;
        }

        RequestOptions mRequestOptions = new RequestOptions();
        Glide.with(context).load(resid).apply(mRequestOptions).into(imageView);
    }
}
