/* Compile-only form (area home needs it to build; area cloud owns and writes the real class). */
package com.fenletro.cloud.util;

import java.io.File;

public class DeleteFolder {
	public static void DeleteFile(File file) {
	}
}
