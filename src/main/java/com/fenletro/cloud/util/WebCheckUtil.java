/* Compile-only form (area home needs it to build; area cloud owns and writes the real class). */
package com.fenletro.cloud.util;

public class WebCheckUtil {
	public static WebCheckUtil getInstance() {
		return new WebCheckUtil();
	}

	public void checkCrc32(String path, CrcThread.CrcCallBack callBack) {
	}
}
