/*
 * Base for RecyclerView adapters that carry a context and an enabled flag; subclasses supply their
 * own view holders and binding.
 */
package to.lookup.lookupto.views.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import to.lookup.lookupto.interfaces.IDestroyer;
import to.lookup.lookupto.interfaces.IEnabler;

public abstract class RecyclerAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T>
        implements IEnabler, IDestroyer {

    protected boolean mEnabled = false;
    protected Context mContext;
    public RecyclerAdapter(Context context, boolean enabled) {
        this.mContext = context;
        this.mEnabled = enabled;
        // Stable ids are switched on for every subclass, so each must give a distinct and
        // consistent getItemId per item.
        setHasStableIds(true);
    }

    public void destroy() {
    }

    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    /**
     * Notify that items has been changed
     */

    public void setEnabled(boolean enable) {
        // Rows are rebound only when the flag actually changes; setting the same value does
        // nothing.
        if (enable != mEnabled) {
            mEnabled = enable;
            notifyDataSetChanged();
        }
    }

    public boolean isEnabled() {
        return mEnabled;
    }

}
