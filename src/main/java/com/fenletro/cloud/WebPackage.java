/*
 * Downloads a web-page zip, verifies it, unpacks it into staging directories, and later promotes
 * the staged copy over the working copy. The class is a lazily created singleton, and init must
 * run before any other method because it sets the context and all four directory paths. Background
 * threads do the work: downFile starts a download, then a CRC check, then UnZipFolder. Their
 * callbacks record size, checksum, version and a staged-files flag in shared preferences. initWeb
 * reads those preferences on a later start to swap staged directories into place and refresh the
 * stored version code, which readFile takes from fileInfo.txt or the bundled asset.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.fenletro.cloud.bean.Mboolean;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.WebZipFile;
import com.fenletro.cloud.util.CrcThread;
import com.fenletro.cloud.util.DeleteFolder;
import com.fenletro.cloud.util.DownloadThread;
import com.fenletro.cloud.util.UnZipThread;
import com.fenletro.cloud.util.WebCheckUtil;
import com.fenletro.util.MLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 一个网页是一个单独的Zip打包。更新和初始化
 */
public class WebPackage {

	/**
	 * Set by init and used for every preferences and asset access, so it is null until init has
	 * been called.
	 */
	private Context context;
	private static WebPackage instance = null;
	/** 网页更新目录 */
	private String path_zip_trim;
	/**
	 * Each of the four paths ends in a separator and is a sibling under one storage directory. The
	 * trim pair holds a freshly downloaded zip and its unpacked files, the work pair holds the
	 * copies in use, and initWeb moves trim onto work.
	 */
	private String path_zip_work;
	private String path_file_trim;
	private String path_file_work;
	/**
	 * Holds only the most recent download thread; each downFile call replaces it.
	 */
	private DownloadThread threads;

	/**
	 * Guards onWebResourcesErr so that a repeated call does not start a second recovery while one
	 * is in progress.
	 */
	boolean isUnZipFolder = false;

	/**
	 * Synchronized so that two threads calling at once cannot each create an instance.
	 */
	public static synchronized WebPackage getInstance() {

		if (instance == null) {
			instance = new WebPackage();
		}
		return instance;
	}

	private WebPackage() {

	}

	/**
	 * All four directories come from the same storage root for local_web_path and differ only in
	 * their final folder name.
	 */
	public void init(Context context, String local_web_path) {
		this.context = context;
		path_zip_trim = FileUtils.getInstance(context, context.getFilesDir().getPath()).
				getStorageDirectory(local_web_path)
				+ File.separator
				+ "Add_WebView_DownloadZip_Trim"
				+ File.separator;
		
		path_zip_work = FileUtils.getInstance(context, context.getFilesDir().getPath()).
				 getStorageDirectory(local_web_path)
				+ File.separator
				+ "Add_WebView_DownloadZip"
				+ File.separator;

		path_file_trim = FileUtils.getInstance(context, context.getFilesDir().getPath()).
				 getStorageDirectory(local_web_path)
				+ File.separator
				+ "Add_WebView_Trim"
				+ File.separator;
		path_file_work = FileUtils.getInstance(context, context.getFilesDir().getPath()).
				 getStorageDirectory(local_web_path)
				+ File.separator
				+ "Add_WebView"
				+ File.separator;
	}

