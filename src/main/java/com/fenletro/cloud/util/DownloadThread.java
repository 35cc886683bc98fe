/* Compile-only form (area home needs it to build; area cloud owns and writes the real class). */
package com.fenletro.cloud.util;

import java.io.File;
import java.net.URL;

public class DownloadThread extends Thread {
	public interface DownloadCallback {
		void downloadCompleted(int downloadLength);

		void downloadFail();
	}

	public DownloadThread(URL url, File file, DownloadCallback callback) {
	}

	public void setsCompleted(boolean completed) {
	}

	public int getDownloadLengthPercent() {
		return 0;
	}

	public boolean isCompleted() {
		return false;
	}
}
