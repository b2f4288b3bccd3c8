/*
 * Supplies InfoPageActivity with the terms page's title and text string ids.
 */
package to.lookup.lookupto.views.activity;

import to.lookup.lookupto.R;

/**
 * The terms of service page, opened from AboutActivity.
 */
public class TermsActivity extends InfoPageActivity {

    @Override
    protected int getTitleResource() {
        return R.string.page_terms;
    }

    @Override
    protected int getTextResource() {
        return R.string.terms_text;
    }
}
