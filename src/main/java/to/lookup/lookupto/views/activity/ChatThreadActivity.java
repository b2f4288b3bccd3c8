/*
 * The screen wraps a HomeFragment, which does the messaging, with shop-level controls. The cart
 * button is driven only by CartCallback's loader over the shop's shopping list, so clearing the
 * list hides it with no direct call. The back key and the up arrow take one path: they end the
 * fragment's copy mode first, close its media chooser next, and only then finish.
 * CHATTHREAD_RUNNING is set in onCreate and cleared in onDestroy.
 */
package to.lookup.lookupto.views.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.truecaller.android.sdk.ITrueCallback;
import com.truecaller.android.sdk.TrueError;
import com.truecaller.android.sdk.TrueProfile;

import to.lookup.lookupto.R;
import to.lookup.lookupto.provider.DbHelper;
import to.lookup.lookupto.provider.Tables;
import to.lookup.lookupto.views.loader.ShoppingListLoader;
import to.lookup.lookupto.views.model.ShoppingList;

/**
 * A shop's chat thread. Its starters put a "values" bundle with shopId, shopName and shopImage,
 * and may add offerText, bookingText or recommendations. The thread itself is a HomeFragment for
 * that shop in container_body; this screen adds the toolbar with the shop's name, which opens the
 * shop's page, and the cart button, shown while the shop's cart holds items.
 */
public class ChatThreadActivity extends AppCompatActivity implements ITrueCallback {

    /**
     * True while a chat thread screen exists, so the shop's page goes back to it rather than
     * opening a second one.
     */
    public static boolean CHATTHREAD_RUNNING = false;

    /**
     * This is the activity itself, kept for the anonymous listeners and the loader callback.
     */
    private Context mContext;
    private Bundle mValues;
    /**
     * The shop id taken from the values bundle. It keys the cart query, the cart loader and
     * clearCart.
     */
    private String mShopId;
    private TextView mCartView;
    private final CartCallback mCartCallback = new CartCallback();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Raised before anything else can start the shop's page from here, so that page always
        // sees this screen as running.
        CHATTHREAD_RUNNING = true;
        setContentView(R.layout.activity_chat_thread);

        // A start without the values bundle fails at the next line.
        mValues = getIntent().getBundleExtra("values");
        mShopId = mValues.getString("shopId");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(mValues.getString("shopName"));
        // A tap anywhere on the toolbar opens the shop's page with the same three values this
        // screen was started with.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, BusinessDetailsActivity.class);
                Bundle b = new Bundle();
                b.putString("shopId", mShopId);
                b.putString("shopName", mValues.getString("shopName"));
                b.putString("shopImage", mValues.getString("shopImage"));
                intent.putExtra("values", b);
                startActivity(intent);
            }
        });

        mCartView = (TextView) findViewById(R.id.cart_button);
        mCartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCart();
            }
        });

        // After recreation the fragment manager restores the existing thread, so adding it again
        // would put a second thread in the container.
        if (savedInstanceState == null) {
            HomeFragment thread = new HomeFragment();
            // The whole values bundle becomes the fragment's arguments, so optional keys such as
            // offerText reach it unchanged.
            thread.setArguments(mValues);
            getSupportFragmentManager().beginTransaction().replace(R.id.container_body, thread).commit();
        }
        // This starts the cart loader. Each load it delivers decides, in CartCallback, whether the
        // cart button shows.
        getSupportLoaderManager().initLoader(mCartCallback.hashCode(), null, mCartCallback);
    }

    /**
     * Empties this shop's cart; the cart button then hides.
     */
    public void clearCart() {
        DbHelper.clearShoppingList(mContext, mShopId);
    }

    public void showCart(boolean show) {
        // GONE instead of INVISIBLE, so a hidden button takes no toolbar space.
        mCartView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The cart screen shows the thread's latest shopping list with its shipments and payment
     * options.
     */
    private void openCart() {
        // This finds this shop's rows of card type "8", newest first, so moveToFirst picks the
        // latest one.
        Cursor cursor = getContentResolver().query(Tables.Chat.CONTENT_URI, null, "user_id = ? AND card_type = ? ",
                new String[]{mShopId, "8"}, "timestamp DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                Intent intent = new Intent(mContext, CartActivity.class);
                // The stored message column holds the list as JSON, and Gson turns it back into a
                // ShoppingList for the cart screen.
                intent.putExtra("cart", new Gson().fromJson(cursor.getString(cursor.getColumnIndexOrThrow("message")), ShoppingList.class));
                intent.putExtra("id", cursor.getString(cursor.getColumnIndexOrThrow("message_id")));
                intent.putExtra("payment_status", cursor.getInt(cursor.getColumnIndexOrThrow("payment_status")));
                startActivity(intent);
            }
            // The cursor is closed whether or not a row was found. With no row, nothing opens.
            cursor.close();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_body);
        // instanceof also rejects a null or foreign fragment, so the checks below can rely on
        // thread being a HomeFragment.
        HomeFragment thread = fragment instanceof HomeFragment ? (HomeFragment) fragment : null;
        // Copy mode ends first, then the media chooser closes, and only then the screen.
        if (thread != null && thread.copyMode) {
            thread.removeCopySelections();
        } else if (thread != null && thread.layoutMediaChooser != null && thread.layoutMediaChooser.getVisibility() == View.VISIBLE) {
            thread.resetMediaPickerView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through the same back logic, so it too leaves copy mode or closes the
            // chooser before finishing.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Cleared before super so the flag is down by the time the screen is gone.
        CHATTHREAD_RUNNING = false;
        super.onDestroy();
    }

    @Override
    public void onSuccesProfileShared(@NonNull TrueProfile trueProfile) {

    }

    @Override
    public void onFailureProfileShared(@NonNull TrueError trueError) {

    }

    /**
     * This links the shop's shopping-list loader to the cart button.
     */
    private class CartCallback implements LoaderManager.LoaderCallbacks<ShoppingListLoader.Result> {

        @Override
        public Loader<ShoppingListLoader.Result> onCreateLoader(int id, Bundle args) {
            return new ShoppingListLoader(mContext, mShopId);
        }

        @Override
        public void onLoadFinished(Loader<ShoppingListLoader.Result> loader, ShoppingListLoader.Result data) {
            // The button shows only when the loader gave a cursor with at least one row. A null or
            // empty cursor hides it.
            showCart(data.cursor != null && data.cursor.getCount() > 0);
        }

        @Override
        public void onLoaderReset(Loader<ShoppingListLoader.Result> loader) {
        }
    }
}
