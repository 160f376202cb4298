// Stand-in for the GCM client library's GCMRegistrar: registers locally with a generated id, no push server involved.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Device checks pass. register gives the app a registration id made once from a UUID and kept in
 * this library's own preferences, and hands it to the app's GCMIntentService as GCM would.
 */
public class GCMRegistrar {
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    public static void register(Context context, String... senderIds) {
        String regId = getRegistrationId(context);
        if (regId.length() == 0) {
            regId = UUID.randomUUID().toString();
            getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
        }

        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, regId);
        context.startService(GCMBroadcastReceiver.toIntentService(context, intent));
    }

    /** The id given by register, or "" before the first register. */
    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
