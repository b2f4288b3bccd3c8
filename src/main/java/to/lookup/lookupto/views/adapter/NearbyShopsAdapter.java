/*
 * Supplies the rows of a RecyclerView list of nearby shops, read from a database cursor, with an
 * optional first row that holds a horizontal list driven by a separate popular-shops adapter.
 * changeCursor swaps the shop cursor and its cached column indices together. The header flag
 * mHasPopularHeader is recomputed whenever the search query or the header data changes.
 * getItemCount, getItemViewType and onBindViewHolder all read that flag to shift adapter positions
 * by one. Each bound shop row shows name, address, distance, sub-categories, like state and a
 * picture, and its clicks send a like, open a chat or open business details.
 */
package to.lookup.lookupto.views.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.solovyev.android.views.llm.LinearLayoutManager;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.R;
import to.lookup.lookupto.interfaces.IResultListener;
import to.lookup.lookupto.server.Analytics;
import to.lookup.lookupto.server.UIController;
import to.lookup.lookupto.server.response.SearchResponse;
import to.lookup.lookupto.views.activity.BusinessDetailsActivity;
import to.lookup.lookupto.views.activity.ChatThreadActivity;
import to.lookup.lookupto.views.viewholder.ViewHolder;

public class NearbyShopsAdapter extends CustomCursorAdapter<ViewHolder> {

    /**
     * Column positions in the current cursor. Each stays -1 until initCursorIndex finds it, and
     * every bind and click handler reads mCursor through these, so they must always describe the
     * cursor held in mCursor.
     */
    protected int INDEX_LAT = -1;
    protected int INDEX_LONG = -1;
    protected int INDEX_IMAGE_URL = -1;
    protected int INDEX_NAME = -1;
    protected int INDEX_CATEGORY = -1;
    protected int INDEX_ADDRESS = -1;
    protected int INDEX_DESCRIPTION = -1;
    protected int INDEX_LIKE_COUNT = -1;
    protected int INDEX_ID = -1;
    protected int INDEX_LIKE_STATUS = -1;
    protected int INDEX_SUB_CATEGORIES = -1;
    /**
     * Shared by binding and by every click handler, each of which moves its position, so any
     * reader calls moveToPosition before reading a column.
     */
    Cursor mCursor;
    private NearbyPopularHeaderAdapter mNearbyPopularHeaderAdapter;
    /**
     * True while the popular header occupies adapter position 0; adapter positions then sit one
     * ahead of cursor rows.
     */
    private boolean mHasPopularHeader;
    private LayoutInflater inflater;
    private String mQuery;
    private Context mContext;
    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    /**
     * View type values returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int TYPE_PROMOTED_HEADER = 0;
    private static final int TYPE_POPULAR_HEADER = 1;
    private static final int TYPE_ITEM = 2;

    public NearbyShopsAdapter(Context context,
                              Cursor cursor,
                              NearbyPopularHeaderAdapter nearbyShopsHeaderAdapter) {
        super(context, cursor);
        mNearbyPopularHeaderAdapter = nearbyShopsHeaderAdapter;
        mContext = context;
        inflater = LayoutInflater.from(context);
        mCursor = cursor;
        // Header presence starts from whatever the header adapter already holds when this adapter
        // is built.
        mHasPopularHeader = mNearbyPopularHeaderAdapter.getItemCount() > 0;
    }

    /**
     * Swap the cursor
     *
     * @param cursor {@link Cursor} of shops to swap
     * @param query  Search query string
     */
    public void changeCursor(Cursor cursor, String query) {
        // Stored before anything else so that a later changePopularHeaderCursor can tell whether a
        // search is active.
        mQuery = query;
        // A cursor counts as new when none was held or when it is not equal to the held one;
        // passing the same cursor again changes nothing, not even header visibility.
        final boolean dataChanged = mCursor != null ? !mCursor
                .equals(cursor) : true;

        // The old cursor is closed only when it is being replaced, and the adapter owns the new
        // one from here on.
        if (mCursor != null && dataChanged)
            mCursor.close();
        if (dataChanged) {
            mCursor = cursor;
            // Indices are refreshed before hideHeader notifies the list, so the rebind that
            // follows reads the new cursor's columns.
            initCursorIndex(cursor);
            // A non-empty query hides the header; a null or empty query shows it again if the
            // header adapter has rows. For example "tea" hides it and "" brings it back.
            if (query != null && !query.isEmpty())
                hideHeader(true);
            else
                hideHeader(false);
        }
    }

