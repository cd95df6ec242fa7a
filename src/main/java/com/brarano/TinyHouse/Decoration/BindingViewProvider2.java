package com.brarano.TinyHouse.Decoration;

import android.databinding.ViewDataBinding;
import android.view.View;

/**
 * An interface that can resolve views from a data binding.
 */
public interface BindingViewProvider2 {

    /**
     * Gets the text view of a given item.
     *
     * @param item the input item
     */
    View getTextView(ViewDataBinding item);
    /**
     * Gets the image view of a given item.
     *
     * @param item the input item
     */
    View getImageView(ViewDataBinding item);

    /**
     * Gets the action view of a given item.
     *
     * @param item the item containing the view
     */
 View getActionView(ViewDataBinding item);
}
