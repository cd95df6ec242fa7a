package com.brarano.TinyHouse.Decoration;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A {@link com.bumptech.glide.load.f} implementation that writes
 * a leading zero byte before encoding palettes for caching.
 *
 */
public class PaletteEncoder implements com.bumptech.glide.load.f {

    private final com.bumptech.glide.load.f<android.support.v7.d.b> paletteEncoder;

    public PaletteEncoder(com.bumptech.glide.load.f<android.support.v7.d.b> paletteEncoder) {
        this.paletteEncoder = paletteEncoder;
    }

    private boolean encodePalette(com.bumptech.glide.load.b.l<android.support.v7.d.b> source, OutputStream os) {
        try {
            os.write(0);
            return paletteEncoder.a(source, os);
        } catch (IOException e) {
            // We couldn't save enough information about this resource
            return false;
        }
    }

    @Override
    public String a() {
        return PaletteEncoder.class.getSimpleName();
    }

    @Override
    public boolean a(Object source, OutputStream os) {
        return encodePalette((com.bumptech.glide.load.b.l) source, os);
    }
}
