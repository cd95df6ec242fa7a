/*
 * Gives callers the text, action and image child views of a data binding without their knowing its
 * generated class. Each getter casts only when the binding is a DecorationItemBinding, and any
 * other binding, or null, yields null.
 */
package com.brarano.TinyHouse.Decoration;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.brarano.TinyHouse.Decoration.databinding.DecorationItemBinding;

/**
 * Holds no state, so one instance can serve every binding.
 */
public final class BindingViewProvider implements BindingViewProvider2 {
    @Override
    public final View getTextView(ViewDataBinding viewDataBinding) {
        if (viewDataBinding instanceof DecorationItemBinding) {
            return ((DecorationItemBinding) viewDataBinding).textView;
        }
        return null;
    }

    @Override
    public final View getActionView(ViewDataBinding viewDataBinding) {
        if (viewDataBinding instanceof DecorationItemBinding) {
            return ((DecorationItemBinding) viewDataBinding).actionView;
        }
        return null;
    }

    @Override
    public final View getImageView(ViewDataBinding viewDataBinding) {
        if (viewDataBinding instanceof DecorationItemBinding) {
            return ((DecorationItemBinding) viewDataBinding).imageView;
        }
        return null;
    }
}
