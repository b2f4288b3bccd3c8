/*
 * Sends the app's REST calls and stores each reply on a caller-supplied response object. Each
 * protected method reads its inputs from that object, which is a BasicResponse or a subtype. It
 * wraps the object in a UrlBuilder with a type constant and in a ParamsBuilder. getUrl turns the
 * type into a path and query, and getHeaders builds the shared header map. A ServerRequest verb
 * method sends the request, and the status code and body text are written back onto the same
 * object. Most methods then hand the object to extractSignupResponse from the ExtractResponse
 * superclass. Each method returns only after the reply body has been read, and IOException or
 * JSONException passes up to the caller.
 */
package to.lookup.lookupto.server;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.google.gson.Gson;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.provider.DbHelper;
import to.lookup.lookupto.provider.PreferenceGeneral;
import to.lookup.lookupto.server.response.BasicResponse;
import to.lookup.lookupto.server.response.FeedbackResponse;
import to.lookup.lookupto.server.response.MessageResponse;
import to.lookup.lookupto.server.response.OrderResponse;
import to.lookup.lookupto.server.response.ReferralResponse;
import to.lookup.lookupto.server.response.SearchResponse;
import to.lookup.lookupto.server.response.SignUpResponse;
import to.lookup.lookupto.server.response.UpdateProfileResponse;
import to.lookup.lookupto.utils.Address;
import to.lookup.lookupto.utils.AppUtils;
import to.lookup.lookupto.utils.ConnectivityUtils;
import to.lookup.lookupto.utils.L;
import to.lookup.lookupto.views.activity.GetNameActivity;
import to.lookup.payment.ui.utils.IntentUtils;

/**
 * Holds static methods only. Every protected method except getOlaMoneyBill returns void and
 * reports through the response object passed in; getOlaMoneyBill also returns the parsed bill.
 * Extending ExtractResponse gives the methods direct access to extractSignupResponse and
 * extractImageUpload.
 */
public class ApiFactory extends ExtractResponse {

    private static final String HOST_NAME_DEV = "api-staging.shopapp.example";
    private static final String HOST_NAME_PROD = "api.shopapp.example";
    /**
     * Public constant that getUrl uses as the default authority when the lookup.api.url system
     * property is not set, so which host is used is decided here at compile time.
     */
    public static final String HOST_NAME = HOST_NAME_PROD;

    /**
     * Of these labels, the code below reads only ANALYTICS_SEARCH, as a log prefix in search,
     * getFavorites, getGreetings and checkVersions.
     */
    private static final String ANALYTICS_SIGNUP = "applogin";
    private static final String ANALYTICS_SEARCH = "validateOTP";
    private static final String ANALYTICS_SHOPDETAIL = "businessDetails";
    private static final String ANALYTICS_MESSAGEING = "chats";
    private static final String ANALYTICS_UPLOAD = "upload";

    /*
     * urls
     * */
    private static final int SIGNUP_TYPE = 1;
    /**
     * Each type value is both a case label in getUrl's switch and the value stored in
     * ParamsBuilder.mApiType. The values must stay distinct because duplicate case labels do not
     * compile. A value with no case in getUrl produces a URL that has only a scheme and a host.
     */
    private static final int SEARCH_TYPE = 2;
    private static final int SHOP_DETAIL_TYPE = 3;
    private static final int SEND_MESSAGE_TYPE = 4;
    private static final int UPDATE_PROFILE_TYPE = 5;
    private static final int IMAGE_UPLOAD_TYPE = 6;
    private static final int ORDER_TYPE = 7;
    private static final int CATEGORY_TYPE = 8;
    private static final int REQUEST_VERIFY_TYPE = 9;
    private static final int LIKE_TYPE = 10;
    private static final int ADDRESS_TYPE = 11;
    private static final int SUGGESTION_TYPE = 12;
    private static final int MIGRATE_USER_TYPE = 13;
    private static final int REVERSE_GEOCODE_TYPE = 14;
    private static final int CHAT_THREAD_TYPE = 15;
    private static final int SEND_FEEDBACK_TYPE = 16;
    private static final int REFERRAL_TYPE = 17;
    private static final int CREDITS_TYPE = 18;
    private static final int OLA_MONEY_BILL_TYPE = 19;
    private static final int RECOMMENDED_CATEGORY_TYPE = 20;
    private static final int FAVORITE_SHOPS = 21;
    private static final int UPDATE_SHOPPING_LIST = 22;
    private static final int GET_GREETINGS = 23;
    private static final int VERSION_CHECK = 24;
    private static final int GET_SHOPPING_LIST = 25;
    private static final int MODIFY_SHOPPING_LIST = 26;
    private static final int CHECKOUT_SHOPPING_LIST = 27;
    private static final int UPDATE_CHECKOUT = 28;
    private static final int REORDER_ITEMS = 29;
    /**
     * CHECKOUT_STATUS shares its getUrl branch with UPDATE_CHECKOUT, so both address
     * checkouts/{mCheckOutId}. They differ only in verb: GET for checkoutStatus and PUT for
     * updateCheckOut.
     */
    private static final int CHECKOUT_STATUS = 30;

    /*
     * Headers
     * */
    protected static final String ACCESS_TOKEN = "access_token";
    /**
     * getHeaders puts device_type, phone_model, device_id, user_id, app_version and os_version
     * unconditionally. access_token is added only when the token is non-null, and user_lat and
     * user_lng only when a location is known.
     */
    protected static final String DEVICE_TYPE = "device_type";
    protected static final String PHONE_MODEL = "phone_model";
    protected static final String DEVICE_ID = "device_id";
    protected static final String USER_ID = "user_id";
    protected static final String APP_VERSION = "app_version";
    protected static final String OS_VERSION = "os_version";
    protected static final String USER_LAT = "user_lat";
    protected static final String USER_LNG = "user_lng";
    /**
     * Despite its place among the header names, BUSINESS_ID is used only by getUrl, as a query
     * parameter on the chats URL.
     */
    protected static final String BUSINESS_ID = "business_id";

    /*
     * Query
     * */
    protected static final String LAT = "lat";
    /**
     * LAT and LNG are also reused as JSON keys in the address body built by addModifyAddress.
     */
    protected static final String LNG = "lng";
    protected static final String FILTER = "filter";
    protected static final String QUERY = "query";
    protected static final String PAGE = "page";
    /**
     * Used as a JSON body key in signUp and requestVerify, not as a URL parameter.
     */
    protected static final String NOTIFICATION_ID = "notification_id";

