package com.brarano.TinyHouse.Decoration;

/**
 * A generic interface for listening to a zero-based position changer.
 */
public interface OnIndexSelectedListener {

    void onIndexSelected(int newIndex);
}
