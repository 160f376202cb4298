/*
 * Plays one audio file in a dialog, downloading it to the SD card first when it is not there yet.
 * The URL is read from shared preferences written by vSaveAudioURL, and its last path segment
 * names the local file. While the download runs, the static setters update the progress text and
 * bar, and a connectivity receiver pauses or resumes the task. A broadcast with type
 * HANDLER_INIT_PLAYER then switches the dialog to the player. Playback starts at once, a
 * one-second loop moves the seek bar and time display, and the dialog closes when the track ends.
 * onDismiss unregisters both receivers and releases the player.
 */
package com.ralnetec.virtualworld.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.filedownloader.DownloadManager;
import com.ralnetec.virtualworld.filedownloader.StorageUtils;
import com.ralnetec.virtualworld.utils.FileUtils;
import com.hoangcaodevsdk.controllers.ToastController;
import com.hoangcaodevsdk.utils.NetworkUtils;

import java.io.File;
import java.io.IOException;

public class DialogAudioPlayer extends DialogFragment implements View.OnClickListener {
	/**
	 * Static, like the text views and progress bar below, so the static vSetSpeed and vSetProgress
	 * can reach them without an instance. The latest attach and vInitUI overwrite them.
	 */
	private static Activity mActivity;
	private RelativeLayout layoutDownload, layoutProgress, layoutPlay;
	private static TextView tvPause;
	private static TextView tvProgress, tvSpeed, tvCenter;
	private static ProgressBar pbProgress;
	private ImageButton ibPause, ibContinue;
	private IntentFilter mIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
	private DownloadManager mDownloadManager;

	private ImageButton ibPlayerPlayPause;
	private SeekBar seek;
	private Chronometer chr1, chr2;
	/**
	 * Created with the fragment, then released and nulled in onDismiss. playProgressUpdater checks
	 * for null because a posted update can still run after that.
	 */
	private MediaPlayer player = new MediaPlayer();
	private Handler handler = new Handler();
	/**
	 * Đánh dấu đang phát nhạc; dùng để đóng dialog khi phát xong.
	 */
	private boolean isPlay = false;
	/**
	 * Used both as the preferences file name and as the key inside it.
	 */
	private static String audioURL = "audioURL";

	@Override
	public void onAttach(Activity activity) {
		DialogAudioPlayer.mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog mDialog = new Dialog(mActivity,
				android.R.style.Theme_Translucent_NoTitleBar);
		mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimZoomInOut;
		mDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mDialog.setContentView(R.layout.dialog_audio_player);
		mDialog.show();
		vInitUI(mDialog);
		vInitDatas();
		return mDialog;
	}

	private void vInitUI(Dialog mDialog) {
		layoutDownload = (RelativeLayout) mDialog.findViewById(R.id.layoutDownload);
		layoutProgress = (RelativeLayout) mDialog.findViewById(R.id.layoutProgress);
		layoutPlay = (RelativeLayout) mDialog.findViewById(R.id.layoutPlay);
		ibContinue = (ImageButton) mDialog.findViewById(R.id.ibContinue);
		ibPause = (ImageButton) mDialog.findViewById(R.id.ibPause);
		pbProgress = (ProgressBar) mDialog.findViewById(R.id.pbProgress);
		tvProgress = (TextView) mDialog.findViewById(R.id.tvProgress);
		tvCenter = (TextView) mDialog.findViewById(R.id.tvCenter);
		tvSpeed = (TextView) mDialog.findViewById(R.id.tvSpeed);
		tvPause = (TextView) mDialog.findViewById(R.id.tvPause);
		ibPause.setOnClickListener(this);
		ibContinue.setOnClickListener(this);
		mDialog.findViewById(R.id.layoutAudioPlayer).setOnClickListener(this);

		ibPlayerPlayPause = (ImageButton) mDialog.findViewById(R.id.ibPlayerPlayPause);
		seek = (SeekBar) mDialog.findViewById(R.id.seek);
		chr1 = (Chronometer) mDialog.findViewById(R.id.chr1);
		chr2 = (Chronometer) mDialog.findViewById(R.id.chr2);
		ibPlayerPlayPause.setOnClickListener(this);
	}

