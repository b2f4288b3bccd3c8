/*
 * Shows a cart (a shopping list tied to one chat) and lets the user edit it and check out. The
 * list arrives as an intent extra and is drawn by ShipmentsAdapter, which reports item and
 * shipment edits back through the listener methods. Each edit changes the local list first,
 * recounts the totals and then sends a remove or replace operation to the server. Placing an order
 * opens a bottom sheet of payment options; a choice starts a new checkout, or on a retry updates
 * the stored one, and an online payment then hands off to the Paytm flow. While resumed, a local
 * broadcast can replace the list with a newer copy.
 */
package to.lookup.lookupto.views.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.R;
import to.lookup.lookupto.interfaces.IResultListener;
import to.lookup.lookupto.provider.DbHelper;
import to.lookup.lookupto.provider.PreferenceGeneral;
import to.lookup.lookupto.server.Analytics;
import to.lookup.lookupto.server.UIController;
import to.lookup.lookupto.server.response.BasicResponse;
import to.lookup.lookupto.utils.AppUtils;
import to.lookup.lookupto.utils.PayViaPaytm;
import to.lookup.lookupto.utils.PaymentStatusCallbackListener;
import to.lookup.lookupto.utils.ShoppingCartItemChangeListener;
import to.lookup.lookupto.views.adapter.PaymentOptionsAdapter;
import to.lookup.lookupto.views.adapter.ShipmentsAdapter;
import to.lookup.lookupto.views.customview.RecyclerItemClickListener;
import to.lookup.lookupto.views.model.Checkout;
import to.lookup.lookupto.views.model.Item;
import to.lookup.lookupto.views.model.Shipment;
import to.lookup.lookupto.views.model.ShoppingList;

public class CartActivity extends BaseActivity implements ShoppingCartItemChangeListener {

