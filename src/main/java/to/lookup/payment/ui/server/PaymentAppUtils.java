package to.lookup.payment.ui.server;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Device facts sent as headers with each payment request.
 */
public class PaymentAppUtils {

    /**
     * Maker and model, e.g. "Google Pixel 3".
     */
    public static String getDeviceName() {
        String model = Build.MODEL;
        return model.startsWith(Build.MANUFACTURER) ? model : Build.MANUFACTURER + " " + model;
    }

    /**
     * A stable id for this device, made from its Android id.
     */
    public static String getUUID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes(Charset.forName("UTF-8"))).toString();
    }

    /**
     * The versionCode of the installed app, or "" when it cannot be read.
     */
    public static String getVersionCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("PaymentAppUtils", "no package info: " + e.getMessage());
            return "";
        }
    }
}
