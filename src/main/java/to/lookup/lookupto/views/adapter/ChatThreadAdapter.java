/*
 * Renders a chat thread from a database cursor in a RecyclerView. It picks one of many row layouts
 * for each message from its message_type, content_type and card_type columns, then binds text,
 * images, locations, orders, addresses, payments and shopping lists. getItemViewType decodes each
 * row into a view-type code, onCreateViewHolder inflates the matching holder, and onBindViewHolder
 * moves the single shared cursor to the row and fills that holder, often peeking at the previous
 * row as well. Taps on cards send chat messages, write a payment status through DbHelper, record
 * analytics, start activities or call back through the ScrollChangeListener. changeCursor replaces
 * the cursor, the column indices and the expansion flags, but it keeps the selection set and the
 * selected address index.
 */
package to.lookup.lookupto.views.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.truecaller.android.sdk.ITrueCallback;
import com.truecaller.android.sdk.TrueClient;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.R;
import to.lookup.lookupto.interfaces.IResultListener;
import to.lookup.lookupto.provider.DbHelper;
import to.lookup.lookupto.provider.PreferenceGeneral;
import to.lookup.lookupto.provider.Tables;
import to.lookup.lookupto.server.Analytics;
import to.lookup.lookupto.server.Api;
import to.lookup.lookupto.server.UIController;
import to.lookup.lookupto.server.response.MessageResponse;
import to.lookup.lookupto.server.response.OrderResponse;
import to.lookup.lookupto.utils.Address;
import to.lookup.lookupto.utils.AppUtils;
import to.lookup.lookupto.utils.ItemCart;
import to.lookup.lookupto.utils.L;
import to.lookup.lookupto.utils.LinearLayoutManagerWithSmoothScroller;
import to.lookup.lookupto.utils.Order;
import to.lookup.lookupto.utils.PaymentStatusCallbackListener;
import to.lookup.lookupto.utils.ScrollChangeListener;
import to.lookup.lookupto.views.activity.DemoHome;
import to.lookup.lookupto.views.activity.FullscreenImageActivity;
import to.lookup.lookupto.views.activity.InboxFragmentOrders;
import to.lookup.lookupto.views.activity.PIckLocationActivity;
import to.lookup.lookupto.views.customview.LoadingDots;
import to.lookup.lookupto.views.customview.RecyclerItemClickListener;
import to.lookup.lookupto.views.customview.RoundedCornerTransformation;
import to.lookup.lookupto.views.customview.RoundedTransformation;
import to.lookup.lookupto.views.dialogs.VerificationDialog;
import to.lookup.lookupto.views.model.Item;
import to.lookup.lookupto.views.model.ItemConfirmation;
import to.lookup.lookupto.views.model.Recommendations;
import to.lookup.lookupto.views.model.Shipment;
import to.lookup.lookupto.views.model.ShoppingList;
import to.lookup.lookupto.views.model.ShoppingListItem;
import to.lookup.lookupto.views.model.ShowMore;
import to.lookup.lookupto.views.viewholder.ViewHolder;
import to.lookup.payment.ui.server.PaymentIResultListener;
import to.lookup.payment.ui.server.PaymentUIController;
import to.lookup.payment.ui.server.response.UpdatePaymentTypeResponsePayment;
import to.lookup.payment.ui.utils.IntentUtils;
import to.lookup.payment.ui.utils.PaymentFlowManager;

/**
 * Every read goes through mCursor, which is a single moving cursor. So each bind and each click
 * handler first moves it to its own position. Code that peeks at the previous row must move back
 * before it reads the current row again.
 */
public class ChatThreadAdapter extends CustomCursorAdapter<ViewHolder> {
    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder. Image and
     * location rows share layouts: codes 2 and 4 inflate the same sent holder, and codes 3 and 5
     * the same received holder.
     */
    private static int MESSAGE_TYPE_TEXT_SEND = 0;
    private static int MESSAGE_TYPE_TEXT_RECIEVED = 1;
    private static int MESSAGE_TYPE_IMAGE_SEND = 2;
    private static int MESSAGE_TYPE_IMAGE_RECIEVED = 3;
    private static int MESSAGE_TYPE_LOCATION_SEND = 4;
    private static int MESSAGE_TYPE_LOCATION_RECIEVED = 5;
    private static int MESSAGE_TYPE_CURRENT_ORDER = 6;
    private static int MESSAGE_TYPE_PAYMENT = 7;
    private static int MESSAGE_TYPE_ORDER = 8;
    private static int MESSAGE_TYPE_RESERVATION = 9;
    private static int MESSAGE_TYPE_WELCOME = 10;
    private static int MESSAGE_TYPE_ADDRESS = 11;
    private static int MESSAGE_TYPE_ITEM_LIST = 12;
    /**
     * The codes only need to be distinct. ITEM_LIST_OLD takes 14 and SHOW_MORE takes 13, so the
     * order of declaration does not follow the numbers.
     */
    private static int MESSAGE_TYPE_ITEM_LIST_OLD = 14;
    private static int MESSAGE_TYPE_SHOW_MORE = 13;
    /**
     * Fallback code for a row whose columns match no known combination or fail to parse.
     * onCreateViewHolder gives it the empty layout.
     */
    private static int MESSAGE_TYPE_NULL = -1;
    /**
     * Column positions in the current cursor. Each is -1 until initCursorIndex resolves it, and
     * only the columns looked up there are refreshed when the cursor changes.
     */
    protected int INDEX_USER_TYPE = -1;
    protected int INDEX_PAYMENT_STATUS = -1;
    protected int INDEX_MESSAGE_ID = -1;
    protected int INDEX_CARD_TYPE = -1;
    protected int INDEX_BOOKING_DATE = -1;
    protected int INDEX_ORDER_AMOUNT = -1;
    protected int INDEX_SHOP_CATEGORY = -1;
    protected int INDEX_SHOP_PROFILE = -1;
    protected int INDEX_SHOP_NAME = -1;
    protected int INDEX_CONTENT = -1;
    protected int INDEX_TIME = -1;
    protected int INDEX_CHAT_STATUS = -1;
    protected int INDEX_MESSAGE_TYPE = -1;
    protected int INDEX_IMAGE_URL_LOCAL = -1;
    protected int INDEX_IMAGE_URL_SERVER = -1;
    protected int INDEX_CONTENT_TYPE = -1;
    protected int INDEX_MESSAGE_LAT = -1;
    protected int INDEX_MESSAGE_LONG = -1;
    /**
     * The phone verification dialog shown when an address action is tried while the account has no
     * phone number.
     */
    VerificationDialog currentDialog;
    /**
     * Expanded flag per position for item-list cards, with one entry per cursor row, filled with
     * false and rebuilt on every cursor change. Bind reads it by position, so it must always hold
     * at least as many entries as the cursor has rows.
     */
    List<Boolean> list;
    /**
     * The cursor that every bind reads. onBindViewHolder, the click handlers and the public query
     * methods all share it and all move it.
     */
    Cursor mCursor;
    String mShopImage;
    String mShopId;
    String mShopName;
    private LayoutInflater inflater;
    private Context mContext;
    private ScrollChangeListener chatScrollChange;
    private ProgressDialog mProgressDialog;
    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    /**
     * Adapter-wide toggle used by taps on text rows to show or hide the time and status. It is not
     * kept per row, so a tap on a second row acts on whatever value the first tap left.
     */
    boolean clicked = false;
    /**
     * Positions marked by toggleSelection. Bind reads them to set the activated state of text
     * rows.
     */
    private SparseBooleanArray selectedItems;
    /**
     * Index into the saved-address list, chosen in any address card. One value is shared by every
     * address card and read when Confirm is tapped.
     */
    private int mSelectedAddressIndex = 0;
    private boolean mShowMore;
    /**
     * Verification client built from the context, so the context has to implement ITrueCallback.
     */
    private TrueClient mTrueClient;
    Cursor mNewCursor;

    /**
     * Needs a context that implements ITrueCallback, or the cast for TrueClient throws
     * ClassCastException. The cursor must project every column that initCursorIndex looks up, or
     * getColumnIndexOrThrow throws. The expansion list is sized from getItemCount, which is 0 for
     * a null or closed cursor.
     */
    public ChatThreadAdapter(Context context, Cursor cursor, String shopImage, String shopId, String shopName, ScrollChangeListener chatScrollChange) {
        super(context, cursor);
        mContext = context;
        this.inflater = LayoutInflater.from(context);
        this.mCursor = cursor;
        initCursorIndex(cursor);
        this.mShopImage = shopImage;
        this.mShopId = shopId;
        this.mShopName = shopName;
        this.chatScrollChange = chatScrollChange;
        this.selectedItems = new SparseBooleanArray();
        this.mTrueClient = new TrueClient(mContext, (ITrueCallback) mContext);
        // Arrays.asList over a new Boolean array yields nulls. The fill to false is needed because
        // bind unboxes and negates these entries, and a null would throw NullPointerException.
        list = new ArrayList<Boolean>(Arrays.asList(new Boolean[getItemCount()]));
        Collections.fill(list, false);
    }

    /**
     * Returns false and does nothing when given the same cursor object. Otherwise it closes the
     * old cursor, indexes the new one, requests a full redraw and resets every expansion flag to
     * false. A null cursor is accepted: getItemCount then reports 0 and the old indices stay in
     * place.
     */
    @Override
    public Boolean changeCursor(Cursor cursor) {
        boolean isDataChanged = true;
        if (mCursor != null) {
            // Compared with equals, so a swap happens only when a different cursor object is
            // passed in.
            isDataChanged = (!mCursor.equals(cursor));
            if (isDataChanged) {
                // The old cursor is closed only when it is replaced. Closing the cursor that was
                // handed back again would leave the list reading a closed cursor.
                mCursor.close();
            }
        }
        if (isDataChanged) {
            mCursor = cursor;
            initCursorIndex(cursor);
            notifyDataSetChanged();
            // Expansion flags start again at false, one per row of the new cursor.
            list = new ArrayList<Boolean>(Arrays.asList(new Boolean[getItemCount()]));
            Collections.fill(list, false);
        }

        return isDataChanged;
    }

