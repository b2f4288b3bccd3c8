/*
 * Shows a search screen whose pager holds one NearbyFragment per tab: an "All" page plus one page
 * per category row delivered by CategoryLoader. On creation it sends the account's stored
 * coordinates to FetchAddressIntentService, and AddressResultReceiver gets back area and city text
 * that can change the area wording (mArea) used in the search box hint. Selecting a tab, or
 * choosing a place in the Places autocomplete overlay, goes through callSearch. That method marks
 * the current page as loading and sends a search through UIController. The tab listener,
 * callSearch and the search box all index mFragmentList and mCategoryCursor, so they depend on the
 * category load having finished first.
 */
package to.lookup.lookupto.views.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.R;
import to.lookup.lookupto.assist.FetchAddressIntentService;
import to.lookup.lookupto.constants.Constants;
import to.lookup.lookupto.interfaces.IResultListener;
import to.lookup.lookupto.provider.DbHelper;
import to.lookup.lookupto.server.UIController;
import to.lookup.lookupto.server.response.SearchResponse;
import to.lookup.lookupto.utils.L;
import to.lookup.lookupto.views.loader.CategoryLoader;


public class SearchFragment extends Fragment {

    /**
     * Location icon in the layout; tapping it opens the place autocomplete overlay.
     */
    private ImageView mLocation;
    /**
     * Only set here from the saved state under ADDRESS_REQUESTED_KEY.
     */
    protected boolean mAddressRequested;
    /**
     * Suffix for the search box hint, for example "Search nearby". It becomes "in " plus a place
     * name after autocomplete, or "in " plus the city sent back by the address service.
     */
    private String mArea = "nearby";
    private AddressResultReceiver mResultReceiver;
    protected String mAreaOutput;
    protected String mCityOutput;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private EditText mSearchBox;
    private Context mContext;
    protected static final String LOCATION_ADDRESS_KEY = "location-address";
    protected static final String ADDRESS_REQUESTED_KEY = "address-request-pending";
    /**
     * Matched in onActivityResult to recognise the autocomplete result.
     */
    private static final int REQUEST_CODE_AUTOCOMPLETE = 1;
    /**
     * Row i of this cursor belongs to tab i + 1, because tab 0 is the "All" page.
     */
    private Cursor mCategoryCursor;
    private final CategoryCallbacks mCategoryCallback = new CategoryCallbacks();
    /**
     * Tab to select once categories load; taken from the "page" argument and 0 when there are no
     * arguments.
     */
    private int mPage = 0;
    /**
     * Parallel to mFragmentList: index i holds the title of page i, and page i is tab i.
     */
    public final List<String> mFragmentTitleList = new ArrayList<>();
    public final List<Fragment> mFragmentList = new ArrayList<>();
    ImageView mBackButton;
    /**
     * Last selected tab, so a place chosen later is searched in the same category.
     */
    private int mTabPosition = 0;
    /**
     * Copied into each search request: false when a tab is selected, true after a new place is
     * chosen.
     */
    private boolean mDelete;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();

        // The Handler is bound to the thread running onCreate, so onReceiveResult runs on that
        // thread.
        mResultReceiver = new AddressResultReceiver(new Handler());

