/*
 * Shows a full-screen dialog for sharing a recorded audio clip and lets the user play it back
 * before posting. onCreateDialog wires the share-type buttons, closes the other share dialogs and
 * loads the file at ShareService.getFilePath into a MediaPlayer. The play/pause button toggles
 * playback and calls playProgressUpdater, which reposts itself through the Handler every second
 * while playing to move the seek bar and the elapsed chronometer. onDismiss releases the player
 * and sets it to null, so a queued update that fires later does nothing.
 */
package com.ralnetec.virtualworld.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.fragments.FragmentHomeShare;
import com.ralnetec.virtualworld.services.ShareService;
import com.ralnetec.virtualworld.utils.FileUtils;
import com.ralnetec.virtualworld.utils.Utils;
import com.hoangcaodevsdk.controllers.KeyboardController;
import com.hoangcaodevsdk.controllers.ToastController;
import com.hoangcaodevsdk.utils.NetworkUtils;

import java.io.IOException;

public class DialogShareAudio extends DialogFragment implements
		View.OnClickListener {
	
	private Activity mActivity;
	
	private ImageButton ibPostAudio;
	private EditText etShareText;
	private ImageButton ibPlayerPlayPause;
	
	/**
	 * One player per dialog instance; after onDismiss releases it and sets it to null it cannot be
	 * used again.
	 */
	private MediaPlayer player = new MediaPlayer();
	/**
	 * Handler() binds to the looper of the thread that constructs the fragment, and the progress
	 * callbacks run there.
	 */
	private Handler handler = new Handler();
	
	private SeekBar seek;
	/**
	 * Neither chronometer is started; setBase alone redraws the text as now minus base, so setting
	 * base to now minus N ms displays N. For example, 65000 ms shows 01:05.
	 */
	private Chronometer chr1, chr2;
	
	@Override
	public void onAttach(Activity activity) {
		// Stored before super so that onCreateDialog, which runs after attach, can build the
		// dialog on it.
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
		dialog.setContentView(R.layout.dialog_share_audio);
		dialog.show();
		
		vInit(dialog);
		// Closes the other share dialogs by tag, so only this share dialog stays open.
		vCloseDialogOther();
		vInitPlayer(dialog);

		return dialog;
	}

	private void vInit(Dialog mDialog) {
		ibPostAudio = (ImageButton) mDialog.findViewById(R.id.ibPostsAudio);
		ibPostAudio.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.blink));

		etShareText = (EditText) mDialog.findViewById(R.id.etShareText);

		mDialog.findViewById(R.id.ibPostsClose).setOnClickListener(this);
		mDialog.findViewById(R.id.ibPostsStatus).setOnClickListener(this);
		mDialog.findViewById(R.id.ibPostsThread).setOnClickListener(this);
		mDialog.findViewById(R.id.ibPostsPhoto).setOnClickListener(this);
		mDialog.findViewById(R.id.ibPostsCamera).setOnClickListener(this);
		mDialog.findViewById(R.id.ibPostsAudio).setOnClickListener(this);

	}

	private void vCloseDialogOther() {
		ConfigDialog.vCloseDialogFragment(getFragmentManager(),
				ConfigDialog.dialogShareStatus);
		ConfigDialog.vCloseDialogFragment(getFragmentManager(),
				ConfigDialog.dialogShareThread);
		ConfigDialog.vCloseDialogFragment(getFragmentManager(),
				ConfigDialog.dialogSharePhoto);
		ConfigDialog.vCloseDialogFragment(getFragmentManager(),
				ConfigDialog.dialogSharePhotoGif);
	}
	

	/**
	 * setDataSource and prepare must succeed before getDuration gives a usable length for the seek
	 * bar and chr2.
	 */
	private void vInitPlayer(Dialog dialog) {
		final String audioPath = ShareService.getFilePath(mActivity);
		
		ibPlayerPlayPause = (ImageButton) dialog.findViewById(R.id.ibPlayerPlayPause);
		
		ibPlayerPlayPause.setOnClickListener(this);
		
		// A recording that cannot be read closes the dialog with a message, as there is nothing to
		// play or share.
		try {
			// Only an IOException closes the dialog. The other two exceptions are only logged, and
			// setup goes on.
			player.setDataSource(audioPath);
			player.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			ToastController.vToastErrorGeneral(mActivity);
			dismiss();
			return;
		}
		
		seek = (SeekBar)dialog.findViewById(R.id.seek);

	    chr1 = (Chronometer)dialog.findViewById(R.id.chr1);
	    chr2 = (Chronometer)dialog.findViewById(R.id.chr2); 
		
	    // chr2 shows the total length of the recording
	    chr2.setBase(SystemClock.elapsedRealtime() - player.getDuration());
	    
		// The seek bar's range is the duration in milliseconds, so its progress maps directly to a
		// player position.
		seek.setMax(player.getDuration());

		// The player has not started yet, so this first call only sets the play icon and schedules
		// nothing.
		playProgressUpdater();

		// Returning false lets the SeekBar still handle the drag. The listener runs before the bar
		// processes the event, so it seeks to the progress as it stood before this touch. While
		// paused, touches move only the bar.
		seek.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (player.isPlaying()) {
					SeekBar sb = (SeekBar) v;
					player.seekTo(sb.getProgress());
					
					// Re-syncs the elapsed time to the player's new position.
					chr1.setBase(SystemClock.elapsedRealtime() - player.getCurrentPosition());
				}
				return false;
			}
		});		
		
	}
	
	// Refreshes the seek bar and elapsed time once a second while playing
	protected void playProgressUpdater() {
		// After onDismiss sets player to null, a callback still queued stops here without
		// reposting.
		if (player != null) {
			if (player.isPlaying()) {
				seek.setProgress(player.getCurrentPosition());
				chr1.setBase(SystemClock.elapsedRealtime() - player.getCurrentPosition());
				// A new Runnable is posted for each tick; the chain ends on the first tick that
				// finds the player not playing.
				Runnable notification = new Runnable() {
		        public void run() {
		            playProgressUpdater();
		        }
			};
			handler.postDelayed(notification,1000);
			} else {
				// Reached when playback is paused or has finished, so the button goes back to the
				// play icon.
				ibPlayerPlayPause.setImageResource(android.R.drawable.ic_media_play);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ibPostsClose) {
			dismiss();
		} else if (v.getId() == R.id.ibPostsStatus) {
			// The tag check keeps a second status dialog from being shown on top of an existing
			// one.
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
			// Photo choosing is delegated to FragmentHomeShare, and only when the main storage
			// folder checks out.
			if (Utils.isSDCardOK(FileUtils.folderMain)) {
				FragmentHomeShare.vChoosePhoto();
			} else {
				ToastController.vToastSDCardNotOK(mActivity);
			}
		} else if (v.getId() == R.id.ibPostsCamera) {
			if (Utils.isSDCardOK(FileUtils.folderMain)) {
				try {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The capture result, request code 1, goes to the host activity's
					// onActivityResult; this dialog stays open.
					getActivity().startActivityForResult(intent, 1);
				} catch (ActivityNotFoundException e) {
					ToastController.vToastShort(mActivity,
							getString(R.string.toastErrorNotSupportCamera));
				}
			} else {
				ToastController.vToastSDCardNotOK(mActivity);
			}
		} else if (v.getId() == R.id.ibPostsAudio) {
			// Caption and share type are stored through ShareService before it is started; the
			// Intent itself carries no extras.
			if (NetworkUtils.isInternetConnected(mActivity)) {
				ShareService.vSaveShareText(mActivity, etShareText.getText()
						.toString());
				ShareService.vSaveShareType(mActivity,
						ShareService.shareTypeAudio);
				Intent intent = new Intent(mActivity, ShareService.class);
				mActivity.startService(intent);
				dismiss();
			} else {
				ToastController.vToastNoInternet(mActivity);
			}
		}else if (v.getId() == R.id.ibPlayerPlayPause) {
			// Icon and player state are switched together. The updater call after them either
			// starts the one-second ticks or lets them stop.
			if (!player.isPlaying()) {
				ibPlayerPlayPause
						.setImageResource(android.R.drawable.ic_media_pause);
				player.start();
			} else {
				ibPlayerPlayPause
						.setImageResource(android.R.drawable.ic_media_play);
				player.pause();
			}
			
			playProgressUpdater();
			
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The player is released before super, and nulling it is what the updater's null check
		// relies on.
		player.release();
		player = null;
		KeyboardController.hide(mActivity);
		super.onDismiss(dialog);
	}
}