    Context mContext;
    private ShoppingList shoppingList;
    private ShipmentsAdapter shipmentsAdapter;
    private RecyclerView mCartList;
    private TextView tvItemCount;
    private TextView tvTotalAmount;
    /**
     * Set when the launching intent carries payment_status 2; it sends payment choices to
     * updatePaymentMethod instead of creating a new checkout.
     */
    private Boolean isPaymentRetry = false;
    private TextView tvCod;
    private TextView tvOnline;
    /**
     * Key shared by the server requests, the DbHelper updates and the "checkout_id" + chatId
     * preference.
     */
    private String chatId;
    private RelativeLayout cartLayout;
    private LinearLayout emptyView;
    /**
     * Receives a JSON copy of a shopping list under the "message" extra and is active only between
     * onResume and onPause.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String responseContent = intent.getStringExtra("message");
            ShoppingList shoppingListUpdated = new Gson().fromJson(responseContent, ShoppingList.class);
            // An update with no shipments closes the screen, whatever list id it carries.
            if (shoppingListUpdated.getShipments() == null || shoppingListUpdated.getShipments().size() == 0) {
                finish();
            } else {
                // Broadcasts for other lists are ignored, so only this cart's adapter and totals
                // are refreshed.
                if (shoppingListUpdated.getId().equals(shoppingList.getId())) {
                    shoppingList = shoppingListUpdated;
                    shipmentsAdapter.updateShoppingList(shoppingList);
                    updateCountAndTotal();

                }
            }
        }
    };

    /**
     * Payment choice sheet built once in onCreate and reused on each "place order" tap.
     */
    BottomSheetDialog bottomSheetPaymentsOption;
    private BottomSheetBehavior bottomSheetBehavior;
    private TextView tvTotalAmountPaymentDialog;
    private RelativeLayout rlPlaceOrder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
            return;
        }
        // No null check follows, so the "cart" extra must hold a ShoppingList.
        shoppingList = (ShoppingList) bundle.getSerializable("cart");
        chatId = bundle.getString("id");
        if (bundle.getInt("payment_status") == 2) {
            isPaymentRetry = true;
        }
        setContentView(R.layout.activity_cart);
        Toolbar toolbar = findViewById(R.id.tb_cart);
        setSupportActionBar(toolbar);

        Drawable upArrow = ContextCompat.getDrawable(mContext, R.drawable.back_button_matrl);
        upArrow.setColorFilter(ContextCompat.getColor(mContext, R.color.colorLookupGreen), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mCartList = (RecyclerView) findViewById(R.id.cartList);
        tvItemCount = (TextView) findViewById(R.id.text_item_count);
        tvTotalAmount = (TextView) findViewById(R.id.text_total_amount);
        tvCod = (TextView) findViewById(R.id.textCod);
        tvOnline = (TextView) findViewById(R.id.textOnline);
        cartLayout = (RelativeLayout) findViewById(R.id.cart_root);
        rlPlaceOrder = (RelativeLayout) findViewById(R.id.place_order_layout);
        emptyView = (LinearLayout) findViewById(R.id.empty_data_view);

        mCartList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setStackFromEnd(true);

        mCartList.setLayoutManager(new LinearLayoutManager(mContext));

        // The activity is passed as the ShoppingCartItemChangeListener, so the adapter's edits
        // come back to onItemRemove, onShipmentRemove and onItemUpdate.
        shipmentsAdapter = new ShipmentsAdapter(mContext, shoppingList, chatId, true, this);
        mCartList.setAdapter(shipmentsAdapter);
        updateCountAndTotal();

        bottomSheetPaymentsOption = new BottomSheetDialog(mContext);
        View sheetView = getLayoutInflater().inflate(R.layout.payment_bottom_sheet, null);
        final RecyclerView lvPaymentOptions = (RecyclerView) sheetView.findViewById(R.id.payment_options);
        LinearLayoutManager layoutManagerPayment = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        lvPaymentOptions.setLayoutManager(layoutManagerPayment);
        tvTotalAmountPaymentDialog = (TextView) sheetView.findViewById(R.id.amount_of_transaction);
        bottomSheetPaymentsOption.setContentView(sheetView);
        setPaymentOptions(lvPaymentOptions);
        // The sheet view only has a parent once setContentView has placed it in the dialog, so
        // this must follow the line above.
        bottomSheetBehavior = BottomSheetBehavior.from((View) sheetView.getParent());

        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // When the sheet is swiped away, the dialog is dismissed and the state reset to
                // collapsed, so the next show starts in its normal position.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    bottomSheetPaymentsOption.dismiss();
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        rlPlaceOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPaymentOptionsSheet();

            }
        });
        // Must run after shoppingList is set, since it reads the payment methods.
        setPaymentMethods();
    }

    /**
     * With a single method only its label is shown (COD if it matches ignoring case, otherwise
     * online); with zero or several methods both labels are shown.
     */
    private void setPaymentMethods() {
        if (shoppingList.getPayment_methods().size() == 1) {
            if (shoppingList.getPayment_methods().get(0).equalsIgnoreCase("COD")) {
                tvCod.setVisibility(View.VISIBLE);
                tvOnline.setVisibility(View.GONE);
            } else {
                tvCod.setVisibility(View.GONE);
                tvOnline.setVisibility(View.VISIBLE);
            }
        } else {
            tvCod.setVisibility(View.VISIBLE);
            tvOnline.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts line items, not quantities: a shipment with 2 × 50 and 1 × 30 and a delivery charge
     * of 20 gives 2 items and a total of 150.
     */
    private void updateCountAndTotal() {
        Long itemCount = 0l;
        Double totalAmount = 0d;
        if (shoppingList.getShipments() != null) {
            for (Shipment shipment : shoppingList.getShipments()) {
                for (Item item : shipment.getItems()) {
                    itemCount = itemCount + 1;
                    totalAmount = totalAmount + (item.getPrice() * item.getQuantity());
                }

                // Each shipment's delivery charge is added once, after its items.
                totalAmount = totalAmount + shipment.getDelivery().getCharge();
                // The running total is stored after every shipment, so the value left on the list
                // covers all shipments; with a null shipment list it is left as it was.
                shoppingList.setTotal(totalAmount);
            }
        }
        tvTotalAmount.setText(""+AppUtils.formatNumber(totalAmount));
        tvItemCount.setText(itemCount + " Item(s) ");
        // Both zero means the cart has no items, so the cart layout is swapped for the empty view.
        if (totalAmount == 0 && itemCount == 0) {
            cartLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean wasHandled = true;
        switch (item.getItemId()) {
            case android.R.id.home: // Respond to the action bar's Up/Home button
                onBackPressed();
                break;
            default:
                wasHandled = super.onOptionsItemSelected(item);
                break;
        }
        return wasHandled;
    }

    @Override
    public void onItemRemove(int position, Item item) {
        // Here position indexes the shipment, and the item is removed from it by equality.
        Shipment shipment = shoppingList.getShipments().get(position);
        shipment.getItems().remove(item);
        updateCountAndTotal();
        // The server call follows the local change and its result is ignored, so the screen does
        // not wait for or undo on the request.
        removeItemFromShipment(shipment.getId(), item.getId());
    }

    @Override
    public void onShipmentRemove(Shipment shipment) {
        shoppingList.getShipments().remove(shipment);
        updateCountAndTotal();
        removeShipmentFromCart(shipment.getId());
    }

    @Override
    public void onItemUpdate(int position, Item item, int positionItem) {
        Shipment shipment = shoppingList.getShipments().get(position);
        // positionItem is the item's index inside that shipment; the updated item replaces it
        // before the totals are recomputed.
        shipment.getItems().set(positionItem, item);
        updateCountAndTotal();
        updateQuantityFromOrderCart(shipment.getId(), item.getId(), item.getQuantity());
    }

    @Override
    public void onTotalItemsUpdate(Integer totalItems) {

    }

    public void finishCart(View view) {
        finish();
    }

    /**
     * Builds a replace request; for shipment 3 and item 7 the path is
     * "/shipments/3/items/7/quantity" with the new quantity as its value.
     */
    private void updateQuantityFromOrderCart(int shipmentId, int itemId, int quantity) {
        final BasicResponse basicResponse = new BasicResponse();
        basicResponse.mShoppingListId = shoppingList.getId();
        basicResponse.mOperation = "replace";
        basicResponse.mPath = "/shipments/" + shipmentId + "/items/" + itemId + "/quantity";
        basicResponse.mValue = quantity;
        basicResponse.mChatId = chatId;
        UIController.modifyShoppingList(this, basicResponse, new IResultListener<BasicResponse>() {
            @Override
            public void onResult(BasicResponse result) {
            }
        });
    }

    private void removeItemFromShipment(int shipmentId, int itemId) {
        final BasicResponse basicResponse = new BasicResponse();
        basicResponse.mShoppingListId = shoppingList.getId();
        basicResponse.mChatId = chatId;
        basicResponse.mOperation = "remove";
        basicResponse.mPath = "/shipments/" + shipmentId + "/items/" + itemId;
        UIController.modifyShoppingList(this, basicResponse, new IResultListener<BasicResponse>() {
            @Override
            public void onResult(BasicResponse result) {
            }
        });
    }

    private void removeShipmentFromCart(int shipmentId) {
        final BasicResponse basicResponse = new BasicResponse();
        basicResponse.mShoppingListId = shoppingList.getId();
        basicResponse.mChatId = chatId;
        basicResponse.mOperation = "remove";
        basicResponse.mPath = "/shipments/" + shipmentId;
        UIController.modifyShoppingList(this, basicResponse, new IResultListener<BasicResponse>() {
            @Override
            public void onResult(BasicResponse result) {
            }
        });
    }

    /**
     * Fills the sheet with the list's payment methods and routes a tap to the checkout call for
     * that method.
     */
    private void setPaymentOptions(RecyclerView optionsList) {
        final PaymentOptionsAdapter paymentOptionsAdapter = new PaymentOptionsAdapter(mContext);
        optionsList.setAdapter(paymentOptionsAdapter);
        paymentOptionsAdapter.setOptionsList(shoppingList.getPayment_methods());
        optionsList.addOnItemTouchListener(new RecyclerItemClickListener(mContext, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                bottomSheetPaymentsOption.dismiss();
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                // ONLINE is sent as payment type 0 with partner id "1", and COD as type 1 with an
                // empty partner id; in both cases the choice is then saved locally.
                switch (paymentOptionsAdapter.getItemForPosition(position)) {

                    case "ONLINE":
                        if (isPaymentRetry) {
                            updatePaymentMethod(0);
                        } else {
                            getCheckoutId(0, "1");
                        }
                        updatePaymentType("ONLINE");
                        break;
                    case "COD":
                        if (isPaymentRetry) {
                            updatePaymentMethod(1);
                        } else {
                            getCheckoutId(1, "");
                        }
                        updatePaymentType("COD");
                        break;
                }
            }
        }));
    }

    /**
     * Creates a Checkout when the list has none, then writes the whole list as JSON to the local
     * database for this chat.
     */
    private void updatePaymentType(String paymentType) {
        if (shoppingList.getCheckout() == null) {
            shoppingList.setCheckout(new Checkout());
        }
        shoppingList.getCheckout().setPayment_type(paymentType);
        String shoppingListUpdated = new Gson().toJson(shoppingList);
        DbHelper.shoppingListContentUpdateForUpdatePayment(mContext, chatId, shoppingListUpdated);
    }

    /**
     * Retry path: changes the payment type on the checkout stored in preferences instead of
     * creating a new one.
     */
    private void updatePaymentMethod(final int type) {
        if (isPaymentRetry) {
            BasicResponse basicResponse = new BasicResponse();
            basicResponse.mPaymentType = type;
            // An empty string is sent if no checkout id was saved for this chat by getCheckoutId.
            basicResponse.mCheckOutId = PreferenceGeneral.getInstance(mContext).getString("checkout_id" + chatId, "");
            UIController.updateCheckout(mContext, basicResponse, new IResultListener<BasicResponse>() {
                @Override
                public void onResult(BasicResponse result) {
                    if (result.success) {
                        if (type == 0) {
                            // Type 0 (online) goes to Paytm with the total last set by
                            // updateCountAndTotal and the saved checkout id.
                            callPaytmTransactionFlow(shoppingList.getTotal(), chatId, PreferenceGeneral.getInstance(mContext).getString("checkout_id" + chatId, ""), ((LookupApplication) mContext.getApplicationContext()).getAccount().userId);
                        } else {
                            // Type 1 (COD) marks the chat's payment status as 1 in the database
                            // and closes the cart.
                            DbHelper.paymentStatusUpdate(mContext, chatId, 1);
                            finish();
                        }
                    }
                }
            });
        }
    }

    private void callPaytmTransactionFlow(Double amount, String chatId, String checkoutId, String userId) {
        PaymentStatusCallbackListener callbackListener = new PaymentStatusCallbackListener();
        PayViaPaytm payViaPaytm = new PayViaPaytm(mContext, chatId, callbackListener, isPaymentRetry);
        payViaPaytm.onStartTransaction(checkoutId, String.valueOf(amount), userId,
                AppUtils.getUUID(mContext.getApplicationContext()) + System.currentTimeMillis());
        // The cart closes right after the transaction starts; the callback listener receives the
        // outcome.
        finish();
    }

    /**
     * Creates a checkout on the server, records an analytics event on success, then either starts
     * the online payment or closes the cart.
     */
    private void getCheckoutId(final int type, final String partnerId) {
        final BasicResponse basicResponse = new BasicResponse();
        basicResponse.mPaymentType = type;
        basicResponse.mPaymentPartnerId = partnerId;
        basicResponse.mShoppingListId = shoppingList.getId();
        basicResponse.mChatId = chatId;
        UIController.checkoutShoppingList(mContext, basicResponse, new IResultListener<BasicResponse>() {
            @Override
            public void onResult(BasicResponse result) {
                if (result.success) {

                    // Analytics is in its own try so a failure there does not stop the payment
                    // steps below.
                    try {
                        HashMap<String, String> values = new HashMap<>();
                        values.put("ShoppingList Checkout", "SHOPPING_LIST_CHECKOUT");
                        values.put("name", ((LookupApplication) mContext.getApplicationContext()).getAccount().mName);
                        values.put("username", ((LookupApplication) mContext.getApplicationContext()).getAccount().userId);
                        values.put("Click from", "EDIT_CART_SCREEN");
                        values.put("payment_id", partnerId);
                        new Analytics(mContext).recordEvent(mContext, "ShoppingList Checkout", "ShoppingList Checkout", values);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // For type 0 the checkout id and amount come from the "data" object of the
                        // raw response; a missing field throws and is only printed, so no payment
                        // starts.
                        if (result.mPaymentType == 0) {
                            JSONObject mJsonObj = new JSONObject(result.responseContent);
                            JSONObject jsonObject = mJsonObj.getJSONObject("data");
                            String checkoutId = jsonObject.getString("id");
                            // The checkout id is written both to the database row for this chat
                            // and to preferences, where updatePaymentMethod reads it.
                            DbHelper.shoppingListCheckoutIdUpdate(mContext, basicResponse.mChatId, checkoutId);
                            Double amount = jsonObject.getDouble("amount");
                            // The checkout id is kept, per list, for the payment retry flow
                            PreferenceGeneral.getInstance(mContext).addPreference("checkout_id" + basicResponse.mChatId, checkoutId);
                            callPaytmTransactionFlow(amount, basicResponse.mChatId, checkoutId, basicResponse.mUserId);
                        } else {
                            // COD needs no further step, so the cart simply closes.
                            finish();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    private void registerShoppingListUpdateReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("refresh_edit_order"));
    }

    private void showPaymentOptionsSheet() {
        bottomSheetPaymentsOption.show();
        if (tvTotalAmountPaymentDialog != null)
            tvTotalAmountPaymentDialog.setText(getString(R.string.pay_text) + AppUtils.formatNumber(shoppingList.getTotal()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause so broadcasts only reach a visible cart.
        registerShoppingListUpdateReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }
}
