/* Compile-only form (area home needs it to build; area cloud owns and writes the real class). */
package com.fenletro.cloud.util;

public class UnZipThread extends Thread {
	public interface UnZipCallBack {
		void unZipCompleted(int fileSum, String versionNumber);
	}

	public UnZipThread(String zip, String out, String version, UnZipCallBack callBack) {
	}
}
