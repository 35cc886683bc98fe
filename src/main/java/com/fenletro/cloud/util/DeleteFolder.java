package com.fenletro.cloud.util;

import java.io.File;

/** Deletes a file, or a folder with everything in it. */
public class DeleteFolder {

	public static void DeleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				DeleteFile(child);
			}
		}
		file.delete();
	}
}
