// Working replacement of the app maker's SDK (toasts), written from this app's calls.
package com.hoangcaodevsdk.controllers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts that may be asked for from any thread: each is posted to the main looper.
 */
public class ToastController {

    public static void vToastShort(Context context, String text) {
        vToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void vToastLong(Context context, String text) {
        vToast(context, text, Toast.LENGTH_LONG);
    }

    public static void vToastNoInternet(Context context) {
        vToast(context, "No Internet connection", Toast.LENGTH_SHORT);
    }

    public static void vToastCannotConnectToServer(Context context) {
        vToast(context, "Cannot connect to server, please try again", Toast.LENGTH_SHORT);
    }

    public static void vToastErrorGeneral(Context context) {
        vToast(context, "Something went wrong, please try again", Toast.LENGTH_SHORT);
    }

    public static void vToastSDCardNotOK(Context context) {
        vToast(context, "Storage is not available", Toast.LENGTH_SHORT);
    }

    private static void vToast(Context context, final String text, final int duration) {
        final Context appContext = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, text, duration).show();
            }
        });
    }
}
