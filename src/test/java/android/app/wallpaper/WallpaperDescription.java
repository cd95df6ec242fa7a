package android.app.wallpaper;

/**
 * Test-only stand-in: Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 class in its
 * method signatures, and SDK 35's android-all lacks it, so WallpaperManager cannot load without
 * it. Nothing calls it.
 */
public final class WallpaperDescription {
}
