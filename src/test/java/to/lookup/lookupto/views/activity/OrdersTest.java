/*
 * Exercises carts, checkout and the orders tab against the stub server, using a signed-in session
 * from SignedIn that supplies both the server and the application. Each test first creates
 * server-side state through the app's own Api calls, passing 0 as the last argument. It then reads
 * the chat and orders tables through the content resolver, the same rows the screens read. Cart,
 * home and popup screens are built directly with the intents their callers would send. waitFor
 * advances the main looper until the app's worker has written the rows expected. A delivery
 * address is saved before each test so checkout has one to use.
 */
package to.lookup.lookupto.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.LookupGcmListenerService;
import to.lookup.lookupto.R;
import to.lookup.lookupto.SignedIn;
import to.lookup.lookupto.provider.PreferenceGeneral;
import to.lookup.lookupto.provider.Tables;
import to.lookup.lookupto.server.Api;
import to.lookup.lookupto.server.response.BasicResponse;
import to.lookup.lookupto.server.response.MessageResponse;
import to.lookup.lookupto.utils.Address;
import to.lookup.lookupto.views.customview.BottomNavigationViewEx;
import to.lookup.lookupto.views.model.ShoppingList;
import to.lookup.lookupto.views.popup.PopupActivity;
import to.lookup.payment.ui.utils.PaymentFlowManager;
import to.lookup.stubserver.StubServer;

