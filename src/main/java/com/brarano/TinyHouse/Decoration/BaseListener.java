package com.brarano.TinyHouse.Decoration;

/**
 * The base of the app's marker listeners.
 */
public interface BaseListener {
}
