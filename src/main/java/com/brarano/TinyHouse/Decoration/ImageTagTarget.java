/*
 * Sets a loaded drawable on an image view only while the view's tag still matches this request's
 * tag, so a view reused for another image keeps that image. The view is held softly, and once it
 * is reclaimed the result is dropped.
 */
package com.brarano.TinyHouse.Decoration;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageTagTarget implements ImageLoader.DrawableLoadListener {
    private final SoftReference<ImageView> imageView;
    private final String requestTag;

    public ImageTagTarget(ImageView imageView, String requestTag) {
        this.imageView = new SoftReference<>(imageView);
        this.requestTag = requestTag;
    }

    @Override
    public final void onDrawableLoaded(BitmapDrawable bitmapDrawable) {
        ImageView imageView = this.imageView.get();
        if (imageView != null) {
            Object tag = imageView.getTag();
            // Only apply the drawable if the view is still waiting for this request
            if (tag != null && (tag instanceof String)) {
                String str = (String) tag;
                if (str == null || str.equalsIgnoreCase(this.requestTag)) {
                    imageView.setImageDrawable(bitmapDrawable);
                    // Clearing the tag marks the request done, so a later delivery for the same
                    // tag is ignored.
                    imageView.setTag(null);
                }
            }
        }
    }
}
