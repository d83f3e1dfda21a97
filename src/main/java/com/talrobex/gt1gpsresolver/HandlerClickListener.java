/*
 * Dialog button handler that starts a fresh feed scan on the activity; the stored handler, the
 * dialog and the button index are not read.
 */
package com.talrobex.gt1gpsresolver;

import android.content.DialogInterface;

class HandlerClickListener implements DialogInterface.OnClickListener {
    final MainActivity.MessageHandler handler;
    final MainActivity activity;

    HandlerClickListener(MainActivity.MessageHandler handler, MainActivity activity) {
        this.handler = handler;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startScan();
    }
}
