/*
 * Starts BackGroundService with the RETRY type when the Wi-Fi network state changes or the device
 * is plugged in, so that queued requests are replayed while the account holds a token and the
 * network is up.
 */
package to.lookup.lookupto.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import to.lookup.lookupto.LookupApplication;
import to.lookup.lookupto.utils.ConnectivityUtils;

public class ReceiverForBackgroundWork extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        LookupApplication application = (LookupApplication)context.getApplicationContext();

        // A broadcast that arrives with no token or no network, or with any other action, starts
        // nothing.
        if (  application.getAccount().token != null    &&
                ConnectivityUtils.isNetworkAvailable(context)) {
            if ((intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                    || intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) &&
                    ConnectivityUtils.isNetworkAvailable(context)) {

                 Intent serviceIntent = new Intent(context, BackGroundService.class);
                 serviceIntent.putExtra(BackGroundService.TYPE, BackGroundService.RETRY);
                 context.startService(serviceIntent);
             }
            }
    }
}
