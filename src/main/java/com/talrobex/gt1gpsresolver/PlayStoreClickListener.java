/*
 * Dialog button handler that opens the store page of a fixed package through PlayStore.open, using
 * the activity as context and ignoring the dialog and button.
 */
package com.talrobex.gt1gpsresolver;

import android.content.DialogInterface;

import lib.market.play.PlayStore;

class PlayStoreClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    PlayStoreClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PlayStore.open(activity, "com.talrobex.amltester");
    }
}
