/*
 * Adds the constructor's pixel count as spacing to the left, right and bottom of every item, and
 * to the top only for the first item.
 */
package com.caldedex.adapters;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** The same space around every item of a RecyclerView (the first item also gets it on top). */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;
        // Only the first item gets top space, so the gap between items is one bottom offset, not
        // two. With space 8, items sit 8 apart rather than 16, and the list still has 8 above it.
        outRect.top = parent.getChildAdapterPosition(view) == 0 ? space : 0;
    }
}
