package com.brarano.TinyHouse.Decoration;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network: no ad network is present in this build, so every banner goes to
 * the no-op view handler, nothing shows and the ad layout stays empty.
 */
public final class AdLoader {
    private static final OverlayHandlerBase bannerHandler = new NoOpViewHandler();

    public static boolean loadAd(Activity activity, LinearLayout layout, AdConfig.AdPlacements placement) {
        return bannerHandler.addTo(activity, layout, placement.ordinal());
    }

    /**
     * Called after every interstitial outcome; with no ad network there is nothing to reload.
     */
    public static void reset() {
    }
}
