package com.brarano.TinyHouse.Decoration;

import android.graphics.Color;
import android.support.v7.graphics.Palette;

/**
 * The filters that a photo's palette is generated with, each a plain rule on a colour given as
 * RGB and as hue (0..360), saturation and lightness (0..1).
 */
public final class PaletteSwatchFilter {

    /** Not near black. */
    public static final Palette.Filter NOT_NEAR_BLACK = new Palette.Filter() {
        @Override
        public boolean isAllowed(int rgb, float[] hsl) {
            return hsl[2] > 0.05f;
        }
    };

    /** Not near white. */
    public static final Palette.Filter NOT_NEAR_WHITE = new Palette.Filter() {
        @Override
        public boolean isAllowed(int rgb, float[] hsl) {
            return hsl[2] < 0.95f;
        }
    };

    /** Not on the red side of the skin-tone line (hue 10..37, saturation up to 0.82). */
    public static final Palette.Filter NOT_SKIN_TONE = new Palette.Filter() {
        @Override
        public boolean isAllowed(int rgb, float[] hsl) {
            return !(hsl[0] >= 10f && hsl[0] <= 37f && hsl[1] <= 0.82f);
        }
    };

    /** Not grey. */
    public static final Palette.Filter NOT_GREY = new Palette.Filter() {
        @Override
        public boolean isAllowed(int rgb, float[] hsl) {
            return hsl[1] > 0.05f;
        }
    };

    /** Not dark and dull. */
    public static final Palette.Filter NOT_DARK_AND_DULL = new Palette.Filter() {
        @Override
        public boolean isAllowed(int rgb, float[] hsl) {
            return !(hsl[2] < 0.2f && hsl[1] < 0.2f);
        }
    };

    /** Not light and dull. */
    public static final Palette.Filter NOT_LIGHT_AND_DULL = new Palette.Filter() {
        @Override
        public boolean isAllowed(int rgb, float[] hsl) {
            return !(hsl[2] > 0.8f && hsl[1] < 0.2f);
        }
    };

    /** Some channel at 16 or more. */
    public static final Palette.Filter NOT_RGB_BLACK = new Palette.Filter() {
        @Override
        public boolean isAllowed(int rgb, float[] hsl) {
            return Math.max(Color.red(rgb), Math.max(Color.green(rgb), Color.blue(rgb))) >= 0x10;
        }
    };

    /** Some channel at 240 or less. */
    public static final Palette.Filter NOT_RGB_WHITE = new Palette.Filter() {
        @Override
        public boolean isAllowed(int rgb, float[] hsl) {
            return Math.min(Color.red(rgb), Math.min(Color.green(rgb), Color.blue(rgb))) <= 0xF0;
        }
    };
}
