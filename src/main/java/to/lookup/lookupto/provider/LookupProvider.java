/*
 * Every operation finds its table through getTable, which takes the first path segment and accepts
 * it only if it is in TABLES; a custom query is the one path that skips it. Writes then go through
 * notifyChange, which honours the notify parameter. Query cursors register for the URI they were
 * made with, so a notifying write to that URI reaches them.
 */
package to.lookup.lookupto.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

import to.lookup.lookupto.constants.Constants;
import to.lookup.lookupto.utils.L;

/**
 * Serves every table of the local database under content://to.lookup.lookupto.provider/<table>.
 * A URI with notify=false changes rows without telling observers; with customquery=true a query
 * runs its selection as one whole SQL statement. Inserts replace a row that has the same key.
 */
public class LookupProvider extends ContentProvider {

    /**
     * A new table needs its name here and its CREATE statement in DatabaseHelper.
     */
    private static final List<String> TABLES = Arrays.asList(Tables.Account.TABLENAME,
            Tables.Registry.TABLENAME, Tables.Suggestions.TABLENAME, Tables.Chat.TABLENAME,
            Tables.Offer.TABLENAME, Tables.Reccommendations.TABLENAME, Tables.NearbyShops.TABLENAME,
            Tables.LikedShops.TABLENAME, Tables.Categories.TABLENAME,
            Tables.RecommendedCategories.TABLENAME, Tables.Orders.TABLENAME, Tables.Cart.TABLENAME,
            Tables.NetworkRetry.TABLENAME);

    private DatabaseHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        Cursor cursor;
        // The selection is run as given, with selectionArgs for its ? marks; projection, sortOrder
        // and the path's table are neither used nor checked.
        if ("true".equals(uri.getQueryParameter(Constants.PARAMETER_CUSTOMQUERY))) {
            cursor = db.rawQuery(selection, selectionArgs);
        } else {
            cursor = db.query(getTable(uri), projection, selection, selectionArgs, null, null, sortOrder);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Always a directory type, even for a URI ending in a row id.
        return "vnd.android.cursor.dir/vnd." + Constants.AUTHORITY + "." + getTable(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // CONFLICT_REPLACE deletes a row that clashes on a unique or primary key and then inserts,
        // so resending a row overwrites it; -1 means nothing was stored and no one is notified.
        long rowId = mHelper.getWritableDatabase().insertWithOnConflict(getTable(uri), null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        if (rowId == -1) {
            return null;
        }
        notifyChange(uri);
        // getTable reads only the first segment, so the returned <table>/<rowId> URI still maps to
        // the same table.
        return ContentUris.withAppendedId(uri, rowId);
    }

    /**
     * All rows go in one transaction; the count is of the rows stored.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String table = getTable(uri);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            // A row that fails gives -1 and is skipped while the rest still commit; an exception
            // instead ends the transaction without success and undoes every row.
            for (ContentValues value : values) {
                if (db.insertWithOnConflict(table, null, value, SQLiteDatabase.CONFLICT_REPLACE) != -1) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // One notification for the whole batch; an empty array stores nothing and notifies no one.
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().update(getTable(uri), values, selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().delete(getTable(uri), selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    private static String getTable(Uri uri) {
        // A path <table>/42 names <table>; an empty path gives null, which fails the check.
        String table = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
        if (!TABLES.contains(table)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    private void notifyChange(Uri uri) {
        // Only the literal false stops it; no parameter, or False, still notifies, since equals is
        // case-sensitive.
        if (!"false".equals(uri.getQueryParameter(Constants.PARAMETER_NOTIFY))) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    /**
     * Creates the tables with the Tables statements. An upgrade runs every CREATE and ALTER again,
     * each alone, so a table or column that an older version lacked is added and the ones already
     * there are kept.
     */
    static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * A new install runs only these, never the ALTERs, so each CREATE must already hold every
         * column the ALTERs add.
         */
        static final String[] CREATE_STATEMENTS = {Tables.CREATE_ACCOUNT_TABLE,
                Tables.CREATE_REGISTRY_TABLE, Tables.CREATE_SUGGESTION_TABLE, Tables.CREATE_CHAT_TABLE,
                Tables.CREATE_RECOMMENDATION_TABLE, Tables.CREATE_NEARBYSHOPS_TABLE,
                Tables.CREATE_LIKED_SHOPS_TABLE, Tables.CREATE_CATEGORY_TABLE,
                Tables.CREATE_RECOMMENDED_CATEGORY_TABLE, Tables.CREATE_OFFER_TABLE,
                Tables.CREATE_TABLE_ORDERS, Tables.CREATE_CART_TABLE, Tables.CREATE_NETWORKRETRY_TABLE};

        /**
         * Adding a column needs an entry here, the column in its CREATE statement and a higher
         * DATABASE_VERSION, since onUpgrade runs only when the version rises.
         */
        static final String[] ALTER_STATEMENTS = {Tables.ALTERTABLE_ADD_SUB_CAT,
                Tables.ALTERTABLE_ADD_DEL_TIME, Tables.ALTERTABLE_ORDERS_ADD_DELIVERY_DATE,
                Tables.ALTERTABLE_CHAT_ADD_SESSION, Tables.ALTERTABLE_CHAT_ADD_SESSION_STATUS,
                Tables.ALTERTABLE_CHAT_SHOPPING_LIST_ID, Tables.ALTERTABLE_CHAT_ADD_CHECKOUT_ID};

        DatabaseHelper(Context context) {
            super(context, Constants.DATABASE_NAME, null, Constants.DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String statement : CREATE_STATEMENTS) {
                db.execSQL(statement);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The versions are not consulted; CREATEs come first, so a table created now exists
            // before its ALTERs are tried.
            for (String statement : CREATE_STATEMENTS) {
                execIfMissing(db, statement);
            }
            for (String statement : ALTER_STATEMENTS) {
                execIfMissing(db, statement);
            }
        }

        /**
         * A table that exists already or a column added already makes SQLite refuse the statement;
         * that refusal is logged and skipped.
         */
        private static void execIfMissing(SQLiteDatabase db, String statement) {
            try {
                db.execSQL(statement);
            } catch (SQLException e) {
                // Any SQLException is caught, a syntax error included, and shows only in this
                // debug log.
                L.d("DatabaseHelper", "kept as it is: " + e.getMessage());
            }
        }
    }
}
