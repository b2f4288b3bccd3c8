/*
 * Builds and sends the payment server calls. Each protected method fills a PaymentUrlBuilder and a
 * PaymentParamsBuilder with an API type and the caller's response object, then derives the URL
 * with getUrl or getOrderUrl and the headers with getHeaders. It sends form params by POST, or a
 * JSON body by PUT, through PaymentServerRequest. The HTTP status and body text are written back
 * onto that same response object, and extractResponse from the base class then sets its success
 * flag. Every call is synchronous and lets IOException and JSONException reach the caller.
 */
package to.lookup.payment.ui.server;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import to.lookup.payment.ui.server.response.CheckBalanceResponsePayment;
import to.lookup.payment.ui.server.response.PaymentAddMoneyResponsePayment;
import to.lookup.payment.ui.server.response.SendOTPResponsePayment;
import to.lookup.payment.ui.server.response.UpdatePaymentStatusResponsePayment;
import to.lookup.payment.ui.server.response.UpdatePaymentTypeResponsePayment;
import to.lookup.payment.ui.server.response.ValidateOTPResponsePayment;
import to.lookup.payment.ui.server.response.WithdrawMoneyResponsePayment;

public class PaymentApiFactory extends PaymentExtractResponse {

    /**
     * Content type for the JSON bodies that updatePaymentStatus and updatePaymentType send by PUT;
     * the POST calls pass maps of params instead.
     */
    static final MediaType JSON = MediaType.parse( "application/json; charset=utf-8" );

    /**
     * Default base URL; getUrl and getOrderUrl read the system property lookup.payments.url on
     * each call and use it instead when it is set.
     */
    public final static String HOST_NAME = "https://api.payments.example";

    /**
     * API type codes with distinct values one to seven. The first five pick a path in getUrl,
     * while UPDATE_STATUS and UPDATE_TYPE are handled only by getOrderUrl; a type that a switch
     * does not list yields the bare base URL.
     */
    private final static int SEND_OTP_TYPE = 1;
    private final static int VALIDATE_OTP_TYPE = 2;

    private final static int CHECK_BALANCE = 3;
    private final static int WITHDRAW_MONEY = 4;
    private final static int ADD_MONEY = 5;
    private final static int UPDATE_STATUS = 6;
    private final static int UPDATE_TYPE = 7;

    /**
     * Key names open to subclasses; getHeaders sends six of them on every call, plus ACCESS_TOKEN
     * when the response carries a token.
     */
    protected final static String DEVICE_TYPE = "device_type";
    protected final static String DEVICE_ID = "device_id";
    protected final static String USER_ID = "user_id";
    protected final static String ACCESS_TOKEN = "access_token";
    protected final static String APP_VERSION = "app_version";
    protected final static String OS_VERSION = "os_version";
    protected final static String LAT = "lat";
    protected final static String LNG = "lng";
    protected final static String FILTER = "filter";
    protected final static String PAGE = "page";
    protected final static String USER_LAT = "user_lat";
    protected final static String USER_LNG = "user_lng";
    protected final static String BUSINESS_ID = "business_id";
    protected final static String QUERY = "query";
    protected final static String NOTIFICATION_ID = "notification_id";
    protected final static String PHONE_MODEL = "phone_model";

    /**
     * Path segments that getUrl and getOrderUrl append after the base URL.
     */
    private static final String PUB = "pub";
    private static final String PAYMENT = "payment";
    private static final String CHECKOUTS = "checkouts";
    private static final String ORDERS = "orders";
    private static final String SEND_OTP = "sendOTP";
    private static final String VALIDATE_OTP = "validateOTP";
    private static final String BALANCE = "checkBalance";
    private static final String WITHDRAW = "withdrawMoney";
    private static final String ADD = "addMoney";
    private static final String PAYMENTS = "payments";

    private static final String STATUS = "paymentstatus";
    private static final String TYPE = "paymentmethod";