    /**
     * Content type for every JSON body here. OkHttp encodes the string body with the charset named
     * in the media type, so JSON text is sent as UTF-8.
     */
    static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    /*
     * create the url based on URI type
     * */
    private static String getUrl(final Context context, final UrlBuilder urlBuilder) {
        // Every URL is https unless lookup.api.url names another host. Each type reads only the
        // fields of urlBuilder.mResponse it needs; the rest may stay unset.
        final Uri.Builder builder = new Uri.Builder();

        // The lookup.api.url property (e.g. http://127.0.0.1:8080) points every call at another host.
        final Uri host = Uri.parse(System.getProperty("lookup.api.url", "https://" + HOST_NAME));
        builder.scheme(host.getScheme());
        builder.encodedAuthority(host.getEncodedAuthority());

        // appendPath and appendQueryParameter percent-encode their arguments. An id containing a
        // slash stays one path segment, and query text with spaces stays one parameter value.
        switch (urlBuilder.mUrlType) {

            // Worked example: latitude 12.97, longitude 77.59, mQuery "tea", no category and mPage
            // 2 give /businesses/search?lat=12.97&lng=77.59&query=tea&filter=GENERAL_QUERY&page=2,
            // with the space-free query passed through unchanged.
            case SEARCH_TYPE:
                builder.appendPath("businesses");
                builder.appendPath("search");

                builder.appendQueryParameter(LAT, "" + urlBuilder.mResponse.mLatitude);
                builder.appendQueryParameter(LNG, "" + urlBuilder.mResponse.mLongitude);
                // A non-null category adds filter=CATEGORY. When a query is also set, a second
                // filter=GENERAL_QUERY follows, so the URL carries two filter parameters with
                // CATEGORY first.
                if (urlBuilder.mResponse.mCatId != null) {
                    builder.appendQueryParameter(FILTER, "CATEGORY");
                    builder.appendQueryParameter("category_id", "" + urlBuilder.mResponse.mCatId);
                }

                if (urlBuilder.mResponse.mQuery != null) {
                    builder.appendQueryParameter(QUERY, urlBuilder.mResponse.mQuery);
                    builder.appendQueryParameter(FILTER, "GENERAL_QUERY");
                }
                // -1 means no page was chosen, and the page parameter is then omitted. Any other
                // value, including 0, is sent as is.
                if (urlBuilder.mResponse.mPage != -1) {
                    builder.appendQueryParameter(PAGE, "" + urlBuilder.mResponse.mPage);
                }

                break;

            // The shop id becomes a single path segment, giving businesses/{mShopId}.
            case SHOP_DETAIL_TYPE:
                builder.appendPath("businesses");
                builder.appendPath(urlBuilder.mResponse.mShopId);
                break;

            // getChatHistory (GET) and sendMessage (POST) both use this branch, so the same query
            // parameters are built for both verbs.
            case SEND_MESSAGE_TYPE:
                L.e("Send", "True");
                builder.appendPath("chats");
                if (urlBuilder.mResponse.mShopId != null) {
                    builder.appendQueryParameter(BUSINESS_ID, "" + urlBuilder.mResponse.mShopId);
                }

                // -1 is the marker for no timestamp. Any other value is sent as a decimal string,
                // so 1700000000 becomes timestamp=1700000000.
                if (urlBuilder.mResponse.mTimeStamp != -1) {
                    builder.appendQueryParameter("timestamp", "" + urlBuilder.mResponse.mTimeStamp);
                }

                // The reverse branch appends a timestamp without checking for -1. With mIsReverse
                // set and mTimeStamp -1, the URL carries reverse=TRUE&timestamp=-1.
                if (urlBuilder.mResponse.mIsReverse) {
                    builder.appendQueryParameter("reverse", "TRUE");
                    builder.appendQueryParameter("timestamp", "" + urlBuilder.mResponse.mTimeStamp);
                }
                break;

            // getUserProfile (GET) and updateProfile (POST) share the path users/{mUserId}.
            case UPDATE_PROFILE_TYPE:
                builder.appendPath("users");
                builder.appendPath(urlBuilder.mResponse.mUserId);
                break;

            case IMAGE_UPLOAD_TYPE:
                builder.appendPath("media");
                break;

            // With mOrderId -1 the path is just orders. With any other id, such as 42, it becomes
            // orders/42.
            case ORDER_TYPE:
                builder.appendPath("orders");
                if (urlBuilder.mResponse.mOrderId != -1) {
                    builder.appendPath("" + urlBuilder.mResponse.mOrderId);
                }
                break;

            // The page parameter follows the same -1 rule as in search.
            case CATEGORY_TYPE:
                builder.appendPath("categories");

                if (urlBuilder.mResponse.mPage != -1) {
                    builder.appendQueryParameter(PAGE, "" + urlBuilder.mResponse.mPage);
                }
                break;

            case REQUEST_VERIFY_TYPE:
                builder.appendPath("verify");
                break;

            // The path is businesses/{mShopId}/like. sendLike posts the like value as a form field
            // rather than in the URL.
            case LIKE_TYPE:
                builder.appendPath("businesses");
                builder.appendPath(urlBuilder.mResponse.mShopId);
                builder.appendPath("like");
                break;

            // The casts require mResponse to be a SignUpResponse, and any other type throws
            // ClassCastException. Function types 2 and 3 add the address id, so type 2 with id 7
            // gives users/{uid}/addresses/7, while type 1 gives users/{uid}/addresses.
            case ADDRESS_TYPE:
                builder.appendPath("users");
                builder.appendPath(urlBuilder.mResponse.mUserId);
                builder.appendPath("addresses");
                if (((SignUpResponse) urlBuilder.mResponse).mAddressFunctionType == 2 || ((SignUpResponse) urlBuilder.mResponse).mAddressFunctionType == 3) {
                    builder.appendPath("" + ((SignUpResponse) urlBuilder.mResponse).mAddressId);
                }
                break;

            case SUGGESTION_TYPE:
                // Coordinates come from the application's account after refresh(), not from the
                // response object. If any step throws, both stay 0 and the request still goes out
                // with lat=0&lng=0.
                double latitude = 0, longitude = 0;
                try {
                    ((LookupApplication) context.getApplicationContext()).getAccount().refresh();

                    latitude = ((LookupApplication) context.getApplicationContext()).getAccount().getLatitude();
                    longitude = ((LookupApplication) context.getApplicationContext()).getAccount().getLongitude();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Concatenating with an empty string turns a null user id into the literal segment
                // "null". The branches that call appendPath(mUserId) directly do not do this.
                builder.appendPath("users");
                builder.appendPath("" + urlBuilder.mResponse.mUserId);
                builder.appendPath("recommendations");
                builder.appendQueryParameter("lat", "" + latitude);
                builder.appendQueryParameter("lng", "" + longitude);
                break;

            case MIGRATE_USER_TYPE:
                builder.appendPath("pub");
                builder.appendPath("migrate_user");
                break;

            case REVERSE_GEOCODE_TYPE:
                // This replaces the scheme and authority set at the top of getUrl with the geocoder's
                // (lookup.maps.url when set). This is the only type whose request leaves HOST_NAME.
                final Uri maps = Uri.parse(System.getProperty("lookup.maps.url", "https://maps.google.com"));
                builder.scheme(maps.getScheme());
                builder.encodedAuthority(maps.getEncodedAuthority());
                builder.appendPath("maps");
                builder.appendPath("api");
                builder.appendPath("geocode");
                builder.appendPath("json");
                // The two coordinates are joined with a comma before encoding. Latitude 12.97 and
                // longitude 77.59 give the value 12.97,77.59, and sensor=false is fixed.
                builder.appendQueryParameter("latlng", "" + urlBuilder.mResponse.mLatitude + "," + urlBuilder.mResponse.mLongitude);
                builder.appendQueryParameter("sensor", "false");
                break;

            // No identifier is placed in the URL. The request is tied to the caller only through
            // the headers, such as user_id and access_token.
            case CHAT_THREAD_TYPE:
                builder.appendPath("threads");
                break;

            case SEND_FEEDBACK_TYPE:
                builder.appendPath("feedback");
                break;

            // The path is users/{mUserId}/referral. sendReferral posts the referral list as the
            // JSON body.
            case REFERRAL_TYPE:
                builder.appendPath("users");
                builder.appendPath("" + urlBuilder.mResponse.mUserId);
                builder.appendPath("referral");
                break;

            // The path is users/{mUserId}/lookupcash, fetched with GET by getLookupCredits.
            case CREDITS_TYPE:
                builder.appendPath("users");
                builder.appendPath(urlBuilder.mResponse.mUserId);
                builder.appendPath("lookupcash");
                break;

            // This fixed path has no ids in it. getOlaMoneyBill carries the order id in the JSON
            // body instead.
            case OLA_MONEY_BILL_TYPE:
                builder.appendPath("payments");
                builder.appendPath("generateBill");
                break;

            // Unlike the recommendations branch, this one takes its coordinates from the response
            // object's mLatitude and mLongitude, not from the account.
            case RECOMMENDED_CATEGORY_TYPE:
                builder.appendPath("users");
                builder.appendPath("" + urlBuilder.mResponse.mUserId);
                builder.appendPath("recommended_categories");
                builder.appendQueryParameter(LAT, "" + urlBuilder.mResponse.mLatitude);
                builder.appendQueryParameter(LNG, "" + urlBuilder.mResponse.mLongitude);
                break;

            // The path is users/{mUserId}/liked_businesses, with the same -1 page rule as search.
            case FAVORITE_SHOPS:
                builder.appendPath("users");
                builder.appendPath("" + urlBuilder.mResponse.mUserId);
                builder.appendPath("liked_businesses");
                if (urlBuilder.mResponse.mPage != -1) {
                    builder.appendQueryParameter(PAGE, "" + urlBuilder.mResponse.mPage);
                }
                break;

            // The path is applogin, with no user id in it. The user is identified through
            // getHeaders.
            case SIGNUP_TYPE:
                builder.appendPath("applogin");
                break;

            // updateShoppingList sends PUT or POST here, depending on its update flag. Both
            // mUserId and mShopId must be set.
            case UPDATE_SHOPPING_LIST:
                builder.appendPath("users");
                builder.appendPath(urlBuilder.mResponse.mUserId);
                builder.appendPath("carts");
                builder.appendPath("businesses");
                builder.appendPath(urlBuilder.mResponse.mShopId);
                break;

            // The path is users/{mUserId}/home_screen, requested by getGreetings.
            case GET_GREETINGS:
                builder.appendPath("users");
                builder.appendPath("" + urlBuilder.mResponse.mUserId);
                builder.appendPath("home_screen");
                break;

            // The path is users/{mUserId}/app_initialise, requested by checkVersions.
            case VERSION_CHECK:
                builder.appendPath("users");
                builder.appendPath("" + urlBuilder.mResponse.mUserId);
                builder.appendPath("app_initialise");
                break;

            // GET_SHOPPING_LIST and MODIFY_SHOPPING_LIST build the same path. getShoppingList
            // sends GET to it and modifyShoppingList sends PATCH.
            case GET_SHOPPING_LIST:
                builder.appendPath("shoppinglist");
                builder.appendPath(urlBuilder.mResponse.mShoppingListId);
                break;

            case MODIFY_SHOPPING_LIST:
                builder.appendPath("shoppinglist");
                builder.appendPath(urlBuilder.mResponse.mShoppingListId);
                break;

            // The path is shoppinglist/{mShoppingListId}/checkout, and checkoutShoppingList posts
            // the delivery address there.
            case CHECKOUT_SHOPPING_LIST:
                builder.appendPath("shoppinglist");
                builder.appendPath(urlBuilder.mResponse.mShoppingListId);
                builder.appendPath("checkout");
                break;

            case CHECKOUT_STATUS:
            case UPDATE_CHECKOUT:
                builder.appendPath("checkouts");
                builder.appendPath(urlBuilder.mResponse.mCheckOutId);
                break;

            // The order id is written unconditionally, so -1 would produce shopping/-1/reorder.
            // This differs from ORDER_TYPE, which skips -1.
            case REORDER_ITEMS:
                builder.appendPath("shopping");
                builder.appendPath(String.valueOf(urlBuilder.mResponse.mOrderId));
                builder.appendPath("reorder");
                break;
        }

        // When the type matched no case, only scheme and host are left in the builder.
        return builder.build().toString();
    }

    /*
     * create the request headers
     * */
    private static HashMap<String, String> getHeaders(final Context context, final ParamsBuilder paramsBuilder) {
        // A new map is built on every call, so each logging call and each request re-reads the
        // device name, UUID, version and account location.
        HashMap<String, String> headers = new HashMap<>();

        // The device type is always the string "0".
        headers.put(DEVICE_TYPE, String.valueOf(0));
        headers.put(PHONE_MODEL, AppUtils.getDeviceName());
        headers.put(DEVICE_ID, AppUtils.getUUID(context));
        headers.put(USER_ID, paramsBuilder.mResponse.mUserId);
        headers.put(APP_VERSION, AppUtils.getVersionCode(context));
        headers.put(OS_VERSION, Build.VERSION.SDK_INT + "");

        // -1 is the account's marker for an unknown coordinate, and both values must be set for
        // either header to be sent. For example, 12.97 and 77.59 give user_lat=12.97 and
        // user_lng=77.59, while -1 for either drops both.
        double latitude = ((LookupApplication) context.getApplicationContext()).getAccount().getLatitude();
        double longitude = ((LookupApplication) context.getApplicationContext()).getAccount().getLongitude();
        if (latitude != -1 && longitude != -1) {
            headers.put(USER_LAT, latitude + "");
            headers.put(USER_LNG, longitude + "");
        }

        // The token is optional here because migrateUser and getOlaMoneyBill call getHeaders
        // without checking the token first.
        if (paramsBuilder.mResponse.mToken != null) {
            headers.put(ACCESS_TOKEN, paramsBuilder.mResponse.mToken);
        }

        return headers;
    }

    /*
     *  Function to be called to make a login call
     * */
    protected static void signUp(final Context context, final SignUpResponse response) throws IOException, JSONException {
        // This first branch is shared by most methods below. A null token marks the response
        // FORBIDDEN and unsuccessful, and no request is made. Only a non-null token and an
        // available network lead to a real call.
        if (response.mToken == null) {
            response.responseCode = BasicResponse.FORBIDDEN;
            response.success = false;
        } else if (ConnectivityUtils.isNetworkAvailable(context)) {
            UrlBuilder urlBuilder = new UrlBuilder();
            urlBuilder.mUrlType = SIGNUP_TYPE;
            urlBuilder.mResponse = response;

            // getHeaders reads user_id and access_token through paramsBuilder.mResponse, so the
            // builder must be built from this same response.
            ParamsBuilder paramsBuilder = new ParamsBuilder().build(response);
            paramsBuilder.mContext = context;
            paramsBuilder.mApiType = SIGNUP_TYPE;

            L.d("signup SEND : content", response.mUserId);

            // The body holds only notification_id when a device id is known. Otherwise the empty
            // object {} is posted.
            final JSONObject jsonObject = new JSONObject();
            if (response.mGcmDeviceId != null)
                jsonObject.put(NOTIFICATION_ID, response.mGcmDeviceId);

            RequestBody body = RequestBody.create(JSON, jsonObject.toString());

            // The request is made synchronously. If it throws IOException, the exception leaves
            // the method before responseCode or responseContent is written, so both keep their
            // earlier values.
            final Response serverResponse = ServerRequest.doPostRequest(context, getUrl(context, urlBuilder), getHeaders(context, paramsBuilder), body);

            response.responseCode = serverResponse.code();

            // An OkHttp response body can be read only once. It is read into responseContent here,
            // and every later step works from that string.
            response.responseContent = serverResponse.body().string();

            L.d("signup Code :" + response.responseCode + " content", response.responseContent.toString());

            // The common extractor parses responseContent and sets success. It runs for error
            // codes too, so a non-2xx reply also passes through it.
            extractSignupResponse(context, response);
        } else {
            response.success = false;
            response.responseCode = BasicResponse.IO_EXE;
        }
    }

    /*
     *  Function to be called to make a search call
     * */
    protected static void search(final Context context, final SearchResponse response) throws IOException, JSONException {
        if (response.mToken == null) {
            response.responseCode = BasicResponse.FORBIDDEN;
            response.success = false;
        } else if (ConnectivityUtils.isNetworkAvailable(context)) {
            UrlBuilder urlBuilder = new UrlBuilder();
            urlBuilder.mUrlType = SEARCH_TYPE;
            urlBuilder.mResponse = response;

            ParamsBuilder paramsBuilder = new ParamsBuilder().build(response);
            paramsBuilder.mContext = context;
            paramsBuilder.mApiType = SEARCH_TYPE;

            // These log lines build the headers twice and the URL once more before the request
            // builds both again. Each build reads the account location again, so the logged and
            // sent values could differ if the location changes in between.
            L.d("" + getHeaders(context, paramsBuilder).keySet());
            L.d("" + getUrl(context, urlBuilder));

            L.d("header " + getHeaders(context, paramsBuilder).keySet());
            // Search is a plain GET. All search inputs travel in the query string built by
            // getUrl's SEARCH_TYPE branch.
            final Response serverResponse = ServerRequest.doGetRequest(context, getUrl(context, urlBuilder), getHeaders(context, paramsBuilder));

            response.responseCode = serverResponse.code();

            response.responseContent = serverResponse.body().string();

            L.d(ANALYTICS_SEARCH + " Code :" + response.responseCode + " content", response.responseContent.toString());

            extractSignupResponse(context, response);
        } else {
            response.success = false;
            response.responseCode = BasicResponse.IO_EXE;
        }
    }

    /*
    *  Function to be called to get user favorites
    * */
    protected static void getFavorites(final Context context, final SearchResponse response) throws IOException, JSONException {
        if (response.mToken == null) {
            response.responseCode = BasicResponse.FORBIDDEN;
            response.success = false;
        } else if (ConnectivityUtils.isNetworkAvailable(context)) {
            UrlBuilder urlBuilder = new UrlBuilder();
            // This is the same flow as search but on the liked_businesses path, so mPage on the
            // SearchResponse controls paging.
            urlBuilder.mUrlType = FAVORITE_SHOPS;
            urlBuilder.mResponse = response;

            ParamsBuilder paramsBuilder = new ParamsBuilder().build(response);
            paramsBuilder.mContext = context;
            paramsBuilder.mApiType = FAVORITE_SHOPS;

            L.d("" + getHeaders(context, paramsBuilder).keySet());
            L.d("" + getUrl(context, urlBuilder));

            L.d("header " + getHeaders(context, paramsBuilder).keySet());
            final Response serverResponse = ServerRequest.doGetRequest(context, getUrl(context, urlBuilder), getHeaders(context, paramsBuilder));

            response.responseCode = serverResponse.code();

            response.responseContent = serverResponse.body().string();

            L.d(ANALYTICS_SEARCH + " Code :" + response.responseCode + " content", response.responseContent.toString());

            extractSignupResponse(context, response);
        } else {
            response.success = false;
            response.responseCode = BasicResponse.IO_EXE;
        }
    }

    /*
    *  Function to get shop details based upon the shop id
    * */
    protected static void getShop(final Context context, final SearchResponse response) throws IOException, JSONException {
        if (response.mToken == null) {
            response.responseCode = BasicResponse.FORBIDDEN;
            response.success = false;
        } else if (ConnectivityUtils.isNetworkAvailable(context)) {
            UrlBuilder urlBuilder = new UrlBuilder();
            // The path is businesses/{mShopId}, so mShopId must be set on the SearchResponse
            // before calling.
            urlBuilder.mUrlType = SHOP_DETAIL_TYPE;
            urlBuilder.mResponse = response;

            ParamsBuilder paramsBuilder = new ParamsBuilder().build(response);
            paramsBuilder.mContext = context;
            paramsBuilder.mApiType = SHOP_DETAIL_TYPE;

            final Response serverResponse = ServerRequest.doGetRequest(context, getUrl(context, urlBuilder), getHeaders(context, paramsBuilder));

            response.responseCode = serverResponse.code();

            response.responseContent = serverResponse.body().string();

            L.d("withdrawMoney Code :" + response.responseCode + " content", response.responseContent.toString());

            extractSignupResponse(context, response);
        } else {
            response.success = false;
            response.responseCode = BasicResponse.IO_EXE;
        }
    }


    /*
    *  function to get user profile based on user id
    * */
    protected static void getUserProfile(final Context context, final UpdateProfileResponse response) throws IOException, JSONException {
        if (response.mToken == null) {
            response.responseCode = BasicResponse.FORBIDDEN;
            response.success = false;
        } else if (ConnectivityUtils.isNetworkAvailable(context)) {
            UrlBuilder urlBuilder = new UrlBuilder();
            // The UPDATE_PROFILE_TYPE URL is sent with GET here, while updateProfile posts
            // multipart data to the same URL.
            urlBuilder.mUrlType = UPDATE_PROFILE_TYPE;
            urlBuilder.mResponse = response;

            ParamsBuilder paramsBuilder = new ParamsBuilder().build(response);
            paramsBuilder.mContext = context;
            paramsBuilder.mApiType = UPDATE_PROFILE_TYPE;

            final Response serverResponse = ServerRequest.doGetRequest(context, getUrl(context, urlBuilder), getHeaders(context, paramsBuilder));

            response.responseCode = serverResponse.code();

            response.responseContent = serverResponse.body().string();

            L.d("getuser Code :" + response.responseCode + " content", response.responseContent.toString());

            extractSignupResponse(context, response);
        } else {
            response.success = false;
            response.responseCode = BasicResponse.IO_EXE;
        }
    }


    /*
        Send user OTP response
    * */
    protected static void requestVerify(final Context context, final SignUpResponse response) throws JSONException, IOException {
        if (response.mToken == null) {
            response.responseCode = BasicResponse.FORBIDDEN;
            response.success = false;
        } else if (ConnectivityUtils.isNetworkAvailable(context)) {
            UrlBuilder urlBuilder = new UrlBuilder();
            urlBuilder.mUrlType = REQUEST_VERIFY_TYPE;
            urlBuilder.mResponse = response;

            ParamsBuilder paramsBuilder = new ParamsBuilder().build(response);
            paramsBuilder.mContext = context;
            paramsBuilder.mApiType = REQUEST_VERIFY_TYPE;

            // Each of the four fields is added only when it is non-null. The endpoint gets
            // whatever subset of phone number, country code and verification code the caller has
            // filled in.
            final JSONObject jsonObject = new JSONObject();
            if (response.mGcmDeviceId != null)
                jsonObject.put(NOTIFICATION_ID, response.mGcmDeviceId);
            if (response.mPhoneNumber != null)
                jsonObject.put("phone_number", response.mPhoneNumber);
            if (response.mCountryCode != null)
                jsonObject.put("country_code", response.mCountryCode);
            if (response.mVerificationCode != null)
                jsonObject.put("verification_code", response.mVerificationCode);

            L.d("request verify SEND : content", response.mUserId + "::::::" + jsonObject.toString());

            // The JSON object is serialised once into the body, and the earlier log line shows the
            // same text.
            RequestBody body = RequestBody.create(JSON, jsonObject.toString());

            final Response serverResponse = ServerRequest.doPostRequest(context, getUrl(context, urlBuilder), getHeaders(context, paramsBuilder), body);

            response.responseCode = serverResponse.code();

            response.responseContent = serverResponse.body().string();

            L.d("request verifyCode :" + response.responseCode + " content", response.responseContent.toString());

            extractSignupResponse(context, response);
        } else {
            response.success = false;
            response.responseCode = BasicResponse.IO_EXE;
        }
    }


    /*
        Get user orders
    * */
    protected static void getOrders(final Context context, final OrderResponse response) throws IOException, JSONException {
        if (response.mToken == null) {
            response.responseCode = BasicResponse.FORBIDDEN;
            response.success = false;
        } else if (ConnectivityUtils.isNetworkAvailable(context)) {
            UrlBuilder urlBuilder = new UrlBuilder();
            // Whether a single order or the whole collection is fetched depends on mOrderId being
            // -1, as decided in getUrl.
            urlBuilder.mUrlType = ORDER_TYPE;
            urlBuilder.mResponse = response;

            ParamsBuilder paramsBuilder = new ParamsBuilder().build(response);
            paramsBuilder.mContext = context;
            paramsBuilder.mApiType = ORDER_TYPE;

            final Response serverResponse = ServerRequest.doGetRequest(context, getUrl(context, urlBuilder), getHeaders(context, paramsBuilder));

            response.responseCode = serverResponse.code();

            response.responseContent = serverResponse.body().string();

            L.d("getorder Code :" + response.responseCode + " content", response.responseContent.toString());

            extractSignupResponse(context, response);
        } else {
            response.success = false;
            response.responseCode = BasicResponse.IO_EXE;
        }
    }

    /*
        Get suggestion based on lat lng
    * */
    protected static void getSuggestions(final Context context, final BasicResponse response) throws IOException, JSONException {
        // Accepts a plain BasicResponse. The coordinates sent come from the account inside getUrl,
        // not from the response.
        if (response.mToken == null) {
            response.responseCode = BasicResponse.FORBIDDEN;
            response.success = false;
        } else if (ConnectivityUtils.isNetworkAvailable(context)) {
            UrlBuilder urlBuilder = new UrlBuilder();
            urlBuilder.mUrlType = SUGGESTION_TYPE;
            urlBuilder.mResponse = response;

            ParamsBuilder paramsBuilder = new ParamsBuilder().build(response);
            paramsBuilder.mContext = context;
            paramsBuilder.mApiType = SUGGESTION_TYPE;

            final Response serverResponse = ServerRequest.doGetRequest(context, getUrl(context, urlBuilder), getHeaders(context, paramsBuilder));

            response.responseCode = serverResponse.code();

            response.responseContent = serverResponse.body().string();

            L.d("getSuggestions Code :" + response.responseCode + " content", response.responseContent.toString());

            extractSignupResponse(context, response);
        } else {
            response.success = false;
            response.responseCode = BasicResponse.IO_EXE;
        }
    }

    /*
        Get list of all categories
    * */
    protected static void getCategories(final Context context, final OrderResponse response) throws IOException, JSONException {
        if (response.mToken == null) {
            response.responseCode = BasicResponse.FORBIDDEN;
            response.success = false;
        } else if (ConnectivityUtils.isNetworkAvailable(context)) {
            UrlBuilder urlBuilder = new UrlBuilder();
            // mPage on the OrderResponse controls paging, with -1 meaning no page parameter.
            urlBuilder.mUrlType = CATEGORY_TYPE;
            urlBuilder.mResponse = response;

            ParamsBuilder paramsBuilder = new ParamsBuilder().build(response);
            paramsBuilder.mContext = context;
            paramsBuilder.mApiType = CATEGORY_TYPE;

            final Response serverResponse = ServerRequest.doGetRequest(context, getUrl(context, urlBuilder), getHeaders(context, paramsBuilder));

            response.responseCode = serverResponse.code();

            response.responseContent = serverResponse.body().string();

            L.d("getcateory Code :" + response.responseCode + " content", response.responseContent.toString());

            extractSignupResponse(context, response);
        } else {
            response.success = false;
            response.responseCode = BasicResponse.IO_EXE;
        }
    }


    /*
        Get recommended categories
    * */
    protected static void getRecommendedCategories(final Context context, final OrderResponse response) throws IOException, JSONException {
        if (response.mToken == null) {
            response.responseCode = BasicResponse.FORBIDDEN;
            response.success = false;
        } else if (ConnectivityUtils.isNetworkAvailable(context)) {
            // The latitude and longitude in the query come from this response object. Callers must
            // set them, or whatever values it already holds are sent.
            UrlBuilder urlBuilder = new UrlBuilder();
            urlBuilder.mUrlType = RECOMMENDED_CATEGORY_TYPE;
            urlBuilder.mResponse = response;

            ParamsBuilder paramsBuilder = new ParamsBuilder().build(response);
            paramsBuilder.mContext = context;
            paramsBuilder.mApiType = RECOMMENDED_CATEGORY_TYPE;

            final Response serverResponse = ServerRequest.doGetRequest(context, getUrl(context, urlBuilder), getHeaders(context, paramsBuilder));

            response.responseCode = serverResponse.code();

            response.responseContent = serverResponse.body().string();

            L.d("getcateory Code :" + response.responseCode + " content", response.responseContent.toString());

            extractSignupResponse(context, response);
        } else {
            response.success = false;
            response.responseCode = BasicResponse.IO_EXE;
        }
    }


    /*
        Get user chat history
    * */
    protected static void getChatHistory(final Context context, final MessageResponse response) throws IOException, JSONException {
        if (response.mToken == null) {
            response.responseCode = BasicResponse.FORBIDDEN;
            response.success = false;
        } else if (ConnectivityUtils.isNetworkAvailable(context)) {
            UrlBuilder urlBuilder = new UrlBuilder();
            // Chat history is a GET on the same chats URL that sendMessage posts to. mShopId,
            // mTimeStamp and mIsReverse on the MessageResponse select the slice returned.
            urlBuilder.mUrlType = SEND_MESSAGE_TYPE;
            urlBuilder.mResponse = response;

            L.e("Timestamp hereee111111", "" + response.mTimeStamp);
            L.e("Timestamp hereee22222", "" + urlBuilder.mResponse.mTimeStamp);

            ParamsBuilder paramsBuilder = new ParamsBuilder().build(response);
            paramsBuilder.mContext = context;
            paramsBuilder.mApiType = SEND_MESSAGE_TYPE;

            L.d("Headrer " + getHeaders(context, paramsBuilder).keySet()
            );

            final Response serverResponse = ServerRequest.doGetRequest(context, getUrl(context, urlBuilder), getHeaders(context, paramsBuilder));

            response.responseCode = serverResponse.code();

            response.responseContent = serverResponse.body().string();

            L.d("getchat history Code :" + response.responseCode + " content", response.responseContent.toString());

            extractSignupResponse(context, response);
        } else {
            response.success = false;
            response.responseCode = BasicResponse.IO_EXE;
        }
    }


    /*
        get chat thread for that request
    * */
    protected static void getChatThread(final Context context, final MessageResponse response) throws IOException, JSONException {
        if (response.mToken == null) {
            response.responseCode = BasicResponse.FORBIDDEN;
            response.success = false;
        } else if (ConnectivityUtils.isNetworkAvailable(context)) {
            UrlBuilder urlBuilder = new UrlBuilder();
            // No chat identifiers go into the threads URL, so the server can match the request
            // only through the headers.
            urlBuilder.mUrlType = CHAT_THREAD_TYPE;
            urlBuilder.mResponse = response;

            ParamsBuilder paramsBuilder = new ParamsBuilder().build(response);
            paramsBuilder.mContext = context;
            paramsBuilder.mApiType = CHAT_THREAD_TYPE;

            final Response serverResponse = ServerRequest.doGetRequest(context, getUrl(context, urlBuilder), getHeaders(context, paramsBuilder));

            response.responseCode = serverResponse.code();

            response.responseContent = serverResponse.body().string();

            L.d("getChatThreadCode :" + response.responseCode + " content", response.responseContent.toString());

            extractSignupResponse(context, response);
        } else {
            response.success = false;
            response.responseCode = BasicResponse.IO_EXE;
        }
    }

    /*
        Get address based on the location provided.
    * */
    protected static void getReverseGeoCode(final Context context, final SignUpResponse response) throws IOException, JSONException {

        // No token check is made here, because the request goes to the geocoder rather than
        // HOST_NAME.
        if (ConnectivityUtils.isNetworkAvailable(context)) {
            UrlBuilder urlBuilder = new UrlBuilder();
            urlBuilder.mUrlType = REVERSE_GEOCODE_TYPE;
            urlBuilder.mResponse = response;

            ParamsBuilder paramsBuilder = new ParamsBuilder().build(response);
            paramsBuilder.mContext = context;
            paramsBuilder.mApiType = REVERSE_GEOCODE_TYPE;

            // Null is passed for headers, so none of the app's device, user or token headers are
            // built for the geocoder call.
            final Response serverResponse = ServerRequest.doGetRequest(context, getUrl(context, urlBuilder), null);

            response.responseCode = serverResponse.code();

            response.responseContent = serverResponse.body().string();

            L.d("getReverseGeoCode Code :" + response.responseCode + " content", response.responseContent.toString());

            // The geocoder's JSON goes through the same extractor as the app's own replies.
            extractSignupResponse(context, response);
        } else {
            response.success = false;
            response.responseCode = BasicResponse.IO_EXE;
        }
    }

    /*
        Get all the addresses of the user.
    * */
    protected static void getAddress(final Context context, final SignUpResponse response) throws IOException, JSONException {
        if (response.mToken == null) {
            response.responseCode = BasicResponse.FORBIDDEN;
            response.success = false;
        } else if (ConnectivityUtils.isNetworkAvailable(context)) {
            UrlBuilder urlBuilder = new UrlBuilder();
            // The ADDRESS_TYPE URL reads mAddressFunctionType. A value of 2 or 3 left on the
            // response makes this GET fetch a single address id instead of the list.
            urlBuilder.mUrlType = ADDRESS_TYPE;
            urlBuilder.mResponse = response;

            ParamsBuilder paramsBuilder = new ParamsBuilder().build(response);
            paramsBuilder.mContext = context;
            paramsBuilder.mApiType = ADDRESS_TYPE;

            final Response serverResponse = ServerRequest.doGetRequest(context, getUrl(context, urlBuilder), getHeaders(context, paramsBuilder));

            response.responseCode = serverResponse.code();

            response.responseContent = serverResponse.body().string();

            L.d("getaddress Code :" + response.responseCode + " content", response.responseContent.toString());

            extractSignupResponse(context, response);
        } else {
            response.success = false;
            response.responseCode = BasicResponse.IO_EXE;
        }
    }

    /*
        send like to a shop
    * */
    protected static void sendLike(final Context context, final SearchResponse response) throws IOException, JSONException {
        if (response.mToken == null) {
            response.responseCode = BasicResponse.FORBIDDEN;
            response.success = false;
        } else if (ConnectivityUtils.isNetworkAvailable(context)) {
            UrlBuilder urlBuilder = new UrlBuilder();
            urlBuilder.mUrlType = LIKE_TYPE;
            urlBuilder.mResponse = response;

            ParamsBuilder paramsBuilder = new ParamsBuilder().build(response);
            paramsBuilder.mContext = context;
            paramsBuilder.mApiType = LIKE_TYPE;

            // The like is sent as a form-encoded field named value, holding mLikeStatus as text,
            // not as JSON.
            final FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
            formEncodingBuilder.add("value", response.mLikeStatus + "");

            L.e("Like", getUrl(context, urlBuilder) + "::::" + getHeaders(context, paramsBuilder).keySet() + " Status" + response.mLikeStatus);
            final Response serverResponse = ServerRequest.doPostRequest(context, getUrl(context, urlBuilder), getHeaders(context, paramsBuilder), formEncodingBuilder.build());

            response.responseCode = serverResponse.code();

            response.responseContent = serverResponse.body().string();

            L.d("sendlike Code :" + response.responseCode + " content", response.responseContent.toString());

            extractSignupResponse(context, response);
        } else {
            response.success = false;
            response.responseCode = BasicResponse.IO_EXE;
        }
    }

    /*
    * migrate a user from an old account (old user id and token)
    * */
    protected static void migrateUser(final Context context, final SignUpResponse response) throws IOException, JSONException {
        // Unlike most methods there is no token check. The old user id and old token in the body
        // identify the account, and getHeaders leaves out access_token when mToken is null.
        if (ConnectivityUtils.isNetworkAvailable(context)) {
            UrlBuilder urlBuilder = new UrlBuilder();
            urlBuilder.mUrlType = MIGRATE_USER_TYPE;
            urlBuilder.mResponse = response;

            ParamsBuilder paramsBuilder = new ParamsBuilder().build(response);
            paramsBuilder.mContext = context;
            paramsBuilder.mApiType = MIGRATE_USER_TYPE;

            final JSONObject jsonObject = new JSONObject();
            // Android's JSONObject drops a key whose value is null, so a missing old id or old
            // token is left out of the body rather than sent as null.
            jsonObject.put("old_user_id", response.mOldUserId);
            jsonObject.put("old_token", response.mOldToken);

            final RequestBody body = RequestBody.create(JSON, jsonObject.toString());

            final Response serverResponse = ServerRequest.doPostRequest(context, getUrl(context, urlBuilder), getHeaders(context, paramsBuilder), body);

            response.responseCode = serverResponse.code();

            response.responseContent = serverResponse.body().string();

            L.d("migarte Code :" + response.responseCode + " content", response.responseContent.toString());

            extractSignupResponse(context, response);
        } else {
            response.success = false;
            response.responseCode = BasicResponse.IO_EXE;
        }
    }

    /*
        Add/Modify/Delete address of the user(view matching to the function type) for a particular user
    * */
    protected static void addModifyAddress(final Context context, final SignUpResponse response) throws IOException, JSONException {
        if (response.mToken == null) {
            response.responseCode = BasicResponse.FORBIDDEN;
            response.success = false;
        } else if (ConnectivityUtils.isNetworkAvailable(context)) {
            UrlBuilder urlBuilder = new UrlBuilder();
            urlBuilder.mUrlType = ADDRESS_TYPE;
            urlBuilder.mResponse = response;

            ParamsBuilder paramsBuilder = new ParamsBuilder().build(response);
            paramsBuilder.mContext = context;
            paramsBuilder.mApiType = ADDRESS_TYPE;

            final JSONObject jsonObject = new JSONObject();
            // String fields that are null are dropped from the body by JSONObject.put. put with a
            // double throws JSONException for NaN or infinite coordinates.
            jsonObject.put("addressline", response.mAddress);
            jsonObject.put("landmark", response.mLandMark);
            jsonObject.put("locality", response.mLocality);
            jsonObject.put("street", response.mStreet);
            jsonObject.put(LAT, response.mLatitude);
            jsonObject.put(LNG, response.mLongitude);
            jsonObject.put("tag", response.mAddressTag);
            jsonObject.put("city", response.mCity);
            jsonObject.put("phone_number", response.mPhoneNumber);

            final RequestBody body = RequestBody.create(JSON, jsonObject.toString());

            Response serverResponse = null;
            // mAddressFunctionType picks the HTTP verb for the URL built above: 1 is POST to the
            // collection, 2 is PUT to one address, and 3 is DELETE of one address. Callers must
            // set one of these three values. Any other value sends nothing and leaves
            // serverResponse null for the code() call below.
            if (response.mAddressFunctionType == 1) {
                serverResponse = ServerRequest.doPostRequest(context, getUrl(context, urlBuilder), getHeaders(context, paramsBuilder), body);
            } else if (response.mAddressFunctionType == 2) {
                serverResponse = ServerRequest.doPutRequest(context, getUrl(context, urlBuilder), getHeaders(context, paramsBuilder), body);
            } else if (response.mAddressFunctionType == 3) {
                serverResponse = ServerRequest.doDeleteRequest(context, getUrl(context, urlBuilder), getHeaders(context, paramsBuilder));
            }

            response.responseCode = serverResponse.code();

            response.responseContent = serverResponse.body().string();

            L.d("add/modify address Code :" + response.responseCode + " content", response.responseContent.toString());

            extractSignupResponse(context, response);
        } else {
            response.success = false;
            response.responseCode = BasicResponse.IO_EXE;
        }
    }


    /*
        send feedback for a chat session
    * */
    protected static void sendFeedback(final Context context, final FeedbackResponse response) throws IOException, JSONException {
        if (response.mToken == null) {
            response.responseCode = BasicResponse.FORBIDDEN;
            response.success = false;
        } else if (ConnectivityUtils.isNetworkAvailable(context)) {
            UrlBuilder urlBuilder = new UrlBuilder();
            urlBuilder.mUrlType = SEND_FEEDBACK_TYPE;
            urlBuilder.mResponse = response;

            ParamsBuilder paramsBuilder = new ParamsBuilder().build(response);
            paramsBuilder.mContext = context;
            paramsBuilder.mApiType = SEND_FEEDBACK_TYPE;

            final JSONObject jsonObject = new JSONObject();

            jsonObject.put("response", response.mFeedbackValue);
            jsonObject.put("comment", response.mComment);
            jsonObject.put("thread_session_id", response.mThreadSessionId);
            jsonObject.put("buddy_id", response.mBuddyId);
            // -1 marks feedback with no order, so order_id is left out for it.
            if (response.mOrderId != -1)
                jsonObject.put("order_id", response.mOrderId);

            final RequestBody body = RequestBody.create(JSON, jsonObject.toString());

            Response serverResponse = ServerRequest.doPostRequest(context, getUrl(context, urlBuilder), getHeaders(context, paramsBuilder), body);

            response.responseCode = serverResponse.code();

            response.responseContent = serverResponse.body().string();

            L.d("sendFeedback Code :" + response.responseCode + " content", response.responseContent.toString());

            extractSignupResponse(context, response);
        } else {
            response.success = false;
            response.responseCode = BasicResponse.IO_EXE;
        }
    }


    /*
        Send a chat message
    * */
    protected static void sendMessage(final Context context, final MessageResponse response) throws IOException, JSONException {
        if (response.mToken == null) {
            response.responseCode = BasicResponse.FORBIDDEN;
            response.success = false;
        } else if (ConnectivityUtils.isNetworkAvailable(context)) {
            UrlBuilder urlBuilder = new UrlBuilder();
            urlBuilder.mUrlType = SEND_MESSAGE_TYPE;
            urlBuilder.mResponse = response;

            ParamsBuilder paramsBuilder = new ParamsBuilder().build(response);
            paramsBuilder.mContext = context;
            paramsBuilder.mApiType = SEND_MESSAGE_TYPE;

            final JSONObject jsonObject = new JSONObject();

            // from_type is always "0", and the timestamp is sent as a string rather than a number.
            jsonObject.put("from_id", response.mUserId);
            jsonObject.put("from_type", String.valueOf(0));
            jsonObject.put("to_id", response.mLookUpUserId);

            JSONObject content = new JSONObject();
            // mContentType picks the payload. 0 is text; 1 is an image URL with empty text; 2 is a
            // location with empty text; 3 is a card wrapping mMessage under json with type "4".
            // Any other value leaves content as {}.
            if (response.mContentType == 0) {
                content.put("text", response.mMessage);
            } else if (response.mContentType == 1) {

                content.put("image", response.mImageUrlServer);
                content.put("text", "");

            } else if (response.mContentType == 2) {
                content.put("lat", response.mLatitude);
                content.put("lng", response.mLongitude);
                content.put("text", "");

            } else if (response.mContentType == 3) {
                // If building the card throws, the error is only printed, and content is sent
                // without a card entry.
                try {
                    JSONObject cardObject = new JSONObject();
                    cardObject.put("type", "4");
                    cardObject.put("json", response.mMessage);
                    content.put("card", cardObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // content_type repeats mContentType as a string, so the server sees the same selector
            // that chose the fields above.
            jsonObject.put("content", content);
            jsonObject.put("content_type", String.valueOf(response.mContentType));
            jsonObject.put("timestamp", String.valueOf(response.mTimeStamp));

            final RequestBody body = RequestBody.create(JSON, jsonObject.toString());

            L.d("MESSAGE  " + jsonObject.toString());

            Response serverResponse = ServerRequest.doPostRequest(context, getUrl(context, urlBuilder), getHeaders(context, paramsBuilder), body);

            response.responseCode = serverResponse.code();

            // sendMessage is the only method that reacts to a 401 by logging the user out. The
            // logout starts before the body is read, and the body is still read and extracted
            // afterwards.
            if (response.responseCode == 401) {
                logoutUser(context);
            }

            response.responseContent = serverResponse.body().string();

            L.d("sendmessage Code :" + response.responseCode + " content" + response.responseContent.toString());

            extractSignupResponse(context, response);
        } else {
            response.success = false;
            response.responseCode = BasicResponse.IO_EXE;
        }
    }

    /**
     * Runs on the caller's thread. It clears local user data, sets a preference flag and sends the
     * user to GetNameActivity.
     */
    private static void logoutUser(final Context context) {
        logout(context);
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(
                "lookupPreference", Context.MODE_PRIVATE); // 0 - for private mode
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // firstime is set to true. apply() writes the change to disk asynchronously, while the
        // in-memory preferences update at once.
        prefsEditor.putBoolean("firstime", true);
        prefsEditor.apply();

        Intent logoutIntent = new Intent(context, GetNameActivity.class);
        // CLEAR_TOP together with CLEAR_TASK is meant to remove the existing activities so that
        // back navigation cannot return to screens of the logged-out session.
        logoutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        IntentUtils.getInstance().startActivity(context, logoutIntent);
    }

    /**
     * The database delete runs on a new thread that nothing waits for, so it may still be running
     * when GetNameActivity starts.
     */
    private static void logout(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DbHelper.deleteUser(context);
            }
        }).start();
    }

    /*
        upload an image file
    * */
    protected static void uploadImage(final Context context, final MessageResponse response) throws IOException, JSONException {
        // When the network is unavailable success is cleared and responseCode is 1001. A
        // successful reply goes to extractImageUpload instead of the common extractor.
        if (response.mToken == null) {
            response.responseCode = BasicResponse.FORBIDDEN;
            response.success = false;
        } else if (ConnectivityUtils.isNetworkAvailable(context)) {
            UrlBuilder urlBuilder = new UrlBuilder();
            urlBuilder.mUrlType = IMAGE_UPLOAD_TYPE;
            urlBuilder.mResponse = response;

            ParamsBuilder paramsBuilder = new ParamsBuilder().build(response);
            paramsBuilder.mContext = context;
            paramsBuilder.mApiType = IMAGE_UPLOAD_TYPE;

            // The file at mFileUrl is sent as a part named file with the fixed name file.jpg and
            // type image/jpg, and mImageUploadType goes in the tag part. A missing file surfaces
            // as an IOException while the request is written.
            RequestBody requestBody = new MultipartBuilder()
                    .type(MultipartBuilder.FORM)
                    .addFormDataPart("file", "file.jpg", RequestBody.create(MediaType.parse("image/jpg"), new File(response.mFileUrl)))
                    .addFormDataPart("tag", response.mImageUploadType)
                    .build();

            final Response serverResponse = ServerRequest.doPostRequest(context, getUrl(context, urlBuilder), getHeaders(context, paramsBuilder), requestBody);

            response.responseCode = serverResponse.code();

            response.responseContent = serverResponse.body().string();

            L.d("upload image Code :" + response.responseCode + " content", response.responseContent.toString());

            extractImageUpload(context, response);
        } else {
            response.success = false;
            response.responseCode = BasicResponse.IO_EXE;
        }
    }


    /*
        for user profile update
    * */
    protected static void updateProfile(final Context context, final UpdateProfileResponse response) throws IOException, JSONException {
        if (response.mToken == null) {
            response.responseCode = BasicResponse.FORBIDDEN;
            response.success = false;
        } else if (ConnectivityUtils.isNetworkAvailable(context)) {
            UrlBuilder urlBuilder = new UrlBuilder();
            urlBuilder.mUrlType = UPDATE_PROFILE_TYPE;
            urlBuilder.mResponse = response;

            ParamsBuilder paramsBuilder = new ParamsBuilder().build(response);
            paramsBuilder.mContext = context;
            paramsBuilder.mApiType = UPDATE_PROFILE_TYPE;

            // The nick_name, email, notification_id and avatar parts are added only when set, so an
            // absent field is left out rather than sent blank. The avatar file is read when the
            // request is written.
            MultipartBuilder requestBody = new MultipartBuilder();
            requestBody.type(MultipartBuilder.FORM);
            if (response.mNickName != null)
                requestBody.addFormDataPart("nick_name", response.mNickName);
            if (response.mEmailId != null)
                requestBody.addFormDataPart("email", response.mEmailId);
            if (response.mGcmDeviceId != null) {
                L.d("response.mGcmDeviceId" + response.mGcmDeviceId);
                requestBody.addFormDataPart("notification_id", response.mGcmDeviceId);
            }

            if (response.mImage != null)
                requestBody.addFormDataPart("avatar", "avatar.jpg", RequestBody.create(MediaType.parse("image/jpg"), new File(response.mImage)));

            // The profile update uses POST with a multipart body, not PUT. At least one of the
            // four parts must be set, because OkHttp's MultipartBuilder.build() throws
            // IllegalStateException when there are no parts.
            final Response serverResponse = ServerRequest.doPostRequest(context, getUrl(context, urlBuilder), getHeaders(context, paramsBuilder), requestBody.build());

            response.responseCode = serverResponse.code();

            response.responseContent = serverResponse.body().string();

            L.d("update Profile Code :" + response.responseCode + " content", response.responseContent.toString());

            extractSignupResponse(context, response);
        } else {
            response.success = false;
            response.responseCode = BasicResponse.IO_EXE;
        }
    }

    /*
        send referral list
    * */
    protected static void sendReferral(final Context context, final ReferralResponse response) throws IOException, JSONException {
        if (response.mToken == null) {
            response.responseCode = BasicResponse.FORBIDDEN;
            response.success = false;
        } else if (ConnectivityUtils.isNetworkAvailable(context)) {
            UrlBuilder urlBuilder = new UrlBuilder();
            urlBuilder.mUrlType = REFERRAL_TYPE;
            urlBuilder.mResponse = response;

            ParamsBuilder paramsBuilder = new ParamsBuilder().build(response);
            paramsBuilder.mContext = context;
            paramsBuilder.mApiType = REFERRAL_TYPE;


            // Whatever mReferrals.toString() yields is sent as the JSON body, so it must already
            // be JSON text.
            RequestBody body = RequestBody.create(JSON, response.mReferrals.toString());

            final Response serverResponse = ServerRequest.doPostRequest(context, getUrl(context, urlBuilder), getHeaders(context, paramsBuilder), body);

            response.responseCode = serverResponse.code();

            response.responseContent = serverResponse.body().string();

            L.d("Referral updated Code :" + response.responseCode + " content", response.responseContent.toString());

            extractSignupResponse(context, response);
        } else {
            response.success = false;
            response.responseCode = BasicResponse.IO_EXE;
        }
    }

    /*
        get credits.
    * */
    protected static void getLookupCredits(final Context context, final BasicResponse response) throws IOException, JSONException {
        if (response.mToken == null) {
            response.responseCode = BasicResponse.FORBIDDEN;
            response.success = false;
        } else if (ConnectivityUtils.isNetworkAvailable(context)) {
            UrlBuilder urlBuilder = new UrlBuilder();
            // The path is users/{mUserId}/lookupcash with no body. The result is parsed by the
            // common extractor.
            urlBuilder.mUrlType = CREDITS_TYPE;
            urlBuilder.mResponse = response;

            ParamsBuilder paramsBuilder = new ParamsBuilder().build(response);
            paramsBuilder.mContext = context;
            paramsBuilder.mApiType = CREDITS_TYPE;

            final Response serverResponse = ServerRequest.doGetRequest(context, getUrl(context, urlBuilder), getHeaders(context, paramsBuilder));

            response.responseCode = serverResponse.code();

            response.responseContent = serverResponse.body().string();

            L.d("GET CREDITS Code :" + response.responseCode + " content", response.responseContent.toString());

            extractSignupResponse(context, response);
        } else {
            response.success = false;
            response.responseCode = BasicResponse.IO_EXE;
        }
    }

    /**
     * Posts or puts the cart items for one shop at users/{mUserId}/carts/businesses/{mShopId}.
     * mItems must serialise to JSON through toString.
     */
    protected static void updateShoppingList(final Context context, final BasicResponse response) throws IOException, JSONException {
        if (response.mToken == null) {
            response.responseCode = BasicResponse.FORBIDDEN;
            response.success = false;
        } else if (ConnectivityUtils.isNetworkAvailable(context)) {
            UrlBuilder urlBuilder = new UrlBuilder();
            urlBuilder.mUrlType = UPDATE_SHOPPING_LIST;
            urlBuilder.mResponse = response;

            ParamsBuilder paramsBuilder = new ParamsBuilder().build(response);
            paramsBuilder.mContext = context;
            paramsBuilder.mApiType = UPDATE_SHOPPING_LIST;

            RequestBody body = RequestBody.create(JSON, response.mItems.toString());
            Response serverResponse;
            // The update flag chooses the verb: true sends PUT, which replaces an existing cart,
            // and false sends POST. The URL and body are the same either way.
            if (response.update) {
                serverResponse = ServerRequest.doPutRequest(context, getUrl(context, urlBuilder), getHeaders(context, paramsBuilder), body);
            } else {
                serverResponse = ServerRequest.doPostRequest(context, getUrl(context, urlBuilder), getHeaders(context, paramsBuilder), body);
            }

            response.responseCode = serverResponse.code();

            response.responseContent = serverResponse.body().string();

            L.d("Referral updated Code :" + response.responseCode + " content", response.responseContent.toString());

            extractSignupResponse(context, response);
        } else {
            response.success = false;
            response.responseCode = BasicResponse.IO_EXE;
        }
    }

    /**
     * Sends PUT to checkouts/{mCheckOutId} with a body holding only payment_type.
     */
    protected static void updateCheckOut(final Context context, final BasicResponse response) throws IOException, JSONException {
        if (response.mToken == null) {
            response.responseCode = BasicResponse.FORBIDDEN;
            response.success = false;
        } else if (ConnectivityUtils.isNetworkAvailable(context)) {
            UrlBuilder urlBuilder = new UrlBuilder();
            urlBuilder.mUrlType = UPDATE_CHECKOUT;
            urlBuilder.mResponse = response;

            ParamsBuilder paramsBuilder = new ParamsBuilder().build(response);
            paramsBuilder.mContext = context;
            paramsBuilder.mApiType = UPDATE_CHECKOUT;

            JSONObject jsonBody = new JSONObject();
            jsonBody.put("payment_type", response.mPaymentType);

            RequestBody body = RequestBody.create(JSON, jsonBody.toString());
            Response serverResponse = ServerRequest.doPutRequest(context, getUrl(context, urlBuilder), getHeaders(context, paramsBuilder), body);
            response.responseCode = serverResponse.code();

            response.responseContent = serverResponse.body().string();

            L.d("Referral updated Code :" + response.responseCode + " content", response.responseContent.toString());

            extractSignupResponse(context, response);
        } else {
            response.success = false;
            response.responseCode = BasicResponse.IO_EXE;
        }
    }

    /**
     * GETs shoppinglist/{mShoppingListId} and does not call the extractor, so responseContent
     * stays the raw body for the caller to parse.
     */
    protected static void getShoppingList(final Context context, final BasicResponse response) throws IOException, JSONException {
        if (response.mToken == null) {
            response.responseCode = BasicResponse.FORBIDDEN;
            response.success = false;
        } else if (ConnectivityUtils.isNetworkAvailable(context)) {
            UrlBuilder urlBuilder = new UrlBuilder();
            urlBuilder.mUrlType = GET_SHOPPING_LIST;
            urlBuilder.mResponse = response;

            ParamsBuilder paramsBuilder = new ParamsBuilder().build(response);
            paramsBuilder.mContext = context;
            paramsBuilder.mApiType = GET_SHOPPING_LIST;

            final Response serverResponse = ServerRequest.doGetRequest(context, getUrl(context, urlBuilder), getHeaders(context, paramsBuilder));

            response.responseCode = serverResponse.code();

            response.responseContent = serverResponse.body().string();

            L.d("shopping list Code :" + response.responseCode + " content", response.responseContent.toString());

            // success is true only for OKAY with a non-null body. Any other code sets it false.
            if (response.responseCode == BasicResponse.OKAY && response.responseContent != null)
                response.success = true;
            else
                response.success = false;
        } else {
            response.success = false;
            response.responseCode = BasicResponse.IO_EXE;
        }
    }

    /**
     * Applies one patch operation to a shopping list.
     */
    protected static void modifyShoppingList(final Context context, final BasicResponse response) throws IOException, JSONException {
        if (response.mToken == null) {
            response.responseCode = BasicResponse.FORBIDDEN;
            response.success = false;
        } else if (ConnectivityUtils.isNetworkAvailable(context)) {
            UrlBuilder urlBuilder = new UrlBuilder();
            urlBuilder.mUrlType = MODIFY_SHOPPING_LIST;
            urlBuilder.mResponse = response;

            ParamsBuilder paramsBuilder = new ParamsBuilder().build(response);
            paramsBuilder.mContext = context;
            paramsBuilder.mApiType = MODIFY_SHOPPING_LIST;

            JSONObject jsonBody = new JSONObject();

            // The body is an array with a single operation object, for example
            // [{"op":"replace","path":"/items/0/qty","value":3}] when the response holds those
            // values.
            jsonBody.put("op", response.mOperation);
            jsonBody.put("path", response.mPath);
            jsonBody.put("value", response.mValue);

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonBody);


            RequestBody body = RequestBody.create(JSON, jsonArray.toString());
            // PATCH goes to the same shoppinglist/{id} URL that getShoppingList reads.
            final Response serverResponse = ServerRequest.doPatchRequest(context, getUrl(context, urlBuilder), getHeaders(context, paramsBuilder), body);

            response.responseCode = serverResponse.code();

            response.responseContent = serverResponse.body().string();

            L.d("shopping list Code :" + response.responseCode + " content", response.responseContent.toString());

            // wrap the response under "data" so the common extractor can read it
            JSONObject extractDaata = new JSONObject();
            // For example, a reply {"id":5} becomes {"data":{"id":5}}. A reply body that is not a
            // JSON object, such as an array or plain error text, makes new JSONObject throw
            // JSONException after responseCode is already set.
            extractDaata.put("data", new JSONObject(response.responseContent));
            response.responseContent = extractDaata.toString();

            extractSignupResponse(context, response);
        } else {
            response.success = false;
            response.responseCode = BasicResponse.IO_EXE;
        }
    }

