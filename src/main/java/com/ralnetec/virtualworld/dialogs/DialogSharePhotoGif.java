/*
 * Shows a full-screen dialog previewing an animated GIF from ShareService.getFilePath with a
 * caption field. It works like the still-photo dialog: the blinking photo button requires a
 * network connection, stores the caption and the photo share type through ShareService, starts
 * that service and dismisses. Other buttons open the status or thread dialogs, launch the camera,
 * or open ActivityRecordAudio for a shared recording. On creation it closes the other share
 * dialogs so only one stays open.
 */
package com.ralnetec.virtualworld.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.audiorecorder.ActivityRecordAudio;
import com.ralnetec.virtualworld.services.ShareService;
import com.ralnetec.virtualworld.utils.FileUtils;
import com.ralnetec.virtualworld.utils.Utils;
import com.hoangcaodevsdk.controllers.KeyboardController;
import com.hoangcaodevsdk.controllers.ToastController;
import com.hoangcaodevsdk.utils.NetworkUtils;

public class DialogSharePhotoGif extends DialogFragment implements
		View.OnClickListener {
	
	private Activity mActivity;
	
	private ImageButton ibPostPhoto;
	/**
	 * Holds the GIF preview; a WebView is used in place of an ImageView.
	 */
	private WebView wvSharePhoto;
	private EditText etShareText;

	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		super.onAttach(activity);
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(mActivity,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimSlideLeftRight;
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		dialog.setContentView(R.layout.dialog_share_photo_gif);
		dialog.show();

		vInit(dialog);
		vCloseDialogOther();

		return dialog;
	}

	private void vInit(Dialog mDialog) {
		ibPostPhoto = (ImageButton) mDialog.findViewById(R.id.ibPostsPhoto);
		ibPostPhoto.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.blink));

		wvSharePhoto = (WebView) mDialog.findViewById(R.id.wvSharePhoto);
		etShareText = (EditText) mDialog.findViewById(R.id.etShareText);
		
		// The animated GIF is shown through a WebView so that it plays
		wvSharePhoto.loadUrl("file:///"+ShareService.getFilePath(mActivity));

		mDialog.findViewById(R.id.ibPostsClose).setOnClickListener(this);
		mDialog.findViewById(R.id.ibPostsStatus).setOnClickListener(this);
		mDialog.findViewById(R.id.ibPostsThread).setOnClickListener(this);
		mDialog.findViewById(R.id.ibPostsPhoto).setOnClickListener(this);
		mDialog.findViewById(R.id.ibPostsCamera).setOnClickListener(this);
		mDialog.findViewById(R.id.ibPostsAudio).setOnClickListener(this);

	}

	/**
	 * Closes the status, thread, still-photo and audio share dialogs by tag; this dialog's own tag
	 * is not in the list.
	 */
	private void vCloseDialogOther() {
		ConfigDialog.vCloseDialogFragment(getFragmentManager(),
				ConfigDialog.dialogShareStatus);
		ConfigDialog.vCloseDialogFragment(getFragmentManager(),
				ConfigDialog.dialogShareThread);
		ConfigDialog.vCloseDialogFragment(getFragmentManager(),
				ConfigDialog.dialogSharePhoto);
		ConfigDialog.vCloseDialogFragment(getFragmentManager(),
				ConfigDialog.dialogShareAudio);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ibPostsClose) {
			dismiss();
		} else if (v.getId() == R.id.ibPostsStatus) {
			// Opens the status dialog only if no fragment with that tag is already showing, so
			// repeated taps do not stack copies.
			if (!ConfigDialog.isDialogFragmentShowing(getFragmentManager(),
					ConfigDialog.dialogShareStatus)) {
				new DialogShareStatus().show(getFragmentManager(),
						ConfigDialog.dialogShareStatus);
			}

		} else if (v.getId() == R.id.ibPostsThread) {
			if (!ConfigDialog.isDialogFragmentShowing(getFragmentManager(),
					ConfigDialog.dialogShareThread)) {
				new DialogShareThread().show(getFragmentManager(),
						ConfigDialog.dialogShareThread);
			}

		} else if (v.getId() == R.id.ibPostsPhoto) {
			// Posting needs a connection; without one, only a toast is shown and the dialog stays
			// open.
			if (NetworkUtils.isInternetConnected(mActivity)) {
				ShareService.vSaveShareText(mActivity, etShareText.getText()
						.toString());
				// A GIF is posted with the same shareTypePhoto value as a still photo.
				ShareService.vSaveShareType(mActivity,
						ShareService.shareTypePhoto);
				Intent intent = new Intent(mActivity, ShareService.class);
				mActivity.startService(intent);
				dismiss();
			} else {
				ToastController.vToastNoInternet(mActivity);
			}
		} else if (v.getId() == R.id.ibPostsCamera) {
			if (Utils.isSDCardOK(FileUtils.folderMain)) {
				try {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The capture result, request code 1, goes to the host activity's
					// onActivityResult; unlike the still-photo dialog, this one stays open.
					getActivity().startActivityForResult(intent, 1);
				} catch (ActivityNotFoundException e) {
					ToastController.vToastShort(mActivity,
							getString(R.string.toastErrorNotSupportCamera));
				}
			} else {
				ToastController.vToastSDCardNotOK(mActivity);
			}
		} else if (v.getId() == R.id.ibPostsAudio) {
			// The share purpose is stored before the recorder activity is started, and the dialog
			// is left open behind it.
			ActivityRecordAudio
					.vSaveAudioForType(mActivity,
							ActivityRecordAudio.audioForTypeShare);
			mActivity.startActivity(new Intent(mActivity,
					ActivityRecordAudio.class));
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// super runs first, then the soft keyboard that the caption field may have opened is
		// hidden.
		super.onDismiss(dialog);
		KeyboardController.hide(mActivity);
	}
}
