package com.brarano.TinyHouse.Decoration;

import android.support.v7.graphics.Palette;

import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A {@link ResourceEncoder} implementation that writes
 * a leading zero byte before encoding palettes for caching.
 *
 */
public class PaletteEncoder implements ResourceEncoder<Palette> {

    private final ResourceEncoder<Palette> paletteEncoder;

    public PaletteEncoder(ResourceEncoder<Palette> paletteEncoder) {
        this.paletteEncoder = paletteEncoder;
    }

    private boolean encodePalette(Resource<Palette> source, OutputStream os) {
        try {
            os.write(0);
            return paletteEncoder.encode(source, os);
        } catch (IOException e) {
            // We couldn't save enough information about this resource
            return false;
        }
    }

    @Override
    public String getId() {
        return PaletteEncoder.class.getSimpleName();
    }

    @Override
    public boolean encode(Resource<Palette> source, OutputStream os) {
        return encodePalette(source, os);
    }
}
