/*
 * Binds the rows of an order cursor to expandable order cards in a RecyclerView. Each card shows
 * the shop name, total, item count and a delivery status worked out from the row's status and
 * delivery time. initCursorIndex resolves the column positions once per cursor and every bind
 * reuses them, while changeOrdersCursor swaps cursors and resizes a per-position list of expanded
 * flags. The ScrollChangeListener picks the mode: without one, rows are 320dp wide and a tap only
 * records an analytics event; with one, a tap expands or collapses the row and scrolls it to the
 * top. The row's data column is parsed into an Order, which fills the nested item list and drives
 * the reorder button; that button requests a reorder by id and posts a chat message listing the
 * items.
 */
package to.lookup.lookupto.views.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.R;
import to.lookup.lookupto.interfaces.IResultListener;
import to.lookup.lookupto.provider.DbHelper;
import to.lookup.lookupto.server.Analytics;
import to.lookup.lookupto.server.ExtractResponse;
import to.lookup.lookupto.server.UIController;
import to.lookup.lookupto.server.response.BasicResponse;
import to.lookup.lookupto.server.response.MessageResponse;
import to.lookup.lookupto.utils.AppUtils;
import to.lookup.lookupto.utils.ItemCart;
import to.lookup.lookupto.utils.L;
import to.lookup.lookupto.utils.Order;
import to.lookup.lookupto.utils.ScrollChangeListener;
import to.lookup.lookupto.utils.ViewAnimationUtils;
import to.lookup.lookupto.views.activity.DemoHome;
import to.lookup.lookupto.views.customview.CustomRecyclerView;
import to.lookup.lookupto.views.model.NavDrawerItem;
import to.lookup.lookupto.views.viewholder.ViewHolder;

/**
 * Always creates the single row type, so the adapter's rows match the cursor's rows one to one.
 */
public class InboxOrdersAdapter extends CustomCursorAdapter<ViewHolder> {

    private static final int ANIMATED_ITEMS_COUNT = 2;
    private static final int TYPE_ORDER_HISTORY = 0;
    List<NavDrawerItem> data = Collections.emptyList();
    private Interpolator mInterpolator = new LinearInterpolator();
    /**
     * These hold column positions in the current cursor. They stay -1 until initCursorIndex sees a
     * non-null open cursor, and each cursor swap overwrites them.
     */
    protected int INDEX_ORDER_STATUS = -1;
    protected int INDEX_ORDER_DATA = -1;
    protected int INDEX_ORDER_TYPE = -1;
    protected int INDEX_ORDER_ID = -1;
    protected int INDEX_ORDER_DATE = -1;
    protected int INDEX_ORDER_AMOUNT = -1;
    protected int INDEX_SHOP_CATEGORY = -1;
    protected int INDEX_SHOP_IMAGE = -1;
    protected int INDEX_SHOP_NAME = -1;
    protected int INDEX_DELIVERY_TIME = -1;
    private Context mContext;
    private String screenName = "";
    private LayoutInflater inflater;
    public Boolean isAnimationEnabled = false;
    /**
     * Only setAnimation writes this, recording the position it last animated.
     */
    private int lastPosition = -1;
    private boolean animateItems = false;
    /**
     * Holds one expanded flag per adapter position, where true means the row's bottom container is
     * shown. Binding and clicks read it by position, so its size must track getItemCount.
     */
    List<Boolean> list;
    /**
     * A null listener selects the home-screen mode, with fixed width and analytics-only taps. A
     * non-null listener selects the history mode, with a visible delivery row, expandable cards
     * and scroll-to-top.
     */
    private ScrollChangeListener scrollChangeListener;


    /**
     * The column indexes are resolved before any bind. The expanded-flag list is then sized from
     * getItemCount, so every row starts collapsed.
     */
    public InboxOrdersAdapter(Context context, Cursor cursor, ScrollChangeListener scrollChangeListener, String screenName) {
        super(context, cursor);
        mContext = context;
        this.screenName = screenName;
        inflater = LayoutInflater.from(context);
        initCursorIndex(cursor);
        // Arrays.asList over a new Boolean array gives n nulls, and the fill replaces them with
        // FALSE. Without the fill, unboxing list.get(position) in bind would throw on a null. The
        // ArrayList copy makes the list resizable.
        list = new ArrayList<>(Arrays.asList(new Boolean[getItemCount()]));
        Collections.fill(list, Boolean.FALSE);
        this.scrollChangeListener = scrollChangeListener;
    }