	private void vInitDatas() {
		mDownloadManager = new DownloadManager(mActivity);
		mDownloadManager.startManage();
		// Both receivers are registered before the storage checks below, so the early dismissals
		// still leave onDismiss receivers to unregister.
		mActivity.registerReceiver(mBroadcastReceiver, mIntentFilter);
		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ralnetec.virtualworld.dialogs.DialogAudioPlayer");
		mActivity.registerReceiver(mReceiver, filter);

		// Kiểm tra xem có sdcard hay không
		if (!StorageUtils.isSDCardPresent()) {
			ToastController.vToastSDCardNotOK(mActivity);
			this.dismiss();
			return;
		}
		// Kiểm tra có quyền ghi sdcard hay không
		if (!StorageUtils.isSdCardWrittenable()) {
			ToastController.vToastSDCardNotOK(mActivity);
			this.dismiss();
			return;
		}

		try {
			// A failure to create the folder is only logged; the existence check and the download
			// still go ahead.
			StorageUtils.mkdir();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// A file already downloaded is played straight away; otherwise a download task starts, but
		// only when online.
		if (getAudioPath().exists()) {
			vInitPlayer();
		} else {
			if (NetworkUtils.isInternetConnected(mActivity)) {
				mDownloadManager.addTask(getAudioURL());
			} else {
				ToastController.vToastNoInternet(mActivity);
				this.dismiss();
			}
		}
	}

	/**
	 * Set nội dung download
	 */
	public static void vSetSpeed(String progress, String speed) {
		tvProgress.setText(progress);
		tvSpeed.setText(speed);
		// The separator between progress and speed is set only for a non-null progress.
		if (progress != null)
			tvCenter.setText(" | ");
	}

	public static void vSetProgress(String num) {
		// num must be a decimal integer string, or parseInt throws NumberFormatException.
		pbProgress.setProgress(Integer.parseInt(num));
	}

	private void vPause() {
		// Pausing the download hides the progress, separator and speed, and shows the paused label
		// with a continue button. vContinue reverses exactly these swaps.
		mDownloadManager.pauseTask(getAudioURL());
		tvProgress.setVisibility(View.GONE);
		tvCenter.setVisibility(View.GONE);
		tvSpeed.setVisibility(View.GONE);
		tvPause.setVisibility(View.VISIBLE);
		ibContinue.setVisibility(View.VISIBLE);
		ibPause.setVisibility(View.GONE);
	}

	private void vContinue() {
		mDownloadManager.continueTask(getAudioURL());
		tvPause.setVisibility(View.GONE);
		tvProgress.setVisibility(View.VISIBLE);
		tvCenter.setVisibility(View.VISIBLE);
		tvSpeed.setVisibility(View.VISIBLE);
		ibPause.setVisibility(View.VISIBLE);
		ibContinue.setVisibility(View.GONE);
	}

	/**
	 * Truyền vào để lưu trữ xong có thể mở lại file.
	 */
	public static void vSaveAudioURL(Context mContext, String mAudioURL) {
		// commit writes synchronously, so a following getAudioURL sees the
		// value.
		SharedPreferences sp = mContext.getSharedPreferences(audioURL, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(audioURL, mAudioURL);
		editor.commit();
	}

	/**
	 * Lấy dữ liệu để đẻ lấy tên file tải xuống.
	 */
	private String getAudioURL() {
		SharedPreferences sp = mActivity.getSharedPreferences(audioURL, Context.MODE_PRIVATE);
		return sp.getString(audioURL, "");
	}

	private File getAudioPath() {
		// Appends the part after the last '/' to the download folder. For example, a URL ending in
		// /files/song.mp3 gives song.mp3 in that folder. A URL without '/' is used whole, because
		// lastIndexOf gives -1 and the substring starts at 0.
		return new File((FileUtils.getPathAudioDownload() + getAudioURL().substring(
				getAudioURL().lastIndexOf('/') + 1)));
	}
	
	// -----------------------------------------------------------------------------------------------------------------------------------
	// Phần xử lý phát file audio đã tải về.
	private void vInitPlayer() {
		layoutDownload.setVisibility(View.GONE);
		layoutProgress.setVisibility(View.GONE);
		layoutPlay.setVisibility(View.VISIBLE);

		try {
			// Only an IOException closes the dialog. Argument or state errors are logged, and the
			// code goes on to read the duration and start playback.
			player.setDataSource(getAudioPath().toString());
			player.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// Nothing to play: the file cannot be read
			ToastController.vToastErrorGeneral(mActivity);
			this.dismiss();
			return;
		}

		// A chronometer shows elapsedRealtime minus its base, so moving the base back by the
		// duration makes chr2 show the total length. For example, 185000 ms shows 03:05.
		chr2.setBase(SystemClock.elapsedRealtime() - player.getDuration());
		seek.setMax(player.getDuration());
		player.start();
		// Set before the first update so the loop can tell a finished track from a paused one.
		isPlay = true;
		playProgressUpdater();
		seek.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (player.isPlaying()) {
					SeekBar sb = (SeekBar) v;
					// Seeks to where the thumb stands at the moment of the touch. Returning false
					// lets the SeekBar handle the touch itself and keep moving its thumb.
					player.seekTo(sb.getProgress());
					chr1.setBase(SystemClock.elapsedRealtime() - player.getCurrentPosition());
				}
				return false;
			}
		});
	}

	protected void playProgressUpdater() {
		// Runs on the UI thread and reschedules itself every second while playing. If playback has
		// stopped but isPlay is still true, the track reached its end and the dialog closes. A
		// pause from the button clears isPlay first, so the dialog stays open.
		if (player != null) {
			if (player.isPlaying()) {
				seek.setProgress(player.getCurrentPosition());
				chr1.setBase(SystemClock.elapsedRealtime() - player.getCurrentPosition());
				Runnable notif = new Runnable() {
					@Override
					public void run() {
						playProgressUpdater();
					}
				};
				handler.postDelayed(notif, 1000);
			} else if (isPlay) {
				this.dismiss();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ibPause) {
			vPause();
		} else if (v.getId() == R.id.ibContinue) {
			vContinue();
		} else if (v.getId() == R.id.ibPlayerPlayPause) {
			// Here we toggle the play and pause.
			if (!player.isPlaying()) {
				ibPlayerPlayPause.setImageResource(android.R.drawable.ic_media_pause);
				player.start();
				isPlay = true;
			} else {
				ibPlayerPlayPause.setImageResource(android.R.drawable.ic_media_play);
				player.pause();
				isPlay = false;
			}
			// After resuming this restarts the update loop; after pausing it does nothing, since
			// the player is stopped and isPlay is false.
			playProgressUpdater();
		} else if (v.getId() == R.id.layoutAudioPlayer) {
			this.dismiss();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Unregisters both receivers registered in vInitDatas, which runs in onCreateDialog before
		// any dismissal can happen.
		mActivity.unregisterReceiver(mReceiver);
		mActivity.unregisterReceiver(mBroadcastReceiver);
		player.release();
		player = null;
	}

	private MyReceiver mReceiver;
	private final static int HANDLER_INIT_PLAYER = 1;

	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			handleIntent(intent);
		}

		private void handleIntent(Intent intent) {
			if (intent != null) {
				// Only the action named after this class is handled. Type 1 switches from the
				// download view to the player, and other types are ignored.
				if (intent.getAction().equals("com.ralnetec.virtualworld.dialogs.DialogAudioPlayer")) {
					int type = intent.getIntExtra("type", -1);
					switch (type) {
					case HANDLER_INIT_PLAYER:
						vInitPlayer();
						break;
					}
				}
			}
		}
	}
	// -----------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Kiểm tra thay đổi có thay đổi kết nối Internet hay không. Tính năng này dùng để ngừng ngay chương trình tải xuống khi mất mạng hoặc khôi phục chương trình
	 * khi đã có mạng trở lại.
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final ConnectivityManager connectMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
			// With no active network the download is paused and the user told; once a network is
			// back, the task is continued. Both branches apply only while the file is still
			// missing, so once it exists they do nothing.
			if (mNetworkInfo == null) {
				if (!getAudioPath().exists()) {// nếu vẩn chưa download file
					ToastController.vToastNoInternet(mActivity);
					vPause();
				}
			} else {
				if (!getAudioPath().exists()) {// nếu vẩn chưa download file
					vContinue();
				}
			}
		}
	};
}
