package com.ralnetec.virtualworld.gallery;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.dialogs.DialogProfileEdit;
import com.ralnetec.virtualworld.dialogs.DialogSettings;
import com.ralnetec.virtualworld.dialogs.DialogSignUp;
import com.ralnetec.virtualworld.fragments.FragmentHomeShare;
import com.ralnetec.virtualworld.fragments.FragmentMessageCurrent;
import com.ralnetec.virtualworld.photos.PhotoProcess;
import com.ralnetec.virtualworld.services.ShareService;
import com.ralnetec.virtualworld.utils.FileUtils;
import com.hoangcaodevsdk.controllers.AnimationController;
import com.hoangcaodevsdk.controllers.DialogController;
import com.hoangcaodevsdk.controllers.ToastController;

import java.io.File;

/**
 * Lets the user pick a photo from the gallery and hands its processed copy to whoever opened this
 * screen. Callers set their own static isChoose... flag, start this activity with no extras, and
 * collect the saved path in their onStart/onResume, where they also clear the flag.
 */
public class SelectPhotoActivity extends Activity implements View.OnClickListener {

	// Private to this activity; ActivityMain's own results use 1, 11 and 22
	private static int requestCodePick = 33;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_photo);

		ImageButton ibHeaderLeft = (ImageButton) findViewById(R.id.ibHeaderLeft);
		TextView tvHeaderTitle = (TextView) findViewById(R.id.tvHeaderTitle);
		ibHeaderLeft.setImageResource(R.drawable.ic_back_white);
		tvHeaderTitle.setText(getString(R.string.activityTitleSelectPhoto));
		ibHeaderLeft.setOnClickListener(this);

		// After a re-creation the picker is already open and its result still comes here
		if (savedInstanceState == null) {
			vPickPhoto();
		}
	}

	private void vPickPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		if (intent.resolveActivity(getPackageManager()) == null) {
			intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		}
		try {
			startActivityForResult(intent, requestCodePick);
		} catch (ActivityNotFoundException e) {
			ToastController.vToastErrorGeneral(this);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == requestCodePick && resultCode == RESULT_OK && data != null && data.getData() != null) {
			vProcessPhoto(data.getData());
		} else {
			// Cancelled: the caller just clears its flag
			finish();
		}
	}

	/**
	 * Downsamples the photo into the cache folder (GIFs keep their path), like ActivityMain does
	 * for the camera. A chat background goes to its own folder, as the cache is emptied after
	 * every sign-in.
	 */
	private void vProcessPhoto(final Uri uri) {
		DialogController.vDialogLoadingShow(this, getString(R.string.dialogMessageProcessing), false);
		final String folder = DialogSettings.isChooseChatBack ? FileUtils.folderBgMessage : FileUtils.folderCache;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String realPath = "file".equals(uri.getScheme()) ? uri.getPath()
						: PhotoProcess.getRealPhotoPathFromURI(SelectPhotoActivity.this, uri);
				// A Uri without a readable file behind it gives no path at all
				final boolean isFile = realPath != null && new File(realPath).isFile();
				final String photoPath = isFile
						? PhotoProcess.getPathPhotoProcessed(SelectPhotoActivity.this, folder, realPath) : null;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogController.vDialogLoadingDismiss();
						if (photoPath != null) {
							vSavePhoto(photoPath);
						} else if (!isFile) {
							ToastController.vToastErrorGeneral(SelectPhotoActivity.this);
						}
						finish();
					}
				});
			}
		}).start();
	}

	/**
	 * Saves the path where the caller that set its flag reads it. Dialogs come first, then the
	 * two fragments.
	 */
	private void vSavePhoto(String photoPath) {
		if (DialogSettings.isChooseChatBack) {
			DialogSettings.vSaveChatBackPath(this, photoPath);
			DialogSettings.vSaveChatBackStatus(this, true);
		} else if (DialogProfileEdit.isChooseCover) {
			DialogProfileEdit.vSaveCoverFilePath(this, photoPath);
		} else if (DialogProfileEdit.isChooseAvatar) {
			DialogProfileEdit.vSaveAvatarFilePath(this, photoPath);
		} else if (DialogSignUp.isChooseCover) {
			DialogSignUp.vSaveCoverFilePathSignUp(this, photoPath);
		} else if (DialogSignUp.isChooseAvatar) {
			DialogSignUp.vSaveAvatarFilePathSignUp(this, photoPath);
		} else if (FragmentMessageCurrent.isChoosePhoto) {
			FragmentMessageCurrent.vSavePhotoPath(this, photoPath);
			FragmentMessageCurrent.isEnableDialogSendPhoto = true;
		} else if (FragmentHomeShare.isChoosePhoto) {
			ShareService.vSaveFilePath(this, photoPath);
			FragmentHomeShare.isEnableDialogSharePhoto = true;
		}
	}

	@Override
	public void onClick(View v) {
		AnimationController.vAnimationClick(v);
		if (v.getId() == R.id.ibHeaderLeft) {
			finish();
		}
	}
}
