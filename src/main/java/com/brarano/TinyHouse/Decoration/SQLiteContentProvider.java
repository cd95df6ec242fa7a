/*
 * Abstract content provider base holding a per-thread batch flag.
 */
package com.brarano.TinyHouse.Decoration;

import android.content.ContentProvider;

public abstract class SQLiteContentProvider extends ContentProvider {
    private final ThreadLocal<Boolean> batchFlag = new ThreadLocal<Boolean>();
    
}
