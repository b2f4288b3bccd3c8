/*
 * Shows stored suggestion texts as rows, each with a tinted round icon whose image Picasso loads
 * from the row's url column. Tapping a row copies its text into the entry field, puts the caret at
 * the end and records an analytics event. Every read goes through the single shared mCursor, and
 * each one first moves it to the row's position, because binds, clicks and deletes all move the
 * same cursor. changeCursor swaps in loader results, closes the old cursor and re-reads the column
 * indexes before the list is redrawn.
 */
package to.lookup.lookupto.views.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.R;
import to.lookup.lookupto.provider.Tables;
import to.lookup.lookupto.server.Analytics;
import to.lookup.lookupto.views.model.Category;
import to.lookup.lookupto.views.model.NavDrawerItem;
import to.lookup.lookupto.views.viewholder.ViewHolder;

public class SuggestionsListAdapter extends CustomCursorAdapter<ViewHolder> {

    private Context mContext;
    List<NavDrawerItem> data = Collections.emptyList();
    private LayoutInflater inflater;
    EditText mEntryText;

    Category mCategory = new Category();
    protected int INDEX_CONTENT= -1;
    protected int INDEX_CATEGORY_URL = -1;
    protected int INDEX_CATEGORY_ID = -1;
    /**
     * Null until the first load arrives, so getItemCount reports 0 rows; changeCursor replaces it
     * and closes the old one.
     */
    Cursor mCursor;

    /**
     * Callback with a single method that takes a text String.
     */
    public interface KeyClickListener {
        public void keyClickedIndex(String text);
    }

    public SuggestionsListAdapter(Context context, Cursor cursor,EditText entryText) {
        super(context,cursor);
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        mEntryText = entryText;
        // This class's mCursor hides super's, and the field initializers reset the indexes that
        // super's initCursorIndex set.
        mCursor = cursor;
        initCursorIndex(cursor);
    }

    /**
     * Deletes the stored suggestion of this row. The rows are the loader's cursor, so the list
     * changes when the loader hands over the new one.
     */
    public void delete(int position) {
        // Removes every stored row whose text equals this row's text, so duplicate suggestions all
        // go at once.
        mCursor.moveToPosition(position);
        mContext.getContentResolver().delete(Tables.Suggestions.CONTENT_URI, "text = ?", new String[]{mCursor.getString(INDEX_CONTENT)});
    }



    @Override

    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_suggestion_list, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (holder instanceof MyViewHolder) {
            // The cursor must be positioned before any column read, since other binds may have
            // moved it.
            mCursor.moveToPosition(position);
            MyViewHolder mHolder = (MyViewHolder) holder;
            mHolder.mTitle.setText(mCursor.getString(INDEX_CONTENT));
            // The icon background must be a GradientDrawable or the cast throws; the colour tints
            // that background, and Picasso sets the image on top of it.
            GradientDrawable drawable = (GradientDrawable) mHolder.mIcon.getBackground();
            drawable.setColor(getColor(position));
            Picasso.with(mContext).load(mCursor.getString(INDEX_CATEGORY_URL)).into(mHolder.mIcon);
            mHolder.mContainer.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position was captured at bind time, so the cursor is moved again here; if
                    // the data changed without a rebind, this reads whatever row now sits at that
                    // index.
                    mCursor.moveToPosition(position);
                    mEntryText.setText(mCursor.getString(INDEX_CONTENT));
                    // Selecting at the text's length leaves the caret after the last character.
                    mEntryText.setSelection(mCursor.getString(INDEX_CONTENT).length());
                    // Any exception thrown while reading account fields or recording the event is
                    // printed and dropped; the entry text is already set by then.
                    try {
                        HashMap<String, String> values = new HashMap<>();
                        values.put("name", ((LookupApplication)mContext.getApplicationContext()).getAccount().mName);
                        values.put("username", ((LookupApplication)mContext.getApplicationContext()).getAccount().userId);
                        values.put("Position", position+"");
                        values.put("Value", mCursor.getString(INDEX_CONTENT));
                        new Analytics(mContext).recordEvent(mContext, "Home screen", "Recommendation", values);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }


    private int getColor(int position) {
        int []androidColors = mContext.getResources().getIntArray(R.array.category_colors);
        // Colours repeat every 14 rows: position 16 uses entry 2 of the array, which is read from
        // resources on every bind.
        return androidColors[position % 14];
    }



    @Override
    public int getItemCount() {
        return mCursor!= null ? mCursor.getCount() : 0;
    }




    class MyViewHolder extends ViewHolder {
        TextView mTitle;
        ImageView mIcon;
        LinearLayout mContainer;

        public MyViewHolder(View itemView) {
            super(itemView);

            mTitle = (TextView) itemView.findViewById(R.id.suggestionText);
            mIcon = (ImageView) itemView.findViewById(R.id.imageCategory);
            mContainer = (LinearLayout) itemView.findViewById(R.id.suggestionContainer);
        }
    }

    @Override
    protected void initCursorIndex(Cursor cursor) {
        // A null or closed cursor leaves the earlier indexes untouched; a cursor without a text or
        // url column throws IllegalArgumentException.
        if (cursor != null && !cursor.isClosed()) {
            INDEX_CONTENT = cursor
                    .getColumnIndexOrThrow("text");
            INDEX_CATEGORY_URL = cursor
                    .getColumnIndexOrThrow("url");

        }
    }

    @Override
    public Boolean changeCursor(Cursor cursor) {
        // The same cursor instance is ignored and false is returned. Passing null closes the old
        // cursor, so the list shows 0 rows. Any other cursor replaces the old one, which is
        // closed, and triggers a full redraw.
        boolean isDataChanged =true;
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
}
