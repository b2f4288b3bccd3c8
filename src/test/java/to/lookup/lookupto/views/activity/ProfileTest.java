/*
 * Covers the profile, settings, offers, feedback and referral screens for an account signed in
 * through SignedIn.signIn against a fresh stub server. Before each test the nickname is set on the
 * server with Api.updateProfile and the local account is reloaded, so every screen starts with
 * that name. Server effects are checked in one of two ways: by asking the server again through
 * Api, or by reading what the stub recorded. waitFor advances the main looper until the app's
 * worker has applied each answer. Native graphics mode gives real bitmaps, so the avatar's decoded
 * width can be checked.
 */
package to.lookup.lookupto.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.LookupGcmListenerService;
import to.lookup.lookupto.R;
import to.lookup.lookupto.SignedIn;
import to.lookup.lookupto.provider.DbHelper;
import to.lookup.lookupto.server.Api;
import to.lookup.lookupto.server.response.BasicResponse;
import to.lookup.lookupto.server.response.UpdateProfileResponse;
import to.lookup.lookupto.views.popup.PopupActivity;
import to.lookup.payment.ui.activities.PaymentUIActivity;
import to.lookup.stubserver.StubServer;

/**
 * The profile, settings, offers, feedback and referral jobs (J16, J19, J20, J22, J23) of a signed-in
 * account, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    private static final String PHONE = "9876543210";

    private StubServer mServer;
    private LookupApplication mApp;

    @Before
    public void signIn() throws Exception {
        // The server is made the app's hosts before signing in, so the sign-in reaches it.
        mServer = StubServer.start(0).useAsHosts();
        mApp = (LookupApplication) RuntimeEnvironment.getApplication();
        signIn(PHONE);
        UpdateProfileResponse name = new UpdateProfileResponse();
        name.mNickName = "Asha";
        Api.updateProfile(mApp, name, 0);
        // refresh reloads the account after the update, so the local name matches the server's.
        mApp.getAccount().refresh();
    }

    /**
     * Kept as a method so a test can sign a second number in on the same server.
     */
    private void signIn(String phone) {
        SignedIn.signIn(mApp, mServer, phone);
    }

    @After
    public void stop() throws Exception {
        // Drains while the server is still up.
        SignedIn.drain(mApp);
        // The offer flag is static, so it is reset here or it would carry into the next test.
        LookupGcmListenerService.mOFFER = false;
        mServer.stop();
    }

    /**
     * Runs the main looper until the condition holds: the app's requests run on its worker. The
     * class's first test also pays for loading the sandbox's classes, hence the long limit.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass advances the main looper's clock by 50 ms, then sleeps briefly so the
            // worker thread can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** The profile the server keeps for the account. */
    private UpdateProfileResponse serverProfile() {
        // A fresh response that getUserProfile fills; the tests read its raw responseContent.
        UpdateProfileResponse profile = new UpdateProfileResponse();
        Api.getUserProfile(mApp, profile, 0);
        return profile;
    }

    @Test
    public void aNewNicknameAndAPickedAvatarReachTheServerAndShow() throws Exception {
        final ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        final TextView name = (TextView) profile.findViewById(R.id.textName);
        assertEquals("Asha", name.getText().toString());

        profile.findViewById(R.id.imageEditName).performClick();
        // The edit dialog is the latest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_value)).setText("Ash K");
        dialog.findViewById(R.id.submitText).performClick();
        // The label changes only after the server accepts the name.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Ash K".equals(name.getText().toString());
            }
        });
        // The server is asked again, and its raw JSON must hold the new nick_name.
        assertTrue(serverProfile().responseContent.contains("\"nick_name\":\"Ash K\""));

        profile.findViewById(R.id.imageViewAvatar).performClick();
        GridView sheet = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_gridview);
        // The sheet's entries are menu items, and the camera entry is found by id rather than by
        // position.
        for (int i = 0; i < sheet.getAdapter().getCount(); i++) {
            if (((MenuItem) sheet.getAdapter().getItem(i)).getItemId() == R.id.camera) {
                sheet.performItemClick(null, i, i);
            }
        }
        // The camera is asked for a result. The answer is fed back with a 30×20 bitmap in the data
        // extra.
        ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        final ImageView avatar = (ImageView) profile.findViewById(R.id.imageViewAvatar);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The account is reloaded on every poll, because the image path is written in the
                // background.
                mApp.getAccount().refresh();
                // A width of 30 shows that the avatar holds the returned photo rather than a
                // placeholder.
                return mApp.getAccount().mImageUrl != null && avatar.getDrawable() != null
                        && avatar.getDrawable().getIntrinsicWidth() == 30;
            }
        });
        // The account's image url is a local file path.
        assertTrue(new File(mApp.getAccount().mImageUrl).isFile());
        assertTrue(serverProfile().responseContent.contains("/media/avatar-"));
    }

    @Test
    public void settingsRowsAndHelpOpenTheOffersSwitchIsKeptAndLogoutSignsOut() throws Exception {
        final DemoHome home = Robolectric.buildActivity(DemoHome.class).setup().get();
        home.findViewById(R.id.nav_profile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Asha", ((TextView) home.findViewById(R.id.textViewProfileName)).getText().toString());
        // The empty loop consumes every intent started so far, so the next read sees only the one
        // a row starts.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // Screens the home screen opened on its own.
        }
        // rows and screens are parallel arrays: clicking rows[i] must start screens[i].
        int[] rows = {R.id.headerLayout, R.id.bottom_favourites, R.id.llAddressRow, R.id.llPaymentRow, R.id.llRateUsRow, R.id.llAboutRow};
        Class<?>[] screens = {ProfileActivity.class, FavouritesActivity.class, AddressActivity.class, PaymentUIActivity.class,
                RatingActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        SwitchCompat offers = (SwitchCompat) home.findViewById(R.id.swNotificationSound);
        // The offers switch starts on.
        assertTrue(offers.isChecked());
        offers.performClick();
        home.findViewById(R.id.nav_home).performClick();
        // After home, displayView(7) shows the help fragment. Returning to the profile then
        // rebuilds the switch, which must come back off.
        home.displayView(7);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof HelpFragment);
        home.findViewById(R.id.nav_profile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((SwitchCompat) home.findViewById(R.id.swNotificationSound)).isChecked());

        home.findViewById(R.id.btnLogout).performClick();
        // Confirms the logout dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.submitText).performClick();
        assertEquals(GetNameActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                mApp.getAccount().refresh();
                // The user id is cleared in the background; refresh reads it again on every poll.
                return mApp.getAccount().userId == null;
            }
        });
    }

    @Test
    public void offersReceivedAreListedWithTheirExpiryAndOpenTheShopsChat() throws Exception {
        // Times in milliseconds; one day is 86 400 000 ms.
        long now = System.currentTimeMillis(), day = 24 * 3600 * 1000L;
        // o1 ended a day ago, o2 ends in three days and an hour, and o3 ends in half an hour. By
        // start time, newest first, the list reads o2, o3, o1.
        DbHelper.writeOffer(mApp, new JSONObject().put("id", "o1").put("business_id", "1001").put("title", "Old deal")
                .put("condition", "10% off").put("start_time", now - 3 * day).put("end_time", now - day));
        DbHelper.writeOffer(mApp, new JSONObject().put("id", "o2").put("business_id", "1002").put("title", "Diwali sale")
                .put("condition", "20% off on sweets").put("start_time", now).put("end_time", now + 3 * day + 3600000)
                .put("business_name", "Sweet Home"));
        DbHelper.writeOffer(mApp, new JSONObject().put("id", "o3").put("business_id", "1001").put("title", "Happy hour")
                .put("condition", "Tea free").put("start_time", now - day).put("end_time", now + 1800000));
        // An offer push opens the home screen on its offers.
        LookupGcmListenerService.mOFFER = true;
        DemoHome home = Robolectric.buildActivity(DemoHome.class).setup().get();
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.notificationList);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The list fills in the background; three rows means every offer has been read.
                return list.getAdapter().getItemCount() == 3;
            }
        });
        // Measured and laid out by hand so the rows exist as child views.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        View newest = list.getChildAt(0);
        assertEquals("Diwali sale", ((TextView) newest.findViewById(R.id.card_tittle)).getText().toString());
        // The extra hour keeps o2 above three full days while the test runs, so the label reads
        // three days.
        assertEquals("Ends in 3 days", ((TextView) newest.findViewById(R.id.card_expire)).getText().toString());
        assertEquals("Ends in less than an hour", ((TextView) list.getChildAt(1).findViewById(R.id.card_expire)).getText().toString());
        assertEquals("Offer expired", ((TextView) list.getChildAt(2).findViewById(R.id.card_expire)).getText().toString());

        while (shadowOf(home).getNextStartedActivity() != null) {
            // Screens the home screen opened on its own.
        }
        // The get-now action opens the offer's shop chat, carrying the shop id and the offer's
        // condition in the values bundle.
        newest.findViewById(R.id.poc_get_now_text).performClick();
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatThreadActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1002", chat.getBundleExtra("values").getString("shopId"));
        assertTrue(chat.getBundleExtra("values").getString("offerText").contains("20% off on sweets"));
    }

    @Test
    public void feedbackWithARatingAndACommentReachesTheServer() throws Exception {
        Bundle values = new Bundle();
        // popupType 2 chooses feedback. The session id 77 is sent back with it.
        values.putInt("popupType", 2);
        values.putLong("thread_session_id", 77);
        values.putString("buddy_id", "1001");
        final PopupActivity popup = Robolectric.buildActivity(PopupActivity.class,
                new Intent().putExtra("values", values)).setup().get();
        // One second of looper time passes before the rating tap, so any delayed setup of the
        // popup runs first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        popup.findViewById(R.id.rate2).performClick();
        ((EditText) popup.findViewById(R.id.entry)).setText("Late delivery");
        popup.findViewById(R.id.btn_send).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return popup.isFinishing();
            }
        });
        // The first feedback the stub recorded. Tapping rate2 is sent as response 1.
        JsonObject sent = mServer.feedback().get(0);
        assertEquals(1, sent.get("response").getAsInt());
        assertEquals("Late delivery", sent.get("comment").getAsString());
        assertEquals(77, sent.get("thread_session_id").getAsLong());
    }

    @Test
    public void aReferralIsSentAndTheLookupCashCreditComesBack() throws Exception {
        // The friend is the account signed in above; a second person now signs up on this device.
        DbHelper.deleteUser(mApp);
        // A second number signs in on the same server.
        signIn("9123456780");
        // Registers the fake contacts under the contacts authority, so the form reads this list.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        mApp.getSharedPreferences("lookupPreference", Context.MODE_PRIVATE).edit().putBoolean("firstime", false).commit();
        GetNameActivity form = Robolectric.buildActivity(GetNameActivity.class).setup().get();
        final AutoCompleteTextView referral = (AutoCompleteTextView) form.findViewById(R.id.editTextReferral);
        // The field's first filtering keeps the contacts read so far: type once they are read.
        final List<?> people = ReflectionHelpers.getField(form, "mPeopleList");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !people.isEmpty();
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The friend is picked from the contacts the field suggests.
                referral.setText("09");
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // Exactly one suggestion means only that contact matches.
                return referral.getAdapter().getCount() == 1;
            }
        });
        referral.showDropDown();
        // The dropdown is a private field of AutoCompleteTextView, read through ReflectionHelpers.
        // It is measured and laid out so item 0 can be clicked.
        ListPopupWindow suggestions = ReflectionHelpers.getField(referral, "mPopup");
        suggestions.getListView().measure(0, 0);
        suggestions.getListView().layout(0, 0, 1000, 1000);
        suggestions.performItemClick(0);
        // The mark beside the field shows once the referral is accepted.
        final View sent = form.findViewById(R.id.imageContactReferral);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sent.getVisibility() == View.VISIBLE;
            }
        });
        BasicResponse credits = new BasicResponse();
        Api.getLookupCredits(mApp, credits, 0);
        // The server's credit balance reads 50 after the referral.
        assertEquals("50", credits.mLookupCredits);
    }

    @Test
    public void aReferralBeforeThePhoneIsVerifiedAsksToVerifyItFirst() throws Exception {
        DbHelper.deleteUser(mApp);
        // With the user deleted and the account reloaded, the phone counts as unverified.
        mApp.getAccount().refresh();
        mApp.getSharedPreferences("lookupPreference", Context.MODE_PRIVATE).edit().putBoolean("firstime", false).commit();
        GetNameActivity form = Robolectric.buildActivity(GetNameActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.editTextReferral)).setText("9");
        // The form asks through a popup for a result, and the popup is built from that intent.
        ShadowActivity.IntentForResult ask = shadowOf(form).getNextStartedActivityForResult();
        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, ask.intent).setup().get();
        popup.findViewById(R.id.textVerify).performClick();
        assertTrue(popup.isFinishing());
        // The popup's result code and intent are handed back to the form as the platform would.
        shadowOf(form).receiveResult(ask.intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        // The phone-number dialog then opens.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.input_phone_no).isShown());
    }

    /** The device's contacts: the friend, saved with the trunk 0 before the number. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query, whatever its uri or selection, returns the same single row with only
            // the display name and number columns.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            // The number is saved with a leading 0, which is what the 09 typed in the referral
            // test matches.
            cursor.addRow(new Object[]{"Asha", "0" + PHONE});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
