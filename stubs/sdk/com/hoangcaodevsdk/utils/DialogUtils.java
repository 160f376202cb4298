// Working replacement of the app maker's SDK (dialog windows), written from this app's calls.
package com.hoangcaodevsdk.utils;

import android.app.Activity;
import android.app.Dialog;

public class DialogUtils {

    /**
     * A new, unshown dialog: full screen, translucent, no title. Callers set its window animation,
     * soft input mode and content.
     */
    public static Dialog getNewDialog(Activity activity) {
        return new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
    }
}
