/*
 * Drives the first-run screens end to end under Robolectric. Each test starts from the activity
 * the manifest marks as launcher, or builds one directly. It then steps from screen to screen by
 * replaying the intent each screen started, through follow. Every test gets its own stub server,
 * started with port 0 and registered through useAsHosts. The shared application object carries the
 * account from one screen to the next. Server answers are applied on the app's worker, so every
 * check of server-driven state goes through waitFor. The firstime preference decides whether the
 * launcher routes to the walkthrough or stays on the name form.
 */
package to.lookup.lookupto.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.R;
import to.lookup.lookupto.SignedIn;
import to.lookup.lookupto.views.customview.BottomNavigationViewEx;
import to.lookup.stubserver.StubServer;

/**
 * The launcher, the walkthrough, registration by phone and the name form (J1-J4), each started
 * the way a person starts it, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /**
     * Ten-digit number used for registration. The stub server records the SMS it sends to this
     * number, and the account's stored phone is compared against it.
     */
    private static final String PHONE = "9876543210";
    private StubServer mServer;
    /**
     * Robolectric's application, cast to the app's class so the account and preferences can be
     * read. Every activity built here shares it, and so shares one account.
     */
    private final LookupApplication mApp = (LookupApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // A new server on port 0 for each test keeps the tests from sharing server state.
        mServer = StubServer.start(0).useAsHosts();
    }

    @After
    public void tearDown() throws Exception {
        // SignedIn.drain runs while the server is still up. Stopping the server first would leave
        // any request the app still has queued with nothing to answer it.
        SignedIn.drain(mApp);
        mServer.stop();
    }

    /** Opens the activity the manifest names MAIN/LAUNCHER, as the home screen does. */
    private Activity launch() throws Exception {
        // Restricting the intent to this package keeps resolution to this app's launcher entry.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(mApp.getPackageName());
        // resolveActivity returns null when nothing matches, so the next line needs the manifest
        // to declare a MAIN/LAUNCHER activity.
        ResolveInfo info = mApp.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(mApp, info.activityInfo.name);
        // The class is loaded by name, so the test does not depend on which activity is the
        // launcher. setup() takes it through create, start and resume.
        return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /**
     * Checks that the last activity started by from is of class to, then builds it with that same
     * intent so its extras reach the new screen. getNextStartedActivity consumes the intent, so
     * each start can be followed only once, and a null intent fails here.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> to) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(to, next).setup().get();
    }

    /** Runs the main looper until the server's answer has come back and been applied. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Ten-second wall-clock limit. The condition is checked before each step, so a condition
        // that is already true returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // idleFor moves the paused main looper's clock forward by 50 ms and runs whatever
            // falls due. The sleep gives the worker thread real time to finish its request.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Waits for the app's own sign-up to give the account its token. */
    private void waitForSignUp() throws Exception {
        // Sign-up counts as done when the account has a non-null token. A sign-up that never sets
        // the token ends in the timeout.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mApp.getAccount().token != null;
            }
        });
    }

    /**
     * setText fires the field's text watchers the way typing would. A view that is not an EditText
     * throws ClassCastException.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static View view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void aFreshInstallOpensTheWalkthrough() throws Exception {
        Activity launcher = launch();
        // The launcher only routes: it finishes itself, and the screen it chose is read from the
        // intent it started.
        assertTrue(launcher.isFinishing());
        // With no firstime preference written, the route goes to the walkthrough.
        Tutorial_screen tutorial = follow(launcher, Tutorial_screen.class);
        assertEquals(View.VISIBLE, view(tutorial, R.id.img1).getVisibility());
    }

    @Test
    public void theWalkthroughRunsItsSlidesAndExistingUserSignsUpBeforeRegistration() throws Exception {
        final Tutorial_screen tutorial = follow(launch(), Tutorial_screen.class);
        TextView caption = (TextView) view(tutorial, R.id.textType);
        assertEquals("The solution to all your electronic needs.", caption.getText().toString());
        // The sign-in link stays hidden while the first slide shows.
        assertEquals(View.INVISIBLE, view(tutorial, R.id.textSigin).getVisibility());

        // Five seconds of looper time lets the slide timer move past the first caption and reveal
        // the sign-in link.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse("the slides move on", caption.getText().toString().contains("electronic"));
        assertEquals(View.VISIBLE, view(tutorial, R.id.textSigin).getVisibility());

        view(tutorial, R.id.textSigin).performClick();
        // The tutorial finishes only after sign-up comes back, so the wait is on finishing, and
        // the token is checked after it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tutorial.isFinishing();
            }
        });
        assertTrue(mApp.getAccount().token != null);
        RegistrationActivity registration = follow(tutorial, RegistrationActivity.class);
        assertEquals(View.VISIBLE, view(registration, R.id.etRegPhoneNum).getVisibility());
    }

    @Test
    public void aNewUserVerifiesAPhoneNumberWithTheServersCode() throws Exception {
        Tutorial_screen tutorial = follow(launch(), Tutorial_screen.class);
        // The slides are waited out, as in the test above, before the start control is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        view(tutorial, R.id.textStart).performClick();
        final RegistrationActivity registration = follow(tutorial, RegistrationActivity.class);
        // The phone request needs the account's token, so sign-up must finish before the number is
        // sent.
        waitForSignUp();

        type(registration, R.id.etRegPhoneNum, PHONE);
        final Button button = (Button) view(registration, R.id.btnRegMain);
        button.performClick();
        // The code field becomes visible only once the server has answered the phone request, and
        // by then the stub has recorded the SMS.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view(registration, R.id.etRegOTP).getVisibility() == View.VISIBLE;
            }
        });
        String sms = mServer.lastSms(PHONE);
        // The code is the SMS's last five characters: a message ending in 12345 gives 12345.
        String code = sms.substring(sms.length() - 5);

        // Clears earlier toasts so the wait below can only end on the toast from this attempt.
        ShadowToast.reset();
        // Sends a five-digit code that always differs from the real one: 22222 when the real code
        // is 11111, otherwise 11111.
        type(registration, R.id.etRegOTP, code.equals("11111") ? "22222" : "11111");
        button.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("The verification code is wrong", ShadowToast.getTextOfLatestToast());
        // A wrong code must leave the name step hidden.
        assertFalse(view(registration, R.id.etRegName).isShown());

        type(registration, R.id.etRegOTP, code);
        button.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Success shows the name field and stores the verified number on the account.
                return view(registration, R.id.etRegName).isShown() && PHONE.equals(mApp.getAccount().mPhoneNumber);
            }
        });
    }

    @Test
    public void aClosedRegistrationNoLongerTakesTheSmsCode() throws Exception {
        // The SMS permissions are granted before the activity is created, so the screen starts in
        // the state where it may read codes from SMS.
        shadowOf(mApp).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS);
        // firstime false skips the walkthrough route. The preference file and key must match the
        // ones the app reads.
        mApp.getSharedPreferences("lookupPreference", Context.MODE_PRIVATE).edit().putBoolean("firstime", false).commit();
        ActivityController<RegistrationActivity> registration = Robolectric.buildActivity(RegistrationActivity.class).setup();
        // The screen goes through its full lifecycle to destroy before the broadcast is sent.
        registration.pause().stop().destroy();
        // sendBroadcastSync delivers on this thread right away, so the assertion after it needs no
        // looper idling.
        LocalBroadcastManager.getInstance(mApp).sendBroadcastSync(new Intent("LOOKUP_VERIFICATION_MESSAGE_RECEIVED")
                .putExtra("message", "Your Lookup verification code is 12345"));
        // The code field stays empty because the message never reached the destroyed screen.
        assertEquals("", ((EditText) view(registration.get(), R.id.etRegOTP)).getText().toString());
    }

    @Test
    public void theNameFormSignsUpNamesTheAccountAndOpensHome() throws Exception {
        mApp.getSharedPreferences("lookupPreference", Context.MODE_PRIVATE).edit().putBoolean("firstime", false).commit();
        final Activity form = launch();
        // The launcher activity is the name form itself. With firstime false it stays open, so
        // launch returns it and no follow is needed.
        assertEquals(GetNameActivity.class, form.getClass());
        waitForSignUp();

        final Button submit = (Button) view(form, R.id.buttonSubmit);
        type(form, R.id.editTextNmae, "  ");
        // A name of two spaces keeps submit hidden, so a blank name cannot be sent.
        assertEquals("an empty name cannot be sent", View.INVISIBLE, submit.getVisibility());
        type(form, R.id.editTextNmae, "Asha");
        submit.performClick();
        // Once the name is saved, the form switches to its phone step and the account carries the
        // name.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view(form, R.id.editTextPhone).isShown() && "Asha".equals(mApp.getAccount().mName);
            }
        });
        assertEquals("Asha", ((TextView) view(form, R.id.textUserName)).getText().toString());

        type(form, R.id.editTextPhone, "12345");
        submit.performClick();
        // A five-digit number is rejected on the spot with a toast, so no waiting is needed before
        // the check.
        assertEquals("Please enter a valid phone number", ShadowToast.getTextOfLatestToast());

        // Skipping the phone opens home with its tabs, without the greetings that need a number.
        type(form, R.id.editTextPhone, "");
        submit.performClick();
        DemoHome home = follow(form, DemoHome.class);
        // The splash overlay is gone and the bottom bar is visible.
        assertEquals(View.GONE, view(home, R.id.splashScreen).getVisibility());
        assertEquals(View.VISIBLE, view(home, R.id.bottomBar).getVisibility());
        ((BottomNavigationViewEx) view(home, R.id.bottomBar)).setCurrentItem(2);
        // Idling commits the fragment transaction from the tab change before the fragment is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Bottom-bar index 2 hosts the settings fragment.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof SettingsFragment);

        // A second launch now starts home directly, so what the form saved lasts across launches.
        Activity second = launch();
        assertEquals(DemoHome.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theFormsPhoneIsVerifiedInTheDialogAndShown() throws Exception {
        mApp.getSharedPreferences("lookupPreference", Context.MODE_PRIVATE).edit().putBoolean("firstime", false).commit();
        final Activity form = launch();
        type(form, R.id.editTextNmae, "Asha");
        waitForSignUp();
        // The name is submitted only after sign-up, because the name request needs the token.
        view(form, R.id.buttonSubmit).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view(form, R.id.editTextPhone).isShown();
            }
        });
        type(form, R.id.editTextPhone, PHONE);
        // With a ten-digit number, submit opens a verification dialog instead of leaving the form.
        view(form, R.id.buttonSubmit).performClick();
        // The dialog is captured at once, because a later dialog would replace it as the latest
        // one.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The dialog's code input shows once the server has sent the SMS.
                return dialog.findViewById(R.id.input_layout_otp).isShown();
            }
        });
        String sms = mServer.lastSms(PHONE);
        ((EditText) dialog.findViewById(R.id.input_otp)).setText(sms.substring(sms.length() - 5));
        dialog.findViewById(R.id.submitText).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Once the code is accepted, the form shows the phone and relabels submit.
                return view(form, R.id.textUserPhone).isShown();
            }
        });
        assertEquals(PHONE, ((TextView) view(form, R.id.textUserPhone)).getText().toString());
        assertEquals("DONE", ((Button) view(form, R.id.buttonSubmit)).getText().toString());

        // A code message arriving after verification no longer reaches the closed dialog.
        LocalBroadcastManager.getInstance(mApp).sendBroadcast(new Intent("LOOKUP_VERIFICATION_MESSAGE_RECEIVED")
                .putExtra("message", "Your Lookup verification code is 99999"));
        // sendBroadcast without Sync is delivered through the main looper, so idling runs the
        // delivery before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // The field still holds the accepted code rather than 99999.
        assertEquals(sms.substring(sms.length() - 5), ((EditText) dialog.findViewById(R.id.input_otp)).getText().toString());
    }
}
