/*
 * Supplies InfoPageActivity with the privacy page's title and text string ids.
 */
package to.lookup.lookupto.views.activity;

import to.lookup.lookupto.R;

/**
 * The privacy policy page, opened from AboutActivity.
 */
public class PrivacyActivity extends InfoPageActivity {

    @Override
    protected int getTitleResource() {
        return R.string.page_privacy;
    }

    @Override
    protected int getTextResource() {
        return R.string.privacy_text;
    }
}
