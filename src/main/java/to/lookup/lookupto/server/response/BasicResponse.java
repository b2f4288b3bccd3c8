/*
 * Holds both the parameters of a server request and its outcome in one Serializable object:
 * callers fill request fields such as mUserId or mLatitude, and an Api call then sets success,
 * responseCode and responseContent on that same instance. Subclasses add the fields for each kind
 * of request. Being Serializable lets a request be stored as bytes and rebuilt later, as the retry
 * queue in BackGroundService does. The two methods turn a failed outcome into text for the user.
 */
package to.lookup.lookupto.server.response;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONObject;

import to.lookup.lookupto.R;

public class BasicResponse implements Serializable {

    /**
     * These values lie in the HTTP status range and are compared against responseCode; those from
     * 1001 up have four digits and so cannot be HTTP statuses.
     */
    public static final int OKAY = 200;
    public static final int CREATED = 201;
    public static final int ACCEPTED = 202;
    public static final int BAD_REQUEST = 400;
    public static final int TOKEN_EXPIRED = 412;
    public static final int FORBIDDEN = 403;
    public static final int NOT_FOUND = 404;
    public static final int REQUEST_TIMEOUT = 408;
    public static final int DUPLICATE_ENTRY = 409;
    public static final int INTERNAL_SERVER_ERROR = 500;
    public static final int THROTTLED = 503;
    public static final int NO_RESULTS = 1004;


    public static final int IO_EXE = 1001;
    public static final int JSON_EXE = 1003;


    public String mUserId;
    public String mToken;
    public double mLatitude;
    public double mLongitude;
    public boolean success;
    public String responseContent;
    public int responseCode;
    public String mPath;
    public int mPage;

    public String mCheckOutId;
    public String mGcmDeviceId;
    public int customErrorCode;
    public String customErrorMessage;
    public String mPaymentPartnerId;
    public int mPaymentType;
    public String mLookupCredits;
    public String mChatId = null;
    public int chatSessionStatus = -1;
    public boolean mIsReverse = false;
    public boolean mIsPaymentRetry = false;
    public long mOrderId = -1;
    public String mCatId = null;
    public String mMessageId = null;
    public boolean updateMessage;
    public double mAmount = 0;
    public long mTimeStamp = -1;

    public String mItems;

    public String mShopId;
    public String mQuery;
    public int mValue;
    public String mOperation;
    public String mShoppingListId;
    public boolean update;
    public boolean mDelete;

    /**
     * Maps responseCode to a localized message from the app resources; a code without a case, such
     * as 201 or TOKEN_EXPIRED (412), falls to the fixed English text "Unknown error".
     */
    public String getCustomErrorMessage( Context context ) {
        String errorString = "";
        switch (responseCode) {

            case OKAY:
                // A 200 returns the server's own text, which is null if customErrorMessage was
                // never set.
                errorString = customErrorMessage;
                break;

            case INTERNAL_SERVER_ERROR:
                errorString = context.getString(R.string.default_error);
                break;

            case BAD_REQUEST:
                errorString = context.getString(R.string.bad_request);
                break;

            case REQUEST_TIMEOUT:
                errorString = context.getString(R.string.io_error);
                break;

            case NOT_FOUND:
                errorString = context.getString(R.string.not_implemented);
                break;

            case FORBIDDEN:
                errorString = context.getString(R.string.forbidden);
                break;

            case THROTTLED:
                errorString = context.getString(R.string.throttled);
                break;

            case DUPLICATE_ENTRY:
                errorString = context.getString(R.string.duplicate_entry);
                break;

            case IO_EXE:
                errorString = context.getString(R.string.please_check_internet_settings);
                break;

            default:
                errorString = "Unknown error";
                break;

        }
        return errorString;
    }

    /**
     * Reads error.message from a JSON body such as {"error":{"message":"x"}} and returns "x"; a
     * null or non-JSON responseContent, or a missing key, is caught and yields an empty string.
     */
    public String getServerErrorMessage(Context context) {

        String message = "";
        try {
            JSONObject obj = new JSONObject(responseContent);
            JSONObject error = obj.getJSONObject("error");
            message = error.getString("message");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

}
