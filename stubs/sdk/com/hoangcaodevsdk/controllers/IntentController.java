// Working replacement of the app maker's SDK (outgoing intents), written from this app's calls.
package com.hoangcaodevsdk.controllers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens web pages, the store and the share sheet. A missing handler gives a toast, not a crash.
 */
public class IntentController {
    private static final String STORE_WEB = "https://play.google.com/store/";

    /** Opens url in the browser; a null or empty url is ignored. */
    public static void vOpenUrl(Activity activity, String url) {
        if (!android.text.TextUtils.isEmpty(url)) {
            vStartActivity(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /** This app's store page, where the user can update and rate it. */
    public static void vFeedback(Activity activity) {
        vOpenStore(activity, "details?id=" + activity.getPackageName(),
                "apps/details?id=" + activity.getPackageName());
    }

    /** Shares the app's name and store link as text. */
    public static void vShareApp(Activity activity) {
        CharSequence appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, appName)
                .putExtra(Intent.EXTRA_TEXT, appName + ": " + STORE_WEB + "apps/details?id=" + activity.getPackageName());
        vStartActivity(activity, Intent.createChooser(intent, appName));
    }

    /**
     * The developer's other apps: a store search for the publisher named by the second part of
     * the package name (com.publisher.app).
     */
    public static void vAdsSoftware(Activity activity) {
        String[] parts = activity.getPackageName().split("\\.");
        String query = "search?q=pub:" + Uri.encode(parts[parts.length > 1 ? 1 : 0]);
        vOpenStore(activity, query, query + "&c=apps");
    }

    /** The store app at market://path, or else the store web site at webPath. */
    private static void vOpenStore(Activity activity, String path, String webPath) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + path)));
        } catch (ActivityNotFoundException e) {
            vStartActivity(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_WEB + webPath)));
        }
    }

    static void vStartActivity(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastController.vToastShort(activity, "No app can open this");
        }
    }
}
