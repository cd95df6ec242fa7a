package com.brarano.TinyHouse.Decoration;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The galleries' pager of photo pages.
 */
public class PhotoViewPager extends ViewPager {
    /**
     * State kept for the page being left; cleared when a page is selected.
     */
    Object pendingState;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
