package com.brarano.TinyHouse.Decoration;

import android.content.Context;
import android.util.TypedValue;

public final class DensityUtil {
    /**
     * Converts density-independent pixels to pixels, for example 8dp gives 16 px at density 2.0.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
