/*
 * Lets the user pick one of their saved delivery addresses and send it to a shop as a chat
 * message. The caller must pass a "values" bundle with the shop's id, name and image. Addresses
 * are read from the single account row of the local content provider, whose "address" column holds
 * a JSON array, and that row is re-read on every use. If nothing is stored locally, the profile is
 * fetched from the server first. Tapping an address sends the message, logs an analytics event and
 * closes the screen.
 */
package to.lookup.lookupto.views.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.solovyev.android.views.llm.LinearLayoutManager;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.R;
import to.lookup.lookupto.interfaces.IResultListener;
import to.lookup.lookupto.provider.Tables;
import to.lookup.lookupto.server.Analytics;
import to.lookup.lookupto.server.UIController;
import to.lookup.lookupto.server.response.MessageResponse;
import to.lookup.lookupto.server.response.UpdateProfileResponse;
import to.lookup.lookupto.utils.Address;
import to.lookup.lookupto.utils.L;
import to.lookup.lookupto.views.adapter.SelectAddressAdapter;
import to.lookup.lookupto.views.adapter.ShareAddressAdapter;
import to.lookup.lookupto.views.customview.RecyclerItemClickListener;
import to.lookup.payment.ui.utils.IntentUtils;

/**
 * Each time the list or the empty view is shown, the data comes from a fresh call to getAddress.
 * No list is cached in a field, so edits made in other screens show up here.
 */
public class SelectAddressActivity extends BaseActivity {
    protected static final String ADDRESS_REQUESTED_KEY = "address-request-pending";
    protected static final String LOCATION_ADDRESS_KEY = "location-address";

    public Context mContext;
    private ImageView done;
    private String mShopId, mShopName, mShopImage;
    private Bundle mValues;

    private RelativeLayout mAddressView;
    private LinearLayout mAddAddressEmpty;
    private RelativeLayout mEmptyAddressView;

    private Toolbar mToolbar;
    protected boolean mAddressRequested;

