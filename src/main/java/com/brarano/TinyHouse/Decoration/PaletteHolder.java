/*
 * Serializes a Palette by writing its swatch count and then each swatch's colour and population as
 * ints. On reading, it rebuilds the Palette from those swatches, so the population-based dominant
 * swatch is kept. SerializedPaletteEncoder writes it to Glide's disk cache.
 */
package com.brarano.TinyHouse.Decoration;

import android.support.v7.graphics.Palette;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A serializable holder of a palette: it keeps the palette's swatches, colour and population,
 * and builds the palette again from them when read.
 */
public final class PaletteHolder implements Serializable {
    private static final long serialVersionUID = 1L;

    transient Palette palette;

    public PaletteHolder(Palette palette) {
        this.palette = palette;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        List<Palette.Swatch> swatches = palette.getSwatches();
        out.writeInt(swatches.size());
        for (Palette.Swatch swatch : swatches) {
            out.writeInt(swatch.getRgb());
            out.writeInt(swatch.getPopulation());
        }
    }

    private void readObject(ObjectInputStream in) throws IOException {
        int count = in.readInt();
        List<Palette.Swatch> swatches = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Arguments are evaluated left to right, so the colour is read before the population,
            // matching the write order. Three swatches take seven ints in all.
            swatches.add(new Palette.Swatch(in.readInt(), in.readInt()));
        }
        palette = Palette.from(swatches);
    }
}
