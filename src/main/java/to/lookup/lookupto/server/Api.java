/*
 * Runs the app's server calls. Most public methods fill the passed response object with the
 * account's credentials, hand it to ApiFactory for the request, and on a successful reply with
 * content store the result through DbHelper or ExtractResponse. The same response object carries
 * the request input, the server reply, success and responseCode, so callers read the outcome from
 * it after the call. Exceptions are caught and turned into a responseCode by extractException, and
 * a few write-style calls put an IO failure into the retry store through DbHelper.writeToRetry.
 */
package to.lookup.lookupto.server;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.interfaces.IResultListener;
import to.lookup.lookupto.provider.DbHelper;
import to.lookup.lookupto.provider.PreferenceGeneral;
import to.lookup.lookupto.provider.Tables;
import to.lookup.lookupto.server.response.BasicResponse;
import to.lookup.lookupto.server.response.FeedbackResponse;
import to.lookup.lookupto.server.response.MessageResponse;
import to.lookup.lookupto.server.response.OrderResponse;
import to.lookup.lookupto.server.response.ReferralResponse;
import to.lookup.lookupto.server.response.SearchResponse;
import to.lookup.lookupto.server.response.SignUpResponse;
import to.lookup.lookupto.server.response.UpdateProfileResponse;
import to.lookup.lookupto.utils.AccountDetails;
import to.lookup.lookupto.utils.L;

/**
 * Holds only static methods and no fields, so each call works entirely through the response object
 * passed in. retryCount matters only in the methods that may queue a retry, where a value of 10
 * turns queuing off.
 */
public class Api {


    /**
     * Refreshes the account only when its token or user id is missing. A token the caller already
     * put on the response is kept, while the user id is always overwritten with the account's.
     */
    private static void generateUserCredentials(Context context, BasicResponse basicResponse) {
        AccountDetails accountDetails = ((LookupApplication) context.getApplicationContext()).getAccount();
        if (accountDetails.token == null || accountDetails.userId == null) {
            accountDetails.refresh();
        }
        if (basicResponse.mToken == null)
            basicResponse.mToken = accountDetails.token;
        basicResponse.mUserId = accountDetails.userId;
    }

    private static void getGcmId(Context context, BasicResponse basicResponse) throws IOException {
        // The Firebase instance-id token is sent as the device id; it can be null before the token
        // has been generated.
        String token = FirebaseInstanceId.getInstance().getToken();
        basicResponse.mGcmDeviceId = token;
        L.d("GCM", "GCM Registration id : : TToken: " + token);
    }

    private static void getChatHistoryMetaData(Context context, MessageResponse messageResponse) {
        // Finds the newest stored chat row for this shop id. The LIMIT 1 rides on the sort clause,
        // so the cursor holds at most one row.
        Cursor cursor = context.getContentResolver().query(Tables.Chat.CONTENT_URI, null,
                "user_id = ? ", new String[]{messageResponse.mShopId},
                "timestamp DESC LIMIT 1");
        // With a stored row, mTimeStamp becomes that row's timestamp. When no chat with this shop
        // is stored, mIsReverse is set and mTimeStamp is 0.
        if (cursor != null && cursor.moveToFirst()) {
            messageResponse.mTimeStamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        } else {
            messageResponse.mIsReverse = true;
            messageResponse.mTimeStamp = 0;
        }
        // Closed after either branch; a null cursor from the resolver is skipped.
        if (cursor != null) {
            cursor.close();
        }


    }

    /**
     * Credentials and the device token are set before the request. Unlike the other calls, any
     * unsuccessful or empty reply is queued with retry type 5, whatever its responseCode or
     * retryCount; a thrown exception is only mapped, not queued.
     */
    public static void signUp(Context context, SignUpResponse signUpResponse, int retryCount) {
        try {
            generateUserCredentials(context, signUpResponse);
            getGcmId(context, signUpResponse);
            ApiFactory.signUp(context, signUpResponse);
            if (signUpResponse.success && signUpResponse.responseContent != null)
                DbHelper.writeSignup(context, signUpResponse);
            else {
                DbHelper.writeToRetry(context, signUpResponse, 5, null);
            }
        } catch (Exception e) {
            extractException(context, signUpResponse, e);
            e.printStackTrace();
        }
    }

