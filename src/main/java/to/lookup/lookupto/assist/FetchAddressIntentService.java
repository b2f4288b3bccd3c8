/*
 * Handles one reverse geocoding request per intent: onHandleIntent takes the ResultReceiver and
 * Location extras, puts the coordinates into a SignUpResponse, lets Api.getReverseGeoCode fill in
 * its responseContent, picks area and city out of that JSON and sends them back with a result
 * code. The platform queues the intents and runs them one at a time on one background thread.
 */
package to.lookup.lookupto.assist;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import to.lookup.lookupto.server.Api;
import to.lookup.lookupto.server.response.SignUpResponse;
import to.lookup.lookupto.utils.L;

/**
 * Turns a location into its area and city through the app's reverse geocoding call, on the
 * service's worker thread, and hands them to the ResultReceiver sent with the request. The keys
 * are the ones SearchFragment writes and reads.
 */
public class FetchAddressIntentService extends IntentService {

    public static final String RECEIVER = " to.lookup.lookupto.assist.RECEIVER";
    public static final String LOCATION_DATA_EXTRA = " to.lookup.lookupto.assist.LOCATION_DATA_EXTRA";
    public static final String LOCATION_DATA_AREA = " to.lookup.lookupto.assist.LOCATION_DATA_AREA";
    public static final String LOCATION_DATA_CITY = " to.lookup.lookupto.assist.LOCATION_DATA_CITY";
    public static final int SUCCESS_RESULT = 0;
    public static final int FAILURE_RESULT = 1;

    /**
     * The name is handed to IntentService, which uses it for its worker thread.
     */
    public FetchAddressIntentService() {
        super(FetchAddressIntentService.class.getName());
    }

    /**
     * The area is the first sublocality of the first result and the city its locality; either is
     * left out of the result when the answer has none.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra(RECEIVER);
        Location location = intent.getParcelableExtra(LOCATION_DATA_EXTRA);
        SignUpResponse response = new SignUpResponse();
        response.mLatitude = location.getLatitude();
        response.mLongitude = location.getLongitude();
        // responseContent is read right after this returns, so the call has to fill it in before
        // returning.
        Api.getReverseGeoCode(this, response, 0);

        // SUCCESS_RESULT needs only a non-empty results array, so a success may still carry
        // neither area nor city.
        int resultCode = FAILURE_RESULT;
        Bundle resultData = new Bundle();
        try {
            if (response.responseContent != null) {
                JSONArray results = new JSONObject(response.responseContent).optJSONArray("results");
                if (results != null && results.length() > 0) {
                    JSONArray components = results.getJSONObject(0).getJSONArray("address_components");
                    for (int i = 0; i < components.length(); i++) {
                        JSONObject component = components.getJSONObject(i);
                        String types = component.getJSONArray("types").toString();
                        // types is JSON text such as ["sublocality_level_1","political"]; the
                        // opening quote lets any type starting with sublocality match, and
                        // containsKey keeps the first such name found.
                        if (types.contains("\"sublocality") && !resultData.containsKey(LOCATION_DATA_AREA)) {
                            resultData.putString(LOCATION_DATA_AREA, component.getString("long_name"));
                        } else if (types.contains("\"locality\"")) {
                            // Reached when the type list holds "locality" with quotes on both
                            // ends, which "sublocality" never matches; a later locality component
                            // overwrites an earlier one.
                            resultData.putString(LOCATION_DATA_CITY, component.getString("long_name"));
                        }
                    }
                    resultCode = SUCCESS_RESULT;
                }
            }
        } catch (JSONException e) {
            // An area put in the bundle before the failure is still sent, with FAILURE_RESULT.
            L.e("FetchAddress", e.toString());
        }
        receiver.send(resultCode, resultData);
    }
}
