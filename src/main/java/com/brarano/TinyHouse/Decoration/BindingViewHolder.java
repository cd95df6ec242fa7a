package com.brarano.TinyHouse.Decoration;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.request.Request;

import java.util.Set;

/**
 * A {@link RecyclerView} view holder that follows the M-V-VM pattern,
 * using {@linkplain android.databinding data binding}.
 */
public final class BindingViewHolder extends RecyclerView.ViewHolder
        implements RequestHolder {

    /**
     * The data binding for this view holder.
     */
    public final ViewDataBinding binding;

    /**
     * The view holder listeners for this holder.
     *
     */
    public Set<ViewListener> observers = new android.support.v4.util.ArraySet<>();

    /**
     * Creates a new data bound view holder.
     *
     * @param vdb the data binding
     */
    public BindingViewHolder(ViewDataBinding vdb) {
        super(vdb.getRoot());
        binding = vdb;
        // Binds this holder to binding variable id 49.
        vdb.setVariable(49, this);
    }

    /**
     * The request associated with this holder.
     */
    private Request request;

    @Override
    public final Request getRequest() {
        return request;
    }

    @Override
    public final void setRequest(Request request) {
        this.request = request;
    }
}
