package to.lookup.lookupto.views.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.roughike.bottombar.BottomBarTab;
import com.truecaller.android.sdk.ITrueCallback;
import com.truecaller.android.sdk.TrueClient;
import com.truecaller.android.sdk.TrueError;
import com.truecaller.android.sdk.TrueProfile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.LookupGcmListenerService;
import to.lookup.lookupto.R;
import to.lookup.lookupto.interfaces.IResultListener;
import to.lookup.lookupto.provider.PreferenceGeneral;
import to.lookup.lookupto.provider.Tables;
import to.lookup.lookupto.server.Analytics;
import to.lookup.lookupto.server.UIController;
import to.lookup.lookupto.server.response.BasicResponse;
import to.lookup.lookupto.server.response.OrderResponse;
import to.lookup.lookupto.server.response.SignUpResponse;
import to.lookup.lookupto.server.response.UpdateProfileResponse;
import to.lookup.lookupto.services.BackGroundService;
import to.lookup.lookupto.services.XMPPService;
import to.lookup.lookupto.utils.AppUtils;
import to.lookup.lookupto.utils.L;
import to.lookup.lookupto.views.customview.BottomNavigationViewEx;
import to.lookup.lookupto.views.model.User;
import to.lookup.lookupto.views.popup.PopupActivity;
import to.lookup.payment.ui.utils.IntentUtils;
import to.lookup.payment.ui.utils.PaymentFlowManager;

public class DemoHome extends AppCompatActivity implements ITrueCallback {

    private static String TAG = HomeActivity.class.getSimpleName();
    TextView mTitle, mTitleNearby;
    private Toolbar mToolbar;
    private CoordinatorLayout coordinatorLayout;
    private ContentObserver mObserver;
    private Stack<Fragment> fragmentStack;
    private Context mContext;
    private TrueClient mTrueClient;
    private FusedLocationProviderClient mFusedLocationClient;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private BottomSheetDialog sheetDialog;
    private LinearLayout mSplashscreen;
    private ProgressDialog mProgressDialog;
    private User user;
    public BottomNavigationViewEx mBottomBar;
    private BottomBarTab mInboxTab;
    FeedbackObserver mFeedbackObserver = new FeedbackObserver(new Handler());
    private String addressStatus = "Without Add Address";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // This runs before the layout is set. It may show a progress dialog or call finish(), and
        // the rest of onCreate still runs afterwards.
        checkAndCreateUser();

