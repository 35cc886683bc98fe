/* Compile-only form (area home needs it to build; area cloud owns and writes the real class). */
package com.fenletro.cloud.util;

public class CrcThread {
	public interface CrcCallBack {
		void onCrcCompleted(long checkSum);
	}
}
