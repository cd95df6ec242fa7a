package com.brarano.TinyHouse.Decoration;

import android.app.Activity;
import android.content.Intent;

/**
 * How a photo is made the wallpaper: through the ATTACH_DATA chooser, and where nothing handles
 * it, through the system's wallpaper picker.
 */
public final class WallpaperSupport {
    /**
     * Whether the photo is offered to the ATTACH_DATA chooser rather than set directly.
     */
    public static boolean useChooser() {
        return true;
    }

    /**
     * Whether an activity answers the system's wallpaper picker intent.
     */
    public static boolean hasFallback() {
        return new Intent(Intent.ACTION_SET_WALLPAPER)
                .resolveActivity(AndromoApplication.getInstance().getPackageManager()) != null;
    }

    public static void openFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
