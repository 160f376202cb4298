package com.ralnetec.virtualworld.filedownloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into dirPath under its last path segment. Bytes go to a ".download" file
 * that is renamed when complete, so the final name exists only for a whole file. A run that
 * starts with a partial file asks the server for the rest (HTTP Range).
 * Runs on a worker thread; the listener is called on the main thread.
 */
public class DownloadTask implements Runnable {
	private static final int BUFFER_SIZE = 8192;
	private static final int TIMEOUT = 30000;
	/** Minimum time between two progress reports, in ms. */
	private static final int UPDATE_INTERVAL = 500;

	private final String url;
	private final File file, tempFile;
	private final DownloadTaskListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private volatile boolean isInterrupt = false;
	/** Bytes already in the temporary file when this run started. */
	private volatile long previousFileSize;
	/** Bytes received in this run. */
	private volatile long downloadSize;
	/** Whole file size, or -1 while unknown. */
	private volatile long totalSize = -1;
	private volatile long totalTime;

	public DownloadTask(String url, String dirPath, DownloadTaskListener listener) {
		this.url = url;
		this.file = new File(dirPath, url.substring(url.lastIndexOf('/') + 1));
		this.tempFile = new File(file.getPath() + ".download");
		this.listener = listener;
	}

	public String getUrl() {
		return url;
	}

	/** Bytes on disk so far, including earlier runs. */
	public long getDownloadSize() {
		return previousFileSize + downloadSize;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public int getDownloadPercent() {
		return totalSize > 0 ? (int) (getDownloadSize() * 100 / totalSize) : 0;
	}

	/** Bytes per second in this run. */
	public long getDownloadSpeed() {
		return totalTime > 0 ? downloadSize * 1000 / totalTime : 0;
	}

	public boolean isInterrupt() {
		return isInterrupt;
	}

	/**
	 * Stops the run at the next buffer (a pause); the partial file stays for a later task.
	 */
	public void interrupt() {
		isInterrupt = true;
	}

	@Override
	public void run() {
		if (isInterrupt) return;
		post(new Runnable() {
			@Override
			public void run() {
				listener.preDownload(DownloadTask.this);
			}
		});
		try {
			// A run paused before the end keeps its partial file and reports nothing.
			if (!download()) return;
			post(new Runnable() {
				@Override
				public void run() {
					listener.finishDownload(DownloadTask.this);
				}
			});
		} catch (final Exception e) {
			// A paused run ends without an error.
			if (isInterrupt) return;
			post(new Runnable() {
				@Override
				public void run() {
					listener.errorDownload(DownloadTask.this, e);
				}
			});
		}
	}

	/**
	 * Returns true once the file is complete under its final name, false if paused before.
	 */
	private boolean download() throws IOException, DownloadException {
		if (file.exists()) {
			throw new FileAlreadyExistException("File already exists: " + file.getName());
		}
		previousFileSize = tempFile.length();

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		if (previousFileSize > 0) {
			connection.setRequestProperty("Range", "bytes=" + previousFileSize + "-");
		}
		try {
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				// The whole file comes again: start the temporary file over.
				previousFileSize = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				throw new DownloadException("HTTP " + code + " for " + url);
			}
			int length = connection.getContentLength();
			totalSize = length < 0 ? -1 : previousFileSize + length;
			if (length > 0 && StorageUtils.getAvailableStorage() < length) {
				throw new NoMemoryException("Not enough storage for " + length + " bytes");
			}

			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(tempFile, previousFileSize > 0);
			long startTime = System.currentTimeMillis();
			long lastUpdate = 0;
			int read = 0;
			try {
				byte[] buffer = new byte[BUFFER_SIZE];
				while (!isInterrupt && (read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					downloadSize += read;
					totalTime = System.currentTimeMillis() - startTime;
					if (totalTime - lastUpdate >= UPDATE_INTERVAL) {
						lastUpdate = totalTime;
						post(new Runnable() {
							@Override
							public void run() {
								listener.updateProcess(DownloadTask.this);
							}
						});
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (read != -1) return false;
		} finally {
			connection.disconnect();
		}

		if (totalSize > 0 && tempFile.length() != totalSize) {
			throw new DownloadException("Incomplete download of " + url);
		}
		if (!tempFile.renameTo(file)) {
			throw new DownloadException("Cannot rename " + tempFile);
		}
		return true;
	}

	private void post(Runnable runnable) {
		handler.post(runnable);
	}
}
