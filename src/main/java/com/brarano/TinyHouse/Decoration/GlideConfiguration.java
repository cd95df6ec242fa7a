package com.brarano.TinyHouse.Decoration;

import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

/**
 * ARGB_8888 costs four bytes per pixel, which raises image memory use.
 */
public class GlideConfiguration implements com.bumptech.glide.d.a_2 {
	@Override
    public final void a(f_2 builder) {
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