    public static void search(Context context, SearchResponse searchResponse, int retryCount) {
        try {
            generateUserCredentials(context, searchResponse);
            ApiFactory.search(context, searchResponse);
            // Results are stored only when the call succeeded and returned content; otherwise the
            // caller sees success false and whatever responseCode ApiFactory or extractException
            // left.
            if (searchResponse.success && searchResponse.responseContent != null)
                DbHelper.writeSerachResults(context, searchResponse);
        } catch (Exception e) {
            extractException(context, searchResponse, e);
            e.printStackTrace();
        }
    }

    public static void getFavorites(Context context, SearchResponse searchResponse, int retryCount) {
        try {
            generateUserCredentials(context, searchResponse);
            ApiFactory.getFavorites(context, searchResponse);
            if (searchResponse.success && searchResponse.responseContent != null)
                DbHelper.writeFavorites(context, searchResponse);
        } catch (Exception e) {
            extractException(context, searchResponse, e);
            e.printStackTrace();
        }
    }

    /**
     * Sends credentials and the device token like signUp does, but a failed verification is never
     * queued for retry.
     */
    public static void requestVerify(Context context, SignUpResponse signUpResponse, int retryCount) {
        try {
            generateUserCredentials(context, signUpResponse);
            getGcmId(context, signUpResponse);
            ApiFactory.requestVerify(context, signUpResponse);
            if (signUpResponse.success && signUpResponse.responseContent != null)
                DbHelper.writeVerify(context, signUpResponse);
        } catch (Exception e) {
            extractException(context, signUpResponse, e);
            e.printStackTrace();
        }
    }

    public static void getShop(Context context, SearchResponse searchResponse, int retryCount) {
        try {
            generateUserCredentials(context, searchResponse);
            ApiFactory.getShop(context, searchResponse);
            // The shop reply is parsed through ExtractResponse instead of being written by
            // DbHelper directly.
            if (searchResponse.success && searchResponse.responseContent != null)
                ExtractResponse.extractGetShopResponse(context, searchResponse);
        } catch (Exception e) {
            extractException(context, searchResponse, e);
            e.printStackTrace();
        }
    }

    public static void getUserProfile(Context context, UpdateProfileResponse updateProfileResponse, int retryCount) {
        try {
            generateUserCredentials(context, updateProfileResponse);
            ApiFactory.getUserProfile(context, updateProfileResponse);
            if (updateProfileResponse.success && updateProfileResponse.responseContent != null)
                DbHelper.updateUserProfile(context, updateProfileResponse);
        } catch (Exception e) {
            extractException(context, updateProfileResponse, e);
            e.printStackTrace();
        }
    }


