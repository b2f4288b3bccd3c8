/*
 * getInstance wraps the application's copy of one private preferences file; addPreference chooses
 * the Editor method from the value's runtime type, and each getter reads back the type its caller
 * names.
 */
package to.lookup.lookupto.provider;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's general key-value settings, kept in one preferences file. Doubles are stored as the
 * bits of a long, since preferences hold no doubles.
 */
public class PreferenceGeneral {

    private static final String FILE_NAME = "preference_general";

    private final SharedPreferences mPreferences;

    private PreferenceGeneral(Context context) {
        // Going through the application context means an activity passed in is not kept by the
        // wrapper.
        mPreferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The platform keeps one preferences object per file, so each wrapper made here reads and
     * writes the same values.
     */
    public static PreferenceGeneral getInstance(Context context) {
        return new PreferenceGeneral(context);
    }

    /**
     * Stores a String, Boolean, Integer, Long, Float or Double under its own type; any other value
     * is stored as its text, and null removes the key.
     */
    public void addPreference(String key, Object value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Double) {
            // Example: 12.5 is stored as the long 0x4029000000000000 and getDouble returns exactly
            // 12.5; getLong on that key returns the long.
            editor.putLong(key, Double.doubleToRawLongBits((Double) value));
        } else {
            editor.putString(key, value.toString());
        }
        // apply changes the in-memory values at once and writes the file in the background.
        editor.apply();
    }

    public void removePreference(String key) {
        mPreferences.edit().remove(key).apply();
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    /**
     * A getter of another type than the value was stored with throws ClassCastException.
     */
    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public double getDouble(String key, double defValue) {
        // contains is checked first because a missing key would otherwise read as bits 0, that is
        // 0.0, instead of defValue.
        return mPreferences.contains(key)
                ? Double.longBitsToDouble(mPreferences.getLong(key, 0)) : defValue;
    }
}
