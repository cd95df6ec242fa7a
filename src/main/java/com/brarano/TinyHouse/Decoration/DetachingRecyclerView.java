/*
 * RecyclerView that drops its adapter once it is detached from its window; the constructors only
 * pass through to the framework ones used from code and XML.
 */
package com.brarano.TinyHouse.Decoration;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(final Context context) {
        super(context);
    }

    public DetachingRecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(final Context context, final AttributeSet attrs,
                                 final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing true also removes and recycles the current item views, after the superclass has
        // finished its own detach handling.
        swapAdapter(null, true);
    }
}
