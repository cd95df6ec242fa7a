/*
 * Overlay handler that does nothing: it reports itself disabled, attach and addTo return false
 * without using their arguments, and getState returns 0.
 */
package com.brarano.TinyHouse.Decoration;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A default view handler that does not do anything.
 */
public final class NoOpActivityHandler extends OverlayHandlerBase {

    @Override
    protected boolean isEnabled() {
        return false;
    }

    @Override
    protected boolean attach(Activity activity, View view) {
        return false;
    }

    @Override
    public boolean addTo(Activity activity, ViewGroup viewGroup, int placement) {
        return false;
    }

    @Override
    protected int getState() {
        return 0;
    }
}