    /**
     * Posts the payment type and the saved delivery address to start checkout of a shopping list.
     */
    protected static void checkoutShoppingList(final Context context, final BasicResponse response) throws IOException, JSONException {
        if (response.mToken == null) {
            response.responseCode = BasicResponse.FORBIDDEN;
            response.success = false;
        } else if (ConnectivityUtils.isNetworkAvailable(context)) {
            UrlBuilder urlBuilder = new UrlBuilder();
            urlBuilder.mUrlType = CHECKOUT_SHOPPING_LIST;
            urlBuilder.mResponse = response;

            ParamsBuilder paramsBuilder = new ParamsBuilder().build(response);
            paramsBuilder.mContext = context;
            paramsBuilder.mApiType = CHECKOUT_SHOPPING_LIST;

            // The address comes from the delivery_address preference as Gson JSON. Gson returns
            // null for an empty string, so a delivery address must be stored before calling,
            // because address is dereferenced directly below.
            Address address = new Gson().fromJson(PreferenceGeneral.getInstance(context).getString("delivery_address", ""), Address.class);
            JSONObject addressJson = new JSONObject();
            addressJson.put("id", address.mId);
            addressJson.put("city", address.mCity);
            // The country is always "India", and state and email are always empty strings. The
            // other fields come from the stored Address.
            addressJson.put("country", "India");
            addressJson.put("state", "");
            addressJson.put("email", "");
            addressJson.put("landmark", address.mLandMark);
            addressJson.put("lat", address.mLatitude);
            addressJson.put("lng", address.mLongitude);
            addressJson.put("locality", address.mLocality);
            addressJson.put("pin", address.mPin);
            addressJson.put("addressline", address.mAddress);
            addressJson.put("phone_number", address.mPhoneNo);

            JSONObject bodyJson = new JSONObject();
            bodyJson.put("payment_type", response.mPaymentType);
            bodyJson.put("delivery_address", addressJson);

            RequestBody body = RequestBody.create(JSON, bodyJson.toString());

            final Response serverResponse = ServerRequest.doPostRequest(context, getUrl(context, urlBuilder), getHeaders(context, paramsBuilder), body);

            response.responseCode = serverResponse.code();

            response.responseContent = serverResponse.body().string();

            L.d("shopping list Code :" + response.responseCode + " content", response.responseContent.toString());

            extractSignupResponse(context, response);
        } else {
            response.success = false;
            response.responseCode = BasicResponse.IO_EXE;
        }
    }

