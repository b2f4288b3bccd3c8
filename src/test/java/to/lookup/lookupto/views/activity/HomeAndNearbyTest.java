/*
 * Robolectric tests that drive the home screen (DemoHome) and NearByActivity against a stub server
 * and check what reaches their views. setUp starts the server and stores a signed-up account with
 * a name and phone. Each test either writes location, categories or shops through the content
 * provider and Api calls, or sets the platform location. It then opens an activity and polls with
 * waitFor, which advances the main looper until server replies and provider changes show in the
 * views. shownShops and nearestFirst turn the visible tab into "name|distance" rows and check
 * their order. The static counters Constants.LOADMORE_COUNT and NearbyFragment.catLoad are read as
 * the paging state of the shop list and the category picker.
 */
package to.lookup.lookupto.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlaceAutocomplete;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.R;
import to.lookup.lookupto.SignedIn;
import to.lookup.lookupto.constants.Constants;
import to.lookup.lookupto.provider.DbHelper;
import to.lookup.lookupto.provider.PreferenceGeneral;
import to.lookup.lookupto.provider.Tables;
import to.lookup.lookupto.server.Api;
import to.lookup.lookupto.server.response.OrderResponse;
import to.lookup.lookupto.server.response.SearchResponse;
import to.lookup.lookupto.server.response.SignUpResponse;
import to.lookup.lookupto.services.XMPPService;
import to.lookup.lookupto.utils.AppUtils;
import to.lookup.lookupto.views.customview.BottomNavigationViewEx;
import to.lookup.stubserver.StubServer;

