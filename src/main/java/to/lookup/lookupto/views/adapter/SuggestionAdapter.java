/*
 * Pages through recommendation rows from a database cursor in a ViewPager. Each page is a card
 * showing the row's image, loaded with Picasso, and its delivery time as a duration. The cursor is
 * shared by every page, so instantiateItem and each click handler first move it to their own
 * position before reading columns. Tapping a card opens ChatThreadActivity with the shop and
 * recommendation details in a "values" bundle. For rows of type STANDARD with item data, the tap
 * also asks UIController to update the shopping list and writes the items locally through DbHelper
 * on a background thread; other rows send the recommendation as JSON text instead.
 */
package to.lookup.lookupto.views.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import to.lookup.lookupto.R;
import to.lookup.lookupto.interfaces.IResultListener;
import to.lookup.lookupto.provider.DbHelper;
import to.lookup.lookupto.server.UIController;
import to.lookup.lookupto.server.response.BasicResponse;
import to.lookup.lookupto.utils.L;
import to.lookup.lookupto.views.activity.ChatThreadActivity;
import to.lookup.lookupto.views.model.Business;
import to.lookup.lookupto.views.model.Recommendations;

public class SuggestionAdapter extends PagerAdapter {
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Supplied by the caller; a null cursor gives zero pages. Columns read include image,
     * delivery_time, shop_id, shop_name, data, type, start_time, end_time, id and content.
     */
    private Cursor mCursor;
    private int mPosition;
    /**
     * Set from the cursor on each tap, so they hold the last tapped row's shop.
     */
    private String mShopId;
    private String mShopName;

    /**
     * Constructor
     *
     * @param context  - Context
     * @param position - Position of the data
     */
    public SuggestionAdapter(Context context, Cursor cursor, int position) {
        mContext = context;
        mCursor = cursor;
        mPosition = position;
    }

