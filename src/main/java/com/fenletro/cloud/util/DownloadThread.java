/*
 * Copies url into file on its own thread and counts the bytes, so another thread can poll
 * progress. completed is shared: the caller sets it to stop the copy, and the thread sets it when
 * it finishes or fails. A run that the caller stopped ends without a callback. A run that is not
 * stopped ends with exactly one callback, downloadCompleted or downloadFail.
 */
package com.fenletro.cloud.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/** Downloads a URL to a file; reports the size on completion, or the failure. setsCompleted(true) stops it. */
public class DownloadThread extends Thread {

	public interface DownloadCallback {
		void downloadCompleted(int complteFileSize);

		void downloadFail();
	}

	private final URL url;
	private final File file;
	private final DownloadCallback callback;
	/**
	 * -1 when the server sends no length, and getDownloadLengthPercent then stays 0.
	 */
	private volatile int fileSize;
	private volatile int downloadLength;
	private volatile boolean completed;

	public DownloadThread(URL url, File file, DownloadCallback callback) {
		this.url = url;
		this.file = file;
		this.callback = callback;
	}

	@Override
	public void run() {
		try {
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			fileSize = conn.getContentLength();
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				int n;
				// The flag is checked before each read, so a stop requested during a blocking read
				// takes effect after that read returns; the partial file is left in place.
				while (!completed && (n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
					downloadLength += n;
				}
			}
			if (completed) {
				return;
			}
			completed = true;
			callback.downloadCompleted(downloadLength);
		} catch (Exception e) {
			e.printStackTrace();
			completed = true;
			callback.downloadFail();
		}
	}

	public void setsCompleted(boolean completed) {
		this.completed = completed;
	}

	public boolean isCompleted() {
		return completed;
	}

	/** The part downloaded so far, 0 to 1. */
	public float getDownloadLengthPercent() {
		// For example, 2048 of 8192 bytes gives 0.25.
		return fileSize > 0 ? (float) downloadLength / fileSize : 0;
	}
}
