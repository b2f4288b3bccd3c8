/*
 * Shows stored offer rows from a cursor as cards, listing the last cursor row first. changeCursor
 * swaps in a new cursor, closes the old one and re-reads column indexes through initCursorIndex.
 * Every other method reads rows by moving that one shared cursor to the reversed position. Each
 * card shows the offer image, texts, shop name and a countdown built by getTimeDifference. Its
 * share button sends the offer description to a chooser, and its get-now button opens
 * ChatThreadActivity with the shop details, while delete removes an offer through the content
 * resolver.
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
import android.widget.TextView;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.R;
import to.lookup.lookupto.provider.Tables;
import to.lookup.lookupto.views.activity.ChatThreadActivity;
import to.lookup.lookupto.views.model.NavDrawerItem;
import to.lookup.lookupto.views.viewholder.ViewHolder;

/**
 * Adapter class for Notification Adapter.
 */
public class NotificationAdapter extends CustomCursorAdapter<ViewHolder> {

    List<NavDrawerItem> data = Collections.emptyList();
    /**
     * Column positions in the current cursor; they stay -1 until initCursorIndex runs on an open
     * cursor, and every bind and click reads columns through them.
     */
    protected int INDEX_SHOP_NAME = -1;
    protected int INDEX_SHOP_URL = -1;
    protected int INDEX_SHOP_ID = -1;
    protected int INDEX_OFFER_DESCRIPTION = -1;
    protected int INDEX_OFFER_ID = -1;
    protected int INDEX_OFFER_TITTLE = -1;
    protected int INDEX_OFFER_IMAGE = -1;
    protected int INDEX_OFFER_END_TIME = -1;
    protected int INDEX_OFFER_START_TIME = -1;
    private LayoutInflater inflater;
    private Context mContext;
    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
/**
 * Constructor for Notification Adapter.
 */
    public NotificationAdapter(Context context, Cursor c) {
        super(context, c);
        mContext = context;
        // One inflater is created from the constructor's context and reused for every card.
        inflater = LayoutInflater.from(context);
        data = data;
    }
/**
 * Method to delete the stored offer shown at this position. The rows are the loader's cursor, so
 * the list changes when the loader hands over the new one.
 */
    public void delete(int position) {
        // List positions run backwards over the cursor, as in onBindViewHolder: with 5 rows,
        // position 0 is row 4 and position 4 is row 0. The id read from that row selects the Offer
        // rows whose id matches.
        mCursor.moveToPosition(mCursor.getCount() - position - 1);
        mContext.getContentResolver().delete(Tables.Offer.CONTENT_URI, "id = ?", new String[]{mCursor.getString(INDEX_OFFER_ID)});
    }
/**
 * Method to create ViewHolder.
 */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every card uses the same offer layout whatever the viewType, and it is not attached to
        // the parent yet.
        View view = inflater.inflate(R.layout.cards_offer_push, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    /**
     * We populate the ViewHolder with data from the Cursor, read in reverse order, and set the click listeners
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        MyViewHolder mHolder = (MyViewHolder) holder;
        // Same reversal as delete: with a count of 3, position 0 binds cursor row 2.
        final int tempPosition = mCursor.getCount() - position - 1;

        if (holder instanceof MyViewHolder) {

            // The cursor is shared by all cards, so it must be moved to this row before any column
            // is read.
            mCursor.moveToPosition(tempPosition);

            // A null or empty image URL hides the image view; otherwise Picasso loads it, with the
            // contact avatar shown while loading and on error.
            if (mCursor.getString(INDEX_OFFER_IMAGE) != null && !mCursor.getString(INDEX_OFFER_IMAGE).isEmpty()) {
                Picasso.with(mContext).load(mCursor.getString(INDEX_OFFER_IMAGE)).placeholder(R.drawable.avatar_contact)
                        .error(R.drawable.avatar_contact).into(mHolder.OfferImage);
                mHolder.OfferImage.setVisibility(View.VISIBLE);
            } else {
                mHolder.OfferImage.setVisibility(View.GONE);
            }
            mHolder.descriptionText.setText(mCursor.getString(INDEX_OFFER_DESCRIPTION));
            mHolder.tittle.setText(mCursor.getString(INDEX_OFFER_TITTLE));
            mHolder.name.setText(mCursor.getString(INDEX_SHOP_NAME));
            // end_time is stored as text and must parse as a whole number, which getTimeDifference
            // treats as epoch milliseconds.
            mHolder.expiresText.setText(getTimeDifference(Long.valueOf(mCursor.getString(INDEX_OFFER_END_TIME))));
        }

        mHolder.mShare.setOnClickListener(new View.OnClickListener() {
            // The reversed row is kept for the click, because by then the shared cursor may sit on
            // whichever row was bound last.
            final int clicktemppostion = tempPosition;

            @Override
            public void onClick(View v) {
                mCursor.moveToPosition(clicktemppostion);

                try {

                    HashMap<String, String> values = new HashMap<>();
                    values.put("name", ((LookupApplication) mContext.getApplicationContext()).getAccount().mName);
                    values.put("username", ((LookupApplication) mContext.getApplicationContext()).getAccount().userId);
                    values.put("Click from", "Offer notification");
                    values.put("Shop name", mCursor.getString(INDEX_SHOP_NAME));
                } catch (Exception e) {

                    e.printStackTrace();
                }

                try {

                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    // The shared text is the offer description, a space, then the share_offer
                    // string resource.
                    String shareBody = mCursor.getString(INDEX_OFFER_DESCRIPTION) + " " + mContext.getResources().getString(R.string.share_offer);

                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Lookup Offer");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    mContext.startActivity(Intent.createChooser(sharingIntent, "Share via"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mHolder.mGetNow.setOnClickListener(new View.OnClickListener() {
            final int clicktemppostion = tempPosition;

            @Override
            public void onClick(View v) {
                mCursor.moveToPosition(clicktemppostion);

                try {
                    HashMap<String, String> values = new HashMap<>();
                    values.put("name", ((LookupApplication) mContext.getApplicationContext()).getAccount().mName);
                    values.put("username", ((LookupApplication) mContext.getApplicationContext()).getAccount().userId);
                    values.put("Click from", "Offer notification");
                    values.put("Shop name", mCursor.getString(INDEX_SHOP_NAME));
                } catch (Exception e) {

                    e.printStackTrace();
                }

                // The chat screen gets its shop details inside one Bundle stored under the
                // "values" extra.
                Intent intent = new Intent(mContext, ChatThreadActivity.class);
                Bundle b = new Bundle();

                b.putString("shopId", mCursor.getString(INDEX_SHOP_ID));
                b.putString("shopName", mCursor.getString(INDEX_SHOP_NAME));
                b.putString("shopImage", mCursor.getString(INDEX_SHOP_URL));
                // For a description of 10% off, offerText becomes the info_offer string, then :
                // "10% off" with the quotes kept.
                b.putString("offerText", mContext.getResources().getString(R.string.info_offer) + " : " + "\"" + mCursor.getString(INDEX_OFFER_DESCRIPTION) + "\"");
                intent.putExtra("values", b);
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // With no cursor set the list shows no cards.
        return mCursor != null ? mCursor.getCount() : 0;
    }
/**
 * Method to initCursorIndex.
 */
    @Override
    protected void initCursorIndex(Cursor cursor) {

        // A null or closed cursor leaves the previous indexes in place; changeCursor passes null
        // through here when clearing the list.
        if (cursor == null || cursor.isClosed()) {
            return;
        }
        // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing, so the
        // cursor's projection must include all nine names. The card description comes from the
        // "condition" column.
        INDEX_OFFER_ID = cursor.getColumnIndexOrThrow("id");
        INDEX_OFFER_TITTLE = cursor.getColumnIndexOrThrow("title");
        INDEX_OFFER_IMAGE = cursor.getColumnIndexOrThrow("image");
        INDEX_OFFER_START_TIME = cursor.getColumnIndexOrThrow("start_time");
        INDEX_OFFER_END_TIME = cursor.getColumnIndexOrThrow("end_time");
        INDEX_OFFER_DESCRIPTION = cursor.getColumnIndexOrThrow("condition");
        INDEX_SHOP_ID = cursor.getColumnIndexOrThrow("business_id");
        INDEX_SHOP_NAME = cursor.getColumnIndexOrThrow("business_name");
        INDEX_SHOP_URL = cursor.getColumnIndexOrThrow("business_images");
    }
/**
 * Method to changeCursor.
 */
    @Override
    public Boolean changeCursor(Cursor cursor) {
        boolean isDataChanged = true;

        // Handing back the cursor already held changes nothing and returns false, so it is not
        // closed while still in use.
        if (mCursor != null) {
            if (!mCursor.equals(cursor)) {
                isDataChanged = true;
            } else {
                isDataChanged = false;
            }
            if (isDataChanged) {
                mCursor.close();
            }
        }

        // A new cursor, or null, replaces the old one; with null, getItemCount then reports 0 and
        // the list empties.
        if (isDataChanged) {
            mCursor = cursor;
            initCursorIndex(cursor);
            notifyDataSetChanged();
        }

        return isDataChanged;
    }
/**
 * Method to build the text telling how long until the offer ends.
 */
    private String getTimeDifference(long pDate) {
        Date date = new Date(pDate);
        // Both times are formatted and parsed again in UTC, which drops their milliseconds before
        // they are subtracted.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String start = sdf.format(date);

        String result = null;
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        df.setTimeZone(c.getTimeZone());
        String end = df.format(c.getTime());
        try {
            Date d1 = sdf.parse(end);
            Date d2 = sdf.parse(start);
            // diff is positive while the end lies in the future.
            long diff = d2.getTime() - d1.getTime();
            // Integer division truncates toward zero, so anything from 23 hours left to 23 hours
            // past gives 0 days and is handled by the hour checks.
            int diffInDays = (int) (diff / (1000 * 60 * 60 * 24));
            long diffInhrs = TimeUnit.MILLISECONDS.toHours(diff);

            // Less than a day either way ends up here. With under one hour left diffInhrs is 0; an
            // end already passed, for example -5 hours, shows "Offer expired".
            if (diffInDays == 0) {
                if (diffInhrs == 1) {
                    result = new StringBuilder().append("Ends in ").append(diffInhrs).append(" hour").toString();
                }
                else if (diffInhrs > 0) {
                    result = new StringBuilder().append("Ends in ").append(diffInhrs).append(" hours").toString();
                }
                else if (diff > 0) {
                    result = "Ends in less than an hour";
                }
                else
                    result = "Offer expired";

            } else if (diffInDays < 0) {
                // An end more than a day past lands here; for example -30 hours gives -1 days.
                result = "Offer expired";
            } else if (diffInDays == 1) {
                // 30 hours left gives 1 day and reads Ends in 1 day.
                result = new StringBuilder().append("Ends in ").append(diffInDays).append(" day").toString();
            } else {
                // 50 hours left gives 2 days and reads Ends in 2 days.
                result = new StringBuilder().append("Ends in ").append(diffInDays).append(" days").toString();
            }
        } catch (ParseException e) {
            // On a parse failure the method returns null, which the caller passes straight to
            // setText.
            e.printStackTrace();
        }
        return result;
    }


    /**
     * We cache the View for each row of the list
     */
    class MyViewHolder extends ViewHolder {
        TextView name;
        TextView descriptionText;
        TextView tittle;
        TextView mShare;
        TextView mGetNow;
        TextView expiresText;
        ImageView icon;
        ImageView OfferImage;


        /**
         * Looks up each card view once when the holder is created, so binding only sets content.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.ibr_contact_name);
            descriptionText = (TextView) itemView.findViewById(R.id.card_text_description);
            tittle = (TextView) itemView.findViewById(R.id.card_tittle);
            mShare = (TextView) itemView.findViewById(R.id.poc_share_now_text);
            mGetNow = (TextView) itemView.findViewById(R.id.poc_get_now_text);
            expiresText = (TextView) itemView.findViewById(R.id.card_expire);
            icon = (ImageView) itemView.findViewById(R.id.ibr_contact_photo);
            OfferImage = (ImageView) itemView.findViewById(R.id.card_offer_image);

        }

    }

}