        setContentView(R.layout.activity_demo_home);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.three_buttons_activity);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        //set the font
        Typeface font = Typeface.createFromAsset(getAssets(), "Coquette Bold.ttf");

        mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        mTitleNearby = (TextView) mToolbar.findViewById(R.id.toolbar_title_left);
        mSplashscreen = (LinearLayout) findViewById(R.id.splashScreen);
        mTitle.setTypeface(font);

        setSupportActionBar(mToolbar);
        // The custom toolbar_title is the only title shown.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTrueClient = new TrueClient(this, this);


        mBottomBar = (BottomNavigationViewEx) findViewById(R.id.bottomBar);

        mBottomBar.enableAnimation(false);
        mBottomBar.enableShiftingMode(false);
        mBottomBar.enableItemShiftingMode(false);
        mBottomBar.setTextVisibility(false);
        // The unread badge is laid over the inbox item, the bottom bar's first.
        mInboxTab = new BottomBarTab(this);
        ((ViewGroup) ((ViewGroup) mBottomBar.getChildAt(0)).getChildAt(0)).addView(mInboxTab);


        mBottomBar.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        switch (item.getItemId()){

                            case R.id.nav_inbox:
                                // Tab indexes 0, 1 and 2 stand for inbox, home and profile.
                                // onCreate and onBackPressed rely on the same order. A fragment is
                                // built only when the current index differs from the tapped tab.
                                if (mBottomBar.getCurrentItem() != 0) {
                                    displayView(R.id.nav_inbox);
                                }
                                break;
                            case R.id.nav_home:
                                if (mBottomBar.getCurrentItem() != 1) {
                                    displayView(R.id.nav_home);
                                }
                                break;
                            case R.id.nav_profile:
                                if (mBottomBar.getCurrentItem() != 2) {
                                    displayView(R.id.nav_profile);
                                }
                                break;
                        }
                        // Returning true keeps the tapped item shown as selected.
                        return true;
                    }
                });

        // Location is set up only when Play services are available. The greetings, the
        // notification routing, the version check and the observers below run in either case.
        if (checkPlayServices()) {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
            getLocation();
        } else {
            Toast.makeText(mContext, "Location not supported in this device", Toast.LENGTH_SHORT).show();
        }

        // Greetings are requested only once a phone number is known. Their callback is what
        // hides the splash screen and shows the bottom bar; without a number they go at once.
        if (((LookupApplication) mContext.getApplicationContext()).getAccount().mPhoneNumber != null) {
            getGreetings();
        } else {
            mSplashscreen.setVisibility(View.GONE);
            mBottomBar.setVisibility(View.VISIBLE);
        }

        try {
            // An offer notification takes precedence. Otherwise, more than one pending
            // notification that did not come from the app itself opens the inbox tab, and
            // everything else opens home.
            if (LookupGcmListenerService.mOFFER) {
                displayView(R.id.nav_offers);
            } else if (LookupGcmListenerService.mNotificationCount > 1 && !LookupGcmListenerService.mFromLookup && !LookupGcmListenerService.mOFFER) {
                mBottomBar.setCurrentItem(0);
            } else {
                mBottomBar.setCurrentItem(1);
            }
            // The static notification state is reset after routing so a later launch is not
            // routed by the same notifications again.
            LookupGcmListenerService.mNotificationCount = 0;
            LookupGcmListenerService.mNotificationList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        checkVersions();
        listenToDbChange();

        checkAndAskFeedback("1000");


    }

    private void checkPermission() {
        new TedPermission(this)
                .setPermissionListener(permissionlistener)
                .setGotoSettingButton(true)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION)
                .check();
    }

    PermissionListener permissionlistener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            // A granted permission closes the sheet before the location is read.
            if (sheetDialog != null) {
                sheetDialog.dismiss();
            }
            getLocation();
            addMixPanelEventForLocation("Detect Location");
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            try{
                // A failure while building or sending the event is caught so a denial never
                // crashes the activity.
                HashMap<String,String> values = new HashMap<>();
                values.put("Location Permission Skipped","LOCATION_PERMISSION_SKIPPED");
                values.put("name", ((LookupApplication) mContext.getApplicationContext()).getAccount().mName);
                values.put("username", ((LookupApplication) mContext.getApplicationContext()).getAccount().userId);
                new Analytics(mContext).recordEvent(mContext,"Location Permission Skipped","Location Permission Skipped",values);

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    private void checkAndAskFeedback(String chatId) {
        String feedback = PreferenceGeneral.getInstance(mContext).getString("feedbacktoshow", null);
        if (feedback != null) {
            try {


                JSONArray feedbackArray = new JSONArray(feedback);
                for (int i = 0; i < feedbackArray.length(); i++) {
                    try {
                        JSONObject feedbackObj = feedbackArray.getJSONObject(i);

                        Intent intent = new Intent(mContext, PopupActivity.class);
                        Bundle b = new Bundle();

                        b.putString("business_id", feedbackObj.optString("business_id", null));
                        // Only entries whose business_id equals chatId open a PopupActivity, each
                        // as its own popup of type 2. An absent preference does nothing.
                        if (chatId.equals(feedbackObj.optString("business_id", null))) {
                            b.putString("card_message", feedbackObj.optString("card_message", null));
                            b.putString("buddy_id", feedbackObj.optString("buddy_id", null));
                            b.putLong("thread_session_id", feedbackObj.optLong("thread_session_id", -1));
                            b.putInt("popupType", 2);
                            intent.putExtra("values", b);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void checkAndCreateUser() {
        if (((LookupApplication) mContext.getApplicationContext()).getAccount().mName == null) {
            //user nahi hai
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage("Initialising please wait...");
            mProgressDialog.setCancelable(false);
            try {
                mProgressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            final SharedPreferences oldPref = mContext.getSharedPreferences("lookupPreference", MODE_PRIVATE);
            // An account stored under the "user" key as JSON in the older preference file is
            // migrated to the server instead of asking the user to register again.
            if (oldPref != null && oldPref.contains("user")) {

                String userJson = oldPref.getString("user", null);
                Gson gson = new Gson();
                user = gson.fromJson(userJson, User.class);

                final SignUpResponse response = new SignUpResponse();
                response.mOldUserId = user.getUserId();
                response.mOldToken = user.getAccessToken();
                response.mPhoneNumber = user.getPhoneNumber();
                response.mCountryCode = user.getCountryCode();
                response.mEmail = user.getEmail();
                response.mName = user.getFirstName();

                UIController.migrateUser(mContext, response, new IResultListener<SignUpResponse>() {
                    @Override
                    public void onResult(SignUpResponse result) {
                        if (response.success) {
                            // Clearing the old preferences after a successful migration keeps this
                            // path from running again on the next launch.
                            oldPref.edit().clear().apply();
                            UIController.updateProfile(mContext, new UpdateProfileResponse(), new IResultListener<UpdateProfileResponse>() {
                                @Override
                                public void onResult(UpdateProfileResponse result) {

                                }
                            });
                        } else {
                            //show error to create account
                            final Intent i = new Intent(mContext, RegistrationActivity.class);

                            IntentUtils.getInstance().startActivity(mContext, i);
                            L.i("DemoHomeScreen", "fail of migrateUser");
                            finish();
                        }
                        // The progress dialog is dismissed on both the success and the failure
                        // path. The try block covers a dialog whose window is already gone.
                        try {
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // no stored user: go to registration
                final Intent i = new Intent(mContext, RegistrationActivity.class);
                // CLEAR_TOP with NEW_TASK starts registration fresh, and this activity finishes
                // right after.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                L.i("DemoHomeScreen", "noUserExist");
                finish();
            }
        } else {
            //background services
            Intent intent = new Intent(mContext, BackGroundService.class);
            intent.putExtra(BackGroundService.TYPE, BackGroundService.PARSE_ALL);
            startService(intent);
            startService(new Intent(mContext, XMPPService.class));
        }
    }

    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                // Resolvable errors show the Play services dialog under request code 9000. This
                // method still returns false, so location is not set up during this launch.
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Diplaying fragment view for selected nav drawer list item
     */
    public void displayView(int viewId) {
        // update the main content by replacing fragments

        Fragment fragment = null;
        String title = getString(R.string.app_name);
        switch (viewId) {
            case R.id.nav_home:
                fragment = new HomeFragment();
                try {
                    HashMap<String,String> values = new HashMap<>();
                    values.put("name", ((LookupApplication) mContext.getApplicationContext()).getAccount().mName);
                    values.put("username", ((LookupApplication) mContext.getApplicationContext()).getAccount().userId);
                    values.put("Click from", "NavBar");
                    new Analytics(mContext).recordEvent(mContext,"Home screen","Home screen",values);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                title = getString(R.string.title_lookup);
                break;
            case R.id.nav_nearby:
                ((LookupApplication) mContext.getApplicationContext()).getAccount().refresh();
                double latitude = ((LookupApplication) mContext.getApplicationContext()).getAccount().getLatitude();
                double longitude = ((LookupApplication) mContext.getApplicationContext()).getAccount().getLongitude();
                // -1 in either coordinate is treated as "no location". Both must be set before the
                // nearby fragment opens, but the analytics event is recorded either way.
                if ((latitude != -1d && longitude != -1d)) {
                    fragment = new SearchFragment();
                    title = getString(R.string.title_nearby);

                } else {
                    Toast.makeText(mContext, "Enable location in your device", Toast.LENGTH_SHORT).show();
                }
                try {
                    HashMap<String,String> values = new HashMap<>();
                    values.put("name",((LookupApplication) mContext.getApplicationContext()).getAccount().mName);
                    values.put("username",((LookupApplication) mContext.getApplicationContext()).getAccount().userId);
                    values.put("Click from", "Navbar");
                    new Analytics(mContext).recordEvent(mContext,"Nearby shop","Nearby shop",values);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.nav_inbox:
                fragment = new InboxFragment();
                try {
                    HashMap<String,String> values = new HashMap<>();
                    values.put("name",((LookupApplication) mContext.getApplicationContext()).getAccount().mName);
                    values.put("username",((LookupApplication) mContext.getApplicationContext()).getAccount().userId);
                    values.put("Click from", "Navbar");
                    new Analytics(mContext).recordEvent(mContext,"Orders history","Orders history",values);
                }catch (Exception e){
                    e.printStackTrace();
                }
                title = getString(R.string.title_chats);
                break;

            case R.id.nav_orders:
                fragment = new InboxFragmentOrders();
                title = getString(R.string.title_Orders);
                break;

            case R.id.nav_offers:
                fragment = new NotificationFragment();
                title = getString(R.string.title_offers);
                break;

            case R.id.nav_notification:
                fragment = new LikedShopsFragment();
                try {
                    HashMap<String,String> values = new HashMap<>();
                    values.put("name",((LookupApplication) mContext.getApplicationContext()).getAccount().mName);
                    values.put("username",((LookupApplication) mContext.getApplicationContext()).getAccount().userId);
                    values.put("Click from", "Navbar");
                    new Analytics(mContext).recordEvent(mContext,"Favourites","Favourites",values);
                }catch (Exception e){
                    e.printStackTrace();
                }
                title = getString(R.string.title_notification);
                break;
            case R.id.nav_profile:
                fragment = new SettingsFragment();
                title = getString(R.string.title_settings);
                try {
                    HashMap<String,String> values = new HashMap<>();
                    values.put("name",((LookupApplication) mContext.getApplicationContext()).getAccount().mName);
                    values.put("username",((LookupApplication) mContext.getApplicationContext()).getAccount().userId);
                    values.put("Click from", "Navbar");
                    new Analytics(mContext).recordEvent(mContext,"Profile","Profile",values);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 0:
                final Intent i = new Intent(mContext, ProfileActivity.class);
                IntentUtils.getInstance().startActivity(mContext, i);
                break;

            case R.id.nav_lookup_cash:

                if (((LookupApplication) mContext.getApplicationContext()).getAccount().mPhoneNumber != null) {
                    // The wallet flow starts only once a phone number is known. Otherwise the tap
                    // does nothing.
                    PaymentFlowManager.startWalletFlow(this, "", "");
                }
                break;

            case R.id.nav_claim:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                        + "to.lookup.lookupbiz"));
                startActivity(intent);
                break;
            case 7:
                fragment = new HelpFragment();
                title = getString(R.string.title_help);

                break;
            default:
                break;
        }

        // Fragments replace the container without using the back stack, so back navigation is
        // handled by hand in onBackPressed. The stack is rebuilt on each switch and holds only the
        // current fragment. commitAllowingStateLoss avoids an exception when this runs after the
        // state is saved, for example from a callback, at the cost of that transaction not being
        // restored.
        if (fragment != null) {
            fragmentStack = new Stack<Fragment>();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container_body, fragment);
            fragmentStack.push(fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }


    private void listenToDbChange() {
        mObserver = new ContentObserver(new Handler()) {

            @Override
            public void onChange(boolean selfChange) {
                setMenuCounter();
            }
        };
    }

    public Toolbar getViewActionBar() {
        return mToolbar;

    }

    @Override
    public void onSuccesProfileShared(@NonNull TrueProfile trueProfile) {

    }

    @Override
    public void onFailureProfileShared(@NonNull TrueError trueError) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forward results to the Truecaller SDK client for verification flow completion
        if (mTrueClient == null || !mTrueClient.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setNavbar(int position) {
        mBottomBar.setCurrentItem(position);
    }


    @Override
    public void onBackPressed() {
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_body);


        HomeFragment homeFragment = null;
        if (fragment instanceof HomeFragment) {
            homeFragment = (HomeFragment) fragment;
        }

        // Back press works in this order: leave copy mode, then close the media chooser, then
        // leave the activity only from the home tab. From any other tab it returns to home.
        if (homeFragment != null && homeFragment.copyMode) {
            homeFragment.removeCopySelections();
        } else if (homeFragment != null && homeFragment.layoutMediaChooser != null && homeFragment.layoutMediaChooser.getVisibility() == View.VISIBLE) {
            homeFragment.resetMediaPickerView();
        } else if (mBottomBar.getCurrentItem() == 1) {
            super.onBackPressed();
        } else {
            mBottomBar.setCurrentItem(1);
            displayView(R.id.nav_home);
        }

    }

    class FeedbackObserver extends ContentObserver {

        public FeedbackObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // The one-argument callback forwards to the two-argument one, so both delivery paths
            // end in the same feedback check.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {

            checkAndAskFeedback("1000");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // The chat observer also receives changes for descendant URIs. Both observers are
            // registered here on every start and unregistered in onStop.
            mContext.getContentResolver().registerContentObserver(Tables.Chat.CONTENT_URI, true, mObserver);
            mContext.getContentResolver().registerContentObserver(Tables.Registry.CONTENT_URI, true, mFeedbackObserver);
            setMenuCounter();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            mContext.getContentResolver().unregisterContentObserver(mObserver);
            mContext.getContentResolver().unregisterContentObserver(mFeedbackObserver);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {

            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            mContext.getContentResolver().unregisterContentObserver(mObserver);

            if (mFeedbackObserver != null)
                mContext.getContentResolver().unregisterContentObserver(mFeedbackObserver);
            if (sheetDialog != null) {
                sheetDialog.dismiss();
            }

        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void getLocation() {


        // The sheet appears only when both fine and coarse location are denied. Either permission
        // on its own is enough to read the last location.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            setUpPermissionDialog();
        } else {
            try {
                mFusedLocationClient.getLastLocation()
                        .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                // Got last known location. In some rare situations this can be null.
                                if (location != null) {
                                    writeLocation(location);
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void writeLocation(Location location) {
        ContentValues cv = new ContentValues();
        cv.put("latitude", location.getLatitude());
        cv.put("longitude", location.getLongitude());
        cv.put("timestamp", System.currentTimeMillis());
        // A null selection applies the update to every row the account URI covers. The timestamp
        // is stored in epoch milliseconds.
        mContext.getContentResolver().update(Tables.Account.CONTENT_URI, cv, null, null);
        getRecommendedCategories(location);
    }

    /**
     * The categories nearest this location, shown as NearByActivity's tabs and category tiles.
     */
    private void getRecommendedCategories(Location location) {
        OrderResponse response = new OrderResponse();
        response.mLatitude = location.getLatitude();
        response.mLongitude = location.getLongitude();
        UIController.getRecommendedCategories(mContext, response, new IResultListener<OrderResponse>() {
            @Override
            public void onResult(OrderResponse result) {
            }
        });
    }

    private void setMenuCounter() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                DemoHome.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        int unreadCount = getTotalUnreadCount();
                        BottomBarTab inbox = mInboxTab;
                        getNotificationCount();
                        if (unreadCount > 0) {
                            inbox.setBadgeCount(unreadCount);

                        } else {
                            inbox.removeBadge();
                        }
                    }
                });
            }
        });

        thread.start();
    }
    private void addMixPanelEventForLocation(String value) {
        try {
            HashMap<String, String> values = new HashMap<>();
            values.put("Location Permission Clicked", "Location Permission Clicked");
            values.put("name", ((LookupApplication) mContext.getApplicationContext()).getAccount().mName);
            values.put("username", ((LookupApplication) mContext.getApplicationContext()).getAccount().userId);
            values.put("button_name", value);
            new Analytics(mContext).recordEvent(mContext,"Location Permission Clicked","Location Permission Clicked",values);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    private int getTotalUnreadCount() {
        // This counts distinct users with unread chats, not unread messages, and leaves out
        // user_id 1000. For example, 3 unread rows from one user and 2 from another give 2. The
        // whole statement goes in as the selection for the URI built by Tables.appendCustom.
        String query = "SELECT count(*) as unread_count FROM (SELECT count(*) as unread_count FROM chat WHERE is_unread = 1 AND user_id != 1000 GROUP BY user_id)";
        int count = 0;
        Cursor cursor = mContext.getContentResolver().query(Tables.appendCustom(Tables.Chat.CONTENT_URI.buildUpon()).build(), null, query, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(cursor.getColumnIndex("unread_count"));
        }

        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    public void getGreetings() {
        BasicResponse response = new BasicResponse();

        UIController.getGreetings(mContext, response, new IResultListener<BasicResponse>() {
            @Override
            public void onResult(BasicResponse result) {
                // The splash screen is hidden and the bar shown whether or not the request
                // succeeded.
                mSplashscreen.setVisibility(View.GONE);
                mBottomBar.setVisibility(View.VISIBLE);
                if (result.success) {
                    Toast.makeText(mContext, PreferenceGeneral.getInstance(mContext).getString("greeting_message", ""), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private int getNotificationCount() {
        int count = 0;
        Cursor cursor = mContext.getContentResolver().query(Tables.Offer.CONTENT_URI, null, "is_read = ? ", new String[]{"0"}, null);
        if (cursor != null && cursor.moveToFirst()) {
            // With an empty result moveToFirst fails and the count stays 0. Otherwise it is the
            // number of offer rows with is_read = 0.
            count = cursor.getCount();
        }

        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    private void getSuggestion() {
        BasicResponse response = new BasicResponse();

        UIController.getSuggestions(mContext, response, new IResultListener<BasicResponse>() {
            @Override
            public void onResult(BasicResponse result) {
            }
        });
    }

    private void checkVersions() {
        long ts = PreferenceGeneral.getInstance(mContext).getLong("version_ts", -1);
        // Re-check the server version at most once per 24 hours: 86400000 ms = 24 × 60 × 60 ×
        // 1000. A stored value of -1 means no check has been recorded yet, so the request always
        // goes out.
        if (ts == -1 || (System.currentTimeMillis() - ts) > 86400000) {
            BasicResponse response = new BasicResponse();
            UIController.checkVersions(mContext, response, new IResultListener<BasicResponse>() {
                @Override
                public void onResult(BasicResponse result) {
                    if (result.success) {
                        // An empty or missing update_type means no update is offered, and no
                        // dialog is shown even when the request succeeded.
                        if (PreferenceGeneral.getInstance(mContext).getString("update_type", "").trim().length() > 0) {
                            if (PreferenceGeneral.getInstance(mContext).getString("update_type", "").equals("NORMAL")) {
                                // Only a NORMAL update stores the check time. Any other non-empty
                                // update type keeps the timestamp unchanged, so the dialog is
                                // requested again on every launch until the type changes.
                                PreferenceGeneral.getInstance(mContext).addPreference("version_ts", System.currentTimeMillis());
                                updateVersion();
                            } else {
                                updateVersion();
                            }
                        }
                    }
                }
            });
        }
    }

    private void updateVersion() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        final String appPackageName = mContext.getPackageName(); // getPackageName() from Context or Activity object
                        try {
                            // Try the store app first. If no activity handles the market scheme,
                            // fall back to the web page for the same package name.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        dialog.dismiss();
                        break;


                }
            }
        };
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(PreferenceGeneral.getInstance(mContext).getString("update_title", ""));
            // A FORCE update gets a dialog that cannot be cancelled and has only an UPDATE button,
            // so the user cannot dismiss it from here.
            if (PreferenceGeneral.getInstance(mContext).getString("update_type", "").equals("FORCE")) {
                builder.setCancelable(false);
                builder.setMessage(PreferenceGeneral.getInstance(mContext).getString("change_log", "")).setPositiveButton("UPDATE", dialogClickListener)
                        .show();
            } else {
                builder.setMessage(PreferenceGeneral.getInstance(mContext).getString("change_log", "")).setPositiveButton("UPDATE", dialogClickListener)
                        .setNegativeButton("CANCEL", dialogClickListener).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setUpPermissionDialog() {
        final Handler handler = new Handler();
        // The sheet is built 1500 ms later on the main thread. By then the activity may be
        // finishing, which is why show() is guarded below.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final Boolean hasAddress = checkAddressExists();
                long lastTime = PreferenceGeneral.getInstance(mContext).getLong("last_location_permission",0);
                String dateString = new SimpleDateFormat("dd/MM/yyyy").format(new Date(lastTime));
                // Show the sheet only when no sheet has been created yet, and not when the user
                // already has an address and the sheet was shown earlier today. Days are compared
                // as dd/MM/yyyy strings in the default time zone. The default of 0 formats to the
                // epoch date, which never equals today, so a first run always shows the sheet.
                if (sheetDialog == null && !(hasAddress && dateString.equals(new SimpleDateFormat("dd/MM/yyyy").format(new Date())))) {
                    sheetDialog = new BottomSheetDialog(mContext);
                    sheetDialog.setCancelable(true);
                    final View sheetView = getLayoutInflater().inflate(R.layout.permission_bottom_sheet, null);
                    sheetDialog.setContentView(sheetView);
                    Button allowButton = (Button) sheetView.findViewById(R.id.allow_button);
                    Button btnAddress = (Button) sheetView.findViewById(R.id.add_new_address);
                    TextView lblOr = (TextView) sheetView.findViewById(R.id.lbl_or);
                    ImageView close = (ImageView) sheetView.findViewById(R.id.ivCloseView);
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sheetDialog.dismiss();
                        }
                    });
                    btnAddress.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Intent i = new Intent(mContext, PIckLocationActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            addMixPanelEventForLocation("Add Address");
                            startActivity(i);
                        }
                    });

                    allowButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkPermission();
                        }
                    });
                    // With an address already saved, the add-address option is hidden and the
                    // close icon is shown. The status string here is the one sent with the
                    // analytics event below.
                    if (hasAddress) {
                        addressStatus = "With Add Address";
                        btnAddress.setVisibility(View.GONE);
                        lblOr.setVisibility(View.GONE);
                        close.setVisibility(View.VISIBLE);
                    }
                    configureBottomSheetBehavior(sheetView);
                    // mContext is this activity, so the cast holds. Showing a dialog for a
                    // finishing activity is skipped, and then the "last shown" time is not stored
                    // either.
                    if (!((Activity) mContext).isFinishing()) {
                        // This overrides the setCancelable(true) above. Back press and outside
                        // taps do not close the sheet. It closes through the close icon, through a
                        // permission grant, or in onResume once an address exists.
                        sheetDialog.setCancelable(false);
                        sheetDialog.show();
                        PreferenceGeneral.getInstance(mContext).addPreference("last_location_permission", System.currentTimeMillis());

                        try {

                            HashMap<String, String> values = new HashMap<>();
                            values.put("Location Permission Screen", "LOCATION_PERMISSION_SCREEN");
                            values.put("name", ((LookupApplication) mContext.getApplicationContext()).getAccount().mName);
                            values.put("username", ((LookupApplication) mContext.getApplicationContext()).getAccount().userId);
                            values.put("address_status", addressStatus);
                            new Analytics(mContext).recordEvent(mContext,"Location Permission Screen","Location Permission Screen",values);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

            }
        }, 1500);

    }

    private void configureBottomSheetBehavior(View contentView) {
        final BottomSheetBehavior mBottomSheetBehavior = BottomSheetBehavior.from((View) contentView.getParent());
        // The peek height equals the screen height, so even the collapsed state shows the whole
        // sheet.
        mBottomSheetBehavior.setPeekHeight(AppUtils.getScreenHeight(this));
        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_DRAGGING:
                        // Any drag is snapped back to expanded, so the sheet cannot be swiped
                        // away.
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        break;
                }

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the pick-location screen with a saved address closes a sheet that is
        // still open.
        if (checkAddressExists() && sheetDialog != null && sheetDialog.isShowing()) {
            sheetDialog.dismiss();
        }
    }

    /**
     * An address counts only when the account row's address column holds a JSON array with at
     * least one element. Null, unparsable text, an empty array or no row all give false.
     */
    private Boolean checkAddressExists() {
        Boolean hasAddress = false;
        Cursor cursor = getContentResolver().query(Tables.Account.CONTENT_URI, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            String addressString = cursor.getString(cursor.getColumnIndex("address"));
            if (addressString != null) {
                JSONArray addressArray = null;
                try {
                    addressArray = new JSONArray(addressString);
                    if (addressArray.length() > 0) {
                       hasAddress = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return hasAddress;
    }
}
