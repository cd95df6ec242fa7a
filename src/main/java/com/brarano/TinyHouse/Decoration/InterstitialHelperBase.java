/*
 * Abstract base for interstitial ad helpers that runs a caller's action at a moment chosen by
 * getState(): before the ad shows, after it, on dismissal, or on dismissal or failure. Subclasses
 * report readiness and show the ad. showWhenReady stores the action and may run it right away,
 * while subclasses call onDismissed or onFailed to run it later. Every path calls
 * AdLoader.reset(). The class also holds static audio state shared across the app, and a receiver
 * that stores the paused audio item when a resume was requested.
 */
package com.brarano.TinyHouse.Decoration;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public abstract class InterstitialHelperBase {
    boolean autoShow = true;
    // Action to run around the interstitial, at the moment given by getState()
    private Runnable pendingAction;

    protected abstract boolean canShow();

    protected abstract int getState();

    protected abstract boolean isLoading();

    protected abstract boolean isReady();

    protected abstract void load();

    protected void onHidden() {
    }

    protected abstract boolean showFrom(Activity activity);

    /**
     * The action runs at most once. It is cleared after running, so later callbacks do nothing.
     */
    private void runPendingAction() {
        if (this.pendingAction != null) {
            this.pendingAction.run();
            this.pendingAction = null;
        }
    }

    /**
     * With RUN_BEFORE_SHOW the action runs before canShow() is asked. With RUN_AFTER_SHOW it runs
     * after. If canShow() returns false, the action runs at once whatever the timing, so callers
     * never wait on an ad that won't show. Returns the canShow() result.
     */
    public final boolean showWhenReady(Runnable action) {
        boolean result;
        this.pendingAction = action;
        if (getState() == InterstitialTiming.RUN_BEFORE_SHOW) {
            runPendingAction();
            AdLoader.reset();
        }
        result = canShow();
        if (!result || getState() == InterstitialTiming.RUN_AFTER_SHOW) {
            runPendingAction();
            AdLoader.reset();
        }
        return result;
    }

    /**
     * Runs the action for both dismiss timings, then resets the loader even when the action ran
     * earlier.
     */
    protected final void onDismissed() {
        if (getState() == InterstitialTiming.RUN_ON_DISMISS || getState() == InterstitialTiming.RUN_ON_DISMISS_OR_FAIL) {
            runPendingAction();
        }
        AdLoader.reset();
    }

    /**
     * Only RUN_ON_DISMISS_OR_FAIL runs the action on failure. With RUN_ON_DISMISS, the action
     * stays pending until a later call runs or replaces it.
     */
    protected final void onFailed() {
        if (getState() == InterstitialTiming.RUN_ON_DISMISS_OR_FAIL) {
            runPendingAction();
        }
        AdLoader.reset();
    }


    static LocalBroadcastManager broadcastManager;
    static boolean resumeOnReceive;
    static AudioServiceReceiver audioReceiver;
    static Context appContext;

    static AudioItem currentAudio;

    public static class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "".equals(
                    intent.getAction())) {
                String messageContent = intent.getStringExtra("");

                // Enum.valueOf throws IllegalArgumentException for a name with no matching State
                // and NullPointerException when the extra is absent.
                AudioPlayback.State message = AudioPlayback.State.valueOf(messageContent);
                switch (message) {
                    case Paused:
                        // Remember the paused item when a resume was requested
                        if (resumeOnReceive) {
                            currentAudio = intent.getParcelableExtra("");
                            // Cleared so that only the first Paused message after a request
                            // replaces currentAudio.
                            resumeOnReceive = false;
                        }
                        break;
                    default:
                }
            }
        }
    }
}
