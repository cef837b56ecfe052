/*
 * Static helpers that each judge whether the device has usable network access in a different way.
 * They look at the registered cell signal level, the active network's type and mobile subtype, any
 * connected network, the mobile data state, airplane mode, or an HTTP request to a public host.
 * Several checks read the active network through getNetworkInfo, and gsmStrengthLevel falls back
 * to isConnectedFast when the signal is weak. noConnectionSnackBar shows a persistent, top-aligned
 * notice with an OK button that dismisses it.
 */
package com.obnovia.utils.Comms;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.obnovia.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class Connectivity {

    /**
     * Signal levels 0 to 4, matching the range returned by getCellSignalStrength().getLevel()
     * below.
     */
    public static final int SIGNAL_STRENGTH_NONE_OR_UNKNOWN = 0;
    public static final int SIGNAL_STRENGTH_POOR = 1;
    public static final int SIGNAL_STRENGTH_MODERATE = 2;
    public static final int SIGNAL_STRENGTH_GOOD = 3;

    public static final int SIGNAL_STRENGTH_GREAT = 4;


    /**
     * Returns null when no network is active, and every caller in this class checks for null
     * before using the result.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * Returns true when the registered cell's level is above moderate. When the level is moderate
     * or lower, it returns whatever isConnectedFast reports for the active connection. Without the
     * permission, or if any exception is thrown, it returns true, so false can only come from the
     * fallback. Example: level 3 returns true with no further check, while level 1 on an EDGE
     * connection returns false.
     */
    public static boolean gsmStrengthLevel(Context context) {

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                boolean hasInternet = true;
                // MIN_VALUE marks that no registered cell was found. It stays below MODERATE, so
                // that case also takes the isConnectedFast fallback.
                int strength = Integer.MIN_VALUE;

                TelephonyManager mTelephonyManager = (TelephonyManager)
                        context.getSystemService(Context.TELEPHONY_SERVICE);

                List<CellInfo> listOfCells = mTelephonyManager.getAllCellInfo();

                if (listOfCells != null && !listOfCells.isEmpty()) {
                    // Each registered cell of a listed type overwrites strength, so with several
                    // registered cells the last one in the list decides. Cells of other types are
                    // skipped.
                    for (int i = 0, size = listOfCells.size(); i < size; ++i) {
                        if (listOfCells.get(i).isRegistered()) {
                            if (listOfCells.get(i) instanceof CellInfoLte) {
                                strength = ((CellInfoLte) listOfCells.get(i)).getCellSignalStrength().getLevel();
                                Log.i("obnovia", "Strength LTE: " + strength);

                            } else if (listOfCells.get(i) instanceof CellInfoGsm) {
                                strength = ((CellInfoGsm) listOfCells.get(i)).getCellSignalStrength().getLevel();
                                Log.i("obnovia", "Strength GSM: " + strength);

                            } else if (listOfCells.get(i) instanceof CellInfoWcdma) {
                                strength = ((CellInfoWcdma) listOfCells.get(i)).getCellSignalStrength().getLevel();
                                Log.i("obnovia", "Strength CDMA: " + strength);
                            }
                        }
                    }
                }

                Log.i("obnovia", "Strength: " + strength);

                // Weak or unknown signal: fall back to the connection type
                if (strength <= SIGNAL_STRENGTH_MODERATE)
                    hasInternet = isConnectedFast(context);
                else
                    return strength >= SIGNAL_STRENGTH_MODERATE;

                return hasInternet;
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Ignores which network is active. It returns true as soon as any network reports CONNECTED,
     * and false if none does or the service is unavailable.
     */
    public static boolean hasInternet(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr != null) {
            NetworkInfo[] infoAvailableNetworks = conMgr.getAllNetworkInfo();
            if (infoAvailableNetworks != null) {
                for (int i = 0; i < infoAvailableNetworks.length; i++)
                    if (infoAvailableNetworks[i].getState() == NetworkInfo.State.CONNECTED)
                        return true;
            }
        }
        return false;
    }

    /**
     * Needs both an active connected network and mobile data in DATA_CONNECTED, so a device on
     * Wi-Fi with mobile data off returns false.
     */
    public static boolean hasInternetAccess(Context context) {
        String service = Context.TELEPHONY_SERVICE;
        TelephonyManager manager = (TelephonyManager) context.getSystemService(service);
        return isConnected(context) && (manager.getDataState() == TelephonyManager.DATA_CONNECTED);
    }

    public static boolean isAirplaneModeOn(Context context) {
        // A nonzero value counts as on, and a missing setting counts as off through the default 0.
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return (info != null && info.isConnected());
    }

    public static boolean isConnectedFast(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // The checks run left to right, so isConnectionFast only sees the type and subtype of a
        // connected network.
        return (info != null && info.isConnected() && isConnectionFast(info.getType(), info.getSubtype()));
    }

    public static boolean isConnectedMobile(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    public static boolean isConnectedWifi(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);
    }


    /**
     * Wi-Fi always counts as fast. For mobile, only the subtypes that return true below count as
     * fast, while any unlisted subtype or other network type returns false. Example: TYPE_MOBILE
     * with NETWORK_TYPE_LTE returns true, and with NETWORK_TYPE_EDGE returns false.
     */
    public static boolean isConnectionFast(int type, int subType) {
        if (type == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    Log.v("obnovia", "NETWORK_TYPE_GPRS + False");
                    return false;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    Log.v("obnovia", "NETWORK_TYPE_EDGE + False");
                    return false;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    Log.v("obnovia", "NETWORK_TYPE_UMTS");
                    return true;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    Log.v("obnovia", "NETWORK_TYPE_CDMA + False");
                    return false;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    Log.v("obnovia", "NETWORK_TYPE_EVDO_0");
                    return true;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    Log.v("obnovia", "NETWORK_TYPE_EVDO_A");
                    return true;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    Log.v("obnovia", "NETWORK_TYPE_1xRTT + False");
                    return false;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    Log.v("obnovia", "NETWORK_TYPE_HSDPA");
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    Log.v("obnovia", "NETWORK_TYPE_HSUPA");
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    Log.v("obnovia", "NETWORK_TYPE_HSPA");
                    return true;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    Log.v("obnovia", "NETWORK_TYPE_IDEN + False");
                    return false;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    Log.v("obnovia", "NETWORK_TYPE_EVDO_B");
                    return true;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    Log.v("obnovia", "NETWORK_TYPE_LTE");
                    return true;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    Log.v("obnovia", "NETWORK_TYPE_EHRPD");
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    Log.v("obnovia", "NETWORK_TYPE_HSPAP");
                    return true;
                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Applies the same any-connected-network rule as hasInternet, using isConnected, and returns
     * false for a null context.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo[] netInfo = null;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            netInfo = cm.getAllNetworkInfo();
            for (NetworkInfo ni : netInfo) {
                if (ni.isConnected())
                    return true;
            }
        }
        return false;
    }

    /**
     * Does blocking network I/O, so on Android it must not run on the main thread. Only an HTTP
     * 200 answer counts. Any other status, no active connection, or an IOException gives false.
     * Only the connect phase has a limit, of 3000 ms.
     */
    public static boolean isReachable(Context context) {

        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnected()) {
            try {
                URL url = new URL("http://www.google.com");
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(3000);
                urlc.connect();
                return (urlc.getResponseCode() == 200);
            } catch (IOException e) {
                Log.e("Connectivity: ", e.getMessage());
            }

        }
        return false;
    }

    public static void noConnectionSnackBar(Context context, View view) {

        // LENGTH_INDEFINITE keeps the notice on screen until the OK action dismisses it.
        Snackbar snackbar = Snackbar.make(view, context.getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE);
        View sbView = snackbar.getView();
        // The cast requires FrameLayout layout params on the snackbar view, or it throws
        // ClassCastException. Gravity TOP moves the notice to the top of its parent.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sbView.getLayoutParams();
        params.gravity = Gravity.TOP;
        sbView.setLayoutParams(params);
        snackbar.setAction(context.getString(R.string.OK), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
            }
        }).show();

    }


}
