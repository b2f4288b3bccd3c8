/*
 * Drives a card list in a RecyclerView whose row count comes from a list of NavDrawerItem. The
 * items' own contents are never bound to a row. Each bind installs a vertical layout manager from
 * the org.solovyev llm library and a fresh nested adapter.
 */
package to.lookup.lookupto.views.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import org.solovyev.android.views.llm.LinearLayoutManager;

import to.lookup.lookupto.R;
import to.lookup.lookupto.views.model.NavDrawerItem;

/**
 * Shows one card per data item, each with a nested list backed by BusinessDetailsAdapter built
 * with null data.
 */
public class StackOfCardsAdapter extends RecyclerView.Adapter<StackOfCardsAdapter.MyViewHolder> {

    private LayoutInflater inflater;
    List<NavDrawerItem> data = Collections.emptyList();

    private Context mContext;

    public StackOfCardsAdapter(Context context, List<NavDrawerItem> data) {
        mContext = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }

    /**
     * Requires a mutable list, since remove on the default empty list or a fixed-size list throws
     * UnsupportedOperationException.
     */
    public void delete(int position) { //removes the row
        data.remove(position);
        notifyItemRemoved(position);
    }
    // Inflate the layout when viewholder created
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_card_stack_dialog, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        // The nested list is made visible once at creation, so every recycled holder keeps it
        // visible.
        holder.mRecycleList.setVisibility(View.VISIBLE);
        return holder;
    }

    // Bind data
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Each bind replaces the nested list's layout manager and adapter, so nothing carries over
        // from a recycled row.
        holder.mRecycleList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        BusinessDetailsAdapter businessDetailsAdapter = new BusinessDetailsAdapter(mContext, null);
        if (businessDetailsAdapter != null) {
            holder.mRecycleList.setAdapter(businessDetailsAdapter);
        }
    }

    @Override
    public int getItemCount() {
        // data must be non-null, or this throws.
        return data.size();
    }
    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView OfferImage, icon,reservation;
        TextView messageText, date;
        TextView name;
        TextView messageCount;
        RecyclerView mRecycleList;
        public MyViewHolder(View itemView) {
            super(itemView);
            mRecycleList = (RecyclerView) itemView.findViewById(R.id.scrollableview);


        }
    }
}
