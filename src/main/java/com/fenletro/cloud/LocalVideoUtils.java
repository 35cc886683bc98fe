/*
 * Stores and removes the files for a locally recorded video: a serialized McldLocalVideo in the
 * LOCAL_VIDEO_INFO directory and a picture in LOCAL_VIDEO. A picture comes either from a given
 * Bitmap or, when none is given, from an asynchronous mApp.mAgent.pic_get request whose handler
 * saves the returned image. The two save-picture methods differ only in the token they send and
 * the handler that gets the reply. Both handlers name the file from the localVideo field, which
 * holds the object from the latest save-picture call.
 */
package com.fenletro.cloud;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.fenletro.cloud.bean.McldLocalVideo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import com.fenletro.cloud.bean.mcld.*;

public class LocalVideoUtils {
	
	public  FileUtils fileUtils;
	public  McldApp mApp = null;
	/**
	 * Set by each savePicture or savePictureToLocal call with a non-null argument, and read by
	 * both handlers when a reply arrives.
	 */
	public McldLocalVideo localVideo;
	
	public LocalVideoUtils(FileUtils fileUtils, McldApp mApp) {
		this.fileUtils = fileUtils;
		this.mApp = mApp;
	}

	/**
	 * 保存视频对象（localVideo）
	 * 
	 * @param localVideo
	 */
	public void saveVedio(McldLocalVideo localVideo) {
		String mStorageDirectory;
		File mStorageFile;
		// Any failure ends in a printed stack trace, with nothing reported to the caller.
		mStorageDirectory = fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO_INFO);
		// mkdirs also creates any missing parent directories; its result is not checked, so a
		// failure surfaces as the FileNotFoundException below.
		mStorageFile = new File(mStorageDirectory);
		if (!mStorageFile.exists()) {
			mStorageFile.mkdirs();
		}
		// The name is videoAddress followed directly by picAddress, with no separator or
		// extension, which is the same name deletefile removes from this directory.
		// Try-with-resources closes the file stream even if writeObject throws, for example with
		// NotSerializableException, which the IOException catch handles.
		try (FileOutputStream fs = new FileOutputStream(mStorageDirectory + File.separator + localVideo.videoAddress +localVideo.picAddress)) {
			ObjectOutputStream os = new ObjectOutputStream(fs);
			os.writeObject(localVideo);
			os.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存图片对象（localVideo）
	 * 
	 * @param localVideo
	 */
	public void savePicture(McldLocalVideo localVideo,Bitmap bitmap) {
		// A null localVideo makes the call do nothing, and the field keeps its earlier value.
		if (localVideo != null) {
			this.localVideo = localVideo;
			String mStorageDirectory;
			File mStorageFile;
			mStorageDirectory = fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO);
			mStorageFile = new File(mStorageDirectory);
			if (!mStorageFile.exists()) {
				// Unlike mkdirs in saveVedio, mkdir creates only the last directory level.
				mStorageFile.mkdir();
			}
			if (bitmap != null) {
				try {
					fileUtils.saveBitmap(mApp.LOCAL_VIDEO, localVideo.picAddress, bitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// With no bitmap, the picture is requested by serial number with picAddress as the
				// token, and mAgentPicGetHandler saves the reply.
				mcld_ctx_pic_get pic_get_PH = new mcld_ctx_pic_get();
				pic_get_PH.sn = localVideo.serialNumber;
				pic_get_PH.token = localVideo.picAddress;
				pic_get_PH.handler = mAgentPicGetHandler;			
				mApp.mAgent.pic_get(pic_get_PH, mApp.CACHE_PATH);
			}
		}
	}
	
	
	/**
	 * 本地图片
	 * @param localVideo
	 * @param bitmap
	 */
	public void savePictureToLocal(McldLocalVideo localVideo,Bitmap bitmap) {
		if (localVideo != null) {
			this.localVideo = localVideo;
			String mStorageDirectory;
			File mStorageFile;
			mStorageDirectory = fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO);
			mStorageFile = new File(mStorageDirectory);
			if (!mStorageFile.exists()) {
				mStorageFile.mkdir();
			}
			if (bitmap != null) {
				try {
					fileUtils.saveBitmap(mApp.LOCAL_VIDEO, localVideo.picAddress, bitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// Same as savePicture except for the fixed token and mAgentPicGetNewHandler as the
				// receiver.
				mcld_ctx_pic_get pic_get_PH = new mcld_ctx_pic_get();
				pic_get_PH.sn = localVideo.serialNumber;
				pic_get_PH.token = "p2_xxxxxxxxxx";
				pic_get_PH.handler = mAgentPicGetNewHandler;
				mApp.mAgent.pic_get(pic_get_PH, mApp.CACHE_PATH);
			}
		}
	}
	
	
	/**
	 * Removes up to three files: videoAddress+picAddress+".mp4" and picAddress+".png" in
	 * LOCAL_VIDEO, and the record saveVedio wrote in LOCAL_VIDEO_INFO. Missing files are skipped
	 * and delete results are not checked.
	 */
	public void deletefile(McldLocalVideo localVideo) {
		String storageDirectory = fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO);
		String fileNameString = storageDirectory + File.separator+ localVideo.videoAddress + localVideo.picAddress + ".mp4";
		File file = new File(fileNameString);
		if (file.exists()) {	
			file.delete();
		}

		fileNameString = storageDirectory + File.separator + localVideo.picAddress + ".png";
		file = new File(fileNameString);
		if (file.exists()) {
			file.delete();
		}

		storageDirectory = fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO_INFO);
		fileNameString = storageDirectory + File.separator + localVideo.videoAddress + localVideo.picAddress;
		file = new File(fileNameString);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 获取服务器返回的图片
	 */
	Handler mAgentPicGetNewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mcld_ret_pic_get pic_get_pr = (mcld_ret_pic_get) msg.obj;
			if (pic_get_pr != null) {
				// Saves only when the reply has no result value and does have an image; the file
				// name comes from whichever localVideo is current when the reply arrives.
				if (pic_get_pr.result == null && pic_get_pr.img != null) {
					try {
						fileUtils.saveBitmap(mApp.LOCAL_VIDEO, localVideo.picAddress, (Bitmap) pic_get_pr.img);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	
	/**
	 * 获取服务器返回的图片
	 */
	Handler mAgentPicGetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mcld_ret_pic_get pic_get_pr = (mcld_ret_pic_get) msg.obj;
			if (pic_get_pr != null) {
				// Same rule as mAgentPicGetNewHandler: a null result plus a non-null image is
				// saved under the current localVideo.picAddress.
				if (pic_get_pr.result == null && pic_get_pr.img != null) {
					try {
						fileUtils.saveBitmap(mApp.LOCAL_VIDEO, localVideo.picAddress, (Bitmap) pic_get_pr.img);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	
}
