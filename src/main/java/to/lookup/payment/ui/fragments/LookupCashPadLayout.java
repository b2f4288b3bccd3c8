/*
 * Adds no behaviour of its own. The three-argument constructor hands the context, attributes and
 * default style straight to GridLayout, which does all the layout.
 */
package to.lookup.payment.ui.fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;

/**
 * Grid of the keys of an amount pad: its children fill android:columnCount columns, row by row.
 */
public class LookupCashPadLayout extends GridLayout {

    public LookupCashPadLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