    /**
     * GETs checkouts/{mCheckOutId} without calling the extractor, and responseContent is left raw.
     */
    protected static void checkoutStatus(final Context context, final BasicResponse response) throws IOException, JSONException {
        if (response.mToken == null) {
            response.responseCode = BasicResponse.FORBIDDEN;
            response.success = false;
        } else if (ConnectivityUtils.isNetworkAvailable(context)) {
            UrlBuilder urlBuilder = new UrlBuilder();
            urlBuilder.mUrlType = CHECKOUT_STATUS;
            urlBuilder.mResponse = response;

            ParamsBuilder paramsBuilder = new ParamsBuilder().build(response);
            paramsBuilder.mContext = context;
            paramsBuilder.mApiType = CHECKOUT_STATUS;

            final Response serverResponse = ServerRequest.doGetRequest(context, getUrl(context, urlBuilder), getHeaders(context, paramsBuilder));

            response.responseCode = serverResponse.code();

            response.responseContent = serverResponse.body().string();

            L.d("checkout statusCode :" + response.responseCode + " content", response.responseContent);

            // Only OKAY sets success. Any other code leaves success at whatever value the response
            // already had.
            if (response.responseCode == BasicResponse.OKAY)
                response.success = true;
        } else {
            response.success = false;
            response.responseCode = BasicResponse.IO_EXE;
        }
    }


