/*
 * Stores and reads PNG bitmaps in named folders under a storage root that is chosen again on each
 * call. Every path goes through getStorageDirectory. It prefers mounted external storage, then
 * /mnt/sdcard, then /mnt/emmc, and otherwise falls back to the instance's base path; it also
 * creates the folder. Two lazily built singletons share the class lock, one based on the app cache
 * directory and one on a path the caller gives. saveBitmap, getBitmap, isFileExist and getFileSize
 * all add the .PNG suffix, so a name saved by one is found by the others as long as the chosen
 * root has not changed.
 */
package com.fenletro.cloud.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	private static FileUtils mInstance = null;
	/**
	 * Kept apart from mInstance so both base paths can exist at once. The path passed on the first
	 * getInstance(context, path) call stays for the process, and paths given on later calls are
	 * ignored.
	 */
	private static FileUtils mInstanceVideo = null;
	/**
	 * Used only when getStorageDirectory finds no mounted or non-empty storage.
	 */
	private String mDatePath;
	private final String SUFFIX = ".PNG";

	private FileUtils(Context context) {
		
		this.mDatePath = context.getCacheDir().getPath();
	}

	private FileUtils(Context context, String mDatepath) {
		
		this.mDatePath = mDatepath;
	}
	
	public static FileUtils getInstance(Context context) {
		
		// Double-checked locking: the outer test skips the lock once the instance exists, and the
		// inner test stops two threads that both saw null from each building one. Only the context
		// of the first call is used.
		if (mInstance == null) {
			
			synchronized (FileUtils.class) {

				if (mInstance == null) {
					
					mInstance = new FileUtils(context);
				}
			}
		}

		return mInstance;
	}
	
	public static FileUtils getInstance(Context context, String mDatepath) {
		
		if (mInstanceVideo == null) {

			synchronized (FileUtils.class) {

				if (mInstanceVideo == null) {
					
					mInstanceVideo = new FileUtils(context, mDatepath);
				}
			}
		}

		return mInstanceVideo;
	}

	/**
	 * Returns free bytes, not capacity: block size times the blocks the app may use, e.g. 4096 ×
	 * 1000 = 4096000. A missing path gives 0, which getStorageDirectory treats as unusable.
	 */
	public static long getSdcard2StorageTotalSpace() {
		long totalSpace = 0L;
		String sdcard2Path = getSdcard2StorageDirectory();

		File file = new File(sdcard2Path);
		if (!file.exists()) {

			totalSpace = 0L;
		} else {

			StatFs statFs = new StatFs(sdcard2Path);
			long count2 = statFs.getBlockSize();
			long count4 = statFs.getAvailableBlocks();// 获取可供程序使用的Block的数量
			totalSpace = count2 * count4;
		}

		return totalSpace;
	}

	public static final String getSdcard2StorageDirectory() {
		return "/mnt/sdcard";
	}

	/**
	 * Returns capacity, block size times all blocks, or 0 when /mnt/emmc does not exist.
	 */
	public static long getEmmcStorageTotalSpace() {
		long totalSpace = 0L;
		String emmcPath = getEmmcStorageDirectory();

		File file = new File(emmcPath);
		if (!file.exists()) {

			totalSpace = 0L;
		} else {

			StatFs statFs = new StatFs(emmcPath);
			long count2 = statFs.getBlockSize();
			long count4 = statFs.getBlockCount();
			totalSpace = count2 * count4;
		}

		return totalSpace;
	}

	public static final String getEmmcStorageDirectory() {
		return "/mnt/emmc";
	}

	/**
	 * Example: folderName "snap" with external storage mounted at /storage/emulated/0 gives
	 * /storage/emulated/0/snap. mkdir makes only the last level, and the path is returned even if
	 * creating it fails.
	 */
	public String getStorageDirectory(String folderName) {
		String filePah = mDatePath + File.separator + folderName;
		String mSdcardPath = Environment.getExternalStorageDirectory().getPath();
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			filePah = mSdcardPath + File.separator + folderName;
		} else {
			if (getSdcard2StorageTotalSpace() > 0L) {
				filePah = getSdcard2StorageDirectory() + File.separator
						+ folderName;
			} else if (getEmmcStorageTotalSpace() > 0L) {
				filePah = getEmmcStorageDirectory() + File.separator
						+ folderName;
			}

		}

		File file = new File(filePah);
		if (!file.exists()) {
			file.mkdir();
		}

		return filePah;
	}

	/**
	 * FileOutputStream truncates an existing file, so a save with the same name replaces it. The
	 * stream is closed in finally even if compress throws. PNG is lossless, so the quality 100 has
	 * no effect.
	 */
	public void saveBitmap(String folderName, String fileName, Bitmap bitmap)
			throws IOException {

		String mStorageDirectory = getStorageDirectory(folderName);
		File mStorageFile = new File(mStorageDirectory);
		if (!mStorageFile.exists()) {
			mStorageFile.mkdir();
		}
		File f = new File(mStorageDirectory + File.separator + fileName
				+ SUFFIX);
		f.createNewFile();
		FileOutputStream fOut = new FileOutputStream(f);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
		} finally {
			fOut.close();
		}
	}

	/**
	 * decodeFile returns null when the file is missing or cannot be decoded.
	 */
	public Bitmap getBitmap(String folderName, String fileName) {
		String bitmapPath = getStorageDirectory(folderName) + File.separator
				+ fileName + SUFFIX;
		return BitmapFactory.decodeFile(bitmapPath);
	}

	/**
	 * Clears only one level: the entries directly in the folder, then the folder itself. A
	 * non-empty subfolder is not removed by File.delete, and in that case the folder stays as
	 * well.
	 */
	public void deleteFile(String folderName) {

		File dirFile = new File(getStorageDirectory(folderName));
		if (dirFile.exists()) {
			if (dirFile.isDirectory()) {

				String[] children = dirFile.list();
				for (int i = 0; i < children.length; i++) {
					new File(dirFile, children[i]).delete();
				}
			}

			dirFile.delete();

		}

	}

	public boolean isFileExist(String folderName, String fileName) {
		boolean isExist = false;

		File file = new File(getStorageDirectory(folderName) + File.separator
				+ fileName + SUFFIX);
		isExist = file.exists();

		return isExist;

	}

	/**
	 * File.length gives 0 for a missing file, so a result of 0 does not tell a missing file from
	 * an empty one.
	 */
	public long getFileSize(String folderName, String fileName) {
		long mLonglong = 0L;

		File file = new File(getStorageDirectory(folderName) + File.separator
				+ fileName + SUFFIX);
		mLonglong = file.length();

		return mLonglong;
	}

}
