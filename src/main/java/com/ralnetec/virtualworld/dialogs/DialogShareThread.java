/*
 * Shows a full-screen translucent dialog for posting a thread with a title and a body, and lets
 * the user switch to the other ways of sharing. On creation it links the six toolbar buttons to
 * onClick and closes the status, photo, GIF and audio share dialogs through ConfigDialog. Posting
 * needs a connection and both fields to be non-empty. vInsert then shows a loading dialog and
 * calls Share.insert with type "thread" on a background thread. Back on the UI thread it removes
 * the loader, dismisses itself and refreshes FragmentHomeShare.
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

public class DialogShareThread extends DialogFragment implements View.OnClickListener {

	/**
	 * Stored in onAttach ahead of onCreateDialog; it is the context for the dialog, toasts,
	 * animations and runOnUiThread.
	 */
	private Activity mActivity;
	private ImageButton ibPostThread;
    private EditText etShareThreadTitle;
    private EditText etShareThreadBody;
	
	public DialogShareThread() {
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
		// The layout must be set before vInit, whose findViewById calls search this content.
		mDialog.setContentView(R.layout.dialog_share_thread);
		mDialog.show();
		
		vInit(mDialog);
		// Closes every other share dialog by tag, so switching modes never stacks dialogs.
		vCloseDialogOther();

		return mDialog;
	}

	private void vInit(Dialog mDialog) {
		ibPostThread = (ImageButton) mDialog.findViewById(R.id.ibPostsThread);
		// Blinking marks thread as the active mode among the shared toolbar buttons.
		ibPostThread.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.blink));

        etShareThreadTitle  = (EditText) mDialog.findViewById(R.id.etShareThreadTitle);
        etShareThreadBody   = (EditText) mDialog.findViewById(R.id.etShareThreadBody);
		
		mDialog.findViewById(R.id.ibPostsClose) 	.setOnClickListener(this);
		mDialog.findViewById(R.id.ibPostsStatus)	.setOnClickListener(this);
		mDialog.findViewById(R.id.ibPostsThread) 	.setOnClickListener(this);
		mDialog.findViewById(R.id.ibPostsPhoto) 	.setOnClickListener(this);
		mDialog.findViewById(R.id.ibPostsCamera) 	.setOnClickListener(this);
		mDialog.findViewById(R.id.ibPostsAudio) 	.setOnClickListener(this);
	}

	private void vInsert(){
		// The loader stays up until the UI-thread callback after Share.insert returns.
		DialogController.vDialogLoadingShow(mActivity, getString(R.string.dialogMessageProcessing), true);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The two text fields are read on the worker thread; the status slot and the next
				// slot stay empty, and the title and body go in the last two.
				Share.insert(   mActivity,
                                "thread",
                                "",
                                "",
                                etShareThreadTitle.getText().toString(),
                                etShareThreadBody.getText().toString()
                );
                // The dismissal and refresh touch views, so they are posted back to the UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogController.vDialogLoadingDismiss();
                        dismiss();

    					// Static refresh of the home share list so the new thread appears.
    					FragmentHomeShare.vRefresh();
                    }
                });
			}
		}).start();
	}

	private void vCloseDialogOther(){
		ConfigDialog.vCloseDialogFragment(getFragmentManager(), ConfigDialog.dialogShareStatus);
		ConfigDialog.vCloseDialogFragment(getFragmentManager(), ConfigDialog.dialogSharePhoto);
		ConfigDialog.vCloseDialogFragment(getFragmentManager(), ConfigDialog.dialogSharePhotoGif);
		ConfigDialog.vCloseDialogFragment(getFragmentManager(), ConfigDialog.dialogShareAudio);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.ibPostsClose){
			dismiss();
			
		}else if(v.getId() == R.id.ibPostsStatus){
            // Opens the status dialog only if its tag is not already showing; that dialog then
            // closes this one.
            if(! ConfigDialog.isDialogFragmentShowing(getFragmentManager(), ConfigDialog.dialogShareStatus)){
                new DialogShareStatus().show(getFragmentManager(), ConfigDialog.dialogShareStatus);
            }
			
		}else if(v.getId() == R.id.ibPostsThread){
            // The offline case is handled first; a complete form still only gets the no-internet
            // toast.
            if (NetworkUtils.isInternetConnected(mActivity)) {
                // Both fields must hold at least one character; whitespace counts toward length.
                if(etShareThreadTitle.length() > 0 && etShareThreadBody.length() > 0){
    				vInsert();
    			}else{
                    // Each empty field shakes on its own: a title "Hi" with an empty body shakes
                    // only the body, and nothing is sent.
                    if(etShareThreadTitle.length() == 0){
                        etShareThreadTitle.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.shake));
                    }

                    if(etShareThreadBody.length() == 0){
                        etShareThreadBody.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.shake));
                    }
    			}
    		} else {
    			ToastController.vToastNoInternet(mActivity);
    		}

		}else if(v.getId() == R.id.ibPostsPhoto){
			if(Utils.isSDCardOK(FileUtils.folderMain)){
                // The gallery pick is handed to FragmentHomeShare once storage passes
                // Utils.isSDCardOK.
                FragmentHomeShare.vChoosePhoto();
			}else{
				ToastController.vToastSDCardNotOK(mActivity);
			}
			
		}else if(v.getId() == R.id.ibPostsCamera){
			if(Utils.isSDCardOK(FileUtils.folderMain)){
				try {
					// Started from the host activity with request code 1, so its onActivityResult
					// gets the photo; without a camera app the toast below is shown.
					getActivity().startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
				} catch (ActivityNotFoundException e) {
					ToastController.vToastShort(mActivity, getString(R.string.toastErrorNotSupportCamera));
				}
			}else{
				ToastController.vToastSDCardNotOK(mActivity);
			}
			
		}else if(v.getId() == R.id.ibPostsAudio){
			// Records the share purpose before the audio recorder activity is launched.
			ActivityRecordAudio.vSaveAudioForType(mActivity, ActivityRecordAudio.audioForTypeShare);
            mActivity.startActivity(new Intent(mActivity, ActivityRecordAudio.class));
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Hides the soft keyboard after any dismissal, including the one after a successful post.
		KeyboardController.hide(mActivity);
	}
}
