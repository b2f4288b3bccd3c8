/*
 * Owns the cursor and offers two ways to replace it. swapCursor hands the old cursor back to the
 * caller without closing it. changeCursor closes the old cursor itself. Both resolve the column
 * indexes again and refresh all rows.
 */
package to.lookup.lookupto.views.adapter;

import android.content.Context;
import android.database.Cursor;

import to.lookup.lookupto.views.viewholder.ViewHolder;

/**
 * Base adapter backed by a cursor. It keeps the cursor and initializes
 * its column indexes. Subclasses provide onBindViewHolder and
 * onCreateViewHolder, and implement the cursor initializer method
 * where all column indexes are resolved from the cursor object.
 */
public abstract class CustomCursorAdapter<T extends ViewHolder> extends RecyclerAdapter<T> {
    Cursor mCursor;
    Context mContext;

    protected CustomCursorAdapter(Context context, Cursor cursor) {
        super(context, true);
        mContext = context;
        mCursor = cursor;
        // This runs before any subclass field initializers. A subclass that gives its index fields
        // initial values has them reset after this call.
        initCursorIndex(cursor);
    }

    protected abstract void initCursorIndex(Cursor cursor);

    @Override
    public int getItemCount() {
        // A disabled adapter, or a null or closed cursor, shows no rows.
        return (mEnabled && (mCursor != null) && !mCursor.isClosed()) ? mCursor.getCount() : 0;
    }

    /**
     * Returns the replaced cursor, which the caller then owns and must close. It returns null when
     * the cursor is unchanged or none was set before.
     */
    public Cursor swapCursor(Cursor cursor) {
        Cursor oldCursor = null;
        boolean isDataChanged = true;

        if (mCursor != null) {
            isDataChanged = !mCursor.equals(cursor);
        }

        if (isDataChanged) {
            oldCursor = mCursor;
            mCursor = cursor;

            initCursorIndex(cursor);
            notifyDataSetChanged();
        }

        return oldCursor;
    }

    public Boolean changeCursor(Cursor cursor) {
        boolean isDataChanged = true;

        if (mCursor != null) {
            isDataChanged = !mCursor.equals(cursor);

            if (isDataChanged) {
                mCursor.close();
            }
        }

        if (isDataChanged) {
            mCursor = cursor;
            initCursorIndex(cursor);
            notifyDataSetChanged();
        }

        return isDataChanged;
    }

    protected Cursor getCursor() {
        return mCursor;
    }

    /**
     * Moves the shared cursor, so any later read from it, in any row, sees this position.
     */
    protected Cursor getCursor(int position) {
        mCursor.moveToPosition(position);
        return mCursor;
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so a row's id changes whenever rows are added or removed above
        // it.
        return position;
    }
}