    @Override
    public int getCount() {
        // Zero for a null or empty cursor, else one page per row.
        return (mCursor != null && mCursor.getCount() > 0) ? mCursor.getCount() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = null;
        try {
            inflater = (LayoutInflater)
                    mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.row_suggestion_card, container, false);
            if (mCursor != null) {
                // Other pages may have left the shared cursor on another row, so it is moved to
                // this page's row before any column is read.
                mCursor.moveToPosition(position);
                ImageView imgDisplay = (ImageView) view.findViewById(R.id.imgContent);
                // The placeholder shows while the image loads and stays if the load fails.
                Picasso.with(mContext).load(mCursor.getString(mCursor.getColumnIndexOrThrow("image")))
                        .placeholder( R.drawable.bg_gen_place_holder)
                        .error( R.drawable.bg_gen_place_holder )
                        .into(imgDisplay);
                TextView textViewDeliv = (TextView) view.findViewById(R.id.textDelivery);
                // delivery_time is read as whole seconds; for example 5400 is shown as "1 hours 30
                // minutes ".
                textViewDeliv.setText(timeConversion(mCursor.getInt(mCursor.getColumnIndexOrThrow("delivery_time"))));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cursor may have moved since this page was built, so it is moved back
                        // to the tapped row.
                        mCursor.moveToPosition(position);
                        mShopId = mCursor.getString(mCursor.getColumnIndexOrThrow("shop_id"));
                        mShopName = mCursor.getString(mCursor.getColumnIndexOrThrow("shop_name"));
                        final BasicResponse response = new BasicResponse();
                        response.mShopId = mShopId;
                        response.mItems = mCursor.getString(mCursor.getColumnIndexOrThrow("data"));
                        L.e("SHOP LiST", mCursor.getString(mCursor.getColumnIndexOrThrow("data")));
                        // The type match is case-sensitive; a row whose data column is null goes
                        // to the else branch even if it is STANDARD.
                        if (mCursor.getString(mCursor.getColumnIndexOrThrow("type")).equals("STANDARD") && response.mItems != null) {
                            UIController.updateShoppingList(mContext, response, new IResultListener<BasicResponse>() {
                                @Override
                                public void onResult(BasicResponse result) {
                                }
                            });
                            try {

                                // The database write runs off the main thread; the click handler
                                // does not wait for it before starting the activity.
                                Thread t = new Thread(new Runnable() {
                                    public void run() {
                                        try {
                                            BasicResponse responseData = new BasicResponse();
                                            // Wraps the row's data under a "data" key before
                                            // writing. For example, {"a":1} becomes
                                            // {"data":{"a":1}}. If the data is not valid JSON, the
                                            // exception is caught and nothing is written.
                                            // The row read on the main thread, not the shared
                                            // cursor, which later binds may have moved.
                                            JSONObject data = new JSONObject(response.mItems);
                                            responseData.mShopId = response.mShopId;
                                            responseData.responseContent = new JSONObject().put("data", data).toString();
                                            DbHelper.writeShoppingList(mContext, responseData);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                t.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // This branch passes the Recommendations object as a Serializable
                            // extra together with shopId and shopName.
                            Intent intent = new Intent(mContext, ChatThreadActivity.class);
                            Bundle b = new Bundle();
                            b.putString("shopId", mShopId);
                            b.putString("shopName", mShopName);
                            Recommendations recommendations = new Recommendations();
                            Business business = new Business();
                            business.name = mShopName;
                            business.id = mShopId;
                            recommendations.business = business;
                            recommendations.content_url = mCursor.getString(mCursor.getColumnIndexOrThrow("image"));
                            recommendations.delivery_time = mCursor.getString(mCursor.getColumnIndexOrThrow("delivery_time"));
                            recommendations.start_time = mCursor.getString(mCursor.getColumnIndexOrThrow("start_time"));
                            recommendations.end_time = mCursor.getString(mCursor.getColumnIndexOrThrow("end_time"));
                            recommendations.recommendation_id = mCursor.getString(mCursor.getColumnIndexOrThrow("id"));
                            recommendations.end_time = mCursor.getString(mCursor.getColumnIndexOrThrow("end_time"));
                            recommendations.order_type = mCursor.getString(mCursor.getColumnIndexOrThrow("type"));
                            b.putSerializable("recommendations", recommendations);
                            intent.putExtra("values", b);
                            mContext.startActivity(intent);
                        } else {
                            // This branch adds the content column and passes the Recommendations
                            // as a Gson JSON string under "bookingText" instead of a Serializable
                            // extra.
                            Intent intent = new Intent(mContext, ChatThreadActivity.class);
                            Bundle b = new Bundle();
                            Recommendations recommendations = new Recommendations();
                            Business business = new Business();
                            business.name = mShopName;
                            business.id = mShopId;
                            recommendations.business = business;
                            recommendations.content_url = mCursor.getString(mCursor.getColumnIndexOrThrow("image"));
                            recommendations.delivery_time = mCursor.getString(mCursor.getColumnIndexOrThrow("delivery_time"));
                            recommendations.start_time = mCursor.getString(mCursor.getColumnIndexOrThrow("start_time"));
                            recommendations.end_time = mCursor.getString(mCursor.getColumnIndexOrThrow("end_time"));
                            recommendations.recommendation_id = mCursor.getString(mCursor.getColumnIndexOrThrow("id"));
                            recommendations.end_time = mCursor.getString(mCursor.getColumnIndexOrThrow("end_time"));
                            recommendations.order_type = mCursor.getString(mCursor.getColumnIndexOrThrow("type"));
                            recommendations.content = mCursor.getString(mCursor.getColumnIndexOrThrow("content"));
                            b.putString("shopId", mCursor.getString(mCursor.getColumnIndexOrThrow("shop_id")));
                            b.putString("shopName", mCursor.getString(mCursor.getColumnIndexOrThrow("shop_name")));
                            Gson gson = new Gson();
                            String json = gson.toJson(recommendations);
                            L.e("BOOKING", json);
                            b.putString("bookingText", json);
                            intent.putExtra("values", b);
                            mContext.startActivity(intent);
                        }

                    }
                });
            }
            // The page is added to the container here, as PagerAdapter expects instantiateItem to
            // do before returning the key.
            container.addView(view);
        } catch (Exception e) {
            e.printStackTrace();
            view = null;
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of row_suggestion_card to be a CardView; any other root type
        // throws ClassCastException.
        container.removeView((CardView) object);
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes 93% of the pager width, leaving part of the next card in view.
        return 0.93f;
    }

    /**
     * Splits seconds into hours and minutes and drops any leftover seconds. For example, 3725
     * gives "1 hours 2 minutes " and 300 gives "5 minutes "; when hours is zero the hours part is
     * left out. The result always ends with a space.
     */
    public String timeConversion(int totalSeconds) {

        final int MINUTES_IN_AN_HOUR = 60;
        final int SECONDS_IN_A_MINUTE = 60;
        String time = "";
        int seconds = totalSeconds % SECONDS_IN_A_MINUTE;
        int totalMinutes = totalSeconds / SECONDS_IN_A_MINUTE;
        int minutes = totalMinutes % MINUTES_IN_AN_HOUR;
        int hours = totalMinutes / MINUTES_IN_AN_HOUR;
        if (hours == 0) {
            time = minutes + " minutes ";
        } else
            time = hours + " hours " + minutes + " minutes ";
        return time;
    }
}
