// Working replacement of the app maker's SDK (loading and confirm dialogs), written from this app's calls.
package com.hoangcaodevsdk.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Holds one loading dialog and one "normal" dialog, since their dismiss calls take no arguments.
 * Showing either again first dismisses the one already shown.
 */
public class DialogController {
    private static ProgressDialog dialogLoading;
    private static AlertDialog dialogNormal;

    /** A modal spinner with the message. */
    public static void vDialogLoadingShow(Activity activity, String message, boolean cancelable) {
        vDialogLoadingDismiss();
        dialogLoading = new ProgressDialog(activity);
        dialogLoading.setMessage(message);
        dialogLoading.setIndeterminate(true);
        dialogLoading.setCancelable(cancelable);
        dialogLoading.setCanceledOnTouchOutside(false);
        dialogLoading.show();
    }

    public static void vDialogLoadingShowProcessing(Activity activity, boolean cancelable) {
        vDialogLoadingShow(activity, "Processing...", cancelable);
    }

    public static void vDialogLoadingDismiss() {
        vDismiss(dialogLoading);
        dialogLoading = null;
    }

    /**
     * OK hands its button to onOk and leaves dismissing to it (vDialogNormalDismiss); Cancel
     * dismisses.
     */
    public static void vDialogNormal(Activity activity, String title, String message,
                                     boolean cancelable, View.OnClickListener onOk) {
        vDialogNormalDismiss();
        dialogNormal = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        dialogNormal.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(onOk);
    }

    public static void vDialogNormalDismiss() {
        vDismiss(dialogNormal);
        dialogNormal = null;
    }

    /** Information with a single OK. */
    public static void vDialogConfirm(Activity activity, String title, String message, boolean cancelable) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Asks for feedback: by mail, or as a rating on the app's store page. */
    public static void vDialogConfirmFeedback(final Activity activity) {
        final CharSequence appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
        new AlertDialog.Builder(activity)
                .setTitle("Feedback")
                .setMessage("Tell us what you think of " + appName + ": send us a mail, or rate it on the store.")
                .setPositiveButton("Send mail", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        IntentController.vStartActivity(activity, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                                .putExtra(Intent.EXTRA_SUBJECT, "Feedback: " + appName));
                    }
                })
                .setNeutralButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        IntentController.vFeedback(activity);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Dismisses a showing dialog; a dialog whose activity is already gone is just dropped. */
    private static void vDismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // window already detached from the window manager
            }
        }
    }
}
