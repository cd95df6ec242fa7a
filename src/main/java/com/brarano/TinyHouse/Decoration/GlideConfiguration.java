/*
 * Glide module that asks Glide to prefer 32-bit ARGB_8888 when decoding every image it loads. It
 * registers no extra components.
 */
package com.brarano.TinyHouse.Decoration;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.module.GlideModule {
	@Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

	@Override
	public final void registerComponents(Context context, Glide glide) {
	}
}