    /**
     * Posts an order id and returns the reply parsed as a JSON object. It returns null when the
     * network is unavailable. There is no token check, so access_token is sent only if mToken is
     * set.
     */
    protected static JSONObject getOlaMoneyBill(final Context context, final BasicResponse response, long orderId) throws IOException, JSONException {
        JSONObject billJsonObject = null;
        if (ConnectivityUtils.isNetworkAvailable(context)) {
            UrlBuilder urlBuilder = new UrlBuilder();
            urlBuilder.mUrlType = OLA_MONEY_BILL_TYPE;
            urlBuilder.mResponse = response;

            ParamsBuilder paramsBuilder = new ParamsBuilder().build(response);
            paramsBuilder.mContext = context;
            paramsBuilder.mApiType = OLA_MONEY_BILL_TYPE;

            JSONObject jsonBody = new JSONObject();
            // The order id comes from the parameter, not the response object. payment_partner_id
            // is always 3.
            jsonBody.put("order_id", orderId);
            jsonBody.put("payment_partner_id", 3);

            RequestBody body = RequestBody.create(JSON, jsonBody.toString());

            final Response serverResponse = ServerRequest.doPostRequest(context, getUrl(context, urlBuilder), getHeaders(context, paramsBuilder), body);

            response.responseCode = serverResponse.code();

            response.responseContent = serverResponse.body().string();

            L.d("OLA MONEY BILL: " + response.responseCode + " content: ", response.responseContent.toString());
            // success is not set on this path. Callers read the returned object, and a non-object
            // reply body throws JSONException here.
            billJsonObject = new JSONObject(response.responseContent.toString());
        } else {
            response.success = false;
            response.responseCode = BasicResponse.IO_EXE;
        }
        return billJsonObject;
    }

