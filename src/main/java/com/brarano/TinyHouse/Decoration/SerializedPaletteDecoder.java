/*
 * Reads a Java-serialized PaletteHolder from the stream and wraps its palette in a SimpleResource;
 * width and height are ignored.
 */
package com.brarano.TinyHouse.Decoration;

import android.support.v7.graphics.Palette;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * A {@link ResourceDecoder} implementation that can decode serialized
 * palette holders. It loads the actual palette in its
 * {@link Resource} wrapper.
 *
 */
public class SerializedPaletteDecoder implements ResourceDecoder<InputStream, Palette> {

    private static Resource<Palette> deserializePalette(InputStream is) throws IOException {
        // Any failure, including a wrong class or a failed cast, surfaces as one IOException with
        // the original as its cause.
        try {
            ObjectInputStream ois = new ObjectInputStream(is);
            PaletteHolder holder = (PaletteHolder) ois.readObject();
            return new SimpleResource<>(holder.palette);
        } catch (Exception e) {
            throw new IOException("Cannot read palette", e);
        }
    }

    @Override
    public Resource<Palette> decode(InputStream source, int width, int height) throws IOException {
        return deserializePalette(source);
    }

    @Override
    public String getId() {
        // Uses the simple class name as the decoder id, which Glide mixes into cache keys.
        return SerializedPaletteDecoder.class.getSimpleName();
    }
}
