/*
 * Defines the SQLite schema behind a content provider with authority to.lookup.lookupto.provider.
 * Each nested class holds a table name, its column-name strings and two content URIs. The CREATE_*
 * strings are built from those constants, so the schema and any query that uses the constants
 * always agree on names. The ALTER_* strings add columns that the CREATE statements already
 * declare: a new database gets them from CREATE, while a database built from an older schema needs
 * the matching ALTER. appendCustom adds a marker query parameter to a URI builder.
 */
package to.lookup.lookupto.provider;

import android.net.Uri;

import to.lookup.lookupto.constants.Constants;

/**
 * Holds only static constants and one static helper, with no instance state, so nothing here needs
 * construction or ordering beyond class loading.
 */
public class Tables {

    /**
     * Neither _id nor email is a primary key, so SQLite keys rows by its implicit rowid. Each
     * UNIQUE constraint rejects a second row with the same non-null value, but SQLite lets several
     * rows hold NULL in a UNIQUE column.
     */
    public final static String CREATE_ACCOUNT_TABLE = " CREATE TABLE " + Account.TABLENAME + " ( " + Account.ID + " TEXT UNIQUE, "
            + Account.EMAIL + " TEXT UNIQUE, "
            + Account.NAME + " TEXT, "
            + Account.ADDRESS + " TEXT, "
            + Account.IMAGE_URL + " TEXT, "
            + Account.PHONE_NUMBER + " TEXT, "
            + Account.COUNTRY_CODE + " TEXT, "
            + Account.TIMESTAMP + " INTEGER, "
            + Account.LATITUDE + " REAL, "
            + Account.LONGITUDE + " REAL , "
            + Account.TOKEN + " TEXT )";

    /**
     * Key-value store: the primary key on key allows one row per key. Writing an existing key with
     * a plain insert violates the constraint unless a conflict strategy such as replace is used.
     * The trailing semicolon is accepted because the string holds a single statement.
     */
    public final static String CREATE_REGISTRY_TABLE = " CREATE TABLE " + Registry.TABLENAME + " ( " + Registry.KEY + " TEXT  PRIMARY KEY , "
            + Registry.VALUE + " TEXT )" + ";";

    /**
     * Has no key or UNIQUE constraint, so inserting the same url and text twice stores two
     * identical rows.
     */
    public final static String CREATE_SUGGESTION_TABLE = " CREATE TABLE " + Suggestions.TABLENAME + " ( " + Suggestions.URL + " TEXT , "
            + Suggestions.TEXT + " TEXT)";

    /**
     * message_id is the primary key, so each message is stored once. When an insert omits
     * is_unread, payment_status or session_status, those columns start at 0. shopping_list_id and
     * checkout_id start as NULL. The same defaults appear in the ALTER strings, so upgraded and
     * freshly created tables hold matching values for rows inserted without them.
     */
    public static final String CREATE_CHAT_TABLE = "CREATE TABLE " + Chat.TABLENAME + " ( "
            + Chat.MESSAGE + " TEXT , "
            + Chat.DELIVERY_STATUS + " INTEGER , "
            + Chat.MESSAGE_ID + " TEXT PRIMARY KEY, "
            + Chat.MESSAGE_TYPE + " INTEGER , "
            + Chat.IS_UNREAD + " INTEGER DEFAULT 0, "
            + Chat.PAYMENT_STATUS + " INTEGER DEFAULT 0, "
            + Chat.SESSION_STATUS + " INTEGER DEFAULT 0, "
            + Chat.CONTENT_TYPE + " INTEGER , "
            + Chat.CARD_TYPE + " INTEGER , "
            + Chat.TIMESTAMP + " INTEGER , "
            + Chat.LATITUDE + " REAL,"
            + Chat.LONGITUDE + " REAL,"
            + Chat.USER_ID + " TEXT , "
            + Chat.SHOPPING_LIST_ID + " TEXT DEFAULT NULL , "
            + Chat.CHECKOUT_ID + " TEXT DEFAULT NULL , "
            + Chat.USER_URL + " TEXT , "
            + Chat.SESSION + " TEXT , "
            + Chat.IMAGE_URL_LOCAL + " TEXT , "
            + Chat.IMAGE_URL_SERVER + " TEXT , "
            + Chat.USER_NAME + " TEXT , "
            + Chat.USER_TYPE + " INTEGER ) ";

