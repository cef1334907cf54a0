/*
 * Reports whether the device has a usable connection, using the per-type
 * ConnectivityManager.getNetworkInfo query. Each per-type check fetches one transport's
 * NetworkInfo and returns true only when that transport is available, connected and not in the
 * DISCONNECTED state. A missing service, missing info or any exception gives false.
 * isNetworkAvailable tries Wi-Fi, then mobile, then Bluetooth or WiMAX, and returns on the first
 * one that passes.
 */
package com.zalbetro.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworksUtil {

    /**
     * 모바일 사용가능한지 체크
     */
    public static boolean isMobileAvailable(Context context) {
        // context must not be null, since getSystemService is called on it directly.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        // Any exception, such as a SecurityException when the network-state permission is missing,
        // is reported as no connection.
        try {
            NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // The info is null when the device has no such transport.
            if (info == null) {
                return false;
            }

            NetworkInfo.State state = info.getState();
            // All three conditions must hold; for example, a network still in CONNECTING reports
            // isConnected false, so the method returns false.
            if (info.isAvailable() && info.isConnected() && state != NetworkInfo.State.DISCONNECTED) {
                return true;
            }
        } catch (Exception e){
            return false;
        }

        return false;
    }

    /**
     * 와이파이 사용가능한지 체크
     */
    public static boolean isWifiAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            return false;
        }

        try {
            NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info == null) {
                return false;
            }

            NetworkInfo.State state = info.getState();
            if (info.isAvailable() && info.isConnected() && state != NetworkInfo.State.DISCONNECTED) {
                return true;
            }
        } catch (Exception e){
            return false;
        }


        return false;
    }

    /**
     * 블루투스 사용가능한지 체크
     */
    public static boolean isBlueToothAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            return false;
        }

        try {
            NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH);
            if (info == null) {
                return false;
            }

            NetworkInfo.State state = info.getState();
            if (info.isAvailable() && info.isConnected() && state != NetworkInfo.State.DISCONNECTED) {
                return true;
            }
        } catch (Exception e){
            return false;
        }


        return false;
    }


    /**
     * 와이맥스 사용가능한지 체크
     */
    public static boolean isWimaxAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            return false;
        }

        try {
            NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
            if (info == null) {
                return false;
            }

            NetworkInfo.State state = info.getState();
            if (info.isAvailable() && info.isConnected() && state != NetworkInfo.State.DISCONNECTED) {
                return true;
            }
        } catch (Exception e){
            return false;
        }


        return false;
    }

    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }


        /**
         * 무조건 와이파이
         */
        if(isWifiAvailable(context)) {
            // Wi-Fi is tried first and returns at once, so the mobile state is not queried while
            // Wi-Fi is up.
            return true;
        }

        /**
         * 차선책 모바일
         */
        if(isMobileAvailable(context)) {
            return true;
        }



        /**
         * 그냥 사용
         */
        if(isBlueToothAvailable(context) || isWimaxAvailable(context)) {
            return true;
        }

        // Reached only when none of the four transports passes its check.
        return false;

    }
}
