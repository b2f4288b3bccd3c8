/*
 * Lists the items of one Order, one row each with the item name and its line total. Rows are read
 * straight from Order.items by position, so the row count and each bind reflect that list as it
 * stands at the time.
 */
package to.lookup.lookupto.views.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import to.lookup.lookupto.R;
import to.lookup.lookupto.utils.Order;

public class OrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * The order whose items are shown, held by reference, so later changes to its items appear on
     * the next bind.
     */
    Order Order;
    private final Context context;
    private Integer[] pics;
    private LayoutInflater inflater;
    private int i = 0;

    public OrderListAdapter(Context context, Order mOrder) {

        inflater = LayoutInflater.from(context);
        this.context = context;
        Order = mOrder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.row_order_items_list, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof MyViewHolder) {
            MyViewHolder holderItem = (MyViewHolder) holder;
            holderItem.mItem.setText(Order.items.get(position).mName);
            // The line total is quantity times unit price with " Rs" appended, so 2 at 50 shows
            // 100 followed by " Rs".
            holderItem.mPrice.setText(Order.items.get(position).mQuantity * Order.items.get(position).mPrice + " Rs");

        }
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // Order and its item list must be non-null by the time the list is laid out.
        return Order.items.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView mItem, mPrice, mQuantity;

        public MyViewHolder(View itemView) {
            super(itemView);
            mItem = (TextView) itemView.findViewById(R.id.textOrders);
            mPrice = (TextView) itemView.findViewById(R.id.textAmount);
            mQuantity = (TextView) itemView.findViewById(R.id.textQuantity);
        }
    }

}
