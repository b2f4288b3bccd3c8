// Small working replacement for the TedPermission library: checks runtime permissions with the platform, asks for the missing ones, then tells the listener.
package com.gun0912.tedpermission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Asks for a set of permissions. Those already held need no prompt; the missing ones are requested
 * through the platform from a headless fragment of the calling activity. When any stay denied, the
 * denied message is shown (with a button to the app's settings if asked for) and the listener hears
 * which ones; otherwise it hears they were granted. A context that is no FragmentActivity cannot ask,
 * so its missing permissions count as denied.
 */
public class TedPermission {

    private static final String TAG = "TedPermissionRequest";
    private static final int REQUEST_CODE = 1;

    private final Context mContext;
    private PermissionListener mListener;
    private boolean mGotoSettingButton;
    private String mDeniedMessage;
    private String[] mPermissions = new String[0];

    public TedPermission(Context context) {
        mContext = context;
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        mListener = listener;
        return this;
    }

    public TedPermission setGotoSettingButton(boolean gotoSettingButton) {
        mGotoSettingButton = gotoSettingButton;
        return this;
    }

    public TedPermission setDeniedMessage(String deniedMessage) {
        mDeniedMessage = deniedMessage;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    /**
     * No permissions here count as all granted, and a missing listener fails only when it is
     * called; the library rejects a check with no listener or no permissions.
     */
    public void check() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            mListener.onPermissionGranted();
        } else if (mContext instanceof FragmentActivity) {
            RequestFragment fragment = new RequestFragment();
            fragment.mRequest = this;
            fragment.mMissing = missing;
            ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction()
                    .add(fragment, TAG).commitAllowingStateLoss();
        } else {
            onResult(missing);
        }
    }

    private void onResult(ArrayList<String> denied) {
        if (denied.isEmpty()) {
            mListener.onPermissionGranted();
            return;
        }
        if (mDeniedMessage != null && !mDeniedMessage.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                    .setMessage(mDeniedMessage)
                    .setNegativeButton("Close", null);
            if (mGotoSettingButton) {
                builder.setPositiveButton("Setting", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This only opens the settings screen; the library checks again when the
                        // user comes back and reports that outcome.
                        mContext.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + mContext.getPackageName())));
                    }
                });
            }
            builder.show();
        }
        // The listener hears the denial at once, while the dialog is still showing; the library
        // waits until the user closes its dialog.
        mListener.onPermissionDenied(denied);
    }

    /**
     * Requests the missing permissions once it is attached and hands the answer back.
     */
    public static class RequestFragment extends Fragment {

        TedPermission mRequest;
        ArrayList<String> mMissing;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mRequest == null) {
                // Recreated after the process or activity restarted: nobody waits for the answer.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(mMissing.toArray(new String[mMissing.size()]), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || mRequest == null) {
                return;
            }
            ArrayList<String> denied = new ArrayList<>();
            for (int i = 0; i < mMissing.size(); i++) {
                String permission = mMissing.get(i);
                int index = Arrays.asList(permissions).indexOf(permission);
                if (index < 0 || grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
            TedPermission request = mRequest;
            mRequest = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            request.onResult(denied);
        }
    }
}
