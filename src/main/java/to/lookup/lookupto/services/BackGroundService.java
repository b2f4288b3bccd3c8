/*
 * Runs network upkeep on IntentService's worker thread, one intent at a time, and only when the
 * account has a token and the network is up. The TYPE extra picks the work: RETRY replays the
 * requests queued in the NetworkRetry table, while PARSE_ALL, which is also used when the extra is
 * missing, replays them and then refreshes the push token, profile and suggestions. Requests go
 * through Api or UIController, which fill success and customErrorMessage on the object passed in.
 * That result decides whether a queued row is deleted or a timestamp is stored in
 * PreferenceGeneral.
 */
package to.lookup.lookupto.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.interfaces.IResultListener;
import to.lookup.lookupto.provider.PreferenceGeneral;
import to.lookup.lookupto.provider.Tables;
import to.lookup.lookupto.server.Api;
import to.lookup.lookupto.server.UIController;
import to.lookup.lookupto.server.response.BasicResponse;
import to.lookup.lookupto.server.response.MessageResponse;
import to.lookup.lookupto.server.response.SearchResponse;
import to.lookup.lookupto.server.response.UpdateProfileResponse;
import to.lookup.lookupto.utils.AppUtils;
import to.lookup.lookupto.utils.ConnectivityUtils;
import to.lookup.lookupto.utils.L;

public class BackGroundService extends IntentService {

    /**
     * Context used for preference, content resolver and application lookups; it is the service
     * itself.
     */
    Context mContext = this;

    /**
     * Values of the TYPE extra; any other value makes onHandleIntent do nothing.
     */
    public static final int PARSE_ALL = 1;
    public static final int RETRY = 6;
    public static final String TYPE = "type";

