// Plain stand-in for Mixpanel (analytics): keeps the identity, profile and tracked events in memory, sends nothing.
package com.mixpanel.android.mpmetrics;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One tracker per token. Events and people properties are kept, not sent.
 */
public class MixpanelAPI {

    private static final Map<String, MixpanelAPI> sInstances = new HashMap<>();

    private String mDistinctId;
    private final List<String> mEvents = new ArrayList<>();
    private final People mPeople = new People();

    public static synchronized MixpanelAPI getInstance(Context context, String token) {
        MixpanelAPI api = sInstances.get(token);
        if (api == null) {
            api = new MixpanelAPI();
            sInstances.put(token, api);
        }
        return api;
    }

    public void identify(String distinctId) {
        mDistinctId = distinctId;
    }

    /**
     * Appends a line to a list and sends nothing; Mixpanel queues each event for its servers.
     */
    public synchronized void track(String eventName, JSONObject properties) {
        mEvents.add(eventName + " " + properties);
    }

    public People getPeople() {
        return mPeople;
    }

    /**
     * The profile of one person: its id and the properties set on it.
     */
    public static class People {

        private String mDistinctId;
        private final JSONObject mProperties = new JSONObject();

        public void identify(String distinctId) {
            mDistinctId = distinctId;
        }

        /**
         * Only merges into the local object; Mixpanel's people.set also queues a $set update to
         * send.
         */
        public synchronized void set(JSONObject properties) {
            Iterator<String> keys = properties.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    mProperties.put(key, properties.get(key));
                } catch (JSONException e) {
                    // A key just read from the object always has a value.
                }
            }
        }
    }
}