    public void delete(int position) {
        data.remove(position);
        notifyItemRemoved(position);
    }

    public void updateItems(boolean animated) {
        animateItems = animated;
    }

    /**
     * Swaps in a new cursor and re-resolves its column indexes for it. Passing the cursor that is
     * already held does nothing: no close and no notify. A different cursor closes the old one
     * first, so the caller must not reuse the old cursor afterwards.
     */
    public void changeOrdersCursor(Cursor cursor) {
        boolean isDataChanged = true;
        if (mCursor != null) {
            // Cursor equality here is whatever equals the cursor class defines; for plain object
            // identity, only the very same instance counts as unchanged.
            isDataChanged = !mCursor.equals(cursor);
            if (isDataChanged) {
                mCursor.close();
            }
        }

        if (isDataChanged) {
            mCursor = cursor;
            // The new cursor may order its columns differently, so the indexes are looked up again
            // before the rebind that notifyDataSetChanged triggers.
            initCursorIndex(cursor);

            notifyDataSetChanged();
            // Rebuilt when the row count changes so its size matches it, which also collapses
            // every row; a reload of the same rows keeps them as they are. Binding runs on a later
            // layout pass, so the new list is in place before list.get(position) is read.
            if (list.size() != getItemCount()) {
                list = new ArrayList<>(Arrays.asList(new Boolean[getItemCount()]));
                Collections.fill(list, Boolean.FALSE);
            }
        }
    }

