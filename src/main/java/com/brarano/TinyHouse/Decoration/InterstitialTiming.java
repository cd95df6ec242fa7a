package com.brarano.TinyHouse.Decoration;

/**
 * When an interstitial helper runs the caller's action.
 */
public final class InterstitialTiming {
    public static final int RUN_BEFORE_SHOW = 0;
    public static final int RUN_AFTER_SHOW = 1;
    public static final int RUN_ON_DISMISS = 2;
    public static final int RUN_ON_DISMISS_OR_FAIL = 3;
}
