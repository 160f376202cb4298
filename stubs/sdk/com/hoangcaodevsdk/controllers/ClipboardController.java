// Working replacement of the app maker's SDK (clipboard), written from this app's calls.
package com.hoangcaodevsdk.controllers;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Copies plain text as given and confirms with a toast.
 */
public class ClipboardController {

    public static void copy(Context context, String text) {
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("text", text));
        ToastController.vToastShort(context, "Copied");
    }
}
