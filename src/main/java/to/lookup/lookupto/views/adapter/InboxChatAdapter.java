/*
 * Binds inbox conversation rows from a database cursor into a RecyclerView, one row per cursor
 * position. Column positions are looked up by name once per cursor in initCursorIndex and kept in
 * the INDEX_ fields, so the constructor and changeCursor run that lookup before any bind reads a
 * row. Each bind moves the shared cursor to its position, then fills the avatar, a preview of the
 * last message chosen by content type, the name, an unread badge and a relative time. Tapping the
 * row or its avatar opens ChatThreadActivity with that row's user id, name and image URL.
 */
package to.lookup.lookupto.views.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import to.lookup.lookupto.R;
import to.lookup.lookupto.views.activity.ChatThreadActivity;
import to.lookup.lookupto.views.customview.RoundedTransformation;
import to.lookup.lookupto.views.model.NavDrawerItem;
import to.lookup.lookupto.views.viewholder.ViewHolder;

public class InboxChatAdapter extends CustomCursorAdapter<ViewHolder> {
    public List<NavDrawerItem> data = Collections.emptyList();
    /**
     * Column positions in the current cursor; each stays -1 until initCursorIndex sees an open
     * cursor.
     */
    protected int INDEX_CATEGORY = -1;
    protected int INDEX_LAT = -1;
    protected int INDEX_LONG = -1;
    protected int INDEX_MESSAGE_COUNT = -1;
    protected int INDEX_SHOP_ID = -1;
    protected int INDEX_CONTENT = -1;
    protected int INDEX_TIME = -1;
    protected int INDEX_CHAT_STATUS = -1;
    protected int INDEX_CONTENT_TYPE = -1;
    protected int INDEX_SHOP_IMAGE = -1;
    protected int INDEX_SHOP_NAME = -1;
    private LayoutInflater inflater;
    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    private Context mContext;

