/*
 * Stores server JSON responses, push payloads and local state changes in the app's
 * content-provider tables (account, chat, offers, orders, shops, categories, cart, suggestions,
 * retries) and in a few preferences. Most writers walk responseContent down to its "data" object
 * and build ContentValues from it. Chat rows are upserted: an update keyed by message_id runs
 * first, and an insert follows only when no row matched. List tables are filled with bulkInsert
 * through the NO_NOTIFICATION URI and then get one notifyChange on the normal URI. Chat rows keep
 * a payment_status code that several methods read and write, and card type 8 rows are rebuilt
 * later by an asynchronous shopping-list fetch.
 */
package to.lookup.lookupto.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.constants.Constants;
import to.lookup.lookupto.interfaces.IResultListener;
import to.lookup.lookupto.server.Analytics;
import to.lookup.lookupto.server.ExtractResponse;
import to.lookup.lookupto.server.UIController;
import to.lookup.lookupto.server.response.BasicResponse;
import to.lookup.lookupto.server.response.MessageResponse;
import to.lookup.lookupto.server.response.OrderResponse;
import to.lookup.lookupto.server.response.SearchResponse;
import to.lookup.lookupto.server.response.SignUpResponse;
import to.lookup.lookupto.server.response.UpdateProfileResponse;
import to.lookup.lookupto.utils.AppUtils;
import to.lookup.lookupto.utils.L;
import to.lookup.lookupto.views.model.ShoppingList;
import to.lookup.payment.ui.server.PaymentIResultListener;
import to.lookup.payment.ui.server.PaymentUIController;
import to.lookup.payment.ui.server.response.CheckBalanceResponsePayment;

/**
 * Stateless static helpers. Each method does its work through the given Context's ContentResolver
 * or preferences, so the caller decides which thread the database work runs on.
 */
public class DbHelper {


    /**
     * Inserts an account row that holds only _id. Token, phone and profile columns are filled
     * later by writeVerify, writeSignup and the profile writers, which update every account row
     * because they pass a null selection.
     */
    public static void createUser(Context context, String userid) {
        ContentValues cv = new ContentValues();
        cv.put("_id", userid);
        context.getContentResolver().insert(Tables.Account.CONTENT_URI, cv);
    }

    /**
     * Wipes the Account, Chat, Orders, NearbyShops and Offer tables with null selections.
     * LikedShops, Cart, Categories, Suggestions and the retry table are not touched here.
     */
    public static void deleteUser(Context context) {
        context.getContentResolver().delete(Tables.Account.CONTENT_URI, null, null);
        context.getContentResolver().delete(Tables.Chat.CONTENT_URI, null, null);
        context.getContentResolver().delete(Tables.Orders.CONTENT_URI, null, null);
        context.getContentResolver().delete(Tables.NearbyShops.CONTENT_URI, null, null);
        context.getContentResolver().delete(Tables.Offer.CONTENT_URI, null, null);
    }

    /**
     * With a null selection, every offer row gets is_read set to 1, not just the ones on screen.
     */
    public static void clearNotificationCount(Context context) {
        ContentValues cv = new ContentValues();
        cv.put("is_read", 1);
        context.getContentResolver().update(Tables.Offer.CONTENT_URI, cv, null, null);
    }

    /**
     * Latitude and longitude go into two separate preference keys; clearTempLocation removes the
     * same two keys.
     */
    public static void addTempLocation(Context context, LatLng latLng) {
        PreferenceGeneral.getInstance(context).addPreference("latitude", latLng.latitude);
        PreferenceGeneral.getInstance(context).addPreference("longitude", latLng.longitude);
    }

    public static void clearTempLocation(Context context) {
        PreferenceGeneral.getInstance(context).removePreference("latitude");
        PreferenceGeneral.getInstance(context).removePreference("longitude");
    }


    /**
     * Needs data.user with user_id and access_token; if either is missing, getString throws
     * JSONException to the caller and no insert happens. Phone, country code, email and name come
     * from fields on the response object, not from the JSON. A null responseContent or a missing
     * data or user object writes nothing.
     */
    public static void writeMigarteUser(Context context, SignUpResponse response) throws JSONException {
        if (response.responseContent != null) {
            JSONObject content = new JSONObject(response.responseContent);
            if (content.has("data")) {
                JSONObject data = content.getJSONObject("data");
                if (data.has("user")) {
                    JSONObject userObj = data.getJSONObject("user");
                    ContentValues cv = new ContentValues();
                    cv.put("_id", userObj.getString("user_id"));
                    cv.put("token", userObj.getString("access_token"));
                    cv.put("phone_number", response.mPhoneNumber);
                    cv.put("country_code", response.mCountryCode);
                    cv.put("email", response.mEmail);
                    cv.put("name", response.mName);
                    context.getContentResolver().insert(Tables.Account.CONTENT_URI, cv);
                }
            }
        }
    }

    /**
     * id, business_id, title, condition, start_time and end_time are required, and a missing one
     * throws before the insert. A missing image or business name becomes "" through optString. The
     * JSON key business_image is stored in the business_images column.
     */
    public static void writeOffer(Context context, JSONObject jsonObject) throws JSONException {
        ContentValues cv = new ContentValues();
        L.d(jsonObject.toString());
        cv.put("id", jsonObject.getString("id"));
        cv.put("business_id", jsonObject.getString("business_id"));
        cv.put("title", jsonObject.getString("title"));
        cv.put("condition", jsonObject.getString("condition"));
        cv.put("start_time", jsonObject.getLong("start_time"));
        cv.put("end_time", jsonObject.getLong("end_time"));
        cv.put("image", jsonObject.optString("image"));
        cv.put("business_name", jsonObject.optString("business_name"));
        cv.put("business_images", jsonObject.optString("business_image"));
        context.getContentResolver().insert(Tables.Offer.CONTENT_URI, cv);
    }