    protected String mAddressOutput;
    protected String mAreaOutput;
    protected String mCityOutput;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address);
        mContext = this;
        mAddressRequested = false;
        mAddressOutput = "";
        done = (ImageView) findViewById(R.id.done);
        // A missing "values" extra makes the next lines throw, so every caller must supply it.
        mValues = getIntent().getBundleExtra("values");
        mShopId = mValues.getString("shopId");
        mShopName = mValues.getString("shopName");
        mShopImage = mValues.getString("shopImage");

        mEmptyAddressView = (RelativeLayout) findViewById(R.id.address_empty_view);
        mAddAddressEmpty = (LinearLayout) findViewById(R.id.buttonAddEmpty);
        ImageView addAddress = (ImageView) findViewById(R.id.buttonAddAddres);
        mAddressView = (RelativeLayout) findViewById(R.id.addressView);

        // Both add buttons, the one in the empty view and the one in the list header, open the
        // same location picker. The new address is shown when onResume rebuilds the list on
        // return.
        mAddAddressEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, PIckLocationActivity.class);
                IntentUtils.getInstance().startActivity(mContext, i);

            }
        });

        addAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, PIckLocationActivity.class);
                IntentUtils.getInstance().startActivity(mContext, i);

            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.addressList);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // This adapter is replaced in both branches below, and again in onResume, so it only fills
        // the list until the address check finishes.
        mRecyclerView.setAdapter(new ShareAddressAdapter(this, getAddress(), mShopId, mShopImage, mShopName, false));
        // Either no account row exists, or its address column is null, unparseable or an empty
        // array. In that case the profile is fetched from the server, and the local row is read
        // again only inside the callback.
        if (getAddress() == null || getAddress().size() <= 0) {
            UIController.getUserProfile(mContext, new UpdateProfileResponse(), new IResultListener<UpdateProfileResponse>() {
                @Override
                public void onResult(UpdateProfileResponse result) {
                    // On a failed fetch nothing changes, so the views stay as the layout and
                    // onResume left them.
                    if (result.success) {
                        if (getAddress() != null && getAddress().size() > 0) {
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mRecyclerView.setAdapter(new SelectAddressAdapter((Activity) mContext, getAddress(), mShopId, mShopImage, mShopName));
                            mEmptyAddressView.setVisibility(View.GONE);
                        } else {
                            mEmptyAddressView.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                        }

                    }
                }
            });
        } else {
            mRecyclerView.setAdapter(new SelectAddressAdapter((Activity) mContext, getAddress(), mShopId, mShopImage, mShopName));
            mEmptyAddressView.setVisibility(View.GONE);
        }
        // The tapped position indexes a new list from getAddress. This works because the adapter
        // was built from the same query, and both lists keep the JSON array's order.
        mRecyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(mContext, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        final Address address = getAddress().get(position);
                        try {
                            final MessageResponse mMessage = new MessageResponse();
                            mMessage.mLookUpUserId = mShopId;
                            mMessage.mShopName = mShopName;
                            mMessage.mShopUrl = mShopImage;
                            mMessage.mTimeStamp = System.currentTimeMillis();
                            mMessage.mMessage = "I'd like to get it delivered to " + address.mTag +".";
                            // Content type 0 is what this screen sends for a plain text message.
                            mMessage.mContentType = 0;
                            UIController.sendMessage(mContext, mMessage, new IResultListener<MessageResponse>() {
                                @Override
                                public void onResult(MessageResponse result) {
                                    if (result.success) {
                                    }
                                }
                            });
                            // The activity finishes right after the send is queued and does not
                            // wait for the result, so the callback above has nothing to update.
                            finish();
                            // The event carries the account's name and user id, the shop name and
                            // the address tag, the last one under the key "Category".
                            HashMap<String, String> values = new HashMap<String, String>();
                            values.put("name", ((LookupApplication)mContext.getApplicationContext()).getAccount().mName);
                            values.put("username", ((LookupApplication)mContext.getApplicationContext()).getAccount().userId);
                            values.put("Shop name", mShopName);
                            values.put("Category", address.mTag);
                            (new Analytics(mContext)).recordEvent(mContext, "Shared address", "Shared address", values);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                })
        );
    }
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // This runs after onCreate and after returning from the location picker, so it also
            // covers the first display. It swaps in a new adapter and hides the empty view
            // whenever at least one address is stored.
            if (getAddress() != null && getAddress().size() > 0) {
                mRecyclerView.setVisibility(View.VISIBLE);
                mRecyclerView.setAdapter(new SelectAddressAdapter((Activity) mContext, getAddress(), mShopId, mShopImage, mShopName));
                if(mEmptyAddressView.getVisibility()== View.VISIBLE){
                    mEmptyAddressView.setVisibility(View.GONE);
                }

            } else {
                mEmptyAddressView.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home arrow acts like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns the parsed addresses from the first account row. It returns null when there is no
     * row, when the column is null, or when any entry breaks parsing. An empty JSON array gives an
     * empty list, not null. Only "addressline" is required: a missing one throws JSONException,
     * which drops the whole list. Missing lat or lng become -1, a missing id becomes 0, and a
     * missing tag becomes an empty string. The cursor is closed on both paths.
     */
    private ArrayList<Address> getAddress() {
        Cursor c = mContext.getContentResolver().query(Tables.Account.CONTENT_URI, null, null, null, null);
        if (c != null && c.moveToFirst()) {
            String address = c.getString(c.getColumnIndex("address"));
            // The column value is copied out first, so the cursor can be closed before the JSON is
            // parsed.
            c.close();
            if (address != null) {
                try {
                    ArrayList<Address> list = new ArrayList<>();
                    JSONArray addressArray = new JSONArray(address);
                    for (int i = 0; i < addressArray.length(); i++) {
                        JSONObject addressObj = addressArray.getJSONObject(i);
                        Address mAddress = new Address();
                        mAddress.mAddress = (addressObj.getString("addressline"));
                        mAddress.mLandMark = (addressObj.optString("landmark", null));
                        mAddress.mLocality = (addressObj.optString("locality", null));
                        mAddress.mStreet = (addressObj.optString("street", null));
                        mAddress.mCity = (addressObj.optString("city", null));
                        mAddress.mPhoneNo = (addressObj.optString("phone_number", null));
                        mAddress.mLatitude = (addressObj.optDouble("lat", -1));
                        mAddress.mLongitude = (addressObj.optDouble("lng", -1));
                        mAddress.mId = (addressObj.optInt("id"));
                        mAddress.mTag = (addressObj.optString("tag"));
                        L.d(addressObj.toString());
                        list.add(mAddress);
                    }
                    return list;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (c != null) {
            c.close();
        }
        return null;

    }

}
