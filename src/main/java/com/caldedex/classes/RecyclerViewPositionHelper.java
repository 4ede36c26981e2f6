/*
 * Wraps the layout manager the RecyclerView has when the helper is made, and gives item count and
 * first visible position for any supported type. GridLayoutManager takes the LinearLayoutManager
 * branch, since it is a subclass; a manager set later is not seen.
 */
package com.caldedex.classes;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/** Item count and first visible position for Linear, Grid and StaggeredGrid layout managers. */
public class RecyclerViewPositionHelper {

    private final RecyclerView.LayoutManager layoutManager;

    private RecyclerViewPositionHelper(RecyclerView recyclerView) {
        layoutManager = recyclerView.getLayoutManager();
    }

    public static RecyclerViewPositionHelper createHelper(RecyclerView recyclerView) {
        return new RecyclerViewPositionHelper(recyclerView);
    }

    public int getItemCount() {
        // 0 when the RecyclerView had no layout manager yet.
        return layoutManager == null ? 0 : layoutManager.getItemCount();
    }

    public int findFirstVisibleItemPosition() {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int first = RecyclerView.NO_POSITION;
            // Passing null lets the manager allocate the array, one entry per span.
            for (int position : ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null)) {
                // Keeps the smallest valid position across spans and skips spans that report
                // NO_POSITION: spans [5, 3, NO_POSITION] give 3.
                if (position != RecyclerView.NO_POSITION && (first == RecyclerView.NO_POSITION || position < first)) {
                    first = position;
                }
            }
            return first;
        }
        // Other manager types, and a null manager, give NO_POSITION.
        return RecyclerView.NO_POSITION;
    }
}