    /**
     * Any view type other than TYPE_ORDER_HISTORY would return null. getItemViewType never
     * produces one.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        if(viewType == TYPE_ORDER_HISTORY){
            view = inflater.inflate(R.layout.row_inbox_orders, parent, false);
            if(scrollChangeListener == null){
                // In home-screen mode, each card is forced to 320dp wide, converted to pixels for
                // the device density.
                view.getLayoutParams().width = AppUtils.convertDipToPixels(mContext , 320);
            }
            holder = new OrderHistoryHolder(view);
        }
        return (ViewHolder) holder;
    }

    /**
     * Detached views go back to the pool, so any scale, alpha or rotation left from an animation
     * is reset before the view is reused for another row.
     */
    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        clearAnimation(holder.itemView);
    }

    /**
     * Restores every transform property to its identity value, so a recycled view does not start
     * half-scaled or faded.
     */
    private void clearAnimation(View v) {
        ViewCompat.setAlpha(v, 1f);
        ViewCompat.setScaleY(v, 1f);
        ViewCompat.setScaleX(v, 1f);
        ViewCompat.setTranslationY(v, 0f);
        ViewCompat.setTranslationX(v, 0f);
        ViewCompat.setRotation(v, 0f);
        ViewCompat.setRotationY(v, 0f);
        ViewCompat.setRotationX(v, 0f);
        // The pivot goes back to the centre using integer halves; for example, a row measured at
        // 200 by 720 px gets pivot Y 100 and pivot X 360.
        ViewCompat.setPivotY(v, v.getMeasuredHeight() / 2);
        ViewCompat.setPivotX(v, v.getMeasuredWidth() / 2);
        // This clears any interpolator and start delay left on the view's animator by an earlier
        // animation.
        ViewCompat.animate(v).setInterpolator(null).setStartDelay(0);
    }

    /**
     * The cursor is moved to the row first, so every getString below reads that row. The position
     * is captured as final and used later by the click handlers.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        mCursor.moveToPosition(position);
        if (holder instanceof OrderHistoryHolder) {
            final OrderHistoryHolder holderCurrentOrder = (OrderHistoryHolder) holder;
            if(scrollChangeListener != null){
                holderCurrentOrder.rlDelivery.setVisibility(View.VISIBLE);
            }
            // Green is set first as the default for delivered and cancelled rows. The in-progress
            // branch overrides it, because recycled views keep the last colour.
            holderCurrentOrder.status.setTextColor(ContextCompat.getColor(mContext, R.color.medium_green));
            holderCurrentOrder.iconStatus.setColorFilter(ContextCompat.getColor(mContext, R.color.medium_green));
            String name = mCursor.getString(INDEX_SHOP_NAME);
            // A null or empty shop name is shown as "Lookup".
            if (name == null || name.isEmpty())
                name = "Lookup";
            holderCurrentOrder.name.setText(name);
            // The row's data column is parsed into an Order. The totals, item count, detail fields
            // and the nested list all come from this one object.
            final Order order = ExtractResponse.extractOrderDetail(mCursor.getString(INDEX_ORDER_DATA));
            holderCurrentOrder.TotalAmount.setText(mContext.getResources().getString(R.string.rs_symbol) + AppUtils.formatNumber(order.mTotalAmount));
            holderCurrentOrder.items.setText(order.items.size() + " Item(s)");
            // The status column must be non-null, because equals is called on it. Only the exact
            // strings DELIVERED and CANCELLED get their own icons; any other value counts as in
            // progress.
            if (mCursor.getString(INDEX_ORDER_STATUS).equals("DELIVERED")) {
                holderCurrentOrder.status.setText(mCursor.getString(INDEX_ORDER_STATUS));
                holderCurrentOrder.iconStatus.setImageResource(R.drawable.ic_order_delivered);
            } else if (mCursor.getString(INDEX_ORDER_STATUS).equals("CANCELLED")) {
                holderCurrentOrder.status.setText(mCursor.getString(INDEX_ORDER_STATUS));
                holderCurrentOrder.iconStatus.setImageResource(R.drawable.ic_order_cancelled);
            } else {
                try {
                    holderCurrentOrder.status.setTextColor(ContextCompat.getColor(mContext, R.color.undo_text_color));
                    holderCurrentOrder.iconStatus.setColorFilter(ContextCompat.getColor(mContext, R.color.undo_text_color));
                    // The delivery time is stored as seconds in text form. If the column is null
                    // or not a number, Long.valueOf throws NumberFormatException, and the catch
                    // hides the delivery row instead.
                    holderCurrentOrder.status.setText(timeConversion(Long.valueOf(mCursor.getString(INDEX_DELIVERY_TIME))));
                    holderCurrentOrder.iconStatus.setImageResource(R.drawable.ic_order_progress);
                } catch (NumberFormatException e) {
                    holderCurrentOrder.rlDelivery.setVisibility(View.GONE);
                }
            }

            // The saved flag is reapplied on every bind, so a recycled view shows the expanded
            // state of its new row and not of the old one.
            if(!list.get(position)){
                holderCurrentOrder.bottomContainer.setVisibility(View.GONE);
            }
            else{
                holderCurrentOrder.bottomContainer.setVisibility(View.VISIBLE);
            }

            holderCurrentOrder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In home-screen mode a tap only logs a reorder-tap analytics event. A missing
                    // account or an analytics failure is caught and printed, so the tap never
                    // crashes.
                    if(scrollChangeListener == null){
                        try {
                            HashMap<String, String> values = new HashMap<>();
                            values.put("name", ((LookupApplication) mContext.getApplicationContext()).getAccount().mName);
                            values.put("username", ((LookupApplication) mContext.getApplicationContext()).getAccount().userId);
                            values.put("Click from", "HomeScreen");
                            Analytics analytics = new Analytics(mContext);
                            analytics.recordEvent(mContext, "Reorder_Tap_HomeScreen", "Reorder_Tap_HomeScreen", values);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else if(scrollChangeListener != null){
                        // The flag is updated before the animation runs, so a rebind during the
                        // expand or collapse shows the new state.
                        if(!list.get(position)){
                            list.set(position, true);
                            ViewAnimationUtils.expand(holderCurrentOrder.bottomContainer);
                            // The scroll waits 450 ms, presumably so the row reaches its expanded
                            // height before it is positioned at the top of the list.
                            holderCurrentOrder.itemView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scrollChangeListener.showGivenPositionOnTop(position);
                                }
                            }, 450);
                            try {
                                HashMap<String, String> values = new HashMap<>();
                                values.put("name", ((LookupApplication) mContext.getApplicationContext()).getAccount().mName);
                                values.put("username", ((LookupApplication) mContext.getApplicationContext()).getAccount().userId);
                                values.put("Click from", "Order history list");
                                Analytics analytics = new Analytics(mContext);
                                analytics.recordEvent(mContext, "Order details", "Order details", values);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        else{
                            list.set(position, false);
                            ViewAnimationUtils.collapse(holderCurrentOrder.bottomContainer);
                        }
                    }
                }
            });

            // The payable amount and the card's total both show order.mTotalAmount. The subtotal
            // shows order.mAmount, and both are prefixed with the currency symbol resource.
            holderCurrentOrder.payableAmount.setText(mContext.getResources().getString(R.string.rs_symbol) + AppUtils.formatNumber(order.mTotalAmount));
            holderCurrentOrder.deliveryCharge.setText(mContext.getResources().getString(R.string.rs_symbol) + AppUtils.formatNumber(order.mDeliveryCharge));
            holderCurrentOrder.paymentType.setText("" + order.mPaymentType);
            holderCurrentOrder.addressText.setText("" + order.mAddress);
            holderCurrentOrder.deliveryPartner.setText("" + order.mDeliveryPartner);
            holderCurrentOrder.addressTag.setText("" + order.mAddressTag);
            holderCurrentOrder.amount.setText(mContext.getResources().getString(R.string.rs_symbol) + AppUtils.formatNumber(order.mAmount));

            L.e("Adpater outside", "Set" + order.items.size());

            // A new nested adapter is built on each bind for the row's items. An empty order
            // clears the adapter and the summary text, so a recycled view shows no stale items.
            if (order.items.size() > 0) {

                L.e("Adpater", "Set" + order.items.size());
                RecyclerView.Adapter adapter = new OrderListHistoryAdapter(mContext, order.items);
                holderCurrentOrder.itemList.setHasFixedSize(true);
                holderCurrentOrder.itemList.setLayoutManager(new LinearLayoutManager(mContext));
                holderCurrentOrder.itemList.setAdapter(adapter);

                // getItemsString is only called when the list has items. It looks for a trailing
                // comma, and an empty list has none.
                holderCurrentOrder.itemsName.setText(getItemsString(order.items));

            } else {
                holderCurrentOrder.itemList.setAdapter(null);
                holderCurrentOrder.itemsName.setText("");
            }

            // The name copy is final so the reorder listener can use the resolved name, including
            // the "Lookup" fallback.
            final String finalName = name;
            holderCurrentOrder.reorder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StringBuilder itemsName = new StringBuilder();
                    for (ItemCart itemCart : order.items) {
                        itemsName.append("\n" + itemCart.mName);
                    }
                    BasicResponse basicResponse = new BasicResponse();
                    // The cursor is moved again at click time. Other binds have moved it since
                    // this row was bound, so without this the id would come from another row.
                    mCursor.moveToPosition(position);
                    // The id column must hold decimal text. Long.parseLong throws on anything
                    // else, and this handler does not catch it.
                    basicResponse.mOrderId = Long.parseLong(mCursor.getString(INDEX_ORDER_ID));
                    UIController.reorderItemById(mContext, basicResponse, null);
                    addMixPanelEntry();
                    // The chat message is the reorder text, then the shop name, then one line per
                    // item name. Each line is added with a leading newline, so the message has a
                    // blank line before the items.
                    sendMessage(mContext.getString(R.string.reorder_text_message) + "\n" + finalName + "\n" + itemsName);
                }
            });
        }

    }

    /**
     * Records a reorder analytics event tagged with this adapter's screen name. Any failure, such
     * as a missing account, is caught and printed.
     */
    private void addMixPanelEntry() {
        try {
            HashMap<String, String> values = new HashMap<>();
            values.put("Reorder Clicked", "REORDER_CLICKED");
            values.put("name", ((LookupApplication) mContext.getApplicationContext()).getAccount().mName);
            values.put("username", ((LookupApplication) mContext.getApplicationContext()).getAccount().userId);
            values.put("Screen Name", screenName);
            Analytics analytics = new Analytics(mContext);
            analytics.recordEvent(mContext, "Reorder Clicked", "Reorder Clicked", values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        // Returns zero when there is no cursor, so an adapter built with a null cursor shows an
        // empty list.
        return mCursor != null ? mCursor.getCount() : 0;
    }

    /**
     * A null or closed cursor leaves the previous indexes in place. getColumnIndexOrThrow throws
     * IllegalArgumentException if any of the ten columns is missing, so the query must supply them
     * all.
     */
    @Override
    protected void initCursorIndex(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            INDEX_ORDER_DATE = cursor.getColumnIndexOrThrow("timestamp");
            INDEX_ORDER_ID = cursor.getColumnIndexOrThrow("id");
            INDEX_ORDER_AMOUNT = cursor.getColumnIndexOrThrow("amount");
            INDEX_SHOP_CATEGORY = cursor.getColumnIndexOrThrow("category_url");
            INDEX_SHOP_IMAGE = cursor.getColumnIndexOrThrow("image");
            INDEX_SHOP_NAME = cursor.getColumnIndexOrThrow("name");
            INDEX_ORDER_TYPE = cursor.getColumnIndexOrThrow("type");
            INDEX_ORDER_DATA = cursor.getColumnIndexOrThrow("data");
            INDEX_DELIVERY_TIME = cursor.getColumnIndexOrThrow("delivery_date");
            INDEX_ORDER_STATUS = cursor.getColumnIndexOrThrow("status");
        }

    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ORDER_HISTORY;
    }

    /**
     * Builds and shows a full order dialog for one row: date, shop, id, discount, charges, status,
     * items, address, total and payment type. Its reorder button only dismisses the dialog.
     */
    private void viewOrderDialog(Cursor cursor, int adapterPosition) {
        // The dialog's other reads go through mCursor, so they come from this row only when the
        // given cursor is mCursor.
        cursor.moveToPosition(adapterPosition);
        final Dialog mCustomDialog = new Dialog(mContext, R.style.CustomDialogTheme);
        mCustomDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mCustomDialog.setContentView(R.layout.dialog_view_order);
        TextView reorder = (TextView) mCustomDialog.findViewById(R.id.textReorder);
        TextView date = (TextView) mCustomDialog.findViewById(R.id.textDate);
        TextView orderId = (TextView) mCustomDialog.findViewById(R.id.textOrderId);
        TextView shopName = (TextView) mCustomDialog.findViewById(R.id.textName);
        CustomRecyclerView listItems = (CustomRecyclerView) mCustomDialog.findViewById(R.id.orderItems);
        TextView deliveryCharges = (TextView) mCustomDialog.findViewById(R.id.textDeliveryAmount);
        TextView status = (TextView) mCustomDialog.findViewById(R.id.textStatus);
        ImageView imageStatus = (ImageView) mCustomDialog.findViewById(R.id.imageStatus);
        TextView address = (TextView) mCustomDialog.findViewById(R.id.textAddress);
        TextView totalAmount = (TextView) mCustomDialog.findViewById(R.id.text_total_amount);
        TextView paymentStatus = (TextView) mCustomDialog.findViewById(R.id.textPaymentMod);
        TextView textDelivery = (TextView) mCustomDialog.findViewById(R.id.textDelivery);
        ImageView imageDelivery = (ImageView) mCustomDialog.findViewById(R.id.imageIcon);
        TextView textOffer = (TextView) mCustomDialog.findViewById(R.id.textOffer);
        TextView textOfferAmount = (TextView) mCustomDialog.findViewById(R.id.textOfferAmount);
        ImageView imageOffer = (ImageView) mCustomDialog.findViewById(R.id.imageIconOffer);

        textDelivery.setVisibility(View.VISIBLE);
        imageDelivery.setVisibility(View.VISIBLE);

        Order order = ExtractResponse.extractOrderDetail(mCursor.getString(INDEX_ORDER_DATA));
        OrderListAdapter mOrderListAdapter = new OrderListAdapter(mContext, order);
        PrettyTime p = new PrettyTime();
        // The timestamp column is read as epoch milliseconds, and PrettyTime turns it into a
        // relative phrase for the current time.
        date.setText(p.format(new Date(mCursor.getLong(INDEX_ORDER_DATE))));
        shopName.setText(cursor.getString(INDEX_SHOP_NAME));
        orderId.setText("Order id :" + cursor.getString(INDEX_ORDER_ID));

        // The offer row stays hidden unless the discount is non-zero.
        if (order.mDiscountAmount != 0) {
            textOffer.setVisibility(View.VISIBLE);
            imageOffer.setVisibility(View.VISIBLE);
            textOfferAmount.setText(order.mDiscountAmount + " Rs");
        }
        // If both charges are numeric, Java adds them before the string concatenation; for
        // example, 20 and 5 give "25 Rs".
        deliveryCharges.setText(order.mDeliveryCharge + order.mExtraCharges + " Rs");
        if (mCursor.getString(INDEX_ORDER_STATUS).equals("DELIVERED")) {
            status.setText(mCursor.getString(INDEX_ORDER_STATUS));
            imageStatus.setImageResource(R.drawable.ic_order_delivered);
        } else if (mCursor.getString(INDEX_ORDER_STATUS).equals("CANCELLED")) {
            status.setText(mCursor.getString(INDEX_ORDER_STATUS));
            imageStatus.setImageResource(R.drawable.ic_order_cancelled);
        } else {
            // Unlike the list card, the dialog labels every status other than delivered and
            // cancelled as IN PROGRESS, tinted yellow by a multiply filter.
            status.setText("IN PROGRESS");
            imageStatus.setImageResource(R.drawable.ic_order_progress);
            // set yellow color
            imageStatus.setColorFilter(mContext.getResources().getColor(R.color.m_yellow),
                    PorterDuff.Mode.MULTIPLY);
        }

        org.solovyev.android.views.llm.LinearLayoutManager mLayoutManager = new org.solovyev.android.views.llm.LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);

        listItems.setLayoutManager(mLayoutManager);
        listItems.setHasFixedSize(true);
        listItems.setAdapter(mOrderListAdapter);
        address.setText(order.mAddress);
        totalAmount.setText("" + order.mTotalAmount);
        shopName.setText(cursor.getString(INDEX_SHOP_NAME));
        paymentStatus.setText("" + order.mPaymentType);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        float SCREEN_WIDTH = displaymetrics.widthPixels;
        float screenHeight = displaymetrics.heightPixels;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) SCREEN_WIDTH, (int) SCREEN_WIDTH);
        RelativeLayout layout = (RelativeLayout) mCustomDialog.findViewById(R.id.display);
        // The window animation is set before show, so it applies when the dialog opens.
        mCustomDialog.getWindow().getAttributes().windowAnimations = R.style.animation;

        reorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCustomDialog.dismiss();
            }
        });
        mCustomDialog.show();

    }

    /**
     * Turns epoch seconds into the delivery-in label followed by the date, using a 12-hour clock
     * with an AM/PM marker. English month names are used whatever the device locale is. A null
     * value gives an empty string.
     */
    public String timeConversion(Long seconds) {

        String timeConversion = null;

        if (seconds == null) {
            timeConversion = "";
        } else {
            // Multiplying by 1000 converts seconds to the milliseconds Date expects. The value is
            // a long, so this does not overflow for realistic times.
            Date date = new Date(seconds * 1000);
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
            timeConversion = mContext.getString(R.string.order_delivery_in) + " " + formatter.format(date);
        }

        return timeConversion;
    }

    /**
     * Starts a 250 ms scale-up on both axes from half size, then records the position as animated.
     */
    private void setAnimation(View viewToAnimate, int position) {
        for (Animator anim : getAnimators(viewToAnimate)) {
            anim.setDuration(250).start();
            anim.setInterpolator(mInterpolator);
        }
        lastPosition = position;

    }

    /**
     * Returns one animator per axis. Both use the property names scaleX and scaleY, so they run in
     * step from 0.5 to 1.0.
     */
    private Animator[] getAnimators(View view) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.5f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.5f, 1.0f);
        return new ObjectAnimator[]{scaleX, scaleY};
    }

    /**
     * Posts the text as a chat message with fixed sender fields and content type 0. Only
     * exceptions raised while building and sending it are caught here.
     */
    public void sendMessage(String message) {
        try {
            final MessageResponse mMessage = new MessageResponse();
            mMessage.mLookUpUserId = "1000";
            mMessage.mTimeStamp = System.currentTimeMillis();
            mMessage.mShopName = "Lookup";
            mMessage.mShopUrl = "2130837962";
            mMessage.mMessage = message;
            mMessage.mContentType = 0;
            UIController.sendMessage(mContext, mMessage, new IResultListener<MessageResponse>() {
                @Override
                public void onResult(MessageResponse result) {

                    // new Handler() binds to the looper of the thread that calls onResult, so the
                    // callback must arrive on a thread that has one.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // One second after the reply, an address card is added and the
                            // navigation is switched to index 1. This requires mContext to be a
                            // DemoHome, and this runnable does not catch a failed cast.
                            DbHelper.addAddressCard(mContext, 0, false);
                            ((DemoHome) mContext).setNavbar(1);
                        }
                    }, 1000);

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a comma-separated summary of the items, writing "× n" after the name when the
     * quantity is not 1. For example, A with quantity 1 and B with quantity 3 give "A, B × 3, ".
     * Deleting the last comma then leaves "A, B × 3 " with its trailing space.
     */
    private String getItemsString(ArrayList<ItemCart> items) {

        StringBuilder itemsString = new StringBuilder();

        for (ItemCart itemCart : items) {
            if (itemCart.mQuantity == 1)
                itemsString.append(itemCart.mName + ", ");
            else
                itemsString.append(itemCart.mName + " " + AppUtils.fromHtml("&times; " + itemCart.mQuantity) + ", ");
        }

        // lastIndexOf returns -1 when no comma was appended, and deleteCharAt(-1) throws, which is
        // why callers pass a non-empty list.
        itemsString.deleteCharAt(itemsString.lastIndexOf(","));

        return itemsString.toString();

    }

    /**
     * Looks up every view once when a row is inflated, so each bind only sets values on the cached
     * references.
     */
    class OrderHistoryHolder extends ViewHolder {
        TextView name;
        TextView status, items;
        Button reorder;
        TextView TotalAmount;
        TextView itemsName;
        ImageView iconStatus;

        RelativeLayout topContainer;

        RelativeLayout rlDelivery;

        RelativeLayout bottomContainer;

        RecyclerView itemList;

        TextView amount, deliveryCharge, payableAmount, paymentType, deliveryPartner, addressText, addressTag;

        public OrderHistoryHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.textName);
            status = (TextView) itemView.findViewById(R.id.textStatus);
            items = (TextView) itemView.findViewById(R.id.textItems);
            reorder = (Button) itemView.findViewById(R.id.textReorder);
            TotalAmount = (TextView) itemView.findViewById(R.id.textAmount);
            this.itemsName = (TextView) itemView.findViewById(R.id.items_name);
            iconStatus = (ImageView) itemView.findViewById(R.id.imageStatus);
            topContainer = (RelativeLayout) itemView.findViewById(R.id.layout_top_container);
            rlDelivery = (RelativeLayout) itemView.findViewById(R.id.rl_delivery);

            // The bottom container holds the detail section that click handling expands and
            // collapses through the per-position flags.
            bottomContainer = (RelativeLayout) itemView.findViewById(R.id.place_order_layout);

            itemList = (RecyclerView) itemView.findViewById(R.id.itemList);

            amount = (TextView) itemView.findViewById(R.id.textTotalPrice);
            deliveryCharge = (TextView) itemView.findViewById(R.id.textDeliveryCharge);
            payableAmount = (TextView) itemView.findViewById(R.id.textTotalPayable);
            paymentType = (TextView) itemView.findViewById(R.id.textPaymentType);
            deliveryPartner = (TextView) itemView.findViewById(R.id.textDeliveryPartner);
            addressText = (TextView) itemView.findViewById(R.id.textAddress);
            addressTag = (TextView) itemView.findViewById(R.id.textAddressTitle);
        }
    }
}