        // Update values using data stored in the Bundle.
        updateValuesFromBundle(savedInstanceState);
        // Only the latitude and longitude are set, from the account stored on the application.
        Location mLocation = new Location("");//provider name is unecessary
        mLocation.setLatitude(((LookupApplication)mContext.getApplicationContext()).getAccount().getLatitude());
        mLocation.setLongitude( ((LookupApplication)mContext.getApplicationContext()).getAccount().getLongitude());
        startIntentService(mLocation);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard using the window token of the view created in onCreateView, so
        // the search box does not open it on arrival.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.fragment_search, container, false);
        if (getArguments() != null) {
            // Index of the tab to select after loading; for example 2 selects the second category,
            // which is cursor row 1.
            mPage = getArguments().getInt("page");
        }
        // The id is fixed, so a fragment re-created after a configuration change takes back its
        // retained loader.
        getLoaderManager().initLoader(
                0, null, mCategoryCallback);
        viewPager = (ViewPager) layout.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) layout.findViewById(R.id.tabs);
        tabLayout.setSmoothScrollingEnabled(true);
        mSearchBox = (EditText) layout.findViewById(R.id.editSearch);
        mLocation = (ImageView) layout.findViewById(R.id.imageLocation);
        mBackButton = (ImageView)layout.findViewById(R.id.back);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
        mSearchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every page in mFragmentList is a NearbyFragment. Until the category load has
                // filled the list there is no page to search in.
                if (s.toString().trim().length() > 0 && !mFragmentList.isEmpty()) {
                    ((NearbyFragment) mFragmentList.get(viewPager.getCurrentItem())).searchInCategory(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen place comes back through onActivityResult.
                openAutocompleteActivity();
            }
        });


        // Fires when tabs are first set up after the category load and on every later selection;
        // each branch starts a new search for that tab.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mTabPosition = tab.getPosition();
                if (tab.getPosition() == 0) {
                    mDelete = false;
                    // The "All" tab searches with no category id. It always uses the account
                    // coordinates, even after a place was chosen in the overlay.
                    callSearch(((LookupApplication)mContext.getApplicationContext()).getAccount().getLatitude(), ((LookupApplication)mContext.getApplicationContext()).getAccount().getLongitude(), null);
                    mSearchBox.setHint("Search " +  mArea);
                } else {
                    mDelete = false;
                    // Shifts the tab index by one to skip "All"; tab 3 reads cursor row 2 for both
                    // the hint name and the category id.
                    mCategoryCursor.moveToPosition(tab.getPosition() - 1);
                    mSearchBox.setHint("Search for " +  mCategoryCursor.getString(mCategoryCursor.getColumnIndexOrThrow("alias_name")) + " " + mArea);
                    callSearch(((LookupApplication)mContext.getApplicationContext()).getAccount().getLatitude(), ((LookupApplication)mContext.getApplicationContext()).getAccount().getLongitude(), mCategoryCursor.getString(mCategoryCursor.getColumnIndexOrThrow("id")));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void setupViewPager(ViewPager viewPager, Cursor categoryCursor) {

        // The pages are nested in this fragment, so they go through its child fragment manager.
        // Each load builds the pages anew, so the lists are emptied first.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        // Clearing first keeps each tab index matched to its page and title when the loader
        // delivers again.
        mFragmentList.clear();
        mFragmentTitleList.clear();
        // The "All" page gets no arguments, so it carries no "catId".
        adapter.addFrag(new NearbyFragment(), "All");
        for (int i = 0; i < categoryCursor.getCount(); i++) {
            categoryCursor.moveToPosition(i);
            NearbyFragment nF = new NearbyFragment();
            Bundle args = new Bundle();
            // Each category page receives its category id as the "catId" argument; its title is
            // the row's alias_name.
            args.putString("catId", categoryCursor.getString(categoryCursor.getColumnIndexOrThrow("id")));
            nF.setArguments(args);
            adapter.addFrag(nF, categoryCursor.getString(categoryCursor.getColumnIndexOrThrow("alias_name")));
        }
        viewPager.setAdapter(adapter);
    }


    @Override
    public void onPause() {
        super.onPause();
    }



    private void openAutocompleteActivity() {
        try {
            // The autocomplete activity requires Google Play Services to be available. The intent
            // builder checks this and throws an exception if it is not the case.
            Intent intent =
                    new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
                            .build(getActivity());
            // The result arrives in onActivityResult under REQUEST_CODE_AUTOCOMPLETE.
            startActivityForResult(intent, REQUEST_CODE_AUTOCOMPLETE);
        } catch (GooglePlayServicesRepairableException e) {
            // Indicates that Google Play Services is either not installed or not up to date. Prompt
            // the user to correct the issue.
            GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), e
                    .getConnectionStatusCode(), 0 /* requestCode */).show();
        } catch (GooglePlayServicesNotAvailableException e) {
            // Indicates that Google Play Services is not available and the problem is not easily
            // resolvable.
            String message = "Google Play Services is not available: " +
                    GoogleApiAvailability.getInstance().getErrorString(e.errorCode);
            L.d(message);
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_AUTOCOMPLETE) {
            if (resultCode == Activity.RESULT_OK) {
                // Reads the chosen place out of the result intent.
                Place place = PlaceAutocomplete.getPlace(mContext, data);
                L.d("Place Selected: " + place.getName());
                L.d("Place LAT LONG Selected: " + place.getLatLng());
                if (place != null && place.getLatLng() != null) {

                    // The place's coordinates are stored in the database until onDestroy clears
                    // them.
                    DbHelper.addTempLocation(mContext, place.getLatLng());
                    // Resets the shared Constants.LOADMORE_COUNT to 0 because the search restarts
                    // at a new place.
                    Constants.LOADMORE_COUNT = 0;
                    mArea = "in " + place.getName();
                    // Repeats the tab logic with the chosen coordinates: tab 0 searches with no
                    // category, and any other tab uses cursor row mTabPosition - 1.
                    if (mTabPosition == 0) {
                        mSearchBox.setHint("Search "+mArea);
                        mDelete = true;
                        callSearch(place.getLatLng().latitude,place.getLatLng().longitude,null);
                    } else {
                        mDelete = true;
                        mCategoryCursor.moveToPosition(mTabPosition - 1);
                        mSearchBox.setHint("Search for "+mCategoryCursor.getString(mCategoryCursor.getColumnIndexOrThrow("alias_name"))+" "+mArea);
                        callSearch(place.getLatLng().latitude,place.getLatLng().longitude,mCategoryCursor.getString(mCategoryCursor.getColumnIndexOrThrow("id")));
                    }
                }
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(mContext, data);
                L.d("Error: Status = " + status.toString());
            }
        }
    }

    /**
     * Receives the reverse-lookup result from FetchAddressIntentService on the handler given in
     * onCreate.
     */
    class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            // Store the area and city sent from the intent service.
            mAreaOutput = resultData.getString(" to.lookup.lookupto.assist.LOCATION_DATA_AREA");
            mCityOutput = resultData.getString(" to.lookup.lookupto.assist.LOCATION_DATA_CITY");
            try {
                // Errors while updating the area wording are only printed, so a bad result leaves
                // mArea as it was.
                displayAddressOutput();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    // format location details
    private static Spanned formatPlaceDetails(Resources res, CharSequence name, String id,
                                              CharSequence address, CharSequence phoneNumber, Uri websiteUri) {
        // Fills the place_details string resource with the given values, logs it, and then parses
        // the same text as HTML into a Spanned.
        L.d(res.getString(R.string.place_details, name, id, address, phoneNumber,
                websiteUri));
        return Html.fromHtml(res.getString(R.string.place_details, name, id, address,
                phoneNumber, websiteUri));

    }


    protected void displayAddressOutput() {
        // A non-blank area leaves mArea unchanged. Only a blank or null area with a non-blank city
        // changes it; for example area null and city "X" gives mArea "in X".
        if (mAreaOutput != null && mAreaOutput.toString().trim().length() > 0) {

        } else if (mCityOutput != null && mCityOutput.toString().trim().length() > 0) {
            mArea = "in " + mCityOutput;
        }
    }


    //to get the loation details
    protected void startIntentService(Location mLocation) {
        Intent intent = new Intent(getActivity(), FetchAddressIntentService.class);
        // The receiver travels in the intent so the service can return its result to this
        // fragment.
        intent.putExtra(" to.lookup.lookupto.assist.RECEIVER", mResultReceiver);
        intent.putExtra(" to.lookup.lookupto.assist.LOCATION_DATA_EXTRA", mLocation);
        getActivity().startService(intent);
    }


    /**
     * Serves the pages from mFragmentList and the titles from mFragmentTitleList; it holds no list
     * of its own.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance already built in setupViewPager instead of creating a new one.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Adds to both lists together so a position gives the matching page and title.
         */
        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Updates fields based on data stored in the bundle.
     *
     * @param savedInstanceState The activity state saved in the Bundle.
     */
    private void updateValuesFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Check savedInstanceState to see if the address was previously requested.
            if (savedInstanceState.keySet().contains(ADDRESS_REQUESTED_KEY)) {
                mAddressRequested = savedInstanceState.getBoolean(ADDRESS_REQUESTED_KEY);
            }
            // Check savedInstanceState to see if the location address string was previously found
            // and stored in the Bundle. If it was found, update the area text.
            if (savedInstanceState.keySet().contains(LOCATION_ADDRESS_KEY)) {
                // displayAddressOutput reads mAreaOutput and mCityOutput, which this method does
                // not set, so only values already in those fields can change mArea.
                displayAddressOutput();
            }

        }
    }


    private void callSearch(double latitude, double longitude, String catId) {
        // The request starts at page 0 with no text query; a null catId means all categories.
        SearchResponse response = new SearchResponse();
        response.mLatitude = latitude;
        response.mLongitude = longitude;
        response.mQuery = null;
        response.mCatId = catId;
        response.mPage = 0;
        response.mDelete = mDelete;
        ((NearbyFragment) mFragmentList.get(viewPager.getCurrentItem())).updateLoad(true);
        // The listener looks up the current page again when the result arrives, so the flag goes
        // to whichever page is current at that time.
        UIController.search(mContext, response, new IResultListener<SearchResponse>() {
            @Override
            public void onResult(SearchResponse result) {
                if (result.success) {
                    try {
                        JSONObject content = new JSONObject(result.responseContent);
                        if (content != null && content.has("data")) {
                            JSONObject data = content.getJSONObject("data");
                            if (data != null && data.has("businesses")) {
                                JSONArray shops = data.getJSONArray("businesses");
                                // Only an empty businesses array turns loading off here. A
                                // non-empty array, an unsuccessful result or a parse error leaves
                                // the flag as it is.
                                if (shops.length() <= 0) {
                                    ((NearbyFragment) mFragmentList.get(viewPager.getCurrentItem())).updateLoad(false);
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the temporary location stored by onActivityResult.
        DbHelper.clearTempLocation(mContext);
    }

    /**
     * Builds the pager and tabs once the category cursor arrives.
     */
    private class CategoryCallbacks implements LoaderManager.LoaderCallbacks<CategoryLoader.Result> {
        boolean otpFlag = true;

        @Override
        public Loader<CategoryLoader.Result> onCreateLoader(int id, Bundle args) {
            ((LookupApplication)mContext.getApplicationContext()).getAccount().getLocation();
            // The loader id is 0, as given in onCreateView.
            return new CategoryLoader(mContext, "");
        }

        @Override
        public void onLoadFinished(Loader<CategoryLoader.Result> loader, final CategoryLoader.Result data) {
            // Pages are built before the tabs are attached, because the tab listener fired by
            // setupWithViewPager indexes mFragmentList.
            setupViewPager(viewPager, data.cursor);
            // Assigned before setupWithViewPager so the tab listener can read category rows for
            // any tab above 0.
            mCategoryCursor = data.cursor;
            tabLayout.setupWithViewPager(viewPager);
            L.e("Page",mPage+":::::::::: ");
            // After 100 ms selects the tab from the "page" argument. Selecting a tab that is not
            // already selected runs the tab listener, which sets the hint and starts a search.
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    tabLayout.getTabAt(mPage).select();
                }
            }, 100);

        }

        @Override
        public void onLoaderReset(Loader<CategoryLoader.Result> loader) {

        }
    }

}