    public static void sendMessage(Context context, MessageResponse messageResponse, int retryCount) {
        try {
            // The message is written locally before credentials or any network call, so a local
            // record exists on every path. Failures are later queued under mTimeStamp as a string.
            DbHelper.writeMessage(context, messageResponse);

            generateUserCredentials(context, messageResponse);
            // Content type 1 needs two calls: the image upload must succeed and yield
            // mImageUrlServer before the message itself is sent.
            if (messageResponse.mContentType == 1) {
                ApiFactory.uploadImage(context, messageResponse);
                if (messageResponse.success && messageResponse.mImageUrlServer != null) {
                    // success is reset so the checks below reflect the send, not the upload; a
                    // send that left success untouched would otherwise still read as the upload's
                    // true.
                    messageResponse.success = false;
                    ApiFactory.sendMessage(context, messageResponse);
                    if (messageResponse.success && messageResponse.responseContent != null)
                        DbHelper.writeMessageResponse(context, messageResponse);
                    else if (retryCount != 10) {
                        if (messageResponse.responseCode == BasicResponse.IO_EXE)
                            DbHelper.writeToRetry(context, messageResponse, 1, messageResponse.mTimeStamp + "");
                    }

                } else if (retryCount != 10) {
                    if (messageResponse.responseCode == BasicResponse.IO_EXE)
                        DbHelper.writeToRetry(context, messageResponse, 2, messageResponse.mTimeStamp + "");
                }

            } else if (messageResponse.mContentType == 0 || messageResponse.mContentType == 2 || messageResponse.mContentType == 3) {
                L.e("COntent ", messageResponse.mContentType + "");
                ApiFactory.sendMessage(context, messageResponse);
                if (messageResponse.success && messageResponse.responseContent != null)
                    DbHelper.writeMessageResponse(context, messageResponse);
                else if (retryCount != 10) {
                    if (messageResponse.responseCode == BasicResponse.IO_EXE)
                        DbHelper.writeToRetry(context, messageResponse, 1, messageResponse.mTimeStamp + "");
                }
            }


        } catch (Exception e) {
            // responseCode is mapped first because it decides queuing. Only IO-class exceptions
            // are queued, type 1 for content type 0 and 2 for every other type; for example, a
            // type 3 message whose send throws IOException is queued as 2.
            extractException(context, messageResponse, e);
            if (retryCount != 10) {
                try {
                    if (messageResponse.responseCode == BasicResponse.IO_EXE) {
                        int type = 2;
                        if (messageResponse.mContentType == 0)
                            type = 1;
                        DbHelper.writeToRetry(context, messageResponse, type, messageResponse.mTimeStamp + "");
                    }

                } catch (IOException e1) {
                    e1.printStackTrace();
                }

            }
        }
    }

