/*
 * Loads images into ImageViews through the xUtils image loader. Each method builds options that
 * reuse the container's scale type for the placeholder and the image, fall back to default_img on
 * failure, and keep GIF playback. Relative paths are turned into full URLs first. The variants
 * differ only in passing a radius of 180, in taking a completion callback, or in doing both.
 */
package com.taldetor.linkfitlife.common;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.taldetor.linkfitlife.R;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ImageLoader {
    public static <T extends View> void loadImage(ImageView container, String uri) {
        // container must not be null, since its scale type is read before anything else.
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setFailureDrawableId(R.mipmap.default_img)
                .setPlaceholderScaleType(container.getScaleType())
                .setIgnoreGif(false)
                .setRadius(180)
                .setImageScaleType(container.getScaleType())
                .build();
        //用于拼接完整的URL
        if (!TextUtils.isEmpty(uri) && !uri.startsWith("http://") && !uri.startsWith("https://")) {
            uri = ApiUrls.imageBaseUrl + uri;
        }

        x.image().bind(container, uri, imageOptions);
    }

    /**
     * Same options and URL handling as loadImage, with the caller's callback forwarded to bind so
     * load results can be observed.
     */
    public static <T extends View> void loadImageWithCallback(ImageView container, String uri, Callback.CommonCallback callback) {
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setFailureDrawableId(R.mipmap.default_img)
                .setPlaceholderScaleType(container.getScaleType())
                .setIgnoreGif(false)
                .setRadius(180)
                .setImageScaleType(container.getScaleType())
                .build();
        //用于拼接完整的URL
        if (!TextUtils.isEmpty(uri) && !uri.startsWith("http://") && !uri.startsWith("https://")) {
            uri = ApiUrls.imageBaseUrl + uri;
        }

        x.image().bind(container, uri, imageOptions, callback);
    }

    /**
     * Same as loadImage but without setting a radius, so the image keeps its original corners.
     */
    public static <T extends View> void loadImageWithoutRadius(ImageView container, String uri) {
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setFailureDrawableId(R.mipmap.default_img)
                .setPlaceholderScaleType(container.getScaleType())
                .setIgnoreGif(false)
                .setImageScaleType(container.getScaleType())
                .build();
        //用于拼接完整的URL
        if (!TextUtils.isEmpty(uri) && !uri.startsWith("http://") && !uri.startsWith("https://")) {
            uri = ApiUrls.imageBaseUrl + uri;
        }

        x.image().bind(container, uri, imageOptions);
    }
}
