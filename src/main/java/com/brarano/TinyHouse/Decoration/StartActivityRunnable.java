package com.brarano.TinyHouse.Decoration;

import android.content.Context;
import android.content.Intent;

/**
 * A {@link Runnable} that starts an activity from a {@link Context}
 * with a given {@link Intent}.
 */
public final class StartActivityRunnable implements Runnable {

    /**
     * The context object needed for launching an intent.
     */
    private final Context context;

    /**
     * The intent to be invoked.
     */
    private final Intent intent;

    /**
     * Creates a {@link Runnable} that launches
     * an intent upon calling {@link Runnable#run()}.
     *
     * @param ctx    the context object for launching an intent
     * @param intent the intent being launched
     */
    public StartActivityRunnable(Context ctx, Intent intent) {
        context = ctx;
        this.intent = intent;
    }

    @Override
    public void run() {
        context.startActivity(intent);
    }
}
