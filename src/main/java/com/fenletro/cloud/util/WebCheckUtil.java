package com.fenletro.cloud.util;

/** Checks the downloaded web package: runs a CrcThread on a file and reports the checksum. */
public class WebCheckUtil {

	private static WebCheckUtil instance;

	public static synchronized WebCheckUtil getInstance() {
		if (instance == null) {
			instance = new WebCheckUtil();
		}
		return instance;
	}

	public void checkCrc32(String filePath, CrcThread.CrcCallBack callBack) {
		new CrcThread(filePath, callBack).start();
	}
}
