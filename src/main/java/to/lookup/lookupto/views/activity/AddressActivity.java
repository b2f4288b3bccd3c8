/*
 * Shows the signed-in account's saved addresses in a list, or an empty-state panel when there are
 * none, and opens the location picker so the user can add one. onCreate sets up the toolbar and
 * two add buttons. Both buttons start PIckLocationActivity through the shared IntentUtils
 * instance, and only when the account has a phone number. onStart rebuilds the adapter on every
 * start from getAddress, which parses a JSON array stored in the first row of the account table,
 * so an address saved in the picker shows up when the user returns. onDestroy calls clear on that
 * same IntentUtils instance.
 */
package to.lookup.lookupto.views.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.truecaller.android.sdk.ITrueCallback;
import com.truecaller.android.sdk.TrueError;
import com.truecaller.android.sdk.TrueProfile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.R;
import to.lookup.lookupto.provider.Tables;
import to.lookup.lookupto.utils.Address;
import to.lookup.lookupto.utils.L;
import to.lookup.lookupto.views.adapter.SettingsAddressAdapter;
import to.lookup.payment.ui.utils.IntentUtils;

public class AddressActivity  extends BaseActivity implements ITrueCallback {


    SettingsAddressAdapter mSettingsAddressAdapter;
    RecyclerView rvAddress;
    Toolbar toolbar;
    ImageView ivAddAddress;
    RelativeLayout mEmptyAddressView;
    LinearLayout mAddAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_address);

        toolbar = (Toolbar) findViewById(R.id.tbAddress);
        ivAddAddress = (ImageView) toolbar.findViewById(R.id.ivAddAddress);

        rvAddress = (RecyclerView) findViewById(R.id.rvAddressContainer);

        mEmptyAddressView = (RelativeLayout)findViewById(R.id.address_empty_view);

        mAddAddress = (LinearLayout)findViewById(R.id.buttonAddEmpty);

        // The toolbar must become the support action bar first, or getSupportActionBar on the
        // following lines has no bar to return.
        setSupportActionBar(toolbar);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.back_button_matrl);
        // SRC_ATOP keeps the arrow's shape and paints only its opaque pixels in the green.
        upArrow.setColorFilter(ContextCompat.getColor(this,R.color.colorLookupGreen), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        ivAddAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without a phone number on the account the tap does nothing.
                // overridePendingTransition(0,0) right after the start drops the opening
                // animation.
                if (((LookupApplication) getApplicationContext()).getAccount().mPhoneNumber != null) {
                    Intent i = new Intent(AddressActivity.this, PIckLocationActivity.class);

                    IntentUtils.getInstance().startActivity(AddressActivity.this, i);
                    AddressActivity.this.overridePendingTransition(0,0);
                }
            }
        });

        // The empty-panel button repeats the toolbar icon's action, so the user can add an address
        // from either place.
        mAddAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (((LookupApplication) getApplicationContext()).getAccount().mPhoneNumber != null) {
                    Intent i = new Intent(AddressActivity.this, PIckLocationActivity.class);

                    IntentUtils.getInstance().startActivity(AddressActivity.this, i);
                    AddressActivity.this.overridePendingTransition(0,0);
                }

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // With only one case there is nothing to fall into. A home tap goes back, and the
            // superclass result is still returned.
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A new layout manager and adapter are made on each onStart, so the list always reflects
        // the stored account row rather than an earlier copy.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvAddress.setLayoutManager(mLayoutManager);
        rvAddress.setHasFixedSize(true);
        mSettingsAddressAdapter = new SettingsAddressAdapter(this,getAddress());

        // The adapter is attached only when it has rows. Otherwise the list is hidden and the
        // empty panel is shown in its place.
        if(mSettingsAddressAdapter != null && mSettingsAddressAdapter.getItemCount() > 0)
        {
            rvAddress.setVisibility(View.VISIBLE);
            mEmptyAddressView.setVisibility(View.GONE);
            rvAddress.setAdapter(mSettingsAddressAdapter);
        }
        else
        {
            rvAddress.setVisibility(View.GONE);
            mEmptyAddressView.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Reads the address column of the first account row as a JSON array and turns each element
     * into an Address. It returns null when the cursor is null, the table has no row, the column
     * is null or any element fails to parse. For example, an element without addressline makes
     * getString throw, and the whole list is dropped. Optional strings default to null, lat and
     * lng to -1.0, id to 0 and tag to an empty string, so [{"addressline":"A"}] gives one Address
     * with mAddress A, mLatitude -1.0 and mId 0.
     */
    private ArrayList<Address> getAddress() {

        Cursor cursor = getContentResolver().query(Tables.Account.CONTENT_URI, null, null, null, null);
        ArrayList<Address> list = null;
        if(cursor != null) {
            if (cursor.moveToFirst()) {
                String addressApi = cursor.getString(cursor.getColumnIndex("address"));

                if (addressApi != null) {
                    try {
                        // The list is only handed out once the whole array has been parsed
                        ArrayList<Address> addresses = new ArrayList<>();
                        JSONArray addressArray = new JSONArray(addressApi);

                        for (int i = 0; i < addressArray.length(); i++) {
                            JSONObject addressJsonObject = addressArray.getJSONObject(i);
                            Address address = new Address();
                            address.mAddress = addressJsonObject.getString("addressline");
                            address.mLandMark = addressJsonObject.optString("landmark", null);
                            address.mLocality = addressJsonObject.optString("locality", null);
                            address.mStreet = addressJsonObject.optString("street", null);
                            address.mCity = addressJsonObject.optString("city", null);
                            address.mPhoneNo = addressJsonObject.optString("phone_number", null);

                            address.mLatitude = addressJsonObject.optDouble("lat", -1.0);
                            address.mLongitude = addressJsonObject.optDouble("lng", -1.0);


                            address.mId = addressJsonObject.optInt("id");
                            address.mTag = addressJsonObject.optString("tag");

                            L.d(addressJsonObject.toString());

                            addresses.add(address);


                        }
                        list = addresses;

                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }
            }
            // Because the catch sits inside this block, the cursor is closed after a parse failure
            // as well as after success.
            cursor.close();
        }

        return list;
    }


    /**
     * Both profile callbacks are empty, so a shared or failed profile has no effect on this
     * screen.
     */
    @Override
    public void onSuccesProfileShared(@NonNull TrueProfile trueProfile) {

    }

    @Override
    public void onFailureProfileShared(@NonNull TrueError trueError) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        IntentUtils.getInstance().clear();
    }
}
