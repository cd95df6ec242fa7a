package com.brarano.TinyHouse.Decoration;

import android.support.v7.graphics.Palette;

/**
 * An array of palettes indexed by position.
 */
public interface SparseArrayBase {

    Palette get(int key);

    void set(int key, Palette value);
}