    private static String getOrderUrl(Context context, String orderId, PaymentUrlBuilder urlBuilder) {

        Uri.Builder url = Uri.parse(System.getProperty("lookup.payments.url", HOST_NAME)).buildUpon();


        int type = urlBuilder.mUrlType;

        switch (type) {

            case UPDATE_STATUS: {
                url.appendPath(CHECKOUTS);
                // Uri.Builder.appendPath encodes the segment, so an id holding a slash or space
                // still stays one path segment.
                url.appendPath(orderId);
                url.appendPath(PAYMENT);
                break;
            }

            case UPDATE_TYPE: {
                url.appendPath(ORDERS);
                url.appendPath(orderId);
                url.appendPath(TYPE);
                break;
            }

        }
        return url.build().toString();
    }

    /**
     * Builds the URL for endpoints whose path depends only on the API type, apart from the
     * withdraw case, which also reads ids from the response held in urlBuilder.
     */
    private static String getUrl(Context context, PaymentUrlBuilder urlBuilder) {
        Uri.Builder url = Uri.parse(System.getProperty("lookup.payments.url", HOST_NAME)).buildUpon();
        int type = urlBuilder.mUrlType;



            switch (type) {

                case SEND_OTP_TYPE: {
                    url.appendPath(PAYMENTS);
                    url.appendPath(SEND_OTP);
                    break;
                }

                case VALIDATE_OTP_TYPE: {
                    url.appendPath(PAYMENTS);
                    url.appendPath(VALIDATE_OTP);
                    break;
                }

                case CHECK_BALANCE: {
                    url.appendPath(PAYMENTS);
                    url.appendPath(BALANCE);
                    break;
                }

                case WITHDRAW_MONEY: {
                    url.appendPath(CHECKOUTS);
                    url.appendPath(urlBuilder.mResponse.mCheckoutId);
                    url.appendPath(PAYMENT);
                    url.appendPath(urlBuilder.mResponse.mPartnerId);
                    break;
                }

                case ADD_MONEY: {
                    url.appendPath(PAYMENTS);
                    url.appendPath(ADD);
                    break;
                }

            }


        return url.build().toString();
    }

    /**
     * Collects the headers for a request from device data and from the user id and token on the
     * response stored in paramsBuilder, so build(resp) must have run first, or mResponse is null
     * and this throws NullPointerException.
     */
    private static HashMap<String, String> getHeaders(Context context, PaymentParamsBuilder paramsBuilder) {
        HashMap<String, String> headers = new HashMap<>();

        // The device type header is always the string "0".
        headers.put(DEVICE_TYPE, String.valueOf(0));
        headers.put(PHONE_MODEL, PaymentAppUtils.getDeviceName());
        headers.put(DEVICE_ID, PaymentAppUtils.getUUID(context));
        headers.put(USER_ID, paramsBuilder.mResponse.mUserId);
        headers.put(APP_VERSION, PaymentAppUtils.getVersionCode(context));
        // The SDK level is sent as text, so level 23 becomes "23".
        headers.put(OS_VERSION, "" + Build.VERSION.SDK_INT);

        // Without a token, the access_token header is left out rather than sent empty.
        if (paramsBuilder.mResponse.mToken != null)
            headers.put(ACCESS_TOKEN, paramsBuilder.mResponse.mToken);

        return headers;

    }


    /***
     * this method is used to send the user OTP
     *
     * @param context : context
     */
    protected static void sendOTP(Context context, SendOTPResponsePayment resp,
                                  String email, String mobile, String partnerId) throws IOException, JSONException {
        //build params
        PaymentUrlBuilder urlBuilder = new PaymentUrlBuilder();
        urlBuilder.mUrlType = SEND_OTP_TYPE;
        urlBuilder.mResponse = resp;
        // The same response object goes into both builders: getHeaders reads its user id and
        // token, and the result of this call is written back onto it.
        PaymentParamsBuilder paramsBuilder = new PaymentParamsBuilder().build(resp);
        paramsBuilder.mContext = context;
        paramsBuilder.mApiType = SEND_OTP_TYPE;

        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("mobile", mobile);
        params.put("payment_partner_id", partnerId);

        // Form params go through the POST helper; the final false argument is the same for every
        // POST here except withdrawMoney.
        Response httpResponse = PaymentServerRequest.doPostRequest(context, getUrl(context, urlBuilder),
                getHeaders(context, paramsBuilder),
                params, false);

        // OkHttp lets a body be read only once, and string() reads all of it into memory before
        // extractResponse parses it.
        resp.responseCode = httpResponse.code();
        resp.responseContent = httpResponse.body().string();

        // Sets resp.success only for an OKAY status; a body that is not a JSON object throws
        // JSONException to the caller.
        extractResponse(context, resp);
    }


