/*
 * Drives InterstitialHelperBase through a minimal subclass and counts how often the action given
 * to showWhenReady runs as onDismissed and onFailed arrive. The subclass returns a fixed
 * InterstitialTiming value from getState and ties readiness and the show result to one flag. Each
 * timing must run the action exactly once. RUN_BEFORE_SHOW and RUN_AFTER_SHOW run it at show.
 * RUN_ON_DISMISS runs it on the first dismissal and not on failure. RUN_ON_DISMISS_OR_FAIL runs it
 * on either event. When the ad cannot show, every timing runs it at once.
 */
package com.brarano.TinyHouse.Decoration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

/** When InterstitialHelperBase runs the caller's action, for each timing. */
public class InterstitialHelperBaseTest {

    /**
     * getState returns the timing under test; canShow, isReady and showFrom all follow the one
     * flag, isLoading is always false and load does nothing.
     */
    private static final class Helper extends InterstitialHelperBase {
        final int state;
        final boolean canShow;

        Helper(int state, boolean canShow) {
            this.state = state;
            this.canShow = canShow;
        }

        @Override protected boolean canShow() { return canShow; }
        @Override protected int getState() { return state; }
        @Override protected boolean isLoading() { return false; }
        @Override protected boolean isReady() { return canShow; }
        @Override protected void load() { }
        @Override protected boolean showFrom(Activity activity) { return canShow; }
    }

    private static final class Counter implements Runnable {
        int runs;

        @Override
        public void run() {
            runs++;
        }
    }

    @Test
    public void actionRunsOnceAtTheMomentItsTimingSays() {
        int[] atShow = {InterstitialTiming.RUN_BEFORE_SHOW, InterstitialTiming.RUN_AFTER_SHOW};
        for (int timing : atShow) {
            Helper helper = new Helper(timing, true);
            Counter action = new Counter();
            assertTrue(helper.showWhenReady(action));
            // Later dismiss and fail callbacks must not run an action that already ran at show.
            helper.onDismissed();
            helper.onFailed();
            assertEquals(1, action.runs);
        }

        Helper dismiss = new Helper(InterstitialTiming.RUN_ON_DISMISS, true);
        Counter action = new Counter();
        dismiss.showWhenReady(action);
        // A failure alone must not trigger RUN_ON_DISMISS.
        dismiss.onFailed();
        assertEquals(0, action.runs);
        dismiss.onDismissed();
        // A repeated dismissal must not run the action a second time.
        dismiss.onDismissed();
        assertEquals(1, action.runs);

        for (boolean dismissed : new boolean[] {true, false}) {
            Helper either = new Helper(InterstitialTiming.RUN_ON_DISMISS_OR_FAIL, true);
            action = new Counter();
            either.showWhenReady(action);
            assertEquals(0, action.runs);
            if (dismissed) {
                either.onDismissed();
            } else {
                either.onFailed();
            }
            assertEquals(1, action.runs);
        }
    }

    @Test
    public void actionRunsAtOnceWhenTheAdCannotShow() {
        int[] timings = {InterstitialTiming.RUN_BEFORE_SHOW, InterstitialTiming.RUN_AFTER_SHOW,
                InterstitialTiming.RUN_ON_DISMISS, InterstitialTiming.RUN_ON_DISMISS_OR_FAIL};
        for (int timing : timings) {
            Helper helper = new Helper(timing, false);
            Counter action = new Counter();
            // False means no ad was shown, and the action must already have run by the time
            // showWhenReady returns.
            assertFalse(helper.showWhenReady(action));
            assertEquals(1, action.runs);
            helper.onDismissed();
            assertEquals(1, action.runs);
        }
    }
}
