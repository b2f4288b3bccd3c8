/*
 * Checks what happens when the server refuses the stored token. The session's account row gets a
 * token the stub never issued, and sending a message comes back 401. The app then starts the name
 * screen and sets the firstime preference to true.
 */
package to.lookup.lookupto.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import to.lookup.lookupto.SignedIn;
import to.lookup.lookupto.provider.Tables;
import to.lookup.lookupto.server.response.MessageResponse;
import to.lookup.lookupto.views.activity.GetNameActivity;

@RunWith(RobolectricTestRunner.class)
public class ApiFactoryTest {

    @Test
    public void aTokenTheServerDidNotIssueSignsTheUserOut() throws Exception {
        SignedIn session = new SignedIn("9876543212");
        try {
            ContentValues forged = new ContentValues();
            forged.put("token", "forged");
            // The write changes the stored account row; refresh follows it so that getAccount
            // reflects the forged token before the send.
            session.mApp.getContentResolver().update(Tables.Account.CONTENT_URI, forged, null, null);
            session.mApp.getAccount().refresh();

            MessageResponse message = new MessageResponse();
            message.mLookUpUserId = "101";
            message.mTimeStamp = System.currentTimeMillis();
            message.mMessage = "Hello";
            Api.sendMessage(session.mApp, message, 0);

            // The response code is read right after sendMessage returns, so the call has completed
            // by then.
            assertEquals(401, message.responseCode);
            assertEquals(GetNameActivity.class.getName(),
                    shadowOf(session.mApp).getNextStartedActivity().getComponent().getClassName());
            // The lookup's default is false, so true can only come from a stored value.
            assertTrue(session.mApp.getSharedPreferences("lookupPreference", 0).getBoolean("firstime", false));
        } finally {
            // In finally so the session's server stops even when an assertion fails.
            session.stop();
        }
    }
}
