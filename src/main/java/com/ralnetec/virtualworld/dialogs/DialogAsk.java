/*
 * Shows a dialog where the signed-in user types a question and sends it to the server. Tapping
 * submit checks for a connection and non-empty text, then vInsert posts the text on a worker
 * thread. Back on the UI thread it closes the loading dialog and this dialog, then shows a
 * confirmation. Tapping the outer layout also dismisses, and every dismissal hides the keyboard.
 */
package com.ralnetec.virtualworld.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.servers.connects.AskAns;
import com.hoangcaodevsdk.controllers.DialogController;
import com.hoangcaodevsdk.controllers.KeyboardController;
import com.hoangcaodevsdk.controllers.ToastController;
import com.hoangcaodevsdk.utils.NetworkUtils;

public class DialogAsk extends DialogFragment implements View.OnClickListener {
	private Activity mActivity;
	private Button btSubmit;
	private EditText etText;

	@Override
	public void onAttach(Activity activity) {
		this.mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog mDialog = new Dialog(mActivity,
				android.R.style.Theme_Translucent_NoTitleBar);
		mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimSlideRightLeft;
		// Opens the keyboard together with the dialog, since the question text is its only input.
		mDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		mDialog.setContentView(R.layout.dialog_write_row_top);
		mDialog.show();
		vInit(mDialog);
		return mDialog;
	}

	private void vInit(Dialog mDialog) {
		final TextView tvOne = (TextView) mDialog.findViewById(R.id.tvOne);
		tvOne.setText(getString(R.string.dialogTitleAsk));
		
		this.btSubmit = (Button) mDialog.findViewById(R.id.btSubmit);
		this.btSubmit.setText(getString(R.string.buttonAskSend));
		
		this.etText = (EditText) mDialog.findViewById(R.id.etText);
		// The hint is the format string filled with the signed-in user's name from DialogPage.
		this.etText.setHint(String.format(getString(R.string.hintFormatTypeQuestion), DialogPage.getUserName(mActivity)));

		this.btSubmit.setOnClickListener(this);
		// rlParent is the outer layout, so a tap outside the content closes the dialog.
		mDialog.findViewById(R.id.rlParent).setOnClickListener(this);
	}

	private void vInsert() {
		DialogController.vDialogLoadingShow(mActivity,
				getString(R.string.dialogMessageProcessing), true);
		// The network call runs off the UI thread. Its result is not checked, so the confirmation
		// appears whenever insert returns.
		new Thread(new Runnable() {
			@Override
			public void run() {
				AskAns.insert(mActivity, DialogPage.getUserId(mActivity),
						etText.getText().toString());

				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogController.vDialogLoadingDismiss();
						// Dismissing here runs onDismiss, which hides the keyboard before the
						// confirmation is shown.
						DialogAsk.this.dismiss();
						DialogController.vDialogConfirm(mActivity, getString(R.string.appName), String.format(getString(R.string.dialogMessageFormatQuestionSent), DialogPage.getUserName(mActivity)), true);
					}
				});
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlParent:
			this.dismiss();
			break;
		case R.id.btSubmit:
			if (NetworkUtils.isInternetConnected(mActivity)) {
				// Empty text is never sent; the field shakes instead.
				if (etText.length() > 0) {
					vInsert();
				} else {
					etText.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.shake));
				}
			} else {
				ToastController.vToastNoInternet(mActivity);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		KeyboardController.hide(mActivity);
	}

	public static void show(FragmentManager mFragmentManager) {
		// The tag check keeps a second copy from opening while one is already showing.
		if (!ConfigDialog.isDialogFragmentShowing(mFragmentManager, ConfigDialog.dialogAsk))
			new DialogAsk().show(mFragmentManager, ConfigDialog.dialogAsk);
	}
}