    /**
     * Swap the popular header cursor
     *
     * @param cursor {@link Cursor} of popular shops
     */
    public void changePopularHeaderCursor(Cursor cursor) {
        try {
            // Header data is applied only outside a search; while a query is set the new header
            // cursor is not passed on and the header stays hidden.
            if (mQuery == null || mQuery.isEmpty()) {
                mNearbyPopularHeaderAdapter.changeCursor(cursor);
                mHasPopularHeader = mNearbyPopularHeaderAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Initializes the column indices of the cursor
     */
    @Override
    protected void initCursorIndex(Cursor cursor) {
        // A null or closed cursor leaves the indices at their previous values.
        // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so the
        // cursor must carry all eleven columns named below.
        if (cursor != null && !cursor.isClosed()) {
            INDEX_IMAGE_URL = cursor
                    .getColumnIndexOrThrow("image_url");
            INDEX_NAME = cursor.getColumnIndexOrThrow("name");
            INDEX_CATEGORY = cursor
                    .getColumnIndexOrThrow("category_url");
            INDEX_ADDRESS = cursor.getColumnIndexOrThrow("address");
            INDEX_DESCRIPTION = cursor
                    .getColumnIndexOrThrow("description");
            INDEX_LIKE_COUNT = cursor
                    .getColumnIndexOrThrow("like_count");
            INDEX_LIKE_STATUS = cursor
                    .getColumnIndexOrThrow("like_status");
            INDEX_LAT = cursor.getColumnIndexOrThrow("latitude");
            INDEX_LONG = cursor.getColumnIndexOrThrow("longitude");
            INDEX_SUB_CATEGORIES = cursor
                    .getColumnIndexOrThrow("sub_categories");
            INDEX_ID = cursor.getColumnIndexOrThrow("_id");
        }
    }

    /**
     * Gets view holder for the item
     *
     * @param parent   parent view group
     * @param viewType type of the row
     * @return ViewHolder
     */
    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Stays null for a view type none of the branches below match.
        ViewHolder holder = null;

        if (viewType == TYPE_PROMOTED_HEADER) {
            View view = inflater.inflate(R.layout.nearby_promoted_header_row, parent, false);
            holder = new VHPromotedHeader(view);

            // Both header kinds use a horizontal LinearLayoutManager from the org.solovyev
            // library, not the support one, with fixed size set on the inner list.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext, OrientationHelper.HORIZONTAL, false);
            ((VHPromotedHeader) holder).headerVp.setLayoutManager(mLayoutManager);
            ((VHPromotedHeader) holder).headerVp.setHasFixedSize(true);
        } else if (viewType == TYPE_POPULAR_HEADER) {
            View view = inflater.inflate(R.layout.nearby_header_row, parent, false);
            holder = new VHHeader(view);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext, OrientationHelper.HORIZONTAL, false);
            ((VHHeader) holder).headerVp.setLayoutManager(mLayoutManager);
            ((VHHeader) holder).headerVp.setHasFixedSize(true);
            ((VHHeader) holder).headerVp.setAdapter(mNearbyPopularHeaderAdapter);
        } else if (viewType == TYPE_ITEM) {
            View view = inflater.inflate(R.layout.nearby_row, parent, false);
            holder = new MyViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Header rows need no binding here; their content comes from their inner adapters.
        if (holder instanceof VHPromotedHeader) {

        } else if (holder instanceof VHHeader) {

        } else if (holder instanceof MyViewHolder) {


            // Converts the adapter position to a cursor row by subtracting the header. With the
            // header shown, position 3 reads cursor row 2; without it, row 3.
            int tempheadercount = 0;
            if (mHasPopularHeader)
                tempheadercount += 1;
            final int actualposition = position - tempheadercount;
            mCursor.moveToPosition(actualposition);
            final MyViewHolder holderItem = (MyViewHolder) holder;
            holderItem.businessName.setText(mCursor.getString(INDEX_NAME));
            holderItem.descriptionText.setText(mCursor.getString(INDEX_ADDRESS));
            Location shopLocation = new Location("shopLocation");
            // Coordinates are stored as strings and parsed, so a null or non-numeric value throws
            // here.
            shopLocation.setLatitude(Double.parseDouble(mCursor.getString(INDEX_LAT)));
            shopLocation.setLongitude(Double.parseDouble(mCursor.getString(INDEX_LONG)));
            final float distance = getDistance(shopLocation);
            // distance is in metres and is shown in kilometres with two decimals in the default
            // locale, e.g. 1534 m gives "1.53 km".
            holderItem.mDiastance.setText(String.format("%.2f", (distance / 1000)) + " km");

            // sub_categories holds a JSON array; a null column shows an empty label.
            if (mCursor.getString(INDEX_SUB_CATEGORIES) != null) {
                holderItem.subCategories.setText(getSubCategories(mCursor.getString(INDEX_SUB_CATEGORIES)));
            } else {
                holderItem.subCategories.setText("");
            }

            boolean liked;
            // A like_status of 1 means liked; any other value is treated as not liked.
            if (mCursor.getInt(INDEX_LIKE_STATUS) == 1)
                liked = true;
            else
                liked = false;

            if (liked)
                holderItem.likesIndicator.setImageResource(R.drawable.ic_card_love_us_active);
            else
                holderItem.likesIndicator.setImageResource(R.drawable.ic_card_love_us_inactive);
            // A tap sends the opposite like state with the count moved by one: a liked shop with
            // 10 likes sends an unlike with 9, and an unliked one with 10 sends a like with 11.
            holderItem.likesIndicator.setOnClickListener(new View.OnClickListener() {
                // Captures the cursor row at bind time so the tap reads this row even after the
                // cursor has moved.
                int temppostion = actualposition;

                @Override
                public void onClick(View v) {
                    try {
                        mCursor.moveToPosition(temppostion);

                        if (mCursor.getInt(INDEX_LIKE_STATUS) == 1) {
                            writelike(false, "" + mCursor.getInt(INDEX_ID), mCursor.getInt(INDEX_LIKE_COUNT) - 1);
                        } else {
                            writelike(true, "" + mCursor.getInt(INDEX_ID), mCursor.getInt(INDEX_LIKE_COUNT) + 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // With no image_url the picture comes from category_url, resized to a square of
            // corders_row_height and centre-cropped.
            if (!mCursor.getString(INDEX_IMAGE_URL).isEmpty()) {
                try {
                    Picasso.with(mContext)
                            .load(mCursor.getString(INDEX_IMAGE_URL))
                            .placeholder(R.drawable.shop_profile_holder)
                            .error(R.drawable.shop_profile_holder)
                            .into(holderItem.businessPhoto);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Picasso.with(mContext)
                        .load(mCursor.getString(INDEX_CATEGORY))
                        .resizeDimen(R.dimen.corders_row_height, R.dimen.corders_row_height)
                        .centerCrop()
                        .into(holderItem.businessPhoto);
                GradientDrawable background = (GradientDrawable) holderItem.businessPhoto.getBackground();
            }

            // A row tap records an "Open chat" analytics event with the account's name and user
            // id, then opens ChatThreadActivity with the shop's id, name, image and coordinates in
            // a "values" bundle.
            holderItem.mLayoutContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Repositions the cursor because later binds have moved it since this row
                        // was bound.
                        mCursor.moveToPosition(actualposition);

                        HashMap<String, String> values = new HashMap<>();
                        values.put("name", ((LookupApplication) mContext.getApplicationContext()).getAccount().mName);
                        values.put("username", ((LookupApplication) mContext.getApplicationContext()).getAccount().userId);
                        values.put("Click from", "Nearby List");
                        values.put("Shop name", mCursor.getString(INDEX_NAME));
                        Analytics analytics = new Analytics(mContext);
                        analytics.recordEvent(mContext, "Open chat", "Open chat", values);

                        Intent intent = new Intent(mContext, ChatThreadActivity.class);
                        Bundle b = new Bundle();
                        b.putString("shopId", mCursor.getString(INDEX_ID));
                        b.putString("shopName", mCursor.getString(INDEX_NAME));
                        b.putString("shopImage", mCursor.getString(INDEX_IMAGE_URL));
                        b.putString("shopLat", mCursor.getString(INDEX_LAT));
                        b.putString("shopLong", mCursor.getString(INDEX_LONG));
                        intent.putExtra("values", b);
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // A photo tap records a business-details analytics event, then opens
            // BusinessDetailsActivity for this shop.
            holderItem.businessPhoto.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mCursor.moveToPosition(actualposition);
                    try {

                        HashMap<String, String> values = new HashMap<>();
                        values.put("name", ((LookupApplication) mContext.getApplicationContext()).getAccount().mName);
                        values.put("username", ((LookupApplication) mContext.getApplicationContext()).getAccount().userId);
                        values.put("Click from", "Nearby List");
                        values.put("Shop name", mCursor.getString(INDEX_NAME));
                        Analytics analytics = new Analytics(mContext);
                        analytics.recordEvent(mContext, "Nearby", "Business details", values);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // From Lollipop on, the photo and name are shared under the names "tImage" and
                    // "tNameHolder", which the details screen must reuse for the transition to
                    // match. This path casts mContext to Activity, so the adapter must be built
                    // with an Activity. It also adds coordinates and place_id, the adapter
                    // position including the header offset; the older path sends only id, name and
                    // image.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Apply activity transition
                        Intent transitionIntent = new Intent(mContext, BusinessDetailsActivity.class);
                        Bundle b = new Bundle();
                        b.putString("shopId", mCursor.getString(INDEX_ID));
                        b.putString("shopName", mCursor.getString(INDEX_NAME));
                        b.putString("shopImage", mCursor.getString(INDEX_IMAGE_URL));
                        b.putString("shopLat", mCursor.getString(INDEX_LAT));
                        b.putString("shopLong", mCursor.getString(INDEX_LONG));
                        transitionIntent.putExtra("values", b);
                        transitionIntent.putExtra("place_id", position);
                        // Pass the shared elements (photo and name) to the activity
                        ImageView placeImage = holderItem.businessPhoto;
                        TextView placeNameHolder = holderItem.businessName;
                        Pair<View, String> imagePair = Pair.create((View) placeImage, "tImage");
                        Pair<View, String> holderPair = Pair.create((View) placeNameHolder, "tNameHolder");
                        ActivityOptionsCompat options = ActivityOptionsCompat.
                                makeSceneTransitionAnimation((Activity) mContext, imagePair, holderPair);
                        ActivityCompat.startActivity((Activity) mContext, transitionIntent, options.toBundle());
                    } else {
                        // Start without a shared element transition
                        Intent intent = new Intent(mContext, BusinessDetailsActivity.class);
                        Bundle b = new Bundle();
                        b.putString("shopId", mCursor.getString(INDEX_ID));
                        b.putString("shopName", mCursor.getString(INDEX_NAME));
                        b.putString("shopImage", mCursor.getString(INDEX_IMAGE_URL));
                        intent.putExtra("values", b);
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null or closed cursor counts as zero rows, and the header adds one: 5 shops with the
        // header shown give 6.
        int count = 0;
        if (mCursor != null && !mCursor.isClosed()) {
            count = mCursor.getCount();
        }
        return mHasPopularHeader ? count + 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be a header; every other position is a shop row.
        if (position == 0) {
            if (mHasPopularHeader) {
                return TYPE_POPULAR_HEADER;
            } else {
                return TYPE_ITEM;
            }
        }

        return TYPE_ITEM;
    }

    /**
     * Packs the shop id, new like flag and new count into a SearchResponse and passes it with a
     * listener to UIController.sendLike.
     */
    private void writelike(boolean isLike, String shopid, int likecount) {
        SearchResponse response = new SearchResponse();
        response.mShopId = shopid;
        response.mLikeStatus = isLike;
        response.mLikeCount = likecount;
        UIController.sendLike(mContext, response, new IResultListener<SearchResponse>() {
            @Override
            public void onResult(SearchResponse result) {
                if (result.success) {

                }
            }
        });
    }

    /**
     * Picks an entry of category_colors by position modulo 14, so position 17 uses index 3; the
     * array needs at least 14 entries.
     */
    private int getColor(int position) {
        int[] androidColors = mContext.getResources().getIntArray(R.array.category_colors);
        return androidColors[position % 14];
    }

    /**
     * Joins the "name" field of each object in the JSON array with commas and no spaces, so
     * [{"name":"Tea"},{"name":"Cakes"}] gives "Tea,Cakes". An empty array, malformed JSON or an
     * element without "name" returns "", because items is set only once the loop completes.
     */
    private String getSubCategories(String categories) {
        String items = "";
        StringBuilder sb = new StringBuilder();
        try {
            JSONArray jsonArray = new JSONArray(categories);
            JSONObject subCatObj;
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    subCatObj = jsonArray.getJSONObject(i);
                    if (i == jsonArray.length() - 1) {
                        sb.append(subCatObj.get("name"));
                    } else {
                        sb.append(subCatObj.get("name") + ",");
                    }
                }
                items = sb.toString();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Hiding always clears the flag; showing sets it only when the header adapter has rows,
     * otherwise the flag keeps its earlier value. Either way the whole list is redrawn, since
     * positions shift by one.
     */
    public void hideHeader(Boolean hide) {
        if (hide)
            mHasPopularHeader = false;
        else {
            if (mNearbyPopularHeaderAdapter.getItemCount() > 0)
                mHasPopularHeader = true;
        }
        notifyDataSetChanged();
    }

    /**
     * Looks up the views of an inflated shop row once, so each bind reuses them.
     */
    class MyViewHolder extends ViewHolder {
        TextView businessName, subCategories, descriptionText, mDiastance;
        ImageView categoryIndicator, businessPhoto, likesIndicator;
        LinearLayout mLayoutContainer;

        public MyViewHolder(View itemView) {
            super(itemView);
            businessName = (TextView) itemView.findViewById(R.id.nb_business_name);
            descriptionText = (TextView) itemView.findViewById(R.id.nb_description_text);
            subCategories = (TextView) itemView.findViewById(R.id.nb_textKnownFor);
            mDiastance = (TextView) itemView.findViewById(R.id.nb_distance);
            mLayoutContainer = (LinearLayout) itemView.findViewById(R.id.layout_container);
            businessPhoto = (ImageView) itemView.findViewById(R.id.nb_business_photo);
            likesIndicator = (ImageView) itemView.findViewById(R.id.nb_likes_indicator);
        }
    }

    /**
     * Holds the inner popularList that shows the popular shops horizontally.
     */
    class VHHeader extends ViewHolder {

        RecyclerView headerVp;

        public VHHeader(View itemView) {
            super(itemView);

            headerVp = (RecyclerView) itemView.findViewById(R.id.popularList);
        }
    }

    /**
     * Holds the inner promotedList, given a horizontal layout manager in onCreateViewHolder.
     */
    class VHPromotedHeader extends ViewHolder {
        RecyclerView headerVp;

        public VHPromotedHeader(View itemView) {
            super(itemView);

            headerVp = (RecyclerView) itemView.findViewById(R.id.promotedList);
        }
    }

    /**
     * Returns the straight-line distance in metres from the account's stored latitude and
     * longitude to the shop via Location.distanceTo; the provider names passed to Location are
     * only labels.
     */
    private float getDistance(Location shopLocation) {
        float distance;
        Location userLocation = new Location("mShopLocation");
        userLocation.setLatitude(((LookupApplication) mContext.getApplicationContext()).getAccount().getLatitude());
        userLocation.setLongitude(((LookupApplication) mContext.getApplicationContext()).getAccount().getLongitude());
        distance = userLocation.distanceTo(shopLocation);
        return distance;
    }
}
