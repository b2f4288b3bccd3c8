/*
 * Overrides only InfoPageActivity's two resource hooks, for the page title and its body text.
 */
package to.lookup.lookupto.views.activity;

import to.lookup.lookupto.R;

/**
 * The FAQ page, opened from the settings "About" list.
 */
public class FaqActivity extends InfoPageActivity {

    @Override
    protected int getTitleResource() {
        return R.string.page_faq;
    }

    @Override
    protected int getTextResource() {
        return R.string.faq_text;
    }
}
