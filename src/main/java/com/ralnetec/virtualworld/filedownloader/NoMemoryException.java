package com.ralnetec.virtualworld.filedownloader;

/**
 * Download error carrying only a detail message, catchable apart from other download errors.
 */
public class NoMemoryException extends DownloadException {

	private static final long serialVersionUID = 1L;

	public NoMemoryException(String detailMessage) {
		super(detailMessage);
	}

}
