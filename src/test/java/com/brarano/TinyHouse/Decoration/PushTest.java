/*
 * Exercises the real OneSignal SDK together with the app's own settings. oneSignal and subscribed
 * read the SDK's sound, vibrate and subscription state. The tests then check three things: that
 * preferences stored before Application.onCreate take effect, that clicking each settings row
 * switches its setting off, and how a notification's launch URL becomes a started activity. The
 * shadow application records every started activity, and started() removes the oldest one from
 * that record.
 */
package com.brarano.TinyHouse.Decoration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.onesignal.OneSignal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Push notifications through the real OneSignal SDK, as the Application starts it. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static boolean oneSignal(String getter) {
        // The getter is found by name and called by reflection, and its Boolean result is unboxed,
        // so it must not return null.
        return (Boolean) ReflectionHelpers.callStaticMethod(OneSignal.class, getter);
    }

    private static boolean subscribed() {
        return OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserSubscriptionSetting();
    }

    @Test
    public void startAppliesTheStoredPreferences() {
        Application app = RuntimeEnvironment.getApplication();
        // Before anything is stored, all three settings are on.
        assertTrue(oneSignal("getSoundEnabled") && oneSignal("getVibrate") && subscribed());
        // commit() writes synchronously, so the onCreate call below already reads false.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("notification_sound", false).putBoolean("notification_vibrate", false).commit();
        // what was stored before the app started is applied when it starts again
        app.onCreate();
        assertFalse(oneSignal("getSoundEnabled"));
        assertFalse(oneSignal("getVibrate"));
        // Subscription was not stored, so it stays on.
        assertTrue(subscribed());
    }

    @Test
    public void switchingASettingOffAppliesItAtOnce() {
        MainActivity launcher = Launching.startLauncher().get();
        shadowOf(launcher).clickMenuItem(R.id.settings);
        Activity settings = Launching.open(shadowOf(launcher).getNextStartedActivity()).get();
        ListView rows = (ListView) settings.findViewById(android.R.id.list);
        // Three rows are expected: subscription, sound and vibrate.
        assertEquals(3, rows.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            // Each row is clicked once, which turns each setting from on to off; getChildAt needs
            // the rows to be laid out already.
            rows.performItemClick(rows.getChildAt(i), i, rows.getAdapter().getItemId(i));
        }
        // Gives the preference changes time to reach the SDK before the asserts.
        Launching.settle();
        assertFalse(subscribed());
        assertFalse(oneSignal("getSoundEnabled"));
        assertFalse(oneSignal("getVibrate"));
    }

    private static void open(String launchUrl) throws Exception {
        // The payload imitates OneSignal's: "i" holds the notification id, built as "id-" plus the
        // URL (so "id-null" when no URL is given), and "u" holds the link only when there is one.
        JSONObject custom = new JSONObject().put("i", "id-" + launchUrl);
        if (launchUrl != null) {
            custom.put("u", launchUrl);
        }
        // "custom" is nested as a JSON string, not as an object.
        JSONObject payload = new JSONObject().put("alert", "A new gallery").put("custom", custom.toString());
        OneSignal.handleNotificationOpen(RuntimeEnvironment.getApplication(), new JSONArray().put(payload), false, "id-" + launchUrl);
        Launching.settle();
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void openingANotificationOpensItsLink() throws Exception {
        // Whether the app is in focus is OneSignal's own state, kept in a static that outlives
        // earlier tests' screens; each case sets it
        ReflectionHelpers.setStaticField(OneSignal.class, "foreground", false);
        open("https://example.com/tiny");
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/tiny", view.getDataString());

        open("andromo://gallery59070_CONTENT");
        assertEquals(Gallery59070_Content.class.getName(), started().getComponent().getClassName());

        // A screen name that matches no activity falls back to the launcher, and so does a missing
        // link.
        open("andromo://NoSuchScreen");
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        open(null);
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        // After those opens nothing is left in the record, so each open started exactly one
        // activity.
        assertNull(started());

        // While the app is in the foreground, opening a notification starts no activity.
        ReflectionHelpers.setStaticField(OneSignal.class, "foreground", true);
        open(null);
        assertNull(started());
    }
}
