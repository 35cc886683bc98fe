/*
 * Extracts a zip archive into a folder on its own thread and counts the files it writes. When the
 * archive has been read through, it passes that count and the given version to the callback, then
 * posts a "web_resources_unziped" event on the default EventBus. Any exception while reading or
 * writing prints the trace and ends the run, so neither the callback nor the event fires.
 */
package com.fenletro.cloud.util;

import com.fenletro.cloud.bean.SubEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.simple.eventbus.EventBus;

/** Unzips the web package into a folder, reports the number of files and the version, and tells the web screens. */
public class UnZipThread extends Thread {

	public interface UnZipCallBack {
		void unZipCompleted(int fileSum, String versionNumber);
	}

	private final String zipFile;
	private final String outPath;
	private final String version;
	private final UnZipCallBack callBack;

	public UnZipThread(String zipFile, String outPath, String version, UnZipCallBack callBack) {
		this.zipFile = zipFile;
		this.outPath = outPath;
		this.version = version;
		this.callBack = callBack;
	}

	@Override
	public void run() {
		int fileSum = 0;
		File out = new File(outPath);
		try (InputStream in = new FileInputStream(zipFile); ZipInputStream zip = new ZipInputStream(in)) {
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File target = new File(out, entry.getName());
				// An entry whose canonical path is not under the output folder is skipped and not
				// counted, e.g. "../a.js". The separator suffix stops a sibling folder such as
				// "web2" from matching "web".
				if (!target.getCanonicalPath().startsWith(out.getCanonicalPath() + File.separator)) {
					continue;
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Parent folders are created for each file, since a file entry can come before its
				// folder entry or have none.
				target.getParentFile().mkdirs();
				try (OutputStream o = new FileOutputStream(target)) {
					int n;
					// read returns -1 at the end of the current entry, so this loop copies only
					// that entry.
					while ((n = zip.read(buffer)) > 0) {
						o.write(buffer, 0, n);
					}
				}
				fileSum++;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		callBack.unZipCompleted(fileSum, version);
		EventBus.getDefault().post(new SubEvent("web_resources_unziped"), "web_resources_unziped");
	}
}
