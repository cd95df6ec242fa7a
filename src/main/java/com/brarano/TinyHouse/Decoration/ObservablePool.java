package com.brarano.TinyHouse.Decoration;

import android.support.v7.widget.RecyclerView;

/**
 * A object pool that automatically observes a
 * {@linkplain android.support.v7.widget.RecyclerView.Adapter recycler view adapter},
 * and invalidates its pooled entries accordingly.
 */
public final class ObservablePool extends ObjectPoolBase {

    /**
     * Creates a new observable pool with the default array size.
     */
    public ObservablePool() {
        this(10);
    }

    /**
     * Creates a new observable pool that has an associated array
     * length equal to {@code capacity}.
     *
     * @param capacity the array's initial size
     */
    public ObservablePool(int capacity) {
        this.capacity = capacity;
    }

    /**
     * Capacity of the array inside this pool.
     */
    private final int capacity;

    /**
     * Supplies a new {@code SparseViewArray} to be pooled in this pool.
     */
    @Override
    protected Object createObject() {
        return new SparseViewArray(capacity);
    }

    /**
     * Clears a {@code SparseViewArray} so that it can be reused.
     */
    @Override
    protected void clearObject(Object o) {
        SparseViewArray swatches = (SparseViewArray) o;
        if (swatches.values != null) {
            while (swatches.size > 0) {
                swatches.values[--swatches.size] = null;
            }
        }
    }

    /**
     * Creates a new array for the pooled elements.
     */
    @Override
    protected Object[] newArray(int length) {
        return new SparseViewArray[length];
    }

    /**
     * An adapter observer that invalidates the pooled entries
     * affected by adapter changes.
     */
    public RecyclerView.AdapterDataObserver observer =
            new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    invalidateAll();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    invalidateRange(positionStart, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    invalidateRange(positionStart, itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    invalidateFrom(positionStart);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    invalidateFrom(positionStart);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    invalidateFrom(Math.min(fromPosition, toPosition));
                }
            };
}
