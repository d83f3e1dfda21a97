/*
 * Progress dialog whose cancel, reached by back since the handler makes it cancelable, logs a
 * warning and cancels the scheduled job through ServiceUtils before the normal dialog cancel
 * closes it.
 */
package com.talrobex.gt1gpsresolver;

import android.app.ProgressDialog;
import android.content.Context;

import com.talrobex.common.Log;
import com.talrobex.common.ServiceUtils;

class ResolverProgressDialog extends ProgressDialog {
    final MainActivity.MessageHandler handler;
    final MainActivity activity;

    ResolverProgressDialog(MainActivity.MessageHandler handler, Context context, MainActivity activity) {
        super(context);
        this.handler = handler;
        this.activity = activity;
    }

    @Override
    public void cancel() {
        Log.warn(MainActivity.TAG, "cancel");

        ServiceUtils.cancelJob(activity);

        super.cancel();
    }
}
