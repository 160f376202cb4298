package com.ralnetec.virtualworld.filedownloader;

/**
 * Callbacks for one download task's lifecycle; an error also passes its cause.
 */
public interface DownloadTaskListener {
	
	void preDownload(DownloadTask task);

	void updateProcess(DownloadTask task);

	void finishDownload(DownloadTask task);
	
	void errorDownload(DownloadTask task, Throwable error);
}
