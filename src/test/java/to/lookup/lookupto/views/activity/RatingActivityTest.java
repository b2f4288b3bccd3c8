/*
 * Drives the rating screen under Robolectric. A mail activity is registered so a send intent can
 * resolve, then the tests set ratings on the bar. They check which activity starts, whether the
 * screen finishes, and the rating written to shared preferences. The second test makes an
 * unresolvable start throw, to show that a high rating still saves and closes when nothing can
 * open the store.
 */
package to.lookup.lookupto.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import to.lookup.lookupto.R;

/**
 * J22 (rating): a low rating offers e-mail feedback and is kept; 4 or more opens the store listing.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingActivityTest {

    @Test
    public void lowRatingOffersMailAndHighRatingOpensTheStore() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A mail app that takes the feedback message.
        ComponentName gmail = new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivity");
        // Only an intent whose action and type match this filter resolves to the component, and
        // the component check after the click depends on that.
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("text/html");
        // The filter is attached to an activity, so the activity has to be registered in the
        // package manager first.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gmail);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gmail, send);

        RatingActivity rating = Robolectric.buildActivity(RatingActivity.class).setup().get();
        RatingBar bar = (RatingBar) rating.findViewById(R.id.ratingBar);
        View feedback = rating.findViewById(R.id.submit_feedback);
        // The feedback button starts hidden, and only the rating change below reveals it.
        assertEquals(View.GONE, feedback.getVisibility());

        // A rating of 2 is under the threshold of 4, so the button appears and no store launch
        // happens.
        bar.setRating(2);
        assertEquals(View.VISIBLE, feedback.getVisibility());
        feedback.performClick();
        // getNextStartedActivity takes the oldest recorded intent off the queue. The store intent
        // read later is therefore the one started by the rating of 5, not this mail intent.
        Intent mail = shadowOf(rating).getNextStartedActivity();
        assertEquals(gmail, mail.getComponent());
        assertEquals(Intent.ACTION_SEND, mail.getAction());

        // 5 is over the threshold, so the store listing opens, the screen finishes, and the rating
        // is saved as a float under rating_count.
        bar.setRating(5);
        assertEquals("market://details?id=to.lookup.lookupto", shadowOf(rating).getNextStartedActivity().getDataString());
        assertTrue(rating.isFinishing());
        // A delta of 0 demands an exact match, and the default of 0 would fail if nothing had been
        // stored.
        assertEquals(5f, app.getSharedPreferences("lookupPreference", 0).getFloat("rating_count", 0), 0);
    }

    @Test
    public void aHighRatingWithNoStoreAppIsKeptAndCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With checkActivities(true), starting an activity that nothing resolves throws instead of
        // being recorded. The activity must therefore survive a store launch that fails and still
        // save and finish.
        shadowOf(app).checkActivities(true);
        RatingActivity rating = Robolectric.buildActivity(RatingActivity.class).setup().get();
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(4);
        assertTrue(rating.isFinishing());
        assertEquals(4f, app.getSharedPreferences("lookupPreference", 0).getFloat("rating_count", 0), 0);
    }
}
