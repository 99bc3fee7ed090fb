/*
 * Adds padding under the final row only.
 */
package com.syrorex.webapp.toolbar;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves the given space, in pixels, below the last item.
 */
public class NotificationRecyclerDecoration extends RecyclerView.ItemDecoration {
    private final int bottomSpace;

    public NotificationRecyclerDecoration(int bottomSpace) {
        this.bottomSpace = bottomSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Compares the adapter position with the item count: with 5 items only position 4 gets
        // bottomSpace, and every other row keeps a zero offset.
        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            outRect.bottom = bottomSpace;
        }
    }
}
