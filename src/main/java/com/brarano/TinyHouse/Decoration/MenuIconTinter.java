/*
 * Tints a menu item's icon with one color and sets it back; a null item or a null icon leaves it
 * unchanged.
 */
package com.brarano.TinyHouse.Decoration;

import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.MenuItem;

/**
 * A utility class for applying color changes to icons
 * on menu items.
 */
public final class MenuIconTinter {

    public static void tintIcon(MenuItem menuItem, int color) {
        if (menuItem != null) {
            Drawable drawable = menuItem.getIcon();
            if (drawable != null) {
                drawable = DrawableCompat.wrap(drawable);
                // Mutating first keeps the tint off other drawables that share this icon's
                // constant state.
                DrawableCompat.setTint(drawable.mutate(), color);
                menuItem.setIcon(drawable);
            }
        }
    }
}
