/*
 * Hosts the nearby-shops search. It reads the int extra "values" and, when the account has a
 * usable location, puts a SearchFragment in the container with that number as its "page" argument;
 * otherwise it shows a toast asking to enable location. Each call that displays the nearby view
 * also records a "Nearby shop" analytics event with the account's name and user id. The lifecycle
 * overrides only call super.
 */
package to.lookup.lookupto.views.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Stack;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.R;
import to.lookup.lookupto.server.Analytics;

public class NearByActivity extends AppCompatActivity {
    private Context mContext;
    private Stack<Fragment> fragmentStack;
    /**
     * Page number for the SearchFragment, taken from the launching intent.
     */
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_nearby);
        try {
            // getIntExtra returns 0 when the extra is absent.
            mPosition = getIntent().getIntExtra("values", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs on every onCreate, including after a configuration change, so the container's
        // fragment is replaced by a new one each time.
        displayView(R.id.nav_nearby);
    }


    /**
     * Only R.id.nav_nearby is handled; any other id does nothing.
     */
    public void displayView(int viewId) {
        switch (viewId) {
            case R.id.nav_nearby:
                ((LookupApplication )mContext.getApplicationContext()).getAccount().refresh();
                double latitude = ((LookupApplication )mContext.getApplicationContext()).getAccount().getLatitude();
                double longitude = ((LookupApplication )mContext.getApplicationContext()).getAccount().getLongitude();
                // A value of -1 in either coordinate means no location, and no fragment is shown.
                if (latitude != -1 && longitude != -1) {
                    SearchFragment searchFragment = new SearchFragment();
                    Bundle args = new Bundle();
                    args.putInt("page", mPosition);
                    searchFragment.setArguments(args);
                    FragmentManager fragmentManager = ((AppCompatActivity) mContext)
                            .getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // Not added to the back stack, so back leaves the activity instead of removing
                    // the fragment.
                    fragmentTransaction.replace(R.id.container_body, searchFragment);
                    fragmentTransaction.commit();
                } else {
                    Toast.makeText(mContext, "Enable location in your device", Toast.LENGTH_SHORT).show();
                }
                
                // Recorded whether or not a location was found; any failure is printed and the
                // method still returns normally.
                try {
                    HashMap<String, String> values = new HashMap<String, String>();
                    values.put("name", ((LookupApplication) mContext.getApplicationContext()).getAccount().mName);
                    values.put("username", ((LookupApplication) mContext.getApplicationContext()).getAccount().userId);
                    values.put("Click from", "Navbar");
                    new Analytics(mContext).recordEvent(mContext, "Nearby shop", "Nearby shop", values);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    @Override
    public void onBackPressed() {

       super.onBackPressed();
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }
    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

}
