/*
 * Overrides only the smooth scroll. Each call builds a one-off LinearSmoothScroller that ends with
 * the target row's top edge against the list's top edge, and HomeFragment's chat list uses it this
 * way.
 */
package to.lookup.lookupto.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

/**
 * A vertical LinearLayoutManager whose smooth scroll stops with the target row at the top of the
 * list rather than just inside it, so an opened card is shown from its start.
 */
public class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager {

    public LinearLayoutManagerWithSmoothScroller(Context context) {
        // false means the list is not reversed, so position 0 is at the top.
        super(context, VERTICAL, false);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller is made for every request, because a smooth scroller runs for only one
        // target.
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                // SNAP_TO_START aligns the child's top with the list's top, even for a row that is
                // already partly visible.
                return SNAP_TO_START;
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
