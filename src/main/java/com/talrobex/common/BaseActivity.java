/*
 * Base for the app's activities, which sets up billing and connectivity callbacks on create and
 * releases the receiver on destroy. onCreate builds the billing client and registers a receiver
 * for connectivity broadcasts, with this activity as its listener. Subclasses override
 * onPurchasesUpdated and use showMessage for long toasts.
 */
package com.talrobex.common;

import android.app.Activity;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.Toast;

import com.talrobex.common.net.ConnectivityReceiver;

import lib.market.play.Billing;

/** Activity with billing, connectivity callbacks and short messages. */
public abstract class BaseActivity extends Activity
    implements ConnectivityReceiver.ConnectivityListener {
    protected Billing billing;
    private ConnectivityReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands onPurchasesUpdated to the billing client as its callback, so a subclass override
        // takes effect without further wiring.
        billing = new Billing(this::onPurchasesUpdated);
        receiver = new ConnectivityReceiver();
        receiver.addListener(this);
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        // This must pair with the registration in onCreate, because unregistering a receiver that
        // was never registered throws IllegalArgumentException.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    public VersionTracker getVersionTracker() {
        // Each call builds a new tracker over the shared Preferences instance.
        return new VersionTracker(this);
    }

    public void onPurchasesUpdated() {
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void showMessage(int message) {
        showMessage(getString(message));
    }
}
