/*
 * Reports whether the device currently has a connected network.
 */
package ch.ethz.disco.whatsnewandroid;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

//tests if we are connected to a network
public class NetworkCheck {
	public static boolean isOnline(Activity app) {
        ConnectivityManager connectivitymanager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, so both the missing
        // and the unconnected case give false.
        NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
        if (networkinfo != null && networkinfo.isConnected()) {
            return true;
        }
        return false;
	}
}
