/*
 * Turns each connectivity broadcast into a single connected or not-connected answer and hands it
 * to whichever listener the static field holds at that moment. With no listener set, the broadcast
 * is read and then dropped.
 */
package com.zalmelio.maashakti;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Registered in the manifest for CONNECTIVITY_CHANGE; tells the listener set through
 * MyApplication.setConnectivityListener whether the device is connected now.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Static, so there is one listener for the whole process. A later assignment replaces the
     * earlier listener, and AppTest expects only the last one set to be called.
     */
    public static ConnectivityListener connectivityListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A null active network counts as disconnected, so the listener gets false instead of the
        // method failing.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (connectivityListener != null) {
            connectivityListener.onNetworkConnectionChanged(isConnected);
        }
    }

    public interface ConnectivityListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
