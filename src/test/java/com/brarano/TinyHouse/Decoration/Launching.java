/*
 * Drives the app under Robolectric the way a user would. startLauncher builds MainActivity from
 * the package's launch intent and runs it through setup(). tapItem clicks a RecyclerView row and
 * returns the intent the click recorded, and open builds whatever activity that intent names.
 * settle runs between steps so that background work and posted main-thread tasks finish before a
 * test looks at views.
 */
package com.brarano.TinyHouse.Decoration;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helper: starts the app from its launcher intent, opens a gallery from the launcher, reads a stream. */
final class Launching {
    static final int GALLERY_COUNT = 9;

    static ActivityController<MainActivity> startLauncher() {
        Context context = RuntimeEnvironment.getApplication();
        // The package manager resolves the launcher intent, so MainActivity receives the same
        // intent a real launch would give it.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    /** The intent that a tap on the launcher's item at the position starts. */
    static Intent tapItem(MainActivity launcher, int position) {
        RecyclerView list = (RecyclerView) launcher.findViewById(R.id.recycler_view);
        // The holder exists only once the row is laid out; without scrolling and settling,
        // findViewHolderForAdapterPosition returns null and the click throws.
        list.scrollToPosition(position);
        settle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Returns null if the click started nothing.
        return shadowOf(launcher).getNextStartedActivity();
    }

    static ActivityController<? extends Activity> openGallery(int position) {
        return open(tapItem(startLauncher().get(), position));
    }

    static ActivityController<? extends Activity> open(Intent intent) {
        try {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            settle();
            return controller;
        } catch (ClassNotFoundException e) {
            // Wrapped so that tests fail without having to declare the checked exception.
            throw new AssertionError(e);
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Stops when read returns -1 at end of stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** Lets background image loads finish and their results reach the main thread. */
    static void settle() {
        // Ten rounds of a 20 ms sleep followed by an idle, about 200 ms in all, so late results
        // are still drained.
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
