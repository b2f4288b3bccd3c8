/*
 * Builds the state every test starts from and the helpers tests use to wait on the app. The
 * constructor starts the server and signs in, and signIn goes through the app's real sign-up and
 * phone verification calls in order. drain and waitFor bridge the test thread and the app's worker
 * thread, and tap feeds raw touch events to a list.
 */
package to.lookup.lookupto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import to.lookup.lookupto.provider.DbHelper;
import to.lookup.lookupto.server.Api;
import to.lookup.lookupto.server.response.SignUpResponse;
import to.lookup.lookupto.utils.AppUtils;
import to.lookup.stubserver.StubServer;

/**
 * Tests' shared start: the stub server on a free port and a user signed in through the app's own
 * calls (new account, sign-up, phone verified with the server's OTP), as registration leaves it.
 */
public class SignedIn {

    public final StubServer mServer;
    public final LookupApplication mApp;

    public SignedIn(String phone) throws Exception {
        // Port 0 lets the system pick a free port, so tests never clash over one.
        mServer = StubServer.start(0).useAsHosts();
        mApp = (LookupApplication) RuntimeEnvironment.getApplication();
        signIn(mApp, mServer, phone);
    }

    /** A new account on this device, its phone verified with the server's code. */
    public static void signIn(LookupApplication app, StubServer server, String phone) {
        DbHelper.createUser(app, AppUtils.getUniqueUserId());
        // The account the app keeps may still be an earlier one: it is read again.
        app.getAccount().refresh();
        SignUpResponse signUp = new SignUpResponse();
        // The sign-up token is derived from the account's user id, so it must be read after the
        // refresh above.
        signUp.mToken = AppUtils.getPassword(app.getAccount().userId);
        Api.signUp(app, signUp, 0);
        SignUpResponse verify = new SignUpResponse();
        verify.mPhoneNumber = phone;
        verify.mCountryCode = "91";
        // The first call, without a code, makes the server send an SMS; the second call, on the
        // same object, sends the code back.
        Api.requestVerify(app, verify, 0);
        // Every non-digit is stripped, so "Code: 4821." gives "4821"; any other digit in the SMS
        // would be joined into the code.
        verify.mVerificationCode = server.lastSms(phone).replaceAll("\\D", "");
        Api.requestVerify(app, verify, 0);
        // Read again so the app's account shows the verified phone.
        app.getAccount().refresh();
    }

    /** Lets the app's worker finish what a test started, then stops the server. */
    public void stop() throws Exception {
        drain(mApp);
        mServer.stop();
    }

    /**
     * Waits for the app's worker, which outlives a test, to finish what the test started, so that
     * none of it reaches the next test's account.
     */
    public static void drain(LookupApplication app) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // The worker runs its queue in order, so this runnable runs only after everything posted
        // before it. Work posted later is not waited for.
        app.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        // Fails the test if the worker is still busy after 10 seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /** Runs the main looper until the condition holds: the app's requests run on its worker. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before the first idle, so one that already holds returns at
        // once. Each pass idles the main looper for callbacks the worker posted, then sleeps 10 ms
        // to let the worker run.
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A tap on a list's row, as a finger gives it: down, then up 50 ms later. */
    public static void tap(RecyclerView list, int position) {
        // position is an index among the rows now laid out, not an adapter position.
        View row = list.getChildAt(position);
        // One pixel inside the row's top-left corner, in the list's coordinates.
        float x = row.getLeft() + 1, y = row.getTop() + 1;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
