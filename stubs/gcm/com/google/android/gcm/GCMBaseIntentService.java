/*
 * Stand-in for GCMBaseIntentService of Google Cloud Messaging's client library (gcm.jar), which
 * no registry serves. It calls onMessage for each push that GCMBroadcastReceiver hands on.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    protected GCMBaseIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(getApplicationContext(), intent);
        }
    }

    /**
     * Called for each push message, on the service's worker thread.
     */
    protected abstract void onMessage(Context context, Intent intent);
}
