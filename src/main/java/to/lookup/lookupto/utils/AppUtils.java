/*
 * A set of static helpers that share no state, so each can be called alone from any thread that
 * has what it needs. The device name, device id and version code describe the phone on requests.
 * getUniqueUserId and getPassword make a local account, and the password is derived from the id
 * every time. serialize and deserialize turn a queued object into bytes and back with standard
 * Java serialisation, so only Serializable objects pass through. The rest cover number and HTML
 * text, screen size and toasts.
 */
package to.lookup.lookupto.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.UUID;

/**
 * Device facts sent with each request, the local user's id and password, serialisation of queued
 * requests and small display helpers.
 */
public class AppUtils {

    /**
     * Maker and model, e.g. "Google Pixel 3".
     */
    public static String getDeviceName() {
        String model = Build.MODEL;
        // The maker is added only when the model does not already start with it. MANUFACTURER
        // "Google" and MODEL "Pixel 3" give "Google Pixel 3". A MODEL of "Google Pixel" is
        // returned unchanged rather than as "Google Google Pixel".
        return model.startsWith(Build.MANUFACTURER) ? model : Build.MANUFACTURER + " " + model;
    }

    /**
     * A stable id for this device, made from its Android id.
     */
    public static String getUUID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // String.valueOf turns a null Android id into the text "null" instead of throwing.
        // nameUUIDFromBytes is name-based, so the same input always gives the same UUID, and the
        // id stays stable while the Android id does.
        return UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes(Charset.forName("UTF-8"))).toString();
    }

    /**
     * The versionCode of the installed app, or "" when it cannot be read.
     */
    public static String getVersionCode(Context context) {
        try {
            // The int versionCode is returned as text, so a failure can fall back to an empty
            // string of the same type.
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            L.e("AppUtils", "no package info: " + e.getMessage());
            return "";
        }
    }

    /**
     * A new random id for a local user.
     */
    public static String getUniqueUserId() {
        return UUID.randomUUID().toString();
    }

    /**
     * The password a local user signs up with: the SHA-256 of its id, in hex.
     */
    public static String getPassword(String userId) {
        try {
            // A SHA-256 digest is always 32 bytes, so the hex string is always 64 characters. The
            // same userId always yields the same password.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(userId.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Formatter treats a negative byte as unsigned, so -1 prints as "ff" and 10 as
                // "0a". Each byte gives exactly two characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this wraps the checked exception as an
            // unchecked one instead of making callers handle it.
            throw new IllegalStateException(e);
        }
    }

    public static byte[] serialize(Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        // Closing flushes ObjectOutputStream's internal buffer. Reading bytes before this could
        // return an incomplete stream that deserialize cannot read back.
        out.close();
        return bytes.toByteArray();
    }

    public static Object deserialize(byte[] data) throws IOException, ClassNotFoundException {
        // This is the inverse of serialize. The byte array must come from ObjectOutputStream, or
        // the stream header check throws IOException.
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
        try {
            return in.readObject();
        } finally {
            // The finally block closes the stream even when readObject throws.
            in.close();
        }
    }

    /**
     * An amount with at most two decimals and no trailing zeros: 120.0 gives "120", 12.5 gives
     * "12.5".
     */
    public static String formatNumber(double value) {
        // "#" digits drop trailing zeros and "0" keeps at least one integer digit, so 0.5 gives
        // "0.5" and 3.14159 gives "3.14". DecimalFormat uses the default locale, so the decimal
        // separator can be a comma.
        return new DecimalFormat("0.##").format(value);
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // On API 24 and above, the two-argument form with FROM_HTML_MODE_LEGACY parses the same
        // way as the old one-argument form that older devices still need.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // This is the display height in raw pixels from the resources' metrics.
        return metrics.heightPixels;
    }

    public static int convertDipToPixels(Context context, float dips) {
        // applyDimension multiplies by the screen density, and the cast truncates. For example,
        // 10dp at density 2.625 gives 26.25, which becomes 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips,
                context.getResources().getDisplayMetrics());
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
