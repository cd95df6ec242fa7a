package com.brarano.TinyHouse.Decoration;

import android.app.WallpaperManager;
import android.os.Build;

public final class DeviceUtils {
    /**
     * True where this device has no wallpaper, or where setting it is not allowed.
     */
    public static boolean isWallpaperUnsupported() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        WallpaperManager manager = WallpaperManager.getInstance(AndromoApplication.getInstance());
        return !manager.isWallpaperSupported() || !manager.isSetWallpaperAllowed();
    }
}
