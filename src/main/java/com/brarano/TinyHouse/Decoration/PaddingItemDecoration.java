package com.brarano.TinyHouse.Decoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A {@link RecyclerView.ItemDecoration} implementation that adds
 * equal padding around items and to the recycler view itself.
 */
public final class PaddingItemDecoration extends RecyclerView.ItemDecoration {

    private int padding;

    /**
     * Creates a new item decoration for padding.
     *
     * @param ctx     context object to fetch the padding
     * @param padding the desired padding in dp
     */
    public PaddingItemDecoration(Context ctx, float padding) {
        this.padding = DensityUtil.dpToPx(ctx, padding / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        if (parent.getPaddingLeft() != padding) {
            parent.setPadding(padding, padding, padding, padding);
            parent.setClipToPadding(false);
        }
        outRect.top = padding;
        outRect.bottom = padding;
        outRect.left = padding;
        outRect.right = padding;
    }
}