    /**
     * GETs users/{mUserId}/home_screen and passes the reply to the common extractor. It uses the
     * same logging pattern as search.
     */
    protected static void getGreetings(final Context context, final BasicResponse response) throws IOException, JSONException {
        if (response.mToken == null) {
            response.responseCode = BasicResponse.FORBIDDEN;
            response.success = false;
        } else if (ConnectivityUtils.isNetworkAvailable(context)) {
            UrlBuilder urlBuilder = new UrlBuilder();
            urlBuilder.mUrlType = GET_GREETINGS;
            urlBuilder.mResponse = response;

            ParamsBuilder paramsBuilder = new ParamsBuilder().build(response);
            paramsBuilder.mContext = context;
            paramsBuilder.mApiType = GET_GREETINGS;

            L.d("" + getHeaders(context, paramsBuilder).keySet());
            L.d("" + getUrl(context, urlBuilder));

            L.d("header " + getHeaders(context, paramsBuilder).keySet());
            final Response serverResponse = ServerRequest.doGetRequest(context, getUrl(context, urlBuilder), getHeaders(context, paramsBuilder));

            response.responseCode = serverResponse.code();

            response.responseContent = serverResponse.body().string();

            L.d(ANALYTICS_SEARCH + " Code :" + response.responseCode + " content", response.responseContent.toString());

            extractSignupResponse(context, response);
        } else {
            response.success = false;
            response.responseCode = BasicResponse.IO_EXE;
        }
    }


