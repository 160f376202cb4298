package com.ralnetec.virtualworld.filedownloader;

import android.app.Activity;
import android.content.Intent;
import android.text.format.Formatter;

import com.ralnetec.virtualworld.dialogs.DialogAudioPlayer;
import com.ralnetec.virtualworld.utils.FileUtils;
import com.hoangcaodevsdk.controllers.ToastController;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Downloads audio files for DialogAudioPlayer into FileUtils.getPathAudioDownload(), shows the
 * progress there and tells it by broadcast when a file is ready. Tasks run one after another
 * on one worker thread, so a continued task starts only after its paused one has stopped.
 * Used from the main thread only.
 */
public class DownloadManager {
	private static final String ACTION_AUDIO_PLAYER = "com.ralnetec.virtualworld.dialogs.DialogAudioPlayer";
	/** DialogAudioPlayer's HANDLER_INIT_PLAYER: the file is ready to play. */
	private static final int TYPE_INIT_PLAYER = 1;

	private Activity mActivity;
	private ThreadPoolExecutor executor;
	/** The latest task of each URL still running or stopped; a finished one is removed. */
	private Map<String, DownloadTask> tasks = new HashMap<>();

	public DownloadManager(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * Starts the worker. Its thread ends after 10 s without work, so nothing outlives the dialog.
	 */
	public void startManage() {
		executor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		executor.allowCoreThreadTimeOut(true);
	}

	public void addTask(String url) {
		DownloadTask task = new DownloadTask(url, FileUtils.getPathAudioDownload(), listener);
		tasks.put(url, task);
		executor.execute(task);
	}

	/**
	 * Does nothing for an unknown URL or a task already stopped.
	 */
	public void pauseTask(String url) {
		DownloadTask task = tasks.get(url);
		if (task != null) {
			task.interrupt();
		}
	}

	/**
	 * Resumes a stopped (paused or failed) task from its partial file. Does nothing for an unknown
	 * URL or a task still running.
	 */
	public void continueTask(String url) {
		DownloadTask task = tasks.get(url);
		if (task != null && task.isInterrupt()) {
			addTask(url);
		}
	}

	private void vFinish(DownloadTask task) {
		tasks.remove(task.getUrl());
		mActivity.sendBroadcast(new Intent(ACTION_AUDIO_PLAYER).putExtra("type", TYPE_INIT_PLAYER));
	}

	private DownloadTaskListener listener = new DownloadTaskListener() {
		@Override
		public void preDownload(DownloadTask task) {
			// The dialog already shows its download layout.
		}

		@Override
		public void updateProcess(DownloadTask task) {
			DialogAudioPlayer.vSetSpeed(
					Formatter.formatFileSize(mActivity, task.getDownloadSize()) + " / "
							+ Formatter.formatFileSize(mActivity, Math.max(task.getTotalSize(), 0)),
					Formatter.formatFileSize(mActivity, task.getDownloadSpeed()) + "/s");
			DialogAudioPlayer.vSetProgress(String.valueOf(task.getDownloadPercent()));
		}

		@Override
		public void finishDownload(DownloadTask task) {
			DialogAudioPlayer.vSetProgress("100");
			vFinish(task);
		}

		@Override
		public void errorDownload(DownloadTask task, Throwable error) {
			if (error instanceof FileAlreadyExistException) {
				vFinish(task);
				return;
			}
			// Kept as stopped, so continueTask resumes it.
			task.interrupt();
			if (error instanceof NoMemoryException) {
				ToastController.vToastSDCardNotOK(mActivity);
			} else {
				ToastController.vToastCannotConnectToServer(mActivity);
			}
		}
	};
}