    /**
     * id is a TEXT primary key, so ids are compared as strings. shop_id and the three time columns
     * are INTEGER, while booking and data are free TEXT.
     */
    public static final String CREATE_RECOMMENDATION_TABLE = "CREATE TABLE " + Reccommendations.TABLENAME + " ( "
            + Reccommendations.ID + " TEXT PRIMARY KEY, "
            + Reccommendations.SHOP_ID + " INTEGER , "
            + Reccommendations.SHOP_NAME + " TEXT , "
            + Reccommendations.CONTENT + " TEXT , "
            + Reccommendations.BOOKING + " TEXT , "
            + Reccommendations.DATA + " TEXT,"
            + Reccommendations.AMOUNT + " INTEGER , "
            + Reccommendations.TYPE + " INTEGER , "
            + Reccommendations.DELIVERY_TIME + " INTEGER , "
            + Reccommendations.START_TIME + " INTEGER , "
            + Reccommendations.END_TIME + " INTEGER , "
            + Reccommendations.IMAGE + " TEXT )";


    /**
     * The composite UNIQUE(_id, type) lets one shop appear once per type. For example, rows ("42",
     * 1) and ("42", 2) can coexist, but a second ("42", 1) violates the constraint. _id on its own
     * carries no constraint.
     */
    public final static String CREATE_NEARBYSHOPS_TABLE = " CREATE TABLE " + NearbyShops.TABLENAME + " ( " + NearbyShops.NAME + " TEXT,"
            + NearbyShops.SEARCH_QUERY + " TEXT,"
            + NearbyShops.CAT_ID + " TEXT,"
            + NearbyShops.SUB_CATEGORIES + " TEXT,"
            + NearbyShops.DELIVERY_TIME + " TEXT,"
            + NearbyShops.TYPE + " INTEGER,"
            + NearbyShops.LIKE_COUNT + " INTEGER,"
            + NearbyShops.LIKE_STATUS + " INTEGER,"
            + NearbyShops.IMAGE_URL + " TEXT,"
            + NearbyShops.CATEGORY_URL + " TEXT,"
            + NearbyShops.ADDRESS + " TEXT,"
            + NearbyShops.DESCRIPTION + " TEXT,"
            + NearbyShops.LATITUDE + " REAL,"
            + NearbyShops.LONGITUDE + " REAL,"
            + NearbyShops._ID + " TEXT , UNIQUE("
            + NearbyShops._ID + "," + NearbyShops.TYPE + "))";


    /**
     * Has the same columns and the same composite UNIQUE(_id, type) as the nearbyshops table, kept
     * as a separate table. The columns are declared in a different order, which only matters to
     * code that reads cursor columns by position rather than by name.
     */
    public final static String CREATE_LIKED_SHOPS_TABLE = " CREATE TABLE " + LikedShops.TABLENAME + " ( " + LikedShops.NAME + " TEXT,"
            + LikedShops.SEARCH_QUERY + " TEXT,"
            + LikedShops.SUB_CATEGORIES + " TEXT,"
            + LikedShops.CAT_ID + " TEXT,"
            + LikedShops.DELIVERY_TIME + " INTEGER,"
            + LikedShops.TYPE + " INTEGER,"
            + LikedShops.LIKE_COUNT + " INTEGER,"
            + LikedShops.LIKE_STATUS + " INTEGER,"
            + LikedShops.IMAGE_URL + " TEXT,"
            + LikedShops.CATEGORY_URL + " TEXT,"
            + LikedShops.ADDRESS + " TEXT,"
            + LikedShops.DESCRIPTION + " TEXT,"
            + LikedShops.LATITUDE + " REAL,"
            + LikedShops.LONGITUDE + " REAL,"
            + LikedShops._ID + " TEXT , UNIQUE("
            + LikedShops._ID + "," + LikedShops.TYPE + "))";


    /**
     * An INTEGER PRIMARY KEY column is SQLite's alias for the rowid, so inserting without an id
     * makes SQLite assign the next integer.
     */
    public final static String CREATE_CATEGORY_TABLE = " CREATE TABLE " + Categories.TABLENAME + " ( " + Categories.ID + " INTEGER PRIMARY KEY, "
            + Categories.NAME + " TEXT , "
            + Categories.ICON_URL + " TEXT " + " )";

