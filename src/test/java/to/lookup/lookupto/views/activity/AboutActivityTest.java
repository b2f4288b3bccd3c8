/*
 * Checks the about screen's version line, and that its terms and privacy links each open a page
 * showing the matching string resource. The FAQ screen sets its action bar title to its page
 * string.
 */
package to.lookup.lookupto.views.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import to.lookup.lookupto.R;

/**
 * J21: about shows the version and opens the terms and privacy pages; the FAQ page opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /** Starts the screen the activity started last and returns the text of its page. */
    private static String openedPage(Activity from) throws Exception {
        // Takes the oldest started intent not yet taken; each click is followed by one call, so
        // that is the page the click opened.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class is read from the intent's component, and the page is built with the intent, so
        // the page sees the same extras a real start would carry.
        Activity page = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        return ((TextView) page.findViewById(R.id.pageText)).getText().toString();
    }

    @Test
    public void aboutShowsTheVersionAndOpensTermsAndPrivacy() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.versionText)).getText().toString());

        about.findViewById(R.id.terms).performClick();
        assertEquals(about.getString(R.string.terms_text), openedPage(about));
        about.findViewById(R.id.privacy).performClick();
        assertEquals(about.getString(R.string.privacy_text), openedPage(about));

        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class).setup().get();
        // The FAQ screen is built directly, not reached by a click, and only its title is checked.
        assertEquals(faq.getString(R.string.page_faq), faq.getSupportActionBar().getTitle().toString());
    }
}
