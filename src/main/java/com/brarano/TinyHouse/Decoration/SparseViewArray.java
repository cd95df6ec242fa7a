/*
 * Holds palettes at integer positions below a fixed capacity and allocates the backing array on
 * the first set. values and size are package-private, and ObservablePool clears them directly when
 * it recycles an array.
 */
package com.brarano.TinyHouse.Decoration;

import android.support.v7.graphics.Palette;

import java.util.Arrays;

/**
 * A fixed-capacity sparse array of palettes, indexed by position.
 *
 */
public final class SparseViewArray implements SparseArrayBase {
    Palette[] values;
    /**
     * One past the highest position ever set to a non-null palette; it never shrinks here.
     */
    int size;
	private int capacity;

    public SparseViewArray() {
        this(10);
    }

    /**
     * Construct a new SparseViewArray with the given capacity.
     */
    public SparseViewArray(int initialCapacity) {
        capacity = initialCapacity;
    }

    @Override
    public Palette get(int key) {
        // Positions at or above size read as null, even when they are within capacity.
        if (key >= 0 && key < size && values != null) {
            return values[key];
        }

        return null;
    }

    @Override
    public void set(int key, Palette value) {
        // Keys outside 0..capacity-1 are ignored silently; e.g. with capacity 10, set(3, p)
        // allocates ten slots and makes size 4, while set(10, p) does nothing.
        if (key >= 0 && key < capacity) {
            if (values == null) {
                values = new Palette[capacity];
            }
            values[key] = value;
            // Storing null clears a slot but leaves size unchanged.
            if (value != null && key >= size) {
                size = key + 1;
            }
        }
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        } else if (other == null) {
            return false;
        } else if (!getClass().equals(other.getClass())) {
            return false;
        }
        SparseViewArray that = (SparseViewArray) other;
        return IntEqualityUtil.equal(size, that.size)
            && Arrays.equals(values, that.values);
    }

    @Override
    public int hashCode() {
        int start = 23;
        start = HashCodes.combineHash(start, size);
        return HashCodes.combineHash(start, values);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(getClass().getName());
        sb.append('{');
        // Lists every slot below size as index:value, writing null for empty ones.
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            if (values[i] == null) {
                sb.append(i);
                sb.append(":null");
            } else {
                sb.append(i);
                sb.append(":");
                sb.append(values[i].toString());
            }
        }
        sb.append("}");
        return sb.toString();
    }
}
