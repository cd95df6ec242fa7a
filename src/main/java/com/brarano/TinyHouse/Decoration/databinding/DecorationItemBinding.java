/*
 * Inflates the list row layout and finds its text, action and image views once. The only variable,
 * the holder, is stored by setVariable and read back by getHolder. No binding expressions run.
 */
package com.brarano.TinyHouse.Decoration.databinding;

import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarano.TinyHouse.Decoration.BindingViewHolder;
import com.brarano.TinyHouse.Decoration.R;

/**
 * The binding of layout decoration_item, written by hand as the data binding compiler would
 * make it: its views, and the variable {@code holder} (id 49).
 */
public class DecorationItemBinding extends ViewDataBinding {
    public final TextView textView;
    public final View actionView;
    public final ImageView imageView;
    private BindingViewHolder holder;

    private DecorationItemBinding(View root) {
        // The 0 declares no observed local fields, which is why onFieldChange has nothing to
        // handle.
        super(null, root, 0);
        textView = (TextView) root.findViewById(R.id.text);
        actionView = root.findViewById(R.id.action);
        imageView = (ImageView) root.findViewById(R.id.image);
    }

    public static DecorationItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return new DecorationItemBinding(inflater.inflate(R.layout.decoration_item, root, attachToRoot));
    }

    public BindingViewHolder getHolder() {
        // Null until setVariable is called with the holder's variable id.
        return holder;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any other id returns false, the data binding answer for a variable that this layout does
        // not declare.
        if (variableId == 49) {
            holder = (BindingViewHolder) variable;
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        // executeBindings does nothing, so there is never work pending.
        return false;
    }
}
