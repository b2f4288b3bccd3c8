// Small working replacement for the BottomBar library's BottomBarTab: a tab view that can show an unread-count badge.
package com.roughike.bottombar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A tab with a small red badge in its top right corner; the badge shows a count or is hidden.
 */
public class BottomBarTab extends FrameLayout {

    private final TextView mBadge;

    /**
     * Holds only the badge; the library's tab also shows an icon and a title.
     */
    public BottomBarTab(Context context) {
        super(context);
        mBadge = new TextView(context);
        mBadge.setTextColor(Color.WHITE);
        mBadge.setBackgroundColor(Color.RED);
        mBadge.setGravity(Gravity.CENTER);
        mBadge.setVisibility(View.GONE);
        addView(mBadge, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
    }

    public void setBadgeCount(int count) {
        if (count <= 0) {
            removeBadge();
            return;
        }
        mBadge.setText(String.valueOf(count));
        mBadge.setVisibility(View.VISIBLE);
    }

    public void removeBadge() {
        mBadge.setVisibility(View.GONE);
    }
}
