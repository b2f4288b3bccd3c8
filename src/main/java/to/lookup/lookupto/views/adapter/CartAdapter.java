/*
 * Shows the items of one cart shipment as rows, each with a title, a price, a quantity, plus and
 * minus buttons and an image pager. The rows come from the item list passed to the constructor,
 * not from the cursor. The plus and minus buttons call updateQuantity. It changes the quantity and
 * reports the change to the ShoppingCartItemChangeListener. When a quantity would reach zero, it
 * shows an undo strip on that row instead. It removes the item only after a delay that the undo
 * button can cancel. The shared handler field links the delayed removal to the undo click.
 */
package to.lookup.lookupto.views.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.R;
import to.lookup.lookupto.server.Analytics;
import to.lookup.lookupto.utils.AppUtils;
import to.lookup.lookupto.utils.ConnectivityUtils;
import to.lookup.lookupto.utils.ShoppingCartItemChangeListener;
import to.lookup.lookupto.views.model.Item;
import to.lookup.lookupto.views.model.NavDrawerItem;
import to.lookup.lookupto.views.model.Shipment;
import to.lookup.lookupto.views.viewholder.ViewHolder;

public class CartAdapter extends CustomCursorAdapter<ViewHolder> {
    List<NavDrawerItem> data = Collections.emptyList();
    /**
     * The constructor replaces this with the caller's list itself, so removals and quantity
     * changes made here act on the caller's list as well.
     */
    public List<Item> items = new ArrayList<>();
    private LayoutInflater inflater;
    Cursor mCursor;
    protected int INDEX_SHOP_ID = -1;
    protected int INDEX_ITEMS = -1;
    private TextView mTotalItemsView;
    private TextView mTotalAmountView;
    private Context mContext;
    private int mTotalAmount = 0;
    private int mTotalItems = 0;
/**
 * Passed back unchanged to the listener in onItemRemove and onItemUpdate, so the listener can find
 * which shipment the item belongs to.
 */
private Integer shipmentPosition;
    private Shipment shipment;
    private ShoppingCartItemChangeListener shoppingCartItemChangeListener;
    /**
     * Holds the pending delayed removal from updateQuantity; the undo click cancels everything
     * posted to it.
     */
    private Handler handler;

    /**
     * The base constructor calls initCursorIndex on the cursor, so a non-null open cursor must
     * have shop_id and items columns or getColumnIndexOrThrow throws.
     */
    public CartAdapter(Context context, Cursor cursor, TextView amount, TextView count, List<Item> itemArrayList,Shipment shipment,ShoppingCartItemChangeListener shoppingCartItemChangeListener,Integer shipmentPosition) {
        super(context, cursor);
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        mTotalAmountView = amount;
        mTotalItemsView = count;
        mCursor = cursor;
        items = itemArrayList;
        this.shipment = shipment;
this.shipmentPosition=shipmentPosition;
        this.shoppingCartItemChangeListener = shoppingCartItemChangeListener;
    }

