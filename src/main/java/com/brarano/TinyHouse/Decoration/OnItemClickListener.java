package com.brarano.TinyHouse.Decoration;

import android.view.View;

/**
 * A base interface for adapter item clicks.
 */
public interface OnItemClickListener {
    void onItemClick(View view, BindingViewHolder holder);
}
