package com.brarano.TinyHouse.Decoration;

/**
 * A marker listener extending {@link BaseListener}.
 */
public interface ExtendedAdListener extends BaseListener {
}
