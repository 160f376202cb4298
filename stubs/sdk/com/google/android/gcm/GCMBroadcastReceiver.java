// Stand-in for the GCM client library's GCMBroadcastReceiver: passes push intents on to the app's GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Declared in the manifest for the RECEIVE and REGISTRATION actions. Each intent is started, with
 * its extras, as a command of <package>.GCMIntentService.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(toIntentService(context, intent));
    }

    /** A copy of the intent addressed to the app's GCMIntentService. */
    static Intent toIntentService(Context context, Intent intent) {
        return new Intent(intent).setClassName(context.getPackageName(),
                context.getPackageName() + ".GCMIntentService");
    }
}