    /**
     * Only uploads the image; on success mImageUrlServer stays on the response for the caller. An
     * IO failure is queued as type 2 unless retryCount is 10.
     */
    public static void uploadImage(Context context, MessageResponse messageResponse, int retryCount) {
        try {
            generateUserCredentials(context, messageResponse);
            ApiFactory.uploadImage(context, messageResponse);
            if (!messageResponse.success || messageResponse.mImageUrlServer == null) {
                if (retryCount != 10) {
                    if (messageResponse.responseCode == BasicResponse.IO_EXE)
                        DbHelper.writeToRetry(context, messageResponse, 2, messageResponse.mTimeStamp + "");
                }
            }
        } catch (Exception e) {

            extractException(context, messageResponse, e);
            if (retryCount != 10) {
                try {
                    if (messageResponse.responseCode == BasicResponse.IO_EXE)
                        DbHelper.writeToRetry(context, messageResponse, 2, messageResponse.mTimeStamp + "");
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            e.printStackTrace();
        }
    }


    /**
     * Follows the same queuing rule as sendMessage, with type 3 and no key, for both a failed
     * reply and a thrown IO exception.
     */
    public static void updateProfile(Context context, UpdateProfileResponse updateProfileResponse, int retryCount) {
        try {
            generateUserCredentials(context, updateProfileResponse);
            getGcmId(context, updateProfileResponse);
            ApiFactory.updateProfile(context, updateProfileResponse);
            if (updateProfileResponse.success && updateProfileResponse.responseContent != null)
                DbHelper.writeUserProfile(context, updateProfileResponse);
            else if (retryCount != 10) {
                if (updateProfileResponse.responseCode == BasicResponse.IO_EXE)
                    DbHelper.writeToRetry(context, updateProfileResponse, 3, null);
            }
        } catch (Exception e) {
            extractException(context, updateProfileResponse, e);
            if (retryCount != 10) {
                try {
                    if (updateProfileResponse.responseCode == BasicResponse.IO_EXE)
                        DbHelper.writeToRetry(context, updateProfileResponse, 3, null);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            e.printStackTrace();
        }
    }

    public static void getOrders(final Context context, final OrderResponse orderResponse, int retryCount) {
        try {
            generateUserCredentials(context, orderResponse);
            // A cached order with a real id (not -1) is read from the database first. The server
            // is asked only if success is still false after that step, so a cache hit skips the
            // network.
            if (orderResponse.mFromCache && orderResponse.mOrderId != -1) {
                DbHelper.getOrderDetail(context, orderResponse);
            }
            if (!orderResponse.success) {
                ApiFactory.getOrders(context, orderResponse);
                if (orderResponse.success && orderResponse.responseContent != null) {
                    DbHelper.writeOrders(context, orderResponse);
                }
            }
        } catch (Exception e) {
            extractException(context, orderResponse, e);
            e.printStackTrace();
        }
    }

    public static void getSuggestions(Context context, BasicResponse basicResponse, int retryCount) {
        try {
            generateUserCredentials(context, basicResponse);
            ApiFactory.getSuggestions(context, basicResponse);
            if (basicResponse.success && basicResponse.responseContent != null) {
                DbHelper.writeRecommendations(context, basicResponse);
            }
        } catch (Exception e) {
            extractException(context, basicResponse, e);
            e.printStackTrace();
        }
    }

    public static void getCategories(final Context context, OrderResponse orderResponse, int retryCount) {
        try {
            generateUserCredentials(context, orderResponse);
            ApiFactory.getCategories(context, orderResponse);
            if (orderResponse.success && orderResponse.responseContent != null) {
                DbHelper.writeCategories(context, orderResponse);
            }
        } catch (Exception e) {
            extractException(context, orderResponse, e);
            e.printStackTrace();
        }
    }

    public static void getRecommendedCategories(final Context context, OrderResponse orderResponse, int retryCount) {
        try {
            generateUserCredentials(context, orderResponse);
            ApiFactory.getRecommendedCategories(context, orderResponse);
            if (orderResponse.success && orderResponse.responseContent != null) {
                DbHelper.writeRecommendedCategories(context, orderResponse);
            }
        } catch (Exception e) {
            extractException(context, orderResponse, e);
            e.printStackTrace();
        }
    }

    public static void getChatHistory(Context context, MessageResponse messageResponse, int retryCount) {
        try {
            generateUserCredentials(context, messageResponse);
            // The newest local timestamp for this shop is set on the response before the request
            // is built.
            getChatHistoryMetaData(context, messageResponse);
            ApiFactory.getChatHistory(context, messageResponse);
            if (messageResponse.success && messageResponse.responseContent != null) {
                // While the first_time_sync preference is true, or not yet stored, orders are
                // fetched through UIController with no listener before the history is written.
                if (PreferenceGeneral.getInstance(context).getBoolean("first_time_sync", true)) {
                    UIController.getOrders(context, new OrderResponse(), null);
                }
                DbHelper.writeChatHistory(context, messageResponse);
            }

        } catch (Exception e) {
            extractException(context, messageResponse, e);
            e.printStackTrace();
        }
    }

    public static void getChatThread(Context context, MessageResponse messageResponse, int retryCount) {
        try {
            generateUserCredentials(context, messageResponse);
            ApiFactory.getChatThread(context, messageResponse);
            if (messageResponse.success && messageResponse.responseContent != null)
                DbHelper.writeChatThread(context, messageResponse);
        } catch (Exception e) {
            extractException(context, messageResponse, e);
            e.printStackTrace();
        }
    }

    public static void getReverseGeoCode(Context context, SignUpResponse signUpResponse, int retryCount) {
        try {
            generateUserCredentials(context, signUpResponse);
            // The reply is left on the response for the caller; nothing is stored here.
            ApiFactory.getReverseGeoCode(context, signUpResponse);
        } catch (Exception e) {
            extractException(context, signUpResponse, e);
            e.printStackTrace();
        }
    }

    public static void migrateUser(Context context, SignUpResponse signUpResponse, int retryCount) {
        try {
            // Unlike the other calls, credentials are not filled from the account before the
            // request.
            ApiFactory.migrateUser(context, signUpResponse);
            if (signUpResponse.success && signUpResponse.responseContent != null)
                DbHelper.writeMigarteUser(context, signUpResponse);
        } catch (Exception e) {
            extractException(context, signUpResponse, e);
            e.printStackTrace();
        }
    }

    public static void getAddress(Context context, SignUpResponse signUpResponse, int retryCount) {
        try {
            generateUserCredentials(context, signUpResponse);
            ApiFactory.getAddress(context, signUpResponse);
            if (signUpResponse.success && signUpResponse.responseContent != null)
                DbHelper.updateAddress(context, signUpResponse);
        } catch (Exception e) {
            extractException(context, signUpResponse, e);
            e.printStackTrace();
        }
    }

    public static void sendLike(Context context, SearchResponse searchResponse, int retryCount) {
        try {
            // The like is written locally before the request. On success, favorites are fetched
            // and stored through getFavorites. An IO failure is queued as type 4, keyed by the
            // shop id, unless retryCount is 10.
            DbHelper.writeLike(context, searchResponse);
            generateUserCredentials(context, searchResponse);
            ApiFactory.sendLike(context, searchResponse);
            if (searchResponse.success && searchResponse.responseContent != null) {
                getFavorites(context, searchResponse, 0);
                ApiFactory.getFavorites(context, searchResponse);
            } else if (retryCount != 10) {
                if (searchResponse.responseCode == BasicResponse.IO_EXE)
                    DbHelper.writeToRetry(context, searchResponse, 4, searchResponse.mShopId);
            }
        } catch (Exception e) {
            extractException(context, searchResponse, e);
            if (retryCount != 10) {
                try {
                    if (searchResponse.responseCode == BasicResponse.IO_EXE)
                        DbHelper.writeToRetry(context, searchResponse, 4, searchResponse.mShopId);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

            }
            e.printStackTrace();
        }
    }

    public static void addModifyAddress(Context context, SignUpResponse signUpResponse, int retryCount) {
        try {
            generateUserCredentials(context, signUpResponse);
            ApiFactory.addModifyAddress(context, signUpResponse);
            if (signUpResponse.success && signUpResponse.responseContent != null) {
                // success is cleared and mAddressFunctionType set to 1 so the same response can
                // drive getAddress. Its success check then reflects the address fetch, and the
                // fetched addresses are stored.
                signUpResponse.success = false;
                signUpResponse.mAddressFunctionType = 1;
                getAddress(context, signUpResponse, 0);
            }
        } catch (Exception e) {
            extractException(context, signUpResponse, e);
            e.printStackTrace();
        }
    }

    public static void sendFeedback(Context context, FeedbackResponse feedbackResponse, int retryCount) {
        try {
            generateUserCredentials(context, feedbackResponse);
            ApiFactory.sendFeedback(context, feedbackResponse);
        } catch (Exception e) {
            extractException(context, feedbackResponse, e);
            e.printStackTrace();
        }
    }

    public static void sendReferral(Context context, ReferralResponse referralResponse, int retryCount) {
        try {
            generateUserCredentials(context, referralResponse);
            ApiFactory.sendReferral(context, referralResponse);
            if (referralResponse.success && referralResponse.responseContent != null)
                ExtractResponse.extractReferralResponse(context, referralResponse);
            else {
                // Referral data is extracted whenever the reply has content, even when success is
                // false.
                if (referralResponse.responseContent != null) {
                    L.d("SUCCESSSS");
                    ExtractResponse.extractReferralResponse(context, referralResponse);
                }
            }

        } catch (Exception e) {
            extractException(context, referralResponse, e);
            e.printStackTrace();
        }
    }

    public static void getLookupCredits(Context context, BasicResponse basicResponse, int retryCount) {
        try {
            generateUserCredentials(context, basicResponse);
            ApiFactory.getLookupCredits(context, basicResponse);
            if (basicResponse.success && basicResponse.responseContent != null)
                ExtractResponse.extractLookupCreditsResponse(context, basicResponse);

        } catch (Exception e) {
            extractException(context, basicResponse, e);
            e.printStackTrace();
        }
    }

    public static void updateShoppingList(Context context, BasicResponse basicResponse, int retryCount) {
        try {
            generateUserCredentials(context, basicResponse);
            ApiFactory.updateShoppingList(context, basicResponse);
            if (basicResponse.success && basicResponse.responseContent != null) {

                // Credits are read from the same reply before the shopping list is written.
                ExtractResponse.extractLookupCreditsResponse(context, basicResponse);
                DbHelper.writeShoppingList(context, basicResponse);
                L.d("SUCCESSSS");


            }

        } catch (Exception e) {
            extractException(context, basicResponse, e);
            e.printStackTrace();
        }
    }

    public static void getShoppingList(Context context, BasicResponse basicResponse, int retryCount) {
        try {
            generateUserCredentials(context, basicResponse);
            // The reply is left on the response for the caller; nothing is stored here.
            ApiFactory.getShoppingList(context, basicResponse);

        } catch (Exception e) {
            extractException(context, basicResponse, e);
            e.printStackTrace();
        }
    }

    public static void modifyShoppingList(Context context, BasicResponse basicResponse, int retryCount) {
        try {
            generateUserCredentials(context, basicResponse);
            ApiFactory.modifyShoppingList(context, basicResponse);
            if (basicResponse.success && basicResponse.responseContent != null) {
                JSONObject jsonObject = new JSONObject(basicResponse.responseContent);
                // Expects data.shipments in the reply; a missing key throws JSONException, which
                // maps to JSON_EXE. A non-empty array, for example two shipments, replaces the
                // stored content for mChatId with the data object, and an empty array removes the
                // list.
                JSONArray shipments = jsonObject.getJSONObject("data").getJSONArray("shipments");
                if (shipments.length() > 0)
                    DbHelper.shoppingListContentUpdate(context, basicResponse.mChatId, jsonObject.getJSONObject("data").toString());
                else
                    DbHelper.removeShoppingList(context, basicResponse.mChatId);
            }

        } catch (Exception e) {
            extractException(context, basicResponse, e);
            e.printStackTrace();
        }
    }

    /**
     * context and basicResponse are final because the order listener below reads them after
     * getOrders completes.
     */
    public static void checkoutShoppingList(final Context context, final BasicResponse basicResponse, int retryCount) {
        try {
            generateUserCredentials(context, basicResponse);
            ApiFactory.checkoutShoppingList(context, basicResponse);

            if (basicResponse.success && basicResponse.responseContent != null) {
                // Payment type 0 ends here. Any other type refreshes orders and, in the listener,
                // marks the chat's payment status as 1.
                if (basicResponse.mPaymentType != 0) {
                    UIController.getOrders(context, new OrderResponse(), new IResultListener<OrderResponse>() {
                        @Override
                        public void onResult(OrderResponse data) {
                            DbHelper.paymentStatusUpdate(context, basicResponse.mChatId, 1);
                        }
                    });
                }
            }

        } catch (Exception e) {
            extractException(context, basicResponse, e);
            e.printStackTrace();
        }
    }

    public static void getCheckoutStatus(final Context context, BasicResponse basicResponse, int retryCount) {
        try {
            generateUserCredentials(context, basicResponse);
            ApiFactory.checkoutStatus(context, basicResponse);
            if (basicResponse.success && basicResponse.responseContent != null) {
                JSONObject jsonObject = new JSONObject(basicResponse.responseContent);
                // The text "success" in any letter case gives status 1, and any other value gives
                // 5. A missing payment_status throws, and the catch also writes 5, while an
                // unsuccessful reply leaves the status unchanged.
                if (jsonObject.getString("payment_status").equalsIgnoreCase("success")) {
                    DbHelper.paymentStatusUpdate(context, basicResponse.mChatId, 1);
                } else {
                    DbHelper.paymentStatusUpdate(context, basicResponse.mChatId, 5);
                }
            }

        } catch (Exception e) {
            // Status 5 is written before the exception is mapped, so any failure, network or
            // parsing, leaves that status.
            DbHelper.paymentStatusUpdate(context, basicResponse.mChatId, 5);
            extractException(context, basicResponse, e);
            e.printStackTrace();
        }
    }

    public static void updateCheckout(Context context, BasicResponse basicResponse, int retryCount) {
        try {
            generateUserCredentials(context, basicResponse);
            // The reply is left on the response; nothing is stored or queued.
            ApiFactory.updateCheckOut(context, basicResponse);

        } catch (Exception e) {
            extractException(context, basicResponse, e);
            e.printStackTrace();
        }
    }

    public static void getGreetings(Context context, BasicResponse basicResponse, int retryCount) {
        try {
            generateUserCredentials(context, basicResponse);
            ApiFactory.getGreetings(context, basicResponse);
            if (basicResponse.success && basicResponse.responseContent != null)
                DbHelper.writeGreetings(context, basicResponse);

        } catch (Exception e) {
            extractException(context, basicResponse, e);
            e.printStackTrace();
        }
    }

    public static void checkVersions(Context context, BasicResponse basicResponse, int retryCount) {
        try {
            generateUserCredentials(context, basicResponse);
            ApiFactory.checkVersions(context, basicResponse);
            if (basicResponse.success && basicResponse.responseContent != null)
                DbHelper.writeVersion(context, basicResponse);

        } catch (Exception e) {
            extractException(context, basicResponse, e);
            e.printStackTrace();
        }
    }

    /**
     * Returns ApiFactory's bill object for the shipment, or null when an exception is thrown. The
     * responseCode set on the local response is not passed back to the caller.
     */
    public static JSONObject getOlaMoneyBill(Context context, long shipmentId) {
        JSONObject billJsonObject = null;
        BasicResponse basicResponse = new BasicResponse();
        try {
            generateUserCredentials(context, basicResponse);
            billJsonObject = ApiFactory.getOlaMoneyBill(context, basicResponse, shipmentId);
        } catch (Exception e) {
            extractException(context, basicResponse, e);
            e.printStackTrace();
        }

        return billJsonObject;
    }

    public static void reorderByOrderId(Context context, BasicResponse basicResponse, int retryCount) {
        try {
            generateUserCredentials(context, basicResponse);
            // Only the request is made; any result stays on the response for the caller.
            ApiFactory.reorderItems(context, basicResponse);

        } catch (Exception e) {
            extractException(context, basicResponse, e);
            e.printStackTrace();
        }
    }

    // Network and storage failures map to 1001, JSON parse failures to 1003.
    private static void extractException(Context context, BasicResponse basicResponse, Exception e) {
        // Any other exception type, such as a runtime error thrown while storing, leaves
        // responseCode and success as they were. An earlier success of true then survives, and
        // callers that check for IO_EXE queue nothing unless responseCode already held it.
        if (e instanceof UnknownHostException) {
            basicResponse.responseCode = BasicResponse.IO_EXE;
            basicResponse.success = false;
        } else if (e instanceof SQLiteDiskIOException) {
            basicResponse.responseCode = BasicResponse.IO_EXE;
            basicResponse.success = false;
        } else if (e instanceof IOException) {
            basicResponse.responseCode = BasicResponse.IO_EXE;
            basicResponse.success = false;
        } else if (e instanceof JSONException) {
            basicResponse.responseCode = BasicResponse.JSON_EXE;
            basicResponse.success = false;
        }
    }
}