    public InboxChatAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        this.mCursor = cursor;
        initCursorIndex(cursor);
    }

    @Override
    public Boolean changeCursor(Cursor cursor) {

        // With no current cursor, any new one counts as a change. Passing an equal cursor again
        // returns false and leaves everything alone. A different one, or null, closes the old
        // cursor before swapping, so callers must not keep using the old cursor. Example:
        // changeCursor(null) closes the old cursor, skips the index lookup, and getItemCount then
        // reports 0.
        boolean isDataChanged = true;
        if (mCursor != null) {

            isDataChanged = (!mCursor.equals(cursor)) ? true : false;

            if (isDataChanged) {
                mCursor.close();
            }
        }
        if (isDataChanged) {
            mCursor = cursor;
            initCursorIndex(cursor);
            this.notifyDataSetChanged();
        }
        return isDataChanged;
    }

    /**
     * Removes from data, not from the cursor that drives the rows; data must first hold a mutable
     * list, since the default empty list throws on remove.
     */
    public void delete(int position) {//removes the row
        data.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.inbox_row, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // All rows share one cursor, so it must be repositioned before every read.
        mCursor.moveToPosition(position);
        if (holder instanceof MyViewHolder) {
            final MyViewHolder holderItem = (MyViewHolder) holder;
            if (mCursor.getString(INDEX_SHOP_IMAGE) != null && !mCursor.getString(INDEX_SHOP_IMAGE).isEmpty()) {
                Picasso.with(mContext)
                        .load(mCursor.getString(INDEX_SHOP_IMAGE))
                        .placeholder(R.drawable.avatar_contact)
                        .error(R.drawable.avatar_contact)
                        .transform(new RoundedTransformation())
                        .resizeDimen(R.dimen.small_avatar_size, R.dimen.small_avatar_size)
                        .centerCrop()
                        .into(holderItem.icon);
            } else {
                try {
                    // no image: show the first letter of the name in a colored circle
                    if (mCursor.getString(INDEX_SHOP_NAME) != null) {
                        // The name is trimmed first so leading spaces do not become the initial.
                        // An empty trimmed name makes substring throw; the catch swallows that and
                        // leaves the icon unchanged. The color is derived from the letter, so
                        // names with the same initial get the same color.
                        TextDrawable drawableCircle = TextDrawable.builder().buildRound(mCursor.getString(INDEX_SHOP_NAME).trim().substring(0, 1),
                                mColorGenerator.getColor(mCursor.getString(INDEX_SHOP_NAME).trim().substring(0, 1)));
                        holderItem.icon.setImageDrawable(drawableCircle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // content_type must hold an integer string or parseInt throws. 1 shows Image, 0 or -1
            // shows the message text, 2 shows Location and 3 shows Order; any other value sets no
            // text here.
            if (Integer.parseInt(mCursor.getString(INDEX_CONTENT_TYPE)) == 1) {
                holderItem.messageText.setText("Image");
            } else if (Integer.parseInt(mCursor.getString(INDEX_CONTENT_TYPE)) == 0 ||
                    Integer.parseInt(mCursor.getString(INDEX_CONTENT_TYPE)) == -1) {
                holderItem.messageText.setText(mCursor.getString(INDEX_CONTENT));
            } else if (Integer.parseInt(mCursor.getString(INDEX_CONTENT_TYPE)) == 2) {
                holderItem.messageText.setText("Location");
            } else if (Integer.parseInt(mCursor.getString(INDEX_CONTENT_TYPE)) == 3) {
                holderItem.messageText.setText("Order");
            }

            if (mCursor.getString(INDEX_SHOP_NAME) != null) {
                holderItem.name.setText(mCursor.getString(INDEX_SHOP_NAME));
            }

            // unread_count must also parse as an integer. A value such as 3 shows the badge with
            // the text 3, while 0 hides it with GONE so it takes no space.
            if (Integer.parseInt(mCursor.getString(INDEX_MESSAGE_COUNT)) != 0) {
                holderItem.messageCount.setVisibility(View.VISIBLE);
                holderItem.messageCount.setText(mCursor.getString(INDEX_MESSAGE_COUNT));
            } else {
                holderItem.messageCount.setVisibility(View.GONE);
            }

            setTime(mCursor.getLong(INDEX_TIME), holderItem.date);
            holderItem.mContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs later, after other binds have moved the cursor, so it
                    // repositions to the position captured at bind time before reading the row.
                    mCursor.moveToPosition(position);
                    Intent intent = new Intent(mContext, ChatThreadActivity.class);
                    Bundle b = new Bundle();
                    b.putString("shopId", mCursor.getString(INDEX_SHOP_ID));
                    b.putString("shopName", mCursor.getString(INDEX_SHOP_NAME));
                    b.putString("shopImage", mCursor.getString(INDEX_SHOP_IMAGE));
                    intent.putExtra("values", b);
                    mContext.startActivity(intent);
                }
            });
            // Same action as the row click, so tapping the avatar, which has its own listener,
            // still opens the chat.
            holderItem.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCursor.moveToPosition(position);
                    Intent intent = new Intent(mContext, ChatThreadActivity.class);
                    Bundle b = new Bundle();
                    b.putString("shopId", mCursor.getString(INDEX_SHOP_ID));
                    b.putString("shopName", mCursor.getString(INDEX_SHOP_NAME));
                    b.putString("shopImage", mCursor.getString(INDEX_SHOP_IMAGE));
                    intent.putExtra("values", b);
                    mContext.startActivity(intent);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // A missing or closed cursor counts as empty, so the list shows no rows instead of reading
        // from it.
        return (mCursor == null || mCursor.isClosed()) ? 0 : mCursor.getCount();
    }

    @Override
    protected void initCursorIndex(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException if the query lacks any of these
        // ten columns. A null or closed cursor leaves the previous indexes in place.
        if (cursor != null && !cursor.isClosed()) {
            INDEX_CONTENT = cursor.getColumnIndexOrThrow("message");
            INDEX_CONTENT_TYPE = cursor.getColumnIndexOrThrow("content_type");
            INDEX_TIME = cursor.getColumnIndexOrThrow("timestamp");
            INDEX_CHAT_STATUS = cursor.getColumnIndexOrThrow("delivery_status");
            INDEX_SHOP_NAME = cursor.getColumnIndexOrThrow("user_name");
            INDEX_SHOP_IMAGE = cursor.getColumnIndexOrThrow("user_url");
            INDEX_SHOP_ID = cursor.getColumnIndexOrThrow("user_id");
            INDEX_MESSAGE_COUNT = cursor.getColumnIndexOrThrow("unread_count");
            INDEX_LAT = cursor.getColumnIndexOrThrow("latitude");
            INDEX_LONG = cursor.getColumnIndexOrThrow("longitude");
        }
    }

    /**
     * Picks a label from the whole 24-hour periods elapsed since pDate. Both now and pDate are
     * formatted in GMT to whole seconds and parsed back, so milliseconds drop out. Example: 30
     * hours ago gives 1 and YESTERDAY, and 50 hours ago gives 2 and a yyyy/MM/dd date. Anything
     * under 24 hours, or in the future, gives an hh:mm a time. The shown date and time use the
     * device's default time zone.
     */
    private void setTime(long pDate, TextView time) {
        Date date = new Date(pDate);
        DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        DateFormat formatter2 = new SimpleDateFormat("yyyy/MM/dd");
        DateFormat formatter3 = new SimpleDateFormat("hh:mm a");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        String dateFormatted = formatter.format(date);


        Calendar c = Calendar.getInstance();
        String formattedDate = formatter.format(c.getTime());

        try {
            Date date1 = formatter.parse(formattedDate);
            Date date2 = formatter.parse(dateFormatted);
            long diff = date1.getTime() - date2.getTime();

            int diffDays = (int) (diff / (24 * 60 * 60 * 1000));
            if (diffDays > 0) {
                if (diffDays == 1) {
                    time.setText("YESTERDAY");
                } else {
                    time.setText(formatter2.format(date));

                }
            } else {
                time.setText(formatter3.format(date));

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up the inbox_row views once per holder, so binding does not search the view tree
     * again.
     */
    class MyViewHolder extends ViewHolder {

        TextView name, messageText, date, messageCount;
        RelativeLayout mContainer;
        ImageView icon, delivery, reservation;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.ibr_contact_name);
            mContainer = (RelativeLayout) itemView.findViewById(R.id.containerLayout);
            messageText = (TextView) itemView.findViewById(R.id.ibr_msg_text);
            date = (TextView) itemView.findViewById(R.id.ibr_date);
            messageCount = (TextView) itemView.findViewById(R.id.ibr_message_count);
            icon = (ImageView) itemView.findViewById(R.id.ibr_contact_photo);
            delivery = (ImageView) itemView.findViewById(R.id.ibr_delivery_indicator);
            reservation = (ImageView) itemView.findViewById(R.id.ibr_reservation_indicator);
        }
    }
}
