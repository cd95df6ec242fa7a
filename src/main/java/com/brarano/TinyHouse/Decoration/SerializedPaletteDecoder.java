package com.brarano.TinyHouse.Decoration;

import com.bumptech.glide.load.resource.c_2;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * A {@link com.bumptech.glide.load.e} implementation that can decode serialized
 * palette holders. It loads the actual palette in its
 * {@link com.bumptech.glide.load.b.l} wrapper.
 *
 */
public class SerializedPaletteDecoder implements com.bumptech.glide.load.e {

    private static com.bumptech.glide.load.b.l<android.support.v7.d.b> deserializePalette(InputStream is) throws IOException {
        try {
            ObjectInputStream oos = new ObjectInputStream(is);
            PaletteHolder holder = (PaletteHolder) oos.readObject();
            return new c_2<>(holder.palette);
        } catch (Exception e) {
            throw new IOException("Cannot read palette", e);
        }
    }

    @Override
    public com.bumptech.glide.load.b.l a(Object source, int idx, int jdx) throws IOException {
        return deserializePalette((InputStream) source);
    }

    @Override
    public String a() {
        return SerializedPaletteDecoder.class.getSimpleName();
    }
}
