// Small working replacement for the linear-layout-manager library: a LinearLayoutManager whose RecyclerView can wrap its content.
package org.solovyev.android.views.llm;

import android.content.Context;

/**
 * A support LinearLayoutManager that measures its children when the RecyclerView is
 * wrap_content, so a list nested in another list or a card takes the height of its rows.
 * The support library's auto-measure does the measuring; this class keeps it on.
 */
public class LinearLayoutManager extends android.support.v7.widget.LinearLayoutManager {

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }
}