/**
 * J6, J7 and J29 against the stub server: the home shell's start (tabs, greeting, forced update)
 * and finding shops in NearByActivity by location, category, text and a picked place.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeAndNearbyTest {

    private StubServer mServer;
    private LookupApplication mApp;

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start(0).useAsHosts();
        mApp = (LookupApplication) RuntimeEnvironment.getApplication();
        // A signed-up account with a name and a phone, as registration and the name form leave it.
        DbHelper.createUser(mApp, AppUtils.getUniqueUserId());
        // Refreshed here so that userId, read on the next lines for the sign-up token, comes from
        // the row just created.
        mApp.getAccount().refresh();
        SignUpResponse signUp = new SignUpResponse();
        signUp.mToken = AppUtils.getPassword(mApp.getAccount().userId);
        Api.signUp(mApp, signUp, 0);
        ContentValues cv = new ContentValues();
        cv.put("name", "Asha");
        cv.put("phone_number", "9876543210");
        // A null selection updates every account row; only the one created above exists.
        mApp.getContentResolver().update(Tables.Account.CONTENT_URI, cv, null, null);
        // Refreshed again so the cached account carries the name and phone, not the values from
        // before the update.
        mApp.getAccount().refresh();
    }

    @After
    public void tearDown() throws Exception {
        SignedIn.drain(mApp);
        mServer.stop();
    }

    /** Runs the main looper, 50 ms of its clock at a time, until the condition holds (20 s at most). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 20 s of real time, but each pass advances the looper's own clock by 50
        // ms. Simulated time therefore runs far ahead of the wall clock, and the 10 ms sleep gives
        // background threads real time to answer.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // The condition runs once more here, so a timeout fails the test instead of returning
        // quietly. Conditions that scroll the list therefore scroll one extra time.
        assertTrue(condition.call());
    }

    private NearByActivity openNearby(int page) {
        // The "values" extra picks the tab: 0 opens the whole list, and a category's row position
        // plus one opens that category's tab. setup() runs the lifecycle through resume and
        // visible.
        return Robolectric.buildActivity(NearByActivity.class,
                new Intent(mApp, NearByActivity.class).putExtra("values", page)).setup().get();
    }

    /** "name|distance" of each shop row the selected tab shows, top to bottom. */
    private static List<String> shownShops(NearByActivity nearby) {
        List<String> rows = new ArrayList<>();
        // Null when NearByActivity had no location and added no fragment, so this helper is only
        // called once a location is stored.
        SearchFragment search = (SearchFragment) nearby.getSupportFragmentManager().findFragmentById(R.id.container_body);
        ViewPager pager = (ViewPager) nearby.findViewById(R.id.viewpager);
        // While the pages are being rebuilt, the list can be shorter than the pager's current
        // item; the helper then returns no rows and the caller's waitFor keeps polling.
        if (search.mFragmentList.size() > pager.getCurrentItem()) {
            View page = search.mFragmentList.get(pager.getCurrentItem()).getView();
            RecyclerView list = page == null ? null : (RecyclerView) page.findViewById(R.id.nearbyList);
            // Only children the RecyclerView has laid out are read, and a hidden list yields no
            // rows at all.
            for (int i = 0; list != null && list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
                TextView name = (TextView) list.getChildAt(i).findViewById(R.id.nb_business_name);
                // Rows without a business name, such as the header that holds the popular list,
                // are skipped.
                if (name != null) {
                    // For example, Green Basket's row with distance text "0.00 km" gives "Green
                    // Basket|0.00 km".
                    rows.add(name.getText() + "|" + ((TextView) list.getChildAt(i).findViewById(R.id.nb_distance)).getText());
                }
            }
        }
        return rows;
    }

    /** The account at Green Basket's door, with the categories near it stored as home leaves them. */
    private void locateNearGreenBasket() {
        ContentValues location = new ContentValues();
        location.put("latitude", 12.9719);
        location.put("longitude", 77.6412);
        // Puts the account at the same coordinates as Green Basket, so its distance shows as 0.00.
        mApp.getContentResolver().update(Tables.Account.CONTENT_URI, location, null, null);
        OrderResponse near = new OrderResponse();
        near.mLatitude = 12.9719;
        near.mLongitude = 77.6412;
        // Asks the server for the categories near those coordinates; the reply is stored in the
        // provider, where NearByActivity builds its tabs from it.
        Api.getRecommendedCategories(mApp, near, 0);
    }

    private static boolean nearestFirst(List<String> rows) {
        for (int i = 1; i < rows.size(); i++) {
            // The pattern removes everything up to the last "|" and the " km" suffix, so "Dosa
            // Corner|1.25 km" becomes "1.25". Equal neighbouring distances still count as ordered.
            if (Double.parseDouble(rows.get(i - 1).replaceAll(".*\\|| km", "")) > Double.parseDouble(rows.get(i).replaceAll(".*\\|| km", ""))) {
                return false;
            }
        }
        // Returns false for zero or one row, so waiting on this also waits until at least two
        // shops are listed.
        return rows.size() > 1;
    }

    @Test
    public void nearbyShopsComeNearestFirstAndACategoryNarrowsThem() throws Exception {
        // Without a location NearByActivity only says so.
        NearByActivity none = openNearby(0);
        // With no stored location the activity only shows a toast and adds no fragment.
        assertEquals("Enable location in your device", ShadowToast.getTextOfLatestToast());
        assertNull(none.getSupportFragmentManager().findFragmentById(R.id.container_body));

        // The home screen reads the platform's location and the categories near it.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9719);
        here.setLongitude(77.6412);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Its results are only seen through the provider, so the test polls the categories table
        // rather than the activity.
        Robolectric.buildActivity(DemoHome.class).setup();
        waitFor(() -> {
            Cursor categories = mApp.getContentResolver().query(Tables.RecommendedCategories.CONTENT_URI, null, null, null, null);
            boolean loaded = categories.getCount() > 0;
            // Each poll opens a new cursor and closes it, so repeated polling does not leak
            // cursors.
            categories.close();
            return loaded;
        });

        // From favourites: every shop, nearest first.
        final NearByActivity all = openNearby(0);
        waitFor(() -> nearestFirst(shownShops(all)));
        // Green Basket sits at the stored coordinates, so it comes first at 0.00.
        assertTrue(shownShops(all).get(0).startsWith("Green Basket|0.00"));
        // Each scroll to the end asks the server for the following page (page 0 was SearchFragment's).
        final RecyclerView list = (RecyclerView) all.findViewById(R.id.nearbyList);
        // Scrolling up and then down again reaches the end of the list each time. Polling stops as
        // soon as the static counter equals 2, so no further page is requested after that.
        waitFor(() -> {
            list.scrollBy(0, -5000);
            list.scrollBy(0, 5000);
            return Constants.LOADMORE_COUNT == 2;
        });

        // From a category tile (row position + 1): only that category's shops.
        Cursor categories = mApp.getContentResolver().query(Tables.RecommendedCategories.CONTENT_URI, null, null, null, null);
        // If no "Restaurant" row exists this stays -1 and tab 0 opens, and the wait below then
        // fails because the list is not just the two restaurants.
        int restaurants = -1;
        while (categories.moveToNext()) {
            if ("Restaurant".equals(categories.getString(categories.getColumnIndex("name")))) {
                // getPosition is zero-based and tab 0 is "All", which is why the tab index below
                // adds one.
                restaurants = categories.getPosition();
            }
        }
        categories.close();
        final NearByActivity food = openNearby(restaurants + 1);
        // Checks the exact count and order: two shops, Dosa Corner before Hyderabad Biryani House.
        waitFor(() -> shownShops(food).size() == 2 && shownShops(food).get(0).startsWith("Dosa Corner|")
                && shownShops(food).get(1).startsWith("Hyderabad Biryani House|"));
    }

    @Test
    public void theAllTabsCategoryPickerFiltersItsPagesAndSearchesAndItsCloseStartsOver() throws Exception {
        locateNearGreenBasket();
        final NearByActivity nearby = openNearby(0);
        waitFor(() -> shownShops(nearby).size() > 1);
        final RecyclerView list = (RecyclerView) nearby.findViewById(R.id.nearbyList);
        waitFor(() -> {
            list.scrollBy(0, -5000);
            list.scrollBy(0, 5000);
            // Stops at the first scroll that leaves the counter at 1.
            return Constants.LOADMORE_COUNT == 1;
        });
        // The view of page 0, the "All" tab, which holds the filter controls, the picker and the
        // refresh spinner.
        View page = ((SearchFragment) nearby.getSupportFragmentManager().findFragmentById(R.id.container_body)).mFragmentList.get(0).getView();
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) page.findViewById(R.id.swipeRefreshLayout);
        final RecyclerView picker = (RecyclerView) page.findViewById(R.id.categoryList);
        // Opened again, the picker starts its pages over.
        page.findViewById(R.id.NbsImageViewFilter).performClick();
        waitFor(() -> NearbyFragment.catLoad == 1);
        page.findViewById(R.id.NbsImageViewIcon).performClick();
        page.findViewById(R.id.NbsImageViewFilter).performClick();
        waitFor(() -> picker.getChildCount() > 0);

        // Grocery, the nearest category: its search starts at page 0 and later searches keep it.
        SignedIn.tap(picker, 0);
        waitFor(() -> !refresh.isRefreshing());
        assertEquals("grocery", ((TextView) page.findViewById(R.id.NbsTextViewCurrentCategory)).getText().toString());
        assertEquals(1, Constants.LOADMORE_COUNT);
        assertEquals(1, NearbyFragment.catLoad);
        ((EditText) nearby.findViewById(R.id.editSearch)).setText("a");
        // Typing filters within grocery: two shops match "a", with Daily Needs Store second.
        waitFor(() -> !refresh.isRefreshing() && shownShops(nearby).size() == 2 && shownShops(nearby).get(1).startsWith("Daily Needs Store|"));

        // Closing the filter asks for the whole list from page 0 again.
        page.findViewById(R.id.NbsImageViewIcon).performClick();
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(1, Constants.LOADMORE_COUNT);
    }

    @Test
    public void likedShopsShowAsThePopularHeader() throws Exception {
        locateNearGreenBasket();
        SearchResponse like = new SearchResponse();
        like.mShopId = "101";
        like.mLikeStatus = true;
        // The like is sent before the activity opens, so the first list it builds already has
        // Green Basket as a liked shop.
        Api.sendLike(mApp, like, 0);
        final NearByActivity nearby = openNearby(0);
        waitFor(() -> {
            // The pages are made again when the categories come, so the list is looked up each time.
            RecyclerView list = (RecyclerView) nearby.findViewById(R.id.nearbyList);
            // The popular list lives in the first row of the shop list, and that row exists only
            // once the adapter has laid it out.
            RecyclerView popular = list.getChildCount() == 0 ? null : (RecyclerView) list.getChildAt(0).findViewById(R.id.popularList);
            return popular != null && popular.getChildCount() == 1
                    && "Green Basket".equals(((TextView) popular.getChildAt(0).findViewById(R.id.card_business_tittle)).getText().toString());
        });
    }

    @Test
    public void categoriesStoredAgainRebuildTheTabsOnceAndTextTypedBeforeThemIsNoCrash() throws Exception {
        locateNearGreenBasket();
        // Only created and started, so text can be typed before the categories and pages exist;
        // the test passes if setting it there does not crash.
        ActivityController<NearByActivity> opening = Robolectric.buildActivity(NearByActivity.class,
                new Intent(mApp, NearByActivity.class).putExtra("values", 0)).create().start();
        ((EditText) opening.get().findViewById(R.id.editSearch)).setText("milk");
        final NearByActivity nearby = opening.resume().visible().get();
        final ViewPager pager = (ViewPager) nearby.findViewById(R.id.viewpager);
        final TabLayout tabs = (TabLayout) nearby.findViewById(R.id.tabs);
        // Five tabs: "All" plus the four stored categories.
        waitFor(() -> tabs.getTabCount() == 5);
        // Kept so that the pager getting a new adapter can be detected after the categories are
        // stored again.
        final PagerAdapter first = pager.getAdapter();

        locateNearGreenBasket();
        waitFor(() -> pager.getAdapter() != first);
        // After the rebuild there are still five tabs and five pages, so storing the categories
        // again replaced the tabs instead of adding to them.
        assertEquals(5, tabs.getTabCount());
        assertEquals("All", tabs.getTabAt(0).getText().toString());
        assertEquals(5, pager.getAdapter().getCount());
    }

    @Test
    public void aPickedPlaceMovesTheSearchAndATypedTextListsMatchingShops() throws Exception {
        ContentValues location = new ContentValues();
        location.put("latitude", 12.9719);
        location.put("longitude", 77.6412);
        // Only the account location is set; no categories are stored first.
        mApp.getContentResolver().update(Tables.Account.CONTENT_URI, location, null, null);
        final NearByActivity nearby = openNearby(0);
        waitFor(() -> shownShops(nearby).size() > 1 && shownShops(nearby).get(0).startsWith("Green Basket|"));

        nearby.findViewById(R.id.imageLocation).performClick();
        // Tapping the location icon starts the place picker for a result; the test hands back a
        // place itself instead of running the picker.
        Intent pick = shadowOf(nearby).getNextStartedActivityForResult().intent;
        assertEquals(PlaceAutocomplete.ACTION_PICK_PLACE, pick.getAction());
        shadowOf(nearby).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra(PlaceAutocomplete.EXTRA_NAME, "Koramangala")
                .putExtra(PlaceAutocomplete.EXTRA_LATITUDE, 12.9352)
                .putExtra(PlaceAutocomplete.EXTRA_LONGITUDE, 77.6245));
        final EditText searchBox = (EditText) nearby.findViewById(R.id.editSearch);
        assertEquals("Search in Koramangala", searchBox.getHint().toString());
        // The search moves to the picked place, where Daily Needs Store is at 0.00 and the rest
        // follow in order of distance.
        waitFor(() -> nearestFirst(shownShops(nearby)) && shownShops(nearby).get(0).startsWith("Daily Needs Store|0.00"));

        // "milk" is one of Green Basket's items, so the server finds it there alone.
        searchBox.setText("milk");
        waitFor(() -> shownShops(nearby).size() == 1 && shownShops(nearby).get(0).startsWith("Green Basket|"));
    }

    @Test
    public void aTypedTextWithAnApostropheKeepsFindingItsShopsWhenTheListReloads() throws Exception {
        // Stores Green Basket's coordinates on every account row.
        mApp.getContentResolver().update(Tables.Account.CONTENT_URI, here(new ContentValues()), null, null);
        final NearByActivity nearby = openNearby(0);
        waitFor(() -> shownShops(nearby).size() > 1);
        // Inserted straight into the provider after the first list loaded, as an earlier search
        // would have stored it.
        addShop("201", "Joe's Bakery");
        ((EditText) nearby.findViewById(R.id.editSearch)).setText("Joe's");
        waitFor(() -> shownShops(nearby).size() == 1 && shownShops(nearby).get(0).startsWith("Joe's Bakery|"));
        // Another matching shop stored later reloads the list, which then shows both.
        addShop("202", "Joe's Cafe");
        waitFor(() -> shownShops(nearby).size() == 2);
    }

    /** Puts Green Basket's position into the values. */
    private static ContentValues here(ContentValues values) {
        values.put("latitude", 12.9719);
        values.put("longitude", 77.6412);
        return values;
    }

    /** A shop as an earlier search stored it, at Green Basket's position. */
    private void addShop(String id, String name) {
        ContentValues shop = here(new ContentValues());
        shop.put("_id", id);
        shop.put("type", 2);
        shop.put("name", name);
        shop.put("image_url", "");
        mApp.getContentResolver().insert(Tables.NearbyShops.CONTENT_URI, shop);
    }

    @Test
    public void homeWatchesChatsOnlyWhileItIsStarted() {
        ActivityController<DemoHome> home = Robolectric.buildActivity(DemoHome.class).setup();
        // One observer after setup, and still one after two full stop-and-restart cycles. Each
        // stop drops it and each restart adds it back without duplicates; after the final stop
        // none is left.
        assertEquals(1, homeChatObservers());
        home.pause().stop().restart().resume().pause().stop().restart().resume();
        assertEquals(1, homeChatObservers());
        home.pause().stop();
        assertEquals(0, homeChatObservers());
    }

    /** Observers of the chats that home itself holds; its tabs' loaders register theirs when they load. */
    private int homeChatObservers() {
        int count = 0;
        for (ContentObserver observer : shadowOf(mApp.getContentResolver()).getContentObservers(Tables.Chat.CONTENT_URI)) {
            // Counts only observers declared inside DemoHome, leaving out the ones its tabs'
            // loaders register.
            if (observer.getClass().getEnclosingClass() == DemoHome.class) count++;
        }
        return count;
    }

    @Test
    public void homeShowsItsTabsTheGreetingAndAForcedUpdate() throws Exception {
        // With these versions from the stub server, home shows an update dialog that cannot be
        // cancelled.
        mServer.setAppVersions(2, 2);
        final DemoHome home = Robolectric.buildActivity(DemoHome.class).setup().get();
        final BottomNavigationViewEx bar = (BottomNavigationViewEx) home.findViewById(R.id.bottomBar);
        // Waits for both the bottom bar and the dialog, since they appear as separate replies
        // arrive.
        waitFor(() -> bar.getVisibility() == View.VISIBLE && ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Faster search", shadowOf(update).getMessage().toString());
        assertFalse(shadowOf(update).isCancelable());
        // With the negative button hidden and cancelling turned off, the dialog offers no way to
        // dismiss it.
        assertEquals(View.GONE, update.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // The greeting is read from the preferences where home stored it, and must have been shown
        // as a toast.
        assertTrue(ShadowToast.showedToast(PreferenceGeneral.getInstance(mApp).getString("greeting_message", "")));
        assertEquals(View.GONE, home.findViewById(R.id.splashScreen).getVisibility());

        // The signed-in home starts the foreground service, which shows its notification.
        Intent service = shadowOf(mApp).getNextStartedService();
        // Other started services are skipped until the chat service's intent is found.
        while (!XMPPService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(mApp).getNextStartedService();
        }
        // Creating the service from the intent home started is what makes it go to the foreground;
        // the next lines check its notification id 2 and that it stays in the foreground.
        XMPPService running = Robolectric.buildService(XMPPService.class, service).create().get();
        assertEquals(2, shadowOf(running).getLastForegroundNotificationId());
        assertFalse(shadowOf(running).isForegroundStopped());

        // An unread chat from a shop shows as a count on the inbox tab.
        ContentValues chat = new ContentValues();
        chat.put("message_id", "m1");
        chat.put("user_id", "101");
        chat.put("is_unread", 1);
        chat.put("content_type", "0");
        // An unread chat from shop 101; home's chat observer updates the inbox badge from it.
        mApp.getContentResolver().insert(Tables.Chat.CONTENT_URI, chat);
        final ViewGroup inbox = (ViewGroup) home.findViewById(R.id.nav_inbox);
        // The badge is the last child of the inbox item, and its first child shows the unread
        // count.
        waitFor(() -> ((TextView) ((ViewGroup) inbox.getChildAt(inbox.getChildCount() - 1)).getChildAt(0)).getText().toString().equals("1"));

        // Item 1 is the home tab, which holds HomeFragment at start.
        assertEquals(1, bar.getCurrentItem());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof HomeFragment);
        home.findViewById(R.id.nav_inbox).performClick();
        // Idling runs the fragment transaction the tap queued, so the container shows the new
        // fragment before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof InboxFragment);
        home.findViewById(R.id.nav_profile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof SettingsFragment);
    }
}
