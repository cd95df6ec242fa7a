/*
 * Interstitial helper that never loads or shows anything: each check returns false, load is empty,
 * and getState reports InterstitialTiming.RUN_AFTER_SHOW.
 */
package com.brarano.TinyHouse.Decoration;

import android.app.Activity;

/**
 * An interstitial ads helper that does not do anything.
 */
public final class NoOpInterstitialHelper extends InterstitialHelperBase {

	@Override
	protected boolean isReady() {
		return false;
	}

	@Override
	protected boolean showFrom(Activity activity) {
		return false;
	}

	@Override
	protected int getState() {
		return InterstitialTiming.RUN_AFTER_SHOW;
	}

	@Override
	protected boolean isLoading() {
		return false;
	}

	@Override
	protected boolean canShow() {
		return false;
	}

	@Override
	protected void load() {
	}
}
