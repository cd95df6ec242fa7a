package com.brarano.TinyHouse.Decoration;

import android.content.Context;

/**
 * What a gallery makes once and hands to each of its photo pages: the image loader that the
 * pages share.
 */
public final class FragmentHelper {
    final ImageLoader imageLoader;

    private FragmentHelper(Context context) {
        imageLoader = new ImageLoader(context);
    }

    public static FragmentHelper getInstance(Context context) {
        return new FragmentHelper(context);
    }
}
