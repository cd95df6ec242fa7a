package com.brarano.TinyHouse.Decoration;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * The base of the handlers that put an ad's view on a screen.
 */
public abstract class OverlayHandlerBase {

    protected abstract boolean isEnabled();

    protected abstract boolean attach(Activity activity, View view);

    /**
     * Adds the ad for the placement with the given index to the view group.
     */
    public abstract boolean addTo(Activity activity, ViewGroup viewGroup, int placement);

    protected abstract int getState();
}