    /**
     * GETs users/{mUserId}/app_initialise. The app_version and os_version headers from getHeaders
     * let the server compare versions.
     */
    protected static void checkVersions(final Context context, final BasicResponse response) throws IOException, JSONException {
        if (response.mToken == null) {
            response.responseCode = BasicResponse.FORBIDDEN;
            response.success = false;
        } else if (ConnectivityUtils.isNetworkAvailable(context)) {
            UrlBuilder urlBuilder = new UrlBuilder();
            urlBuilder.mUrlType = VERSION_CHECK;
            urlBuilder.mResponse = response;

            ParamsBuilder paramsBuilder = new ParamsBuilder().build(response);
            paramsBuilder.mContext = context;
            paramsBuilder.mApiType = VERSION_CHECK;

            L.d("" + getHeaders(context, paramsBuilder).keySet());
            L.d("" + getUrl(context, urlBuilder));

            L.d("header " + getHeaders(context, paramsBuilder).keySet());
            final Response serverResponse = ServerRequest.doGetRequest(context, getUrl(context, urlBuilder), getHeaders(context, paramsBuilder));

            response.responseCode = serverResponse.code();

            response.responseContent = serverResponse.body().string();

            L.d(ANALYTICS_SEARCH + " Code :" + response.responseCode + " content", response.responseContent.toString());

            extractSignupResponse(context, response);
        } else {
            response.success = false;
            response.responseCode = BasicResponse.IO_EXE;
        }
    }

