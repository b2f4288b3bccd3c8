/*
 * Exercises the shop page, the full-screen inventory viewer and the favourites list against a
 * StubServer. setUp inserts an account row into the content provider and signs it up, so the
 * server issues a fresh token. Background work and main-looper callbacks run only when await pumps
 * them: await polls a condition between rounds and fails when it runs out of rounds. openShop and
 * like are shared steps the tests build on. tearDown drains pending work before the server stops,
 * so queued requests run while it is still up.
 */
package to.lookup.lookupto.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.R;
import to.lookup.lookupto.SignedIn;
import to.lookup.lookupto.constants.Constants;
import to.lookup.lookupto.provider.Tables;
import to.lookup.lookupto.server.UIController;
import to.lookup.lookupto.server.response.SearchResponse;
import to.lookup.lookupto.server.response.SignUpResponse;
import to.lookup.stubserver.StubServer;

/**
 * J8 (a shop's page) and J15 (favourite shops), from their screens' own intents against the stub
 * server, with a signed-in account at 12.97,77.64.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopPageTest {

    private StubServer mServer;
    private LookupApplication mApp;

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start(0).useAsHosts();
        mApp = (LookupApplication) RuntimeEnvironment.getApplication();
        ContentValues account = new ContentValues();
        account.put("_id", "u1");
        account.put("token", "secret-of-u1");
        account.put("name", "Asha");
        account.put("latitude", 12.97);
        account.put("longitude", 77.64);
        // The row must be in the provider before refresh() reads it back into the in-memory
        // account that signUp works from.
        mApp.getContentResolver().insert(Tables.Account.CONTENT_URI, account);
        mApp.getAccount().refresh();
        // The test knows the server's answer has been written back when the stored token no longer
        // equals the inserted one.
        UIController.signUp(mApp, new SignUpResponse(), null);
        await(() -> !"secret-of-u1".equals(mApp.getAccount().token));
    }

    @After
    public void tearDown() throws Exception {
        // Draining first lets queued work run while the server is still listening.
        SignedIn.drain(mApp);
        mServer.stop();
    }

    /** Runs the worker thread's and the main looper's queues until done holds. */
    private void await(Callable<Boolean> done) throws Exception {
        // 500 rounds with 10 ms sleeps give at least five seconds. Each round drains the worker,
        // idles the main looper so posted callbacks reach the views, and refreshes the account so
        // conditions on its token see fresh values.
        for (int i = 0; i < 500; i++) {
            SignedIn.drain(mApp);
            ShadowLooper.idleMainLooper();
            mApp.getAccount().refresh();
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /**
     * Collects the text of every TextView under view, depth first in child order; views that are
     * neither TextView nor ViewGroup add nothing. Callers only test membership, so the order does
     * not matter.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private BusinessDetailsActivity openShop() throws Exception {
        Bundle values = new Bundle();
        values.putString("shopId", "101");
        values.putString("shopName", "Green Basket");
        values.putString("shopImage", "");
        Intent intent = new Intent(mApp, BusinessDetailsActivity.class).putExtra("values", values);
        final BusinessDetailsActivity shop = Robolectric.buildActivity(BusinessDetailsActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) shop.findViewById(R.id.scrollableview);
        // Five child rows is what the test takes as the shop's details having been bound, and
        // callers read the list only after this.
        await(() -> list.getChildCount() == 5);
        return shop;
    }

    /**
     * The tall screen lets every row be laid out, since a RecyclerView creates child views only
     * for rows that fit. getChildCount checks here depend on that.
     */
    @Test
    @Config(qualifiers = "w411dp-h1600dp")
    public void shopPageShowsItsDetailsAndStartsDirectionsShareAndChat() throws Exception {
        BusinessDetailsActivity shop = openShop();
        List<String> shown = new ArrayList<>();
        texts(shop.findViewById(R.id.scrollableview), shown);
        // Passing the collected list as the message shows every text found when the check fails.
        assertTrue(shown.toString(), shown.contains("Vegetables and milk delivered every morning"));
        assertTrue(shown.contains("Grocery"));
        assertTrue(shown.contains("12, 100 Feet Road Indiranagar Bengaluru"));
        assertTrue(shown.contains("Today  07:00 to 21:00"));
        assertTrue(shown.contains("Home delivery") && shown.contains("Cash on delivery"));
        // Three laid-out children in the inventory list, matching the three pages the viewer test
        // expects.
        assertEquals(3, ((RecyclerView) shop.findViewById(R.id.rbd_inventory_RecyclerView)).getChildCount());

        shadowOf(shop).clickMenuItem(R.id.action_direction);
        Intent directions = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // saddr is the account's coordinates from setUp, and daddr is the shop's location taken
        // from the server's data.
        assertEquals("http://maps.google.com/maps?saddr=12.97,77.64&daddr=12.9719,77.6412", directions.getDataString());

        shadowOf(shop).clickMenuItem(R.id.action_share);
        // The share item starts a chooser, so the actual send intent is carried in its
        // EXTRA_INTENT extra.
        Intent share = shadowOf(shop).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Chat with Green Basket"));

        shop.findViewById(R.id.chat_button).performClick();
        Intent chat = shadowOf(shop).getNextStartedActivity();
        assertEquals(ChatThreadActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("101", chat.getBundleExtra("values").getString("shopId"));
        // Starting the chat also finishes the shop page.
        assertTrue(shop.isFinishing());
    }

    @Test
    @Config(qualifiers = "w411dp-h1600dp")
    public void inventoryImageOpensFullScreenAtItsPosition() throws Exception {
        BusinessDetailsActivity shop = openShop();
        ((RecyclerView) shop.findViewById(R.id.rbd_inventory_RecyclerView)).getChildAt(1).performClick();
        // Clicking the child at index 1 must carry that position to the viewer.
        Intent full = shadowOf(shop).getNextStartedActivity();
        assertEquals(FullScreenInventoryViewActivity.class.getName(), full.getComponent().getClassName());

        // The recorded intent is fed to a new activity, so the viewer is tested with exactly what
        // the shop page sent.
        FullScreenInventoryViewActivity viewer = Robolectric.buildActivity(FullScreenInventoryViewActivity.class, full).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The pager opens at 1, the same index as the clicked child among the 3 inventory images.
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * Builds a SearchResponse with only the shop id and like flag set, and sends it through
     * UIController.sendLike.
     */
    private void like(String shopId, boolean like) {
        SearchResponse response = new SearchResponse();
        response.mShopId = shopId;
        response.mLikeStatus = like;
        UIController.sendLike(mApp, response, null);
    }

    @Test
    public void likeAndUnlikeReachTheServerAndTheFavouritesFollow() throws Exception {
        FavouritesActivity favourites = Robolectric.buildActivity(FavouritesActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) favourites.findViewById(R.id.likedList);
        final View empty = favourites.findViewById(R.id.empty_data);
        // Seeing the empty view first shows that the initial load finished with no favourites
        // before any like is sent.
        await(() -> empty.getVisibility() == View.VISIBLE);

        like("101", true);
        // The test triggers no reload, so the list must update from the like alone.
        await(() -> list.getChildCount() == 1);
        assertEquals("Green Basket", ((TextView) list.getChildAt(0).findViewById(R.id.nb_business_name)).getText().toString());

        // The row's like indicator unlikes the shop. The wait needs both the empty view and zero
        // rows, so a stale row cannot pass it.
        list.getChildAt(0).findViewById(R.id.nb_likes_indicator).performClick();
        await(() -> empty.getVisibility() == View.VISIBLE && list.getChildCount() == 0);
        favourites.findViewById(R.id.explore_nearby).performClick();
        assertEquals(NearByActivity.class.getName(), shadowOf(favourites).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void favouritesAskForTheNextPageOnScroll() throws Exception {
        // Six likes are one more than the five items the first page shows, so the sixth can only
        // come from a later page.
        for (String id : new String[]{"101", "102", "103", "104", "105", "106"}) {
            like(id, true);
        }
        FavouritesActivity favourites = Robolectric.buildActivity(FavouritesActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) favourites.findViewById(R.id.likedList);
        // The wait also needs the page counter LOADMORE_COUNT in Constants to read 1, showing that
        // one page has been requested.
        await(() -> list.getAdapter().getItemCount() == 5 && Constants.LOADMORE_COUNT == 1);

        // Scrolling 2000 px past the five rows reaches the end of the list, which makes it ask for
        // the next page.
        list.scrollBy(0, 2000);
        await(() -> Constants.LOADMORE_COUNT == 2);
        // Six items means the second page's one shop was appended to the first five instead of
        // replacing them.
        assertEquals("a later page adds to the first", 6, list.getAdapter().getItemCount());
    }
}