    /**
     * Stores a received chat payload as an incoming row (message_type 2, while writeMessage uses 1
     * for outgoing). The row is upserted by message_id, so a redelivered payload overwrites its
     * earlier row instead of adding a duplicate.
     */
    public static void writeIncomingMessage(Context context, JSONObject jsonObject) throws JSONException {
        L.e("result.chatSessionStatus", jsonObject + "::::::::::");
        ContentValues cv = new ContentValues();
        cv.put("timestamp", jsonObject.getLong("timestamp"));
        cv.put("message_id", jsonObject.getString("message_id"));
        cv.put("content_type", jsonObject.getInt("content_type"));
        cv.put("message_type", 2);
        cv.put("user_id", jsonObject.getString("from_id"));
        cv.put("user_name", jsonObject.getString("from_name"));
        cv.put("user_type", jsonObject.optInt("from_type"));
        // When Constants.RUNNING_CHAT_ID equals the sender's from_id, the row is stored with
        // is_unread 0. A different sender, or a null RUNNING_CHAT_ID, gives 1.
        if (Constants.RUNNING_CHAT_ID != null && Constants.RUNNING_CHAT_ID.equals(jsonObject.getString("from_id"))) {
            cv.put("is_unread", 0);
        } else {
            cv.put("is_unread", 1);
        }
        // getJSONObject throws when "content" is absent, so every payload must carry a content
        // object, whatever its content_type.
        JSONObject content = jsonObject.getJSONObject("content");
        // Types 0 and -1 both carry plain text. Rows of type -1 are the ones clearWelcome later
        // deletes for a shop.
        if (jsonObject.getInt("content_type") == 0 || jsonObject.getInt("content_type") == -1) {
            String text = content.getString("text");
            // This exact text, compared ignoring case, is not stored. It is broadcast locally as
            // set_offline_message and the method returns before any chat row is written.
            if (text.equalsIgnoreCase("Sorry, We are offline right now. We'll get back to you soon!")) {
                Intent intent = new Intent("set_offline_message");
                intent.putExtra("message", text);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                return;

            }

            cv.put("message", text);

        } else if (jsonObject.getInt("content_type") == 1) {
            // Type 1 keeps only the server image URL. image_url_local is set only by writeMessage
            // for outgoing images.
            cv.put("image_url_server", content.getString("image"));
        } else if (jsonObject.getInt("content_type") == 2) {
            // Coordinates are stored from getString here, while writeChatThread and
            // writeChatHistory store them as doubles.
            cv.put("latitude", content.getString("lat"));
            cv.put("longitude", content.getString("lng"));
        } else if (jsonObject.getInt("content_type") == 3) {
            if (content != null) {
                // A type 3 content without "card" falls through to the upsert with no message or
                // card_type columns set.
                if (content.has("card")) {
                    JSONObject cardObj = content.getJSONObject("card");
                    // The card's raw json string goes into the message column and its numeric type
                    // into card_type. Later readers parse that message column, for example with
                    // Gson for type 8.
                    cv.put("card_type", cardObj.getInt("type"));
                    cv.put("message", cardObj.getString("json"));
                    // Analytics failures, including a failing account lookup, are caught here so
                    // they cannot stop the chat row from being written below.
                    try {
                        HashMap<String, String> values = new HashMap<>();
                        values.put("name", ((LookupApplication) context.getApplicationContext()).getAccount().mName);
                        values.put("username", ((LookupApplication) context.getApplicationContext()).getAccount().userId);
                        // The analytics "Card type" label is 6 for an address card, 8 for a
                        // product info card and 0 for a payment card. Any other type sends the
                        // event without that key.
                        if (cardObj.getInt("type") == 6) {
                            values.put("Card type", "Address card");
                        } else if (cardObj.getInt("type") == 8) {

                            values.put("Card type", "Product info card");
                            // The event is recorded for every type 8 card, before the shopping
                            // list is fetched.
                            addShoppingListEvent(context);
                            try {
                                // Order matters here. Older open product cards from this sender
                                // (payment_status 0 or 2) are first set to 3, then the fetch
                                // writes the new card row itself, the balance refresh starts, and
                                // the return skips the synchronous upsert below. If any of these
                                // throws, control falls through to the generic analytics event and
                                // the raw card is upserted below instead.
                                closeProductCard(context, jsonObject.getString("from_id"), 3);
                                callShoppingListApi(context, cardObj, cv, jsonObject.getString("message_id"), false);
                                updatePayTmBalance(context);
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (cardObj.getInt("type") == 0) {
                            values.put("Card type", "Payment card");
                        }
                        // Runs for card types other than 8, and for type 8 only when the
                        // shopping-list path above threw.
                        new Analytics(context).recordEvent(context, "Card received", "Card received", values);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }


        // Upsert keyed by message_id: the update returns the number of matched rows, and only 0
        // leads to an insert.
        int count = context.getContentResolver().update(Tables.Chat.CONTENT_URI, cv, "message_id = ? ", new String[]{jsonObject.getString("message_id")});
        if (count == 0) {
            context.getContentResolver().insert(Tables.Chat.CONTENT_URI, cv);
        }
        L.d("GCM WRITE DONE");


    }

    /**
     * Reads the token from the "lookupprefs" preferences; an empty or missing token skips the
     * request. On a response whose message is "SUCCESS", the data value is saved as the string
     * "balance" in the same preferences. Any other reply, or a parse error, leaves the previous
     * balance unchanged.
     */
    private static void updatePayTmBalance(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("lookupprefs", Context.MODE_PRIVATE);
        String token = prefs.getString("token", "");
        if (!token.isEmpty()) {
            PaymentUIController.checkBalance(context, new CheckBalanceResponsePayment(), token, "1", new PaymentIResultListener<CheckBalanceResponsePayment>() {
                @Override
                public void onResult(CheckBalanceResponsePayment result) {
                    try {
                        if (result.responseContent != null) {
                            JSONObject obj = new JSONObject(result.responseContent);
                            if(obj.getString("message").equals("SUCCESS")){
                                context.getSharedPreferences("lookupprefs", Context.MODE_PRIVATE).edit().putString("balance",""+obj.getString("data")).apply();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * The card's json string holds the shopping list id, which is put into cv before the request
     * so the final row can be matched by shopping_list_id together with msgId. Parse errors are
     * printed and nothing is written. A failed result (success false) also writes nothing, because
     * the whole callback body sits under result.success.
     */
    private static void callShoppingListApi(final Context context, JSONObject cardObj, final ContentValues cv, final String msgId, final Boolean isHistory) {
        try {
            JSONObject cardJson = new JSONObject(cardObj.getString("json"));
            final BasicResponse basicResponse = new BasicResponse();
            basicResponse.mShoppingListId = cardJson.getString("id");
            cv.put("shopping_list_id", basicResponse.mShoppingListId);

            UIController.getShoppingList(context, basicResponse, new IResultListener<BasicResponse>() {
                @Override
                public void onResult(BasicResponse result) {
                    if (result.success) {
                        String responseContent = result.responseContent;
                        // The full response body is parsed into a ShoppingList and also broadcast
                        // unchanged as refresh_edit_order, before the row is decided on.
                        ShoppingList shoppingList=new Gson().fromJson(responseContent, ShoppingList.class);
                        Intent intent = new Intent("refresh_edit_order");
                        intent.putExtra("message", responseContent);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                        // A list with at least one shipment is stored or updated in Chat. A list
                        // with no shipments, or null shipments, makes every content_type 3 row
                        // with this shopping list id get deleted instead.
                        if(shoppingList.getShipments()!=null&&shoppingList.getShipments().size()!=0){
                            // Status choice: a checkout whose payment_status is "SUCCESS" gives 1.
                            // Otherwise a row loaded from history gets 3 and a live push gets 0.
                            // For example, the same unpaid list stores 3 from writeChatHistory and
                            // 0 from writeIncomingMessage.
                            if (shoppingList.getCheckout()!=null&&shoppingList.getCheckout().getPayment_status().equals("SUCCESS")) {
                                    cv.put("payment_status", 1);
                            }
                            else {
                                if (isHistory)
                                    cv.put("payment_status", 3);
                                else
                                    cv.put("payment_status", 0);
                            }
                            // The stored message becomes the whole fetched shopping-list JSON,
                            // replacing the card's original json that was kept in cv.
                            cv.put("message", responseContent);
                            // The upsert matches on both ids, so two messages that point to the
                            // same shopping list keep separate rows.
                            int count = context.getContentResolver().update(Tables.Chat.CONTENT_URI, cv, "shopping_list_id = ?  AND message_id = ? ", new String[]{basicResponse.mShoppingListId,msgId});
                            if (count == 0) {
                                context.getContentResolver().insert(Tables.Chat.CONTENT_URI, cv);
                            }
                        }
                        else{
                            DbHelper.removeShoppingListById(context,basicResponse.mShoppingListId);
                        }
                    }
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Records the user's own message as outgoing (message_type 1) with delivery_status 1.
     * message_id is the client timestamp written as a string, for example mTimeStamp 12345 gives
     * "12345". writeMessageResponse finds the row again by that string.
     */
    public static void writeMessage(Context context, MessageResponse response) {
        L.e("response.mContentType", response.mContentType + "");
        ContentValues cv = new ContentValues();
        cv.put("delivery_status", 1);
        cv.put("timestamp", response.mTimeStamp);
        cv.put("message_id", String.valueOf(response.mTimeStamp));
        cv.put("content_type", response.mContentType);
        // Only the columns for the given content type are filled. An unknown type still writes the
        // common columns.
        if (response.mContentType == 0) {
            cv.put("message", response.mMessage);
        } else if (response.mContentType == 1) {
            L.d("LOCAL URL " + response.mFileUrl);
            // Each image URL is written only when non-null, so a later call can add the server URL
            // without clearing the local one.
            if (response.mFileUrl != null)
                cv.put("image_url_local", response.mFileUrl);
            if (response.mImageUrlServer != null)
                cv.put("image_url_server", response.mImageUrlServer);
        } else if (response.mContentType == 2) {
            cv.put("latitude", response.mLatitude);
            cv.put("longitude", response.mLongitude);
        } else if (response.mContentType == 3) {
            // card_type is written as the string "4" for every outgoing card, whatever the card
            // is.
            cv.put("card_type", "4");
            cv.put("message", response.mMessage);
            L.e("WRITING CONTENT ::::::", response.mContentType + response.mMessage);
        }
        // Shop name and URL are skipped when null, so an update does not clear values that an
        // earlier write stored.
        if (response.mShopName != null)
            cv.put("user_name", response.mShopName);
        if (response.mShopUrl != null)
            cv.put("user_url", response.mShopUrl);
        cv.put("message_type", 1);
        cv.put("user_id", response.mLookUpUserId);

        // Sending the same response again updates the row keyed by the timestamp instead of
        // inserting a second one.
        int count = context.getContentResolver().update(Tables.Chat.CONTENT_URI, cv, "message_id = ? ", new String[]{String.valueOf(response.mTimeStamp)});
        if (count == 0) {
            context.getContentResolver().insert(Tables.Chat.CONTENT_URI, cv);
        }
        L.d("MESSAGE WRITE DONE " + response.mTimeStamp + " SHOP NMAE " + response.mShopName);
    }

    /**
     * Writes one chat row per thread, taken from that thread's last message. Rows go through the
     * NO_NOTIFICATION URI, and observers get a single notifyChange after the loop. Nothing is
     * written when responseContent is null or data.threads is missing.
     */
    public static void writeChatThread(Context context, MessageResponse response) throws JSONException {
        if (response.responseContent != null) {
            JSONObject content = new JSONObject(response.responseContent);
            if (content.has("data")) {
                JSONObject data = content.getJSONObject("data");
                if (data != null) {
                    if (data.has("threads")) {
                        JSONArray threadsArray = data.getJSONArray("threads");
                        for (int i = 0; i < threadsArray.length(); i++) {
                            JSONObject threadObj = threadsArray.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            String bussinessId = null;
                            String messageid = null;
                            // The business id is used both as the row's user_id and, below, to
                            // tell incoming messages from outgoing ones.
                            if (threadObj.has("business")) {
                                JSONObject businessObj = threadObj.getJSONObject("business");
                                cv.put("user_id", businessObj.getString("id"));
                                cv.put("user_name", businessObj.getString("name"));
                                bussinessId = businessObj.getString("id");
                            }
                            // A thread without "last_message" has no message row to write, so
                            // it is skipped.
                            if (threadObj.has("last_message")) {
                                JSONObject lastmessObj = threadObj.getJSONObject("last_message");
                                cv.put("message_id", lastmessObj.getString("message_id"));
                                messageid = lastmessObj.getString("message_id");
                                cv.put("timestamp", lastmessObj.getLong("timestamp"));
                                // Each content branch reads its fields only when "content" exists.
                                // For example, a type 0 message without content writes no message
                                // text.
                                if (lastmessObj.getInt("content_type") == 0) {
                                    if (lastmessObj.has("content"))
                                        cv.put("message", lastmessObj.getJSONObject("content").getString("text"));
                                } else if (lastmessObj.getInt("content_type") == 1) {
                                    if (lastmessObj.has("content"))
                                        cv.put("image_url_server", lastmessObj.getJSONObject("content").getString("image"));
                                } else if (lastmessObj.getInt("content_type") == 2) {
                                    if (lastmessObj.has("content")) {
                                        cv.put("latitude", lastmessObj.getJSONObject("content").optDouble("lat"));
                                        cv.put("longitude", lastmessObj.getJSONObject("content").optDouble("lng"));
                                    }
                                } else if (lastmessObj.getInt("content_type") == 3) {
                                    if (lastmessObj.has("content")) {
                                        JSONObject contentObj = lastmessObj.getJSONObject("content");
                                        cv.put("message", contentObj.getJSONObject("card").getString("json"));
                                        cv.put("card_type", contentObj.getJSONObject("card").getInt("type"));
                                    }
                                }

                                // A message from the business is incoming (2). Anything else is
                                // outgoing (1), including every message of a thread with no
                                // business object, since equalsIgnoreCase(null) is false.
                                if (lastmessObj.getString("from_id").equalsIgnoreCase(bussinessId)) {
                                    cv.put("message_type", 2);
                                } else {
                                    cv.put("message_type", 1);
                                }
                            }
                            if (messageid == null)
                                continue;
                            // Upsert keyed by the last message's id. Observers are not notified
                            // per row.
                            int count = context.getContentResolver().update(Tables.Chat.CONTENT_URI_NO_NOTIFICATION, cv, "message_id = ? ", new String[]{messageid});
                            if (count == 0) {
                                context.getContentResolver().insert(Tables.Chat.CONTENT_URI_NO_NOTIFICATION, cv);
                            }
                        }

                        // Sent once after the loop, even when the threads array was empty.
                        context.getContentResolver().notifyChange(Tables.Chat.CONTENT_URI, null);
                        L.d("CHAT HISTORY WRITE DONE");
                    }
                }
            }
        }
    }

    /**
     * Upserts each chat of a history page by message_id. A null responseContent or a missing
     * data.chats writes nothing. After the loop, the newest product card is re-opened if it has
     * not been checked out, and the first_time_sync preference is set to false.
     */
    public static void writeChatHistory(Context context, MessageResponse response) throws JSONException {
        if (response.responseContent != null) {
            JSONObject content = new JSONObject(response.responseContent);
            if (content.has("data")) {
                JSONObject data = content.getJSONObject("data");
                if (data != null) {
                    if (data.has("chats")) {
                        JSONArray chatsArray = data.getJSONArray("chats");
                        for (int i = 0; i < chatsArray.length(); i++) {
                            JSONObject chatObj = chatsArray.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put("message_id", chatObj.optString("message_id", null));
                            int fromtype = chatObj.optInt("from_type");
                            // from_type 0 is a message the user sent. It becomes outgoing (1) with
                            // the recipient (to_id) as user_id and delivery_status 3. Any other
                            // from_type is incoming, with the sender as user_id.
                            if (fromtype == 0) {
                                cv.put("message_type", 1);
                                cv.put("user_id", chatObj.optString("to_id", null));
                                cv.put("delivery_status", 3);
                            } else {
                                cv.put("message_type", 2);
                                cv.put("user_id", chatObj.optString("from_id", null));
                            }
                            // The shop name comes from the response object and is applied to every
                            // row of the page.
                            if (response.mShopName != null)
                                cv.put("user_name", response.mShopName);
                            cv.put("user_type", chatObj.optInt("from_type"));
                            cv.put("timestamp", chatObj.optLong("timestamp"));
                            cv.put("content_type", chatObj.optInt("content_type"));
                            if (chatObj.has("content")) {
                                JSONObject contentObj = chatObj.getJSONObject("content");
                                // Content columns are written only when the chat has a content
                                // object. Otherwise the row keeps only the common columns.
                                if (chatObj.optInt("content_type") == 0) {
                                    String text = contentObj.optString("text", "");
                                    // The offline notice is left out of history altogether, as
                                    // writeIncomingMessage does for pushes.
                                    if (text.equalsIgnoreCase("Sorry, We are offline right now. We'll get back to you soon!"))
                                        continue;
                                    else
                                        cv.put("message", text);
                                } else if (chatObj.optInt("content_type") == 1) {
                                    cv.put("image_url_server", contentObj.optString("image", null));
                                } else if (chatObj.optInt("content_type") == 2) {
                                    cv.put("latitude", contentObj.optDouble("lat"));
                                    cv.put("longitude", contentObj.optDouble("lng"));
                                } else if (chatObj.getInt("content_type") == 3) {
                                    if (contentObj != null) {
                                        if (contentObj.has("card")) {
                                            JSONObject cardObj = contentObj.getJSONObject("card");
                                            cv.put("card_type", cardObj.getInt("type"));
                                            // Payment cards (type 0) are not stored at all. Type 8
                                            // cards are handed to callShoppingListApi with
                                            // isHistory true and skip the synchronous upsert.
                                            // session_status 2 is added first when the response's
                                            // chatSessionStatus is -1 or 2, and the callback
                                            // writes the cv that already holds it.
                                            if (cardObj.getInt("type") == 0) {
                                                continue;
                                            } else if (cardObj.getInt("type") == 8) {
                                                if (response.chatSessionStatus == -1 || response.chatSessionStatus == 2) {
                                                    cv.put("session_status", 2);
                                                }

                                                callShoppingListApi(context, cardObj, cv, chatObj.optString("message_id", null), true);
                                                continue;
                                            } else {
                                                cv.put("message", cardObj.getString("json"));
                                                // Other card types: on the first sync (preference
                                                // missing or true) the row is stored with
                                                // payment_status 1. On later syncs payment_status is
                                                // left out of cv, so an update keeps whatever value
                                                // the row already had.
                                                if (PreferenceGeneral.getInstance(context).getBoolean("first_time_sync", true)) {
                                                    L.e("First time", "true");
                                                    cv.put("payment_status", 1);
                                                } else
                                                    L.e("First time", "false");
                                            }
                                        }
                                    }

                                }
                            }
                            int count = context.getContentResolver().update(Tables.Chat.CONTENT_URI, cv, "message_id = ? ", new String[]{chatObj.optString("message_id", null)});
                            if (count == 0) {
                                context.getContentResolver().insert(Tables.Chat.CONTENT_URI, cv);
                            }
                        }
                        // Runs after every row has been queued. The first_time_sync flag is
                        // cleared only after the whole page has been written with it.
                        enableLastShoppingListIfNotCheckedOut(context);
                        if (PreferenceGeneral.getInstance(context).getBoolean("first_time_sync", true))
                            PreferenceGeneral.getInstance(context).addPreference("first_time_sync", false);
                    }
                }
            }
        }
    }

    /**
     * Looks at the last card_type 8 row in the provider's default order. If its stored shopping
     * list has no checkout and its payment_status is not 0, the status is reset to 0 so the list
     * can be acted on again. Gson parse errors and missing columns are caught and printed, and the
     * cursor is closed in every path.
     */
    private static void enableLastShoppingListIfNotCheckedOut(Context context) {
        Cursor cursor = context.getContentResolver().query(Tables.Chat.CONTENT_URI, null, "card_type = ? ", new String[]{"8"}, null);
        if (cursor != null && cursor.moveToLast()) {
            try {
                String json = cursor.getString(cursor.getColumnIndexOrThrow("message"));
                int paymentStatus = cursor.getInt(cursor.getColumnIndexOrThrow("payment_status"));
                ShoppingList shoppingList=new Gson().fromJson(json, ShoppingList.class);
                if (shoppingList!=null&&shoppingList.getCheckout() == null) {
                    if (paymentStatus != 0) {
                        DbHelper.paymentStatusUpdate(context, cursor.getString(cursor.getColumnIndexOrThrow("message_id")), 0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Runs only when data contains user_id. Token and _id are copied when present, then phone
     * number and country code from the response object, and all account rows are updated through
     * the null selection. The row must already exist (see createUser), since no insert is
     * attempted.
     */
    public static void writeVerify(Context context, SignUpResponse response) throws JSONException {
        if (response.responseContent != null) {
            JSONObject content = new JSONObject(response.responseContent);
            if (content.has("data")) {
                JSONObject data = content.getJSONObject("data");
                if (data != null && data.has("user_id")) {
                    ContentValues cv = new ContentValues();
                    if (data.has("access_token"))
                        cv.put("token", data.getString("access_token"));
                    if (data.has("user_id"))
                        cv.put("_id", data.getString("user_id"));
                    cv.put("phone_number", response.mPhoneNumber);
                    cv.put("country_code", response.mCountryCode);
                    context.getContentResolver().update(Tables.Account.CONTENT_URI, cv, null, null);
                    L.d("Signup write done");
                }

            }
        }
    }

    /**
     * Delivery acknowledgement: finds the row whose message_id is the string form of
     * data.timestamp (the key writeMessage stores) and replaces that key with the server's
     * message_id while setting delivery_status 3. For example, timestamp 12345 with message_id
     * "m1" turns row "12345" into row "m1". When nothing matches, nothing is written.
     */
    public static void writeMessageResponse(Context context, MessageResponse response) throws JSONException {
        if (response.responseContent != null) {
            JSONObject content = new JSONObject(response.responseContent);
            if (content.has("data")) {
                JSONObject data = content.getJSONObject("data");
                if (data != null) {
                    ContentValues cv = new ContentValues();
                    cv.put("delivery_status", 3);
                    cv.put("timestamp", data.getLong("timestamp"));
                    cv.put("message_id", data.getString("message_id"));
                    context.getContentResolver().update(Tables.Chat.CONTENT_URI, cv, "message_id  = ?", new String[]{data.getLong("timestamp") + ""});
                }
            }
        }
    }

    /**
     * Only the access token is stored, on every account row. A missing access_token throws
     * JSONException and nothing is written.
     */
    public static void writeSignup(Context context, SignUpResponse response) throws JSONException {
        if (response.responseContent != null) {
            JSONObject content = new JSONObject(response.responseContent);
            if (content.has("data")) {
                JSONObject data = content.getJSONObject("data");
                if (data != null) {
                    ContentValues cv = new ContentValues();
                    cv.put("token", data.getString("access_token"));
                    context.getContentResolver().update(Tables.Account.CONTENT_URI, cv, null, null);
                    L.d("Signup write done");
                }
            }
        }
    }


    /**
     * Page 0 clears LikedShops before the data object is checked, so a first page without data
     * still leaves the table empty. Later pages add to it. The rows are bulk-inserted without
     * notification, followed by one notifyChange.
     */
    public static void writeFavorites(Context context, SearchResponse response) throws JSONException {
        JSONObject content = new JSONObject(response.responseContent);
        if (response.mPage == 0) {
            context.getContentResolver().delete(Tables.LikedShops.CONTENT_URI, null, null);
        }
        if (content != null && content.has("data")) {
            JSONObject data = content.getJSONObject("data");
            if (data != null) {
                ArrayList<ContentValues> valueList = new ArrayList<>();
                if (data.has("businesses")) {
                    JSONArray shops = data.getJSONArray("businesses");
                    for (int i = 0; i < shops.length(); i++) {
                        JSONObject business = shops.getJSONObject(i);
                        ContentValues cv = new ContentValues();
                        // type 2 is the same row type that writeSerachResults uses for regular
                        // search results.
                        cv.put("type", 2);
                        if (response.mCatId != null)
                            cv.put("cat_id", response.mCatId);
                        cv.put("image_url", business.optString("profile_image"));
                        cv.put("like_count", business.optInt("like_count", 0));
                        // The boolean like_status is stored as 1 or 0, and like_count defaults to
                        // 0 when missing.
                        cv.put("like_status", business.optBoolean("like_status", false) ? 1 : 0);
                        cv.put("name", business.getString("name"));
                        if (response.mQuery != null)
                            cv.put("search_query", response.mQuery);
                        if (business.has("category")) {
                            JSONObject catobj = business.getJSONObject("category");
                            cv.put("category_url", catobj.optString("icon_url", null));
                        }
                        if (business.has("subcategories"))
                            cv.put("sub_categories", business.optString("subcategories", null));
                        if (business.has("address")) {
                            JSONObject addressJson = business.getJSONObject("address");
                            // addressline and street_address are joined with no space between
                            // them, then locality and city each follow a space, and missing parts
                            // become "". For example, "12 A", "Main St", "X" and "Y" give "12
                            // AMain St X Y".
                            String address = addressJson.optString("addressline", "") + addressJson.optString("street_address", "") + " " + addressJson.optString("locality", "") + " " + addressJson.optString("city", "");
                            cv.put("address", address);
                        }
                        cv.put("description", business.optString("description"));
                        // lat and lng are required. getDouble throws on a missing value, which
                        // aborts the whole page before bulkInsert, so none of its rows are
                        // written.
                        double latitude = business.getDouble("lat");
                        double longitude = business.getDouble("lng");
                        cv.put("latitude", latitude);
                        cv.put("longitude", longitude);
                        cv.put("_id", business.getString("id"));
                        valueList.add(cv);
                    }
                }
                ContentValues[] totalValues = new ContentValues[valueList.size()];
                valueList.toArray(totalValues);

                L.e("DEleted", "::::::::::::::::::::::::" + response.mPage);
                context.getContentResolver().bulkInsert(Tables.LikedShops.CONTENT_URI_NO_NOTIFICATION, totalValues);
                context.getContentResolver().notifyChange(Tables.LikedShops.CONTENT_URI, null);

            }
        }
    }

    /**
     * Parses regular results (type 2) and trending businesses (type 3) into one array and writes
     * them to NearbyShops in a single bulkInsert. Every JSON key that is read must parse before
     * anything is deleted or inserted.
     */
    public static void writeSerachResults(Context context, SearchResponse response) throws JSONException {
        JSONObject content = new JSONObject(response.responseContent);
        if (content != null && content.has("data")) {
            JSONObject data = content.getJSONObject("data");
            if (data != null) {
                ArrayList<ContentValues> valueList = new ArrayList<>();
                if (data.has("businesses")) {
                    JSONArray shops = data.getJSONArray("businesses");
                    for (int i = 0; i < shops.length(); i++) {
                        JSONObject business = shops.getJSONObject(i);
                        ContentValues cv = new ContentValues();
                        cv.put("type", 2);
                        if (response.mCatId != null)
                            cv.put("cat_id", response.mCatId);
                        cv.put("image_url", business.optString("profile_image"));
                        cv.put("like_count", business.optInt("like_count", 0));
                        cv.put("like_status", business.optBoolean("like_status", false) ? 1 : 0);
                        cv.put("name", business.getString("name"));
                        if (response.mQuery != null)
                            cv.put("search_query", response.mQuery);
                        if (business.has("category")) {
                            JSONObject catobj = business.getJSONObject("category");
                            cv.put("category_url", catobj.optString("icon_url", null));
                        }
                        if (business.has("subcategories"))
                            cv.put("sub_categories", business.optString("subcategories", null));
                        if (business.has("address")) {
                            JSONObject addressJson = business.getJSONObject("address");
                            String address = addressJson.optString("addressline", "") + addressJson.optString("street_address", "") + " " + addressJson.optString("locality", "") + " " + addressJson.optString("city", "");
                            cv.put("address", address);
                        }
                        cv.put("description", business.optString("description"));
                        double latitude = business.getDouble("lat");
                        double longitude = business.getDouble("lng");
                        cv.put("latitude", latitude);
                        cv.put("longitude", longitude);
                        cv.put("_id", business.getString("id"));
                        valueList.add(cv);
                    }
                }

                if (data.has("trending_businesses")) {
                    JSONArray shops = data.getJSONArray("trending_businesses");
                    for (int i = 0; i < shops.length(); i++) {
                        JSONObject business = shops.getJSONObject(i);
                        ContentValues cv = new ContentValues();
                        // Trending rows get no cat_id, search_query, like_count or like_status
                        // columns.
                        cv.put("type", 3);
                        cv.put("image_url", business.optString("profile_image"));
                        cv.put("name", business.getString("name"));
                        if (business.has("category")) {
                            JSONObject catobj = business.getJSONObject("category");
                            cv.put("category_url", catobj.optString("icon_url", null));
                        }
                        if (business.has("subcategories"))
                            cv.put("sub_categories", business.optString("subcategories", null));
                        if (business.has("address")) {
                            JSONObject addressJson = business.getJSONObject("address");
                            String address = addressJson.optString("addressline", "") + addressJson.optString("street_address", "") + " " + addressJson.optString("locality", "") + " " + addressJson.optString("city", "");
                            cv.put("address", address);
                        }
                        cv.put("description", business.optString("description"));
                        double latitude = business.getDouble("lat");
                        double longitude = business.getDouble("lng");
                        cv.put("latitude", latitude);
                        cv.put("longitude", longitude);
                        // Trending ids are read with getLong, so a non-numeric id throws, while
                        // regular results use getString.
                        cv.put("_id", business.getLong("id"));
                        valueList.add(cv);
                    }
                }

                ContentValues[] totalValues = new ContentValues[valueList.size()];
                valueList.toArray(totalValues);

                // The table is cleared only for the first unfiltered page (page 0, no query, no
                // category) or when mDelete is set. For example, page 1, or page 0 with a query,
                // is appended unless mDelete is true.
                if ((response.mPage == 0 && response.mQuery == null && response.mCatId == null) || response.mDelete) {
                    context.getContentResolver().delete(Tables.NearbyShops.CONTENT_URI_NO_NOTIFICATION, null, null);
                    L.e("DEleted", "::::::::::::::::::::::::");
                }
                // Inserted through the no-notification URI, then one notifyChange, which is sent
                // even when the page was empty.
                context.getContentResolver().bulkInsert(Tables.NearbyShops.CONTENT_URI_NO_NOTIFICATION, totalValues);
                context.getContentResolver().notifyChange(Tables.NearbyShops.CONTENT_URI, null);


            }
        }
    }

    /**
     * Changes only the NearbyShops row whose _id equals mShopId. Rows in LikedShops are not
     * touched here.
     */
    public static void writeLike(Context context, SearchResponse response) {
        ContentValues cv = new ContentValues();
        cv.put("like_status", response.mLikeStatus ? 1 : 0);
        cv.put("like_count", response.mLikeCount);
        context.getContentResolver().update(Tables.NearbyShops.CONTENT_URI, cv, "_id = ? ", new String[]{response.mShopId});
    }

    /**
     * The addresses array is stored as JSON text in the address column of every account row. A
     * response without addresses changes nothing and sends no notification.
     */
    public static void updateAddress(Context context, SignUpResponse response) throws JSONException {
        JSONObject content = new JSONObject(response.responseContent);
        if (content != null && content.has("data")) {
            JSONObject data = content.getJSONObject("data");
            if (data.has("addresses")) {
                JSONArray addresses = data.getJSONArray("addresses");
                ContentValues cv = new ContentValues();
                cv.put("address", addresses.toString());
                context.getContentResolver().update(Tables.Account.CONTENT_URI, cv, null, null);
                updateAddressCards(context);
            }
        }
    }

    /**
     * Sends a change notification on the Chat URI without changing any chat row, so Chat observers
     * reload after the account address changes.
     */
    private static void updateAddressCards(Context context) {
        context.getContentResolver().notifyChange(Tables.Chat.CONTENT_URI, null);
    }

    /**
     * Rows are built first and written only when at least one category was parsed. For example,
     * page 0 with an empty array keeps the old categories, and page 0 with rows replaces them.
     * Later pages are appended.
     */
    public static void writeCategories(Context context, OrderResponse response) throws JSONException {
        JSONObject content = new JSONObject(response.responseContent);
        if (content != null && content.has("data")) {
            JSONObject data = content.getJSONObject("data");
            if (data.has("categories")) {
                JSONArray catArray = data.getJSONArray("categories");
                ArrayList<ContentValues> valueList = new ArrayList<>();

                for (int i = 0; i < catArray.length(); i++) {
                    JSONObject catObj = catArray.getJSONObject(i);
                    ContentValues cv = new ContentValues();
                    cv.put("id", catObj.getInt("id"));
                    cv.put("name", catObj.getString("name"));
                    cv.put("icon_url", catObj.optString("icon_url", null));
                    valueList.add(cv);
                }
                ContentValues[] totalValues = new ContentValues[valueList.size()];
                valueList.toArray(totalValues);
                if (totalValues.length > 0) {
                    if (response.mPage == 0)
                        context.getContentResolver().delete(Tables.Categories.CONTENT_URI_NO_NOTIFICATION, null, null);
                    context.getContentResolver().bulkInsert(Tables.Categories.CONTENT_URI_NO_NOTIFICATION, totalValues);
                    context.getContentResolver().notifyChange(Tables.Categories.CONTENT_URI, null);
                }
            }
        }

    }

    /**
     * Once data is present, the table is cleared before the categories array is checked. An empty
     * or missing array therefore leaves it empty and sends no notification.
     */
    public static void writeRecommendedCategories(Context context, OrderResponse response) throws JSONException {
        JSONObject content = new JSONObject(response.responseContent);
        if (content != null && content.has("data")) {
            context.getContentResolver().delete(Tables.RecommendedCategories.CONTENT_URI_NO_NOTIFICATION, null, null);

            JSONObject data = content.getJSONObject("data");
            if (data.has("categories")) {
                JSONArray catArray = data.getJSONArray("categories");
                ArrayList<ContentValues> valueList = new ArrayList<>();

                for (int i = 0; i < catArray.length(); i++) {
                    JSONObject catObj = catArray.getJSONObject(i);
                    ContentValues cv = new ContentValues();
                    cv.put("id", catObj.getInt("id"));
                    cv.put("name", catObj.getString("name"));
                    // The icon comes from primary_icon_url here, while writeCategories reads
                    // icon_url.
                    cv.put("icon_url", catObj.optString("primary_icon_url", null));
                    cv.put("sub_categories", catObj.optString("sub_categories",null));
                    cv.put("alias_name", catObj.optString("alias_name",null));
                    valueList.add(cv);
                }
                ContentValues[] totalValues = new ContentValues[valueList.size()];
                valueList.toArray(totalValues);

                if (totalValues.length > 0) {
                    context.getContentResolver().bulkInsert(Tables.RecommendedCategories.CONTENT_URI_NO_NOTIFICATION, totalValues);
                    context.getContentResolver().notifyChange(Tables.RecommendedCategories.CONTENT_URI, null);
                }
            }
        }

    }

    /**
     * Here "data" is an array, not an object. The table is cleared and each suggestion is inserted
     * on its own through the no-notification URI, and this method sends no notifyChange.
     */
    public static void writeSuggestions(Context context, MessageResponse response) throws JSONException {
        JSONObject content = new JSONObject(response.responseContent);
        if (content != null && content.has("data")) {
            JSONArray suggArray = content.getJSONArray("data");
            context.getContentResolver().delete(Tables.Suggestions.CONTENT_URI_NO_NOTIFICATION, null, null);
            for (int i = 0; i < suggArray.length(); i++) {
                JSONObject suggObj = suggArray.getJSONObject(i);
                ContentValues cv = new ContentValues();
                cv.put("text", suggObj.getString("suggestion"));
                cv.put("url", suggObj.optString("url"));
                context.getContentResolver().insert(Tables.Suggestions.CONTENT_URI_NO_NOTIFICATION, cv);

            }
            L.d("SUggestions write done");
        }

    }

    /**
     * Recommendations are appended with bulkInsert and nothing is deleted first. Missing id,
     * content_url, order_type, start_time or end_time throws before any row is written. The whole
     * JSON object is kept in the data column.
     */
    public static void writeRecommendations(Context context, BasicResponse response) throws JSONException {
        JSONObject content = new JSONObject(response.responseContent);
        if (content != null && content.has("data")) {
            JSONObject data = content.getJSONObject("data");
            if (data != null) {
                if (data.has("recommendations")) {
                    JSONArray recommendationsArray = data.getJSONArray("recommendations");
                    ArrayList<ContentValues> valueList = new ArrayList<>();

                    for (int i = 0; i < recommendationsArray.length(); i++) {
                        JSONObject orderObj = recommendationsArray.getJSONObject(i);
                        ContentValues cv = new ContentValues();
                        if (orderObj.has("business")) {
                            cv.put("shop_name", orderObj.getJSONObject("business").optString("name", null));
                            cv.put("shop_id", orderObj.getJSONObject("business").optString("id", null));

                        }
                        cv.put("id", orderObj.getLong("id"));
                        cv.put("image", orderObj.getString("content_url"));
                        cv.put("delivery_time", orderObj.optLong("delivery_time"));
                        cv.put("type", orderObj.getString("order_type"));
                        cv.put("start_time", orderObj.getString("start_time"));
                        cv.put("end_time", orderObj.getString("end_time"));
                        cv.put("amount", orderObj.optInt("amount"));
                        cv.put("content", orderObj.optString("content"));
                        cv.put("booking", orderObj.optString("booking"));
                        cv.put("data", orderObj.toString());
                        valueList.add(cv);

                    }
                    ContentValues[] totalValues = new ContentValues[valueList.size()];
                    valueList.toArray(totalValues);
                    context.getContentResolver().bulkInsert(Tables.Reccommendations.CONTENT_URI_NO_NOTIFICATION, totalValues);
                    context.getContentResolver().notifyChange(Tables.Reccommendations.CONTENT_URI, null);
                    L.d("Recommendations write done");
                }
            }
        }
    }

    /**
     * Writes one cart row only when data contains items. Its id is the message id when there is
     * one, otherwise the shop id, and data is stored whole in items with status 0. With update
     * set, the shop's earlier cart rows are deleted first so only the new one remains.
     */
    public static void writeShoppingList(Context context, BasicResponse response) throws JSONException {
        JSONObject content = new JSONObject(response.responseContent);
        L.e("JSON CART", content.toString() + ";;;");
        if (content != null && content.has("data")) {
            JSONObject data = content.getJSONObject("data");
            if (data != null) {
                if (data.has("items")) {
                    ContentValues cv = new ContentValues();
                    if (response.mMessageId != null)
                        cv.put("id", response.mMessageId);
                    else
                        cv.put("id", response.mShopId);
                    cv.put("shop_id", response.mShopId);
                    cv.put("items", data.toString());
                    cv.put("status", 0);
                    if (response.update) {
                        context.getContentResolver().delete(Tables.Cart.CONTENT_URI, "shop_id = ? ", new String[]{response.mShopId});
                        L.d("ShopList update done");

                    }
                    context.getContentResolver().insert(Tables.Cart.CONTENT_URI, cv);

                    // amount is added to data only after the cart row was inserted, so the chat
                    // message written next includes the amount and the cart's items column does
                    // not.
                    if (response.mMessageId != null && response.updateMessage) {
                        data.put("amount", response.mAmount);
                        UpdateProductist(context, data.toString(), response.mShopId, response.mMessageId);
                    }

                    L.d("ShopList write done");
                }
            }
        }
    }

    /**
     * Replaces the message of the chat row that matches both shop and message id. It goes through
     * the no-notification URI, so observers are not told about the change.
     */
    public static void UpdateProductist(Context context, String message, String shopid, String chatId) {
        ContentValues cv = new ContentValues();
        cv.put("message", message);
        context.getContentResolver().update(Tables.Chat.CONTENT_URI_NO_NOTIFICATION, cv, "user_id = ?  AND message_id = ? ", new String[]{shopid, chatId});
    }


    /**
     * Sets content_type to 1 on every cart row of the shop.
     */
    public static void UpdateShoppingList(Context context, String shopid) {
        ContentValues cv = new ContentValues();
        cv.put("content_type", 1);
        context.getContentResolver().update(Tables.Cart.CONTENT_URI, cv, "shop_id = ? ", new String[]{shopid});
    }

    /**
     * status is stored as the given string on the order row matched by id.
     */
    public static void UpdateOrderStatus(Context context, String orderId, String status) {
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        context.getContentResolver().update(Tables.Orders.CONTENT_URI, cv, "id = ? ", new String[]{orderId});
    }

    /**
     * A response with an orders array appends rows with bulkInsert and notifies only when at least
     * one row was inserted. A single order object is parsed into response.mOrder and nothing is
     * stored. id, created_at, type, status and amount are required for each order.
     */
    public static void writeOrders(Context context, OrderResponse response) throws JSONException {

        JSONObject content = new JSONObject(response.responseContent);
        if (content != null && content.has("data")) {
            JSONObject data = content.getJSONObject("data");
            if (data != null) {
                if (data.has("orders")) {
                    JSONArray ordersaray = data.getJSONArray("orders");
                    ArrayList<ContentValues> valueList = new ArrayList<>();

                    for (int i = 0; i < ordersaray.length(); i++) {
                        JSONObject orderObj = ordersaray.getJSONObject(i);
                        ContentValues cv = new ContentValues();
                        if (orderObj.has("business")) {
                            cv.put("name", orderObj.getJSONObject("business").optString("name", null));
                            cv.put("image", orderObj.getJSONObject("business").optString("profile_image", null));
                            if (orderObj.getJSONObject("business").has("category"))
                                cv.put("category_url", orderObj.getJSONObject("business").getJSONObject("category").optString("icon_url", null));

                        }
                        cv.put("id", orderObj.getLong("id"));
                        // The order's created_at value is stored in the timestamp column.
                        cv.put("timestamp", orderObj.getLong("created_at"));
                        cv.put("type", orderObj.getString("type"));
                        cv.put("status", orderObj.getString("status"));
                        cv.put("amount", orderObj.getInt("amount"));
                        cv.put("data", orderObj.toString());
                        if (orderObj.has("delivery_date"))
                            cv.put("delivery_date", orderObj.getInt("delivery_date"));
                        valueList.add(cv);

                    }
                    ContentValues[] totalValues = new ContentValues[valueList.size()];
                    valueList.toArray(totalValues);
                    int rows = context.getContentResolver().bulkInsert(Tables.Orders.CONTENT_URI_NO_NOTIFICATION, totalValues);
                    if (rows > 0)
                        context.getContentResolver().notifyChange(Tables.Orders.CONTENT_URI, null);

                } else if (data.has("order")) {
                    response.mOrder = ExtractResponse.extractOrderDetail(data.getJSONObject("order").toString());
                }
            }
        }
    }

    /**
     * data.success lists the profile fields the server accepted, and only those are copied to the
     * account: nick_name to name, email to email, avatar to image_url. For example, success
     * ["email"] with both a nick name and an email set updates only the email column. Both values
     * are still added to the analytics map, as long as the list has at least one entry.
     */
    public static void writeUserProfile(Context context, UpdateProfileResponse response) throws JSONException {
        if (response.responseContent != null) {
            JSONObject content = new JSONObject(response.responseContent);
            HashMap<String, String> values = new HashMap<>();

            if (content.has("data")) {
                JSONObject data = content.getJSONObject("data");
                if (data.has("success")) {
                    JSONArray updatedFields = data.getJSONArray("success");
                    ContentValues cv = new ContentValues();
                    for (int i = 0; i < updatedFields.length(); i++) {
                        if (updatedFields.getString(i).equals("nick_name")) {
                            cv.put("name", response.mNickName);
                        }
                        // This check sits inside the loop, so with an empty success list the
                        // analytics map gets neither name nor email.
                        if (response.mNickName != null)
                            values.put("name", response.mNickName);
                        if (updatedFields.getString(i).equals("email")) {
                            cv.put("email", response.mEmailId);
                        }
                        if (response.mEmailId != null)
                            values.put("email", response.mEmailId);
                        if (updatedFields.getString(i).equals("avatar")) {
                            cv.put("image_url", response.mImage);
                        }
                    }
                    // A token-only update confirms no account column, and an empty update throws.
                    if (cv.size() > 0)
                        context.getContentResolver().update(Tables.Account.CONTENT_URI, cv, null, null);

                    // Account lookups and the analytics call are caught together, so a failure
                    // there does not undo the account update made above.
                    try {

                        values.put("username", ((LookupApplication) context.getApplicationContext()).getAccount().userId);
                        values.put("$name", ((LookupApplication) context.getApplicationContext()).getAccount().mName);
                        values.put("$phone", ((LookupApplication) context.getApplicationContext()).getAccount().mPhoneNumber);
                        new Analytics(context).recordUserProfile(values);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    L.d("UserProfile write done");
                }
            }
        }
    }

    /**
     * Copies only user.addresses, as JSON text, into every account row.
     */
    public static void updateUserProfile(Context context, UpdateProfileResponse response) throws JSONException {
        if (response.responseContent != null) {
            JSONObject content = new JSONObject(response.responseContent);
            if (content.has("data")) {
                JSONObject data = content.getJSONObject("data");
                if (data.has("user")) {
                    ContentValues cv = new ContentValues();
                    JSONObject userObj = data.getJSONObject("user");
                    if (userObj.has("addresses"))
                        cv.put("address", userObj.getJSONArray("addresses").toString());
                    context.getContentResolver().update(Tables.Account.CONTENT_URI, cv, null, null);
                }
            }
        }
    }

    /**
     * Every chat row of the shop is marked read, not just the newest.
     */
    public static void markRead(Context context, String shopid) {
        ContentValues cv = new ContentValues();
        cv.put("is_unread", 0);
        context.getContentResolver().update(Tables.Chat.CONTENT_URI, cv, "user_id = ? ", new String[]{shopid});
    }

    /**
     * Deletes the shop's content_type -1 rows, which writeIncomingMessage stores from type -1 text
     * payloads.
     */
    public static void clearWelcome(Context context, String shopid) {
        L.e("DELETE111  ", "WELCOME MESSAGE");
        context.getContentResolver().delete(Tables.Chat.CONTENT_URI, "user_id = ?  AND content_type= ?", new String[]{shopid, "-1"});

        L.e("DELETE", "WELCOME MESSAGE");
    }

    /**
     * Only product cards (card_type 8) from this shop with payment_status 0 or 2 are changed. Paid
     * (1), closed (3) and initiated (4) cards keep their status. writeIncomingMessage calls this
     * with 3 before it stores a newer list.
     */
    public static void closeProductCard(Context context, String shopid, int status) {
        L.e("Update started ", "CHAT SESSION");
        ContentValues cv = new ContentValues();
        cv.put("payment_status", status);
        context.getContentResolver().update(Tables.Chat.CONTENT_URI, cv, "user_id = ?  AND card_type= ? AND (payment_status = ? OR payment_status = ? )", new String[]{shopid, "8", "0", "2"});
        L.e("UPDATE DONE", "CHAT SESSION");
    }

    /**
     * Only rows whose session_status is 0 take the new status, so sessions that are already closed
     * keep their value.
     */
    public static void closeSession(Context context, String shopid, int status) {
        L.e("Update started ", "CHAT SESSION");
        ContentValues cv = new ContentValues();
        cv.put("session_status", status);
        context.getContentResolver().update(Tables.Chat.CONTENT_URI, cv, "user_id = ?  AND session_status= ?", new String[]{shopid, "0"});
        L.e("UPDATE DONE", "CHAT SESSION");
    }

    /**
     * Removes every cart row of the shop.
     */
    public static void clearShoppingList(Context context, String shopid) {
        context.getContentResolver().delete(Tables.Cart.CONTENT_URI, "shop_id = ? ", new String[]{shopid});
    }

    public static void paymentStatusUpdate(Context context, String messageid, int status) {
        ContentValues cv = new ContentValues();
        cv.put("payment_status", status);
        context.getContentResolver().update(Tables.Chat.CONTENT_URI, cv, "message_id = ? ", new String[]{messageid});
    }

    /**
     * The checkout id stored here is the key that shoppingListPaymentUpdate later uses to find the
     * row.
     */
    public static void shoppingListCheckoutIdUpdate(Context context, String messageid, String checkoutId) {
        ContentValues cv = new ContentValues();
        cv.put("checkout_id", checkoutId);
        context.getContentResolver().update(Tables.Chat.CONTENT_URI, cv, "message_id = ? ", new String[]{messageid});
    }

    /**
     * Replaces the stored list and resets payment_status to 0, making the card open again.
     * shoppingListContentUpdateForUpdatePayment keeps the status instead.
     */
    public static void shoppingListContentUpdate(Context context, String messageid, String content) {
        ContentValues cv = new ContentValues();
        cv.put("message", content);
        cv.put("payment_status", 0);
        context.getContentResolver().update(Tables.Chat.CONTENT_URI, cv, "message_id = ? ", new String[]{messageid});
    }

    public static void shoppingListContentUpdateForUpdatePayment(Context context, String messageid, String content) {
        ContentValues cv = new ContentValues();
        cv.put("message", content);
        context.getContentResolver().update(Tables.Chat.CONTENT_URI, cv, "message_id = ? ", new String[]{messageid});
    }

    /**
     * Maps the server status string to payment_status: "SUCCESS" gives 1, "FAILED" 2, "INITIATED"
     * 4, and any other string keeps the default 3, for example "PENDING" gives 3. status must not
     * be null, because a switch on a null String throws NullPointerException.
     */
    public static void shoppingListPaymentUpdate(Context context, String checkoutId, String status) {
        int statusInt = 3;
        switch (status) {
            case "SUCCESS":
                statusInt = 1;
                break;
            case "FAILED":
                statusInt = 2;
                break;

            case "INITIATED":
                statusInt = 4;
                break;
        }
        ContentValues cv = new ContentValues();
        cv.put("payment_status", statusInt);
        // Every chat row that carries this checkout id gets the status.
        context.getContentResolver().update(Tables.Chat.CONTENT_URI, cv, "checkout_id = ? ", new String[]{checkoutId});
    }

    /**
     * Records a "ShoppingList Received" event with the account's name and user id and a fixed
     * "Click from" value. Any failure, such as a missing account, is caught and printed.
     */
    public static void addShoppingListEvent(Context mContext) {
        try {
            HashMap<String, String> values = new HashMap<>();
            values.put("ShoppingList Received", "SHOPPING_LIST_RECEIVED");
            values.put("name", ((LookupApplication) mContext.getApplicationContext()).getAccount().mName);
            values.put("username", ((LookupApplication) mContext.getApplicationContext()).getAccount().userId);
            values.put("Click from", "GCM_NOTIFICATION");
            new Analytics(mContext).recordEvent(mContext, "ShoppingList Received", "ShoppingList Received", values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes the whole response object into the request column through AppUtils.serialize,
     * together with a type code and an optional message id. If serialization throws IOException,
     * nothing is inserted.
     */
    public static void writeToRetry(Context context, BasicResponse response, int type, String message_id) throws IOException {
        ContentValues cv = new ContentValues();
        cv.put("type", type);
        if (message_id != null)
            cv.put("message_id", message_id);
        cv.put("request", AppUtils.serialize(response));
        context.getContentResolver().insert(Tables.NetworkRetry.CONTENT_URI, cv);
        L.d("WRITE RETRY DONE");
    }


    /**
     * Loads an order from the local Orders table by id and parses its stored data JSON into
     * response.mOrder. success is false when no row matches. The cursor is closed whether or not a
     * row was found.
     */
    public static void getOrderDetail(Context context, OrderResponse response) {
        Cursor cursor = context.getContentResolver().query(Tables.Orders.CONTENT_URI, null, "id = ? ", new String[]{"" + response.mOrderId}, null);
        if (cursor != null && cursor.moveToFirst()) {
            response.mOrder = ExtractResponse.extractOrderDetail(cursor.getString(cursor.getColumnIndex("data")));
            response.success = true;
        } else {
            response.success = false;
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Each key present in data is stored with its raw value from data.get. Absent keys keep their
     * previous preference values.
     */
    public static void writeGreetings(Context context, BasicResponse response) throws JSONException {
        if (response.responseContent != null) {
            JSONObject content = new JSONObject(response.responseContent);
            if (content.has("data")) {
                JSONObject data = content.getJSONObject("data");
                if (data != null) {
                    if (data.has("welcome_text"))
                        PreferenceGeneral.getInstance(context).addPreference("welcome_text", data.get("welcome_text"));
                    if (data.has("greeting_message"))
                        PreferenceGeneral.getInstance(context).addPreference("greeting_message", data.get("greeting_message"));
                    if (data.has("buddies_online"))
                        PreferenceGeneral.getInstance(context).addPreference("buddies_online", data.get("buddies_online"));

                    L.d("Greetings write done");
                }
            }
        }
    }

    /**
     * When app_initialise has a version object, its four strings are stored (a missing one
     * throws). When app_initialise has no version, the four keys are removed. With no
     * app_initialise at all, the preferences are left as they were.
     */
    public static void writeVersion(Context context, BasicResponse response) throws JSONException {
        if (response.responseContent != null) {
            JSONObject content = new JSONObject(response.responseContent);
            if (content.has("data")) {
                JSONObject data = content.getJSONObject("data");
                if (data != null) {

                    if (data.has("app_initialise")) {
                        JSONObject appData = data.getJSONObject("app_initialise");
                        if (appData.has("version")) {
                            JSONObject versionData = appData.getJSONObject("version");
                            L.e("Writing", versionData.getString("update_type"));
                            PreferenceGeneral.getInstance(context).addPreference("update_type", versionData.getString("update_type"));
                            PreferenceGeneral.getInstance(context).addPreference("change_log", versionData.getString("change_log"));
                            PreferenceGeneral.getInstance(context).addPreference("current_version", versionData.getString("number"));
                            PreferenceGeneral.getInstance(context).addPreference("update_title", versionData.getString("update_title"));
                        } else {
                            PreferenceGeneral.getInstance(context).removePreference("update_type");
                            PreferenceGeneral.getInstance(context).removePreference("change_log");
                            PreferenceGeneral.getInstance(context).removePreference("current_version");
                            PreferenceGeneral.getInstance(context).removePreference("update_title");
                        }
                    }


                    L.d("Version check write done");
                }
            }
        }
    }

    /**
     * Deletes only the content_type 3 row with this message id.
     */
    public static void removeShoppingList(Context context, String messageId) {
        context.getContentResolver().delete(Tables.Chat.CONTENT_URI, "message_id = ?  AND content_type= ?", new String[]{messageId, "3"});

    }

    /**
     * Deletes every content_type 3 row with this shopping list id. callShoppingListApi calls it
     * when a fetched list has no shipments.
     */
    public static void removeShoppingListById(Context context, String shoppingListId) {
        context.getContentResolver().delete(Tables.Chat.CONTENT_URI, "shopping_list_id = ?  AND content_type= ?", new String[]{shoppingListId, "3"});

    }


    /**
     * Marks every existing address card (card_type 6) with payment_status 1. It then refreshes the
     * account and builds a synthetic incoming card from sender "1000", which writeIncomingMessage
     * stores exactly as if it had been pushed. JSON errors are printed and no card is written.
     */
    public static void addAddressCard(final Context mContext, final int position, final Boolean isFromShopList) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("payment_status", 1);
            mContext.getContentResolver().update(Tables.Chat.CONTENT_URI, cv, "card_type = ? ", new String[]{"6"});

            ((LookupApplication) mContext.getApplicationContext()).getAccount().refresh();
            final JSONObject cardObj = new JSONObject();
            cardObj.put("from_type", 3);
            cardObj.put("from_id", "1000");
            cardObj.put("content_type", 3);
            // The id combines the user id, "_1000_" and the current millisecond count, so each
            // call upserts a new row instead of replacing an earlier card.
            cardObj.put("message_id", ((LookupApplication) mContext.getApplicationContext()).getAccount().userId + "_1000_" + System.currentTimeMillis());
            cardObj.put("to", ((LookupApplication) mContext.getApplicationContext()).getAccount().userId);
            cardObj.put("medium", "APP");
            cardObj.put("from_name", "Lookup");
            cardObj.put("timestamp", System.currentTimeMillis());

            JSONObject content = new JSONObject();

            JSONObject card = new JSONObject();
            // In the shopping-list case the position argument becomes the id field of the card's
            // json.
            if (isFromShopList)
                card.put("json", "{\"text\":\"Where would you like to get it delivered?\",\"is_shoppingList\":true,\"id\":" + position + "}");
            else
                card.put("json", "{\"text\":\"Is this where would you like to get it delivered?\"}");
            // The type is put as the string "6". org.json's getInt converts numeric strings, so
            // writeIncomingMessage still reads it as 6.
            card.put("type", "6");
            content.put("card", card);
            cardObj.put("content", content);
            writeIncomingMessage(mContext, cardObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Schedules a single check 15000 ms later on the application's work handler. It does not
     * repeat. Each chat row with payment_status 4 (initiated) triggers
     * UIController.getCheckoutStatus with its message id and checkout id, and no listener is
     * passed.
     */
    public static void startPaymentStatusListenerToUpdatePendingPaymentStatus(final Context mContext) {
        Handler handler = ((LookupApplication) mContext.getApplicationContext()).getWorkHandler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = mContext.getContentResolver().query(Tables.Chat.CONTENT_URI, null, "payment_status = ? ", new String[]{"4"}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // Walks every row by index. moveToFirst above only confirms that the cursor is
                    // not empty.
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        String chatId = cursor.getString(cursor.getColumnIndexOrThrow("message_id"));
                        String json = cursor.getString(cursor.getColumnIndexOrThrow("message"));
                        String checkoutId="";
                        try {
                            ShoppingList shoppingList=new Gson().fromJson(json, ShoppingList.class);
                            // If the stored list has no checkout or fails to parse, the exception
                            // is printed and the request is still sent, with checkoutId "".
                            checkoutId= shoppingList.getCheckout().getId();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        BasicResponse basicResponse=new BasicResponse();
                        basicResponse.mChatId=chatId;
                        basicResponse.mCheckOutId=checkoutId;
                        UIController.getCheckoutStatus(mContext,basicResponse,null);

                    }
                }
                if (cursor != null) {
                    cursor.close();
                }

            }
        },15000L);

    }
}
