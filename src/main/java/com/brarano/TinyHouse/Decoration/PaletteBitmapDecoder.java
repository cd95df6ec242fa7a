package com.brarano.TinyHouse.Decoration;

import android.graphics.Bitmap;

import com.bumptech.glide.load.resource.c_2;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

/**
 * A {@link com.bumptech.glide.load.e} implementation
 * that can decode stored palettes, marked by a leading zero byte.
 * Otherwise it decodes a bitmap and generates a palette from it.
 *
 */
public class PaletteBitmapDecoder implements com.bumptech.glide.load.e {

    private final com.bumptech.glide.load.e<InputStream, Bitmap> bitmapDecoder;
    private final com.bumptech.glide.load.e<InputStream, android.support.v7.d.b> paletteDecoder;

    public PaletteBitmapDecoder(
        com.bumptech.glide.load.e<InputStream, android.support.v7.d.b> paletteDecoder,
        com.bumptech.glide.load.e<InputStream, Bitmap> bitmapDecoder) {
        this.paletteDecoder = paletteDecoder;
        this.bitmapDecoder = bitmapDecoder;
    }

    private com.bumptech.glide.load.b.l<android.support.v7.d.b> decodePalette(InputStream source, int idx, int jdx) throws IOException {
        if (!source.markSupported()) {
            source = new BufferedInputStream(source);
        }
        if (!source.markSupported()) {
            throw new IllegalArgumentException("Cannot peek");
        }
        source.mark(1);
        boolean isPalette = source.read() == 0;
        source.reset();
        if (isPalette) {
            if (source.read() != 0) {
                throw new IOException("Cannot read palette magic.");
            }
            com.bumptech.glide.load.b.l<android.support.v7.d.b> palette = paletteDecoder.a(source, idx, jdx);
            return palette;
        }
        com.bumptech.glide.load.b.l<Bitmap> bitmapResource = bitmapDecoder.a(source, idx, jdx);
        try {
            android.support.v7.d.b palette = new android.support.v7.d.b.a_2(bitmapResource.a())
                .a()
                .a(PaletteSwatchFilter.a)
                .a(PaletteSwatchFilter.b)
                .a(PaletteSwatchFilter.c_3)
                .a(PaletteSwatchFilter.d)
                .a(PaletteSwatchFilter.e)
                .a(PaletteSwatchFilter.f)
                .a(PaletteSwatchFilter.g)
                .a(PaletteSwatchFilter.h)
                .b();
            if (Collections.unmodifiableList(palette.a).isEmpty()) {
                android.support.v7.d.b.a_2 builder
                    = new android.support.v7.d.b.a_2(bitmapResource.a())
                    .a()
                    .a(PaletteSwatchFilter.a)
                    .a(PaletteSwatchFilter.b)
                    .a(PaletteSwatchFilter.c_3)
                    .a(PaletteSwatchFilter.d)
                    .a(PaletteSwatchFilter.e)
                    .a(PaletteSwatchFilter.f)
                    .a(PaletteSwatchFilter.g)
                    .a(PaletteSwatchFilter.h);
                builder.a.clear();
                palette = builder.b();
            }
            return new c_2<>(palette);
        } finally {
            bitmapResource.c();
        }
    }

    @Override
    public com.bumptech.glide.load.b.l a(Object source, int idx, int jdx) throws IOException {
        return decodePalette((InputStream) source, idx, jdx);
    }

    @Override
    public String a() {
        return PaletteBitmapDecoder.class.getSimpleName();
    }
}
