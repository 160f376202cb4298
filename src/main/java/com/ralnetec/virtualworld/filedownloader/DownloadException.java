package com.ralnetec.virtualworld.filedownloader;

/**
 * A download failed; the subclasses tell storage and existing-file failures apart.
 */
public class DownloadException extends Exception {

	private static final long serialVersionUID = 1L;

	public DownloadException(String detailMessage) {
		super(detailMessage);
	}

}