    /**
     * Resolves column positions by name. getColumnIndexOrThrow throws IllegalArgumentException for
     * a missing column, so the query must project all thirteen columns named here. A null or
     * closed cursor is skipped and the previous indices are kept.
     */
    @Override
    protected void initCursorIndex(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) return;
        INDEX_CONTENT = cursor.getColumnIndexOrThrow("message");
        INDEX_CONTENT_TYPE = cursor.getColumnIndexOrThrow("content_type");
        INDEX_TIME = cursor.getColumnIndexOrThrow("timestamp");
        INDEX_CHAT_STATUS = cursor.getColumnIndexOrThrow("delivery_status");
        INDEX_MESSAGE_TYPE = cursor.getColumnIndexOrThrow("message_type");
        INDEX_IMAGE_URL_SERVER = cursor.getColumnIndexOrThrow("image_url_server");
        INDEX_IMAGE_URL_LOCAL = cursor.getColumnIndexOrThrow("image_url_local");
        INDEX_MESSAGE_LAT = cursor.getColumnIndexOrThrow("latitude");
        INDEX_MESSAGE_LONG = cursor.getColumnIndexOrThrow("longitude");
        INDEX_CARD_TYPE = cursor.getColumnIndexOrThrow("card_type");
        INDEX_MESSAGE_ID = cursor.getColumnIndexOrThrow("message_id");
        INDEX_PAYMENT_STATUS = cursor.getColumnIndexOrThrow("payment_status");
        INDEX_USER_TYPE = cursor.getColumnIndexOrThrow("user_type");
    }

    /**
     * Maps each view-type code to a layout and a holder class. Image and location codes share
     * layouts because their bind branches then switch on content_type. Any unknown code, including
     * -1, gets the empty holder.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        if (viewType == MESSAGE_TYPE_TEXT_SEND) {
            View view = inflater.inflate(R.layout.chat_item_sent, parent, false);
            holder = new ViewHolderSent(view);
        } else if (viewType == MESSAGE_TYPE_TEXT_RECIEVED) {
            View view = inflater.inflate(R.layout.chat_item_received, parent, false);
            holder = new ViewHolderRecieved(view);
        } else if (viewType == MESSAGE_TYPE_IMAGE_SEND || viewType == MESSAGE_TYPE_LOCATION_SEND) {
            View view = inflater.inflate(R.layout.chat_item_image_sent, parent, false);
            holder = new ViewHolderImageSent(view);
        } else if (viewType == MESSAGE_TYPE_IMAGE_RECIEVED || viewType == MESSAGE_TYPE_LOCATION_RECIEVED) {
            View view = inflater.inflate(R.layout.chat_item_image_received, parent, false);
            holder = new ViewHolderImageRecieved(view);
        } else if (viewType == MESSAGE_TYPE_CURRENT_ORDER) {
            View view = inflater.inflate(R.layout.row_inbox_orders, parent, false);
            holder = new ViewHolderCurrentOrder(view);
        } else if (viewType == MESSAGE_TYPE_ORDER) {
            View view = inflater.inflate(R.layout.chat_item_order, parent, false);
            holder = new ViewHolderOrder(view);
        } else if (viewType == MESSAGE_TYPE_RESERVATION) {
            View view = inflater.inflate(R.layout.chat_item_orders_booking, parent, false);
            holder = new ViewHolderBooking(view);
        } else if (viewType == MESSAGE_TYPE_PAYMENT) {
            View view = inflater.inflate(R.layout.chat_item_payment_received, parent, false);
            holder = new ViewHolderPayment(view);
        } else if (viewType == MESSAGE_TYPE_ADDRESS) {
            View view = inflater.inflate(R.layout.chat_item_add_address, parent, false);
            holder = new ViewHolderAddress(view);
        } else if (viewType == MESSAGE_TYPE_ITEM_LIST) {
            View view = inflater.inflate(R.layout.chat_item_confirm_items, parent, false);
            holder = new ViewHolderItemList(view);
        } else if (viewType == MESSAGE_TYPE_SHOW_MORE) {
            View view = inflater.inflate(R.layout.chat_item_show_more, parent, false);
            holder = new ViewHolderShowMore(view);
        } else if (viewType == MESSAGE_TYPE_ITEM_LIST_OLD) {
            View view = inflater.inflate(R.layout.item_old_product_card, parent, false);
            holder = new ViewHolderItemListOld(view);
        } else {
            View view = inflater.inflate(R.layout.chat_item_empty, parent, false);
            holder = new ViewHolderEmpty(view);
        }
        return holder;
    }

    /**
     * Fills the expanded details of an order card from a fetched Order. The three amounts are
     * prefixed with the currency-symbol string and formatted by AppUtils. The other fields are
     * concatenated with "", so a null value shows as the text null. The nested item list gets an
     * OrderListHistoryAdapter only when the order has at least one item.
     */
    private void setupUI(Order mOrder, ViewHolderCurrentOrder holderCurrentOrder, Long orderId) {
        holderCurrentOrder.payableAmount.setText(mContext.getResources().getString(R.string.rs_symbol) + AppUtils.formatNumber(mOrder.mTotalAmount));
        holderCurrentOrder.deliveryCharge.setText(mContext.getResources().getString(R.string.rs_symbol) + AppUtils.formatNumber(mOrder.mDeliveryCharge));
        holderCurrentOrder.paymentType.setText("" + mOrder.mPaymentType);
        holderCurrentOrder.addressText.setText("" + mOrder.mAddress);
        holderCurrentOrder.orderId.setText("" + orderId);
        holderCurrentOrder.deliveryPartner.setText("" + mOrder.mDeliveryPartner);
        holderCurrentOrder.addressTag.setText("" + mOrder.mAddressTag);
        holderCurrentOrder.amount.setText(mContext.getResources().getString(R.string.rs_symbol) + AppUtils.formatNumber(mOrder.mAmount));
        if (mOrder.items.size() > 0) {
            OrderListHistoryAdapter adapter = new OrderListHistoryAdapter(mContext, mOrder.items);
            holderCurrentOrder.itemList.setHasFixedSize(true);
            holderCurrentOrder.itemList.setLayoutManager(new LinearLayoutManager(mContext));
            holderCurrentOrder.itemList.setAdapter(adapter);
        }

    }

    /**
     * Asks UIController for a single order, sending a request that carries only its id. On success
     * it fills the details, reveals the bottom container and asks the scroll listener to bring
     * this row to the top. A failed result leaves the card collapsed and shows no message.
     */
    private void getOrderInfoForOrderId(final Long mOrderId, final ViewHolderCurrentOrder holderCurrentOrder, final int position) {

        OrderResponse mResponse = new OrderResponse();
        mResponse.mOrderId = mOrderId;

        UIController.getOrders(mContext, mResponse, new IResultListener<OrderResponse>() {
            @Override
            public void onResult(OrderResponse result) {
                if (result.success) {
                    setupUI(result.mOrder, holderCurrentOrder, mOrderId);
                    holderCurrentOrder.bottomContainer.setVisibility(View.VISIBLE);
                    chatScrollChange.showGivenPositionOnTop(position);
                }
            }
        });
    }

    /**
     * Moves the shared cursor to the position, then dispatches on the holder class that
     * onCreateViewHolder made for it. Branches that look at the previous row call moveToPrevious
     * and then return to the position. Click listeners capture the position and move the cursor
     * again when tapped, because other binds will have moved it by then.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Every column read below depends on this move. Without it, the reads would see whatever
        // row the last bind or query left.
        mCursor.moveToPosition(position);
        if (holder instanceof ViewHolderSent) {

            final ViewHolderSent holderItem = (ViewHolderSent) holder;

            // Content type 3 with card type 4 is a recommendation card, which getItemViewType
            // routes to the sent-text layout. Its JSON is turned into a readable request sentence
            // instead of being shown raw.
            if (Integer.parseInt(mCursor.getString(INDEX_CONTENT_TYPE)) == 3) {
                if (Integer.parseInt(mCursor.getString(INDEX_CARD_TYPE)) == 4) {
                    // Any exception while building the sentence yields an empty string here rather
                    // than a crash.
                    holderItem.chatText.setText(getRecommendationOrder(mCursor.getString(INDEX_CONTENT)));
                }

            } else {
                // Plain sent text is shown as stored.
                holderItem.chatText.setText(mCursor.getString(INDEX_CONTENT));
            }
            setTime(mCursor.getLong(INDEX_TIME), holderItem.chatTime);
            // Delivery status 1 shows a clock, and 2 and 3 both show a single tick. Any other
            // value leaves the icon from the holder's previous use.
            if (mCursor.getInt(INDEX_CHAT_STATUS) == 1) {
                holderItem.chatStatus.setImageResource(R.drawable.clock);
            } else if (mCursor.getInt(INDEX_CHAT_STATUS) == 2) {
                holderItem.chatStatus.setImageResource(R.drawable.ic_single_tick);
            } else if (mCursor.getInt(INDEX_CHAT_STATUS) == 3) {
                holderItem.chatStatus.setImageResource(R.drawable.ic_single_tick);
            }

            // A tap toggles the time and status. The clicked field explains why taps on different
            // rows affect each other.
            holderItem.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clicked) {
                        clicked = true;
                        holderItem.chatTime.setVisibility(View.VISIBLE);
                        holderItem.chatStatus.setVisibility(View.VISIBLE);
                    } else {
                        holderItem.chatTime.setVisibility(View.GONE);
                        holderItem.chatStatus.setVisibility(View.GONE);
                        clicked = false;
                    }
                }
            });

            try {
                // A non-empty local image path switches the row to a thumbnail and hides the text.
                // A null or empty path shows the text.
                if (mCursor.getString(INDEX_IMAGE_URL_LOCAL) != null && !mCursor.getString(INDEX_IMAGE_URL_LOCAL).isEmpty()) {
                    holderItem.chatImage.setVisibility(View.VISIBLE);
                    Picasso.with(mContext)
                            .load(Uri.fromFile(new File(mCursor.getString(INDEX_IMAGE_URL_LOCAL))))
                            .placeholder(R.drawable.avatar_contact)
                            .error(R.drawable.avatar_contact)
                            .resizeDimen(R.dimen.small_avatar_size, R.dimen.small_avatar_size)
                            .centerCrop()
                            .into(holderItem.chatImage);
                    holderItem.chatText.setVisibility(View.GONE);

                } else {
                    holderItem.chatImage.setVisibility(View.GONE);
                    holderItem.chatText.setVisibility(View.VISIBLE);
                }
                // The activated state mirrors the selection set, and the selection background is
                // applied only to activated rows.
                holder.itemView.setActivated(selectedItems.get(position, false));
                if (holder.itemView.isActivated()) {
                    holder.itemView.setBackgroundResource(R.drawable.statelist_item_background);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        else if (holder instanceof ViewHolderRecieved) {
            final ViewHolderRecieved holderItem = (ViewHolderRecieved) holder;
            holderItem.chatText.setText(mCursor.getString(INDEX_CONTENT));
            setTime(mCursor.getLong(INDEX_TIME), holderItem.chatTime);
            if (mCursor.getInt(INDEX_CHAT_STATUS) == 1) {
                holderItem.chatStatus.setImageResource(R.drawable.clock);
            } else if (mCursor.getInt(INDEX_CHAT_STATUS) == 3) {
                holderItem.chatStatus.setImageResource(R.drawable.ic_single_tick);
            } else if (mCursor.getInt(INDEX_CHAT_STATUS) == 2 ) {
                holderItem.chatStatus.setImageResource(R.drawable.ic_single_tick);
            }
            // Content type -1 marks a received text that starts a new session, shown by a divider
            // line. getItemViewType maps it to this layout along with content type 0.
            if (mCursor.getString(INDEX_CONTENT_TYPE) != null && Integer.parseInt(mCursor.getString(INDEX_CONTENT_TYPE)) == -1) {
                holderItem.mSessionDivider.setVisibility(View.VISIBLE);
            } else {
                holderItem.mSessionDivider.setVisibility(View.GONE);
            }
            // User type 1 shows the shop icon; any other value, including null, shows the buddy
            // icon.
            if (mCursor.getString(INDEX_USER_TYPE) != null && Integer.parseInt(mCursor.getString(INDEX_USER_TYPE)) == 1) {
                holderItem.mShopIcon.setImageResource(R.drawable.shop_icon);
                holderItem.mShopIcon.setVisibility(View.VISIBLE);
            } else {
                holderItem.mShopIcon.setImageResource(R.drawable.buddy);
                holderItem.mShopIcon.setVisibility(View.VISIBLE);
            }

            // If the previous row is also a received message (message_type 2), the avatar is
            // hidden, so a run of incoming messages shows an icon only on its first row. Example:
            // rows 4 and 5 are both received and row 3 was sent. Row 5 hides its icon and row 4
            // keeps it.
            if (position != 0) {
                mCursor.moveToPrevious();
                if (Integer.parseInt(mCursor.getString(INDEX_MESSAGE_TYPE)) == 2) {
                    holderItem.mShopIcon.setVisibility(View.GONE);
                } else {
                    holderItem.mShopIcon.setVisibility(View.VISIBLE);
                }
            }
            // Returns the cursor to this row. The peek left it one row back, and the image lookup
            // below reads this row.
            mCursor.moveToPosition(position);
            holderItem.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clicked) {
                        clicked = true;
                        holderItem.chatTime.setVisibility(View.VISIBLE);
                    } else {
                        holderItem.chatTime.setVisibility(View.GONE);
                        clicked = false;
                    }
                }
            });

            try {
                // Same thumbnail-or-text rule as for sent text.
                if (mCursor.getString(INDEX_IMAGE_URL_LOCAL) != null && !mCursor.getString(INDEX_IMAGE_URL_LOCAL).isEmpty()) {
                    holderItem.chatImage.setVisibility(View.VISIBLE);
                    Picasso.with(mContext)
                            .load(Uri.fromFile(new File(mCursor.getString(INDEX_IMAGE_URL_LOCAL))))
                            .placeholder(R.drawable.avatar_contact)
                            .error(R.drawable.avatar_contact)
                            .resizeDimen(R.dimen.small_avatar_size, R.dimen.small_avatar_size)
                            .centerCrop()
                            .into(holderItem.chatImage);
                    holderItem.chatText.setVisibility(View.GONE);

                } else {
                    holderItem.chatImage.setVisibility(View.GONE);
                    holderItem.chatText.setVisibility(View.VISIBLE);
                }
                // Same selection handling as for sent text.
                holder.itemView.setActivated(selectedItems.get(position, false));
                if (holder.itemView.isActivated()) {
                    holder.itemView.setBackgroundResource(R.drawable.statelist_item_background);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (holder instanceof ViewHolderImageSent) {

            final ViewHolderImageSent holderItem = (ViewHolderImageSent) holder;
            // The caption is set even for image rows, where it is hidden once a thumbnail loads.
            holderItem.chatText.setText(mCursor.getString(INDEX_CONTENT));
            setTime(mCursor.getLong(INDEX_TIME), holderItem.chatTime);
            if (mCursor.getInt(INDEX_CHAT_STATUS) == 1) {
                holderItem.chatStatus.setImageResource(R.drawable.clock);
            } else if (mCursor.getInt(INDEX_CHAT_STATUS) == 3) {
                holderItem.chatStatus.setImageResource(R.drawable.ic_single_tick);
            } else if (mCursor.getInt(INDEX_CHAT_STATUS) == 2) {
                holderItem.chatStatus.setImageResource(R.drawable.ic_single_tick);
            }
            // For a sent image the local file is tried first, then the server URL, then plain
            // text. The local file is fit to the view at high priority, while the server image is
            // resized to the small avatar size.
            if (Integer.parseInt(mCursor.getString(INDEX_CONTENT_TYPE)) == 1) {
                try {
                    if (mCursor.getString(INDEX_IMAGE_URL_LOCAL) != null && !mCursor.getString(INDEX_IMAGE_URL_LOCAL).isEmpty()) {
                        holderItem.chatImage.setVisibility(View.VISIBLE);
                        Picasso.with(mContext).load(Uri.fromFile(new File(mCursor.getString(INDEX_IMAGE_URL_LOCAL))))
                                .placeholder(R.drawable.avatar_contact)
                                .error(R.drawable.avatar_contact)
                                .priority(Picasso.Priority.HIGH)
                                .fit()
                                .centerCrop()
                                .into(holderItem.chatImage);
                        holderItem.chatText.setVisibility(View.GONE);
                    } else if (mCursor.getString(INDEX_IMAGE_URL_SERVER) != null && !mCursor.getString(INDEX_IMAGE_URL_SERVER).isEmpty()) {
                        holderItem.chatImage.setVisibility(View.VISIBLE);
                        Picasso.with(mContext).load(mCursor.getString(INDEX_IMAGE_URL_SERVER))
                                .placeholder(R.drawable.avatar_contact)
                                .error(R.drawable.avatar_contact)
                                .resizeDimen(R.dimen.small_avatar_size, R.dimen.small_avatar_size)
                                .centerCrop()
                                .into(holderItem.chatImage);
                        holderItem.chatText.setVisibility(View.GONE);

                    } else {
                        holderItem.chatImage.setVisibility(View.GONE);
                        holderItem.chatText.setVisibility(View.VISIBLE);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Opens the image full screen. The bundle sets mServer to false whenever the local
                // path is non-null, even if it is empty, and carries the shop id and the
                // timestamp. On Lollipop and later the intent also carries place_id, and a
                // scene-transition pair named tImage is built.
                holderItem.chatImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mCursor.moveToPosition(position);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Intent transitionIntent = new Intent(mContext, FullscreenImageActivity.class);
                            Bundle b = new Bundle();
                            if (mCursor.getString(INDEX_IMAGE_URL_LOCAL) != null) {
                                b.putBoolean("mServer", false);
                                b.putString("chatImage", mCursor.getString(INDEX_IMAGE_URL_LOCAL));
                            } else {
                                b.putBoolean("mServer", true);
                                b.putString("chatImage", mCursor.getString(INDEX_IMAGE_URL_SERVER));
                            }
                            b.putString("mShopId", mShopId);
                            b.putLong("timestamp", mCursor.getLong(INDEX_TIME));
                            transitionIntent.putExtra("values", b);
                            // place_id is the adapter position of the tapped row.
                            transitionIntent.putExtra("place_id", position);
                            Pair<View, String> imagePair = Pair.create((View) holderItem.chatImage, "tImage");
                            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) mContext,
                                    imagePair);
                            IntentUtils.getInstance().startActivity(mContext, transitionIntent);
                        } else {
                            Intent intent = new Intent(mContext, FullscreenImageActivity.class);
                            Bundle b = new Bundle();
                            if (mCursor.getString(INDEX_IMAGE_URL_LOCAL) != null) {
                                b.putBoolean("mServer", false);
                                b.putString("chatImage", mCursor.getString(INDEX_IMAGE_URL_LOCAL));
                            } else {
                                b.putBoolean("mServer", true);
                                b.putString("chatImage", mCursor.getString(INDEX_IMAGE_URL_SERVER));
                            }
                            b.putString("mShopId", mShopId);
                            b.putLong("timestamp", mCursor.getLong(INDEX_TIME));
                            intent.putExtra("values", b);
                            IntentUtils.getInstance().startActivity(mContext, intent);

                        }
                    }
                });
            } else if (Integer.parseInt(mCursor.getString(INDEX_CONTENT_TYPE)) == 2) {
                // Concatenating with "" turns a null coordinate into the text null rather than
                // throwing. The static map is 150x150 at zoom 15, with one red marker on the same
                // point as the centre.
                String mLat = "" + mCursor.getString(INDEX_MESSAGE_LAT);
                String mLong = "" + mCursor.getString(INDEX_MESSAGE_LONG);
                String url = "http://maps.google.com/maps/api/staticmap?center=" + mLat + "," + mLong
                        + "&zoom=15&size=150x150&sensor=false&markers=color:red%7Clabel:C%7C" + mLat + "," + mLong + "&key="
                        + "YOUR_GOOGLE_MAPS_API_KEY";

                // The map thumbnail gets rounded corners through RoundedCornerTransformation and
                // replaces the caption.
                holderItem.chatImage.setVisibility(View.VISIBLE);
                try {
                    Picasso.with(mContext).load(url)
                            .placeholder(R.drawable.avatar_contact)
                            .error(R.drawable.avatar_contact)
                            .transform(new RoundedCornerTransformation(5, 4))
                            .resizeDimen(R.dimen.small_avatar_size, R.dimen.small_avatar_size)
                            .centerCrop()
                            .into(holderItem.chatImage);

                    holderItem.chatText.setVisibility(View.GONE);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Opens external directions through an ACTION_VIEW intent, from the account's
                // stored coordinates to this message's coordinates. Any failure, such as a missing
                // account or no app to handle the intent, is only printed.
                holderItem.chatImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Moves to the captured position and checks the content type again. mLat
                        // and mLong themselves were captured at bind time.
                        mCursor.moveToPosition(position);
                        if (Integer.parseInt(mCursor.getString(INDEX_CONTENT_TYPE)) == 2) {
                            try {
                                String map = "http://maps.google.com/maps?saddr="
                                        + ((LookupApplication) mContext.getApplicationContext()).getAccount().getLatitude()
                                        + ","
                                        + ((LookupApplication) mContext.getApplicationContext()).getAccount().getLongitude()
                                        + "&daddr=" + mLat + "," + mLong;
                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                        Uri.parse(map));
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

        } else if (holder instanceof ViewHolderImageRecieved) {

            final ViewHolderImageRecieved holderItem = (ViewHolderImageRecieved) holder;
            holderItem.chatText.setText(mCursor.getString(INDEX_CONTENT));
            setTime(mCursor.getLong(INDEX_TIME), holderItem.chatTime);
            // Received images show only the status 1 and 2 icons.
            if (mCursor.getInt(INDEX_CHAT_STATUS) == 1) {
                holderItem.chatStatus.setImageResource(R.drawable.clock);
            } else if (mCursor.getInt(INDEX_CHAT_STATUS) == 2) {
                holderItem.chatStatus.setImageResource(R.drawable.ic_single_tick);
            }
            if (Integer.parseInt(mCursor.getString(INDEX_CONTENT_TYPE)) == 1) {
                try {
                    // This branch reads only the server URL. The local path is not consulted for
                    // received images.
                    if (mCursor.getString(INDEX_IMAGE_URL_SERVER) != null && !mCursor.getString(INDEX_IMAGE_URL_SERVER).isEmpty()) {
                        holderItem.chatImage.setVisibility(View.VISIBLE);
                        Picasso.with(mContext).load(mCursor.getString(INDEX_IMAGE_URL_SERVER))
                                .placeholder(R.drawable.avatar_contact)
                                .error(R.drawable.avatar_contact)
                                .priority(Picasso.Priority.HIGH)
                                .fit()
                                .centerCrop()
                                .into(holderItem.chatImage);
                        holderItem.chatText.setVisibility(View.GONE);
                    } else {
                        holderItem.chatImage.setVisibility(View.GONE);
                        holderItem.chatText.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The full-screen viewer always gets the server URL, with mServer set to true.
                holderItem.chatImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mCursor.moveToPosition(position);
                        Bundle b = new Bundle();
                        b.putBoolean("mServer", true);
                        b.putString("chatImage", mCursor.getString(INDEX_IMAGE_URL_SERVER));
                        b.putLong("timestamp", mCursor.getLong(INDEX_TIME));
                        b.putString("mShopId", mShopId);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Intent transitionIntent = new Intent(mContext, FullscreenImageActivity.class);
                            transitionIntent.putExtra("values", b);
                            transitionIntent.putExtra("place_id", position);
                            Pair<View, String> imagePair = Pair.create((View) holderItem.chatImage, "tImage");
                            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) mContext,
                                    imagePair);
                            IntentUtils.getInstance().startActivity(mContext, transitionIntent);
                        } else {

                            Intent intent = new Intent(mContext, FullscreenImageActivity.class);
                            intent.putExtra("values", b);
                            IntentUtils.getInstance().startActivity(mContext, intent);
                        }
                    }
                });

            } else if (Integer.parseInt(mCursor.getString(INDEX_CONTENT_TYPE)) == 2) {
                // Same map thumbnail and directions handling as the sent location branch.
                String mLat = "" + mCursor.getString(INDEX_MESSAGE_LAT);
                String mLong = "" + mCursor.getString(INDEX_MESSAGE_LONG);
                String url = "http://maps.google.com/maps/api/staticmap?center=" + mLat + "," + mLong
                        + "&zoom=15&size=150x150&sensor=false&markers=color:red%7Clabel:C%7C" + mLat + "," + mLong + "&key="
                        + "YOUR_GOOGLE_MAPS_API_KEY";

                holderItem.chatImage.setVisibility(View.VISIBLE);
                try {
                    Picasso.with(mContext).load(url)
                            .placeholder(R.drawable.avatar_contact)
                            .error(R.drawable.avatar_contact)
                            .transform(new RoundedCornerTransformation(5, 4))
                            .resizeDimen(R.dimen.small_avatar_size, R.dimen.small_avatar_size)
                            .centerCrop()
                            .into(holderItem.chatImage);
                    holderItem.chatText.setVisibility(View.GONE);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                holderItem.chatImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mCursor.moveToPosition(position);
                        if (Integer.parseInt(mCursor.getString(INDEX_CONTENT_TYPE)) == 2) {
                            try {
                                String map = "http://maps.google.com/maps?saddr="
                                        + ((LookupApplication) mContext.getApplicationContext()).getAccount().getLatitude()
                                        + ","
                                        + ((LookupApplication) mContext.getApplicationContext()).getAccount().getLongitude()
                                        + "&daddr=" + mLat + "," + mLong;
                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                        Uri.parse(map));
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

        }else if (holder instanceof ViewHolderCurrentOrder) {
            final ViewHolderCurrentOrder holderItem = (ViewHolderCurrentOrder) holder;
            // Parses the card JSON into an ItemCart holding the name, total, item count, business
            // icon and order id. Glide loads the business icon.
            final ItemCart mItem = getOderItem(mCursor.getString(INDEX_CONTENT));
            holderItem.name.setText(mItem.mName);
            holderItem.TotalAmount.setText(mContext.getResources().getString(R.string.rs_symbol) + AppUtils.formatNumber(mItem.mTotalAmount));
            // The count comes from items_count in the payload, not from counting items.
            holderItem.items.setText(mItem.mItemsCount + " Item(s)");
            Glide.with(mContext)
                    .load(mItem.mBusinessImage)
                    .into(holderItem.imgBusiness);
            // A tap on the header collapses an open card and pins it to the top again. On a closed
            // card it fetches the order and expands on success. Nothing is cached, so every
            // expansion fetches again.
            holderItem.topContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holderItem.bottomContainer.getVisibility() == View.VISIBLE) {
                        holderItem.bottomContainer.setVisibility(View.GONE);
                        chatScrollChange.showGivenPositionOnTop(position);
                    } else {
                        getOrderInfoForOrderId(mItem.mId, holderItem, position);

                    }
                }
            });
        } else if (holder instanceof ViewHolderOrder) {
            final ViewHolderOrder holderItem = (ViewHolderOrder) holder;
            holderItem.mName.setText(mCursor.getString(INDEX_SHOP_NAME));
            holderItem.mDate.setText(mCursor.getString(INDEX_TIME));
            holderItem.mAmount.setText(mCursor.getString(INDEX_ORDER_AMOUNT));
            if (!mCursor.getString(INDEX_SHOP_CATEGORY).isEmpty()) {
                Picasso.with(mContext)
                        .load(mCursor.getString(INDEX_SHOP_CATEGORY))
                        .into(holderItem.mCatIcon);
            }
            if (!mCursor.getString(INDEX_SHOP_PROFILE).isEmpty()) {
                Picasso.with(mContext)
                        .load("http://demandware.edgesuite.net/aahb_prd/on/demandware.static/-" +
                                "/Sites/default/dw86f363db/Motorola_US/moto-logo-200px.png")
                        .placeholder(R.drawable.avatar_contact)
                        .error(R.drawable.avatar_contact)
                        .transform(new RoundedTransformation())
                        .resizeDimen(R.dimen.small_avatar_size, R.dimen.small_avatar_size)
                        .centerCrop()
                        .into(holderItem.mIcon, new Callback.EmptyCallback() {
                            @Override
                            public void onSuccess() {

                            }
                        });
            } else {
                // Without a profile image, a round tile shows the first character of the shop
                // name. ColorGenerator picks its colour from that character, so the same letter
                // always gets the same colour.
                TextDrawable drawableCircle = TextDrawable.builder()
                        .buildRound(mCursor.getString(INDEX_SHOP_NAME).substring(0, 1), mColorGenerator.getColor(
                                mCursor.getString(INDEX_SHOP_NAME).substring(0, 1)));
                holderItem.mIcon.setImageDrawable(drawableCircle);
            }
        } else if (holder instanceof ViewHolderItemListOld) {
            final ViewHolderItemListOld holderItem = (ViewHolderItemListOld) holder;

            mCursor.moveToPosition(position);
            final String chatId = mCursor.getString(INDEX_MESSAGE_ID);
            // getListItemOldProductCard wraps the content before Gson sees it, and callers unwrap
            // it with getItemConfirmation.
            final ItemConfirmation items = getListItemOldProductCard(mCursor.getString(INDEX_CONTENT));
            // Payment status 1 means the card was already answered, so it shows a read-only
            // ItemsAdapter and hides Confirm. Any other status shows OldProductCardAdapter, which
            // receives the message id and the total view, and shows Confirm.
            if (Integer.parseInt(mCursor.getString(INDEX_PAYMENT_STATUS)) == 1) {
                holderItem.confirmLayout.setVisibility(View.GONE);
                final List<Item> totalItems = items.getItemConfirmation().getItems();
                // A collapsed card with more than one item lists the first two items and labels
                // the toggle N MORE ITEMS, where N = size - 2. Exactly two items hide the toggle.
                // Example: a collapsed card with 5 items lists 2 and shows "3 MORE ITEMS". A card
                // with one item goes to the else branch.
                if (totalItems.size() > 1 && !list.get(position)) {
                    List<Item> firstLoadn = totalItems.subList(0, 2);
                    // The adapter receives the visible sublist together with the full item count.
                    ItemsAdapter adapter = new ItemsAdapter(mContext, firstLoadn, totalItems.size());
                    holderItem.itemList.setHasFixedSize(true);
                    holderItem.itemList.setLayoutManager(new LinearLayoutManager(mContext));
                    holderItem.itemList.setAdapter(adapter);
                    holderItem.itemsLayout.setVisibility(View.VISIBLE);
                    if (!list.get(position)) {
                        if (totalItems.size() > 2) {
                            holderItem.moreText.setText(totalItems.size() - 2 + " MORE ITEMS");
                        } else {
                            holderItem.itemsLayout.setVisibility(View.GONE);
                        }

                    } else {
                        holderItem.moreText.setText(" SHOW LESS");
                    }
                    holderItem.confirmLayout.setVisibility(View.GONE);
                } else {
                    // Reached when the card is expanded or has at most one item. All items are
                    // listed. The toggle reads " SHOW LESS" when expanded and stays hidden for a
                    // single item.
                    ItemsAdapter adapter = new ItemsAdapter(mContext, totalItems, totalItems.size());
                    holderItem.confirmLayout.setVisibility(View.GONE);
                    holderItem.itemList.setHasFixedSize(true);
                    holderItem.itemList.setLayoutManager(new LinearLayoutManager(mContext));
                    holderItem.itemList.setAdapter(adapter);
                    if (totalItems.size() > 1) {
                        holderItem.itemsLayout.setVisibility(View.VISIBLE);
                        if (!list.get(position)) {
                            if (totalItems.size() > 2) {
                                holderItem.moreText.setText(totalItems.size() - 2 + " MORE ITEMS");
                            } else {
                                holderItem.itemsLayout.setVisibility(View.GONE);
                            }

                        } else {
                            holderItem.moreText.setText(" SHOW LESS");
                        }
                    } else {
                        holderItem.itemsLayout.setVisibility(View.GONE);
                    }
                }
                // A tap on the toggle flips the flag and calls notifyItemChanged, which binds this
                // row again. The adapter and label from that new bind replace the ones set inside
                // this handler, so the final state follows the flag. Expanding also records an
                // analytics event.
                holderItem.itemsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            if (!list.get(position)) {
                                list.set(position, true);
                                holderItem.moreText.setText(totalItems.size() - 2 + " MORE ITEMS");
                                // Expanding lists every item from the parsed confirmation.
                                ItemsAdapter adapter = new ItemsAdapter(mContext, items.getItemConfirmation().getItems(), totalItems.size());
                                holderItem.itemList.setHasFixedSize(true);
                                holderItem.itemList.setLayoutManager(new LinearLayoutManager(mContext));
                                holderItem.itemList.setAdapter(adapter);
                                // The rebind requested here decides what the row finally shows.
                                notifyItemChanged(position);
                                try {
                                    // Analytics events carry the account's name and user id, plus
                                    // the card type and the action. An exception here, such as a
                                    // missing account, is printed and does not stop the toggle.
                                    HashMap<String, String> values = new HashMap<>();
                                    values.put("name", ((LookupApplication) mContext.getApplicationContext()).getAccount().mName);
                                    values.put("username", ((LookupApplication) mContext.getApplicationContext()).getAccount().userId);
                                    values.put("Card type", "Product info card");
                                    values.put("Card  click", "Item details");
                                    new Analytics(mContext).recordEvent(mContext, "Card  click", "Card  click", values);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                list.set(position, false);
                                // Collapsing sets a one-item list here, but the rebind shows two
                                // items again, following the collapsed rule above.
                                List<Item> firstLoadn = totalItems.subList(0, 1);
                                holderItem.moreText.setText(" SHOW LESS");
                                ItemsAdapter adapter = new ItemsAdapter(mContext, firstLoadn, totalItems.size());
                                holderItem.itemList.setHasFixedSize(true);
                                holderItem.itemList.setLayoutManager(new LinearLayoutManager(mContext));
                                holderItem.itemList.setAdapter(adapter);
                                notifyItemChanged(position);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // Same collapse and expand rules as the status-1 branch, but with the interactive
                // adapter.
                final List<Item> totalItems = items.getItemConfirmation().getItems();
                if (totalItems.size() > 1 && !list.get(position)) {
                    List<Item> firstLoadn = totalItems.subList(0, 2);
                    // OldProductCardAdapter receives this message id and the total-amount view
                    // along with the items.
                    OldProductCardAdapter adapter = new OldProductCardAdapter(mContext, firstLoadn, totalItems.size(), chatId, holderItem.totalAmount);
                    holderItem.itemList.setHasFixedSize(true);
                    holderItem.itemList.setLayoutManager(new LinearLayoutManager(mContext));
                    holderItem.itemList.setAdapter(adapter);
                    holderItem.itemsLayout.setVisibility(View.VISIBLE);
                    if (!list.get(position)) {
                        if (totalItems.size() > 2) {
                            holderItem.moreText.setText(totalItems.size() - 2 + " MORE ITEMS");
                        } else {
                            holderItem.itemsLayout.setVisibility(View.GONE);
                        }

                    } else {
                        holderItem.moreText.setText(" SHOW LESS");
                    }


                } else {
                    OldProductCardAdapter adapter = new OldProductCardAdapter(mContext, totalItems, totalItems.size(), chatId, holderItem.totalAmount);
                    holderItem.itemList.setHasFixedSize(true);
                    holderItem.itemList.setLayoutManager(new LinearLayoutManager(mContext));
                    holderItem.itemList.setAdapter(adapter);
                    if (totalItems.size() > 1) {
                        holderItem.itemsLayout.setVisibility(View.VISIBLE);
                        if (!list.get(position)) {
                            if (totalItems.size() > 2) {
                                holderItem.moreText.setText(totalItems.size() - 2 + " MORE ITEMS");
                            } else {
                                holderItem.itemsLayout.setVisibility(View.GONE);
                            }

                        } else {
                            holderItem.moreText.setText(" SHOW LESS");
                        }
                    } else {
                        holderItem.itemsLayout.setVisibility(View.GONE);
                    }
                }


                holderItem.itemsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            if (!list.get(position)) {
                                list.set(position, true);
                                // Expanding here sets a read-only ItemsAdapter, which the rebind
                                // replaces with OldProductCardAdapter.
                                ItemsAdapter adapter = new ItemsAdapter(mContext, items.getItemConfirmation().getItems(), totalItems.size());
                                holderItem.itemList.setHasFixedSize(true);
                                holderItem.itemList.setLayoutManager(new LinearLayoutManager(mContext));
                                holderItem.itemList.setAdapter(adapter);
                                notifyItemChanged(position);
                                try {
                                    HashMap<String, String> values = new HashMap<>();
                                    values.put("name", ((LookupApplication) mContext.getApplicationContext()).getAccount().mName);
                                    values.put("username", ((LookupApplication) mContext.getApplicationContext()).getAccount().userId);
                                    values.put("Card type", "Product info card");
                                    values.put("Card  click", "Item details");
                                    new Analytics(mContext).recordEvent(mContext, "Card  click", "Card  click", values);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                holderItem.itemsLayout.setVisibility(View.VISIBLE);
                                holderItem.moreText.setText(totalItems.size() - 2 + " MORE ITEMS");
                            } else {
                                list.set(position, false);
                                List<Item> firstLoadn = totalItems.subList(0, 1);
                                ItemsAdapter adapter = new ItemsAdapter(mContext, firstLoadn, totalItems.size());
                                holderItem.itemList.setHasFixedSize(true);
                                holderItem.itemList.setLayoutManager(new LinearLayoutManager(mContext));
                                holderItem.itemList.setAdapter(adapter);
                                notifyItemChanged(position);
                                holderItem.itemsLayout.setVisibility(View.VISIBLE);
                                holderItem.moreText.setText(" SHOW LESS");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Confirmation actions appear only for cards that are not yet answered.
                holderItem.confirmLayout.setVisibility(View.VISIBLE);
            }
            // The amount is a string in the payload and is parsed to a double before formatting.
            holderItem.totalAmount.setText("" + AppUtils.formatNumber(Double.parseDouble(items.getItemConfirmation().getAmount())));
            holderItem.itemCount.setText(items.getItemConfirmation().getItems().size() + " Item(s) ");
            // Same avatar rule as for received text: the icon is hidden when the previous row is
            // received.
            if (position != 0) {
                mCursor.moveToPrevious();
                if (Integer.parseInt(mCursor.getString(INDEX_MESSAGE_TYPE)) == 2) {
                    holderItem.mShopIcon.setVisibility(View.GONE);
                } else {
                    holderItem.mShopIcon.setVisibility(View.VISIBLE);
                }
            }
            mCursor.moveToPosition(position);
            // Confirm sends a fixed chat line and records payment status 1 for this message id,
            // the value bind treats as answered. A failure in analytics is swallowed.
            holderItem.confirmText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMessage("I would like to confirm this order. ");
                    // The status is keyed by message_id, not by position.
                    DbHelper.paymentStatusUpdate(mContext, chatId, 1);
                    try {
                        HashMap<String, String> values = new HashMap<>();
                        values.put("name", ((LookupApplication) mContext.getApplicationContext()).getAccount().mName);
                        values.put("username", ((LookupApplication) mContext.getApplicationContext()).getAccount().userId);
                        values.put("Card type", "Product info card");
                        values.put("Card  click", "Confirm");
                        new Analytics(mContext).recordEvent(mContext, "Card  click", "Card  click", values);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Change asks for more options with a chat line and records the same status 1 that
            // Confirm records.
            holderItem.changeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        sendMessage("I'd like to see more options.");
                        DbHelper.paymentStatusUpdate(mContext, chatId, 1);
                        try {
                            HashMap<String, String> values = new HashMap<>();
                            values.put("name", ((LookupApplication) mContext.getApplicationContext()).getAccount().mName);
                            values.put("username", ((LookupApplication) mContext.getApplicationContext()).getAccount().userId);
                            values.put("Card type", "Product info card");
                            values.put("Card  click", "Show more");
                            new Analytics(mContext).recordEvent(mContext, "Card  click", "Card  click", values);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (
                            Exception e
                            )

                    {
                        e.printStackTrace();
                    }
                }
            });
        } else if (holder instanceof ViewHolderBooking) {
            final ViewHolderBooking holderItem = (ViewHolderBooking) holder;
            holderItem.mName.setText(mCursor.getString(INDEX_SHOP_NAME));
            holderItem.mDate.setText(mCursor.getString(INDEX_TIME));
            holderItem.mTime.setText(mCursor.getString(INDEX_BOOKING_DATE));
            if (!mCursor.getString(INDEX_SHOP_CATEGORY).isEmpty()) {
                Picasso.with(mContext)
                        .load(mCursor.getString(INDEX_SHOP_CATEGORY))
                        .into(holderItem.mCatIcon);
            }

            if (!mCursor.getString(INDEX_SHOP_PROFILE).isEmpty()) {
                Picasso.with(mContext)
                        .load("http://demandware.edgesuite.net/aahb_prd/on/demandware.static/-" +
                                "/Sites/default/dw86f363db/Motorola_US/moto-logo-200px.png")
                        .placeholder(R.drawable.avatar_contact)
                        .error(R.drawable.avatar_contact)
                        .transform(new RoundedTransformation())
                        .resizeDimen(R.dimen.small_avatar_size, R.dimen.small_avatar_size)
                        .centerCrop()
                        .into(holderItem.mIcon, new Callback.EmptyCallback() {
                            @Override
                            public void onSuccess() {

                            }
                        });
            } else {
                TextDrawable drawableCircle = TextDrawable.builder()
                        .buildRound(mCursor.getString(INDEX_SHOP_NAME).substring(0, 1), mColorGenerator.getColor(
                                mCursor.getString(INDEX_SHOP_NAME).substring(0, 1)));
                holderItem.mIcon.setImageDrawable(drawableCircle);
            }
        } else if (holder instanceof ViewHolderAddress) {
            final ViewHolderAddress holderItem = (ViewHolderAddress) holder;

            mCursor.moveToPosition(position);

            // Saved addresses come from the account table and are read again on every bind. The
            // card's own content supplies the title and, for a card raised from a shopping list,
            // that list's row position.
            final ArrayList<Address> mAddressList = getAddress();
            // getAddressValues never returns null, so address is safe to read even when the
            // content fails to parse.
            final Address address = getAddressValues(mCursor.getString(INDEX_CONTENT));
            final String chatId = mCursor.getString(INDEX_MESSAGE_ID);
            holderItem.addressTitle.setText(address.mTitleText);

            // Status 1 means an address was already confirmed, so both the confirm row and the add
            // row are hidden.
            if (Integer.parseInt(mCursor.getString(INDEX_PAYMENT_STATUS)) == 1) {
                holderItem.comfirmLayout.setVisibility(View.GONE);
                holderItem.addLayout.setVisibility(View.GONE);
            } else {
                holderItem.comfirmLayout.setVisibility(View.VISIBLE);
                holderItem.addLayout.setVisibility(View.VISIBLE);
            }

            // Shows saved addresses in a horizontal list, starting from the shared selection. A
            // tap stores the index in mSelectedAddressIndex and tells the adapter to highlight it.
            if (mAddressList != null && mAddressList.size() > 0) {
                // The adapter starts with the shared index highlighted; the two null arguments are
                // passed through as given.
                final AddressCardAdapter adapter = new AddressCardAdapter(mContext, mAddressList, mSelectedAddressIndex, null, null);
                holderItem.addressList.setHasFixedSize(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                holderItem.addressList.setLayoutManager(layoutManager);
                holderItem.addressList.setAdapter(adapter);
                holderItem.addressList.addOnItemTouchListener(new RecyclerItemClickListener(mContext, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int addressIndex) {
                        mSelectedAddressIndex = addressIndex;

                        adapter.selectAddress(addressIndex);
                    }
                }));
            }
            if (position != 0) {
                mCursor.moveToPrevious();
                if (Integer.parseInt(mCursor.getString(INDEX_MESSAGE_TYPE)) == 2) {
                    holderItem.mShopIcon.setVisibility(View.GONE);
                } else {
                    holderItem.mShopIcon.setVisibility(View.VISIBLE);
                }
            }
            mCursor.moveToPosition(position);
            holderItem.confirmText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both address actions need a phone number on the account. Without one, the
                    // verification dialog opens instead.
                    if (((LookupApplication) mContext.getApplicationContext()).getAccount().mPhoneNumber != null) {
                        if (mAddressList != null && mAddressList.size() != 0) {
                            // Announces the chosen address by its tag and records status 1 for
                            // this card. It also stores the address as JSON under
                            // delivery_address, the preference the item-list card checks before
                            // offering payment.
                            Address selectedAddress = mAddressList.get(mSelectedAddressIndex);
                            sendMessage("I'd like to get it delivered to " + selectedAddress.mTag + ".");
                            DbHelper.paymentStatusUpdate(mContext, chatId, 1);
                            String deliveryjson = new Gson().toJson(selectedAddress);
                            PreferenceGeneral.getInstance(mContext).addPreference("delivery_address", deliveryjson);
                            // When the card was raised for a shopping list, listPosition is taken
                            // as that list's cursor row: its message is read and parsed again, and
                            // payment options open with retryPayment set to false. The item-list
                            // card passes its own adapter position to DbHelper.addAddressCard.
                            if (address.isFromShoppingList) {
                                mCursor.moveToPosition(address.listPosition);
                                // This local chatId shadows the outer one and names the
                                // shopping-list message, not the address card.
                                String chatId = mCursor.getString(INDEX_MESSAGE_ID);
                                ShoppingList shoppingList = getListItem(mCursor.getString(INDEX_CONTENT));
                                // The cursor is left on the shopping-list row. Later binds and
                                // clicks move it again before reading.
                                chatScrollChange.showPaymentOptions(chatId, shoppingList, shoppingList.getTotal(), false, shoppingList.getPayment_methods());
                            }
                        } else {
                            AppUtils.showToast(mContext, mContext.getResources().getString(R.string.no_address));
                        }
                    }
                    else{
                        // The dialog is kept in currentDialog, replacing any earlier one.
                        currentDialog =new VerificationDialog((Activity) mContext, false, mTrueClient, null);
                        currentDialog.showVerificationDialog();
                    }
                }
            });

            // With a phone number, opens the location picker with the shop id, name and image in a
            // values bundle; without one, opens the verification dialog. The analytics event is
            // recorded in both cases.
            holderItem.addAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((LookupApplication) mContext.getApplicationContext()).getAccount().mPhoneNumber != null) {
                        try {
                            Intent i = new Intent(mContext, PIckLocationActivity.class);
                            Bundle b = new Bundle();
                            b.putString("shopId", mShopId);
                            b.putString("shopName", mShopName);
                            b.putString("shopImage", mShopImage);
                            i.putExtra("values", b);
                            IntentUtils.getInstance().startActivity(mContext, i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else{
                        currentDialog =new VerificationDialog((Activity) mContext, false, mTrueClient, null);
                        currentDialog.showVerificationDialog();
                    }
                    try {
                        HashMap<String, String> values = new HashMap<>();
                        values.put("name", ((LookupApplication) mContext.getApplicationContext()).getAccount().mName);
                        values.put("username", ((LookupApplication) mContext.getApplicationContext()).getAccount().userId);
                        values.put("Card type", "Address card");
                        values.put("Card  click", "Add address");
                        new Analytics(mContext).recordEvent(mContext, "Card  click", "Card  click", values);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }else if (holder instanceof ViewHolderShowMore) {
            final ViewHolderShowMore holderItem = (ViewHolderShowMore) holder;
            mCursor.moveToPosition(position);

            // Show-more card: getMoreItems wraps and parses the content. Status 1 hides every
            // action and list.
            final String chatId = mCursor.getString(INDEX_MESSAGE_ID);
            final ShowMore items = getMoreItems(mCursor.getString(INDEX_CONTENT));
            holderItem.addressTitle.setText("" + items.getShowMore().getText());
            if (Integer.parseInt(mCursor.getString(INDEX_PAYMENT_STATUS)) == 1) {
                holderItem.addLayout.setVisibility(View.GONE);
                holderItem.comfirmLayout.setVisibility(View.GONE);
                holderItem.addressList.setVisibility(View.GONE);
                holderItem.addressText.setVisibility(View.GONE);
            } else {
                holderItem.addLayout.setVisibility(View.VISIBLE);
                holderItem.comfirmLayout.setVisibility(View.VISIBLE);
                if (items.getShowMore() != null && items.getShowMore().getItems().size() > 0) {
                    // The suggestions list appears only when there are items. Its adapter receives
                    // the message id and the shop name and id.
                    showMoreCardsAdapter adapter = new showMoreCardsAdapter(mContext, items.getShowMore().getItems(), chatId, mShopName, mShopId);
                    holderItem.addressList.setHasFixedSize(true);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                    holderItem.addressList.setLayoutManager(layoutManager);
                    holderItem.addressList.setAdapter(adapter);
                } else {
                    // With no suggestions, only the add row stays visible.
                    holderItem.comfirmLayout.setVisibility(View.GONE);
                    holderItem.addressText.setVisibility(View.GONE);
                    holderItem.addressList.setVisibility(View.GONE);
                    if(Integer.parseInt(mCursor.getString(INDEX_PAYMENT_STATUS))!=1){
                        holderItem.addLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            if (position != 0) {
                mCursor.moveToPrevious();
                if (Integer.parseInt(mCursor.getString(INDEX_MESSAGE_TYPE)) == 2) {
                    holderItem.mShopIcon.setVisibility(View.GONE);
                } else {
                    holderItem.mShopIcon.setVisibility(View.VISIBLE);
                }
            }
            mCursor.moveToPosition(position);
            holderItem.confirmText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }else if (holder instanceof ViewHolderItemList) {
            // Shopping-list card: Gson parses the content into a ShoppingList.
            final ViewHolderItemList holderItem = (ViewHolderItemList) holder;

            mCursor.moveToPosition(position);
            final String chatId = mCursor.getString(INDEX_MESSAGE_ID);
            final ShoppingList shoppingList = getListItem(mCursor.getString(INDEX_CONTENT));
            // Becomes true when the checkout has a non-empty payment type. It is passed as
            // retryPayment when payment options open.
            Boolean checkoutStatus = false;
            if (shoppingList.getCheckout() != null && shoppingList.getCheckout().getPayment_type() != null
                    && !shoppingList.getCheckout().getPayment_type().isEmpty()) {
                checkoutStatus = true;
            }
            // The background and the waiting dots are reset first because only statuses 4 and 5
            // change them, and holders are recycled.
            holderItem.confirmLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_corner_place_order));
            holderItem.ldWaitingPayment.setVisibility(View.GONE);
            // Status 1 is a placed order. If the checkout lists order ids, the matching rows of
            // the orders table are shown in place of the shopping list.
            if (Integer.parseInt(mCursor.getString(INDEX_PAYMENT_STATUS)) == 1) {
                holderItem.confirmLayout.setVisibility(View.GONE);
                if(shoppingList.getCheckout() != null && shoppingList.getCheckout().getOrder_ids()!=null) {
                    // Builds one ? per id for a parameterised IN clause. Example: ids 12 and 15
                    // give the selection "id IN (?, ?)" with the arguments "12" and "15".
                    StringBuilder orderIdPlaceholders = new StringBuilder();
                    List<String> orderIdArgs = new ArrayList<String>();
                    for (Object orderId : shoppingList.getCheckout().getOrder_ids()) {
                        if (orderIdPlaceholders.length() > 0) {
                            orderIdPlaceholders.append(", ");
                        }
                        orderIdPlaceholders.append("?");
                        orderIdArgs.add(String.valueOf(orderId));
                    }
                    // Queries the orders provider for all columns in its default order.
                    Cursor cursor = mContext.getContentResolver().query(Tables.Orders.CONTENT_URI, null,
                            "id IN (" + orderIdPlaceholders + ")",
                            orderIdArgs.toArray(new String[orderIdArgs.size()]), null);
                    // With no matching rows, neither view is switched and the card keeps its
                    // current layout.
                    if (cursor != null && cursor.moveToFirst()) {
                        holderItem.rvOrderConfirmed.setHasFixedSize(true);
                        holderItem.rvOrderConfirmed.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(mContext));
                        // The nested orders adapter's scroll callback ignores its own position and
                        // pins this chat row instead. Its payment callback does nothing.
                        InboxOrdersAdapter inboxOrdersAdapter = new InboxOrdersAdapter(mContext, null, new ScrollChangeListener() {
                            @Override
                            public void showGivenPositionOnTop(int pos) {
                                chatScrollChange.showGivenPositionOnTop(position);
                            }

                            @Override
                            public void showPaymentOptions(String chatId, ShoppingList shoppingListId, Double totalAmount,
                                                           Boolean retryPayment, List<String> paymentMethods) {

                            }
                        }, "Chat");
                        holderItem.rvOrderConfirmed.setAdapter(inboxOrdersAdapter);
                        // The query cursor is handed to the nested adapter through
                        // changeOrdersCursor.
                        inboxOrdersAdapter.changeOrdersCursor(cursor);
                        holderItem.shoopingListViewRoot.setVisibility(View.GONE);
                        holderItem.llOrderPlaced.setVisibility(View.VISIBLE);
                    }
                }else{
                    // Status 1 without order ids shows the payment-done banner.
                    holderItem.rvPaymentDone.setVisibility(View.VISIBLE);
                    holderItem.llOrderPlaced.setVisibility(View.GONE);
                }

            } else if (Integer.parseInt(mCursor.getString(INDEX_PAYMENT_STATUS)) == 2) {
                // Status 2 offers to place the order again, with the retry text.
                holderItem.shoopingListViewRoot.setVisibility(View.VISIBLE);
                holderItem.llOrderPlaced.setVisibility(View.GONE);
                holderItem.rvPaymentDone.setVisibility(View.GONE);
                holderItem.confirmText.setText(mContext.getString(R.string.retry_place_order));
                holderItem.confirmLayout.setVisibility(View.VISIBLE);

            } else if(Integer.parseInt(mCursor.getString(INDEX_PAYMENT_STATUS)) == 3){
                // Status 3 shows the list with no button.
                holderItem.shoopingListViewRoot.setVisibility(View.VISIBLE);
                holderItem.llOrderPlaced.setVisibility(View.GONE);
                holderItem.rvPaymentDone.setVisibility(View.GONE);
                holderItem.confirmLayout.setVisibility(View.GONE);
            } else if(Integer.parseInt(mCursor.getString(INDEX_PAYMENT_STATUS)) == 4){
                // Status 4 shows a yellow waiting button with loading dots. Its label is also what
                // the click handler checks to ignore taps.
                holderItem.shoopingListViewRoot.setVisibility(View.VISIBLE);
                holderItem.llOrderPlaced.setVisibility(View.GONE);
                holderItem.rvPaymentDone.setVisibility(View.GONE);
                holderItem.confirmText.setText(mContext.getString(R.string.initiated_your_order));
                holderItem.confirmLayout.setVisibility(View.VISIBLE);
                holderItem.confirmLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_corner_place_order_yellow));
                holderItem.ldWaitingPayment.setVisibility(View.VISIBLE);
            } else if (Integer.parseInt(mCursor.getString(INDEX_PAYMENT_STATUS)) == 5) {
                // Status 5 shows a gray error button, also ignored by the click handler through
                // its label.
                holderItem.shoopingListViewRoot.setVisibility(View.VISIBLE);
                holderItem.llOrderPlaced.setVisibility(View.GONE);
                holderItem.rvPaymentDone.setVisibility(View.GONE);
                holderItem.confirmText.setText(mContext.getString(R.string.something_went_wrong));
                holderItem.confirmLayout.setVisibility(View.VISIBLE);
                holderItem.confirmLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_corner_place_order_gray));
                holderItem.ldWaitingPayment.setVisibility(View.GONE);
            }else {
                // Any other status, including 0, offers Place order.
                holderItem.shoopingListViewRoot.setVisibility(View.VISIBLE);
                holderItem.llOrderPlaced.setVisibility(View.GONE);
                holderItem.confirmText.setText(mContext.getString(R.string.place_order));
                holderItem.confirmLayout.setVisibility(View.VISIBLE);
                holderItem.rvPaymentDone.setVisibility(View.GONE);

            }
            List<Shipment> shipments = shoppingList.getShipments();
            // Shipment details are bound only while this position's expansion flag is false.
            if (shipments != null && shipments.size() > 0 && !list.get(position)) {
                // ShipmentsAdapter receives the whole list, the message id, false and null.
                ShipmentsAdapter adapter = new ShipmentsAdapter(mContext,shoppingList, chatId, false,null);
                holderItem.itemList.setHasFixedSize(true);
                holderItem.itemList.setLayoutManager(new LinearLayoutManager(mContext));
                holderItem.itemList.setAdapter(adapter);
                // The item count sums items across shipments. Example: shipments with 2 and 3
                // items show "5 Item(s) ".
                Long itemCount = 0L;
                for(Shipment shipment : shoppingList.getShipments()){
                    itemCount +=shipment.getItems().size();
                }
                // The total comes from the list's total field, not from summing the items.
                holderItem.totalAmount.setText(AppUtils.formatNumber(shoppingList.getTotal()));
                holderItem.itemCount.setText(itemCount + " Item(s) ");
                // Payment labels: a checkout payment type of COD shows only COD, and any other
                // type shows only online. Without a checkout, a single offered method picks one
                // label the same way, ignoring case, and any other count shows both.
                if(shoppingList.getCheckout() != null && shoppingList.getCheckout().getPayment_type() != null) {
                    if(shoppingList.getCheckout().getPayment_type().equals("COD")){
                        holderItem.tvtextCod.setVisibility(View.VISIBLE);
                        holderItem.tvtextOnline.setVisibility(View.GONE);
                    }else{
                        holderItem.tvtextCod.setVisibility(View.GONE);
                        holderItem.tvtextOnline.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(shoppingList.getPayment_methods().size() == 1 ){
                        if(shoppingList.getPayment_methods().get(0).equalsIgnoreCase("COD")){
                            holderItem.tvtextCod.setVisibility(View.VISIBLE);
                            holderItem.tvtextOnline.setVisibility(View.GONE);
                        }else{
                            holderItem.tvtextCod.setVisibility(View.GONE);
                            holderItem.tvtextOnline.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holderItem.tvtextCod.setVisibility(View.VISIBLE);
                        holderItem.tvtextOnline.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Same avatar rule, applied to both the list icon and the order icon. The cursor is
            // not moved back because nothing after this reads it.
            if (position != 0) {
                mCursor.moveToPrevious();
                if (Integer.parseInt(mCursor.getString(INDEX_MESSAGE_TYPE)) == 2) {
                    holderItem.mShopIcon.setVisibility(View.GONE);
                    holderItem.mShopIconOrder.setVisibility(View.GONE);
                } else {
                    holderItem.mShopIcon.setVisibility(View.VISIBLE);
                    holderItem.mShopIconOrder.setVisibility(View.VISIBLE);
                }
            }
            final Boolean finalCheckoutStatus = checkoutStatus;
            holderItem.confirmLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Decides by the button's current label, so taps while waiting (status 4) or
                    // after an error (status 5) do nothing.
                    String btnText = holderItem.confirmText.getText().toString();
                    if(!btnText.equals(mContext.getString(R.string.initiated_your_order)) && !btnText.equals(mContext.getString(R.string.something_went_wrong))) {
                        if (PreferenceGeneral.getInstance(mContext).getString("delivery_address", "").isEmpty()) {
                            // With no stored delivery address, an address card is requested for
                            // this position, with true as the flag.
                            DbHelper.addAddressCard(mContext, position, true);
                        } else {

                            // Otherwise payment options open for this list with its total, the
                            // checkout flag and the offered methods.
                            chatScrollChange.showPaymentOptions(chatId, shoppingList, shoppingList.getTotal(), finalCheckoutStatus, shoppingList.getPayment_methods());
                        }
                    }
                }
            });
            // Same action as Change on the old product card.
            holderItem.changeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        sendMessage("I'd like to see more options.");
                        DbHelper.paymentStatusUpdate(mContext, chatId, 1);
                        try {
                            HashMap<String, String> values = new HashMap<>();
                            values.put("name", ((LookupApplication) mContext.getApplicationContext()).getAccount().mName);
                            values.put("username", ((LookupApplication) mContext.getApplicationContext()).getAccount().userId);
                            values.put("Card type", "Product info card");
                            values.put("Card  click", "Show more");
                            new Analytics(mContext).recordEvent(mContext, "Card  click", "Card  click", values);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
        else if (holder instanceof ViewHolderPayment) {

            mCursor.moveToPosition(position);
            final ViewHolderPayment holderItem = (ViewHolderPayment) holder;
            // Payment card: PaymentItem needs total_amount, order_id, card_title and
            // payment_options in the content.
            final ItemCart mItem = PaymentItem(mCursor.getString(INDEX_CONTENT));
            holderItem.chatText.setText(mItem.mDescription);
            setTime(mCursor.getLong(INDEX_TIME), holderItem.chatTime);
            final String chatId = mCursor.getString(INDEX_MESSAGE_ID);
            holderItem.paymentAmount.setText(AppUtils.formatNumber(mItem.mTotalAmount));
            // Status 1 shows success, 2 shows failure with a retry footer, and anything else shows
            // the pay footer with buttons chosen by the options.
            if (Integer.parseInt(mCursor.getString(INDEX_PAYMENT_STATUS)) == 1) {
                holderItem.mPaymentFooter.setVisibility(View.GONE);
                holderItem.mLayoutStatus.setVisibility(View.VISIBLE);
                holderItem.mPaymentStatusImag.setImageResource(R.drawable.ic_gen_payment_success);
                // The newline splits the status text over two lines.
                holderItem.mPaymentStatusText.setText("Order \nConfirmed");
                holderItem.mPaymentFooterRetry.setVisibility(View.GONE);
            }
            else if(Integer.parseInt(mCursor.getString(INDEX_PAYMENT_STATUS)) == 2){
                holderItem.mPaymentFooter.setVisibility(View.GONE);
                holderItem.mLayoutStatus.setVisibility(View.VISIBLE);
                holderItem.mPaymentStatusImag.setImageResource(R.drawable.ic_gen_payment_failed);
                holderItem.mPaymentStatusText.setText("Payment \nFailed");
                holderItem.mPaymentFooterRetry.setVisibility(View.VISIBLE);
            }else  {
                holderItem.mPaymentFooter.setVisibility(View.VISIBLE);
                holderItem.mLayoutStatus.setVisibility(View.GONE);
                // Exactly two options show both buttons. Otherwise the first option decides: COD
                // shows only skip and ONLINE shows only pay. Values are trimmed before comparing.
                if (mItem.paymentOptions.size() == 2) {
                    holderItem.paymentText.setVisibility(View.VISIBLE);
                    holderItem.skipText.setVisibility(View.VISIBLE);
                } else if (mItem.paymentOptions.get(0).toString().trim().equals("COD")) {
                    holderItem.paymentText.setVisibility(View.GONE);
                    holderItem.skipText.setVisibility(View.VISIBLE);
                } else if (mItem.paymentOptions.get(0).toString().trim().equals("ONLINE")) {
                    holderItem.paymentText.setVisibility(View.VISIBLE);
                    holderItem.skipText.setVisibility(View.GONE);
                }
                holderItem.mPaymentFooterRetry.setVisibility(View.GONE);
            }

            // Retry only brings the pay footer back; it writes no status.
            holderItem.mPaymentFooterRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holderItem.mPaymentFooter.setVisibility(View.VISIBLE);
                    holderItem.mPaymentFooterRetry.setVisibility(View.GONE);
                }
            });

            holderItem.paymentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bill is fetched off the main thread. onPostExecute, on the main thread,
                    // then starts the payment flow with the order id, amount, message id, fetched
                    // bill and user id.
                    AsyncTask<Void, Void, Void> getOlaMoneyBill = new AsyncTask<Void, Void, Void>() {

                        JSONObject billJsonObject = null;

                        @Override
                        protected Void doInBackground(Void... params) {
                            // billJsonObject holds whatever the Api call returned, null included,
                            // and is passed on as is.
                            billJsonObject = Api.getOlaMoneyBill(mContext, mItem.mId);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {

                            super.onPostExecute(aVoid);
                            PaymentFlowManager.payTMWithdraw((Activity) mContext, mItem.mId + "", mItem.mTotalAmount + "", chatId, billJsonObject, new PaymentStatusCallbackListener(), ((LookupApplication) mContext.getApplicationContext()).getAccount().userId);

                        }
                    };
                    // The toast appears before the fetch starts.
                    Toast.makeText(mContext, "Redirecting to payment...", Toast.LENGTH_SHORT).show();

                    getOlaMoneyBill.execute();

                    try {
                        HashMap<String, String> values = new HashMap<>();
                        values.put("name", ((LookupApplication) mContext.getApplicationContext()).getAccount().mName);
                        values.put("username", ((LookupApplication) mContext.getApplicationContext()).getAccount().userId);
                        values.put("Card type", "Payment card");
                        values.put("Card  click", "ONLINE");
                        new Analytics(mContext).recordEvent(mContext, "Card  click", "Card  click", values);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            holderItem.skipText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Skip pays by COD. A non-cancelable progress dialog blocks input until the
                    // update returns. The dialog is held in an adapter field, so a later tap
                    // replaces the reference.
                    mProgressDialog = new ProgressDialog(mContext);
                    mProgressDialog.setMessage("Updating please wait...");
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.show();
                    PaymentUIController.updatePaymentType(mContext, new UpdatePaymentTypeResponsePayment(), mItem.mId + "", "COD", new PaymentIResultListener<UpdatePaymentTypeResponsePayment>() {
                        @Override
                        public void onResult(UpdatePaymentTypeResponsePayment result) {

                            try {
                                if (mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                // The body is parsed first, so a body that is not JSON throws into
                                // the catch and neither status is written. A JSON body with code
                                // 200 records status 1, and any other code records status 2.
                                new JSONObject(result.responseContent);
                                if (result.responseCode == 200) {
                                    Toast.makeText(mContext, "Succes", Toast.LENGTH_SHORT).show();
                                    DbHelper.paymentStatusUpdate(mContext, chatId, 1);
                                } else {
                                    DbHelper.paymentStatusUpdate(mContext, chatId, 2);
                                    Toast.makeText(mContext, "Something went wrong", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Log.e("lookup", "error", e);
                            }
                        }
                    });

                    try {
                        HashMap<String, String> values = new HashMap<>();
                        values.put("name", ((LookupApplication) mContext.getApplicationContext()).getAccount().mName);
                        values.put("username", ((LookupApplication) mContext.getApplicationContext()).getAccount().userId);
                        values.put("Card type", "Payment card");
                        values.put("Card  click", "COD");
                        new Analytics(mContext).recordEvent(mContext, "Card  click", "Card  click", values);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * Needs the context to be a DemoHome. It swaps an InboxFragmentOrders holding order_id into
     * the given container and commits without a back-stack entry, so Back does not undo the swap.
     */
    private void setOrdersFragment(int frameLayout, String orderId) {
        DemoHome demoHome = (DemoHome) mContext;
        FragmentManager fragmentManager = demoHome.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("order_id", orderId);
        InboxFragmentOrders inboxFragmentOrders = new InboxFragmentOrders();
        inboxFragmentOrders.setArguments(bundle);
        fragmentTransaction.replace(frameLayout, inboxFragmentOrders);
        fragmentTransaction.disallowAddToBackStack();
        fragmentTransaction.commit();
    }

    /**
     * Zero for a null or closed cursor, so the list shows empty instead of reading a closed
     * cursor.
     */
    @Override
    public int getItemCount() {
        return (mCursor != null && !mCursor.isClosed()) ? mCursor.getCount() : 0;
    }

    /**
     * Flips one position in the selection set and binds that row again so its activated state
     * updates.
     */
    public void toggleSelection(int pos, boolean mode) {
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    /**
     * Empties the set and binds every row again.
     */
    public void clearSelections() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * Returns the message text of selected rows whose content_type is 0, in ascending position
     * order because SparseBooleanArray keeps its keys sorted. Image, location and card rows are
     * skipped. It moves the shared cursor. Example: if positions 7 and 2 are selected and only 2
     * is plain text, the result has one element.
     */
    public List<String> getSelectedItems() {
        List<String> items = new ArrayList<String>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); ++i) {
            mCursor.moveToPosition(selectedItems.keyAt(i));
            if (Integer.parseInt(mCursor.getString(INDEX_CONTENT_TYPE)) == 0) {
                items.add(mCursor.getString(INDEX_CONTENT));
            }
        }
        return items;
    }

    /**
     * Decodes a row from two or three columns. message_type 1 is outgoing and 2 incoming; with
     * content_type 0 that gives text, 1 an image and 2 a location, and incoming -1 is also text.
     * content_type 3 is a card chosen by card_type: 0 payment, 1 current order, 4 recommendation
     * (sent-text layout), 5 old item list, 6 address, 7 show more, 8 item list. Anything else, or
     * any column that fails Integer.parseInt, including null, yields MESSAGE_TYPE_NULL.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType;
        try {
            // Moves the shared cursor, so bind must move it again before reading.
            mCursor.moveToPosition(position);
            viewType = (mCursor.getString(INDEX_MESSAGE_TYPE) != null && Integer.parseInt(mCursor.getString(INDEX_MESSAGE_TYPE)) == 1 && Integer.parseInt(mCursor.getString(INDEX_CONTENT_TYPE)) == 0) ? MESSAGE_TYPE_TEXT_SEND : (mCursor.getString(INDEX_MESSAGE_TYPE) != null && Integer.parseInt(mCursor.getString(INDEX_MESSAGE_TYPE)) == 2 && Integer.parseInt(mCursor.getString(INDEX_CONTENT_TYPE)) == 0) ? MESSAGE_TYPE_TEXT_RECIEVED : (mCursor.getString(INDEX_MESSAGE_TYPE) != null && Integer.parseInt(mCursor.getString(INDEX_MESSAGE_TYPE)) == 2 && Integer.parseInt(mCursor.getString(INDEX_CONTENT_TYPE)) == -1) ? MESSAGE_TYPE_TEXT_RECIEVED : (mCursor.getString(INDEX_MESSAGE_TYPE) != null && Integer.parseInt(mCursor.getString(INDEX_MESSAGE_TYPE)) == 1 && Integer.parseInt(mCursor.getString(INDEX_CONTENT_TYPE)) == 1) ? MESSAGE_TYPE_IMAGE_SEND : (mCursor.getString(INDEX_MESSAGE_TYPE) != null && Integer.parseInt(mCursor.getString(INDEX_MESSAGE_TYPE)) == 2 && Integer.parseInt(mCursor.getString(INDEX_CONTENT_TYPE)) == 1) ? MESSAGE_TYPE_IMAGE_RECIEVED : (mCursor.getString(INDEX_MESSAGE_TYPE) != null && Integer.parseInt(mCursor.getString(INDEX_MESSAGE_TYPE)) == 1 && Integer.parseInt(mCursor.getString(INDEX_CONTENT_TYPE)) == 2) ? MESSAGE_TYPE_LOCATION_SEND : (mCursor.getString(INDEX_MESSAGE_TYPE) != null && Integer.parseInt(mCursor.getString(INDEX_MESSAGE_TYPE)) == 2 && Integer.parseInt(mCursor.getString(INDEX_CONTENT_TYPE)) == 2) ? MESSAGE_TYPE_LOCATION_RECIEVED
                    : (mCursor.getString(INDEX_CONTENT_TYPE) != null && Integer.parseInt(mCursor.getString(INDEX_CONTENT_TYPE)) == 3 && Integer.parseInt(mCursor.getString(INDEX_CARD_TYPE)) == 0) ? MESSAGE_TYPE_PAYMENT :
                            (mCursor.getString(INDEX_CONTENT_TYPE) != null && Integer.parseInt(mCursor.getString(INDEX_CONTENT_TYPE)) == 3 && Integer.parseInt(mCursor.getString(INDEX_CARD_TYPE)) == 4) ? MESSAGE_TYPE_TEXT_SEND :
                                    (mCursor.getString(INDEX_CONTENT_TYPE) != null && Integer.parseInt(mCursor.getString(INDEX_CONTENT_TYPE)) == 3 && Integer.parseInt(mCursor.getString(INDEX_CARD_TYPE)) == 1) ? MESSAGE_TYPE_CURRENT_ORDER :
                                            (mCursor.getString(INDEX_CONTENT_TYPE) != null && Integer.parseInt(mCursor.getString(INDEX_CONTENT_TYPE)) == 3 && Integer.parseInt(mCursor.getString(INDEX_CARD_TYPE)) == 6) ? MESSAGE_TYPE_ADDRESS :
                                                    (mCursor.getString(INDEX_CONTENT_TYPE) != null && Integer.parseInt(mCursor.getString(INDEX_CONTENT_TYPE)) == 3 && Integer.parseInt(mCursor.getString(INDEX_CARD_TYPE)) == 8) ? MESSAGE_TYPE_ITEM_LIST :
                                                            (mCursor.getString(INDEX_CONTENT_TYPE) != null && Integer.parseInt(mCursor.getString(INDEX_CONTENT_TYPE)) == 3 && Integer.parseInt(mCursor.getString(INDEX_CARD_TYPE)) == 7) ? MESSAGE_TYPE_SHOW_MORE :
                                                                    (mCursor.getString(INDEX_CONTENT_TYPE) != null && Integer.parseInt(mCursor.getString(INDEX_CONTENT_TYPE)) == 3 && Integer.parseInt(mCursor.getString(INDEX_CARD_TYPE)) == 5)? MESSAGE_TYPE_ITEM_LIST_OLD
                                                                            : MESSAGE_TYPE_NULL;
        } catch (Exception e) {
            e.printStackTrace();
            // A parse failure falls back to the empty layout instead of crashing the list.
            viewType = MESSAGE_TYPE_NULL;
        }
        return viewType;
    }

    /**
     * Both instants are formatted and parsed again in GMT, and the day difference counts whole
     * 24-hour periods by integer division, not calendar days. Example: 30 hours ago gives 1 and
     * YESTERDAY, 50 hours gives 2 and a date, 23 hours gives 0 and a clock time. A future
     * timestamp also shows a clock time. The date and clock formats use the device time zone.
     */
    private void setTime(long pDate, TextView time) {

        Date date = new Date(pDate);
        // The round trip through this seconds-resolution pattern drops milliseconds from both
        // instants.
        DateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        DateFormat yearFormat = new SimpleDateFormat("yyyy/MM/dd");
        DateFormat hourFormat = new SimpleDateFormat("hh:mm a");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String formatted = format.format(date);

        Calendar c = Calendar.getInstance();
        String formattedDate = format.format(c.getTime());

        try {
            Date d1 = format.parse(formattedDate);
            Date d2 = format.parse(formatted);
            // 1000*60*60*24 is 86,400,000, which fits in an int.
            int diffInDays = (int) ((d1.getTime() - d2.getTime()) / (1000 * 60 * 60 * 24));

            if (diffInDays > 0) {
                if (diffInDays == 1) {
                    time.setText("YESTERDAY");
                } else {
                    time.setText(yearFormat.format(date));
                }
            } else {
                time.setText(hourFormat.format(date));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holder for outgoing text and recommendation rows. Its image view shows a local thumbnail
     * when the row has a local path.
     */
    class ViewHolderSent extends ViewHolder {
        TextView chatText, chatTime;
        ImageView chatImage, chatStatus;

        public ViewHolderSent(View itemView) {
            super(itemView);
            chatText = (TextView) itemView.findViewById(R.id.chat_content);
            this.chatTime = (TextView) itemView.findViewById(R.id.chat_time);
            chatImage = (ImageView) itemView.findViewById(R.id.chat_image);
            this.chatStatus = (ImageView) itemView.findViewById(R.id.chat_status);

        }
    }

    /**
     * Adds the avatar and the session divider line used for content type -1.
     */
    class ViewHolderRecieved extends ViewHolder {
        TextView chatText, chatTime;
        ImageView mShopIcon, chatImage, chatStatus;
        View mSessionDivider;

        public ViewHolderRecieved(View itemView) {
            super(itemView);
            chatText = (TextView) itemView.findViewById(R.id.chat_content);
            chatTime = (TextView) itemView.findViewById(R.id.chat_time);
            this.mShopIcon = (ImageView) itemView.findViewById(R.id.shop_icon);
            chatImage = (ImageView) itemView.findViewById(R.id.chat_image);
            this.chatStatus = (ImageView) itemView.findViewById(R.id.chat_status);
            mSessionDivider = itemView.findViewById(R.id.sessionLine);


        }
    }

    class ViewHolderImageRecieved extends ViewHolder {
        TextView chatText;
        TextView chatTime;
        ImageView mShopIcon;

        ImageView chatImage, chatStatus;

        public ViewHolderImageRecieved(View itemView) {
            super(itemView);
            chatText = (TextView) itemView.findViewById(R.id.chat_content);
            this.chatTime = (TextView) itemView.findViewById(R.id.chat_time);
            this.mShopIcon = (ImageView) itemView.findViewById(R.id.shop_icon);
            chatImage = (ImageView) itemView.findViewById(R.id.chat_image);
            this.chatStatus = (ImageView) itemView.findViewById(R.id.chat_status);
        }
    }

    class ViewHolderImageSent extends ViewHolder {
        TextView chatText;
        TextView chatTime;
        ImageView chatImage, chatStatus;

        public ViewHolderImageSent(View itemView) {
            super(itemView);
            chatText = (TextView) itemView.findViewById(R.id.chat_content);
            this.chatTime = (TextView) itemView.findViewById(R.id.chat_time);
            chatImage = (ImageView) itemView.findViewById(R.id.chat_image);
            this.chatStatus = (ImageView) itemView.findViewById(R.id.chat_status);
        }
    }

    /**
     * Collapsible order card. The top container is bound from the message, while the bottom
     * container's fields and item list are filled by setupUI after a fetch.
     */
    class ViewHolderCurrentOrder extends ViewHolder {
        TextView name, status, items, reorder, TotalAmount,amount,deliveryCharge,payableAmount,
                paymentType,deliveryPartner,orderId,addressText,addressTag;
        ImageView iconStatus, imgBusiness;
        RelativeLayout topContainer, bottomContainer;
        RecyclerView itemList;

        public ViewHolderCurrentOrder(View itemView) {
            super(itemView);
            this.name = (TextView) itemView.findViewById(R.id.textName);
            this.status = (TextView) itemView.findViewById(R.id.textStatus);
            this.items = (TextView) itemView.findViewById(R.id.textItems);
            this.reorder = (TextView) itemView.findViewById(R.id.textReorder);
            this.TotalAmount = (TextView) itemView.findViewById(R.id.textAmount);
            this.iconStatus = (ImageView) itemView.findViewById(R.id.imageStatus);
            this.imgBusiness = (ImageView) itemView.findViewById(R.id.nb_business_photo);
            this.topContainer = (RelativeLayout) itemView.findViewById(R.id.layout_top_container);
            this.bottomContainer = (RelativeLayout) itemView.findViewById(R.id.place_order_layout);
            this.itemList = (RecyclerView) itemView.findViewById(R.id.itemList);
            this.amount = (TextView) itemView.findViewById(R.id.textTotalPrice);
            this.deliveryCharge = (TextView) itemView.findViewById(R.id.textDeliveryCharge);
            this.payableAmount = (TextView) itemView.findViewById(R.id.textTotalPayable);
            this.paymentType = (TextView) itemView.findViewById(R.id.textPaymentType);
            this.deliveryPartner = (TextView) itemView.findViewById(R.id.textDeliveryPartner);
            this.orderId = (TextView) itemView.findViewById(R.id.textOrderId);
            this.addressText = (TextView) itemView.findViewById(R.id.textAddress);
            this.addressTag = (TextView)itemView.findViewById(R.id.textAddressTitle);
        }
    }

    class ViewHolderOrder extends ViewHolder {
        TextView mName;
        TextView mDate;
        TextView mAmount;
        ImageView mIcon, mCatIcon;

        public ViewHolderOrder(View itemView) {
            super(itemView);
            this.mName = (TextView) itemView.findViewById(R.id.ibo_contact_name);
            this.mDate = (TextView) itemView.findViewById(R.id.ibo_date_textView);
            mAmount = (TextView) itemView.findViewById(R.id.ibo_amount_text);
            mIcon = (ImageView) itemView.findViewById(R.id.ibo_contact_photo);
            mCatIcon = (ImageView) itemView.findViewById(R.id.ibo_category_imageView);
        }
    }

    class ViewHolderBooking extends ViewHolder {
        TextView mName;
        TextView mDate, mTime;
        ImageView mIcon, mCatIcon;

        public ViewHolderBooking(View itemView) {
            super(itemView);
            this.mName = (TextView) itemView.findViewById(R.id.ibo_contact_name);
            this.mDate = (TextView) itemView.findViewById(R.id.ibo_date_textView);
            mTime = (TextView) itemView.findViewById(R.id.ibo_msg_booking_time);
            mIcon = (ImageView) itemView.findViewById(R.id.ibo_contact_photo);
            mCatIcon = (ImageView) itemView.findViewById(R.id.ibo_category_imageView);
        }
    }

    /**
     * mPaymentFooter holds the pay and skip buttons, mPaymentFooterRetry the retry button, and
     * mLayoutStatus the result icon and text.
     */
    class ViewHolderPayment extends ViewHolder {
        TextView chatText, skipText, paymentText, paymentAmount, chatTime, mPaymentStatusText;
        ImageView chatImage, chatStatus, mPaymentStatusImag;
        RelativeLayout mPaymentFooter, mPaymentFooterRetry;
        LinearLayout mLayoutStatus;

        public ViewHolderPayment(View itemView) {
            super(itemView);
            chatText = (TextView) itemView.findViewById(R.id.title);
            this.chatTime = (TextView) itemView.findViewById(R.id.chat_time);
            skipText = (TextView) itemView.findViewById(R.id.textSkipPayment);
            paymentText = (TextView) itemView.findViewById(R.id.textPayment);
            paymentAmount = (TextView) itemView.findViewById(R.id.textAmount);
            chatImage = (ImageView) itemView.findViewById(R.id.chat_image);
            this.chatStatus = (ImageView) itemView.findViewById(R.id.chat_status);
            mPaymentFooter = (RelativeLayout) itemView.findViewById(R.id.paymentFooter);
            mLayoutStatus = (LinearLayout) itemView.findViewById(R.id.layoutPaymentStatus);
            mPaymentStatusImag = (ImageView) itemView.findViewById(R.id.imgPaymentStatus);
            mPaymentFooterRetry = (RelativeLayout) itemView.findViewById(R.id.paymentFooterRetry);
            mPaymentStatusText = (TextView) itemView.findViewById(R.id.textPaymentStatus);
        }
    }

    /**
     * Placeholder for rows with an unknown view type; it binds nothing.
     */
    class ViewHolderEmpty extends ViewHolder {

        public ViewHolderEmpty(View itemView) {
            super(itemView);
        }
    }


    /**
     * Address card holder: addressList is the horizontal list of saved addresses, comfirmLayout
     * the confirm row and addLayout the add-address row.
     */
    class ViewHolderAddress extends ViewHolder {
        TextView addressTitle, changeText, confirmText, addAddress;
        RelativeLayout comfirmLayout, addLayout,rlParent;
        RecyclerView addressList;
        ImageView mShopIcon;

        public ViewHolderAddress(View itemView) {
            super(itemView);
            addressTitle = (TextView) itemView.findViewById(R.id.chat_address_title);
            changeText = (TextView) itemView.findViewById(R.id.textChange);
            confirmText = (TextView) itemView.findViewById(R.id.textConfirm);
            addAddress = (TextView) itemView.findViewById(R.id.textAddAddress);
            comfirmLayout = (RelativeLayout) itemView.findViewById(R.id.layout_confirm_address);
            addLayout = (RelativeLayout) itemView.findViewById(R.id.layout_add_new_address);
            addressList = (RecyclerView) itemView.findViewById(R.id.addressList);
            mShopIcon = (ImageView) itemView.findViewById(R.id.shop_icon);
            rlParent = (RelativeLayout) itemView.findViewById(R.id.auto_message_layout);
        }
    }

    class ViewHolderShowMore extends ViewHolder {
        TextView addressTitle, addressText, changeText, confirmText, addAddress;
        RelativeLayout comfirmLayout, addLayout;
        RecyclerView addressList;
        ImageView mShopIcon;

        public ViewHolderShowMore(View itemView) {
            super(itemView);
            addressTitle = (TextView) itemView.findViewById(R.id.chat_address_title);
            addressText = (TextView) itemView.findViewById(R.id.chat_content);
            changeText = (TextView) itemView.findViewById(R.id.textChange);
            confirmText = (TextView) itemView.findViewById(R.id.textConfirm);
            addAddress = (TextView) itemView.findViewById(R.id.textAddAddress);
            // In this holder comfirmLayout is bound to layout_add_new_address and addLayout to
            // layout_confirm_address, the reverse of ViewHolderAddress.
            comfirmLayout = (RelativeLayout) itemView.findViewById(R.id.layout_add_new_address);
            addLayout = (RelativeLayout) itemView.findViewById(R.id.layout_confirm_address);
            addressList = (RecyclerView) itemView.findViewById(R.id.addressList);
            mShopIcon = (ImageView) itemView.findViewById(R.id.shop_icon);
        }
    }


    /**
     * Shopping-list card holder. shoopingListViewRoot holds the shipments view, llOrderPlaced with
     * rvOrderConfirmed replaces it once orders exist, rvPaymentDone is the done banner, and
     * confirmLayout is the main action button, with ldWaitingPayment shown while waiting.
     */
    class ViewHolderItemList extends ViewHolder {
        TextView Title, deliveryText, deliveryTime, itemCount, totalAmount, onlinePartner, changeText,
                confirmText, tvtextOnline, tvtextCod;
        RecyclerView itemList;
        RelativeLayout confirmLayout, rvPaymentDone, shoopingListViewRoot;
        ImageView mShopIcon, mShopIconOrder;
        LoadingDots ldWaitingPayment;
        RelativeLayout llOrderPlaced;
        RecyclerView rvOrderConfirmed;

        public ViewHolderItemList(View itemView) {
            super(itemView);
            this.Title = (TextView) itemView.findViewById(R.id.title);
            itemList = (RecyclerView) itemView.findViewById(R.id.shipments_view);
            deliveryText = (TextView) itemView.findViewById(R.id.textDelCharge);
            deliveryTime = (TextView) itemView.findViewById(R.id.textDelTime);
            itemCount = (TextView) itemView.findViewById(R.id.text_item_count);
            totalAmount = (TextView) itemView.findViewById(R.id.text_total_amount);
            onlinePartner = (TextView) itemView.findViewById(R.id.textOnlinePartner);
            changeText = (TextView) itemView.findViewById(R.id.textChange);
            confirmText = (TextView) itemView.findViewById(R.id.textConfirm);
            tvtextOnline = (TextView) itemView.findViewById(R.id.textOnline);
            tvtextCod = (TextView) itemView.findViewById(R.id.textCod);
            confirmLayout = (RelativeLayout) itemView.findViewById(R.id.layout_add_new_address);
            rvPaymentDone = (RelativeLayout) itemView.findViewById(R.id.layout_payment_done);
            shoopingListViewRoot = (RelativeLayout) itemView.findViewById(R.id.auto_message_layout);
            mShopIcon = (ImageView) itemView.findViewById(R.id.shop_icon);
            mShopIconOrder = (ImageView) itemView.findViewById(R.id.shop_icon_order);
            ldWaitingPayment = (LoadingDots) itemView.findViewById(R.id.payment_waiting);
            llOrderPlaced = (RelativeLayout) itemView.findViewById(R.id.order_placed);
            rvOrderConfirmed = (RecyclerView) itemView.findViewById(R.id.order_confirmed_layout);
        }
    }

    /**
     * Holder for the old product card. itemsLayout is the more/less toggle and moreText its label.
     */
    private class ViewHolderItemListOld extends ViewHolder {
        TextView Title, deliveryText, deliveryTime, itemCount, totalAmount, onlinePartner, changeText, confirmText, moreText;
        RecyclerView itemList;
        RelativeLayout confirmLayout,itemsLayout;
        ImageView mShopIcon;

        public ViewHolderItemListOld(View itemView) {
            super(itemView);
            this.Title = (TextView) itemView.findViewById(R.id.title);
            itemList = (RecyclerView) itemView.findViewById(R.id.item_content);
            deliveryText = (TextView) itemView.findViewById(R.id.textDelCharge);
            deliveryTime = (TextView) itemView.findViewById(R.id.textDelTime);
            itemCount = (TextView) itemView.findViewById(R.id.textItemCount);
            totalAmount = (TextView) itemView.findViewById(R.id.textTotalAmount);
            onlinePartner = (TextView) itemView.findViewById(R.id.textOnlinePartner);
            changeText = (TextView) itemView.findViewById(R.id.textChange);
            confirmText = (TextView) itemView.findViewById(R.id.textConfirm);
            confirmLayout = (RelativeLayout) itemView.findViewById(R.id.layoutConfirmation);
            itemsLayout = (RelativeLayout) itemView.findViewById(R.id.layoutItemsDummy);
            mShopIcon = (ImageView) itemView.findViewById(R.id.shop_icon);
            moreText = (TextView) itemView.findViewById(R.id.textMoreItems);
        }
    }

    /**
     * total_amount and order_id are required, and getInt truncates a decimal total such as 99.5 to
     * 99. The name, icons and count are optional and default to empty or 0. Any JSONException
     * yields null.
     */
    private ItemCart getOderItem(String contentData) {
        ItemCart mCart = null;
        try {
            JSONObject orderObj = new JSONObject(contentData);
            L.e("Json order ", orderObj.toString());
            mCart = new ItemCart();
            mCart.mTotalAmount = orderObj.getInt("total_amount");
            mCart.mName = orderObj.optString("business_name");
            mCart.mCategoryIconUrl = orderObj.optString("category_icon");
            mCart.mBusinessImage = orderObj.optString("business_icon");
            L.e("Business image", orderObj.optString("business_icon"));
            mCart.mItemsCount = orderObj.optInt("items_count");
            mCart.mId = orderObj.getLong("order_id");
        } catch (JSONException e) {
            e.printStackTrace();
            mCart = null;
        }
        return mCart;
    }

    /**
     * Gson maps the whole payload. Malformed JSON is printed and null is returned.
     */
    private ShoppingList getListItem(String contentData) {
        ShoppingList mList = null;
        try {
            mList = new Gson().fromJson(contentData, ShoppingList.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mList;
    }
    /**
     * Wraps the payload as the value of an ItemConfirmation key so Gson can map it onto the
     * ItemConfirmation wrapper, which callers unwrap with getItemConfirmation. Any failure returns
     * null.
     */
    private ItemConfirmation getListItemOldProductCard(String contentData) {
        ItemConfirmation mList = null;
        try {
            L.e("contentData",contentData);
            JSONObject jo = new JSONObject();
            jo.putOpt("ItemConfirmation",new JSONObject(contentData));
            mList = new Gson().fromJson(jo.toString(), ItemConfirmation.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mList;
    }
    /**
     * Same wrapping, under the key show_more, read back through getShowMore. Any failure returns
     * null.
     */
    private ShowMore getMoreItems(String contentData) {
        ShowMore mList = null;
        try {
            L.e("contentData",contentData);
            JSONObject jo = new JSONObject();
            jo.putOpt("show_more",new JSONObject(contentData));
            mList = new Gson().fromJson(jo.toString(), ShowMore.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mList;
    }
    /**
     * All four fields are required, and any missing one yields null. Options are copied into
     * paymentOptions in payload order, which the payment branch relies on when it checks the first
     * option.
     */
    private ItemCart PaymentItem(String contentData) {
        ItemCart mCart = null;
        try {
            JSONObject orderObj = new JSONObject(contentData);
            mCart = new ItemCart();
            mCart.mTotalAmount = orderObj.getInt("total_amount");
            mCart.mId = orderObj.getLong("order_id");
            mCart.mDescription = orderObj.getString("card_title");
            JSONArray options = orderObj.getJSONArray("payment_options");
            for (int i = 0; i < options.length(); i++) {
                mCart.paymentOptions.add(options.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mCart = null;
        }
        return mCart;
    }

    private String getRecommendationOrder(String order) {
        String content = "";
        StringBuilder orderText = new StringBuilder();
        try {
            JSONObject object = new JSONObject(order);
            Recommendations reco = new Gson().fromJson(object.toString(), Recommendations.class);
            if (reco.order_type.equals("STANDARD")) {

                for (int i = 0; i < reco.items.size(); i++) {
                    ShoppingListItem sList = reco.items.get(i);
                    if (sList.quantity != 0) {
                        orderText.append("\n" + sList.quantity + " " + sList.item);
                    }
                }
            } else {
                orderText.append(reco.content);
            }
            content = "I would like to request for " + orderText.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }


    /**
     * Never returns null. An optional address object fills the address fields, and its id is
     * required. The top-level text is required and fills the title. is_shoppingList together with
     * the top-level id marks a shopping-list origin and its cursor row. A JSONException stops
     * parsing where it happened and keeps the fields already set. Example: {"text":"Where
     * to?","is_shoppingList":true,"id":4} gives that title, isFromShoppingList true and
     * listPosition 4.
     */
    private Address getAddressValues(String contentData) {
        Address mAddressNew = new Address();
        try {
            JSONObject dataObj = new JSONObject(contentData);
            if (dataObj.has("address")) {
                JSONObject adrobj = dataObj.getJSONObject("address");
                mAddressNew.mAddress = adrobj.optString("addressline", null);
                mAddressNew.mCity = adrobj.optString("city", null);
                mAddressNew.mId = adrobj.getInt("id");
                mAddressNew.mLandMark = adrobj.optString("landmark", null);
                mAddressNew.mLocality = adrobj.optString("locality", null);
                mAddressNew.mPhoneNo = adrobj.optString("phone_number", null);
                mAddressNew.mStreet = adrobj.optString("street", null);
                mAddressNew.mPhoneNo = adrobj.optString("phone_number", null);
                mAddressNew.mPin = adrobj.optString("pin", null);
                mAddressNew.mTag = adrobj.optString("tag", null);
            }
            mAddressNew.mTitleText = dataObj.getString("text");
            if (dataObj.has("is_shoppingList")) {
                mAddressNew.isFromShoppingList = dataObj.getBoolean("is_shoppingList");
                mAddressNew.listPosition = dataObj.getInt("id");
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return mAddressNew;
    }

    /**
     * Content type of the last row, or 0 for an empty thread, which looks the same as a last row
     * of content type 0. It moves the shared cursor.
     */
    public int lastItemType() {
        int itemType = 0;
        if (getItemCount() > 0) {
            // getItemCount is 0 for a null or closed cursor, so this move happens only on an open,
            // non-empty cursor.
            mCursor.moveToPosition(getItemCount() - 1);
            itemType = Integer.parseInt(mCursor.getString(INDEX_CONTENT_TYPE));
        }
        return itemType;
    }

    /**
     * Message type of the last row, or 0 for an empty thread. It also moves the shared cursor.
     */
    public int getLastMessageType() {
        int itemType = 0;
        if (getItemCount() > 0) {
            mCursor.moveToPosition(getItemCount() - 1);
            itemType = Integer.parseInt(mCursor.getString(INDEX_MESSAGE_TYPE));
        }
        return itemType;
    }

    /**
     * Splits the seconds into days, leftover hours and leftover minutes. At least one day shows
     * days alone; otherwise hours and minutes appear when non-zero. Example: 3725 s gives "1 hr(s)
     * 2 min(s) ", 90000 s gives "1 day(s) ", and anything under 60 s gives an empty string.
     */
    public String timeConversion(Long seconds) {
        StringBuilder sb = new StringBuilder();
        // toDays truncates, so 172799 seconds is 1 day.
        int day = (int) TimeUnit.SECONDS.toDays(seconds);
        long hours = TimeUnit.SECONDS.toHours(seconds) - (day * 24);
        long minute = TimeUnit.SECONDS.toMinutes(seconds) - (TimeUnit.SECONDS.toHours(seconds) * 60);
        long second = TimeUnit.SECONDS.toSeconds(seconds) - (TimeUnit.SECONDS.toMinutes(seconds) * 60);

        if (day > 0) {
            sb.append(day + " day(s) ");
        } else if (hours > 0 && day == 0) {
            sb.append(hours + " hr(s) ");
        }
        if (minute > 0 && day == 0) {
            sb.append(minute + " min(s) ");
        }
        return sb.toString();
    }

    /**
     * Sends a plain-text message (content type 0) to this shop, stamped with the current time. The
     * result is ignored and exceptions are printed, so callers get no signal of failure.
     */
    public void sendMessage(String message) {
        try {
            MessageResponse mMessage = new MessageResponse();
            mMessage.mLookUpUserId = mShopId;
            mMessage.mShopName = mShopName;
            mMessage.mShopUrl = mShopImage;
            mMessage.mTimeStamp = System.currentTimeMillis();
            mMessage.mMessage = message;
            // Content type 0 makes the message read back as plain text in getItemViewType.
            mMessage.mContentType = 0;


            UIController.sendMessage(mContext, mMessage, new IResultListener<MessageResponse>() {
                @Override
                public void onResult(MessageResponse result) {
                    if (result.success) {

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the account, printing any error, then reads the address column of the first
     * account row as a JSON array. Returns null when there is no row, the column is null or
     * parsing fails.
     */
    private ArrayList<Address> getAddress() {
        ArrayList<Address> mAddressList = null;

        try {
            ((LookupApplication) mContext.getApplicationContext()).getAccount().refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Queries every column of the account table; only the first row is read.
        Cursor cursor = mContext.getContentResolver().query(Tables.Account.CONTENT_URI, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            String addressString = cursor.getString(cursor.getColumnIndex("address"));
            if (addressString != null) {
                try {

                    ArrayList<Address> addresses = new ArrayList<Address>();
                    JSONArray addressArray = new JSONArray(addressString);
                    for (int i = 0; i < addressArray.length(); i++) {
                        JSONObject addressObj = addressArray.getJSONObject(i);

                        Address address = new Address();
                        // addressline is required. One missing value anywhere aborts the whole
                        // parse, and null is returned because the list is assigned only after the
                        // loop.
                        address.mAddress = addressObj.getString("addressline");
                        address.mLandMark = addressObj.optString("landmark", null);
                        address.mLocality = addressObj.optString("locality", null);
                        address.mStreet = addressObj.optString("street", null);
                        address.mCity = addressObj.optString("city", null);
                        address.mPhoneNo = addressObj.optString("phone_number", null);
                        // Coordinates default to -1, the id to 0 and the tag to an empty string.
                        address.mLatitude = addressObj.optDouble("lat", -1);
                        address.mLongitude = addressObj.optDouble("lng", -1);
                        address.mId = addressObj.optInt("id");
                        address.mTag = addressObj.optString("tag");

                        L.d(addressObj.toString());
                        addresses.add(address);
                    }
                    mAddressList = addresses;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The query cursor is closed before returning, whether or not parsing succeeded.
        if (cursor != null) {
            cursor.close();
        }

        return mAddressList;
    }
}
