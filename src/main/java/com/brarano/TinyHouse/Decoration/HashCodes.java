/*
 * Builds hash codes by multiplying the running value by 37 and adding the next value, counting
 * null as 0; combineHash(17, 5) gives 634.
 */
package com.brarano.TinyHouse.Decoration;

import java.lang.reflect.Array;

public final class HashCodes {
    public static int combineHash(int hash, int value) {
        return (37 * hash) + value;
    }

    public static int combineHash(int hash, Object obj) {
        if (obj == null) {
            return combineHash(hash, 0);
        }
        if (!obj.getClass().isArray()) {
            return combineHash(hash, obj.hashCode());
        }
        // Arrays are hashed element by element
        int length = Array.getLength(obj);
        for (int index = 0; index < length; index++) {
            hash = combineHash(hash, Array.get(obj, index));
        }
        return hash;
    }
}
