/*
 * Reads the children's current bounds instead of asking the layout manager, so it sees only rows
 * that are laid out at call time; createHelper refuses a null list.
 */
package to.lookup.lookupto.views.customview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Finds adapter positions of a RecyclerView's children from their place on screen, whatever
 * layout manager the list uses.
 */
public class RecyclerViewPositionHelper {

    private final RecyclerView mRecyclerView;

    private RecyclerViewPositionHelper(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    public static RecyclerViewPositionHelper createHelper(RecyclerView recyclerView) {
        if (recyclerView == null) {
            throw new NullPointerException("Recycler View is null");
        }
        return new RecyclerViewPositionHelper(recyclerView);
    }

    /**
     * Adapter position of the first child that is at least partly inside the list's padding, or
     * RecyclerView.NO_POSITION when none is.
     */
    public int findFirstVisibleItemPosition() {
        // These four values bound the padded inner box. A child counts when it overlaps the box by
        // at least one pixel, so a row whose bottom sits exactly at paddingTop is skipped.
        int top = mRecyclerView.getPaddingTop();
        int bottom = mRecyclerView.getHeight() - mRecyclerView.getPaddingBottom();
        int left = mRecyclerView.getPaddingLeft();
        int right = mRecyclerView.getWidth() - mRecyclerView.getPaddingRight();
        // Children are checked in getChildAt order, and the first overlap wins.
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View child = mRecyclerView.getChildAt(i);
            if (child.getBottom() > top && child.getTop() < bottom
                    && child.getRight() > left && child.getLeft() < right) {
                return mRecyclerView.getChildAdapterPosition(child);
            }
        }
        return RecyclerView.NO_POSITION;
    }
}
