/*
 * Shows a full-screen translucent dialog for posting a text status, and lets the user switch to
 * the other ways of sharing. On creation it links the six toolbar buttons to onClick and asks
 * ConfigDialog to close the sibling share dialogs, so only one stays open. Posting needs a
 * connection and non-empty text. vInsert then shows a loading dialog and calls Share.insert on a
 * background thread. Back on the UI thread it removes the loader, dismisses itself and refreshes
 * FragmentHomeShare.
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
import android.widget.EditText;
import android.widget.ImageButton;

import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.audiorecorder.ActivityRecordAudio;
import com.ralnetec.virtualworld.fragments.FragmentHomeShare;
import com.ralnetec.virtualworld.servers.connects.Share;
import com.ralnetec.virtualworld.utils.FileUtils;
import com.ralnetec.virtualworld.utils.Utils;
import com.hoangcaodevsdk.controllers.DialogController;
import com.hoangcaodevsdk.controllers.KeyboardController;
import com.hoangcaodevsdk.controllers.ToastController;
import com.hoangcaodevsdk.utils.NetworkUtils;

public class DialogShareStatus extends DialogFragment implements View.OnClickListener {

	/**
	 * Set in onAttach, which runs before onCreateDialog, so it is ready when the dialog, toasts,
	 * animations and UI-thread posts use it.
	 */
	private Activity mActivity;
	private ImageButton ibPostStatus;
	private EditText etShareText;
	
	public DialogShareStatus() {
	}
	
	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		super.onAttach(activity);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog mDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar);
		mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimSlideLeftRight;					
		mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// vInit must run after setContentView, because findViewById only searches the content view
		// set here.
		mDialog.setContentView(R.layout.dialog_share_status);
		mDialog.show();
		
		vInit(mDialog);
		// Opening this dialog closes the thread, photo, GIF and audio share dialogs by their tags.
		vCloseDialogOther();

		return mDialog;
	}

	private void vInit(Dialog mDialog) {
		ibPostStatus = (ImageButton) mDialog.findViewById(R.id.ibPostsStatus);
		// The blinking button marks the current mode; the thread dialog blinks its own button from
		// the same toolbar ID set.
		ibPostStatus.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.blink));
        etShareText		= (EditText) mDialog.findViewById(R.id.etShareText);

		mDialog.findViewById(R.id.ibPostsClose) 	.setOnClickListener(this);
		mDialog.findViewById(R.id.ibPostsStatus)	.setOnClickListener(this);
		mDialog.findViewById(R.id.ibPostsThread) 	.setOnClickListener(this);
		mDialog.findViewById(R.id.ibPostsPhoto) 	.setOnClickListener(this);
		mDialog.findViewById(R.id.ibPostsCamera) 	.setOnClickListener(this);
		mDialog.findViewById(R.id.ibPostsAudio) 	.setOnClickListener(this);
	}

	private void vInsert(){
		// The loading dialog is shown before the worker starts, and it is removed only in the
		// UI-thread callback below.
		DialogController.vDialogLoadingShow(mActivity, getString(R.string.dialogMessageProcessing), true);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on the worker thread; a status fills the text slot and passes empty strings
				// for the slots the thread dialog fills instead.
				Share.insert(mActivity, "status", etShareText.getText().toString(), "", "", "");
                // Views may only be touched on the UI thread, so cleanup is posted there once
                // Share.insert returns.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogController.vDialogLoadingDismiss();
                        dismiss();

    					// Static call that reloads the home share list after the new post.
    					FragmentHomeShare.vRefresh();
                    }
                });
			}
		}).start();
	}

	private void vCloseDialogOther(){
		ConfigDialog.vCloseDialogFragment(getFragmentManager(), ConfigDialog.dialogShareThread);
		ConfigDialog.vCloseDialogFragment(getFragmentManager(), ConfigDialog.dialogSharePhoto);
		ConfigDialog.vCloseDialogFragment(getFragmentManager(), ConfigDialog.dialogSharePhotoGif);
		ConfigDialog.vCloseDialogFragment(getFragmentManager(), ConfigDialog.dialogShareAudio);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.ibPostsClose){
			dismiss();
			
		}else if(v.getId() == R.id.ibPostsStatus){
			// Connectivity is checked first; when offline, a filled field still only shows the
			// no-internet toast.
			if (NetworkUtils.isInternetConnected(mActivity)) {
				// length counts every character, so " " (length 1) posts, while an empty field
				// shakes instead.
				if(etShareText.length() > 0){
					vInsert();
				}else{
					etShareText.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.shake));
				}
			} else {
				ToastController.vToastNoInternet(mActivity);
			}

        } else if(v.getId() == R.id.ibPostsThread){
            // The tag check stops a second thread dialog; once opened, it closes this one through
            // its own vCloseDialogOther.
            if(! ConfigDialog.isDialogFragmentShowing(getFragmentManager(), ConfigDialog.dialogShareThread)){
                new DialogShareThread().show(getFragmentManager(), ConfigDialog.dialogShareThread);
            }
			
		}else if(v.getId() == R.id.ibPostsPhoto){
			if(Utils.isSDCardOK(FileUtils.folderMain)){
                // Choosing from the gallery is handed to FragmentHomeShare, guarded by the storage
                // check above.
                FragmentHomeShare.vChoosePhoto();
			}else{
				ToastController.vToastSDCardNotOK(mActivity);
			}
			
		}else if(v.getId() == R.id.ibPostsCamera){
			if(Utils.isSDCardOK(FileUtils.folderMain)){
				try {
					// Launched from the host activity with request code 1, so the camera result
					// reaches the activity and not this fragment; a device with no camera app
					// throws ActivityNotFoundException.
					getActivity().startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
				} catch (ActivityNotFoundException e) {
					ToastController.vToastShort(mActivity, getString(R.string.toastErrorNotSupportCamera));
				}
			}else{
				ToastController.vToastSDCardNotOK(mActivity);
			}
			
		}else if(v.getId() == R.id.ibPostsAudio){
			// Saves the share purpose before the recorder activity starts.
			ActivityRecordAudio.vSaveAudioForType(mActivity, ActivityRecordAudio.audioForTypeShare);
            mActivity.startActivity(new Intent(mActivity, ActivityRecordAudio.class));
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Runs on every dismissal, whether by close, after posting or when a sibling dialog closes
		// this one.
		KeyboardController.hide(mActivity);
	}
}
