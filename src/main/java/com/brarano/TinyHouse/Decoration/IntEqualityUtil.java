/*
 * Compares two int values for equality with plain ==.
 */
package com.brarano.TinyHouse.Decoration;

public final class IntEqualityUtil {
    public static boolean equal(int a, int b) {
        return a == b;
    }
}
