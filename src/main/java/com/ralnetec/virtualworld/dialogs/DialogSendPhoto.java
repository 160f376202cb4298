/*
 * Shows a picked photo scaled to the screen in a full dialog with a text field, then uploads it
 * and sends it as a "photo" message. onCreateDialog sets up the window and calls vInit, which
 * loads the image from FragmentMessageCurrent.getPhotoPath. Tapping send checks connectivity, then
 * vUploadAndSendPhoto uploads the same path on a worker thread and posts the result back to the UI
 * thread, where FragmentMessageCurrent.vSendMessage is called with the returned URL. The host
 * screen is kept on from onCreateDialog until onDestroy.
 */
package com.ralnetec.virtualworld.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.fragments.FragmentMessageCurrent;
import com.ralnetec.virtualworld.servers.API;
import com.ralnetec.virtualworld.servers.connects.FileUploader;
import com.ralnetec.virtualworld.utils.Utils;
import com.hoangcaodevsdk.controllers.AnimationController;
import com.hoangcaodevsdk.controllers.DialogController;
import com.hoangcaodevsdk.controllers.ToastController;
import com.hoangcaodevsdk.utils.DialogUtils;
import com.hoangcaodevsdk.utils.NetworkUtils;
import com.hoangcaodevsdk.utils.TextUtils;

public class DialogSendPhoto extends DialogFragment implements View.OnClickListener {

    /**
     * Set in onAttach and used for the window flags, the dialog, toasts and runOnUiThread.
     */
    private Activity mActivity;
    private ImageButton ibHeaderLeft, ibHeaderRight;
    private ImageView ivPhoto;
    private TextView tvHeaderTitle;
    private EditText etText;
    private AdView adView;

    @Override
    public void onAttach(Activity activity) {
        mActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Dialog dialog = DialogUtils.getNewDialog(mActivity);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimZoomInOut;
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.setContentView(R.layout.dialog_send_photo);
        dialog.show();
        vInit(dialog);
        return dialog;
    }

    private void vInit(Dialog dialog) {
        tvHeaderTitle = (TextView) dialog.findViewById(R.id.tvHeaderTitle);
        ibHeaderLeft = (ImageButton) dialog.findViewById(R.id.ibHeaderLeft);
        ibHeaderRight = (ImageButton) dialog.findViewById(R.id.ibHeaderRight);
        ivPhoto = (ImageView) dialog.findViewById(R.id.ivPhoto);
        etText = (EditText) dialog.findViewById(R.id.etText);

        tvHeaderTitle.setText(getString(R.string.dialogTitleSendPhoto));
        ibHeaderLeft.setImageResource(R.drawable.ic_back_white);
        ibHeaderRight.setImageResource(R.drawable.ic_send_white);

        ibHeaderLeft.setOnClickListener(this);
        ibHeaderRight.setOnClickListener(this);

        // The file is decoded and then scaled by Utils.getBitmapMatchScreen for display only; the
        // upload later reads the file again from the same path.
        ivPhoto.setImageBitmap(Utils.getBitmapMatchScreen(
                BitmapFactory.decodeFile(FragmentMessageCurrent.getPhotoPath(mActivity)), mActivity));
    }

    /**
     * Uploads the photo file and, on success, sends it with the typed text and closes the dialog.
     */
    private void vUploadAndSendPhoto() {
        // Until the upload finishes, taps on send only show a processing notice, so a second
        // upload cannot start.
        ibHeaderRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogController.vDialogLoadingShowProcessing(mActivity, true);
            }
        });
        DialogController.vDialogLoadingShow(mActivity, getString(R.string.dialogMessageUploadingPhoto), true);
        // The blocking upload runs off the main thread; its result is handled back on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String URLPhoto = FileUploader.getURLFileUploaded(FragmentMessageCurrent.getPhotoPath(mActivity),
                        API.messageUploadPhoto);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogController.vDialogLoadingDismiss();
                        // A URL that TextUtils.isStringNull does not reject counts as success;
                        // otherwise a cannot-connect toast is shown.
                        if (!TextUtils.isStringNull(URLPhoto)) {
                            FragmentMessageCurrent.vSendMessage(
                                    "photo", etText.getText().toString(), URLPhoto);
                            dismiss();
                        } else {
                            ToastController.vToastCannotConnectToServer(mActivity);
                            // The retry listener starts the upload again without the connectivity
                            // check in onClick.
                            ibHeaderRight.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    vUploadAndSendPhoto();
                                }
                            });
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        AnimationController.vAnimationClick(view);
        // Only the back and send header buttons are wired to this listener; any other id falls
        // through to the empty default.
        switch (view.getId()) {
            case R.id.ibHeaderLeft:
                dismiss();
                break;
            case R.id.ibHeaderRight:
                if (NetworkUtils.isInternetConnected(mActivity)) {
                    vUploadAndSendPhoto();
                } else {
                    ToastController.vToastNoInternet(mActivity);
                }
                break;
            default:
        }
    }

    /**
     * Finds the ad view, shows it only after an ad loads, and requests one.
     */
    private void vInitAdmob() {
        adView = (AdView) getDialog().findViewById(R.id.adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onResume() {
        // Called on every resume, so each return to the foreground replaces the listener and makes
        // a new ad request.
        vInitAdmob();
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // Undoes the keep-screen-on flag set in onCreateDialog.
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }
}
