package com.brarano.TinyHouse.Decoration;

/**
 * A listener of a view holder.
 */
public interface ViewListener {
}