    public BackGroundService() {

        super(BackGroundService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // With no token or no network, no work is done, and nothing here queues the intent again.
        if (((LookupApplication) mContext.getApplicationContext()).getAccount().token != null &&
                ConnectivityUtils.isNetworkAvailable(mContext)) {
            switch (intent.getIntExtra(TYPE, PARSE_ALL)) {

                // Replays queued requests first, then the push token, then the profile, then the
                // suggestions. The profile step runs only once a phone number is known.
                case PARSE_ALL:
                    retryServer();
                    updateGcm();
                    if (((LookupApplication) mContext.getApplicationContext()).getAccount().mPhoneNumber != null) {
                        getProfile();
                    }
                    getSuggestion();
                    break;
                case RETRY:
                    retryServer();
            }
        }
    }


    /**
     * Builds a bare request that holds only the account's latitude and longitude, and passes it to
     * UIController.getSuggestions.
     */
    private void getSuggestion() {
        long lastUpdatedTime = PreferenceGeneral.getInstance(mContext).getLong("recommendation_ts", -1);
        L.d("Suggestions start");

        BasicResponse basicResponse = new BasicResponse();
        basicResponse.mLatitude = ((LookupApplication) mContext.getApplicationContext()).getAccount().getLatitude();
        basicResponse.mLongitude = ((LookupApplication) mContext.getApplicationContext()).getAccount().getLongitude();
        UIController.getSuggestions(mContext, basicResponse, new IResultListener<BasicResponse>() {
            @Override
            public void onResult(BasicResponse result) {

            }
        });

        L.d("Suggestions end");

    }

    /**
     * Refetches the profile when profile_ts is absent (-1) or more than 604800000 ms (7 days) old;
     * for example, a fetch made 8 days ago gives 691200000 ms, so the fetch runs.
     */
    private void getProfile() {

        long lastUpdatedTime = PreferenceGeneral.getInstance(mContext).getLong("profile_ts", -1);
        // refresh the profile at most once a week
        if (lastUpdatedTime == -1 || (System.currentTimeMillis() - lastUpdatedTime) > 604800000L) {

            UpdateProfileResponse response = new UpdateProfileResponse();
            UIController.getUserProfile(mContext, response, new IResultListener<UpdateProfileResponse>() {
                @Override
                public void onResult(UpdateProfileResponse result) {
                    // The timestamp is written only on success, so a failed fetch is tried again
                    // on the next PARSE_ALL run.
                    if (result.success)
                        PreferenceGeneral.getInstance(mContext).addPreference("profile_ts", System.currentTimeMillis());
                }
            });

        }
    }

    /**
     * Sends an update through UIController.updateProfile when Firebase returns a token and
     * update_gcm_ts is absent or more than 86400000 ms old; a null token, which Firebase returns
     * before it has issued one, skips the step and stores no time.
     */
    private void updateGcm() {
        try {
            String fcmToken = FirebaseInstanceId.getInstance().getToken();
            if (fcmToken != null) {
                long lastUpdatedTime = PreferenceGeneral.getInstance(mContext).getLong("update_gcm_ts", -1);
                // push the token to the server at most once a day
                if (lastUpdatedTime == -1 || (System.currentTimeMillis() - lastUpdatedTime) > 86400000L) {
                    UIController.updateProfile(mContext, new UpdateProfileResponse(), new IResultListener<UpdateProfileResponse>() {

                        @Override
                        public void onResult(UpdateProfileResponse result) {
                            // Only a successful update stamps update_gcm_ts, so a failure is
                            // retried on the next run.
                            if (result.success) {
                                PreferenceGeneral.getInstance(mContext).addPreference("update_gcm_ts", System.currentTimeMillis());
                            }
                        }
                    });
                }
            }

        } catch (Exception e) {
            // Any failure here, including one from Firebase, is printed and swallowed, so the
            // remaining PARSE_ALL steps still run.
            e.printStackTrace();
        }
    }

    /**
     * Walks every queued row, rebuilds the stored request from its request blob and replays it
     * through Api. A row is deleted once its request succeeded or came back with a non-empty
     * customErrorMessage; otherwise it stays for the next RETRY or PARSE_ALL.
     */
    private void retryServer() {

        // rowid is requested along with all columns because profile-update rows are deleted by it.
        Cursor c = mContext.getContentResolver().query(Tables.NetworkRetry.CONTENT_URI, new String[]{"rowid", "*"}, null, null, null);

        // A null cursor or an empty table means nothing is queued.
        if (c != null && c.moveToFirst()) {
            do {
                try {
                    L.d("RETRY SERVER count" + c.getCount());

                    // request types: 1 send message, 2 upload and send an image, 3 update profile, 4 like shop
                    int type = c.getInt(c.getColumnIndex("type"));

                    // Each branch casts the rebuilt object to the class that its type expects; a
                    // mismatch throws, is caught below, and leaves the row in place. Rows of any
                    // other type are skipped and stay queued.
                    if(type == 1) {

                        byte[] bRequest = c.getBlob(c.getColumnIndex("request"));
                        to.lookup.lookupto.server.response.MessageResponse serverRequest =
                                ( to.lookup.lookupto.server.response.MessageResponse ) AppUtils.deserialize(bRequest);

                        // The call records its outcome on serverRequest itself, which the check
                        // below reads.
                        Api.sendMessage(mContext, serverRequest, 10);

                        if ( serverRequest.success || ( serverRequest.customErrorMessage != null && serverRequest.customErrorMessage.length() != 0 ) ) {

                            // Deleting by message_id and type removes every queued row that shares
                            // both values, not only the current one.
                            int count = mContext.getContentResolver().delete(Tables.NetworkRetry.CONTENT_URI, "message_id = ? AND type = ? ",
                                    new String[]{c.getString(c.getColumnIndex("message_id")), c.getInt(c.getColumnIndex("type")) + ""});
                            L.d("RETRY SERVER delete count " + count);
                        }
                    } else if(type == 2) {

                        byte[] bRequest = c.getBlob(c.getColumnIndex("request"));
                        to.lookup.lookupto.server.response.MessageResponse serverRequest =
                                ( to.lookup.lookupto.server.response.MessageResponse ) AppUtils.deserialize(bRequest);

                        // A queued image is uploaded and then sent, as when it was first sent.
                        Api.sendMessage(mContext, serverRequest, 10);
                        if ( serverRequest.success || ( serverRequest.customErrorMessage != null && serverRequest.customErrorMessage.length() != 0 ) ) {

                            mContext.getContentResolver().delete(Tables.NetworkRetry.CONTENT_URI, "message_id = ? AND type = ? "
                                    , new String[]{c.getString(c.getColumnIndex("message_id")), c.getInt(c.getColumnIndex("type")) + ""});
                        }
                    }  else if(type == 3) {

                        byte[] bRequest = c.getBlob(c.getColumnIndex("request"));
                        to.lookup.lookupto.server.response.UpdateProfileResponse serverRequest =
                                ( to.lookup.lookupto.server.response.UpdateProfileResponse ) AppUtils.deserialize(bRequest);

                        Api.updateProfile(mContext, serverRequest, 10);

                        if ( serverRequest.success || ( serverRequest.customErrorMessage != null && serverRequest.customErrorMessage.length() != 0 ) ) {

                            // Profile updates are queued without a key, so the row is matched on its rowid.
                            mContext.getContentResolver().delete(Tables.NetworkRetry.CONTENT_URI, "rowid = ? "
                                    , new String[]{c.getString(c.getColumnIndex("rowid"))});
                        }
                    }  else if(type == 4) {

                        byte[] bRequest = c.getBlob(c.getColumnIndex("request"));
                        SearchResponse serverRequest =
                                ( SearchResponse ) AppUtils.deserialize(bRequest);



                        Api.sendLike(mContext, serverRequest, 10);
                        if ( serverRequest.success || ( serverRequest.customErrorMessage != null && serverRequest.customErrorMessage.length() != 0 ) ) {

                            mContext.getContentResolver().delete(Tables.NetworkRetry.CONTENT_URI, "message_id = ? AND type = ? "
                                    , new String[]{c.getString(c.getColumnIndex("message_id")), c.getInt(c.getColumnIndex("type")) + ""});
                        }
                    }

                } catch (IOException e) {
                    // Errors are caught per row, so one bad row does not stop the loop over the
                    // rest.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (c.moveToNext());
        }
    }

}
