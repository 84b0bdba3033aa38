/*
 * Classifies the active network into one of five codes by checking, in order, whether anything is
 * connected, whether it is Wi-Fi, and otherwise which telephony subtype the mobile link reports.
 */
package com.brinedor.girls.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {

    private static final int NETWORK_TYPE_NONE = 0;
    private static final int NETWORK_TYPE_2G = 1;
    private static final int NETWORK_TYPE_3G = 2;
    private static final int NETWORK_TYPE_4G = 3;
    private static final int NETWORK_TYPE_WIFI = 4;

    /**
     * 0 no connection, 1 2G, 2 3G, 3 4G, 4 Wi-Fi.
     */
    public static int getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that exists but is not yet connected also counts as none.
        if (info == null || !info.isConnected()) {
            return NETWORK_TYPE_NONE;
        }
        // Wi-Fi must return here, before the subtype switch, because that switch's default branch
        // would otherwise report it as 3G.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_TYPE_WIFI;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORK_TYPE_4G;
            // Every subtype not listed above lands here, including unknown values and newer types,
            // so only LTE is ever reported as 4G.
            default:
                return NETWORK_TYPE_3G;
        }
    }
}