/**
 * The orders jobs against the stub server: a shop's cart edited and checked out (J14), and the
 * orders tab with an order's details and its reorder (J13).
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /**
     * The number the session signs in with; it is also stored as the delivery address's phone.
     */
    private static final String PHONE = "9876543210";

    private SignedIn mSession;
    private StubServer mServer;
    private LookupApplication mApp;

    @Before
    public void signIn() throws Exception {
        // The session owns the server and the application; both are taken from it, not created
        // here.
        mSession = new SignedIn(PHONE);
        mServer = mSession.mServer;
        mApp = mSession.mApp;
        // The address the chat's address card keeps for deliveries.
        Address address = new Address();
        address.mAddress = "12, 100 Feet Road";
        address.mCity = "Bengaluru";
        address.mPhoneNo = PHONE;
        // Stored as Gson JSON under delivery_address, so the address fields must match what the
        // app parses back.
        PreferenceGeneral.getInstance(mApp).addPreference("delivery_address", new Gson().toJson(address));
    }

    @After
    public void stop() throws Exception {
        mSession.stop();
    }

    /**
     * Runs the main looper (and its clock) until the condition holds: the app's requests run on
     * its worker.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten-second limit; running out fails through assertTrue.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass advances the clock by 10 ms, which also fires delayed tasks such as the
            // cart's undo timer.
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /**
     * A new cart of 2 milk (52) and 1 tomatoes (40) at shop 101 (delivery 20), answered by the
     * shop with a shopping list card; returns the card's chat row: message id and list.
     */
    private String[] shoppingListCard() throws Exception {
        // The quantities 2 and 1 give the card's total: 2 × 52 + 40 + 20 delivery = 164.
        BasicResponse cart = new BasicResponse();
        cart.mShopId = "101";
        cart.mItems = "{\"items\":[{\"id\":1011,\"quantity\":2},{\"id\":1012,\"quantity\":1}]}";
        // Neither call returns the card. The app writes it into the chat table, which the wait
        // below polls.
        Api.updateShoppingList(mApp, cart, 0);
        MessageResponse history = new MessageResponse();
        history.mShopId = "101";
        Api.getChatHistory(mApp, history, 0);
        final String[] card = new String[2];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Keeps content-type 3 rows that hold shipments and have no checkout id. A card
                // already checked out is never picked again, which lets a later call return a new,
                // distinct card.
                Cursor cursor = mApp.getContentResolver().query(Tables.Chat.CONTENT_URI, null,
                        "content_type = 3 AND message LIKE '%shipments%' AND checkout_id IS NULL", null, null);
                // Only the first match is taken; if several unchecked cards exist, the provider's
                // default order decides.
                if (cursor.moveToFirst()) {
                    card[0] = cursor.getString(cursor.getColumnIndex("message_id"));
                    card[1] = cursor.getString(cursor.getColumnIndex("message"));
                }
                cursor.close();
                // Polls until a row appears; the array carries the result out of the anonymous
                // class.
                return card[0] != null;
            }
        });
        return card;
    }

    private String chatColumn(String messageId, String column) {
        Cursor cursor = mApp.getContentResolver().query(Tables.Chat.CONTENT_URI, null, "message_id = ?",
                new String[]{messageId}, null);
        // moveToFirst is not checked, so an unknown id makes getString throw and fails the test.
        cursor.moveToFirst();
        String value = cursor.getString(cursor.getColumnIndex(column));
        cursor.close();
        return value;
    }

    /** The cart row of the named item (the shipment's nested list holds them). */
    private static View cartRow(CartActivity cart, String name) {
        RecyclerView shipments = (RecyclerView) cart.findViewById(R.id.cartList);
        // Only the first shipment's nested list is searched, since these carts come from one shop.
        RecyclerView items = (RecyclerView) shipments.getChildAt(0).findViewById(R.id.shipments_view);
        // Only laid-out children are scanned, so a row scrolled off screen would not be found.
        for (int i = 0; i < items.getChildCount(); i++) {
            View row = items.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.titleItemName)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row for " + name);
    }

    @Test
    public void cartChangesReachTheServerAndCashOnDeliveryCheckoutComesBackPaid() throws Exception {
        final String[] card = shoppingListCard();
        Intent intent = new Intent(mApp, CartActivity.class)
                .putExtra("cart", new Gson().fromJson(card[1], ShoppingList.class)).putExtra("id", card[0]);
        final CartActivity cart = Robolectric.buildActivity(CartActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView count = (TextView) cart.findViewById(R.id.text_item_count);
        TextView total = (TextView) cart.findViewById(R.id.text_total_amount);
        // Two item lines, and 164 = 2 × 52 + 40 + 20 delivery.
        assertEquals("2 Item(s) ", count.getText().toString());
        assertEquals("164", total.getText().toString());

        // One more milk: the total follows at once and the server's list keeps the new quantity.
        cartRow(cart, "Milk 1L").findViewById(R.id.plus).performClick();
        // 216 = 164 + 52 for the third milk, shown before any server answer.
        assertEquals("216", total.getText().toString());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The server's change is seen through the card's stored message, re-read and
                // parsed on every poll.
                ShoppingList list = new Gson().fromJson(chatColumn(card[0], "message"), ShoppingList.class);
                // Milk is taken to be the first item of the first shipment.
                return list.getShipments().get(0).getItems().get(0).getQuantity() == 3;
            }
        });

        // The tomatoes down to none: removed once the undo time has passed, here and on the server.
        View tomatoes = cartRow(cart, "Tomatoes 1kg");
        tomatoes.findViewById(R.id.minus).performClick();
        // The row shows an undo state instead of vanishing at once.
        assertEquals(View.VISIBLE, tomatoes.findViewById(R.id.undoLayout).getVisibility());
        // Two seconds of looper time pass the undo delay. The totals become one item and 176 = 3 ×
        // 52 + 20.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals("1 Item(s) ", count.getText().toString());
        assertEquals("176", total.getText().toString());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ShoppingList list = new Gson().fromJson(chatColumn(card[0], "message"), ShoppingList.class);
                return list.getShipments().get(0).getItems().size() == 1;
            }
        });

        // Checkout with cash on delivery: the order is placed and the card's payment status is 1.
        cart.findViewById(R.id.place_order_layout).performClick();
        // Idling lets the payment dialog show before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView options = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.payment_options);
        // Position 1 of the options list is cash on delivery; this check guards the index tapped
        // below.
        assertEquals("CASH ON DELIVERY", ((TextView) options.getChildAt(1).findViewById(R.id.balace_text)).getText().toString());
        // SignedIn.tap is given the options list and position 1.
        SignedIn.tap(options, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polling the chat row shows that the server's answer to the checkout was stored.
                return "1".equals(chatColumn(card[0], "payment_status"));
            }
        });
        // The cart closes itself once the order is placed.
        assertTrue(cart.isFinishing());
        Cursor orders = mApp.getContentResolver().query(Tables.Orders.CONTENT_URI, null, null, null, null);
        // Exactly one row in the orders table: a duplicate checkout would show up here.
        assertEquals(1, orders.getCount());
        orders.close();
    }

    /** Pays the card online from its cart (payment status 2: a retry); returns the order the payment screen gets. */
    private String payOnline(String[] card, int paymentStatus) throws Exception {
        // Builds the cart for the given card and passes paymentStatus through as an extra: 0 for a
        // first payment, 2 for a retry.
        Intent intent = new Intent(mApp, CartActivity.class).putExtra("cart", new Gson().fromJson(card[1], ShoppingList.class))
                .putExtra("id", card[0]).putExtra("payment_status", paymentStatus);
        final CartActivity cart = Robolectric.buildActivity(CartActivity.class, intent).setup().get();
        cart.findViewById(R.id.place_order_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Position 0 of the options is the online payment.
        SignedIn.tap((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.payment_options), 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cart.isFinishing();
            }
        });
        // Reads the order handed to the payment screen under PaymentFlowManager.KEY_ORDER. If the
        // cart started nothing, this throws.
        return shadowOf(cart).getNextStartedActivity().getStringExtra(PaymentFlowManager.KEY_ORDER);
    }

    @Test
    public void aRetriedOnlinePaymentPaysItsOwnListsCheckout() throws Exception {
        String[] first = shoppingListCard();
        String firstCheckout = payOnline(first, 0);
        // The first online payment stores its checkout id on the card's chat row.
        assertEquals(chatColumn(first[0], "checkout_id"), firstCheckout);
        // Another list checked out since: the first one's retry still pays the first checkout.
        payOnline(shoppingListCard(), 0);
        // The retry with status 2 must reuse the first checkout, not the one made for the second
        // card.
        assertEquals(firstCheckout, payOnline(first, 2));
    }

    /** The shopping list card checked out cash on delivery, and the home screen's orders tab listing it. */
    private ActivityController<DemoHome> orderedAndListed() throws Exception {
        String[] card = shoppingListCard();
        BasicResponse checkout = new BasicResponse();
        checkout.mPaymentType = 1;
        // Checks out straight through Api with payment type 1 and the list id parsed from the
        // card, without the cart screen.
        checkout.mShoppingListId = new Gson().fromJson(card[1], ShoppingList.class).getId();
        checkout.mChatId = card[0];
        Api.checkoutShoppingList(mApp, checkout, 0);

        // The controller is returned rather than the activity, so a caller can run the rest of the
        // lifecycle.
        ActivityController<DemoHome> homeScreen = Robolectric.buildActivity(DemoHome.class).setup();
        final DemoHome home = homeScreen.get();
        // nav_inbox opens the orders tab.
        home.findViewById(R.id.nav_inbox).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView orders = (RecyclerView) home.findViewById(R.id.inboxOrdersList);
                // The list is looked up on every poll and may be null, since it exists only once
                // the tab's view is created.
                return orders != null && orders.getChildCount() == 1;
            }
        });
        return homeScreen;
    }

    @Test
    public void anOrdersNewStatusShowsOnItsRow() throws Exception {
        final DemoHome home = orderedAndListed().get();
        // The tab's own fetch of the orders ends first, so the pushed status is the last word.
        SignedIn.drain(mApp);
        // The order id comes from the local table, so the push names an order the app already
        // holds.
        Cursor cursor = mApp.getContentResolver().query(Tables.Orders.CONTENT_URI, null, null, null, null);
        cursor.moveToFirst();
        JSONObject delivered = new JSONObject().put("order_id", cursor.getString(cursor.getColumnIndex("id"))).put("status", "DELIVERED");
        cursor.close();
        // The status JSON travels as a string inside an event of type 0. That event sits inside
        // content, inside a message string, in a data map of type 4.
        JSONObject event = new JSONObject().put("type", 0).put("json", delivered.toString());
        Map<String, String> push = new HashMap<>();
        push.put("type", "4");
        push.put("message", new JSONObject().put("content", new JSONObject().put("event", event)).toString());
        // The service is created and its handler called directly, with a RemoteMessage built from
        // the map.
        Robolectric.buildService(LookupGcmListenerService.class).create().get().onMessageReceived(new RemoteMessage("sender", push));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View row = ((RecyclerView) home.findViewById(R.id.inboxOrdersList)).getChildAt(0);
                return "DELIVERED".equals(((TextView) row.findViewById(R.id.textStatus)).getText().toString());
            }
        });
    }

    @Test
    public void ordersTabListsTheOrderWithItsDetailsAndReordersIntoTheChat() throws Exception {
        // The orders tab lists the order from the server; a tap opens its items and charges.
        ActivityController<DemoHome> homeScreen = orderedAndListed();
        final DemoHome home = homeScreen.get();
        View row = ((RecyclerView) home.findViewById(R.id.inboxOrdersList)).getChildAt(0);
        // The shop name and item count come from the server's order.
        assertEquals("Green Basket", ((TextView) row.findViewById(R.id.textName)).getText().toString());
        assertEquals("2 Item(s)", ((TextView) row.findViewById(R.id.textItems)).getText().toString());
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A tap expands the row in place, showing its actions and item list inside it.
        assertEquals(View.VISIBLE, row.findViewById(R.id.place_order_layout).getVisibility());
        assertEquals(2, ((RecyclerView) row.findViewById(R.id.itemList)).getAdapter().getItemCount());
        assertEquals("\u20b920", ((TextView) row.findViewById(R.id.textDeliveryCharge)).getText().toString());
        // Milk 2 x 52 and tomatoes 40 make the item total; the delivery is added only to the payable.
        assertEquals("\u20b9144", ((TextView) row.findViewById(R.id.textTotalPrice)).getText().toString());
        // 164 = 144 + 20 delivery.
        assertEquals("\u20b9164", ((TextView) row.findViewById(R.id.textTotalPayable)).getText().toString());

        // The details popup fetches the order: items, charges and status.
        Cursor cursor = mApp.getContentResolver().query(Tables.Orders.CONTENT_URI, null, null, null, null);
        cursor.moveToFirst();
        Bundle values = new Bundle();
        // popupType 0 chooses the order details. The other values are what the popup shows before
        // its fetch answers.
        values.putInt("popupType", 0);
        values.putLong("orderId", cursor.getLong(cursor.getColumnIndex("id")));
        values.putString("Name", "Green Basket");
        values.putString("orderAmount", "\u20b9164");
        cursor.close();
        final PopupActivity popup = Robolectric.buildActivity(PopupActivity.class,
                new Intent(mApp, PopupActivity.class).putExtra("values", values)).setup().get();
        // The adapter is set only after the fetch answers, so null means the fetch is still
        // running.
        final RecyclerView items = (RecyclerView) popup.findViewById(R.id.orderItems);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return items.getAdapter() != null;
            }
        });
        assertEquals(2, items.getAdapter().getItemCount());
        // The popup formats the same 20 as a decimal followed by Rs.
        assertEquals("20.0 Rs", ((TextView) popup.findViewById(R.id.textDeliveryAmount)).getText().toString());
        assertEquals("IN PROGRESS", ((TextView) popup.findViewById(R.id.textStatus)).getText().toString());

        // Reorder: sent, and the request is written to the assistant's chat, which opens.
        row.findViewById(R.id.textReorder).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Bottom-bar index 1 is the chat tab that the reorder switches to.
                return ((BottomNavigationViewEx) home.findViewById(R.id.bottomBar)).getCurrentItem() == 1;
            }
        });
        // The message lists the shop, then the item names line by line. The row is selected by
        // user 1000 and delivery status 3, as the app stores it.
        Cursor chat = mApp.getContentResolver().query(Tables.Chat.CONTENT_URI, null, "user_id = '1000' AND delivery_status = 3"
                + " AND message = ?", new String[]{"I would like to reorder from\nGreen Basket\n\nMilk 1L\nTomatoes 1kg"}, null);
        assertEquals(1, chat.getCount());
        chat.close();
        // Leaving the assistant's chat: it no longer counts as the open one.
        homeScreen.pause().stop().destroy();
    }
}
