package com.fenletro.cloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stores PNG files named uuid + ".PNG" in a folder on the first usable storage location.
 */
public class FileUtils {
    
    private String mDatePath = null;
    private static FileUtils mInstance = null;
    private static FileUtils mInstanceVideo = null;
    private final String SUFFIX = ".PNG";
    
    private FileUtils(Context context){
        mDatePath = context.getCacheDir().getPath();
    }
    
    private FileUtils(Context context, String mDatepath){
    	mDatePath = mDatepath;
    }
    
    /**
     * get the instance of FileUtils class
     * @param context Activity Context
     * @return Instance of FileUtils Class
     */
     public static FileUtils getInstance(Context context){
     	// Double-checked lazy creation. The first caller's context fixes the cache directory used
     	// as the last fallback, and contexts passed later are ignored.
     	if ( mInstance == null){

                 synchronized (FileUtils.class) {
                     if ( mInstance == null) {
                    	 mInstance = new FileUtils(context);
                     }
                 }       
            }
             return mInstance;
     }
     
     /**
      * get the instance of FileUtils class
      * @param context Activity Context
      * @return Instance of FileUtils Class
      */
      public static FileUtils getInstance(Context context,String mDatepath){
      	// A second singleton, kept apart from mInstance. Only the first mDatepath passed is used;
      	// later values are ignored.
      	if ( mInstanceVideo == null){

                  synchronized (FileUtils.class) {
                      if ( mInstanceVideo == null) {
                    	  mInstanceVideo = new FileUtils(context, mDatepath);
                      }
                  }       
             }
              return mInstanceVideo;
      }
    
    /**
     * get directory path of the destination folder
     * @param folderName folder name
     * @return correct directory path of the destination folder
     */
    public String getStorageDirectory(String folderName) {
        String mSdcardPath = null;
        String mStoragePath = null;
        File sdcard = Environment.getExternalStorageDirectory();
        mSdcardPath = sdcard.getPath();
        
        String state = Environment.getExternalStorageState();
        // Fallback order: mounted external storage, then /mnt/sdcard, then /mnt/emmc, and last
        // mDatePath. The space helpers return 0 for a missing path, so such a path is
        // skipped.
        if (state.equals(Environment.MEDIA_MOUNTED)){
        	mStoragePath = mSdcardPath + File.separator + folderName;
        }else if(FileUtils.getSdcard2StorageTotalSpace() > 0L){
        	mStoragePath = getSdcard2StorageDirectory() + File.separator + folderName;
		}else if(FileUtils.getEmmcStorageTotalSpace() > 0L){
        	mStoragePath = FileUtils.getEmmcStorageDirectory() + File.separator + folderName;
		}else{
        	mStoragePath = mDatePath + File.separator + folderName;
        }
        
        return mStoragePath;
    }
    
    /**
     * save bitmap to destination path 
     * @param folderName destination folder name
     * @param uuid  picture id
     * @param bitmap objected of the picture
     * @throws IOException  save exception may be occur
     */
    public void saveBitmap(String folderName, String uuid, Bitmap bitmap) throws IOException {
        String mStorageDirectory = null;
        
        mStorageDirectory = getStorageDirectory(folderName);
        File mStorageFile = new File(mStorageDirectory);
        
        // mkdirs creates the missing parent folders too.
        if (!mStorageFile.exists()) {
            mStorageFile.mkdirs();
        }
        
        File file = new File((mStorageDirectory + File.separator + uuid + SUFFIX));
        // createNewFile only returns false when the file already exists. FileOutputStream then
        // truncates it, so an existing picture is overwritten.
        file.createNewFile();
        FileOutputStream fos = new FileOutputStream(file);
        // PNG is lossless, so the quality value 100 is ignored.
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } finally {
            fos.close();
        }
    }

	/**
	 * get picture(bitmap object) from the picture source according to the picture id 
	 * @param folderName  picture source folder name
	 * @param uuid picture id
	 * @return 
	 */
	public Bitmap getBitmap(String folderName, String uuid) {
        
        String path = getStorageDirectory(folderName);
        String file = path + File.separator + uuid + SUFFIX;//file name formation
        // Returns null if the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(file);
    }
    
	/**
	 * 
	 * @param folderName folder which will be deleted with its files
	 */
    public void deleteFile(String folderName) {
        
        // Only direct entries of the folder are deleted. If a subfolder has contents, it and the
        // folder itself stay, because delete fails on a non-empty directory.
        String path = getStorageDirectory(folderName);
        File absFile = new File(path);
         if (absFile.exists()) {
            if (absFile.isDirectory()) {
                String files[] = absFile.list();
                for ( int i = 0; i < files.length; i++) {
                    File file = new File(absFile, files[i]);
                    file.delete();
                }
            }
            absFile.delete();
        }
        
    }
    
    public boolean isFileExist(String folderName, String uuid){
       String path = getStorageDirectory(folderName);
       String filepath = path +  File.separator  + uuid + SUFFIX;
       File file = new File(filepath);
       return file.exists();
   }

    public long getFileSize(String folderName, String uuid){
        String path = getStorageDirectory(folderName);
        String filepath =path +  File.separator  + uuid + SUFFIX;
        File file = new File(filepath);
        // A missing file gives a size of 0.
        return file.length();
    }
      
    /**

     * 获取/mnt/sdcard的可用空间大小

     * @return

     */

    public static long getSdcard2StorageTotalSpace()
    {
    	 // Returns the bytes available to the app, not the capacity, or 0 when the path does not
    	 // exist.
    	 String path = getSdcard2StorageDirectory();
        //取得sdcard文件路径

         File file = new File(path);
         long totalSpace = 0;
        
         if (!file.exists())
         {
        	 totalSpace = 0;
         }else {
	        
			StatFs statfs = new StatFs(path);       

	        
			@SuppressWarnings("deprecation")
			long nTotalBlocks = statfs.getAvailableBlocks();// 获得可供程序使用的block数量

	        
			@SuppressWarnings("deprecation")
			long nBlocSize = statfs.getBlockSize();// 获取block的size

	         
	
	        // Both factors are long, so the product does not overflow int. For example, 4096 ×
	        // 1,000,000 = 4,096,000,000.
	        totalSpace = nBlocSize * nTotalBlocks;      
	        
         }
         
         
        
        return totalSpace;



    }
 
	public static final String getSdcard2StorageDirectory() {
		return "/mnt/sdcard";
	}
	
	/**
	 * 读取内存容量
	 * @return
	 */  
    public static long getEmmcStorageTotalSpace()  
    {  
    	String path = getEmmcStorageDirectory();

         File file = new File(path);
         long totalSpace = 0;
        
         if (!file.exists())
         {
        	 totalSpace = 0;
         }else {        
	        StatFs statfs = new StatFs(path);    
	        // 获取block的size   
	        @SuppressWarnings("deprecation")
			long blockSize = statfs.getBlockSize();   
	        // 获取 block的数量    
	        long totalBlocks = statfs.getBlockCount();
	        // Gives the total capacity from the block count, unlike the sdcard helper, which
	        // counts available blocks.
	        totalSpace = blockSize * totalBlocks;      	        
         }
        
        return totalSpace;
    } 
	
	public static final String getEmmcStorageDirectory() {
		return "/mnt/emmc";
	}
}