    /***
     * this method is used to verify the user OTP
     *
     * @param context : context
     */
    protected static void validateOTP(Context context, ValidateOTPResponsePayment resp,
                                      String otp, String state, String mobile, String orderId, String amount,
                                      String partnerId) throws IOException, JSONException {
        //build params
        PaymentUrlBuilder urlBuilder = new PaymentUrlBuilder();
        urlBuilder.mUrlType = VALIDATE_OTP_TYPE;
        urlBuilder.mResponse = resp;
        PaymentParamsBuilder paramsBuilder = new PaymentParamsBuilder().build(resp);
        paramsBuilder.mContext = context;
        paramsBuilder.mApiType = VALIDATE_OTP_TYPE;

        HashMap<String, String> params = new HashMap<>();
        params.put("otp", otp);
        // State is sent only for partner id "1"; a null partnerId throws NullPointerException
        // here, before any request is made.
        if(partnerId.equals("1")) {
            params.put("state", state);
        }
        params.put("payment_partner_id", partnerId);

        Response httpResponse = PaymentServerRequest.doPostRequest(context, getUrl(context, urlBuilder),
                getHeaders(context, paramsBuilder),
                params, false);

        resp.responseCode = httpResponse.code();
        resp.responseContent = httpResponse.body().string();

        extractResponse(context, resp);
    }

    /***
     * this method is used to check the user balance
     *
     * @param context : context
     */
    protected static void checkBalance(Context context, CheckBalanceResponsePayment resp,
                                       String token, String partnerId) throws IOException, JSONException {
        //build params
        PaymentUrlBuilder urlBuilder = new PaymentUrlBuilder();
        urlBuilder.mUrlType = CHECK_BALANCE;
        urlBuilder.mResponse = resp;
        PaymentParamsBuilder paramsBuilder = new PaymentParamsBuilder().build(resp);
        paramsBuilder.mContext = context;
        paramsBuilder.mApiType = CHECK_BALANCE;

        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("payment_partner_id", partnerId);

        Response httpResponse = PaymentServerRequest.doPostRequest(context, getUrl(context, urlBuilder),
                getHeaders(context, paramsBuilder),
                params, false);

        resp.responseCode = httpResponse.code();
        resp.responseContent = httpResponse.body().string();

        extractResponse(context, resp);
    }

    /***
     * this method is used to withdraw money for a checkout
     *
     * @param context : context
     */
    protected static void withdrawMoney(Context context, WithdrawMoneyResponsePayment resp,
                                        String token, String custId,
                                        String orderId, String mobile, String amount, String partnerId) throws IOException, JSONException {
        //build params
        PaymentUrlBuilder urlBuilder = new PaymentUrlBuilder();
        urlBuilder.mUrlType = WITHDRAW_MONEY;
        urlBuilder.mResponse = resp;
        PaymentParamsBuilder paramsBuilder = new PaymentParamsBuilder().build(resp);
        paramsBuilder.mContext = context;
        paramsBuilder.mApiType = WITHDRAW_MONEY;
        // These must be set before getUrl below, which builds the withdraw path from them.
        resp.mPartnerId = partnerId;
        resp.mCheckoutId = orderId;

        HashMap<String, String> params = new HashMap<>();
        params.put("custId", custId);
        params.put("orderId", orderId);
        params.put("mobile", mobile);
        params.put("token", token);
        params.put("amount", amount);
        params.put("payment_partner_id", partnerId);

        // Only this call passes true as the last POST argument.
        Response httpResponse = PaymentServerRequest.doPostRequest(context, getUrl(context, urlBuilder),
                getHeaders(context, paramsBuilder),
                params, true);

        resp.responseCode = httpResponse.code();
        resp.responseContent = httpResponse.body().string();

        extractResponse(context, resp);
    }

