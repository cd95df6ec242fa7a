/*
 * Decodes a Glide input stream into a Palette by peeking at its first byte. A zero byte, as
 * written by PaletteEncoder, marks a cached palette that is passed on to the palette decoder.
 * Anything else is decoded as a bitmap, and a filtered palette is generated from it. decode just
 * delegates to decodePalette, and the constructor supplies both wrapped decoders.
 */
package com.brarano.TinyHouse.Decoration;

import android.graphics.Bitmap;
import android.support.v7.graphics.Palette;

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
public class PaletteBitmapDecoder implements ResourceDecoder<InputStream, Palette> {

    private final ResourceDecoder<InputStream, Bitmap> bitmapDecoder;
    private final ResourceDecoder<InputStream, Palette> paletteDecoder;

    public PaletteBitmapDecoder(
        ResourceDecoder<InputStream, Palette> paletteDecoder,
        ResourceDecoder<InputStream, Bitmap> bitmapDecoder) {
        this.paletteDecoder = paletteDecoder;
        this.bitmapDecoder = bitmapDecoder;
    }

    private Resource<Palette> decodePalette(InputStream source, int width, int height) throws IOException {
        // Peeking needs mark and reset, so streams without them are wrapped in a buffer.
        if (!source.markSupported()) {
            source = new BufferedInputStream(source);
        }
        if (!source.markSupported()) {
            throw new IllegalArgumentException("Cannot peek");
        }
        // Marks one byte back so reset returns to the start; an empty stream reads -1 and takes
        // the bitmap path.
        source.mark(1);
        boolean isPalette = source.read() == 0;
        source.reset();
        if (isPalette) {
            // Consumes the marker byte so the palette decoder sees only the bytes after it.
            if (source.read() != 0) {
                throw new IOException("Cannot read palette magic.");
            }
            return paletteDecoder.decode(source, width, height);
        }
        // No bitmap is decoded on the cached path; this one is recycled in the finally block.
        Resource<Bitmap> bitmapResource = bitmapDecoder.decode(source, width, height);
        try {
            Palette palette = new Palette.Builder(bitmapResource.get())
                .clearFilters()
                .addFilter(PaletteSwatchFilter.NOT_NEAR_BLACK)
                .addFilter(PaletteSwatchFilter.NOT_NEAR_WHITE)
                .addFilter(PaletteSwatchFilter.NOT_SKIN_TONE)
                .addFilter(PaletteSwatchFilter.NOT_GREY)
                .addFilter(PaletteSwatchFilter.NOT_DARK_AND_DULL)
                .addFilter(PaletteSwatchFilter.NOT_LIGHT_AND_DULL)
                .addFilter(PaletteSwatchFilter.NOT_RGB_BLACK)
                .addFilter(PaletteSwatchFilter.NOT_RGB_WHITE)
                .generate();
            // When the filters reject every swatch, the palette is regenerated with all filters
            // cleared, so any swatch the bitmap yields is kept.
            if (Collections.unmodifiableList(palette.getSwatches()).isEmpty()) {
                Palette.Builder builder
                    = new Palette.Builder(bitmapResource.get())
                    .clearFilters()
                    .addFilter(PaletteSwatchFilter.NOT_NEAR_BLACK)
                    .addFilter(PaletteSwatchFilter.NOT_NEAR_WHITE)
                    .addFilter(PaletteSwatchFilter.NOT_SKIN_TONE)
                    .addFilter(PaletteSwatchFilter.NOT_GREY)
                    .addFilter(PaletteSwatchFilter.NOT_DARK_AND_DULL)
                    .addFilter(PaletteSwatchFilter.NOT_LIGHT_AND_DULL)
                    .addFilter(PaletteSwatchFilter.NOT_RGB_BLACK)
                    .addFilter(PaletteSwatchFilter.NOT_RGB_WHITE);
                builder.clearFilters();
                palette = builder.generate();
            }
            return new SimpleResource<>(palette);
        } finally {
            // Runs on success and on failure, releasing the bitmap once the palette has been built
            // or generation threw.
            bitmapResource.recycle();
        }
    }

    @Override
    public Resource<Palette> decode(InputStream source, int width, int height) throws IOException {
        return decodePalette(source, width, height);
    }

    @Override
    public String getId() {
        // Glide includes this id in cache keys, so renaming the class changes the keys.
        return PaletteBitmapDecoder.class.getSimpleName();
    }
}
