/*
 * Lists the recommended categories held in a cursor, each row showing a name and an icon loaded by
 * URL. Tapping a row records an analytics event and opens NearByActivity with a 1-based row
 * number. The class keeps its own cursor field alongside the base's. Its changeCursor and
 * getItemCount use this field, so cursor updates must go through changeCursor, not swapCursor.
 * Column indexes are resolved again after construction, because the field initializers run after
 * the base constructor.
 */
package to.lookup.lookupto.views.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.R;
import to.lookup.lookupto.provider.Tables;
import to.lookup.lookupto.server.Analytics;
import to.lookup.lookupto.views.activity.NearByActivity;
import to.lookup.lookupto.views.model.Category;
import to.lookup.lookupto.views.model.NavDrawerItem;
import to.lookup.lookupto.views.viewholder.ViewHolder;

public class CategoryAdapter extends CustomCursorAdapter<ViewHolder> {
    List<NavDrawerItem> data = Collections.emptyList();
    /**
     * One shared instance that getSelectedCatgory overwrites on every call, so a result held from
     * an earlier call changes too.
     */
    Category mCategory = new Category();
    private LayoutInflater inflater;
    /**
     * This field hides the base class's mCursor. The constructor sets it, and changeCursor replaces
     * it.
     */
    Cursor mCursor;
    /**
     * Each index is -1 until initCursorIndex finds the column.
     */
    protected int INDEX_CATEGORY_NAME = -1;
    protected int INDEX_CATEGORY_URL = -1;
    protected int INDEX_CATEGORY_ID = -1;
    private Context mContext;
    public CategoryAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        // The field initializers reset the indexes that super's initCursorIndex set.
        mCursor = cursor;
        initCursorIndex(cursor);
    }

    /**
     * Deletes the stored category of this row. The rows are the loader's cursor, so the list
     * changes when the loader hands over the new one.
     */
    public void delete(int position) {
        // Looks up the row's id through getSelectedCatgory, which moves the cursor, and deletes by
        // that id.
        mContext.getContentResolver().delete(Tables.RecommendedCategories.CONTENT_URI, "id = ?", new String[]{getSelectedCatgory(position).mId});
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_category, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if (holder instanceof MyViewHolder) {
            // The cursor must be moved before any column is read. position must be below the
            // cursor's count.
            mCursor.moveToPosition(position);
            final MyViewHolder mHolder = (MyViewHolder) holder;
            mHolder.mTitle.setText(mCursor.getString(INDEX_CATEGORY_NAME));
            Picasso.with(mContext).load(mCursor.getString(INDEX_CATEGORY_URL)).into(mHolder.mIcon);
            mHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        HashMap<String, String> values = new HashMap<String, String>();
                        values.put("name", ((LookupApplication) mContext.getApplicationContext()).getAccount().mName);
                        values.put("username", ((LookupApplication) mContext.getApplicationContext()).getAccount().userId);
                        // The logged position is 0-based, while the extra passed below is 1-based.
                        values.put("Position", "" + position);
                        new Analytics(mContext).recordEvent(mContext, "Recommendation", "Category", values);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Intent i = new Intent(mContext, NearByActivity.class);
                    // For example, the first row (position 0) passes 1 under "values".
                    i.putExtra("values", (position + 1));
                    mContext.startActivity(i);
                }
            });
        }
    }

    /**
     * Cycles through 14 colors. For example, position 15 gives index 1, so the array needs at
     * least 14 entries.
     */
    private int getColor(int position) {
        int[] androidColors = mContext.getResources().getIntArray(R.array.category_colors);
        return androidColors[position % 14];
    }

    @Override
    public int getItemCount() {
        // Counts this class's own cursor, so it does not check mEnabled or whether the cursor is
        // closed, unlike the base version.
        return (mCursor != null) ? mCursor.getCount() : 0;
    }

    @Override
    protected void initCursorIndex(Cursor cursor) {
        // A missing column makes getColumnIndexOrThrow throw. A null or closed cursor keeps the
        // previous indexes.
        if ((cursor != null) && !cursor.isClosed()) {
            INDEX_CATEGORY_NAME = cursor.getColumnIndexOrThrow("alias_name");
            INDEX_CATEGORY_URL = cursor.getColumnIndexOrThrow("icon_url");
            INDEX_CATEGORY_ID = cursor.getColumnIndexOrThrow("id");

        }
    }

    class MyViewHolder extends ViewHolder {
        TextView mTitle;
        ImageView mIcon;
        TextView mShopCount;

        public MyViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.titleCategoryName);
            mIcon = (ImageView) itemView.findViewById(R.id.imageCategoryType);
            mShopCount = (TextView) itemView.findViewById(R.id.textShopsCount);
        }
    }

    @Override
    public Boolean changeCursor(Cursor cursor) {
        boolean isDataChanged = true;

        if (mCursor != null) {
            // Passing the same cursor again returns false and neither closes nor refreshes
            // anything.
            isDataChanged = !mCursor.equals(cursor);

            if (isDataChanged) {
                // The old cursor is closed here, so callers must not use it afterwards. A null
                // argument closes the old one and leaves 0 rows.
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

    public Category getSelectedCatgory(int position) {
        // Moves the shared cursor and copies the three columns into mCategory.
        mCursor.moveToPosition(position);
        mCategory.mId = mCursor.getString(INDEX_CATEGORY_ID);
        mCategory.mName = mCursor.getString(INDEX_CATEGORY_NAME);
        mCategory.mUrl = mCursor.getString(INDEX_CATEGORY_URL);
        return mCategory;
    }
}
