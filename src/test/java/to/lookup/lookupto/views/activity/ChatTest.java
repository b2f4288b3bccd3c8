/*
 * Runs the chat screens against a stub server. An account row is inserted directly and then signed
 * up through UIController, so each test starts with an account the stub has answered for. Shop
 * messages reach the app in two ways: sendFromShop puts them on the server for the history fetch,
 * while receive pushes them through the messaging service. Screens are checked by searching
 * visible text in view trees and by reading chat rows back through the provider. Server calls and
 * loaders complete on other threads, so most checks poll with waitFor, which also runs the main
 * looper. tearDown drains the application before the server stops.
 */
package to.lookup.lookupto.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.LookupGcmListenerService;
import to.lookup.lookupto.R;
import to.lookup.lookupto.SignedIn;
import to.lookup.lookupto.constants.Constants;
import to.lookup.lookupto.provider.Tables;
import to.lookup.lookupto.server.UIController;
import to.lookup.lookupto.server.response.BasicResponse;
import to.lookup.lookupto.server.response.SignUpResponse;
import to.lookup.lookupto.views.customview.BottomNavigationViewEx;
import to.lookup.stubserver.StubServer;

/**
 * The chat jobs: a shop's thread (J9), an image sent from the media chooser (J10), the cards a
 * thread draws and a refused cash-on-delivery payment (J11), the recent chats (J12), the assistant
 * thread on the home tab (J5) and a chat image full screen (J28), against the stub server with a
 * signed-up account.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * The shop whose thread is opened; 102 and 1000 appear below as other senders.
     */
    private static final String SHOP = "101";
    private final Context mContext = RuntimeEnvironment.getApplication();
    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        // A new server per test, set as the hosts before the sign-up below that needs it.
        mServer = StubServer.start(0).useAsHosts();
        // Screens of earlier tests are never paused, so no thread is marked open.
        Constants.RUNNING_CHAT_ID = null;
        // The account row is written straight to the provider. Sign-up then runs against the stub,
        // and the wait ends only once its response reports success.
        ContentValues account = new ContentValues();
        account.put("_id", "u1");
        account.put("token", "secret-of-u1");
        account.put("name", "Asha");
        account.put("phone_number", "9876543210");
        mContext.getContentResolver().insert(Tables.Account.CONTENT_URI, account);
        final SignUpResponse signUp = new SignUpResponse();
        UIController.signUp(mContext, signUp, null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return signUp.success;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // drain runs first so work still pending finishes while the server is still up.
        SignedIn.drain((LookupApplication) mContext);
        mServer.stop();
    }

    /** Runs the main looper until the condition holds; server calls and loaders finish on other threads. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 300 rounds, each advancing the looper by 20 ms and then sleeping 20 ms of real
        // time, about 6 s before failing. The looper advance runs posted and delayed callbacks;
        // the sleep gives other threads time to progress.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private static void waitForText(final View root, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findText(root, text) != null;
            }
        });
    }

    /** The shown TextView (or its nearest parent row) whose text contains text, or null. */
    private static View findText(View view, String text) {
        // A view that isn't VISIBLE is skipped with all its children, so text inside it never
        // matches.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Depth-first with children in order, so the first match in layout order wins. Matching is
        // by substring, so 999 also finds a longer total text.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Climbs from a descendant up to the list's direct child, the row. inside must lie within
     * list; otherwise the climb ends in a failed cast or a null parent.
     */
    private static View row(RecyclerView list, View inside) {
        while (inside.getParent() != list) {
            inside = (View) inside.getParent();
        }
        return inside;
    }

    private ChatThreadActivity openThread() {
        // The thread reads the shop from a values bundle: its id, the name used as the title, and
        // an empty image.
        Intent intent = new Intent(mContext, ChatThreadActivity.class);
        Bundle values = new Bundle();
        values.putString("shopId", SHOP);
        values.putString("shopName", "Green Basket");
        values.putString("shopImage", "");
        intent.putExtra("values", values);
        return Robolectric.buildActivity(ChatThreadActivity.class, intent).setup().get();
    }

    /**
     * Content for sendFromShop, which takes a Gson JsonObject; receive takes an org.json
     * JSONObject instead.
     */
    private static JsonObject text(String text) {
        JsonObject content = new JsonObject();
        content.addProperty("text", text);
        return content;
    }

    /** A chat message from a shop, pushed to the app. */
    private void receive(String id, String shop, int contentType, JSONObject content) throws Exception {
        // The push data carries the message as a JSON string. Its id, sender, content type and
        // content come from the arguments, the recipient is always u1, and the timestamp is the
        // current time.
        Map<String, String> data = new HashMap<>();
        data.put("type", "1");
        data.put("message", new JSONObject().put("message_id", id).put("timestamp", System.currentTimeMillis())
                .put("content_type", contentType).put("from_id", shop).put("from_name", "Shop " + shop).put("from_type", 1)
                .put("to", "u1").put("content", content).toString());
        // A new service instance per message is created and handed a RemoteMessage built from the
        // map; onMessageReceived is the entry point a push takes.
        Robolectric.buildService(LookupGcmListenerService.class).create().get().onMessageReceived(new RemoteMessage("sender", data));
    }

    private void receiveCard(String id, int type, String json) throws Exception {
        // Cards are sent as content type 3, with the card's type and its JSON text nested under
        // card.
        receive(id, SHOP, 3, new JSONObject().put("card", new JSONObject().put("type", type).put("json", json)));
    }

    private String column(String messageId, String column) {
        // Reads one column of the row with that message id; moveToFirst's result is not checked,
        // so the row must exist.
        Cursor cursor = mContext.getContentResolver().query(Tables.Chat.CONTENT_URI, null, "message_id = ?", new String[]{messageId}, null);
        cursor.moveToFirst();
        String value = cursor.getString(cursor.getColumnIndexOrThrow(column));
        cursor.close();
        return value;
    }

    /** Two milk sent to the shop as a cart; the shop answers with a shopping-list card. */
    private void sendCart() throws Exception {
        final BasicResponse cart = new BasicResponse();
        cart.mShopId = SHOP;
        // The items JSON asks for a quantity of 2 of item 1011. The wait ends only when the update
        // reports success, and the shopping-list card it leads to comes back with the thread's
        // history.
        cart.mItems = "{\"items\":[{\"id\":\"1011\",\"quantity\":2}]}";
        UIController.updateShoppingList(mContext, cart, null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cart.success;
            }
        });
    }

    /** How many stored chat rows match. */
    private int rows(String where, String... args) {
        Cursor cursor = mContext.getContentResolver().query(Tables.Chat.CONTENT_URI, null, where, args, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void shopThreadShowsHistorySendsTextAndShowsTheReply() throws Exception {
        // Put on the server before the thread opens, so it arrives with the history fetch rather
        // than as a push.
        mServer.sendFromShop(SHOP, "u1", 0, text("Welcome to Green Basket"));
        ChatThreadActivity thread = openThread();
        // The static running flag is already set once setup has returned.
        assertTrue(ChatThreadActivity.CHATTHREAD_RUNNING);
        assertEquals("Green Basket", thread.getSupportActionBar().getTitle());
        final RecyclerView list = (RecyclerView) thread.findViewById(R.id.chat_list);
        waitForText(list, "Welcome to Green Basket");

        ((EditText) thread.findViewById(R.id.message_input)).setText("Two loaves please");
        thread.findViewById(R.id.send_button).performClick();
        // The text shows first from the local row; the next wait checks that the server confirmed
        // it.
        waitForText(list, "Two loaves please");
        // The server took it: the local id became the server's and the row shows delivered.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exactly one match by text and status 3; a stale copy under the local id would
                // make the count 2.
                return rows("message = ? AND delivery_status = ?", "Two loaves please", "3") == 1;
            }
        });

        // The shop's answer is pushed while the thread is open, and is stored as read.
        receive("r1", SHOP, 0, new JSONObject().put("text", "Ready in ten minutes"));
        waitForText(list, "Ready in ten minutes");
        assertEquals("0", column("r1", "is_unread"));
    }

    /** Opens the media chooser's gallery tab and picks the file there, as the gallery app answers. */
    private static ShadowActivity pickFromGallery(ChatThreadActivity thread, File file) {
        // Each idle lets posted UI work run: first the chooser opening, then the switch to tab
        // index 2.
        thread.findViewById(R.id.attach_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, thread.findViewById(R.id.layout_media_chooser).getVisibility());
        ((BottomNavigationViewEx) thread.findViewById(R.id.bottom_navigation)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        thread.findViewById(R.id.pick_image).performClick();

        ShadowActivity shadow = shadowOf(thread);
        // The pick is started for a result; receiveResult delivers the file's URI back to the
        // thread, and the following idle runs the work that delivery posts.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
        return shadow;
    }

    @Test
    public void imagePickedInTheMediaChooserIsUploadedSentAndShown() throws Exception {
        ChatThreadActivity thread = openThread();
        File picture = new File(mContext.getCacheDir(), "picked.png");
        // A 40 by 30 PNG is written to the cache, so the pick points at a real, decodable image.
        FileOutputStream out = new FileOutputStream(picture);
        android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ShadowActivity shadow = pickFromGallery(thread, picture);

        // A real picture leads to the preview screen, with the shop id carried as the extra
        // mShopId.
        Intent preview = shadow.getNextStartedActivity();
        assertEquals(ImageSelectionActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(SHOP, preview.getStringExtra("mShopId"));
        final ImageSelectionActivity selection = Robolectric.buildActivity(ImageSelectionActivity.class, preview).setup().get();
        selection.findViewById(R.id.send_image).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return selection.isFinishing();
            }
        });

        // Uploaded and sent: the image row carries the server's id, and the thread shows the picture.
        assertEquals(1, rows("user_id = ? AND content_type = ? AND delivery_status = ?", SHOP, "1", "3"));
        final RecyclerView list = (RecyclerView) thread.findViewById(R.id.chat_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The thread must show exactly one row, and that row's image view must be visible.
                return list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.chat_image).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void sendAfterThePreviewIsRotatedSaysSoAndLeavesTheScreenUsable() throws Exception {
        String path = new File(mContext.getCacheDir(), "picked.jpg").getPath();
        // The preview is given a path to a file that was never written, as both the file URL and
        // the content to send.
        ActivityController<ImageSelectionActivity> preview = Robolectric.buildActivity(ImageSelectionActivity.class,
                new Intent(mContext, ImageSelectionActivity.class).putExtra("mFileUrl", path)
                        .putExtra("mContentUriToSend", path).putExtra("mShopId", SHOP)).setup();
        // recreate destroys the screen and builds it again with the same intent, the way a
        // rotation does, before send is pressed.
        preview.recreate();
        preview.get().findViewById(R.id.send_image).performClick();
        assertEquals("Failed to load image, imvalid url", ShadowToast.getTextOfLatestToast());
        // Whatever dialog was shown last must not be left showing after the failed send.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedFileThatIsNoPictureOpensNoPreview() throws Exception {
        File notes = new File(mContext.getCacheDir(), "notes.txt");
        FileOutputStream out = new FileOutputStream(notes);
        out.write("Two loaves".getBytes());
        out.close();
        // The gallery pick stays the last screen started: no preview follows it.
        assertEquals(Intent.ACTION_GET_CONTENT, pickFromGallery(openThread(), notes).getNextStartedActivity().getAction());
    }

    @Test
    public void cameraPictureIsUploadedSentAndShownInTheShopsThread() throws Exception {
        ChatThreadActivity thread = openThread();
        thread.findViewById(R.id.attach_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The chooser opens on its camera tab; the camera app's answer is the host's part.
        thread.findViewById(R.id.click_image).performClick();
        ShadowActivity shadow = shadowOf(thread);
        ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The answer carries a 40 by 30 bitmap under the data extra, the extra a capture started
        // without an output file returns its picture in.
        shadow.receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("data",
                android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        // Send is pressed on the thread screen itself; unlike the gallery path, no separate
        // preview screen is opened.
        thread.findViewById(R.id.send_image).performClick();

        final RecyclerView list = (RecyclerView) thread.findViewById(R.id.chat_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions must hold in the same poll: one delivered image row for the
                // shop, and one row shown in the thread with its image visible.
                return rows("user_id = ? AND content_type = ? AND delivery_status = ?", SHOP, "1", "3") == 1 && list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.chat_image).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void anAddressPickedInTheShopsThreadIsSentToThatShop() throws Exception {
        ContentValues address = new ContentValues();
        // One home address with id 4 is written as JSON array text, so the chooser's address tab,
        // index 3, has one entry to list.
        address.put("address", "[{\"addressline\":\"12 Lake Road\",\"tag\":\"home\",\"id\":4}]");
        mContext.getContentResolver().update(Tables.Account.CONTENT_URI, address, null, null);
        ChatThreadActivity thread = openThread();
        thread.findViewById(R.id.attach_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((BottomNavigationViewEx) thread.findViewById(R.id.bottom_navigation)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView addresses = (RecyclerView) thread.findViewById(R.id.rvAddressContainer);
        // findText returns the TextView; row climbs from it to the list row, whose click sends the
        // address.
        row(addresses, findText(addresses, "12 Lake Road")).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // What gets sent is the tag, home, not the address line; status 3 shows the server
                // took it.
                return rows("user_id = ? AND message = ? AND delivery_status = ?", SHOP, "home", "3") == 1;
            }
        });
    }

    @Test
    public void cardsAreDrawnFromTheirMessages() throws Exception {
        // Five cards of types 0, 1, 5, 6 and 7, each with the fields its type draws. The type 5
        // card holds two item rows, 30 for one bread and 60 for two butter, totalling its amount
        // of 90.
        receiveCard("c0", 0, "{\"total_amount\":240,\"order_id\":77,\"card_title\":\"Pay for order 77\",\"payment_options\":[\"ONLINE\",\"COD\"]}");
        receiveCard("c1", 1, "{\"total_amount\":240,\"order_id\":77,\"business_name\":\"Green Basket\",\"items_count\":2}");
        receiveCard("c5", 5, "{\"amount\":\"90\",\"items\":[{\"item\":\"Bread\",\"quantity\":1,\"price\":30,\"total\":30,\"delivery_charge\":\"0\"},"
                + "{\"item\":\"Butter\",\"quantity\":2,\"price\":30,\"total\":60,\"delivery_charge\":\"0\"}]}");
        receiveCard("c6", 6, "{\"text\":\"Where should we deliver?\"}");
        receiveCard("c7", 7, "{\"text\":\"More breads\",\"items\":[{\"item\":\"Rye\"}]}");
        // A cart sent to the shop is answered with a shopping-list card, fetched with the history.
        sendCart();

        ChatThreadActivity thread = openThread();
        final RecyclerView list = (RecyclerView) thread.findViewById(R.id.chat_list);
        // Six cards: five received, and the shopping list fetched with the history.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Counts adapter items, not child views, because the items exist before the list
                // has laid them out.
                return list.getAdapter().getItemCount() == 6;
            }
        });
        // Laid out tall enough for every card at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        assertNotNull(findText(list, "Milk 1L"));
        assertNotNull(findText(list, "Pay for order 77"));
        assertNotNull(findText(list, "Green Basket"));
        assertNotNull(findText(list, "Bread"));
        assertNotNull(findText(list, "Where should we deliver?"));
        assertNotNull(findText(list, "More breads"));

        // Confirming the item card answers the shop and closes the card's buttons.
        findText(row(list, findText(list, "Bread")), "CONFIRM").performClick();
        waitForText(list, "I would like to confirm this order.");
        // Confirming sets payment_status 1 on the c5 row, besides posting the reply.
        assertEquals("1", column("c5", "payment_status"));
    }

    @Test
    public void plusOnAnItemCardRowCountsItsDecimalDeliveryChargeAndKeepsItsPartner() throws Exception {
        // The amount 42.5 is 30 for one bread plus a delivery charge of 12.5, given as decimal
        // text together with a delivery partner.
        receiveCard("c5", 5, "{\"amount\":\"42.5\",\"items\":[{\"item\":\"Bread\",\"quantity\":1,\"price\":30,\"total\":30,"
                + "\"delivery_charge\":\"12.5\",\"delivery_partner\":\"Swift Riders\"}]}");
        ChatThreadActivity thread = openThread();
        RecyclerView list = (RecyclerView) thread.findViewById(R.id.chat_list);
        waitForText(list, "Bread");
        View card = row(list, findText(list, "Bread"));
        RecyclerView items = (RecyclerView) card.findViewById(R.id.item_content);
        // The row opens on a tap, showing the delivery details and the quantity buttons.
        items.getChildAt(0).findViewById(R.id.tolLayout).performClick();
        assertNotNull(findText(items, "Swift Riders"));
        items.getChildAt(0).findViewById(R.id.plus).performClick();
        // Two breads and the delivery.
        assertEquals("72.5", ((TextView) card.findViewById(R.id.textTotalAmount)).getText().toString());
        waitForText(items, "X 2");
        // The partner must still be shown after the quantity change redraws the row.
        assertNotNull(findText(items, "Swift Riders"));
    }

    @Test
    public void aListCardWhoseCheckoutHasNoPaymentTypeYetIsDrawn() throws Exception {
        sendCart();
        ChatThreadActivity thread = openThread();
        RecyclerView list = (RecyclerView) thread.findViewById(R.id.chat_list);
        waitForText(list, "Milk 1L");
        // The shop opens a checkout whose payment type is not chosen yet, and changes the total.
        Cursor card = mContext.getContentResolver().query(Tables.Chat.CONTENT_URI, null, "card_type = 8", null, null);
        card.moveToFirst();
        ContentValues values = new ContentValues();
        // The stored message JSON gets total 999 and a checkout whose status is PENDING and which
        // has no payment type. The write goes through the provider, and the open thread is
        // expected to show 999 without being reopened.
        values.put("message", new JSONObject(card.getString(card.getColumnIndexOrThrow("message"))).put("total", 999)
                .put("checkout", new JSONObject().put("id", "co1").put("payment_status", "PENDING")).toString());
        mContext.getContentResolver().update(Tables.Chat.CONTENT_URI, values, "message_id = ?",
                new String[]{card.getString(card.getColumnIndexOrThrow("message_id"))});
        card.close();
        waitForText(list, "999");
    }

    @Test
    public void cashOnDeliveryForAnOrderTheServerDoesNotKnowShowsPaymentFailedWithRetry() throws Exception {
        // Only COD is offered, for an order id the stub does not know, so the payment is refused.
        receiveCard("c0", 0, "{\"total_amount\":240,\"order_id\":77,\"card_title\":\"Pay for order 77\",\"payment_options\":[\"COD\"]}");
        ChatThreadActivity thread = openThread();
        final RecyclerView list = (RecyclerView) thread.findViewById(R.id.chat_list);
        waitForText(list, "CASH ON DELIVERY");
        findText(list, "CASH ON DELIVERY").performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findText(list, "Failed") != null;
            }
        });
        // The failed card's row is stored with payment_status 2, and its view offers RETRY.
        assertEquals("2", column("c0", "payment_status"));
        assertNotNull(findText(list, "RETRY"));

        // The chat goes on until the failed card has scrolled away; a new payment card shows no failure.
        for (int i = 0; i < 12; i++) {
            receive("t" + i, SHOP, 0, new JSONObject().put("text", "Note " + i));
        }
        receiveCard("c1", 0, "{\"total_amount\":90,\"order_id\":78,\"card_title\":\"Pay for order 78\",\"payment_options\":[\"COD\"]}");
        waitForText(list, "Pay for order 78");
        View toPay = row(list, findText(list, "Pay for order 78"));
        assertEquals(null, findText(toPay, "Failed"));
        assertNotNull(findText(toPay, "CASH ON DELIVERY"));
    }

    @Test
    public void recentChatsShowOneRowPerShopWithItsUnreadCountAndOpenTheThread() throws Exception {
        // Two messages from shop 101 and one from 102; no thread is open, so they stay unread and
        // the inbox shows two rows.
        receive("m1", SHOP, 0, new JSONObject().put("text", "Hello"));
        receive("m2", SHOP, 0, new JSONObject().put("text", "Still there?"));
        receive("m3", "102", 0, new JSONObject().put("text", "Your order"));
        final DemoHome home = Robolectric.buildActivity(DemoHome.class).setup().get();
        // displayView switches the home screen to the inbox. The list is looked up again in each
        // poll, since its view may not exist yet when polling starts.
        home.displayView(R.id.nav_inbox);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView inbox = (RecyclerView) home.findViewById(R.id.inboxChatList);
                return inbox != null && inbox.getChildCount() == 2;
            }
        });
        RecyclerView inbox = (RecyclerView) home.findViewById(R.id.inboxChatList);
        View shopRow = row(inbox, findText(inbox, "Shop " + SHOP));
        // The count of 2 is m1 and m2, and the preview is the later of the two.
        assertEquals("2", ((TextView) shopRow.findViewById(R.id.ibr_message_count)).getText().toString());
        assertEquals("Still there?", ((TextView) shopRow.findViewById(R.id.ibr_msg_text)).getText().toString());

        shopRow.performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatThreadActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(SHOP, open.getBundleExtra("values").getString("shopId"));
        // Opening the thread marks the shop's messages read, so m1 reads 0 afterwards.
        Robolectric.buildActivity(ChatThreadActivity.class, open).setup();
        assertEquals("0", column("m1", "is_unread"));
    }

    @Test
    public void homeTabShowsTheAssistantThreadWithCopyMode() throws Exception {
        // Sender 1000 is the assistant; its thread is the one the home tab shows.
        mServer.sendFromShop("1000", "u1", 0, text("Hi Asha, what do you need today?"));
        ActivityController<DemoHome> controller = Robolectric.buildActivity(DemoHome.class).setup();
        DemoHome home = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        HomeFragment homeFragment = (HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.container_body);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.chat_list);
        waitForText(list, "what do you need today?");

        // A long press on the message's row turns copy mode on and shows the copy bar.
        row(list, findText(list, "what do you need today?")).performLongClick();
        assertTrue(homeFragment.copyMode);
        assertEquals(View.VISIBLE, home.findViewById(R.id.copy_layout).getVisibility());
        home.findViewById(R.id.copy_button).performClick();
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hi Asha, what do you need today?", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Back leaves copy mode first, then closes the media chooser, before leaving the app.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        row(list, findText(list, "what do you need today?")).performLongClick();
        assertTrue(homeFragment.copyMode);
        home.onBackPressed();
        assertTrue(!homeFragment.copyMode);
        home.findViewById(R.id.attach_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.onBackPressed();
        // The second back only hid the media chooser, and the activity is still not finishing.
        assertEquals(View.GONE, homeFragment.layoutMediaChooser.getVisibility());
        assertTrue(!home.isFinishing());
    }

    @Test
    public void aTappedSharedLocationOpensDirectionsToIt() throws Exception {
        receive("t1", SHOP, 0, new JSONObject().put("text", "This is our shop"));
        // A 5 ms pause gives the location message a later timestamp than the text, so it sits at
        // adapter position 1.
        Thread.sleep(5);
        receive("l1", SHOP, 2, new JSONObject().put("lat", "12.97").put("lng", "77.59"));
        ChatThreadActivity thread = openThread();
        RecyclerView list = (RecyclerView) thread.findViewById(R.id.chat_list);
        waitForText(list, "This is our shop");
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.chat_image).performClick();
        Intent directions = shadowOf(thread).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The directions URL ends with daddr built from the lat and lng strings exactly as they
        // were sent.
        assertTrue(directions.getDataString().endsWith("&daddr=12.97,77.59"));
    }

    @Test
    public void aTappedChatImageOpensFullScreenAndATapClosesIt() throws Exception {
        JsonObject image = new JsonObject();
        // The image URL points at the stub's media path for this shop.
        image.addProperty("image", mServer.getUrl() + "/media/shop-" + SHOP + ".png");
        mServer.sendFromShop(SHOP, "u1", 1, image);
        // The pause gives the second copy of the image a later timestamp, making it the second
        // row, which is the one tapped below.
        Thread.sleep(5);
        mServer.sendFromShop(SHOP, "u1", 1, image);
        ChatThreadActivity thread = openThread();
        final RecyclerView list = (RecyclerView) thread.findViewById(R.id.chat_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 2;
            }
        });
        list.getChildAt(1).findViewById(R.id.chat_image).performClick();
        Intent full = shadowOf(thread).getNextStartedActivity();
        assertEquals(FullscreenImageActivity.class.getName(), full.getComponent().getClassName());

        FullscreenImageActivity viewer = Robolectric.buildActivity(FullscreenImageActivity.class, full).setup().get();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) viewer.findViewById(R.id.pager);
        // The viewer pages over both images of the thread and opens on index 1, the one that was
        // tapped.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // A tap on the shown image finishes the viewer.
        pager.findViewById(R.id.imgDisplay).performClick();
        assertTrue(viewer.isFinishing());
    }
}
