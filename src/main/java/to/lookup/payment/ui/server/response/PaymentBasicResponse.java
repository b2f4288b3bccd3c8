/*
 * Base type for every payment server response. It carries the request context (token, user,
 * location, order, partner, shop, category, checkout, device id, page and query) next to the
 * outcome fields: responseCode, responseContent, a custom error code and message, and a success
 * flag. Subclasses only add fields for their own call. Implementing Serializable lets instances be
 * stored as Serializable extras.
 */
package to.lookup.payment.ui.server.response;

import java.io.Serializable;

public class PaymentBasicResponse implements Serializable {
    /**
     * IO_EXE, JSON_EXE and NO_RESULTS sit above the HTTP status range, so they cannot collide with
     * the HTTP codes declared below.
     */
    public static final int IO_EXE = 1001;

    public static final int JSON_EXE = 1003;

    public static final int NO_RESULTS = 1004;

    public static final int OKAY = 200;

    public static final int CREATED = 201;

    public static final int ACCEPTED = 202;

    public static final int BAD_REQUEST = 400;

    public static final int FORBIDDEN = 403;

    public static final int NOT_FOUND = 404;

    public static final int REQUEST_TIMEOUT = 408;

    public static final int DUPLICATE_ENTRY = 409;

    public static final int TOKEN_EXPIRED = 412;

    public static final int INTERNAL_SERVER_ERROR = 500;

    public static final int THROTTLED = 503;

    public String mToken;

    public String mUserId;
    public double mLatitude;
    public double mLongitude;
    /**
     * Starts at -1 rather than 0, so an order id that was never assigned can be told apart from a
     * real one.
     */
    public long mOrderId = -1;
    public String mPartnerId = null;
    public String mShopId;
    public String mCatId = null;
    public String mCheckoutId = null;
    public String mGcmDeviceId;

    public int mPage;
    public String mQuery;

    public int responseCode;
    public String responseContent;
    public String customErrorMessage;
    public int customErrorCode;
    public boolean success;
}
