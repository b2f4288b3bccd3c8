/*
 * Shows past order lines from a list of ItemCart entries, one row per entry with the name, the
 * line total and the quantity. The total is price times quantity, formatted by AppUtils and
 * prefixed with the currency symbol from the string resources.
 */
package to.lookup.lookupto.views.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import to.lookup.lookupto.R;
import to.lookup.lookupto.utils.AppUtils;
import to.lookup.lookupto.utils.ItemCart;

public class OrderListHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Backing list held by reference; the row count is its size, so it must not be null.
     */
    ArrayList<ItemCart> OrderList;
    private final Context context;
    private Integer[] pics;
    private LayoutInflater inflater;
    private int i = 0;

    public OrderListHistoryAdapter(Context context, ArrayList<ItemCart> list) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        OrderList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.row_order_card_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast is guarded, though onCreateViewHolder makes only this holder type.
        if (holder instanceof OrderListHistoryAdapter.MyViewHolder) {
            OrderListHistoryAdapter.MyViewHolder holderItem = (OrderListHistoryAdapter.MyViewHolder) holder;
            ItemCart itemCart=OrderList.get(position);
            holderItem.mItem.setText(itemCart.mName);
            // For price 25 and quantity 4 the product 100 is boxed as a Double, formatted and
            // shown after the rupee symbol string.
            holderItem.mPrice.setText(context.getResources().getString(R.string.rs_symbol)+""+ AppUtils.formatNumber(Double.valueOf(itemCart.mPrice * itemCart.mQuantity)));
            // The text goes through HTML so that "&times;" renders as the multiplication sign, for
            // example "× 3".
            holderItem.mQuantity.setText(AppUtils.fromHtml("&times; "+itemCart.mQuantity));

        }
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return OrderList.size();
    }

    /**
     * Holder for the three text fields of one history row.
     */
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
