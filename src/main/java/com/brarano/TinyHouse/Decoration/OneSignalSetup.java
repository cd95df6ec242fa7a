/*
 * Starts the OneSignal SDK, keeps its subscription, sound and vibration switches in step with
 * three default shared preferences, and routes opened notifications by the launch URL's prefix. An
 * http URL opens in a viewer, and a custom-scheme URL names an activity that is looked up in a
 * string-array resource. If nothing launched while the app is in the background, the app's launch
 * intent starts.
 */
package com.brarano.TinyHouse.Decoration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

public final class OneSignalSetup {
    private static Context appContext;

    public static void initialize(Context context) {
        // Kept for the opened handler; because it may not be an activity, each intent started from
        // it carries FLAG_ACTIVITY_NEW_TASK.
        appContext = context;
        OneSignal.Builder builder = OneSignal.startInit(context);
        builder.setNotificationOpenedHandler(notificationOpenedHandler);
        builder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        builder.unsubscribeWhenNotificationsAreDisabled(true);
        builder.init();
        final SharedPreferences sharedPreferences
                = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        applyPreferences(sharedPreferences);
        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Any key change reapplies all three settings, whichever key changed.
                applyPreferences(sharedPreferences);
            }
        };
        sharedPreferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    private static void applyPreferences(SharedPreferences sp) {
        // Missing keys default to true, so with no saved settings notifications are on with sound
        // and vibration.
        boolean enable = sp.getBoolean("notification_enabled", true);
        boolean sound = sp.getBoolean("notification_sound", true);
        boolean vibrate = sp.getBoolean("notification_vibrate", true);
        OneSignal.setSubscription(enable);
        OneSignal.enableSound(sound);
        OneSignal.enableVibrate(vibrate);
    }

    /**
     * Held in a static field because SharedPreferences keeps only weak references to registered
     * listeners.
     */
    private static SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    private static final OneSignal.NotificationOpenedHandler notificationOpenedHandler
            = new OneSignal.NotificationOpenedHandler() {
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            boolean actionProcessed = false;
            // Null when the notification or its payload is absent, in which case only the fallback
            // below can run.
            String action = result.notification != null && result.notification.payload != null ? result.notification.payload.launchURL : null;
            if (action != null && !action.isEmpty()) {
                if (action.startsWith("http")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);
                    actionProcessed = true;
                } else if (action.startsWith("andromo://")) {
                    String target = action.split("://", -1)[1];
                    // Empty when the name matches no entry; loading that then throws, is caught,
                    // and the action stays unprocessed.
                    String className = resolveActivityClass(appContext, target);
                    try {
                        ClassLoader classLoader = appContext.getClassLoader();
                        Class<?> targetClass = classLoader.loadClass(className);
                        if (Activity.class.isAssignableFrom(targetClass)) {
                            Intent intent = new Intent(appContext, targetClass);
                            // REORDER_TO_FRONT brings an existing instance of the activity forward
                            // instead of stacking a new one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                            appContext.startActivity(intent);
                            actionProcessed = true;
                        }
                    } catch (Throwable t) {
                        // Invalid classname pattern might reach here!
                    }
                }
            }
            // Fallback: with nothing launched and the app in the background, bring the app's
            // launcher activity forward.
            if (!actionProcessed && !result.notification.isAppInFocus) {
                PackageManager pm = appContext.getPackageManager();
                Intent intent = pm.getLaunchIntentForPackage(appContext.getPackageName());
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);
                }
            }
        }
    };

    /**
     * Matches name case-insensitively against each listed string array and returns the package
     * name, a dot and the entry as stored, e.g. settingsactivity yields the package plus
     * .SettingsActivity; otherwise returns an empty string.
     */
    static String resolveActivityClass(final Context context, final String name) {
        int[] arrayResIds = {
        	R.array.activity_000_classes,
		};
        for (int arrayResId : arrayResIds) {
            String[] activities = context.getResources().getStringArray(arrayResId);
            for (String value : activities) {
                if (value.equalsIgnoreCase(name)) {
                    return context.getPackageName() + "." + value;
                }
            }
        }
        return "";
    }
}