    /**
     * Posts to shopping/{mOrderId}/reorder and does not call the extractor or set success on this
     * path, so callers read responseCode and responseContent directly.
     */
    protected static void reorderItems(final Context context, final BasicResponse response) throws IOException, JSONException {
        if (response.mToken == null) {
            response.responseCode = BasicResponse.FORBIDDEN;
            response.success = false;
        } else if (ConnectivityUtils.isNetworkAvailable(context)) {
            UrlBuilder urlBuilder = new UrlBuilder();
            urlBuilder.mUrlType = REORDER_ITEMS;
            urlBuilder.mResponse = response;

            ParamsBuilder paramsBuilder = new ParamsBuilder().build(response);
            paramsBuilder.mContext = context;
            paramsBuilder.mApiType = REORDER_ITEMS;

            // The body is an empty string labelled as JSON, so the POST carries a zero-length
            // body.
            RequestBody body = RequestBody.create(JSON, "");
            final Response serverResponse = ServerRequest.doPostRequest(context, getUrl(context, urlBuilder), getHeaders(context, paramsBuilder), body);

            response.responseCode = serverResponse.code();

            response.responseContent = serverResponse.body().string();

            L.d("REORDER ITEMS: " + response.responseCode + " content: ", response.responseContent.toString());
        } else {
            response.success = false;
            response.responseCode = BasicResponse.IO_EXE;
        }
    }
}
