/*
 * A plain stand-in for the shop server, the payments server and the reverse geocoder the app
 * calls: not the real services, only a small replacement that lets the app's own code run.
 */
package to.lookup.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Plain stand-in for the app's API host, payments host and geocoder, over plain HTTP on loopback.
 * It serves every path, verb and JSON shape that ApiFactory and PaymentApiFactory send and their
 * parsers read. Users, tokens, likes, chats, orders, addresses, lists, checkouts and wallets live
 * in memory; shops, categories and items come from shops.json beside this class. Every answer is
 * computed from the request and that state; a token this server did not issue gets 401. The system
 * properties named below point the app at it (see {@link #useAsHosts()}).
 */
public class StubServer implements HttpHandler {

    public static final String API_URL = "lookup.api.url";
    public static final String PAYMENTS_URL = "lookup.payments.url";
    public static final String MAPS_URL = "lookup.maps.url";
    private static final int PAGE_SIZE = 5;
    private static final String[] DAYS = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};

    private final HttpServer mServer;
    private final JsonObject mData;
    private final Random mRandom = new Random();
    private long mNextId = 5000;
    private int mLatestVersion, mMinVersion;

    private final Map<String, JsonObject> mUsers = new LinkedHashMap<>();
    private final Map<String, String> mTokens = new HashMap<>();
    private final Map<String, String> mOtps = new HashMap<>();
    private final Map<String, String> mSms = new HashMap<>();
    private final Map<String, Set<String>> mLikes = new HashMap<>();
    private final List<JsonObject> mChats = new ArrayList<>();
    private final Map<String, JsonObject> mLists = new HashMap<>();
    private final Map<String, JsonObject> mCheckouts = new HashMap<>();
    private final Map<String, JsonObject> mOrders = new LinkedHashMap<>();
    private final List<JsonObject> mFeedback = new ArrayList<>();
    private final Map<String, byte[]> mMedia = new HashMap<>();
    private final Map<String, JsonObject> mWallets = new HashMap<>();
    private final Map<String, String> mWalletTokens = new HashMap<>();
    private final Map<String, JsonObject> mOtpStates = new HashMap<>();
    private final Map<String, JsonObject> mTopUps = new HashMap<>();

    /** An answer other than 200, with its message. */
    private static final class Fail extends RuntimeException {
        final int mCode;

        Fail(int code, String message) {
            super(message);
            mCode = code;
        }
    }

    /** One request: verb, decoded path segments, query, headers and the body as JSON or fields. */
    private static final class Req {
        final String mMethod, mBase;
        final String[] mSeg;
        final Headers mHeaders;
        final Map<String, String> mQuery = new HashMap<>(), mForm = new HashMap<>();
        final Map<String, byte[]> mFiles = new HashMap<>();
        JsonElement mJson;

        Req(HttpExchange ex) throws IOException {
            mMethod = ex.getRequestMethod();
            mHeaders = ex.getRequestHeaders();
            mBase = "http://" + mHeaders.getFirst("Host");
            mSeg = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "").split("/");
            for (int i = 0; i < mSeg.length; i++) {
                mSeg[i] = URLDecoder.decode(mSeg[i], "UTF-8");
            }
            fields(ex.getRequestURI().getRawQuery(), mQuery);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            String type = String.valueOf(mHeaders.getFirst("Content-Type"));
            String text = new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
            if (type.startsWith("multipart/")) {
                multipart(out.toByteArray(), type.substring(type.indexOf("boundary=") + 9));
            } else if (text.startsWith("{") || text.startsWith("[")) {
                mJson = JsonParser.parseString(text);
            } else {
                fields(text, mForm);
            }
        }

        private static void fields(String text, Map<String, String> into) throws IOException {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                if (!into.containsKey(key)) {
                    into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }

        private void multipart(byte[] body, String boundary) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + Pattern.quote(boundary))) {
                int end = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("; name=\"([^\"]*)\"").matcher(end < 0 ? "" : part.substring(0, end));
                if (!name.find()) {
                    continue;
                }
                byte[] value = part.substring(end + 4, Math.max(end + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
                if (part.substring(0, end).contains("filename=")) {
                    mFiles.put(name.group(1), value);
                } else {
                    mForm.put(name.group(1), new String(value, StandardCharsets.UTF_8));
                }
            }
        }

        /** A body field, from the JSON object or the form fields. */
        String param(String key) {
            return mJson != null && mJson.isJsonObject() ? str(mJson.getAsJsonObject(), key) : mForm.get(key);
        }
    }

    private StubServer(int port) throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("shops.json");
        mData = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        in.close();
        JsonObject app = mData.getAsJsonObject("app");
        mLatestVersion = app.get("latest_version").getAsInt();
        mMinVersion = app.get("min_version").getAsInt();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this);
    }

    /** Starts a server on loopback; port 0 picks a free one. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.mServer.start();
        return server;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Points the API host, the payments host and the geocoder of this JVM at this server. */
    public StubServer useAsHosts() {
        System.setProperty(API_URL, getUrl());
        System.setProperty(PAYMENTS_URL, getUrl());
        System.setProperty(MAPS_URL, getUrl());
        return this;
    }

    /** The last text message this server "sent" to a phone number (OTPs go out this way). */
    public synchronized String lastSms(String phone) {
        return mSms.get(phone);
    }

    /** A shop (or the assistant) writes to a user; returns the message id. */
    public synchronized String sendFromShop(String shopId, String userId, int contentType, JsonObject content) {
        String id = String.valueOf(++mNextId);
        addChat(obj("message_id", id, "from_id", shopId, "from_type", 1, "from_name", businessName(shopId), "to_id", userId,
                "timestamp", System.currentTimeMillis(), "content_type", contentType, "content", content));
        return id;
    }

    /** The wallet partner reports a top-up paid: its amount is credited to the wallet. */
    public synchronized void completeTopUp(String orderId) {
        JsonObject topUp = mTopUps.remove(orderId);
        if (topUp != null) {
            JsonObject wallet = mWallets.get(str(topUp, "cust_id"));
            wallet.addProperty("balance", wallet.get("balance").getAsDouble() + topUp.get("amount").getAsDouble());
        }
    }

    /** The feedback users have sent, oldest first. */
    public synchronized List<JsonObject> feedback() {
        return new ArrayList<>(mFeedback);
    }

    /** The wallet partner reports every pending top-up paid. */
    public synchronized void completeTopUps() {
        for (String orderId : new ArrayList<>(mTopUps.keySet())) {
            completeTopUp(orderId);
        }
    }

    /** Sets the newest app version and the oldest one still allowed. */
    public synchronized void setAppVersions(int latest, int minimum) {
        mLatestVersion = latest;
        mMinVersion = minimum;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server at " + server.getUrl() + " (-D" + API_URL + ", -D" + PAYMENTS_URL
                + ", -D" + MAPS_URL + " = this URL)");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Req r = new Req(ex);
            if (r.mMethod.equals("GET") && r.mSeg.length == 2 && r.mSeg[0].equals("media")) {
                out = media(r.mSeg[1]);
                type = r.mSeg[1].endsWith(".png") ? "image/png" : "image/jpeg";
            } else {
                synchronized (this) {
                    out = route(r).toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Fail f) {
            code = f.mCode;
            out = error(code, f.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            code = 400;
            out = error(code, "Bad request: " + e).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private JsonElement route(Req r) {
        if (is(r, "POST", "applogin")) {
            return appLogin(r);
        } else if (is(r, "POST", "pub/migrate_user")) {
            return migrateUser(r);
        } else if (is(r, "GET", "maps/api/geocode/json")) {
            return geocode(r);
        }
        String me = mTokens.get(String.valueOf(r.mHeaders.getFirst("access_token")));
        if (me == null) {
            throw new Fail(401, "The access token was not issued by this server");
        }
        if (r.mSeg[0].equals("users") && !r.mSeg[1].equals(me)) {
            throw new Fail(403, "Another user's data");
        }
        JsonObject user = mUsers.get(me);
        if (is(r, "POST", "verify")) {
            return verify(r, me);
        } else if (is(r, "GET", "businesses/search")) {
            return search(r, me);
        } else if (is(r, "GET", "businesses/*")) {
            return data("business", business(shop(r.mSeg[1]), me, r.mBase));
        } else if (is(r, "POST", "businesses/*/like")) {
            String id = str(shop(r.mSeg[1]), "id");
            if (Boolean.parseBoolean(r.param("value"))) {
                liked(me).add(id);
            } else {
                liked(me).remove(id);
            }
            return data("like_status", liked(me).contains(id), "like_count", likeCount(id));
        } else if (is(r, "GET", "users/*/liked_businesses")) {
            List<JsonObject> shops = new ArrayList<>();
            for (String id : liked(me)) {
                shops.add(shop(id));
            }
            return data("businesses", page(shops, r, me, Double.NaN, Double.NaN));
        } else if (is(r, "GET", "categories")) {
            JsonArray cats = new JsonArray(), all = mData.getAsJsonArray("categories");
            int page = (int) num(r.mQuery.get("page"), -1), from = Math.max(0, page * 2 * PAGE_SIZE);
            for (int i = from; i < (page < 0 ? all.size() : Math.min(all.size(), from + 2 * PAGE_SIZE)); i++) {
                cats.add(category(str(all.get(i).getAsJsonObject(), "id"), r.mBase));
            }
            return data("categories", cats);
        } else if (is(r, "GET", "users/*/recommended_categories")) {
            return recommendedCategories(r);
        } else if (is(r, "GET", "users/*/recommendations")) {
            return recommendations(r);
        } else if (is(r, "GET", "users/*/home_screen")) {
            return greetings(user);
        } else if (is(r, "GET", "users/*/app_initialise")) {
            int version = (int) num(r.mHeaders.getFirst("app_version"), 0);
            JsonObject app = mData.getAsJsonObject("app"), init = new JsonObject();
            if (version < mLatestVersion) {
                init.add("version", obj("update_type", version < mMinVersion ? "FORCE" : "NORMAL", "number", "" + mLatestVersion,
                        "change_log", str(app, "change_log"), "update_title", str(app, "update_title")));
            }
            return data("app_initialise", init);
        } else if (is(r, "GET", "users/*")) {
            return data("user", userView(user));
        } else if (is(r, "POST", "users/*")) {
            return updateProfile(r, user);
        } else if (r.mSeg[0].equals("users") && r.mSeg.length >= 3 && r.mSeg[2].equals("addresses")) {
            return addresses(r, user);
        } else if (is(r, "POST", "users/*/referral")) {
            return referral(r, user);
        } else if (is(r, "GET", "users/*/lookupcash")) {
            return data("lookup_cash", user.get("lookup_cash"));
        } else if (is(r, "POST", "users/*/carts/businesses/*") || is(r, "PUT", "users/*/carts/businesses/*")) {
            JsonObject shop = shop(r.mSeg[4]), cart = r.mJson.getAsJsonObject().deepCopy();
            JsonArray items = cart.has("items") ? cart.getAsJsonArray("items") : new JsonArray(), known = new JsonArray();
            // A new cart (POST) is answered by the shop with a shopping list of the items it sells.
            for (JsonElement e : r.mMethod.equals("POST") ? items : new JsonArray()) {
                for (JsonElement sold : shop.getAsJsonArray("items")) {
                    if (str(sold.getAsJsonObject(), "id").equals(str(e.getAsJsonObject(), "id"))) {
                        known.add(obj(sold.getAsJsonObject().deepCopy(), "quantity", (int) num(str(e.getAsJsonObject(), "quantity"), 1)));
                    }
                }
            }
            if (known.size() > 0) {
                cart.addProperty("shopping_list_id", str(listCard(str(shop, "id"), me, shop, known), "id"));
            }
            cart.add("lookup_cash", user.get("lookup_cash"));
            return obj("data", cart);
        } else if (is(r, "POST", "chats")) {
            JsonObject body = r.mJson.getAsJsonObject();
            String to = str(body, "to_id") != null ? str(body, "to_id") : r.mQuery.get("business_id");
            businessName(to);
            String id = String.valueOf(++mNextId);
            long timestamp = (long) num(str(body, "timestamp"), System.currentTimeMillis());
            addChat(obj("message_id", id, "from_id", me, "from_type", 0, "to_id", to, "timestamp", timestamp,
                    "content_type", (int) num(str(body, "content_type"), 0), "content", body.get("content")));
            return data("message_id", id, "timestamp", timestamp);
        } else if (is(r, "GET", "chats")) {
            return chatHistory(r, me);
        } else if (is(r, "GET", "threads")) {
            JsonArray threads = new JsonArray();
            Set<String> seen = new HashSet<>();
            for (int i = mChats.size() - 1; i >= 0; i--) {
                String partner = partner(mChats.get(i), me);
                if (partner != null && seen.add(partner)) {
                    threads.add(obj("business", obj("id", partner, "name", businessName(partner)), "last_message", mChats.get(i)));
                }
            }
            return data("threads", threads);
        } else if (is(r, "POST", "media")) {
            if (!r.mFiles.containsKey("file")) {
                throw new Fail(400, "No file");
            }
            String name = "upload-" + (++mNextId) + ".jpg";
            mMedia.put(name, r.mFiles.get("file"));
            return data("media", obj("url", r.mBase + "/media/" + name, "tag", r.mForm.get("tag")));
        } else if (is(r, "GET", "orders")) {
            JsonArray orders = new JsonArray();
            for (JsonObject order : mOrders.values()) {
                if (me.equals(str(order, "user_id"))) {
                    orders.add(order);
                }
            }
            return data("orders", orders);
        } else if (is(r, "GET", "orders/*")) {
            return data("order", owned(mOrders, r.mSeg[1], "user_id", me));
        } else if (is(r, "POST", "shopping/*/reorder")) {
            JsonObject order = owned(mOrders, r.mSeg[1], "user_id", me);
            return obj("data", listCard(str(mData.getAsJsonObject("assistant"), "id"), me,
                    shop(str(order.getAsJsonObject("business"), "id")), order.getAsJsonArray("items")));
        } else if (is(r, "GET", "shoppinglist/*")) {
            return owned(mLists, r.mSeg[1], "userId", me);
        } else if (is(r, "PATCH", "shoppinglist/*")) {
            return modifyList(owned(mLists, r.mSeg[1], "userId", me), r.mJson.getAsJsonArray());
        } else if (is(r, "POST", "shoppinglist/*/checkout")) {
            return checkout(r, owned(mLists, r.mSeg[1], "userId", me));
        } else if (is(r, "GET", "checkouts/*")) {
            return owned(mCheckouts, r.mSeg[1], "user_id", me);
        } else if (is(r, "PUT", "checkouts/*")) {
            JsonObject checkout = owned(mCheckouts, r.mSeg[1], "user_id", me);
            boolean cod = num(r.param("payment_type"), 0) != 0;
            checkout.addProperty("payment_type", cod ? "COD" : "ONLINE");
            if (cod) {
                checkout.addProperty("payment_status", "COD");
                placeOrders(checkout, r.mBase);
            }
            return obj("data", checkout);
        } else if (is(r, "POST", "feedback")) {
            JsonObject feedback = r.mJson.getAsJsonObject().deepCopy();
            feedback.addProperty("id", ++mNextId);
            feedback.addProperty("user_id", me);
            mFeedback.add(feedback);
            return data("id", feedback.get("id"));
        } else if (is(r, "POST", "payments/generateBill")) {
            JsonObject order = owned(mOrders, r.param("order_id"), "user_id", me);
            return obj("bill_id", "BILL" + (++mNextId), "order_id", order.get("id"), "amount", order.get("total_amount"),
                    "currency", "INR", "payment_partner_id", r.param("payment_partner_id"));
        }
        return payments(r, me);
    }

    /** The payments host: wallet OTP login, balance, add money, withdraw, payment status and type. */
    private JsonElement payments(Req r, String me) {
        if (is(r, "POST", "payments/sendOTP")) {
            // The wallet partner's codes have six digits (the app's own have five).
            String mobile = r.param("mobile"), state = UUID.randomUUID().toString(), otp = "" + (100000 + mRandom.nextInt(900000));
            if (mobile == null || mobile.isEmpty()) {
                return obj("error", true, "message", "MOBILE_MISSING");
            }
            mOtpStates.put(state, obj("mobile", mobile, "otp", otp));
            sms(mobile, "Your wallet code is " + otp);
            return obj("message", "SUCCESS", "state", state);
        } else if (is(r, "POST", "payments/validateOTP")) {
            JsonObject state = mOtpStates.get(String.valueOf(r.param("state")));
            if (state == null || !str(state, "otp").equals(r.param("otp"))) {
                return obj("error", true, "message", "INVALID_OTP");
            }
            mOtpStates.remove(r.param("state"));
            String custId = "CUST" + str(state, "mobile"), token = UUID.randomUUID().toString();
            if (!mWallets.containsKey(custId)) {
                mWallets.put(custId, obj("cust_id", custId, "balance", mData.get("wallet_opening_balance").getAsDouble()));
            }
            mWalletTokens.put(token, custId);
            return obj("message", "SUCCESS", "token", token, "ownerId", custId,
                    "expires", "" + (System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
        }
        JsonObject wallet = mWallets.get(mWalletTokens.get(String.valueOf(r.param("token"))));
        if (is(r, "POST", "payments/checkBalance")) {
            return wallet == null ? obj("error", true, "message", "INVALID_TOKEN") : obj("message", "SUCCESS", "data", str(wallet, "balance"));
        } else if (is(r, "POST", "payments/addMoney")) {
            double amount = num(r.param("amount"), 0);
            if (wallet == null || amount <= 0) {
                return obj("error", true, "message", wallet == null ? "INVALID_TOKEN" : "INVALID_AMOUNT");
            }
            String orderId = "ADD" + (++mNextId);
            mTopUps.put(orderId, obj("cust_id", str(wallet, "cust_id"), "amount", amount));
            return obj("message", "SUCCESS", "MID", "LOOKUPSTUB", "Channel", "WAP", "IndustryType", "Retail", "WEBSITE", "APP",
                    "ReqType", "ADD_MONEY", "THEME", "merchant", "SSOToken", r.param("token"), "CustId", str(wallet, "cust_id"),
                    "OrderId", orderId, "TxnAmount", "" + amount);
        } else if (is(r, "POST", "checkouts/*/payment/*")) {
            JsonObject checkout = owned(mCheckouts, r.mSeg[1], "user_id", me);
            double amount = num(r.param("amount"), 0), balance = wallet == null ? 0 : wallet.get("balance").getAsDouble();
            String failure = wallet == null ? "INVALID_TOKEN" : "SUCCESS".equals(str(checkout, "payment_status")) ? "ALREADY_PAID"
                    : amount < checkout.get("amount").getAsDouble() ? "AMOUNT_TOO_LOW" : balance < amount ? "INSUFFICIENT_BALANCE" : null;
            if (failure != null) {
                return obj("error", true, "message", failure);
            }
            wallet.addProperty("balance", balance - amount);
            checkout.addProperty("payment_type", "ONLINE");
            checkout.addProperty("payment_status", "SUCCESS");
            placeOrders(checkout, r.mBase);
            return obj("message", "SUCCESS", "data", obj("checkout_id", str(checkout, "id"), "balance", "" + (balance - amount)));
        } else if (is(r, "PUT", "checkouts/*/payment")) {
            JsonObject checkout = owned(mCheckouts, r.mSeg[1], "user_id", me);
            checkout.addProperty("payment_status", r.param("payment_status"));
            if ("SUCCESS".equals(r.param("payment_status"))) {
                placeOrders(checkout, r.mBase);
            }
            return obj("message", "SUCCESS", "data", checkout);
        } else if (is(r, "PUT", "orders/*/paymentmethod")) {
            JsonObject order = owned(mOrders, r.mSeg[1], "user_id", me);
            order.addProperty("payment_type", r.param("payment_method"));
            return obj("message", "SUCCESS", "data", order);
        }
        throw new Fail(404, "No such path: " + r.mMethod + " /" + String.join("/", r.mSeg));
    }

    private JsonElement appLogin(Req r) {
        String id = r.mHeaders.getFirst("user_id"), credential = r.mHeaders.getFirst("access_token");
        if (id == null || credential == null) {
            throw new Fail(403, "user_id and access_token are needed");
        }
        JsonObject user = mUsers.get(id);
        if (user == null) {
            user = obj("user_id", id, "password", credential, "lookup_cash", 0, "addresses", new JsonArray());
            mUsers.put(id, user);
        } else if (!credential.equals(str(user, "password")) && !id.equals(mTokens.get(credential))) {
            throw new Fail(401, "Wrong credentials for " + id);
        }
        if (r.param("notification_id") != null) {
            user.addProperty("notification_id", r.param("notification_id"));
        }
        return data("user_id", id, "access_token", issue(id));
    }

    private JsonElement migrateUser(Req r) {
        String old = r.param("old_user_id"), token = r.param("old_token");
        JsonObject user = old == null ? null : mUsers.get(old);
        if (user == null || token == null || !(token.equals(str(user, "password")) || old.equals(mTokens.get(token)))) {
            return error(401, "No such account to move");
        }
        return obj("data", obj("user", obj("user_id", old, "access_token", issue(old))));
    }

    /** The geocoder's answer: the street, locality and city of the nearest known shop, in the geocoder's shape. */
    private JsonElement geocode(Req r) {
        // Only latlng is read and no key is asked for, whereas the Google Geocoding API answers
        // REQUEST_DENIED to a request without a valid key.
        String[] latLng = String.valueOf(r.mQuery.get("latlng")).split(",");
        double lat = Double.parseDouble(latLng[0]), lng = Double.parseDouble(latLng[1]);
        List<JsonObject> shops = shops();
        // The answer is always the address of the nearest shop, however far the point lies from
        // it, where Google gives the addresses at the point itself or ZERO_RESULTS with an empty
        // list; with no shops at all, get(0) below throws and handle turns that into HTTP 400.
        byDistance(shops, lat, lng);
        JsonObject address = shops.get(0).getAsJsonObject("address");
        JsonArray components = new JsonArray();
        // Each component carries a single type here, while Google's components usually carry
        // several, such as political beside locality or sublocality_level_1 beside sublocality.
        components.add(component(str(address, "street_address"), "route"));
        components.add(component(str(address, "locality"), "sublocality"));
        components.add(component(str(address, "city"), "locality"));
        // The location echoes the requested point, while Google's geometry.location is the
        // position of the address it found.
        JsonObject result = obj("formatted_address", str(address, "locality") + ", " + str(address, "city"),
                "address_components", components, "geometry", obj("location", obj("lat", lat, "lng", lng)));
        JsonArray results = new JsonArray();
        results.add(result);
        // One result is returned and repeated under data, a field Google's answer does not have,
        // and the status is always OK; Google's reverse geocoding usually lists several results,
        // from the most to the least specific.
        return obj("status", "OK", "results", results, "data", result);
    }

    /** Request an OTP (no verification_code) or check one; a checked phone joins its account. */
    private JsonElement verify(Req r, String me) {
        String phone = r.param("phone_number"), country = r.param("country_code"), code = r.param("verification_code");
        if (phone == null) {
            throw new Fail(400, "phone_number is needed");
        }
        String key = country + phone;
        if (code == null) {
            String otp = otp();
            mOtps.put(key, otp);
            sms(phone, "Your Lookup verification code is " + otp);
            return data("phone_number", phone, "country_code", country, "otp_length", otp.length());
        } else if (!code.equals(mOtps.get(key))) {
            return error(400, "The verification code is wrong");
        }
        mOtps.remove(key);
        String id = me;
        for (JsonObject user : mUsers.values()) {
            if (key.equals(str(user, "country_code") + str(user, "phone_number"))) {
                id = str(user, "user_id");
            }
        }
        mUsers.get(id).addProperty("phone_number", phone);
        mUsers.get(id).addProperty("country_code", country);
        return data("user_id", id, "access_token", issue(id), "phone_number", phone, "country_code", country);
    }

    private JsonElement search(Req r, String me) {
        double lat = num(r.mQuery.get("lat"), 0), lng = num(r.mQuery.get("lng"), 0);
        String category = r.mQuery.get("category_id"), query = r.mQuery.get("query");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject shop : shops()) {
            StringBuilder text = new StringBuilder(str(shop, "name") + " " + str(shop, "description") + " " + shop.get("sub_categories")
                    + shop.get("known_for") + str(categoryData(str(shop, "category_id")), "name"));
            for (JsonElement item : shop.getAsJsonArray("items")) {
                text.append(' ').append(str(item.getAsJsonObject(), "item"));
            }
            if ((category == null || category.equals(str(shop, "category_id"))) && (query == null || text.toString().toLowerCase().contains(query.toLowerCase()))) {
                found.add(shop);
            }
        }
        byDistance(found, lat, lng);
        JsonObject data = obj("businesses", page(found, r, me, lat, lng));
        if (num(r.mQuery.get("page"), 0) == 0 && category == null && query == null) {
            final List<JsonObject> liked = new ArrayList<>();
            for (JsonObject shop : shops()) {
                if (likeCount(str(shop, "id")) > 0) {
                    liked.add(shop);
                }
            }
            Collections.sort(liked, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return likeCount(str(b, "id")) - likeCount(str(a, "id"));
                }
            });
            JsonArray trending = new JsonArray();
            for (JsonObject shop : liked.subList(0, Math.min(5, liked.size()))) {
                trending.add(summary(shop, me, r.mBase, lat, lng));
            }
            data.add("trending_businesses", trending);
        }
        return obj("data", data);
    }

    /** One page of shops (all of them when the request names no page). */
    private JsonArray page(List<JsonObject> shops, Req r, String me, double lat, double lng) {
        int page = (int) num(r.mQuery.get("page"), -1);
        int from = page < 0 ? 0 : page * PAGE_SIZE, to = page < 0 ? shops.size() : Math.min(shops.size(), from + PAGE_SIZE);
        JsonArray out = new JsonArray();
        for (int i = from; i < to; i++) {
            out.add(summary(shops.get(i), me, r.mBase, lat, lng));
        }
        return out;
    }

    private JsonObject summary(JsonObject shop, String me, String base, double lat, double lng) {
        String id = str(shop, "id");
        JsonObject out = obj("id", id, "name", str(shop, "name"), "profile_image", base + "/media/shop-" + id + ".png",
                "like_count", likeCount(id), "like_status", liked(me).contains(id), "category", category(str(shop, "category_id"), base),
                "subcategories", named(shop.getAsJsonArray("sub_categories")), "address", shop.get("address"),
                "description", str(shop, "description"), "lat", shop.get("lat"), "lng", shop.get("lng"));
        if (!Double.isNaN(lat)) {
            out.addProperty("distance", Math.round(km(shop, lat, lng) * 100) / 100.0);
        }
        return out;
    }

    /** A shop's page: the summary plus timings, inventory images, features and contacts. */
    private JsonObject business(JsonObject shop, String me, String base) {
        JsonObject out = summary(shop, me, base, Double.NaN, Double.NaN), timings = new JsonObject();
        for (String day : DAYS) {
            if (!day.equals(str(shop, "closed_on"))) {
                JsonArray slots = new JsonArray();
                slots.add(obj("open", str(shop, "open"), "close", str(shop, "close")));
                timings.add(day, slots);
            }
        }
        JsonArray images = new JsonArray(), features = new JsonArray();
        for (JsonElement item : shop.getAsJsonArray("items")) {
            images.add(obj("url", base + "/media/item-" + str(item.getAsJsonObject(), "id") + ".png",
                    "tag", str(item.getAsJsonObject(), "item"), "tag_type", "INVENTORY"));
        }
        for (JsonElement feature : shop.getAsJsonArray("features")) {
            features.add(obj("name", feature));
        }
        for (String key : new String[]{"sub_categories", "known_for", "contact_number", "social_network_info", "place_id"}) {
            if (shop.has(key)) {
                out.add(key, shop.get(key));
            }
        }
        return obj(out, "timings", timings, "images", images, "features", features);
    }

    private JsonElement recommendedCategories(Req r) {
        final Map<String, Double> nearest = new HashMap<>();
        for (JsonObject shop : shops()) {
            double km = km(shop, num(r.mQuery.get("lat"), 0), num(r.mQuery.get("lng"), 0));
            String category = str(shop, "category_id");
            if (!nearest.containsKey(category) || nearest.get(category) > km) {
                nearest.put(category, km);
            }
        }
        List<String> ids = new ArrayList<>(nearest.keySet());
        Collections.sort(ids, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Double.compare(nearest.get(a), nearest.get(b));
            }
        });
        JsonArray out = new JsonArray();
        for (String id : ids) {
            JsonObject category = category(id, r.mBase), data = categoryData(id);
            out.add(obj("id", category.get("id"), "name", category.get("name"), "primary_icon_url", category.get("icon_url"),
                    "sub_categories", join(data.getAsJsonArray("sub_categories")), "alias_name", str(data, "alias_name")));
        }
        return data("categories", out);
    }

    /** Suggestions: a ready list from each of the five nearest shops, with their items. */
    private JsonElement recommendations(Req r) {
        List<JsonObject> shops = shops();
        byDistance(shops, num(r.mQuery.get("lat"), 0), num(r.mQuery.get("lng"), 0));
        JsonArray out = new JsonArray();
        for (JsonObject shop : shops.subList(0, Math.min(5, shops.size()))) {
            JsonArray items = new JsonArray();
            StringBuilder names = new StringBuilder();
            double amount = 0;
            for (JsonElement e : shop.getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject();
                items.add(obj("id", item.get("id"), "item", str(item, "item"), "price", item.get("price"), "quantity", 1, "total", item.get("price")));
                names.append(names.length() > 0 ? ", " : "").append(str(item, "item"));
                amount += item.get("price").getAsDouble();
            }
            out.add(obj("id", Long.parseLong(str(shop, "id")), "business", obj("id", str(shop, "id"), "name", str(shop, "name")),
                    "content_url", r.mBase + "/media/shop-" + str(shop, "id") + ".png", "order_type", "STANDARD", "payment_type", "COD",
                    "delivery_time", shop.getAsJsonObject("delivery").get("time"), "start_time", str(shop, "open"),
                    "end_time", str(shop, "close"), "amount", amount, "content", "From " + str(shop, "name") + ": " + names,
                    "booking", "", "items", items));
        }
        return data("recommendations", out);
    }

    private JsonElement greetings(JsonObject user) {
        Calendar now = Calendar.getInstance();
        String name = str(user, "nick_name") == null ? "" : ", " + str(user, "nick_name");
        int hour = now.get(Calendar.HOUR_OF_DAY), open = 0;
        String time = String.format("%02d:%02d", hour, now.get(Calendar.MINUTE));
        for (JsonObject shop : shops()) {
            if (!DAYS[now.get(Calendar.DAY_OF_WEEK) - 1].equals(str(shop, "closed_on"))
                    && time.compareTo(str(shop, "open")) >= 0 && time.compareTo(str(shop, "close")) < 0) {
                open++;
            }
        }
        return data("welcome_text", "Welcome to Lookup" + name, "buddies_online", open,
                "greeting_message", "Good " + (hour < 12 ? "morning" : hour < 17 ? "afternoon" : "evening") + name + "!");
    }

    private JsonElement updateProfile(Req r, JsonObject user) {
        JsonArray updated = new JsonArray();
        for (String field : new String[]{"nick_name", "email", "notification_id"}) {
            if (r.mForm.containsKey(field)) {
                user.addProperty(field, r.mForm.get(field));
                updated.add(field);
            }
        }
        if (r.mFiles.containsKey("avatar")) {
            String name = "avatar-" + (++mNextId) + ".jpg";
            mMedia.put(name, r.mFiles.get("avatar"));
            user.addProperty("avatar", r.mBase + "/media/" + name);
            updated.add("avatar");
        }
        return data("success", updated, "user", userView(user));
    }

    /** List, add (POST), change (PUT …/id) and delete (DELETE …/id) a user's addresses. */
    private JsonElement addresses(Req r, JsonObject user) {
        JsonArray list = user.getAsJsonArray("addresses");
        JsonObject address = null;
        if (r.mSeg.length == 4) {
            for (JsonElement e : list) {
                if (str(e.getAsJsonObject(), "id").equals(r.mSeg[3])) {
                    address = e.getAsJsonObject();
                }
            }
            if (address == null) {
                throw new Fail(404, "No address " + r.mSeg[3]);
            }
        }
        if (r.mSeg.length == 3 && r.mMethod.equals("POST")) {
            address = obj("id", ++mNextId);
            list.add(address);
        } else if (r.mSeg.length == 4 && r.mMethod.equals("DELETE")) {
            list.remove(address);
        } else if (!(r.mSeg.length == 3 && r.mMethod.equals("GET") || r.mSeg.length == 4 && r.mMethod.equals("PUT"))) {
            throw new Fail(404, "No such path");
        }
        if (r.mMethod.equals("POST") || r.mMethod.equals("PUT")) {
            for (Map.Entry<String, JsonElement> field : r.mJson.getAsJsonObject().entrySet()) {
                if (!field.getKey().equals("id")) {
                    address.add(field.getKey(), field.getValue());
                }
            }
        }
        return obj("data", obj("addresses", list, "address", address));
    }

    /** Referred numbers that belong to users; each new one credits the referrer's Lookup Cash. */
    private JsonElement referral(Req r, JsonObject user) {
        JsonArray found = new JsonArray(), done = user.has("referred") ? user.getAsJsonArray("referred") : new JsonArray();
        int credit = mData.get("referral_credit").getAsInt(), credited = 0;
        for (JsonElement e : r.mJson.getAsJsonObject().getAsJsonArray("referrals")) {
            String country = str(e.getAsJsonObject(), "country_code"), phone = str(e.getAsJsonObject(), "phone_number");
            for (JsonObject other : mUsers.values()) {
                if (other != user && phone != null && phone.equals(str(other, "phone_number")) && String.valueOf(country).equals(str(other, "country_code"))) {
                    found.add(obj("country_code", country, "phone_number", phone));
                    if (!done.contains(other.get("user_id"))) {
                        done.add(other.get("user_id"));
                        credited += credit;
                    }
                }
            }
        }
        user.add("referred", done);
        user.addProperty("lookup_cash", user.get("lookup_cash").getAsInt() + credited);
        return data("referrals", found, "lookup_cash", user.get("lookup_cash"), "message", found.size() == 0
                ? "None of these numbers is on Lookup yet" : credited > 0 ? credited + " Lookup Cash added" : "Already referred");
    }

    /** Newer messages than timestamp; with reverse, the last page older than it (0: the newest). */
    private JsonElement chatHistory(Req r, String me) {
        String business = r.mQuery.get("business_id");
        long timestamp = (long) num(r.mQuery.get("timestamp"), 0);
        boolean reverse = "TRUE".equalsIgnoreCase(r.mQuery.get("reverse"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject chat : mChats) {
            String partner = partner(chat, me);
            long time = chat.get("timestamp").getAsLong();
            if (partner != null && (business == null || business.equals(partner))
                    && (reverse ? timestamp <= 0 || time < timestamp : time > timestamp)) {
                found.add(chat);
            }
        }
        JsonArray chats = new JsonArray();
        for (JsonObject chat : reverse ? found.subList(Math.max(0, found.size() - 2 * PAGE_SIZE), found.size()) : found) {
            chats.add(chat);
        }
        return data("chats", chats);
    }

    /** A shopping list of one shipment from a shop, with its totals and its promised delivery time
     * (epoch seconds: now plus the shop's delivery time), sent to the user as a card. */
    private JsonObject listCard(String from, String me, JsonObject shop, JsonArray items) {
        JsonObject delivery = shop.getAsJsonObject("delivery");
        JsonArray shipments = new JsonArray(), lines = new JsonArray(), methods = new JsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            lines.add(obj("id", item.get("id"), "item", item.get("item"), "price", item.get("price"), "quantity", item.get("quantity"), "images", new JsonArray()));
        }
        shipments.add(obj("id", ++mNextId, "items", lines, "store", obj("id", str(shop, "id"), "name", str(shop, "name")),
                "delivery", obj(delivery.deepCopy(), "time", System.currentTimeMillis() / 1000 + delivery.get("time").getAsLong())));
        methods.add("ONLINE");
        methods.add("COD");
        JsonObject list = obj("id", "" + (++mNextId), "userId", me, "shipments", shipments, "payment_methods", methods,
                "timeStampOfCard", "" + System.currentTimeMillis());
        mLists.put(str(list, "id"), list);
        sendFromShop(from, me, 3, obj("card", obj("type", 8, "json", obj("id", str(list, "id")).toString())));
        return totals(list);
    }

    /** Applies JSON-patch style changes: replace …/items/id/quantity, remove an item or a shipment. */
    private JsonElement modifyList(JsonObject list, JsonArray changes) {
        if (list.has("checkout") && !"PENDING".equals(str(list.getAsJsonObject("checkout"), "payment_status"))) {
            throw new Fail(409, "The list is already checked out");
        }
        JsonArray shipments = list.getAsJsonArray("shipments");
        for (JsonElement e : changes) {
            String op = str(e.getAsJsonObject(), "op");
            String[] path = String.valueOf(str(e.getAsJsonObject(), "path")).replaceAll("^/", "").split("/");
            JsonObject shipment = find(shipments, path[1]);
            JsonObject item = path.length >= 4 ? find(shipment.getAsJsonArray("items"), path[3]) : null;
            int value = (int) num(str(e.getAsJsonObject(), "value"), 0);
            if ("remove".equals(op) && path.length == 2) {
                shipments.remove(shipment);
            } else if ("remove".equals(op) && path.length == 4 || "replace".equals(op) && path.length == 5 && value <= 0) {
                shipment.getAsJsonArray("items").remove(item);
            } else if ("replace".equals(op) && path.length == 5 && path[4].equals("quantity")) {
                item.addProperty("quantity", value);
            } else {
                throw new Fail(400, "Unsupported change " + op + " " + String.join("/", path));
            }
            if (shipment.getAsJsonArray("items").size() == 0) {
                shipments.remove(shipment);
            }
        }
        return totals(list);
    }

    private JsonElement checkout(Req r, JsonObject list) {
        if (list.has("checkout") && !"PENDING".equals(str(list.getAsJsonObject("checkout"), "payment_status"))) {
            return error(409, "The list is already checked out");
        } else if (list.getAsJsonArray("shipments").size() == 0) {
            return error(400, "The list is empty");
        }
        boolean cod = num(r.param("payment_type"), 0) != 0;
        JsonObject address = r.mJson.getAsJsonObject().getAsJsonObject("delivery_address");
        if (address == null) {
            throw new Fail(400, "delivery_address is needed");
        }
        JsonObject checkout = obj("id", "" + (++mNextId), "shopping_list_id", str(list, "id"), "user_id", str(list, "userId"),
                "amount", list.get("total"), "delivery_address", address.toString(), "payment_type", cod ? "COD" : "ONLINE",
                "payment_status", cod ? "COD" : "PENDING", "order_ids", new JsonArray(), "payment_methods", list.get("payment_methods"));
        mCheckouts.put(str(checkout, "id"), checkout);
        list.add("checkout", checkout);
        if (cod) {
            placeOrders(checkout, r.mBase);
        }
        return obj("data", checkout);
    }

    /** Turns each shipment of a checked-out list into an order, once. */
    private void placeOrders(JsonObject checkout, String base) {
        JsonArray ids = checkout.getAsJsonArray("order_ids");
        if (ids.size() > 0) {
            return;
        }
        JsonObject address = JsonParser.parseString(str(checkout, "delivery_address")).getAsJsonObject();
        for (JsonElement e : mLists.get(str(checkout, "shopping_list_id")).getAsJsonArray("shipments")) {
            JsonObject shipment = e.getAsJsonObject(), delivery = shipment.getAsJsonObject("delivery");
            JsonObject shop = shop(str(shipment.getAsJsonObject("store"), "id"));
            long id = ++mNextId;
            mOrders.put("" + id, obj("id", id, "user_id", str(checkout, "user_id"), "created_at", System.currentTimeMillis(),
                    "type", "DELIVERY", "status", "PLACED", "amount", shipment.get("subTotal"), "total_amount", shipment.get("total"),
                    "delivery_charge", delivery.get("charge"), "extra_charge", 0, "discount_amount", 0,
                    "payment_type", str(checkout, "payment_type"), "address", address, "items", shipment.get("items").deepCopy(),
                    "business", obj("id", str(shop, "id"), "name", str(shop, "name"), "profile_image", base + "/media/shop-" + str(shop, "id") + ".png",
                            "category", category(str(shop, "category_id"), base)),
                    "delivery_partner", obj("name", delivery.get("partner")), "delivery_date", delivery.get("time")));
            ids.add("" + id);
        }
    }

    private static JsonObject totals(JsonObject list) {
        double total = 0;
        for (JsonElement e : list.getAsJsonArray("shipments")) {
            JsonObject shipment = e.getAsJsonObject();
            double sub = 0, extra = shipment.getAsJsonObject("delivery").get("charge").getAsDouble();
            for (JsonElement i : shipment.getAsJsonArray("items")) {
                JsonObject item = i.getAsJsonObject();
                item.addProperty("total", item.get("price").getAsDouble() * item.get("quantity").getAsInt());
                sub += item.get("total").getAsDouble();
            }
            shipment.addProperty("subTotal", sub);
            shipment.addProperty("extraCharges", extra);
            shipment.addProperty("total", sub + extra);
            total += sub + extra;
        }
        list.addProperty("total", total);
        if (list.has("checkout")) {
            list.getAsJsonObject("checkout").addProperty("amount", total);
        }
        return list;
    }

    private byte[] media(String name) throws IOException {
        synchronized (this) {
            if (mMedia.containsKey(name)) {
                return mMedia.get(name);
            }
        }
        if (!name.matches("(shop|item|category)-\\d+\\.png")) {
            throw new Fail(404, "No media " + name);
        }
        // A placeholder picture: one solid colour, taken from the name.
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private String issue(String userId) {
        String token = UUID.randomUUID().toString();
        mTokens.put(token, userId);
        return token;
    }

    private String otp() {
        return String.valueOf(10000 + mRandom.nextInt(90000));
    }

    private void sms(String phone, String text) {
        mSms.put(phone, text);
        System.out.println("StubServer SMS to " + phone + ": " + text);
    }

    private Set<String> liked(String userId) {
        if (!mLikes.containsKey(userId)) {
            mLikes.put(userId, new LinkedHashSet<String>());
        }
        return mLikes.get(userId);
    }

    private int likeCount(String shopId) {
        int count = 0;
        for (Set<String> likes : mLikes.values()) {
            count += likes.contains(shopId) ? 1 : 0;
        }
        return count;
    }

    private void addChat(JsonObject chat) {
        int at = mChats.size();
        while (at > 0 && mChats.get(at - 1).get("timestamp").getAsLong() > chat.get("timestamp").getAsLong()) {
            at--;
        }
        mChats.add(at, chat);
    }

    private static String partner(JsonObject chat, String me) {
        return me.equals(str(chat, "from_id")) ? str(chat, "to_id") : me.equals(str(chat, "to_id")) ? str(chat, "from_id") : null;
    }

    private List<JsonObject> shops() {
        List<JsonObject> shops = new ArrayList<>();
        for (JsonElement e : mData.getAsJsonArray("shops")) {
            shops.add(e.getAsJsonObject());
        }
        return shops;
    }

    private JsonObject shop(String id) {
        for (JsonObject shop : shops()) {
            if (str(shop, "id").equals(id)) {
                return shop;
            }
        }
        throw new Fail(404, "No shop " + id);
    }

    private String businessName(String id) {
        JsonObject assistant = mData.getAsJsonObject("assistant");
        return str(assistant, "id").equals(id) ? str(assistant, "name") : str(shop(id), "name");
    }

    private JsonObject categoryData(String id) {
        for (JsonElement e : mData.getAsJsonArray("categories")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new Fail(404, "No category " + id);
    }

    private JsonObject category(String id, String base) {
        JsonObject data = categoryData(id);
        return obj("id", data.get("id"), "name", str(data, "name"), "icon_url", base + "/media/category-" + id + ".png");
    }

    private static JsonObject userView(JsonObject user) {
        JsonObject view = user.deepCopy();
        view.remove("password");
        view.remove("referred");
        return view;
    }

    /** The entry with this id if it belongs to the user, else 404. */
    private static JsonObject owned(Map<String, JsonObject> map, String id, String ownerKey, String me) {
        JsonObject found = map.get(String.valueOf(id));
        if (found == null || !me.equals(str(found, ownerKey))) {
            throw new Fail(404, "Nothing with id " + id);
        }
        return found;
    }

    private static JsonObject find(JsonArray array, String id) {
        for (JsonElement e : array) {
            if (String.valueOf(id).equals(str(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        throw new Fail(404, "Nothing with id " + id);
    }

    private static void byDistance(List<JsonObject> shops, final double lat, final double lng) {
        Collections.sort(shops, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Double.compare(km(a, lat, lng), km(b, lat, lng));
            }
        });
    }

    private static double km(JsonObject shop, double lat, double lng) {
        double lat2 = shop.get("lat").getAsDouble(), dLat = Math.toRadians(lat2 - lat);
        double dLng = Math.toRadians(shop.get("lng").getAsDouble() - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    private static boolean is(Req r, String method, String pattern) {
        String[] parts = pattern.split("/");
        if (!r.mMethod.equals(method) || parts.length != r.mSeg.length) {
            return false;
        }
        for (int i = 0; i < parts.length; i++) {
            if (!parts[i].equals("*") && !parts[i].equals(r.mSeg[i])) {
                return false;
            }
        }
        return true;
    }

    /** A shop's sub-categories as the app's rows read them: [{"name": …}, …]. */
    private static JsonArray named(JsonArray array) {
        JsonArray out = new JsonArray();
        for (JsonElement e : array) {
            out.add(obj("name", e));
        }
        return out;
    }

    private static String join(JsonArray array) {
        StringBuilder out = new StringBuilder();
        for (JsonElement e : array) {
            out.append(out.length() > 0 ? "," : "").append(e.getAsString());
        }
        return out.toString();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static double num(String text, double otherwise) {
        try {
            return Double.parseDouble(text);
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    /** Builds an object from key/value pairs, leaving out null values; a leading object is extended. */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = pairs.length % 2 == 1 ? (JsonObject) pairs[0] : new JsonObject();
        for (int i = pairs.length % 2; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v != null) {
                o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                        : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
            }
        }
        return o;
    }

    private static JsonObject component(String name, String type) {
        JsonArray types = new JsonArray();
        types.add(type);
        return obj("long_name", name, "short_name", name, "types", types);
    }

    private static JsonObject data(Object... pairs) {
        return obj("data", obj(pairs));
    }

    /** The error shape both parsers read: code and message beside "error", and inside it. */
    private static JsonObject error(int code, String message) {
        return obj("error", obj("code", code, "message", message), "code", code, "message", message);
    }
}
