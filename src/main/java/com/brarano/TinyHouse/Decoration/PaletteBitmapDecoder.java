package com.brarano.TinyHouse.Decoration;

import android.graphics.Bitmap;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

/**
 * A {@link ResourceDecoder} implementation
 * that can decode stored palettes, marked by a leading zero byte.
 * Otherwise it decodes a bitmap and generates a palette from it.
 *
 */
public class PaletteBitmapDecoder implements ResourceDecoder<InputStream, android.support.v7.graphics.Palette> {

    private final ResourceDecoder<InputStream, Bitmap> bitmapDecoder;
    private final ResourceDecoder<InputStream, android.support.v7.graphics.Palette> paletteDecoder;

    public PaletteBitmapDecoder(
        ResourceDecoder<InputStream, android.support.v7.graphics.Palette> paletteDecoder,
        ResourceDecoder<InputStream, Bitmap> bitmapDecoder) {
        this.paletteDecoder = paletteDecoder;
        this.bitmapDecoder = bitmapDecoder;
    }

    private Resource<android.support.v7.graphics.Palette> decodePalette(InputStream source, int idx, int jdx) throws IOException {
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
            Resource<android.support.v7.graphics.Palette> palette = paletteDecoder.decode(source, idx, jdx);
            return palette;
        }
        Resource<Bitmap> bitmapResource = bitmapDecoder.decode(source, idx, jdx);
        try {
            android.support.v7.graphics.Palette palette = new android.support.v7.graphics.Palette.Builder(bitmapResource.get())
                .clearFilters()
                .addFilter(PaletteSwatchFilter.a)
                .addFilter(PaletteSwatchFilter.b)
                .addFilter(PaletteSwatchFilter.c_3)
                .addFilter(PaletteSwatchFilter.d)
                .addFilter(PaletteSwatchFilter.e)
                .addFilter(PaletteSwatchFilter.f)
                .addFilter(PaletteSwatchFilter.g)
                .addFilter(PaletteSwatchFilter.h)
                .generate();
            if (Collections.unmodifiableList(palette.getSwatches()).isEmpty()) {
                android.support.v7.graphics.Palette.Builder builder
                    = new android.support.v7.graphics.Palette.Builder(bitmapResource.get())
                    .clearFilters()
                    .addFilter(PaletteSwatchFilter.a)
                    .addFilter(PaletteSwatchFilter.b)
                    .addFilter(PaletteSwatchFilter.c_3)
                    .addFilter(PaletteSwatchFilter.d)
                    .addFilter(PaletteSwatchFilter.e)
                    .addFilter(PaletteSwatchFilter.f)
                    .addFilter(PaletteSwatchFilter.g)
                    .addFilter(PaletteSwatchFilter.h);
                builder.clearFilters();
                palette = builder.generate();
            }
            return new SimpleResource<>(palette);
        } finally {
            bitmapResource.recycle();
        }
    }

    @Override
    public Resource<android.support.v7.graphics.Palette> decode(InputStream source, int idx, int jdx) throws IOException {
        return decodePalette(source, idx, jdx);
    }

    @Override
    public String getId() {
        return PaletteBitmapDecoder.class.getSimpleName();
    }
}
