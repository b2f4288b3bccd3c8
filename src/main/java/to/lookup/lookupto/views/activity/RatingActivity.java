/*
 * Asks the user for a star rating, stores it under rating_count in the lookupPreference shared
 * preferences, and acts on it. A rating of four or more opens the app's store page through a
 * market URI and closes the screen; a lower one reveals a feedback link that starts an email. On
 * opening, the stored rating is shown again, and the feedback link is visible only for a stored
 * value above zero and below four.
 */
package to.lookup.lookupto.views.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import to.lookup.lookupto.R;

public class RatingActivity extends Activity {
    
    Context mContext;
    /**
     * Opened in onCreate in private mode (0); the same editor is reused for every rating change.
     */
    private SharedPreferences lookupPreference = null;
    private SharedPreferences.Editor prefsEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before content is set, so this runs ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);
        mContext = this;
        try {
            lookupPreference = getApplicationContext().getSharedPreferences("lookupPreference", 0);
            prefsEditor = lookupPreference.edit();
            // Yields 0f when nothing has been stored, which also hides the feedback link below.
            final float ratingCount = lookupPreference.getFloat("rating_count", 0f);
            RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar);
            ratingBar.setRating(ratingCount);
            // Whole stars only, so ratings chosen on this bar are stored as whole numbers such as
            // 3.0.
            ratingBar.setStepSize(1);
            final TextView feedBack = (TextView)findViewById(R.id.submit_feedback);
            if(ratingCount>= 4 || ratingCount==0)
                feedBack.setVisibility(View.GONE);
            else
                feedBack.setVisibility(View.VISIBLE);
            feedBack.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    sendMailToUs();
                }
            });
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Both branches store and commit the rating right away; commit writes
                    // synchronously, so the value is saved even when the screen closes just after.
                    if(rating>=4){
                        prefsEditor.putFloat("rating_count", rating);
                        prefsEditor.commit();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=to.lookup.lookupto"));
                        // A device with no store app still keeps the rating and closes.
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(RatingActivity.this, "Rate us on Play Store", Toast.LENGTH_SHORT).show();
                        finish();
                        
                    }
                    else{
                        prefsEditor.putFloat("rating_count", rating);
                        prefsEditor.commit();
                        // A low rating keeps the screen open and shows the link, e.g. choosing 2
                        // stars stores 2.0 and reveals it.
                        feedBack.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void sendMailToUs() {
        try
        {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/html");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@app.example" });
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for Lookup ");
            
            // Searches the apps that accept this send intent for one with a fixed package name and
            // takes its activity class, stopping at the first non-empty name.
            final PackageManager pm = mContext.getPackageManager();
            final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
            String className = null;
            for (final ResolveInfo info : matches) {
                    if (info.activityInfo.packageName.equals("com.google.android.gm")) {
                            className = info.activityInfo.name;
                            if(className != null && !className.isEmpty())
                                    break;
                    }
            }
            // The intent is aimed straight at that package and class rather than shown in a
            // chooser; any exception from the lookup or the start is caught and only printed.
            emailIntent.setClassName("com.google.android.gm", className);
            mContext.startActivity(emailIntent);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
