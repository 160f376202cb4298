/*
 * Lets the user type a note and submit it. onCreateDialog builds a full-screen dialog with the
 * keyboard shown. onClick checks the connection and that the field is not empty, and vInsert then
 * sends the text on a worker thread before closing the dialog and reloading the note list on the
 * UI thread. onDismiss hides the keyboard again however the dialog closes.
 */
package com.ralnetec.virtualworld.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.fragments.FragmentMyNote;
import com.ralnetec.virtualworld.servers.connects.Note;
import com.hoangcaodevsdk.controllers.DialogController;
import com.hoangcaodevsdk.controllers.KeyboardController;
import com.hoangcaodevsdk.controllers.ToastController;
import com.hoangcaodevsdk.utils.NetworkUtils;

public class DialogNoteWrite extends DialogFragment implements View.OnClickListener {

    private Activity mActivity;
    private Button btSubmit;
    private EditText etText;

    @Override
    public void onAttach(Activity activity) {
        mActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimSlideRightLeft;
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setContentView(R.layout.dialog_write_row_top);
        dialog.show();
        vInit(dialog);
        return dialog;
    }

    private void vInit(Dialog mDialog) {
        btSubmit = (Button) mDialog.findViewById(R.id.btSubmit);
        etText = (EditText) mDialog.findViewById(R.id.etText);
        btSubmit.setOnClickListener(this);
        mDialog.findViewById(R.id.rlParent).setOnClickListener(this);
    }

    private void vInsert() {
        // The loading dialog stays up until the worker thread hands control back to the UI thread.
        DialogController.vDialogLoadingShow(mActivity, getString(R.string.dialogMessageProcessing), true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs off the UI thread. The loader, this dialog and the note
                // list are touched only back on it, which is why runOnUiThread is used.
                Note.insert(mActivity, etText.getText().toString());
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogController.vDialogLoadingDismiss();
                        // The loader closes first, then this dialog, and then FragmentMyNote
                        // reloads its list.
                        dismiss();
                        FragmentMyNote.vRefresh();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btSubmit:
                // With no connection a toast appears and the text is kept. An empty field shakes
                // instead of submitting, and any non-empty text counts, even spaces only.
                if (NetworkUtils.isInternetConnected(mActivity)) {
                    if (etText.length() > 0) {
                        vInsert();
                    } else {
                        etText.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.shake));
                    }
                } else {
                    ToastController.vToastNoInternet(mActivity);
                }
                break;
            // A tap on the surrounding area closes the dialog without sending the draft.
            case R.id.rlParent:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for every way the dialog closes, including after a successful submit.
        KeyboardController.hide(mActivity);
    }
}
