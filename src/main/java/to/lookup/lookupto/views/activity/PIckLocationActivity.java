/*
 * Carries a chosen map coordinate through the reverse geocoder into the address form. onCreate
 * keeps the starter's extras in mValues and centres the map. The confirm button reads the centre,
 * wraps it in a SignUpResponse for UIController.getReverseGeoCode, and the listener hands the
 * answer's text to openAddressForm. That method copies mValues, adds the parsed fields, the
 * coordinate and the tag, starts the form and closes the picker, so the picker itself never
 * returns a result.
 */
package to.lookup.lookupto.views.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.R;
import to.lookup.lookupto.interfaces.IResultListener;
import to.lookup.lookupto.server.UIController;
import to.lookup.lookupto.server.response.SignUpResponse;
import to.lookup.lookupto.utils.AccountDetails;
import to.lookup.lookupto.utils.L;
import to.lookup.stubmap.MapStandInView;

/**
 * Picks the place of a new address: the map's centre is the picked coordinate, starting at the
 * account's location. "Use this location" looks the place up through the reverse geocoder and
 * opens AddAddressActivity filled with it. The "values" extras the starter put go on with it:
 * home_tag or work_tag names the tag, the shop extras ride along. The form saves the address on
 * the server and in the account row, where every starter reads it back.
 */
public class PIckLocationActivity extends BaseActivity {

    private MapStandInView mMap;
    private Bundle mValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_location);

        Toolbar toolbar = (Toolbar) findViewById(R.id.pickToolbar);
        setSupportActionBar(toolbar);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.back_button_matrl);
        // SRC_ATOP keeps the arrow's shape and paints it in colorLookupGreen.
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.colorLookupGreen), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // A starter that put no "values" bundle gets an empty one, so the copy and the tag checks
        // in openAddressForm need no null test.
        mValues = getIntent().getBundleExtra("values");
        if (mValues == null) {
            mValues = new Bundle();
        }

        mMap = (MapStandInView) findViewById(R.id.pickMap);
        AccountDetails account = ((LookupApplication) getApplicationContext()).getAccount();
        mMap.setCenter(new LatLng(account.getLatitude(), account.getLongitude()));

        findViewById(R.id.pickConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The centre is read when the button is tapped, not when the screen opened, so it
                // follows every pan of the map.
                final LatLng picked = mMap.getCenter();
                SignUpResponse response = new SignUpResponse();
                response.mLatitude = picked.latitude;
                response.mLongitude = picked.longitude;
                UIController.getReverseGeoCode(PIckLocationActivity.this, response, new IResultListener<SignUpResponse>() {
                    @Override
                    public void onResult(SignUpResponse result) {
                        openAddressForm(picked, result.responseContent);
                    }
                });
            }
        });
    }

    /**
     * The form gets the first result's formatted address as its address line, and its
     * sublocality, route and locality as area, street and city where the answer has them. A place
     * the geocoder can't name opens the form with only the coordinate.
     */
    private void openAddressForm(LatLng picked, String geocode) {
        // Copying leaves mValues as the starter sent it, and every starter extra reaches the form,
        // including any area the starter already put.
        Bundle b = new Bundle(mValues);
        // Put first so the form always finds an address line, which stays empty when the lookup
        // fails.
        b.putString("addressLine", "");
        try {
            JSONArray results = new JSONObject(geocode).getJSONArray("results");
            // An empty results array throws here and skips straight to the catch.
            JSONObject place = results.getJSONObject(0);
            b.putString("addressLine", place.optString("formatted_address"));
            JSONArray components = place.optJSONArray("address_components");
            for (int i = 0; components != null && i < components.length(); i++) {
                JSONObject component = components.getJSONObject(i);
                // The types array as JSON text, for example
                // ["sublocality_level_1","sublocality","political"]. The leading quote in each
                // pattern keeps "\"locality\"" from matching inside "sublocality". A later route
                // or locality overwrites an earlier one, while only the first sublocality is kept.
                String types = component.getJSONArray("types").toString();
                if (types.contains("\"sublocality") && !b.containsKey("area")) {
                    b.putString("area", component.getString("long_name"));
                } else if (types.contains("\"route\"")) {
                    b.putString("street", component.getString("long_name"));
                } else if (types.contains("\"locality\"")) {
                    b.putString("city", component.getString("long_name"));
                }
            }
        } catch (JSONException | NullPointerException e) {
            // Any keys put before the failure stay in the bundle, and the form still opens.
            L.e("PIckLocation", "no place for " + picked + ": " + e);
        }
        // Put after the try so the coordinate reaches the form whether or not the lookup named the
        // place.
        b.putDouble("lat", picked.latitude);
        b.putDouble("lng", picked.longitude);
        // home_tag is checked first, so a starter that put both tags gets "home".
        if (mValues.containsKey("home_tag")) {
            b.putString("other_tag", "home");
        } else if (mValues.containsKey("work_tag")) {
            b.putString("other_tag", "work");
        }
        Intent i = new Intent(this, AddAddressActivity.class);
        i.putExtra("values", b);
        startActivity(i);
        // Because the picker finishes here, pressing back in the form skips it.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts like back and leaves without a place.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
