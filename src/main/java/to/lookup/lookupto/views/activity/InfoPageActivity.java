/*
 * Gives its subclasses one shared screen whose toolbar title and body text come from two string
 * resource ids that they return; onCreate reads both ids only after the layout and the action bar
 * exist.
 */
package to.lookup.lookupto.views.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import to.lookup.lookupto.R;

/**
 * A page of text under a toolbar with the up arrow. FaqActivity, TermsActivity and PrivacyActivity
 * each name their title and text.
 */
public abstract class InfoPageActivity extends BaseActivity {

    protected abstract int getTitleResource();

    protected abstract int getTextResource();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_page);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getTitleResource());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.pageText)).setText(getTextResource());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow, and finishing drops back to whichever screen opened
        // the page.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
