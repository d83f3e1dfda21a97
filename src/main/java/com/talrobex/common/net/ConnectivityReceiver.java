/*
 * Turns connectivity broadcasts into a three-state flag and pushes it to registered listeners.
 * onReceive updates connected and then calls every listener in insertion order. addListener
 * delivers the current state at once, so a late listener still learns it. Nothing is sent while
 * the state is still unknown.
 */
package com.talrobex.common.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class ConnectivityReceiver extends BroadcastReceiver {
    protected List<ConnectivityListener> listeners = new ArrayList<>();
    /**
     * Null until a broadcast decides the state; notifyListener sends nothing to anyone while it is
     * null.
     */
    protected Boolean connected = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null
                && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                connected = true;
            } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                connected = false;
            }
            notifyListeners();
        }
    }

    public void addListener(ConnectivityListener listener) {
        listeners.add(listener);
        notifyListener(listener);
    }

    private void notifyListeners() {
        for (ConnectivityListener l : listeners) {
            notifyListener(l);
        }
    }

    /**
     * Null listeners are skipped, and a listener added twice is called twice.
     */
    private void notifyListener(ConnectivityListener l) {
        if (connected != null && l != null) {
            if (connected) {
                l.onConnected();
            } else {
                l.onDisconnected();
            }
        }
    }

    public interface ConnectivityListener {
        void onConnected();

        void onDisconnected();
    }
}
