/*
 * Glide calls encode to write a decoded palette to its disk cache, and the boolean result tells it
 * whether the write succeeded.
 */
package com.brarano.TinyHouse.Decoration;

import android.support.v7.graphics.Palette;

import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * A {@link ResourceEncoder} that writes a palette as a serialized {@link PaletteHolder}, which
 * {@link SerializedPaletteDecoder} reads back.
 */
public class SerializedPaletteEncoder implements ResourceEncoder<Palette> {

    @Override
    public boolean encode(Resource<Palette> resource, OutputStream os) {
        try {
            ObjectOutputStream oos = new ObjectOutputStream(os);
            oos.writeObject(new PaletteHolder(resource.get()));
            // The object stream buffers its data, so it is flushed here; the underlying stream is
            // left open.
            oos.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public String getId() {
        // Glide takes this id into its cache keys.
        return SerializedPaletteEncoder.class.getSimpleName();
    }
}
