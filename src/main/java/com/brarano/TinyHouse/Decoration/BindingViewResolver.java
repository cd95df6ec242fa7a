package com.brarano.TinyHouse.Decoration;

import android.databinding.ViewDataBinding;
import android.view.View;

/**
 * An interface that can resolve views from a data binding.
 */
public interface BindingViewResolver {

    /**
     * Gets the image view of a given item.
     *
     * @param item the input item
     */
    View getItemImageViewFromBinding(ViewDataBinding item);

    /**
     * Gets any view given an ID.
     *
     * @param id   the ID
     * @param item the item containing the view
     */
 View getViewFromBinding(ViewDataBinding item, int id);
}
