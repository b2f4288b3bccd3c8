/*
 * Drives the address screens with a signed-in session and its stub server. It covers the list, the
 * map picker, the add and edit form with its validation and delete dialog, and the select screen
 * that sends a saved address into a shop's chat. Results are checked in the account row's address
 * column as well as on screen; that column holds a JSON array read back through the provider. Work
 * the screens hand to other threads is awaited with SignedIn.waitFor. Each test's session is built
 * in signIn and stopped in stop.
 */
package to.lookup.lookupto.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.R;
import to.lookup.lookupto.SignedIn;
import to.lookup.lookupto.provider.Tables;
import to.lookup.lookupto.server.Api;
import to.lookup.lookupto.server.response.SignUpResponse;
import to.lookup.stubmap.MapStandInView;
import to.lookup.stubserver.StubServer;

/**
 * The address jobs from their screens: list, pick, add, edit and delete (J17), and sharing a saved
 * address with a shop (J18), against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    /**
     * The phone the session signs in with; a saved address must carry it as phone_number.
     */
    private static final String PHONE = "9876543210";

    /**
     * Rebuilt before every test; the server and app fields below are copied from it.
     */
    private SignedIn mSession;
    private StubServer mServer;
    private LookupApplication mApp;

    @Before
    public void signIn() throws Exception {
        mSession = new SignedIn(PHONE);
        mServer = mSession.mServer;
        mApp = mSession.mApp;
    }

    @After
    public void stop() throws Exception {
        mSession.stop();
    }

    /**
     * Delegates so these tests poll in the same way as the other suites that use SignedIn.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        SignedIn.waitFor(condition);
    }

    /**
     * Reads the first account row's address column. A null column is read as an empty array, which
     * is what a fresh account gives.
     */
    private JSONArray storedAddresses() throws Exception {
        Cursor cursor = mApp.getContentResolver().query(Tables.Account.CONTENT_URI, null, null, null, null);
        cursor.moveToFirst();
        String addresses = cursor.getString(cursor.getColumnIndex("address"));
        cursor.close();
        return new JSONArray(addresses == null ? "[]" : addresses);
    }

    /**
     * setup runs the lifecycle through resume, so the returned screen has its views and has run
     * its start logic.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Polls because a screen may start the next one only after background work finishes; the
     * one-element array carries the intent out of the callable.
     */
    private static Intent next(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /**
     * The form's submit and delete count as done once the screen has called finish.
     */
    private static void waitForFinish(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    @Test
    public void anAddressPickedOnTheMapIsSavedListedEditedAndDeleted() throws Exception {
        // The controller is kept, not just the activity, so the list can later be cycled through
        // its lifecycle.
        ActivityController<AddressActivity> list = Robolectric.buildActivity(AddressActivity.class).setup();
        // A new account has no addresses, so the list shows its empty view.
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.address_empty_view).getVisibility());

        list.get().findViewById(R.id.ivAddAddress).performClick();
        // The add button starts the picker during performClick, so its intent is taken without
        // waiting.
        PIckLocationActivity picker = start(PIckLocationActivity.class, shadowOf(list.get()).getNextStartedActivity());
        ((MapStandInView) picker.findViewById(R.id.pickMap)).setCenter(new LatLng(12.97, 77.64));
        picker.findViewById(R.id.pickConfirm).performClick();
        // The picker may start the form only after background work, so next polls for the intent;
        // the picker has finished itself by then.
        AddAddressActivity form = start(AddAddressActivity.class, next(picker));
        assertTrue(picker.isFinishing());
        String picked = ((EditText) form.findViewById(R.id.input_address_line)).getText().toString();
        assertTrue(picked, picked.length() > 0);
        type(form, R.id.input_street, "MG Road");
        type(form, R.id.input_locality, "Indiranagar");
        type(form, R.id.input_city, "Bengaluru");
        form.findViewById(R.id.rbHome).performClick();
        form.findViewById(R.id.textSubmit).performClick();
        waitForFinish(form);
        // The first entry of the stored array is the new address. Its address line comes from the
        // picker, its tag from the Home button and its phone from the session.
        JSONObject saved = storedAddresses().getJSONObject(0);
        assertEquals(picked, saved.getString("addressline").trim());
        assertEquals("home", saved.getString("tag"));
        assertEquals(PHONE, saved.getString("phone_number"));
        assertEquals(12.97, saved.getDouble("lat"), 1e-9);

        // Cycling through restart and resume makes the list show the saved address without
        // building a new activity.
        list.pause().stop().restart().start().resume();
        RecyclerView rows = (RecyclerView) list.get().findViewById(R.id.rvAddressContainer);
        // measure and layout make the RecyclerView bind its rows, so getChildAt(0) has a view to
        // inspect.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        View row = rows.getChildAt(0);
        assertEquals("home", ((TextView) row.findViewById(R.id.tvAddrTag)).getText().toString());

        row.findViewById(R.id.cvRowContainer).performClick();
        // The row click opens the form for editing; the same intent is kept and used again below
        // to open the form for delete.
        Intent edit = shadowOf(list.get()).getNextStartedActivity();
        form = start(AddAddressActivity.class, edit);
        assertEquals("Bengaluru", ((EditText) form.findViewById(R.id.input_city)).getText().toString());
        type(form, R.id.input_city, "Mysuru");
        // Other, then Home again: the address stays home.
        form.findViewById(R.id.rbOther).performClick();
        form.findViewById(R.id.rbHome).performClick();
        form.findViewById(R.id.textSubmit).performClick();
        waitForFinish(form);
        // Still one entry, so the edit replaced the address rather than adding a second.
        assertEquals(1, storedAddresses().length());
        assertEquals("Mysuru", storedAddresses().getJSONObject(0).getString("city"));
        assertEquals("home", storedAddresses().getJSONObject(0).getString("tag"));

        form = start(AddAddressActivity.class, edit);
        // The delete menu item goes straight to the handler; the confirm dialog's delete button is
        // then pressed.
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.textDelete).performClick();
        waitForFinish(form);
        assertEquals(0, storedAddresses().length());
        // The list is cycled again after the delete and falls back to its empty view.
        list.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.address_empty_view).getVisibility());
    }

    /**
     * Area, street, city and (with Other) the address's name are required, checked in that order:
     * only the first empty one errs.
     */
    @Test
    public void eachEmptyRequiredFieldShowsItsOwnErrorInTurn() throws Exception {
        AddAddressActivity form = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
        // The three arrays are parallel and in the form's check order: area, street, city, then
        // tag.
        int[] layouts = {R.id.input_layout_locality, R.id.input_layout_street, R.id.input_layout_city, R.id.input_layout_tag};
        int[] inputs = {R.id.input_locality, R.id.input_street, R.id.input_city, R.id.input_tag};
        String[] errors = {form.getString(R.string.error_area), form.getString(R.string.error_street),
                form.getString(R.string.error_city), form.getString(R.string.error_tag)};
        // Pass i submits with the first i fields filled, so only field i may show its error. On
        // pass 2, for example, area and street are filled and only the city layout errs; field i
        // is then filled before the next pass.
        for (int i = 0; i < inputs.length; i++) {
            form.findViewById(R.id.textSubmit).performClick();
            for (int j = 0; j < inputs.length; j++) {
                CharSequence error = ((TextInputLayout) form.findViewById(layouts[j])).getError();
                // A cleared error reads as null, so null is expected for every field except the
                // i-th.
                assertEquals(j == i ? errors[i] : null, error == null ? null : error.toString());
            }
            type(form, inputs[i], "x");
        }
        // With all four fields filled, the fifth submit saves and the form finishes.
        form.findViewById(R.id.textSubmit).performClick();
        waitForFinish(form);
        assertEquals(1, storedAddresses().length());
    }

    @Test
    public void choosingASavedAddressSendsItToTheShopAsAMessage() throws Exception {
        // Saved through the Api before the screen opens, so the select list has one row to show.
        SignUpResponse work = new SignUpResponse();
        work.mAddress = "4 Lake View";
        work.mAddressTag = "work";
        work.mAddressFunctionType = 1;
        Api.addModifyAddress(mApp, work, 0);

        // The shop's id, name and image travel in a bundle under the values extra.
        Bundle shop = new Bundle();
        shop.putString("shopId", "101");
        shop.putString("shopName", "Corner Store");
        shop.putString("shopImage", "");
        SelectAddressActivity screen = start(SelectAddressActivity.class,
                new Intent(mApp, SelectAddressActivity.class).putExtra("values", shop));
        RecyclerView rows = (RecyclerView) screen.findViewById(R.id.addressList);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        // The stored tag work is shown capitalised as the row's title.
        assertEquals("Work", ((TextView) rows.getChildAt(0).findViewById(R.id.addressTitle)).getText().toString());

        // The tap is sent as raw touch events at 10,10, which lies inside the first laid-out row;
        // the up event comes 50 ms after the down.
        long now = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // The screen finishes at once on the tap, and the message is sent afterwards, so the chat
        // table is polled.
        assertTrue(screen.isFinishing());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Cursor sent = mApp.getContentResolver().query(Tables.Chat.CONTENT_URI, null,
                        "message = ? AND delivery_status = 3", new String[]{"I'd like to get it delivered to work."}, null);
                boolean delivered = sent.getCount() == 1;
                sent.close();
                return delivered;
            }
        });
    }
}
