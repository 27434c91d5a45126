/*
 * Stand-in for GCMRegistrar of Google Cloud Messaging's client library (gcm.jar), which no
 * registry serves. It makes the registration id here instead of asking Google's servers and keeps
 * it in its own preferences; only the members the app calls are here.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /**
     * Registers the device for the given senders: a new registration id is made and stored.
     */
    public static void register(Context context, String... senderIds) {
        getPreferences(context).edit()
                .putString(PROPERTY_REG_ID, UUID.randomUUID().toString()).commit();
    }

    /**
     * Returns the stored registration id, or "" before registration.
     */
    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
