package com.fenletro.cloud.bean;

/** The downloaded web-resource package: size in bytes, CRC32 checksum and version. */
public class WebZipFile {
	private int fileSize;
	private long checkSum;
	private String version;

	public WebZipFile(int fileSize, long checkSum, String version) {
		this.fileSize = fileSize;
		this.checkSum = checkSum;
		this.version = version;
	}

	public int getFileSize() {
		return fileSize;
	}

	public long getCheckSum() {
		return checkSum;
	}

	public String getVersion() {
		return version;
	}
}