    /***
     * this method is used to add money to the user's wallet
     *
     * @param context : context
     */
    protected static void addMoney(Context context, PaymentAddMoneyResponsePayment resp,
                                        String token, String custId,
                                        String email, String mobile, String amount, String partnerId) throws IOException, JSONException {
        //build params
        PaymentUrlBuilder urlBuilder = new PaymentUrlBuilder();
        urlBuilder.mUrlType = ADD_MONEY;
        urlBuilder.mResponse = resp;
        PaymentParamsBuilder paramsBuilder = new PaymentParamsBuilder().build(resp);
        paramsBuilder.mContext = context;
        paramsBuilder.mApiType = ADD_MONEY;

        // Uses the same token, customer, amount and partner keys as withdrawMoney, but sends email
        // instead of orderId, and its URL carries no ids.
        HashMap<String, String> params = new HashMap<>();
        params.put("custId", custId);
        params.put("email", email);
        params.put("mobile", mobile);
        params.put("token", token);
        params.put("amount", amount);
        params.put("payment_partner_id", partnerId);

        Response httpResponse = PaymentServerRequest.doPostRequest(context, getUrl(context, urlBuilder),
                getHeaders(context, paramsBuilder),
                params, false);

        resp.responseCode = httpResponse.code();
        resp.responseContent = httpResponse.body().string();

        extractResponse(context, resp);
    }

    /***
     * this method is used to update the payment status of a checkout
     *
     * @param context : context
     */
    protected static void updatePaymentStatus(Context context, UpdatePaymentStatusResponsePayment resp,
                                        String orderId, String totalAmount,
                                        String partnerId, String status) throws IOException, JSONException {
        //build params
        PaymentUrlBuilder urlBuilder = new PaymentUrlBuilder();
        urlBuilder.mUrlType = UPDATE_STATUS;
        urlBuilder.mResponse = resp;
        PaymentParamsBuilder paramsBuilder = new PaymentParamsBuilder().build(resp);
        paramsBuilder.mContext = context;
        paramsBuilder.mApiType = UPDATE_STATUS;

        // The body mixes arguments with values from the response, so the caller must fill mTxn_id,
        // mPayment_id and mExtra first; with org.json, putting a null value drops that key from
        // the body.
        JSONObject params = new JSONObject();
        params.put("payment_status", status);
        params.put("payment_partner", partnerId);
        params.put("amount", totalAmount);
        params.put("txn_id", resp.mTxn_id);
        params.put("unique_paymentId", resp.mPayment_id);
        // The extra value is nested one level down, as an object whose single key holds
        // resp.mExtra.
        JSONObject extra = new JSONObject().put("paytm_order_id", resp.mExtra);
        params.put("extra",extra );

        // Serialised once as UTF-8 JSON text for the PUT body.
        RequestBody requestBody = RequestBody.create( JSON, params.toString() );

        // Uses getOrderUrl, not getUrl, because UPDATE_STATUS has no case in getUrl and would fall
        // back to the bare base URL there.
        Response httpResponse = PaymentServerRequest.doPutRequest(context, getOrderUrl(context, orderId, urlBuilder),
                getHeaders(context, paramsBuilder),
                requestBody);

        resp.responseCode = httpResponse.code();
        resp.responseContent = httpResponse.body().string();

        extractResponse(context, resp);
    }
    /***
     * this method is used to update the payment method of an order
     *
     * @param context : context
     */
    protected static void updatePaymentType(Context context, UpdatePaymentTypeResponsePayment resp,
                                              String orderId, String paymentType) throws IOException, JSONException {
        //build params
        PaymentUrlBuilder urlBuilder = new PaymentUrlBuilder();
        urlBuilder.mUrlType = UPDATE_TYPE;
        urlBuilder.mResponse = resp;
        PaymentParamsBuilder paramsBuilder = new PaymentParamsBuilder().build(resp);
        paramsBuilder.mContext = context;
        paramsBuilder.mApiType = UPDATE_TYPE;

        // The body holds only the payment_method key, for example {"payment_method":"card"}.
        JSONObject params = new JSONObject();
        params.put("payment_method", paymentType);

        RequestBody requestBody = RequestBody.create( JSON, params.toString() );

        // PUT goes to orders/{orderId}/paymentmethod under the base URL.
        Response httpResponse = PaymentServerRequest.doPutRequest(context, getOrderUrl(context, orderId, urlBuilder),
                getHeaders(context, paramsBuilder),
                requestBody);

        resp.responseCode = httpResponse.code();
        resp.responseContent = httpResponse.body().string();

        extractResponse(context, resp);
    }



}