    /**
     * Unlike the categories table, the key here is TEXT, so it is not a rowid alias and no value
     * is auto-assigned. sub_categories is held in one TEXT column.
     */
    public final static String CREATE_RECOMMENDED_CATEGORY_TABLE = " CREATE TABLE " + RecommendedCategories.TABLENAME + " ( " + RecommendedCategories.ID + " TEXT PRIMARY KEY, "
            + RecommendedCategories.NAME + " TEXT , "
            + RecommendedCategories.ALIAS_NAME + " TEXT , "
            + RecommendedCategories.SUB_CATEGORIES + " TEXT , "
            + RecommendedCategories.ICON_URL + " TEXT " + " )";

    /**
     * id is a TEXT primary key. Rows inserted without is_read start at 0.
     */
    public static final String CREATE_OFFER_TABLE = "CREATE TABLE " + Offer.TABLENAME + " ( "
            + Offer.ID + " TEXT PRIMARY KEY, "
            + Offer.BUSINESS_ID + " INTEGER , "
            + Offer.IS_READ + " INTEGER DEFAULT 0, "
            + Offer.TITLE + " TEXT , "
            + Offer.BUSINESS_NAME + " TEXT , "
            + Offer.BUSINESS_IMAGE + " TEXT , "
            + Offer.CONDITION + " TEXT , "
            + Offer.START_TIME + " INTEGER , "
            + Offer.END_TIME + " INTEGER , "
            + Offer.IMAGE + " TEXT )";

    /**
     * delivery_date is declared with the same type and default as
     * ALTERTABLE_ORDERS_ADD_DELIVERY_DATE, so fresh and upgraded tables match.
     */
    public static final String CREATE_TABLE_ORDERS = "CREATE TABLE " + Orders.TABLENAME + " ( "
            + Orders.ID + " TEXT PRIMARY KEY,"
            + Orders.NAME + " TEXT,"
            + Orders.STATUS + " TEXT,"
            + Orders.IMAGE + " TEXT,"
            + Orders.TIMESTAMP + " INTEGER, "
            + Orders.CATEGORY_IMAGE_URL + " TEXT,"
            + Orders.DATA + " TEXT,"
            + Orders.DELIVERY_DATE + " TEXT DEFAULT NULL ,"
            + Orders.TYPE + " INTEGER, "
            + Orders.AMOUNT + " INTEGER)";

    /**
     * shop_id is the primary key, so the table holds at most one row per shop. All of a shop's
     * items sit in the single items TEXT column. status starts at 0 when an insert omits it.
     */
    public final static String CREATE_CART_TABLE = "CREATE TABLE " + Cart.TABLENAME + " ( "
            + Cart.SHOP_ID + " TEXT PRIMARY KEY, "
            + Cart.ID + " INTEGER , "
            + Cart.SHOP_NAME + " TEXT , "
            + Cart.AMOUNT + " INTEGER , "
            + Cart.STATUS + " INTEGER DEFAULT 0, "
            + Cart.ITEMS + " TEXT )";

    /**
     * request is a BLOB, so it stores raw bytes unchanged. UNIQUE(type, message_id) allows one
     * stored request per pair. For example, (1, "m7") and (2, "m7") can both exist, but a second
     * (1, "m7") conflicts.
     */
    public final static String CREATE_NETWORKRETRY_TABLE
            = " CREATE TABLE " + NetworkRetry.TABLENAME + " ( "
            + NetworkRetry.TYPE + " INTEGER , "
            + NetworkRetry.MESSAGE_ID + " TEXT , "
            + NetworkRetry.REQUEST + " BLOB , "
            + "UNIQUE( " + NetworkRetry.TYPE
            + "," + NetworkRetry.MESSAGE_ID
            + "));";

    /**
     * The sub_categories column is already in CREATE_NEARBYSHOPS_TABLE, so running this on a table
     * built from that statement fails with a duplicate-column error. It only applies to a
     * nearbyshops table created without the column. SQLite's ADD COLUMN adds one column per
     * statement, which is why each added column has its own string.
     */
    public final static String ALTERTABLE_ADD_SUB_CAT = "ALTER TABLE " + NearbyShops.TABLENAME +
            " ADD COLUMN " + NearbyShops.SUB_CATEGORIES + " TEXT "
            ;

    /**
     * Adds delivery_time as INTEGER. Existing rows read NULL, because no default is given.
     */
    public final static String ALTERTABLE_ADD_DEL_TIME = "ALTER TABLE " + NearbyShops.TABLENAME +
            " ADD COLUMN " + NearbyShops.DELIVERY_TIME + " INTEGER "
            ;

