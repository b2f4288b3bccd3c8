/*
 * Runs the wallet flow of PaymentUIActivity end to end against a StubServer. setUp logs in over
 * HTTP to get a live access token and stores it in the payment account provider, and each test
 * then opens the wallet through an entry point the app uses. The helpers build on each other in
 * call order: openWallet, choosePaytmAndAskForCode, choosePaytmAndLogIn, walletScreen,
 * keyInAndAdd, addMoney. Each waits on the main looper because server answers arrive on other
 * threads. mWallet keeps the last wallet's controller for lifecycle steps, and PaytmPGService's
 * static pay flag, which decides whether a top-up is paid, is cleared after every test.
 */
package to.lookup.payment.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsMessage;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.paytm.pgsdk.PaytmPGService;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import to.lookup.lookupto.provider.Tables;
import to.lookup.lookupto.utils.PaymentStatusCallbackListener;
import to.lookup.lookupto.views.activity.DemoHome;
import to.lookup.payment.ui.R;
import to.lookup.payment.ui.server.PaymentAccountDetails;
import to.lookup.payment.ui.utils.PaymentFlowManager;
import to.lookup.stubserver.StubServer;

/**
 * J24, the Lookup Cash wallet against the stub server: login, balance, the pad, adding money through
 * the Paytm stand-in, and paying an order from the wallet.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentUIActivityTest {

    private StubServer mServer;
    /**
     * The access token from the server's login answer; every request made through call sends it.
     */
    private String mToken;
    /** The wallet opened last. */
    private ActivityController<PaymentUIActivity> mWallet;

    /** What a condition waits for; checked between runs of the main looper. */
    private interface Condition {
        boolean holds();
    }

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start(0).useAsHosts();
        // The app's user, as the app keeps it after signing in.
        Request login = new Request.Builder().url(mServer.getUrl() + "/applogin").header("user_id", "u1")
                .header("access_token", "secret-of-u1")
                .post(RequestBody.create(MediaType.parse("application/json"), "{}")).build();
        // The token is read from data.access_token of the answer, and the account row below stores
        // this returned token, not the one sent in the header.
        mToken = JsonParser.parseString(new OkHttpClient().newCall(login).execute().body().string())
                .getAsJsonObject().getAsJsonObject("data").get("access_token").getAsString();
        ContentValues account = new ContentValues();
        account.put(PaymentAccountDetails.Account.ID, "u1");
        account.put(PaymentAccountDetails.Account.TOKEN, mToken);
        account.put(PaymentAccountDetails.Account.NAME, "Asha");
        account.put(PaymentAccountDetails.Account.PHONE_NUMBER, "9876543210");
        // Every test opens the wallet only after this row is in the provider.
        RuntimeEnvironment.getApplication().getContentResolver().insert(PaymentAccountDetails.Account.CONTENT_URI, account);
    }

    @After
    public void tearDown() {
        // The pay flag is static on PaytmPGService, so it is cleared here to keep one test's
        // setting out of the next.
        PaytmPGService.setPaysForTest(false);
        mServer.stop();
    }

    private static void waitFor(Condition condition) throws InterruptedException {
        // A 10-second limit. Each pass idles the main looper first, so callbacks posted from
        // worker threads run before the condition is checked.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            // The time is checked only after the condition, so a condition that already holds
            // passes even when the limit has gone by.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Lets the main looper run for a while, as answers come from other threads. */
    private static void runFor(long millis) throws InterruptedException {
        // Unlike waitFor, runFor has no exit condition. It gives late callbacks time to show, so a
        // test can then assert that none did.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Starts the wallet the home screen (or its settings) just asked for. */
    private PaymentUIActivity openWallet(Activity home) throws InterruptedException {
        // The intent the caller started is read from its shadow and used as it is, so the wallet
        // gets exactly the extras the caller put in.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(PaymentUIActivity.class.getName(), intent.getComponent().getClassName());
        // The controller is kept in mWallet so tests can later pause, stop, destroy or recreate
        // this same wallet.
        mWallet = Robolectric.buildActivity(PaymentUIActivity.class, intent).setup();
        final PaymentUIActivity wallet = mWallet.get();
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                RecyclerView options = (RecyclerView) wallet.findViewById(R.id.payment_options);
                // The options list is checked for null and for a first row, since it may not be
                // inflated or filled right after setup.
                return options != null && options.getChildCount() > 0;
            }
        });
        return wallet;
    }

    /** Opens the wallet as the settings screen does. */
    private PaymentUIActivity openWalletFromSettings() throws InterruptedException {
        // A bare Activity acts as the caller, and startWalletFlow starts the wallet's intent from
        // it.
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        PaymentFlowManager.startWalletFlow(settings, "asha@example.com", "9876543210");
        return openWallet(settings);
    }

    private static String optionText(PaymentUIActivity wallet) {
        RecyclerView options = (RecyclerView) wallet.findViewById(R.id.payment_options);
        // Only the first option row is read; it is the only option these tests use.
        return ((TextView) options.getChildAt(0).findViewById(R.id.balace_text)).getText().toString();
    }

    /** The wallet screen on top, once its balance has come from the server. */
    private static View walletScreen(final PaymentUIActivity wallet) throws InterruptedException {
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // The wait needs the top fragment in the container to have a view, a balance view
                // in it, and non-empty text there. An empty balance means the server's answer has
                // not been shown yet.
                Fragment top = wallet.getSupportFragmentManager().findFragmentById(R.id.container);
                return top.getView() != null && top.getView().findViewById(R.id.balanceText) != null
                        && ((TextView) top.getView().findViewById(R.id.balanceText)).length() > 0;
            }
        });
        // The fragment is looked up again after the wait because the container's top fragment may
        // have changed while waiting.
        return wallet.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    /** Chooses Paytm in the options list and asks the partner for a wallet code; returns the login dialog. */
    private static Dialog choosePaytmAndAskForCode(PaymentUIActivity wallet) throws InterruptedException {
        ((RecyclerView) wallet.findViewById(R.id.payment_options)).getChildAt(0).performClick();
        // The option click shows a login dialog, taken as the latest dialog Robolectric recorded.
        final Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.input_phone_no)).setText("9876543210");
        ((EditText) login.findViewById(R.id.input_email_id)).setText("asha@example.com");
        // The first submit asks the server for a code. The OTP field becomes visible only once
        // that request is answered, so the wait is on it.
        login.findViewById(R.id.submitText).performClick();
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return login.findViewById(R.id.input_layout_otp).getVisibility() == View.VISIBLE;
            }
        });
        return login;
    }

    /** Chooses Paytm in the options list and logs in to the wallet with the OTP the partner sent. */
    private void choosePaytmAndLogIn(PaymentUIActivity wallet) throws InterruptedException {
        // The OTP typed next is the server's last SMS to the phone with every non-digit removed,
        // so it holds only that message's digits.
        Dialog login = choosePaytmAndAskForCode(wallet);
        ((EditText) login.findViewById(R.id.input_otp)).setText(mServer.lastSms("9876543210").replaceAll("\\D", ""));
        // The second submit, with the OTP filled in, performs the login.
        login.findViewById(R.id.submitText).performClick();
    }

    /** An SMS with the given text reaches the phone. */
    private static void receiveSms(String text) {
        SmsMessage.SubmitPdu submit = SmsMessage.getSubmitPdu(null, "9876543210", text, false);
        byte[] pdu = new byte[submit.encodedMessage.length + 1]; // led by an empty service centre address
        System.arraycopy(submit.encodedMessage, 0, pdu, 1, submit.encodedMessage.length);
        // The broadcast carries the pdus and format extras, and the looper is idled so the
        // receiver runs before the caller continues.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stub server's answer to one of the app user's requests. */
    private JsonObject call(String method, String path, String json) throws Exception {
        // Every call sends the user id and the token from setUp. A null json sends no body, as GET
        // requires.
        Request request = new Request.Builder().url(mServer.getUrl() + path).header("user_id", "u1").header("access_token", mToken)
                .method(method, json == null ? null : RequestBody.create(MediaType.parse("application/json"), json)).build();
        return JsonParser.parseString(new OkHttpClient().newCall(request).execute().body().string()).getAsJsonObject();
    }

    private static int paymentStatus(String chatId) {
        // Reads payment_status of the chat row with the given message_id. The tests insert that
        // row first, so moveToFirst has a row to land on.
        Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(Tables.Chat.CONTENT_URI,
                new String[]{"payment_status"}, "message_id = ?", new String[]{chatId}, null);
        row.moveToFirst();
        int status = row.getInt(0);
        row.close();
        return status;
    }

    /** Keys in an amount on the pad and presses add. */
    private static void keyInAndAdd(View screen, int... digits) {
        // The floating add button opens the pad before any digit is pressed.
        screen.findViewById(R.id.add_money_button_float).performClick();
        // keys[d] is the pad button for digit d, so digits 1, 0, 0 press those three buttons in
        // turn.
        int[] keys = {R.id.digit_0, R.id.digit_1, R.id.digit_2, R.id.digit_3, R.id.digit_4, R.id.digit_5,
                R.id.digit_6, R.id.digit_7, R.id.digit_8, R.id.digit_9};
        for (int digit : digits) {
            screen.findViewById(keys[digit]).performClick();
        }
        // Every caller keys 1, 0, 0, so the field must read exactly 100 before add is pressed.
        assertEquals("100", ((EditText) screen.findViewById(R.id.input_recharge_amount)).getText().toString());
        // Toasts are reset so the waits after this press see only a toast this top-up produces.
        ShadowToast.reset();
        screen.findViewById(R.id.add_money_button).performClick();
    }

    /** Keys in an amount on the pad and adds it; returns the wallet screen shown afterwards. */
    private static View addMoney(PaymentUIActivity wallet, View screen, int... digits) throws InterruptedException {
        keyInAndAdd(screen, digits);
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // Any toast ends the wait, whether it reports success or failure, and the caller
                // checks which it was.
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        return walletScreen(wallet);
    }

    @Test
    public void walletLogsInShowsTheBalanceAndAddsMoneyOnlyWhenPaid() throws Exception {
        // Settings: the Lookup Cash row.
        final DemoHome home = Robolectric.buildActivity(DemoHome.class).setup().get();
        // The payment row may not exist right after this click, so the test waits for it before
        // clicking it.
        home.findViewById(to.lookup.lookupto.R.id.nav_profile).performClick();
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return home.findViewById(to.lookup.lookupto.R.id.llPaymentRow) != null;
            }
        });
        home.findViewById(to.lookup.lookupto.R.id.llPaymentRow).performClick();
        PaymentUIActivity wallet = openWallet(home);
        // Before login, the first option shows a prompt in place of a balance.
        assertEquals("Login to retrieve balance", optionText(wallet));

        choosePaytmAndLogIn(wallet);
        View screen = walletScreen(wallet);
        // 500.0 is the balance the server reports for this account after login.
        assertEquals("500.0", ((TextView) screen.findViewById(R.id.balanceText)).getText().toString());
        assertEquals("9876543210", ((TextView) screen.findViewById(R.id.textViewPhonenumber)).getText().toString());

        // Paid: the partner then reports the top-up and the balance rises.
        PaytmPGService.setPaysForTest(true);
        // With the pay flag on, this top-up of 100 is paid.
        screen = addMoney(wallet, screen, 1, 0, 0);
        assertEquals("Transaction was successful", ShadowToast.getTextOfLatestToast());
        // The balance is checked only after the unpaid round that follows, so this call's effect
        // is seen there.
        mServer.completeTopUps();

        // Unpaid: nothing is added.
        PaytmPGService.setPaysForTest(false);
        screen = addMoney(wallet, screen, 1, 0, 0);
        assertEquals("Payment could not be made", ShadowToast.getTextOfLatestToast());
        // 600.0 is 500 plus the one paid 100; the unpaid 100 added nothing.
        assertEquals("600.0", ((TextView) screen.findViewById(R.id.balanceText)).getText().toString());

        // The home screen's Lookup Cash entry; the payment options list shows the balance.
        home.displayView(to.lookup.lookupto.R.id.nav_lookup_cash);
        // The second wallet is found the same way, through the intent the home screen just
        // started.
        final PaymentUIActivity again = openWallet(home);
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // Once logged in, the first option shows the balance instead of the login prompt.
                return optionText(again).equals("CURRENT BALANCE 600.0");
            }
        });
    }

    @Test
    public void aStoredWalletSessionWithoutExpiryLeavesNoLoadingDialog() throws Exception {
        // Only a token is written to lookupprefs, with no expiry beside it, which is the case this
        // test covers.
        RuntimeEnvironment.getApplication().getSharedPreferences("lookupprefs", Context.MODE_PRIVATE).edit()
                .putString("token", "a-token").apply();
        PaymentUIActivity wallet = openWalletFromSettings();
        ((RecyclerView) wallet.findViewById(R.id.payment_options)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is the one the option click produced, and it must not be showing after
        // one looper pass.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leavingTheWalletBeforeTheTopUpOrderComesEndsQuietly() throws Exception {
        PaymentUIActivity wallet = openWalletFromSettings();
        choosePaytmAndLogIn(wallet);
        keyInAndAdd(walletScreen(wallet), 1, 0, 0);
        // Pending fragment transactions run before back is pressed, so the back press acts on the
        // screen that add produced.
        wallet.getSupportFragmentManager().executePendingTransactions();
        wallet.onBackPressed();
        // The wallet is torn down fully while the request for the top-up order may still be open.
        mWallet.pause().stop().destroy();
        // Two seconds give a late answer time to arrive, and no toast afterwards means it was
        // dropped without showing anything.
        runFor(2000);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTopUpIsPaidOnceWhenTheWalletIsMadeAgain() throws Exception {
        PaymentUIActivity wallet = openWalletFromSettings();
        choosePaytmAndLogIn(wallet);
        PaytmPGService.setPaysForTest(true);
        addMoney(wallet, walletScreen(wallet), 1, 0, 0);
        // Cleared after the paid top-up's own toast, so any later toast comes from the recreated
        // wallet.
        ShadowToast.reset();
        mWallet.recreate(); // the phone is turned
        runFor(2000);
        // No toast after recreation shows that the same top-up was not handled a second time.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theWalletCodeIsReadFromItsSmsWhenAnotherSmsCameFirst() throws Exception {
        // The system, which alone may deliver SMS, and the wallet's SMS permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BROADCAST_SMS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS);
        // The wallet is opened only after the permissions are granted.
        PaymentUIActivity wallet = openWalletFromSettings();
        choosePaytmAndAskForCode(wallet);
        // An unrelated SMS comes first, and the wallet must skip it and still take the code from
        // the next one.
        receiveSms("Your order 7 is on its way");
        receiveSms(mServer.lastSms("9876543210"));
        // The balance showing proves that the code read from the second SMS logged the wallet in,
        // with nothing typed.
        assertEquals("500.0", ((TextView) walletScreen(wallet).findViewById(R.id.balanceText)).getText().toString());
    }

    @Test
    public void anOrderIsPaidFromTheWalletWhenTheBalanceCoversIt() throws Exception {
        // A shop's shopping list, checked out for online payment, as its chat card keeps it.
        String listId = call("POST", "/users/u1/carts/businesses/101", "{\"items\":[{\"id\":\"1011\",\"quantity\":1}]}")
                .getAsJsonObject("data").get("shopping_list_id").getAsString();
        // The checkout's id and amount are the values payTMWithdraw is given below.
        JsonObject checkout = call("POST", "/shoppinglist/" + listId + "/checkout",
                "{\"payment_type\":0,\"delivery_address\":{\"street_address\":\"100 Feet Road\"}}").getAsJsonObject("data");
        ContentValues card = new ContentValues();
        card.put("message_id", "c1");
        // The chat row stores the shopping list as the server returns it, with payment_status 0
        // before any payment.
        card.put("message", call("GET", "/shoppinglist/" + listId, null).toString());
        card.put("payment_status", 0);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Tables.Chat.CONTENT_URI, card);

        // The card's pay button.
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        // payTMWithdraw starts the wallet from the bare chat activity, with c1 as the chat row to
        // update.
        PaymentFlowManager.payTMWithdraw(chat, checkout.get("id").getAsString(), checkout.get("amount").getAsString(), "c1",
                new JSONObject(), new PaymentStatusCallbackListener(), "u1");
        PaymentUIActivity wallet = Robolectric.buildActivity(PaymentUIActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        choosePaytmAndLogIn(wallet);
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // The wait ends when the chat row's status becomes 4, and the server is then asked
                // whether the checkout is marked SUCCESS.
                return paymentStatus("c1") == 4;
            }
        });
        assertEquals("SUCCESS", call("GET", "/checkouts/" + checkout.get("id").getAsString(), null).get("payment_status").getAsString());

        // The pending payment is then confirmed from the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        // After 16 seconds of looper time have run delayed work, the same row must move from 4 to
        // status 1.
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return paymentStatus("c1") == 1;
            }
        });
    }
}
