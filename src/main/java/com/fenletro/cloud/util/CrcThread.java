package com.fenletro.cloud.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.CRC32;

/** Computes the CRC32 of a file in the background and reports it (-1 when the file cannot be read). */
public class CrcThread extends Thread {

	public interface CrcCallBack {
		void onCrcCompleted(long checkSum);
	}

	private final String path;
	private final CrcCallBack callBack;

	public CrcThread(String path, CrcCallBack callBack) {
		this.path = path;
		this.callBack = callBack;
	}

	@Override
	public void run() {
		long checkSum = -1;
		try (InputStream in = new FileInputStream(path)) {
			CRC32 crc = new CRC32();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				crc.update(buffer, 0, n);
			}
			checkSum = crc.getValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		callBack.onCrcCompleted(checkSum);
	}
}