    /**
     * Because of DEFAULT NULL, rows that exist before the ALTER read delivery_date as NULL.
     */
    public static final String ALTERTABLE_ORDERS_ADD_DELIVERY_DATE = "ALTER TABLE " + Orders.TABLENAME +
            " ADD COLUMN " + Orders.DELIVERY_DATE + " TEXT DEFAULT NULL "
            ;


    /**
     * Adds session to chat. Rows that exist before the ALTER read NULL in this column.
     */
    public static final String ALTERTABLE_CHAT_ADD_SESSION = "ALTER TABLE " + Chat.TABLENAME +
            " ADD COLUMN " + Chat.SESSION + " TEXT "
            ;

    /**
     * SQLite fills the default into existing rows when the column is added, so older messages read
     * session_status as 0, the same value new inserts get.
     */
    public static final String ALTERTABLE_CHAT_ADD_SESSION_STATUS = "ALTER TABLE " + Chat.TABLENAME +
            " ADD COLUMN " + Chat.SESSION_STATUS + " INTEGER DEFAULT 0 "
            ;

    /**
     * Must run only against a chat table that lacks shopping_list_id. CREATE_CHAT_TABLE already
     * declares it, so running it on a fresh table fails.
     */
    public static final String ALTERTABLE_CHAT_SHOPPING_LIST_ID = "ALTER TABLE " + Chat.TABLENAME +
            " ADD COLUMN " + Chat.SHOPPING_LIST_ID + " TEXT DEFAULT NULL "
            ;

    /**
     * As with the other chat ALTERs, existing rows read NULL for checkout_id. The statement fails
     * if the column is already present.
     */
    public static final String ALTERTABLE_CHAT_ADD_CHECKOUT_ID = "ALTER TABLE " + Chat.TABLENAME
            +" ADD COLUMN " + Chat.CHECKOUT_ID + " TEXT DEFAULT NULL "
            ;

    /**
     * Column names and URIs for the account table. The string values, not the constant names, are
     * what appear in SQL.
     */
    public final static class Account {

        public static final String TABLENAME = "account";

        public static final String ID = "_id";

        public static final String NAME = "name";

        public static final String EMAIL = "email";

        public static final String ADDRESS = "address";

        public static final String IMAGE_URL = "image_url";

        public static final String LATITUDE = "latitude";

        public static final String LONGITUDE = "longitude";


        public static final String PHONE_NUMBER = "phone_number";

        public static final String COUNTRY_CODE = "country_code";

        public static final String TIMESTAMP = "timestamp";

        public static final String TOKEN = "token";

        /**
         * The path segment is the table name and the query carries notify=true.
         * CONTENT_URI_NO_NOTIFICATION differs only by notify=false. Uri.parse does not validate
         * the string, so a typo here would only show up when the URI is used.
         */
        public static final Uri CONTENT_URI =
                Uri.parse("content://to.lookup.lookupto.provider/" + TABLENAME + "?notify=true");

        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri
                .parse("content://to.lookup.lookupto.provider/" + TABLENAME + "?notify=false");
    }

    /**
     * Column names and URIs for the key-value registry table.
     */
    public final static class Registry {

        public static final String TABLENAME = "registry";

        public static final String KEY = "key";

        public static final String VALUE = "value";

        public static final Uri CONTENT_URI =
                Uri.parse("content://to.lookup.lookupto.provider/" + TABLENAME + "?notify=true");

        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri
                .parse("content://to.lookup.lookupto.provider/" + TABLENAME + "?notify=false");
    }

    /**
     * Column names and URIs for the suggestions table, which has only url and text.
     */
    public final static class Suggestions {

        public static final String TABLENAME = "suggestions";

        public static final String URL = "url";

        public static final String TEXT = "text";

        public static final Uri CONTENT_URI =
                Uri.parse("content://to.lookup.lookupto.provider/" + TABLENAME + "?notify=true");

        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri
                .parse("content://to.lookup.lookupto.provider/" + TABLENAME + "?notify=false");
    }

    /**
     * Implementing the Constants.DELIVERY_STATUS_TYPES interface makes that interface's constants
     * reachable through Chat by Java's inheritance of interface fields.
     */
    public final static class Chat implements Constants.DELIVERY_STATUS_TYPES {

