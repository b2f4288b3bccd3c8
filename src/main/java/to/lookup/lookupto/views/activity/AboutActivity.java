/*
 * Shows a static About screen. It puts a tinted back arrow on the toolbar, fills a version label
 * from the installed package's version name, and opens the terms or privacy screen when its card
 * is tapped. The toolbar's up button and the back key both close the activity.
 */
package to.lookup.lookupto.views.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import to.lookup.lookupto.R;
import to.lookup.payment.ui.utils.IntentUtils;

public class AboutActivity extends BaseActivity {

    Toolbar mToolbar;
    CardView terms,privacy;
    TextView versionName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        versionName=(TextView)findViewById(R.id.versionText);
        terms=(CardView)findViewById(R.id.terms);
        privacy=(CardView)findViewById(R.id.privacy);

        mToolbar= (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The up arrow is tinted green with SRC_ATOP, so only its opaque pixels take the colour.
        // It is then set as the action bar's home indicator, and the title text is hidden.
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.colorLookupGreen), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The version is read from this app's own package, so a version name of 2.1 shows as
        // "Version 2.1". If the lookup throws, the exception is only printed and the label keeps
        // its layout text.
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(
                    this.getPackageName(), 0);
            versionName.setText("Version "+info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both cards start their screen through the IntentUtils singleton, passing this
                // activity and the explicit intent.
                Intent termsIntent=new Intent(AboutActivity.this,TermsActivity.class);
                IntentUtils.getInstance().startActivity(AboutActivity.this, termsIntent);
            }
        });

        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent privacyIntent=new Intent(AboutActivity.this,PrivacyActivity.class);
                IntentUtils.getInstance().startActivity(AboutActivity.this, privacyIntent);
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The home (up) item finishes the activity and reports the event as handled; every other
        // item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
}
