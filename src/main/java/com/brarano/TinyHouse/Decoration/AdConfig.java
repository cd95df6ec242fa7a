package com.brarano.TinyHouse.Decoration;

/**
 * The app's ad placements.
 */
public final class AdConfig {

    public enum AdPlacements {
        CONTENT
    }
}
