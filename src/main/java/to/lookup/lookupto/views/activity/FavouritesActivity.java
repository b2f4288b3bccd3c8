/*
 * Shows a LikedShopsFragment in the container of the nearby layout, but only when the stored
 * account has a known location. displayView is called once from onCreate with the notification
 * menu id, the only id it handles. Whether or not the fragment is shown, an analytics event for
 * the favourites click is recorded. The lifecycle overrides only call through to the superclass.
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

public class FavouritesActivity extends AppCompatActivity {

    private int mPosition;
    private Context mContext;
    private Stack<Fragment> fragmentStack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_nearby);
        // Opens the favourites content at once, using the notification menu id as the only case
        // handled.
        displayView(R.id.nav_notification);
    }

    public void displayView(int viewId) {
        Fragment fragment = null;
        switch (viewId) {
            case R.id.nav_notification:
                ((LookupApplication) mContext.getApplicationContext()).getAccount().refresh();
                double curLatitude = ((LookupApplication) mContext.getApplicationContext()).getAccount().getLatitude();
                double curLongitude = ((LookupApplication) mContext.getApplicationContext()).getAccount().getLongitude();
                // A latitude or longitude of -1.0 is treated as no location, and a toast asks the
                // user to enable it instead of showing the list.
                if (curLatitude != -1.0d && curLongitude != -1.0d) {
                    fragment = new LikedShopsFragment();
                    Bundle data = new Bundle();
                    // mPosition is not assigned in this class, so "page" is passed as 0.
                    data.putInt("page", mPosition);
                    fragment.setArguments(data);
                    FragmentManager fragmentManager = ((AppCompatActivity) mContext).getSupportFragmentManager();
                    final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.container_body, fragment);
                    fragmentTransaction.commit();
                } else {
                    Toast.makeText(mContext, "Enable location in your device", Toast.LENGTH_SHORT).show();
                }

                // The event is recorded in both branches; any error while building or sending it
                // is printed and ignored.
                try {
                    HashMap<String, String> event = new HashMap<>();
                    event.put("name", ((LookupApplication) mContext.getApplicationContext()).getAccount().mName);
                    event.put("username", ((LookupApplication) mContext.getApplicationContext()).getAccount().userId);
                    event.put("Click from", "Settings");
                    new Analytics(mContext).recordEvent(mContext, "Favourites", "Settings click", event);
                } catch(Exception e) {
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
