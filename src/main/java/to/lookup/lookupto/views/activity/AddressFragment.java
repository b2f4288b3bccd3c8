/*
 * Lets the user select one of the account's saved addresses inside a parent fragment, or shows an
 * empty-state panel when there are none. Rows come from ShareAddressAdapter, which is given the
 * parent fragment's shop id, image and name. onCreateView inflates the address layout, shows its
 * border, titles it SELECT ADDRESS and wires two add buttons that open PIckLocationActivity when
 * the account has a phone number. onResume rebuilds the list on every resume through onStartCode
 * and getAddress, so an address saved in the picker appears when the user returns. The parent
 * fragment and its arguments must exist by the time the fragment resumes.
 */
package to.lookup.lookupto.views.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import org.solovyev.android.views.llm.LinearLayoutManager;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.R;
import to.lookup.lookupto.provider.Tables;
import to.lookup.lookupto.utils.Address;
import to.lookup.lookupto.utils.L;
import to.lookup.lookupto.views.adapter.ShareAddressAdapter;
import to.lookup.lookupto.views.customview.ToolbarTitleFontView;
import to.lookup.payment.ui.utils.IntentUtils;

public class AddressFragment extends Fragment implements ITrueCallback {


    ShareAddressAdapter mSettingsAddressAdapter;
    RecyclerView rvAddress;
    Toolbar toolbar;
    ToolbarTitleFontView title;
    ImageView ivAddAddress;
    RelativeLayout mEmptyAddressView;
    LinearLayout mAddAddress;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_address, container, false);

        // Views are looked up on rootView rather than the activity, because the inflated layout is
        // not yet attached while onCreateView runs.
        toolbar = (Toolbar) rootView.findViewById(R.id.tbAddress);
        rootView.findViewById(R.id.border).setVisibility(View.VISIBLE);
        title = (ToolbarTitleFontView) rootView.findViewById(R.id.tvHeaderText);
        ivAddAddress = (ImageView) rootView.findViewById(R.id.ivAddAddress);

        rvAddress = (RecyclerView) rootView.findViewById(R.id.rvAddressContainer);

        mEmptyAddressView = (RelativeLayout) rootView.findViewById(R.id.address_empty_view);

        mAddAddress = (LinearLayout) rootView.findViewById(R.id.buttonAddEmpty);
        // getActivity is usable here because onCreateView only runs while the fragment is
        // attached.
        title.setTextColor(ContextCompat.getColor(getActivity(), R.color.l_green));
        title.setText("SELECT ADDRESS");




        ivAddAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // setFlags replaces every flag on the intent with NO_ANIMATION alone, which
                // suppresses the opening transition. The tap does nothing when the account has no
                // phone number.
                if (((LookupApplication) getActivity().getApplicationContext()).getAccount().mPhoneNumber != null) {
                    Intent i = new Intent(getActivity(), PIckLocationActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    IntentUtils.getInstance().startActivity(getActivity(), i);
               }
            }
        });

        // The empty-panel button opens the same picker as the toolbar icon, so adding works
        // whether or not the list is showing.
        mAddAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (((LookupApplication) getActivity().getApplicationContext()).getAccount().mPhoneNumber != null) {
                    Intent i = new Intent(getActivity(), PIckLocationActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    IntentUtils.getInstance().startActivity(getActivity(), i);

                }

            }
        });
        return rootView;
    }

    /**
     * Needs the views assigned in onCreateView, which onResume guarantees by running after it.
     */
    private void onStartCode() {


        rvAddress.setHasFixedSize(true);
        rvAddress.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // The chooser's host names the thread's shop; the home tab's assistant otherwise.
        Bundle shop = getParentFragment().getArguments();
        // getParentFragment and its arguments must both be non-null, or this line throws. Each
        // missing key falls back to its default, so no shopName gives Storefront and no shopId
        // gives 1000.
        mSettingsAddressAdapter = new ShareAddressAdapter(getActivity(), getAddress(), shop.getString("shopId", "1000"),
                shop.getString("shopImage", "1000"), shop.getString("shopName", "Storefront"), true);
        // The adapter is attached before the count check as well, so it stays on the list even
        // when the list is hidden for being empty.
        rvAddress.setAdapter(mSettingsAddressAdapter);



        if (mSettingsAddressAdapter != null && mSettingsAddressAdapter.getItemCount() > 0) {
            rvAddress.setVisibility(View.VISIBLE);
            mEmptyAddressView.setVisibility(View.GONE);
            rvAddress.setAdapter(mSettingsAddressAdapter);
        } else {
            rvAddress.setVisibility(View.GONE);
            mEmptyAddressView.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Parses the address column of the first account row, a JSON array, into Address objects. It
     * yields null when there is no cursor, no row or a null column, and on any JSONException, such
     * as an element lacking addressline, because the list is only assigned after the loop
     * finishes. Missing optional strings become null, missing lat or lng -1.0, a missing id 0 and
     * a missing tag an empty string.
     */
    private ArrayList<Address> getAddress() {

        Cursor cursor = getActivity().getContentResolver().query(Tables.Account.CONTENT_URI, null, null, null, null);
        ArrayList<Address> list = null;
        if (cursor != null) {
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
            // Closing sits after the parse block, so the cursor is released whether parsing
            // succeeded or threw.
            cursor.close();
        }

        return list;
    }


    /**
     * Both profile callbacks are empty, so neither outcome changes the fragment.
     */
    @Override
    public void onSuccesProfileShared(@NonNull TrueProfile trueProfile) {

    }

    @Override
    public void onFailureProfileShared(@NonNull com.truecaller.android.sdk.TrueError trueError) {

    }

    @Override
    public void onResume() {
        super.onResume();

            // Rebuilding on each resume picks up addresses added in the picker, which runs as a
            // separate activity on top of this fragment's host.
            onStartCode();

    }
}
