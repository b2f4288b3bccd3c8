/*
 * Every test starts from a new account on its own stub server, made in signIn. Each test ends in
 * stop, which waits for the app's worker before shutting the server down. Tests drive the app's
 * services directly through Robolectric, then check results in the content provider with count, in
 * the shadow NotificationManager with shown, or on the server. Work the app hands to its worker is
 * awaited with waitFor, which polls a condition while running the main looper.
 */
package to.lookup.lookupto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import to.lookup.lookupto.provider.PreferenceGeneral;
import to.lookup.lookupto.provider.Tables;
import to.lookup.lookupto.server.Api;
import to.lookup.lookupto.server.response.MessageResponse;
import to.lookup.lookupto.server.response.UpdateProfileResponse;
import to.lookup.lookupto.services.BackGroundService;
import to.lookup.lookupto.services.XMPPService;
import to.lookup.lookupto.views.activity.ChatThreadActivity;
import to.lookup.lookupto.views.activity.DemoHome;
import to.lookup.stubserver.StubServer;

/**
 * Push messages (J25), token refresh (J26), background sync and retry (J27) and the foreground
 * service (J30), for a user signed in against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The phone number verified for each test's account.
     */
    private static final String PHONE = "9876543211";

    private SignedIn mSession;
    private StubServer mServer;
    private LookupApplication mApp;

    @Before
    public void signIn() throws Exception {
        mSession = new SignedIn(PHONE);
        mServer = mSession.mServer;
        mApp = mSession.mApp;
    }

    @After
    public void stop() throws Exception {
        mSession.stop();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        SignedIn.waitFor(condition);
    }

    /**
     * Counts the rows under uri that match where; a null where counts every row. The cursor is
     * closed before the count is returned.
     */
    private int count(Uri uri, String where, String... args) {
        Cursor cursor = mApp.getContentResolver().query(uri, null, where, args, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Builds a push as the messaging service receives it: the type as a decimal string under
     * "type" and the body serialized to a JSON string under key. Type 1 with key "message"
     * therefore gives {type: "1", message: "{...}"}.
     */
    private static RemoteMessage push(int type, String key, JSONObject body) {
        Map<String, String> data = new HashMap<>();
        data.put("type", String.valueOf(type));
        data.put(key, body.toString());
        return new RemoteMessage("sender", data);
    }

    /**
     * The notification last posted under id through the shadow NotificationManager, or null when
     * none was posted.
     */
    private Notification shown(int id) {
        return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private static String text(Notification notification, String extra) {
        // A missing extra becomes the text "null" rather than null.
        return String.valueOf(notification.extras.getCharSequence(extra));
    }

    /**
     * A chat push body with a fixed timestamp of 1000 and recipient "me"; type is the
     * content_type, and content carries that type's own fields.
     */
    private static JSONObject chat(String id, String from, String name, int type, JSONObject content) throws Exception {
        return new JSONObject().put("message_id", id).put("from_id", from).put("from_name", name).put("to", "me")
                .put("timestamp", 1000).put("content_type", type).put("content", content);
    }

    @Test
    public void chatMessagesAndOffersAreStoredAndNotified() throws Exception {
        // The service keeps its count and list of shown messages in static fields, which outlive a
        // test. Resetting them keeps earlier tests' messages out of the summary checked below.
        LookupGcmListenerService.mNotificationCount = 0;
        LookupGcmListenerService.mNotificationList.clear();
        LookupGcmListenerService service = Robolectric.buildService(LookupGcmListenerService.class).create().get();

        // A text message (content type 0) must be stored unread and shown under notification id
        // 100, titled with the sender's name, with the custom sound, and opening the sender's chat
        // thread.
        service.onMessageReceived(push(1, "message", chat("m1", "101", "Corner Store", 0, new JSONObject().put("text", "Your milk is here"))));
        assertEquals(1, count(Tables.Chat.CONTENT_URI, "message_id = ? AND is_unread = 1", "m1"));
        Notification notification = shown(100);
        assertEquals("Corner Store", text(notification, Notification.EXTRA_TITLE));
        assertEquals("Your milk is here", text(notification, Notification.EXTRA_TEXT));
        // The sound URI holds a raw resource id, and the next line ties that id to the
        // notification_sound resource, so a shift in generated ids fails here.
        assertEquals(Uri.parse("android.resource://to.lookup.lookupto/2131230720"), notification.sound);
        assertEquals("notification_sound", mApp.getResources().getResourceEntryName(2131230720));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ChatThreadActivity.class.getName(), open.getComponent().getClassName());
        // The thread screen gets the shop id inside a bundle extra named "values".
        assertEquals("101", open.getBundleExtra("values").getString("shopId"));

        // A second message, a location (content type 2), replaces the notification with a summary
        // whose lines read sender:text, with a location shown as "Location".
        service.onMessageReceived(push(1, "message", chat("m2", "1000", "Lookup", 2, new JSONObject().put("lat", "12.9").put("lng", "77.6"))));
        assertEquals(1, count(Tables.Chat.CONTENT_URI, "message_id = ? AND latitude = ?", "m2", "12.9"));
        notification = shown(100);
        assertEquals("2 new messages", text(notification, Notification.EXTRA_TEXT));
        assertArrayEquals(new CharSequence[]{"Corner Store:Your milk is here", "Lookup:Location"},
                notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));

        // An offer (a type 2 push under "offer") is stored in the offer table and reuses id 100.
        // Its text is the offer's condition rather than a message count, and a tap opens DemoHome.
        service.onMessageReceived(push(2, "offer", new JSONObject().put("id", "o1").put("business_id", "101")
                .put("business_name", "Corner Store").put("title", "10% off").put("condition", "On orders above 200")
                .put("start_time", 1).put("end_time", 2)));
        assertEquals(1, count(Tables.Offer.CONTENT_URI, "id = ? AND title = ?", "o1", "10% off"));
        notification = shown(100);
        assertEquals("On orders above 200", text(notification, Notification.EXTRA_TEXT));
        assertEquals(DemoHome.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void orderUpdatesCartsAndFeedbackRequestsAreStored() throws Exception {
        // The order row must exist first, because the type 4 push is checked only as a change of
        // this row's status from PLACED to DELIVERED.
        ContentValues order = new ContentValues();
        order.put("id", "77");
        order.put("status", "PLACED");
        mApp.getContentResolver().insert(Tables.Orders.CONTENT_URI, order);
        LookupGcmListenerService service = Robolectric.buildService(LookupGcmListenerService.class).create().get();

        JSONObject update = new JSONObject().put("order_id", "77").put("status", "DELIVERED");
        // The order update is nested twice: content.event holds the event type 0 and the update
        // itself as a JSON string under "json", not as an object.
        service.onMessageReceived(push(4, "message", new JSONObject().put("content", new JSONObject()
                .put("event", new JSONObject().put("type", 0).put("json", update.toString())))));
        assertEquals(1, count(Tables.Orders.CONTENT_URI, "id = ? AND status = ?", "77", "DELIVERED"));

        JSONObject cart = new JSONObject().put("items", new org.json.JSONArray().put(new JSONObject().put("id", "1").put("quantity", 2)));
        // A type 5 push stores the cart by shop id; the LIKE only checks that the stored items
        // text mentions quantity.
        service.onMessageReceived(push(5, "cart_info", new JSONObject().put("business_id", "101").put("cart", cart)));
        assertEquals(1, count(Tables.Cart.CONTENT_URI, "shop_id = ? AND items LIKE ?", "101", "%quantity%"));

        // A type 3 push queues a feedback request in the "feedbacktoshow" preference as a JSON
        // array. If nothing is queued, the "[]" default makes getJSONObject(0) throw and the test
        // fails.
        service.onMessageReceived(push(3, "message", new JSONObject().put("business_id", "101").put("thread_session_id", 5)));
        JSONObject feedback = new org.json.JSONArray(PreferenceGeneral.getInstance(mApp).getString("feedbacktoshow", "[]")).getJSONObject(0);
        assertEquals("101", feedback.getString("business_id"));
    }

    @Test
    public void aRefreshedTokenIsKeptAndSentWithTheProfile() throws Exception {
        // Deleting the instance id first means the token read next is issued after the delete.
        FirebaseInstanceId.getInstance().deleteInstanceId();
        final String token = FirebaseInstanceId.getInstance().getToken();
        Robolectric.buildService(LookupInstanceIDListenerService.class).create().startCommand(0, 1);
        // The token is in the gcmid preference as soon as startCommand returns; only sending it to
        // the server happens later.
        assertEquals(token, PreferenceGeneral.getInstance(mApp).getString("gcmid", null));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                UpdateProfileResponse profile = new UpdateProfileResponse();
                // Asks the server for the profile on each poll. optString yields an empty string
                // while notification_id is absent, so polling goes on until the token arrives or
                // waitFor times out.
                Api.getUserProfile(mApp, profile, 0);
                return token.equals(new JSONObject(profile.responseContent).getJSONObject("data")
                        .getJSONObject("user").optString("notification_id"));
            }
        });
    }

    @Test
    public void aMessageSentOfflineIsQueuedAndResentWhenTheNetworkReturns() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the app treats itself as offline, so sendMessage queues the
        // request in NetworkRetry instead of sending it.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MessageResponse message = new MessageResponse();
        message.mLookUpUserId = "101";
        message.mTimeStamp = System.currentTimeMillis();
        message.mMessage = "Two loaves, please";
        Api.sendMessage(mApp, message, 0);
        assertEquals(1, count(Tables.NetworkRetry.CONTENT_URI, null));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        mApp.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        // Idling runs the broadcast's handling. Robolectric only records a started service, so the
        // test starts the recorded intent itself.
        shadowOf(Looper.getMainLooper()).idle();
        Intent retry = shadowOf(mApp).getNextStartedService();
        assertEquals(BackGroundService.RETRY, retry.getIntExtra(BackGroundService.TYPE, 0));
        Robolectric.buildService(BackGroundService.class, retry).create().startCommand(0, 1);
        // The queue empties only after the resend succeeds, and the chat row then carries
        // delivery_status 3.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(Tables.NetworkRetry.CONTENT_URI, null) == 0;
            }
        });
        assertEquals(1, count(Tables.Chat.CONTENT_URI, "message = ? AND delivery_status = 3", "Two loaves, please"));
    }

    @Test
    public void aQueuedRequestThatFailsAgainStaysQueuedWhileTheOthersAreSent() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        File photo = new File(mApp.getCacheDir(), "photo.jpg");
        // photo.jpg exists but is empty; gone.jpg is never created.
        new FileOutputStream(photo).close();
        // Two pictures and two new avatars are queued; the second file is gone when they are resent.
        String[] paths = {photo.getPath(), new File(mApp.getCacheDir(), "gone.jpg").getPath()};
        for (int i = 0; i < paths.length; i++) {
            MessageResponse image = new MessageResponse();
            image.mLookUpUserId = "101";
            // Adding i keeps the two messages' timestamps apart.
            image.mTimeStamp = System.currentTimeMillis() + i;
            image.mContentType = 1;
            image.mFileUrl = paths[i];
            image.mImageUploadType = "CHAT";
            Api.sendMessage(mApp, image, 0);
            UpdateProfileResponse profile = new UpdateProfileResponse();
            profile.mImage = paths[i];
            Api.updateProfile(mApp, profile, 0);
        }
        // Four rows: for each path, a chat image (content type 1) and a profile avatar update.
        assertEquals(4, count(Tables.NetworkRetry.CONTENT_URI, null));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The retry service is started directly, without a connectivity broadcast.
        Robolectric.buildService(BackGroundService.class, new Intent(mApp, BackGroundService.class)
                .putExtra(BackGroundService.TYPE, BackGroundService.RETRY)).create().startCommand(0, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Done when the existing photo's message is delivered and the two requests for
                // gone.jpg remain.
                return count(Tables.Chat.CONTENT_URI, "image_url_local = ? AND delivery_status = 3", photo.getPath()) == 1
                        && count(Tables.NetworkRetry.CONTENT_URI, null) == 2;
            }
        });
        // One row of each type is left, so neither failing request was dropped.
        assertEquals(1, count(Tables.NetworkRetry.CONTENT_URI, "type = 2"));
        assertEquals(1, count(Tables.NetworkRetry.CONTENT_URI, "type = 3"));
    }

    @Test
    public void parseAllRefreshesTheProfileAndSuggestions() throws Exception {
        // PARSE_ALL must both record profile_ts, which reads -1 while unset, and fill exactly 5
        // recommendation rows.
        Robolectric.buildService(BackGroundService.class, new Intent(mApp, BackGroundService.class)
                .putExtra(BackGroundService.TYPE, BackGroundService.PARSE_ALL)).create().startCommand(0, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PreferenceGeneral.getInstance(mApp).getLong("profile_ts", -1) != -1
                        && count(Tables.Reccommendations.CONTENT_URI, null) == 5;
            }
        });
    }

    @Test
    public void theXmppServiceRunsInTheForegroundWithItsNotification() {
        // Creating the service alone must put it in the foreground; Android requires a non-zero id
        // for a foreground notification, hence the check below.
        ShadowService service = shadowOf(Robolectric.buildService(XMPPService.class).create().get());
        assertFalse(service.isForegroundStopped());
        assertNotEquals(0, service.getLastForegroundNotificationId());
        Notification notification = shown(service.getLastForegroundNotificationId());
        // The notification posted for it is titled with the app name and uses the app's
        // notification icon.
        assertEquals(mApp.getString(R.string.app_name), text(notification, Notification.EXTRA_TITLE));
        assertEquals(R.drawable.ic_lookup_notification, notification.getSmallIcon().getResId());
    }
}