    /**
     * Removes the row at once with an item-removed notification; position must be inside the list
     * or List.remove throws IndexOutOfBoundsException.
     */
    public void delete(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_cart_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The click listeners below capture the position given at bind time. updateQuantity then
        // acts on whatever item sits at that index when clicked.
        if (holder instanceof MyViewHolder) {
            final MyViewHolder mHolder = (MyViewHolder) holder;
            if (items != null && items.size() > 0) {
                mHolder.mTitle.setText(items.get(position).getItem());
                mHolder.mAmount.setText("" + AppUtils.formatNumber(items.get(position).getPrice()));
                mHolder.mQuantity.setText("" + items.get(position).getQuantity());
                mHolder.mMinus.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        updateQuantity(position, false, mHolder);

                    }
                });
                mHolder.mAdd.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        updateQuantity(position, true, mHolder);

                    }
                });
            }

            // This runs outside the list check above, which works only because getItemCount
            // returns 0 for an empty or null list, so no row is bound then.
            ProductImageAdapter adapter = new ProductImageAdapter(mContext, items.get(position).getImages(), 0, false);

            // With no images the whole image area is hidden rather than left as an empty pager.
            if (adapter.getCount() > 0) {
                mHolder.pager.setAdapter(adapter);
                mHolder.indicator.setViewPager(mHolder.pager);
                mHolder.topImageContainer.setVisibility(View.VISIBLE);
            } else {
                mHolder.topImageContainer.setVisibility(View.GONE);
            }
            mHolder.tvUndo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancels the removal posted by updateQuantity. The zero paths never store the
                    // new quantity, so the item keeps its old one, for example 1.
                    handler.removeCallbacksAndMessages(null);
                    mHolder.rlUndoLayout.setVisibility(View.GONE);
                    // Analytics failures, including a missing account, are only printed, so they
                    // never block the undo.
                    try {
                        HashMap<String, String> values = new HashMap<String, String>();
                        values.put("Undo ShoppingList Items quantity updated", "item_quantity");
                        values.put("name", ((LookupApplication) mContext.getApplicationContext()).getAccount().mName);
                        values.put("username", ((LookupApplication) mContext.getApplicationContext()).getAccount().userId);
                        values.put("Click from", "EDIT_SHOPPING_LIST");
                        new Analytics(mContext).recordEvent(mContext, "Undo ShoppingList Items quantity updated", "Undo ShoppingList Items quantity updated", values);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list both give 0 rows, and any other list gives its size.
        return items == null || items.size() == 0 ? 0 : items.size();
    }

    @Override
    protected void initCursorIndex(Cursor cursor) {
        // Called from the base constructor; a closed or null cursor leaves both indexes at -1.
        if ((cursor != null) && !cursor.isClosed()) {
            INDEX_SHOP_ID = cursor.getColumnIndexOrThrow("shop_id");
            INDEX_ITEMS = cursor.getColumnIndexOrThrow("items");

        }
    }

    class MyViewHolder extends ViewHolder {
        TextView mTitle;
        ViewPager pager;
        CircleIndicator indicator;
        TextView mQuantity;
        TextView mAmount;
        TextView tvItemRemovedTitle;
        TextView tvUndo;
        ImageView mMinus;
        ImageView mAdd;
        RelativeLayout topImageContainer;
        RelativeLayout rlUndoLayout;
        LinearLayout mContainer;

        public MyViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.titleItemName);
            mQuantity = (TextView) itemView.findViewById(R.id.textQuantity);
            mAmount = (TextView) itemView.findViewById(R.id.textAmount);
            tvItemRemovedTitle = (TextView) itemView.findViewById(R.id.textItemRemoved);
            tvUndo = (TextView) itemView.findViewById(R.id.textUndo);
            mMinus = (ImageView) itemView.findViewById(R.id.minus);
            topImageContainer = (RelativeLayout) itemView.findViewById(R.id.topImageContainer);
            rlUndoLayout = (RelativeLayout) itemView.findViewById(R.id.undoLayout);
            mAdd = (ImageView) itemView.findViewById(R.id.plus);
            mContainer = (LinearLayout) itemView.findViewById(R.id.suggestionContainer);
            pager = (ViewPager) itemView.findViewById(R.id.pager);
            indicator = (CircleIndicator) itemView.findViewById(R.id.indicator);
        }
    }

    /**
     * Refreshes all rows from the item list; unlike changeCursor(Cursor) it neither replaces nor
     * closes a cursor.
     */
    public void changeCursor() {
        notifyDataSetChanged();
    }


    /**
     * Adds or subtracts one from the item's quantity, then records an analytics event. Two early
     * returns skip that event. Any other outcome, including being offline, still records it.
     */
    private void updateQuantity(final int position, Boolean isAdd, final MyViewHolder holder) {

        // Offline, nothing changes and a toast explains why.
        if (ConnectivityUtils.isNetworkAvailable(mContext)) {

            if (items != null && items.size() > 0) {
                final Item currentItem = items.get(position);
                // Example: quantity 1 and isAdd false gives 0, which takes one of the two removal
                // paths below.
                Integer quantity = currentItem.getQuantity();
                if (isAdd) {
                    quantity++;
                } else {
                    quantity--;
                }
                // When the last item of the shipment reaches zero, the whole shipment is reported
                // as removed rather than just the item.
                if(items.size() == 1 && quantity == 0) {
                    Animation slide_down = AnimationUtils.loadAnimation(mContext,
                            R.anim.slide_in_left);


                    holder.rlUndoLayout.startAnimation(slide_down);
                    holder.rlUndoLayout.setVisibility(View.VISIBLE);
                    holder.tvItemRemovedTitle.setText(items.get(position).getItem());
                    // A new handler replaces the field each time, so the undo click cancels only
                    // the most recent pending removal.
                    handler = new Handler();
                    // The 2000 ms delay is the undo window. The removal uses the position captured
                    // at click time.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            items.remove(position);
                            notifyDataSetChanged();
                            shoppingCartItemChangeListener.onShipmentRemove(shipment);
                            holder.rlUndoLayout.setVisibility(View.GONE);
                            Toast.makeText(mContext, "Item Removed", Toast.LENGTH_SHORT).show();
                            handler.removeCallbacksAndMessages(null);
                        }
                    }, 2000);
                    // Returning here skips the quantity-change analytics below.
                    return;
                }
                // An item reaching zero while other items remain is reported through onItemRemove
                // with the captured item, after the same 2000 ms undo window.
                if (quantity == 0) {

                    Animation slide_down = AnimationUtils.loadAnimation(mContext,
                            R.anim.slide_in_left);


                    holder.rlUndoLayout.startAnimation(slide_down);
                    holder.rlUndoLayout.setVisibility(View.VISIBLE);
                    holder.tvItemRemovedTitle.setText(items.get(position).getItem());
                    handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            items.remove(position);
                            shoppingCartItemChangeListener.onItemRemove(shipmentPosition,currentItem);
                            notifyDataSetChanged();
                            holder.rlUndoLayout.setVisibility(View.GONE);
                            Toast.makeText(mContext, "Item Removed", Toast.LENGTH_SHORT).show();
                            handler.removeCallbacksAndMessages(null);
                        }
                    }, 2000);

                    return;
                }
                // Stores the new quantity and a total of price times quantity. For example, price
                // 150 and quantity 3 store a total of 450.0.
                currentItem.setQuantity(quantity);
                Double totalAmount = (double) (currentItem.getPrice() * quantity);
                currentItem.setTotal(totalAmount);
                // Gives the shipment the updated list before the listener sees the change.
                shipment.setItems(items);
                shoppingCartItemChangeListener.onItemUpdate(shipmentPosition, currentItem, position);

                // Rebinds every row, so each listener is reset to its current position.
                notifyDataSetChanged();
            }
        } else {
            AppUtils.showToast(mContext, mContext.getString(R.string.no_connection));
        }
        // Records the event for every call that does not end in a removal, including offline
        // calls.
        try {
            HashMap<String, String> values = new HashMap<String, String>();
            values.put("ShoppingList Items quantity updated", "item_quantity");
            values.put("name", ((LookupApplication) mContext.getApplicationContext()).getAccount().mName);
            values.put("username", ((LookupApplication) mContext.getApplicationContext()).getAccount().userId);
            values.put("Click from", "EDIT_SHOPPING_LIST");
            new Analytics(mContext).recordEvent(mContext, "ShoppingList Items quantity updated", "ShoppingList Items quantity updated", values);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns the live list, so changes by the caller show up in the rows after a refresh.
     */
    public List<Item> getItems() {
        return items;
    }

    public String getAmount() {
        return "" + mTotalAmount;
    }
}