        public static final String TABLENAME = "chat";
        public static final String MESSAGE = "message";
        public static final String MESSAGE_ID = "message_id";
        public static final String DELIVERY_STATUS = "delivery_status";
        public static final String MESSAGE_TYPE = "message_type";
        public static final String IS_UNREAD = "is_unread";
        public static final String PAYMENT_STATUS = "payment_status";
        public static final String SESSION_STATUS = "session_status";
        public static final String CONTENT_TYPE = "content_type";
        public static final String CARD_TYPE = "card_type";
        public static final String TIMESTAMP = "timestamp";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String USER_ID = "user_id";
        public static final String SHOPPING_LIST_ID = "shopping_list_id";
        public static final String CHECKOUT_ID = "checkout_id";
        public static final String USER_URL = "user_url";
        public static final String SESSION = "session";
        public static final String IMAGE_URL_LOCAL = "image_url_local";
        public static final String IMAGE_URL_SERVER = "image_url_server";
        public static final String USER_NAME = "user_name";
        public static final String USER_TYPE = "user_type";
        /**
         * unread_count and user are not columns in CREATE_CHAT_TABLE, so they exist only as name
         * strings here. Using them as a column in an insert against that table would fail.
         */
        public static final String UNREAD_COUNT = "unread_count";
        public static final String USER = "user";

        public static final Uri CONTENT_URI =
                Uri.parse("content://to.lookup.lookupto.provider/" + TABLENAME + "?notify=true");

        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri
                .parse("content://to.lookup.lookupto.provider/" + TABLENAME + "?notify=false");
    }

    /**
     * Column names and URIs for the offer table.
     */
    public final static class Offer {

        public static final String TABLENAME = "offer";
        public static final String ID = "id";
        public static final String BUSINESS_ID = "business_id";
        public static final String IS_READ = "is_read";
        public static final String TITLE = "title";
        public static final String BUSINESS_NAME = "business_name";
        /**
         * The column is named by the string value, business_images, not by the constant name. The
         * CREATE statement and every query use that plural value.
         */
        public static final String BUSINESS_IMAGE = "business_images";
        public static final String CONDITION = "condition";
        public static final String START_TIME = "start_time";
        public static final String END_TIME = "end_time";
        public static final String IMAGE = "image";

        public static final Uri CONTENT_URI =
                Uri.parse("content://to.lookup.lookupto.provider/" + TABLENAME + "?notify=true");

        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri
                .parse("content://to.lookup.lookupto.provider/" + TABLENAME + "?notify=false");
    }


    /**
     * The class name keeps its own spelling, while TABLENAME is "recommendations". SQL sees only
     * the string value.
     */
    public final static class Reccommendations {
        public static final String TABLENAME = "recommendations";
        public static final String ID = "id";
        public static final String SHOP_ID = "shop_id";
        public static final String SHOP_NAME = "shop_name";
        public static final String CONTENT = "content";
        public static final String BOOKING = "booking";
        public static final String DATA = "data";
        public static final String AMOUNT = "amount";
        public static final String TYPE = "type";
        public static final String DELIVERY_TIME = "delivery_time";
        public static final String START_TIME = "start_time";
        public static final String END_TIME = "end_time";
        public static final String IMAGE = "image";

        public static final Uri CONTENT_URI =
                Uri.parse("content://to.lookup.lookupto.provider/" + TABLENAME + "?notify=true");

        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri
                .parse("content://to.lookup.lookupto.provider/" + TABLENAME + "?notify=false");
    }

    /**
     * Column names and URIs for the nearbyshops table.
     */
    public final static class NearbyShops {
        public static final String TABLENAME = "nearbyshops";
        public static final String NAME = "name";
        public static final String CAT_ID = "cat_id";
        public static final String SUB_CATEGORIES = "sub_categories";
        public static final String DELIVERY_TIME = "delivery_time";
        public static final String SEARCH_QUERY = "search_query";
        public static final String TYPE = "type";
        public static final String LIKE_COUNT = "like_count";
        public static final String LIKE_STATUS = "like_status";
        public static final String IMAGE_URL = "image_url";
        public static final String CATEGORY_URL = "category_url";
        public static final String ADDRESS = "address";
        public static final String DESCRIPTION = "description";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String _ID = "_id";

        /**
         * distance is not declared in CREATE_NEARBYSHOPS_TABLE, so it is not a stored column of
         * this table.
         */
        public static final String DISTANCE = "distance";

        public static final Uri CONTENT_URI =
                Uri.parse("content://to.lookup.lookupto.provider/" + TABLENAME + "?notify=true");

        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri
                .parse("content://to.lookup.lookupto.provider/" + TABLENAME + "?notify=false");
    }

