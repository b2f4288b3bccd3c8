/*
 * Shows the shipments of a ShoppingList, one row each, with a nested RecyclerView listing that
 * shipment's items. In edit-order mode the nested list uses CartAdapter, which gets this adapter
 * as its change listener and the row position. In that mode the row also shows the seller and
 * stretches to full width; otherwise the nested list uses ItemsAdapterActive. Item and shipment
 * changes reported back by CartAdapter are applied to this adapter's list and the whole list is
 * redrawn. The same event is then forwarded to the listener passed to the constructor.
 * updateShoppingList swaps in a new list and redraws.
 */
package to.lookup.lookupto.views.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import to.lookup.lookupto.R;
import to.lookup.lookupto.utils.AppUtils;
import to.lookup.lookupto.utils.ShoppingCartItemChangeListener;
import to.lookup.lookupto.views.model.Item;
import to.lookup.lookupto.views.model.Shipment;
import to.lookup.lookupto.views.model.ShoppingList;

public class ShipmentsAdapter extends RecyclerView.Adapter<ShipmentsAdapter.ShipmentViewHolder> implements ShoppingCartItemChangeListener {

    private LayoutInflater inflater;
    List<Shipment> data = Collections.emptyList();
    Handler handler;

    private Context mContext;
    private String mChatId;
    private Boolean isFromEditOrder;
    ShoppingList shoppingList;
    ShoppingCartItemChangeListener shoppingCartItemChangeListener;

    /**
     * data must be non-null, since its shipments are read at once; isFromEditOrder must be
     * non-null because it is unboxed on every bind.
     */
    public ShipmentsAdapter(Context context, ShoppingList data, String chatid, Boolean isFromEditOrder, ShoppingCartItemChangeListener shoppingCartItemChangeListener) {
        mContext = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data.getShipments();
        this.mChatId = chatid;
        this.isFromEditOrder = isFromEditOrder;
        this.shoppingList = data;
        this.shoppingCartItemChangeListener = shoppingCartItemChangeListener;
    }

    /**
     * position must lie within the list, or remove throws IndexOutOfBoundsException before any
     * notification is sent.
     */
    public void delete(int position) { //removes the row
        data.remove(position);
        notifyItemRemoved(position);
    }
    // Inflate the layout when viewholder created
    @Override
    public ShipmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_shipment_adapter, parent, false);
        ShipmentViewHolder holder = new ShipmentViewHolder(view);
        return holder;
    }

    // Bind data
    @Override
    public void onBindViewHolder(ShipmentViewHolder holder, int position) {
        // Get current position of item in recyclerview to bind data and assign values from list
        Shipment currentShipment = data.get(position);
        holder.shipmentView.setHasFixedSize(true);
        // Each bind gives the nested list a new layout manager and, below, a new adapter for the
        // shipment now at this position.
        holder.shipmentView.setLayoutManager(new LinearLayoutManager(mContext));

        // Setting the Data to Items Recycler View
        if (isFromEditOrder) {
            // Passing this and position lets CartAdapter report changes as a shipment index plus
            // an item, which onItemRemove and onItemUpdate use to find the right shipment.
            holder.shipmentView.setAdapter(new CartAdapter(mContext, null, null, null, currentShipment.getItems(), currentShipment, this, position));
            holder.sellerLayout.setVisibility(View.VISIBLE);
            holder.tvSellerName.setText(currentShipment.getDelivery().getPartner());
            holder.deliverAmountLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            // Widens the shipment layout to match its parent; isFromEditOrder is fixed per
            // adapter, so recycled rows never need this undone.
            ViewGroup.LayoutParams params = holder.shipmentLayout.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.shipmentLayout.setLayoutParams( params );
        } else {
            holder.shipmentView.setAdapter(new ItemsAdapterActive(mContext, currentShipment.getItems(), this.mChatId));
        }

        holder.tvDeliveryChargeAmmount.setText(AppUtils.formatNumber(currentShipment.getDelivery().getCharge()));
        // The delivery time is held as a string of epoch seconds; Long.valueOf throws
        // NumberFormatException if it is not numeric.
        holder.tvDeliveryTime.setText(timeConversion(Long.valueOf(currentShipment.getDelivery().getTime())));
    }

    // return total item from List
    @Override
    public int getItemCount() {
        return (data != null) ? data.size() : 0;
    }

    @Override
    public void onItemRemove(int position, Item item) {
        // position is the shipment index and the item is removed by equals; notifyDataSetChanged
        // then rebinds every row, so nested adapters are rebuilt from the changed lists.
        data.get(position).getItems().remove(item);
        notifyDataSetChanged();
        shoppingCartItemChangeListener.onItemRemove(position, item);
    }

    @Override
    public void onShipmentRemove(Shipment shipment) {
        // Removed by equals, so its index need not be known.
        data.remove(shipment);
        notifyDataSetChanged();
        shoppingCartItemChangeListener.onShipmentRemove(shipment);
    }

    @Override
    public void onItemUpdate(int position, Item item, int positionItem) {
        // Replaces the item at positionItem inside shipment position; for example (1, item, 0)
        // sets the first item of the second shipment.
        data.get(position).getItems().set(positionItem, item);
        notifyDataSetChanged();
        shoppingCartItemChangeListener.onItemUpdate(position, item, positionItem);
    }

    @Override
    public void onTotalItemsUpdate(Integer totalItems) {
        // Nothing in this adapter depends on the total, so it is only forwarded.
        shoppingCartItemChangeListener.onTotalItemsUpdate(totalItems);
    }

    /**
     * Converts epoch seconds to milliseconds, then formats in the default time zone as a 12-hour
     * time with its AM/PM marker. Example in UTC: 0 gives "01 Jan 1970 12:00 AM".
     */
    public String timeConversion(Long seconds) {
        Date date = new Date(seconds * 1000L);
        DateFormat formatter = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
        return formatter.format(date);
    }

    /**
     * Replaces both the list and its shipments, then redraws all rows.
     */
    public void updateShoppingList(ShoppingList shoppingList) {
        this.shoppingList = shoppingList;
        this.data = shoppingList.getShipments();
        this.notifyDataSetChanged();
    }

    class ShipmentViewHolder extends RecyclerView.ViewHolder {
        RecyclerView shipmentView;
        TextView tvDeliveryTime;
        private TextView tvSellerName;
        TextView tvDeliveryChargeAmmount;
        RelativeLayout sellerLayout;
        RelativeLayout shipmentLayout;
        RelativeLayout deliverAmountLayout;

        public ShipmentViewHolder(View itemView) {
            super(itemView);
            shipmentView = (RecyclerView) itemView.findViewById(R.id.shipments_view);
            tvDeliveryTime = (TextView) itemView.findViewById(R.id.delivery_time);
            tvSellerName = (TextView) itemView.findViewById(R.id.seller_name);
            tvDeliveryChargeAmmount = (TextView) itemView.findViewById(R.id.amount_delivery);
            sellerLayout = (RelativeLayout) itemView.findViewById(R.id.seller);
            shipmentLayout = (RelativeLayout) itemView.findViewById(R.id.shipment_layout);
            deliverAmountLayout = (RelativeLayout) itemView.findViewById(R.id.layoutAmount);
        }
    }
}