	/**
	 * 下载文件
	 * 
	 * @param url
	 * @param webZipFile
	 */
	public void downFile(String url, final WebZipFile webZipFile) {
		// 目录
		File file = new File(path_zip_trim);
		MLog.e("file-path-->", path_zip_trim);
		// The staging zip directory is wiped first so it holds only this download; after
		// promotion, onWebResourcesErr reads the first entry of the work copy and relies on a
		// single file being there.
		if (file.exists()) {
			DeleteFolder.DeleteFile(file);
		}
		file.mkdirs();

		// URL地址
		MLog.e("loadUrl-->", url);
		// name
		final String fileName = url.substring(url.lastIndexOf('/') + 1);
		MLog.e("loadFileName-->", fileName);
		// The file name is the URL text after the last slash, so a URL ending in /web/v3.zip is
		// saved as v3.zip in the staging zip directory.
		final String filepath = path_zip_trim + fileName;
		// 下载地址
		URL down_url;
		try {
			down_url = new URL(url);
			final File fileZip = new File(filepath);
			// 开启子线程，完成下载
			threads = new DownloadThread(down_url, fileZip,
					new DownloadThread.DownloadCallback() {
						@Override
						public void downloadCompleted(
								final int complteFileSize) {

							// 解压文件
							final String unZipPath = path_file_trim;
							// The checksum is computed on another thread, so the size and CRC test
							// below runs inside this callback after the download thread has
							// finished.
							WebCheckUtil.getInstance().checkCrc32(filepath,
									new CrcThread.CrcCallBack() {

										@Override
										public void onCrcCompleted(long checkSum) {
											
											try {
												// Both the byte length and the CRC32 must equal the
												// values in webZipFile; otherwise the zip is deleted
												// and nothing is staged. The size stored here is
												// later compared in onWebResourcesErr.
												if (new File(filepath).length() == webZipFile.getFileSize() && checkSum == webZipFile.getCheckSum()) {
													UnZipFolder(filepath, unZipPath, webZipFile.getVersion());
													SharedPrefsUtils.setParam(context, "web_size", webZipFile.getFileSize());
													SharedPrefsUtils.setParam(context, "web_checksum", checkSum);
													
												} else {
													fileZip.delete();
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});

						}

						@Override
						public void downloadFail() {
							// A failed download is only logged and leaves the staging zip
							// directory empty.
							MLog.e("downloadFail--->");
						}
					});

			threads.setName("Thread:" + 1);
			threads.start();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			MLog.e("Exception" + e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * 解压文件包
	 * 
	 * @param zipFileString
	 *            待解压的文件路径
	 * @param outPathString
	 *            解压后存储路径
	 * @param version
	 *            当前版本号
	 * @throws Exception
	 */
	public void UnZipFolder(String zipFileString, String outPathString,
			String version) throws Exception {

		// Returns as soon as the thread starts, so callers cannot rely on the files existing yet;
		// preferences are written only when extraction completes.
		UnZipThread unZipThread = new UnZipThread(zipFileString, outPathString,
				version, new UnZipThread.UnZipCallBack() {

					/**
					 * 解压完成
					 * 
					 * @param fileSum
					 *            解压文件个数
					 * @param versionNumber
					 *            当前版本号
					 */
					@Override
					public void unZipCompleted(int fileSum, String versionNumber) {
						SharedPrefsUtils.setParam(context,"web_trim_version",versionNumber);
						// The staged flag becomes true only if at least one file was extracted,
						// and initWeb promotes nothing unless this flag is set.
						SharedPrefsUtils.setParam(context, "web_folderP_trim_exists", (fileSum > 0));
					}
				});
		unZipThread.start();
	}

	/**
	 * 初始化网页版本号
	 */
	public void initWebVersion() {
		String versionTrim = (String) SharedPrefsUtils.getParam(context,
				"web_trim_version");
		String version = (String) SharedPrefsUtils.getParam(context,
				"web_version");
		JSONObject jsonObject = readFile(null);
		if (jsonObject != null) {
			String webVersion_flie = jsonObject.optString("webVersion");
			// Seeding from the bundled asset happens only on a first run, when both stored
			// versions are still "0"; missing fields default to "0" for the version and "1" for
			// the code.
			if ("0".equals(version) && "0".equals(versionTrim)) {
				if (TextUtils.isEmpty(webVersion_flie)) {
					webVersion_flie = "0";
				}
				SharedPrefsUtils.setParam(context, "web_version",
						webVersion_flie);

				String webVersionCode_flie = jsonObject
						.optString("webVersionCode");

				if (TextUtils.isEmpty(webVersionCode_flie)) {
					webVersionCode_flie = "1";
				}
				SharedPrefsUtils.setParam(context, "web_version_code",
						webVersionCode_flie);

			}

			if (!TextUtils.isEmpty(webVersion_flie)) {
				// This is a substring test against the versions read at the top of the method, not
				// the ones just seeded. For example, a stored "1.10" contains an asset version
				// "1.1", which also sets the development option.
				if (version.contains(webVersion_flie)
						|| versionTrim.contains(webVersion_flie)) {
					SharedPrefsUtils.setParam(context,
							"develop_option_web_mobile_origin", Mboolean.yes);
				}
			}

		} else {
			// Without a readable asset, the version code falls back to "1".
			String webVersionCode_flie = "1";
			SharedPrefsUtils.setParam(context, "web_version_code",
					webVersionCode_flie);
		}
	}

	/**
	 * 初始化版本号
	 * @param web_file_path
	 */
	public void initWebVersionCode(String web_file_path) {

		JSONObject jsonObject;
		
		// An empty path reads the bundled asset; otherwise the given file is read, and readFile
		// still falls back to the asset if that file does not exist.
		if(TextUtils.isEmpty(web_file_path)){
			jsonObject=readFile(null);
		}else {
			
			jsonObject= readFile(web_file_path);
		}

		if (jsonObject != null) {

			String webVersionCode_flie = jsonObject.optString("webVersionCode");
			MLog.i("webVersion", webVersionCode_flie);
			if (TextUtils.isEmpty(webVersionCode_flie)) {
				webVersionCode_flie = "1";
			}
			SharedPrefsUtils.setParam(context, "web_version_code",
					webVersionCode_flie);

		} else {

			String webVersionCode_flie = "1";
			SharedPrefsUtils.setParam(context, "web_version_code",
					webVersionCode_flie);
		}

	}
	
	/**
	 * 从指定文件读取，文件不存在时从Assets读取
	 */
	public JSONObject readFile(String filePath) {

		String result = "";
		InputStream in;
		try {

			// A non-empty path that exists on disk wins, and every other case opens the asset
			// fileInfo.txt.
			if (!TextUtils.isEmpty(filePath)) {

				File file = new File(filePath);
				if (file.exists()) {

					in = new FileInputStream(file);
				} else {
					in = context.getResources().getAssets().open("fileInfo.txt");
				}

			} else {

				in = context.getResources().getAssets().open("fileInfo.txt");
			}

			if (in == null) {
				return null;
			}

			// 获取文件的字节数
			int lenght = in.available();
			// 创建byte数组
			byte[] buffer = new byte[lenght];
			// 将文件中的数据读到byte数组中
			in.read(buffer);
			// The buffer was sized by available() and filled by one read call, then decoded as
			// UTF-8.
			result = EncodingUtils.getString(buffer, "UTF-8");
			in.close();
		} catch (Exception e) {
			// On any read error, result stays the empty string, so the JSON parse below fails and
			// null is returned; callers then use version code "1".
			MLog.e(e.getMessage());
		}

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
		} catch (JSONException e) {
			jsonObject = null;
		}

		return jsonObject;
	}

	/**
	 * 初始化网页
	 */
	public void initWeb() {
		boolean isFileTrim = (Boolean) SharedPrefsUtils.getParam(context,
				"web_folderP_trim_exists");
		String version = (String) SharedPrefsUtils.getParam(context,
				"web_trim_version");
		// The stored trim version is passed through the [^0-9] filter and parsed as a long; only a
		// positive value allows promotion.
		long v = Long.valueOf(AgentUtils.StringFilterCustom("[^0-9]",
				String.valueOf(SharedPrefsUtils.getParam(context,
						"web_trim_version"))));
		File trim_zip = new File(path_zip_trim);
		File trim_file = new File(path_file_trim);
		File work_zip = new File(path_zip_work);
		File work_file = new File(path_file_work);

		if (isFileTrim && v > 0) {// 如果下载的包里有网页更新包，就替换原有版本
			if (trim_zip.exists()) {
				if (work_zip.exists()) {
					// The old working directory is removed before the rename so the rename has no
					// existing target in its way.
					DeleteFolder.DeleteFile(work_zip);
				}
				// After the zip moves, web_version takes the staged version, so onWebResourcesErr
				// later unpacks with it.
				trim_zip.renameTo(work_zip);
				// 更新、保持版本号
				SharedPrefsUtils.setParam(context,"web_version", version);

			}

			if (trim_file.exists()) {
				if (work_file.exists()) {

					DeleteFolder.DeleteFile(work_file);
				}
				// Once the files are promoted, the flags record that only a working copy exists,
				// so a later start does not promote again.
				trim_file.renameTo(work_file);
				// 不存在trim,只存在work
				SharedPrefsUtils.setParam(context,"web_folderP_trim_exists",false);
				SharedPrefsUtils.setParam(context,"web_folderP_exists",true);
				// 初始化版本号
				JSONObject jsonObject = readFile(path_file_work+ "fileInfo.txt");
				// If the promoted fileInfo.txt is unreadable, web_version_code keeps its previous
				// value.
				if (jsonObject != null) {
					String webVersionCode_flie = jsonObject.optString("webVersionCode");
					MLog.i("webVersionCode_flie", webVersionCode_flie);
					if (TextUtils.isEmpty(webVersionCode_flie)) {
						webVersionCode_flie = "1";
					}
					SharedPrefsUtils.setParam(context, "web_version_code",
							webVersionCode_flie);
				}

			} else {
				// 如果只存在work文件
				if (work_file.exists()) {

					// When the development option is yes, the version code comes from the bundled
					// asset even though a working copy exists.
					if (SharedPrefsUtils.getParam(context,
							"develop_option_web_mobile_origin") == Mboolean.yes) {
						initWebVersionCode(null);
					} else {
						initWebVersionCode(path_file_work + "fileInfo.txt");
					}
					
				} else {// 既不存在Trim,也不存在Work，只有Assets安装包

					initWebVersionCode(null);
				}
			}

		} else {
			if (work_file.exists()) {
				if (SharedPrefsUtils.getParam(context,
						"develop_option_web_mobile_origin") == Mboolean.yes) {
					initWebVersionCode(null);
				} else {
					initWebVersionCode(path_file_work + "fileInfo.txt");
				}
			} else {// 没有Work,采用安装包版本
				initWebVersionCode(null);
			}

		}
	}

	/**
	 * Tries to rebuild the web files from the saved working zip. If that zip is missing or has the
	 * wrong size, it clears the staged files and posts a check_web event so new content can be
	 * fetched.
	 */
	public void onWebResourcesErr() {
		if (!isUnZipFolder) {
			isUnZipFolder = true;
			File fileZip = null;
			File dirFile = new File(path_zip_work);
			String fileZipPath = "";
			String unZipPath = path_file_trim;
			String version = (String) SharedPrefsUtils.getParam(context,
					"web_version");
			if (dirFile.exists() && dirFile.isDirectory()) {
				String[] children = dirFile.list();
				if (children.length > 0) {
					// Only the first entry of the working zip directory is used, which matches
					// downFile keeping one zip per download.
					fileZip = new File(dirFile, children[0]);
					fileZipPath = dirFile + File.separator + children[0];
				}
			}

			// The length must equal the web_size stored after the last verified download; a
			// different size takes the cleanup branch instead.
			int lastZipFileSize=(Integer) SharedPrefsUtils.getParam(context,"web_size");
			if (fileZip != null && !TextUtils.isEmpty(fileZipPath)
					&& fileZip.isFile() && fileZip.exists() && fileZip.length()==lastZipFileSize) {
					try {
						// The files are unpacked into the staging directory, so they take effect
						// through initWeb's promotion. The guard is cleared as soon as the thread
						// starts, not when extraction ends.
						UnZipFolder(fileZipPath, unZipPath, version);
						isUnZipFolder=false;
					} catch (Exception e) {
					}
			} else {
				// Marks the working files as absent and deletes the staging files before asking
				// listeners to check the web package again.
				SharedPrefsUtils.setParam(context, "web_folderP_exists", false);
				
				File file = new File(unZipPath);
				if (file.exists()) {
					DeleteFolder.DeleteFile(file);
				}
				isUnZipFolder = false;
				
				EventBus.getDefault().post(new SubEvent("check_web"), "check_web");
			}
		}

	}

}