    /**
     * Mirrors NearbyShops field for field, including DISTANCE. Only TABLENAME and the URIs differ.
     */
    public final static class LikedShops {
        public static final String TABLENAME = "liked_shops";
        public static final String NAME = "name";
        public static final String CAT_ID = "cat_id";
        public static final String SUB_CATEGORIES = "sub_categories";
        public static final String DELIVERY_TIME = "delivery_time";
        public static final String SEARCH_QUERY = "search_query";
        public static final String TYPE = "type";
        public static final String LIKE_COUNT = "like_count";
        public static final String LIKE_STATUS = "like_status";
        public static final String IMAGE_URL = "image_url";
        public static final String CATEGORY_URL = "category_url";
        public static final String ADDRESS = "address";
        public static final String DESCRIPTION = "description";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String _ID = "_id";

        /**
         * As in NearbyShops, distance is not a column of the created table.
         */
        public static final String DISTANCE = "distance";

        public static final Uri CONTENT_URI =
                Uri.parse("content://to.lookup.lookupto.provider/" + TABLENAME + "?notify=true");

        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri
                .parse("content://to.lookup.lookupto.provider/" + TABLENAME + "?notify=false");
    }

    /**
     * Column names and URIs for the categories table, whose id is the rowid alias.
     */
    public final static class Categories {
        public static final String TABLENAME = "categories";
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String ICON_URL = "icon_url";

        public static final Uri CONTENT_URI =
                Uri.parse("content://to.lookup.lookupto.provider/" + TABLENAME + "?notify=true");

        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri
                .parse("content://to.lookup.lookupto.provider/" + TABLENAME + "?notify=false");
    }

    /**
     * Column names and URIs for the recommended_categories table.
     */
    public final static class RecommendedCategories {
        public static final String TABLENAME = "recommended_categories";
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String ALIAS_NAME = "alias_name";
        public static final String SUB_CATEGORIES = "sub_categories";
        public static final String ICON_URL = "icon_url";

        public static final Uri CONTENT_URI =
                Uri.parse("content://to.lookup.lookupto.provider/" + TABLENAME + "?notify=true");

        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri
                .parse("content://to.lookup.lookupto.provider/" + TABLENAME + "?notify=false");
    }

    /**
     * Column names and URIs for the orders table.
     */
    public final static class Orders {
        public static final String TABLENAME = "orders";
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String STATUS = "status";
        public static final String IMAGE = "image";
        public static final String TIMESTAMP = "timestamp";
        /**
         * The constant name differs from its value: the column is category_url, which is the name
         * the SQL uses.
         */
        public static final String CATEGORY_IMAGE_URL = "category_url";
        public static final String DATA = "data";
        public static final String TYPE = "type";
        public static final String DELIVERY_DATE = "delivery_date";
        public static final String AMOUNT = "amount";

        public static final Uri CONTENT_URI =
                Uri.parse("content://to.lookup.lookupto.provider/" + TABLENAME + "?notify=true");

        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri
                .parse("content://to.lookup.lookupto.provider/" + TABLENAME + "?notify=false");
    }

    /**
     * Column names and URIs for the cart table, keyed by shop_id.
     */
    public final static class Cart {
        public static final String TABLENAME = "cart";
        public static final String ID = "id";
        public static final String SHOP_ID = "shop_id";
        public static final String SHOP_NAME = "shop_name";
        public static final String AMOUNT = "amount";
        public static final String STATUS = "status";
        public static final String ITEMS = "items";

        public static final Uri CONTENT_URI =
                Uri.parse("content://to.lookup.lookupto.provider/" + TABLENAME + "?notify=true");

        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri
                .parse("content://to.lookup.lookupto.provider/" + TABLENAME + "?notify=false");
    }

    /**
     * Column names and URIs for the network_retry table. Its rows are identified by the type and
     * message_id pair, not by a single key.
     */
    public final static class NetworkRetry {

        public static final String TABLENAME = "network_retry";

        public static final String TYPE = "type";

        public static final String MESSAGE_ID = "message_id";

        public static final String REQUEST = "request";

        public static final Uri CONTENT_URI =
                Uri.parse("content://to.lookup.lookupto.provider/" + TABLENAME + "?notify=true");

        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri
                .parse("content://to.lookup.lookupto.provider/" + TABLENAME + "?notify=false");

    }

    public static Uri.Builder appendCustom(Uri.Builder builder) {
        return builder.appendQueryParameter("customquery",
                "true");
    }
}
