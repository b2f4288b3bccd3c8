/*
 * Sends user-profile updates and events to Mixpanel through the tracker held by the application
 * object, tying the profile to the stored account's user id.
 */
package to.lookup.lookupto.server;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.HashMap;

import org.json.JSONObject;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.utils.L;

public class Analytics {

    private Analytics mAnalytics;
    private Context mContext;
    private MixpanelAPI mixpanelAPI;

    public Analytics(Context context) {
        mContext = context;
        if (mixpanelAPI == null) {
            // The tracker comes from the application context, which must be a LookupApplication or
            // the cast throws.
            mixpanelAPI = ((LookupApplication) context.getApplicationContext()).getMixpanaelTracker();
        }

    }

    public void recordUserProfile(HashMap<String, String> map) {
        try {
            // Both the event stream and the people profile are bound to the account's user id
            // before the map's entries are set as profile properties; any failure is printed and
            // dropped.
            mixpanelAPI.identify(((LookupApplication) mContext.getApplicationContext()).getAccount().userId);
            mixpanelAPI.getPeople().identify(((LookupApplication) mContext.getApplicationContext()).getAccount().userId);
            mixpanelAPI.getPeople().set(new JSONObject(map));
            L.e("Profile U","Updated");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void recordEvent(Context context, String screenName, String category, HashMap<String, String> map) {

        try {
            // The category becomes the event name and the map its properties; failures are printed
            // and dropped.
            mixpanelAPI.track(category, new JSONObject(map));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
