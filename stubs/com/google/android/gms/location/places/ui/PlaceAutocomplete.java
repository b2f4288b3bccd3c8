// Plain stand-in for Google Play services' place autocomplete: builds the picker intent and reads the place its result intent carries.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

/**
 * The place picker. No picker screen is installed here; whoever answers the intent returns
 * RESULT_OK with the place in the extras {@link #EXTRA_NAME}, {@link #EXTRA_LATITUDE} and
 * {@link #EXTRA_LONGITUDE}, or {@link #RESULT_ERROR} with a status code in {@link #EXTRA_STATUS}.
 */
public class PlaceAutocomplete {

    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_NAME = "place_name";
    public static final String EXTRA_LATITUDE = "place_latitude";
    public static final String EXTRA_LONGITUDE = "place_longitude";
    public static final String EXTRA_STATUS = "status";

    public static final int MODE_OVERLAY = 2;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER;

    /** Status code used when the result carries none. */
    private static final int STATUS_ERROR = 13;

    public static Place getPlace(Context context, Intent data) {
        if (data == null || !data.hasExtra(EXTRA_LATITUDE) || !data.hasExtra(EXTRA_LONGITUDE)) {
            return null;
        }
        return new Place(data.getStringExtra(EXTRA_NAME), new LatLng(
                data.getDoubleExtra(EXTRA_LATITUDE, 0), data.getDoubleExtra(EXTRA_LONGITUDE, 0)));
    }

    public static Status getStatus(Context context, Intent data) {
        return new Status(data == null ? STATUS_ERROR : data.getIntExtra(EXTRA_STATUS, STATUS_ERROR));
    }

    /**
     * Makes the intent that opens the picker in the given mode.
     */
    public static class IntentBuilder {

        private final int mMode;

        public IntentBuilder(int mode) {
            mMode = mode;
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            // Never throws the declared exceptions and names no target package, so the intent
            // reaches whatever handles the action; the library's intent opens its own picker.
            return new Intent(ACTION_PICK_PLACE).putExtra(EXTRA_MODE, mMode);
        }
    }
}
