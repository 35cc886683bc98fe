/*
 * Application subclass whose public fields hold process-wide state that other classes can read and
 * write directly: device lists, per-serial agents, cache path names, flags and counters. onCreate
 * sets up startup in a fixed order: crash handler, agent and event-bus registration, path names
 * built from the app label, an upgrade check that resets stored credentials and developer
 * settings, usage statistics, and a request for a newer web package. Foreground and background are
 * tracked through activity resumes, screen-off broadcasts and memory trims. Each foreground start
 * opens an AppLiveInfo record, and the next background event packs it with getLogString into a
 * 4-byte-aligned binary frame and uploads it when the server's log flag allows. Event-bus tags
 * start and stop the pick service and its minute-tick keep-alive receiver, and two parallel lists
 * keep a stack of tagged activities.
 */
package com.fenletro.cloud;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.fenletro.cloud.bean.AppLiveInfo;
import com.fenletro.cloud.bean.DeveloperPage;
import com.fenletro.cloud.bean.Mboolean;
import com.fenletro.cloud.bean.McldLocalVideo;
import com.fenletro.cloud.bean.Settings;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.WebZipFile;
import com.fenletro.cloud.bean.mcld.mcld_cls_segs;
import com.fenletro.cloud.bean.mcld.mcld_ctx_log_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_update_info_get;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_devs;
import com.fenletro.cloud.bean.mcld.mcld_exdev;
import com.fenletro.cloud.bean.mcld.mcld_ret_log_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_update_info_get;
import com.fenletro.cloud.broadcast.ServiceKeepAliveReceiver;
import com.fenletro.cloud.utils.AppUtils;
import com.fenletro.cloud.utils.MCrashHandler;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class McldApp extends Application{

    public List<mcld_cls_segs> spliced_data_today;
    public List<mcld_cls_segs> event_data_shortest_total;

	public int mVoiceHighFreq;
	public int mVoiceLowFreq;
	public int mWfcv;
	public int home_page_index;
	public double timezone;
	public int timezone_min = 0;
	public int isrecord;
	public int mTransMode;
	public String problem;
	public DisplayMetrics mDisplayMetrics;
    public int mImageHeight;
	public long	 []mDatesExist;
	public WebPackage webPackage;
	public mcld_agent mAgent;
	public String mBroadcastAction;
	public boolean isGetting;
	public boolean isShow;
	public boolean isLoginByIP;
	public boolean isLoginBySerial;
	public Intent mPickIntent;
	public boolean isLoginBySsid;
	public boolean isOtherPlay;
	public boolean isNoticeShow;
	public boolean isLocalDevOperation;

    public static final int MIPCA_ERR_WHAT = 2222;



	/**
	 * Assigned in onCreate, so once the process has started, getInstance hands back the running
	 * Application object.
	 */
	private static McldApp instance;
	public static McldApp getInstance() {
		if(instance == null) {
			instance = new McldApp();
		}
		return instance;
	}
	/**
	 * Keeps one agent per serial number: the first call creates it, marks it as a local device and
	 * caches it in mcld_agentHashMap; later calls with the same sn return that same object.
	 */
	public mcld_agent getLocalAgent(String sn) {
		mcld_agent agent  = null;
		if (mcld_agentHashMap.containsKey(sn)) {
			agent  = mcld_agentHashMap.get(sn);
		} else {
			agent  = new mcld_agent(this);
			agent.mIsLocalDev = true;
			mcld_agentHashMap.put(sn,agent );
		}
		return agent ;
	}

    /**
     * 存储路径
     */
    public  String CACHE_PATH;
    /**
     * Each path below is a relative name under CACHE_PATH and is built in onCreate; until then
     * these fields are null.
     */
    public  String DEVICE_PATH;
    public  String LOCAL_VIDEO_INFO;
    public  String LOCAL_VIDEO;
    public  String LOCAL_BOX_VIDEO_INFO;
    public  String LOCAL_VIDEO_PICTURE;
    public  String LOCAL_VBOX_VIDEO_PICTURE;
    public  String LOCAL_BOX_VIDEO_PICTURE;
    public  String LOCAL_BOX_VIDEO;
    public  String LOCAL_VBOX_VIDEO_INFO;
    public  String LOCAL_VBOX_VIDEO;
    public  String LOCAL_DEV_INFO;
    public  String LOCAL_ADD_DEVICE_WEB_CODE;


	public boolean isLogining = false;
	public boolean isLogin = false;
	public boolean isEnterFirstTime = true;
	public  boolean iMmqCreated = false;
	public  boolean isFirstCreateFrag = true;
	public	String userName = "";

	public int notificationCount = 0;
	public String NOTIFICATION_URL = "";
	public String notificationAction = "";

	public mcld_devs mDevs = null; // 用户下的摄像机列表
	public Settings settings = new Settings();
	public Map<String, String> mPM25Map = new HashMap<String, String>();
	public Map<String, String> mBatteryPercent = new HashMap<String, String>();
	public Map<String,String > mIsUbxCam =new HashMap<String,String>();
	public Map<String,String > mPurifymode =new HashMap<String,String>();
	public Map<String,String > mWindSpeed =new HashMap<String,String>();
	public List<mcld_dev> mdevslist = new ArrayList<mcld_dev>();
	public List<mcld_dev> mLocalDevList = new ArrayList<mcld_dev>();
	public List<mcld_exdev> mexdevslist = new ArrayList<mcld_exdev>();
    public boolean mDevListForceRefresh = false;
	public boolean mDevListRefresh = false;
	public HashMap<String, String> alarmDeviceCountsMap = new HashMap<String, String>();
	public HashMap<Integer, McldAlarmMsg> messageMap = new HashMap<Integer, McldAlarmMsg>();

	public Bitmap mBitmap = null;

	public boolean mDisableAutoLogin = false;

	public boolean mWizardAddDev = false;
	public boolean mWizardChangePass = false;
	public boolean mWizardConfigWifi = false;
	public boolean mIsUserPwdModified = false;



	public List<McldLocalVideo> mDownlaodingList = new ArrayList<>();


	public ArrayList<String> NotsameNameList = new ArrayList<String>();
	public ArrayList<String> NotsameSceneList = new ArrayList<String>();
	public ArrayList<mcld_dev> hasexdevNameList = new ArrayList<mcld_dev>();
	public HashMap<String,Boolean> playdevs = new HashMap<>();
	public HashMap<String,Boolean> Localplaydevs = new HashMap<>();
	public String scene = null;



	public Map<String, Long> mDevHistoryLastWatchedTime = new HashMap<String, Long>();
	public Map<String, Long> mDevLastAlertTime = new HashMap<String, Long>();

	public Boolean mExitAppManual = true;
	public Boolean isshow = true;
    public Boolean isDebug = true;
    public Boolean showexdev = false;

    public boolean mSmartWifiCfg = false;
	public boolean mSmartQr = false;
    public boolean mSmartVi = false;
    public String wfcnr= "";//wifi信号波动范围
    public String sncf = "";//密码准确率值
    public String sncv = "";//固件版本准确率值
	/**
	 * Runs once per process before any activity; the steps are ordered so that later ones can read
	 * what earlier ones stored (version name before the upgrade check, paths before
	 * webPackage.init).
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so any code reached through getInstance during the rest of startup gets this
		// object.
		instance = this;
        // The log file name must be set before the first MLog call so that call goes to the right
        // file.
        MLog.setSaveFileName(getPackageName());
		MLog.i("Application-onCreate--->");
		//程序异常捕获
		MCrashHandler crashHandler = MCrashHandler.getInstance();
		crashHandler.setCustomCrashHanler(getApplicationContext());
        //每次启动时清除setParam保持有效期信息
        SharedPrefsUtils.clearCache(this);
		mAgent = new mcld_agent(this);
        mDevs = new mcld_devs();
		// Registration is what makes the @Subscriber methods below (startPickService,
		// stopPickService, exitAppRecycle) receive their tagged events.
		EventBus.getDefault().register(this);
		mBroadcastAction = this.getPackageName() + ".IPC_PICK_CALLBACK";
        // Built from the app label, upper-cased with spaces removed; a label "Home Cam" gives
        // "HOMECAM", so CACHE_PATH is "HOMECAM_CACHE_IMAGE" and DEVICE_PATH is
        // "HOMECAM_CACHE_IMAGE/HOMECAM_DEVICE_IMAGE".
        String pakageName = getApplicationName().toUpperCase().replace(" ", "");
        CACHE_PATH = getApplicationName().toUpperCase().replace(" ", "")+ "_CACHE_IMAGE";
        DEVICE_PATH = CACHE_PATH+File.separator+pakageName+ "_DEVICE_IMAGE";
        LOCAL_VIDEO_INFO = CACHE_PATH+File.separator+pakageName +  "_VIDEO_INFO";
        LOCAL_VIDEO = CACHE_PATH+File.separator+pakageName +  "_VIDEO";
		LOCAL_BOX_VIDEO_INFO = CACHE_PATH+File.separator+pakageName +  "_BOX_VIDEO_INFO";
		LOCAL_VIDEO_PICTURE = CACHE_PATH+File.separator+pakageName +  "_VIDEO_PICTURE";
		LOCAL_VBOX_VIDEO_PICTURE = CACHE_PATH+File.separator+pakageName +  "_VBOX_VIDEO_PICTURE";
		LOCAL_BOX_VIDEO_PICTURE = CACHE_PATH+File.separator+pakageName +  "_BOX_VIDEO_PICTURE";
		LOCAL_BOX_VIDEO = CACHE_PATH+File.separator+pakageName +  "_BOX_VIDEO";
		LOCAL_VBOX_VIDEO_INFO = CACHE_PATH + File.separator + pakageName + "_VBOX_VIDEO_INFO";
		LOCAL_VBOX_VIDEO = CACHE_PATH + File.separator + pakageName + "_VBOX_VIDEO";
		LOCAL_DEV_INFO = CACHE_PATH + File.separator + pakageName + "_LOCAL_DEV_INFO";
		LOCAL_ADD_DEVICE_WEB_CODE = CACHE_PATH + File.separator + pakageName + "_LOCAL_ADD_DEVICE_WEB_CODE";
		// mSaveDirPath starts as null, so on a normal start it becomes the internal files
		// directory path.
		mSaveDirPathInternal = getFilesDir();
		if (mSaveDirPath == null) {
			mSaveDirPath = mSaveDirPathInternal.getPath();
		}
		SharedPrefsUtil.initialize_cache(this);

		PackageManager pm = getPackageManager();
		// If the package lookup fails, mVersionName keeps its initial empty string, and the
		// upgrade check below then compares against "".
		try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            mVersionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

        //判断是否是第一次更新
        String save_versionName = (String) SharedPrefsUtils.getParam(this, "app_version_name");
        // Runs on first install or whenever the stored version differs: it drops the saved "pass"
        // and "key_encrypted" entries, resets developer settings and deletes old logs, then stores
        // the new version so the next start takes the else branch.
        if (TextUtils.isEmpty(save_versionName) || !save_versionName.equals(mVersionName)) {
            isUpdateFeature = true;
            SharedPrefsUtils.remove(this, "pass");
			SharedPrefsUtil.remove(this, "key_encrypted");
            DeveloperPage.getInstance().resetParam(this);
            //第一次进入新版本，保存的是旧版本的log，先删除
            MLog.deleteLogFile();
            //每次程序更新时，保存新的版本code
            SharedPrefsUtils.setParam(this, "app_version_name", mVersionName);
        } else {
            //非首次更新，正常使用
			DeveloperPage.getInstance().initDeveloperSetting(this);
        }
		AgentUtils.setGetServerParam(this);

        //记录程序使用状态，以便适时调出“评分”弹窗
        recordApplicationUseState();
        // Must follow the upgrade check, because it reads the server log flag that other startup
        // steps may have stored.
        whetherOpenUpload();
		//控制测试版本打印日志
        if (mVersionName !=null && mVersionName.contains("debug")) {
            MLog.isOpenLog = true;
        } else {
			// Outside versions whose name contains "debug", isDebug stays true only when the
			// stored option is the Mboolean.yes object; the comparison is by reference.
			Object object = SharedPrefsUtils.getParam(this, "develop_option_web_debug");
			if (object != Mboolean.yes) {
				isDebug = false;
			}
        }
		//初始化web操作类
		webPackage = WebPackage.getInstance();
		// The web package is rooted at LOCAL_ADD_DEVICE_WEB_CODE, so this call depends on the
		// paths built above.
		webPackage.init(this, LOCAL_ADD_DEVICE_WEB_CODE);
		webPackage.initWeb();
        webPackage.initWebVersion();
		// Asks the server for the web package; a newer one is downloaded and is used from the next start (initWeb).
		mcld_ctx_update_info_get web = new mcld_ctx_update_info_get();
		web.type = "web";
		// The currently stored web version is sent, so the server can tell whether a newer package
		// exists.
		web.version = (String) SharedPrefsUtils.getParam(this, "web_version");
		web.handler = new Handler() {
			public void handleMessage(Message msg) {
				mcld_ret_update_info_get ret = (mcld_ret_update_info_get) msg.obj;
				// Only a reply with a null result and a version different from the stored one
				// starts a download; errors and equal versions do nothing.
				if (ret.result == null && !ret.version.equals(SharedPrefsUtils.getParam(McldApp.this, "web_version")))
					webPackage.downFile(ret.url, new WebZipFile(ret.fileSize, ret.checkSum, ret.version));
			}
		};
		// The request goes out through the shared agent, and its reply comes back on the handler
		// above on the main thread.
		mAgent.getUpdateInfo(web);
        listenForForeground();
        listenForScreenTurningOff();
        //统计launch次数
        collectAppLiveLog();
	}

    /**
     * Starts true so that the first activity resume counts as coming to the foreground and opens a
     * usage record.
     */
    private boolean isBackground = true;
    /**
     * Activity lifecycle callbacks exist only from API level 14, hence the guard; on older systems
     * no foreground event is ever raised.
     */
    private void listenForForeground() {
        if (Build.VERSION.SDK_INT >= 14) {
            registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity activity) {
                    // Only the transition matters: later resumes while already in the foreground
                    // do not open a new record.
                    if (isBackground) {
                        isBackground = false;
                        notifyForeground();
                    }
                }

                @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
                @Override public void onActivityStarted(Activity activity) {}
                @Override public void onActivityPaused(Activity activity) {}
                @Override public void onActivityStopped(Activity activity) {}
                @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState){}
                @Override public void onActivityDestroyed(Activity activity) {}
            });
        }
    }

    /**
     * The receiver is created and registered here and is not kept in a field, so it stays
     * registered for the life of the process.
     */
    private void listenForScreenTurningOff() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        BroadcastReceiver mScreenOffReceiver;
        mScreenOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Screen-off counts as going to the background even if an activity is still
                // resumed, so turning the screen back on starts a new active period.
                isBackground = true;
                notifyBackground();
            }
        };
        registerReceiver(mScreenOffReceiver, intentFilter);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN is sent when all of the app's UI is no longer visible, which marks
        // the move to the background.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            isBackground = true;
            notifyBackground();
        }
    }

    /**
     * Opens a new AppLiveInfo record for one active period and enables saving it; notifyBackground
     * closes and uploads that record.
     */
    private void notifyForeground() {
        MLog.e("AAAAAA","AAA-notifyForeground");
        AppLogCollect.needSaveLive = true;
        AppLogCollect.getInstance().setContext(this, (String) SharedPrefsUtils.getParam(this, "user"),
				(String) SharedPrefsUtils.getParam(this, "lid"), (String) SharedPrefsUtils.getParam(this, "web_version"));
        AppLogCollect.getInstance().appLiveInfo = new AppLiveInfo();
        // Reads the counters that collectAppLiveLog stored at startup; both are cast to Long, so
        // the stored values must be longs.
        AppLogCollect.getInstance().appLiveInfo.runTimes = (Long) SharedPrefsUtils.getParam(this, "app_runtime");
        AppLogCollect.getInstance().appLiveInfo.runStart = (Long) SharedPrefsUtils.getParam(this, "start_app_time");
        // Active periods are measured in whole seconds since the epoch, matching start_app_time.
        AppLogCollect.getInstance().appLiveInfo.activeStart = System.currentTimeMillis()/1000;
		// Counts this foreground entry; collectAppLiveLog resets the count to 0 on each start.
		SharedPrefsUtils.setParamAddOneTypeLong(this, "active_times");
    }

    /**
     * Does nothing unless a foreground record is open and not yet uploaded, so repeated background
     * events send at most one log per active period.
     */
    private void notifyBackground() {
		MLog.e("AAAAAA","AAA-notifyBackground");
        if (AppLogCollect.needSaveLive && AppLogCollect.getInstance().appLiveInfo != null) {
            AppLogCollect.getInstance().appLiveInfo.runTimes = (Long) SharedPrefsUtils.getParam(this, "app_runtime");
			// Duration in seconds: a record opened at 1000 and closed at 1090 gives activeDuration
			// 90.
			AppLogCollect.getInstance().appLiveInfo.activeDuration = System.currentTimeMillis() / 1000 - AppLogCollect.getInstance().appLiveInfo.activeStart;
            AppLogCollect.getInstance().appLiveInfo.activeTimes = (Long) SharedPrefsUtils.getParam(this, "active_times");
			/**
			 * 服务器开启log_app_run或all时才上传运行日志
			 */
			MLog.e("DDDDDD","DDDD-->"+SharedPrefsUtils.getParam(getApplicationContext(),"getserver_f_log"));
			// Upload happens only when the server log flag names "log_app_run" or "all"; otherwise
			// the record stays open and needSaveLive stays true.
			if (!SharedPrefsUtils.getParam(getApplicationContext(),"getserver_f_log").toString().contains("log_app_run") && !SharedPrefsUtils.getParam(getApplicationContext(),"getserver_f_log").toString().contains("all")) {
				return;
			}
			mcld_ctx_log_set ctx  = new mcld_ctx_log_set();
			// Logs are grouped per stored user name under the "log.android." prefix.
			ctx.group = "log.android." + SharedPrefsUtils.getParam(getApplicationContext(), "user").toString();
			ctx.handler = uploadLogHandler;
			// The payload is the binary frame built by getLogString for the open AppLiveInfo
			// record.
			ctx.datas = getLogString("app_start_log");
			mAgent.log_set(ctx);
        }
    }

    /**
     * Handles the server reply to the run-log upload sent from notifyBackground.
     */
    public Handler uploadLogHandler = new Handler(){
		public void handleMessage(Message msg){
			mcld_ret_log_set ret = (mcld_ret_log_set)(msg.obj);
			//判断后台的返回值（待定）
			String dataResult = ret.result;
			// A null or empty result is what counts as success here; any other result is only left
			// unlogged.
			if (null == dataResult || "".equals(dataResult)){
				MLog.e("DATA","LOG DATA UPLOAD RESULT_SUCCESS");
			}
			//清空计数值
			AppLogCollect.needSaveLive = false;
			// The flag and the record are cleared whatever the result, so a later background event
			// uploads nothing until notifyForeground opens a new record.
			AppLogCollect.getInstance().appLiveInfo = null;
		}
	};

	/**
	 * get-background-mark
	 */
    public boolean isBackground() {
        return isBackground;
    }

    //---------统计-----------
	public void collectAppLiveLog(){
		// Called once per process start: it increments the run counter, records the start time in
		// seconds and resets the active-period count that notifyForeground increments.
		SharedPrefsUtils.setParamAddOneTypeLong(this, "app_runtime");
		long startTime = System.currentTimeMillis()/1000;
		SharedPrefsUtils.setParam(this, "start_app_time", startTime);
		SharedPrefsUtils.setParam(this, "active_times", 0L);
	}

	/**
	 * init service keep alive receiver
	 */
	ServiceKeepAliveReceiver serviceKeepAliveReceiver;
	public void registerServiceKeepAliveReceiver() {
		// Unregistering first guarantees that at most one keep-alive receiver is registered, even
		// after repeated calls.
		unRegisterServiceKeepAliveReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// ACTION_TIME_TICK is sent once a minute and can only be received by a receiver registered
		// at run time, so this receiver must be registered here rather than in the manifest.
		intentFilter.addAction(Intent.ACTION_TIME_TICK);
		serviceKeepAliveReceiver = new ServiceKeepAliveReceiver();
		registerReceiver(serviceKeepAliveReceiver, intentFilter);
	}

	/**
	 * unregister service keep alive receiver
	 */
	public void unRegisterServiceKeepAliveReceiver() {
		// Safe to call when nothing is registered; clearing the field lets the register method
		// tell a later registration apart.
		if (serviceKeepAliveReceiver != null) {
			unregisterReceiver(serviceKeepAliveReceiver);
			serviceKeepAliveReceiver = null;
		}
	}

	/**
	 * Restarts the pick service: a running instance is stopped first, which also removes the
	 * keep-alive receiver, then the service is started again. The event must not be null, because
	 * its message is read.
	 */
	@Subscriber(tag = "startPickService")
	private void startPickService(SubEvent subEvent) {
		if (AppUtils.containsService(this, PickService.class.getName())) {
			stopPickService(null);
		}
		mPickIntent = new Intent(getString(MResource.getStringIdByName(this, "mcs_action_pick_start")));
		// Setting the package turns the action intent into an explicit one, which Android requires
		// for starting services from API level 21.
		mPickIntent.setPackage(getPackageName());
		startService(mPickIntent);
		//reduce in_intentFilter  broadcast interface
		if ("not keepAlive".equals(subEvent.getMsg())) {
            return;
        }
		// Any message other than "not keepAlive" also registers the minute-tick keep-alive
		// receiver.
		registerServiceKeepAliveReceiver();
	}

	/**
	 * Accepts a null event, as the internal callers pass. The service is stopped only if it was
	 * started through mPickIntent, and iMmqCreated is cleared with it.
	 */
	@Subscriber(tag = "stopPickService")
	public void stopPickService(SubEvent subEvent) {
		unRegisterServiceKeepAliveReceiver();
		if(mPickIntent != null){
			MLog.e("PickService stop");
			stopService(mPickIntent);
			iMmqCreated = false;
		}
	}

	/**
	 * 退出应用时停止pickService
	 */
	@Subscriber(tag = "exit_handle")
	private void exitAppRecycle(SubEvent subEvent) {
		// Leaving the app also removes the keep-alive receiver, because stopPickService
		// unregisters it.
		stopPickService(null);
	}

	//----------------定义pickService初始化参数路径---------------------------------------
	String mSaveDirPath = null;//定义pickService初始化参数路径--getSDCardFilePath
	/**
	 * The internal files directory, assigned in onCreate and used as the default for mSaveDirPath.
	 */
	File mSaveDirPathInternal = null;//内存
	File mSaveDirPathExternal = null;//sd卡
	/**
	 * True for the process start that follows an install or version change, as set by the check in
	 * onCreate.
	 */
	public boolean isUpdateFeature = false;
	public String mVersionName = "";
	/**
	 * Kept in step with sameActivityList: index i in one list belongs to index i in the other, and
	 * every method below adds or removes pairs together.
	 */
	private ArrayList<String> sameActivityTagList = new ArrayList<>();
	private ArrayList<Activity> sameActivityList = new ArrayList<>();

	/**
	 * store key-value
	 */
	public void SetParam(String key, Object value) {
		  // Stores through SharedPrefsUtil, a different store from the SharedPrefsUtils calls used
		  // elsewhere in this class; GetParam reads from the same store.
		  SharedPrefsUtil.setParam(this, key, value);
	}

	public Object GetParam(String key) {
		return SharedPrefsUtil.GetParam(this, key);
	}

	//判断是否有网络
	public Boolean checkNetworkStatus(){
		return AppUtils.checkNetworkStatus(this);
	}
	//判断网络是否为wifi
	public Boolean checkNetworkIsWifi(){
		return AppUtils.checkNetworkIsWifi(this);
	}
	//app 名称
	public String getApplicationName(){
		// Reads the label from the package's ApplicationInfo; onCreate uses it to derive the cache
		// path names.
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		String applicationName =
				(String) packageManager.getApplicationLabel(applicationInfo);
		return applicationName;
	}

	//获取当前时间毫秒数
	//得到当前时间相减，例如2天  getTime()作用是返回自称为时间纪元的 1970 年 1 月 1 日 00:00:00.000 GMT此后的毫秒数
	public void recordApplicationUseState(){
        // A stored start_use_time of 0 is taken to mean first use, so both times are set to now;
        // on every later start only the recent time moves and the reminder conditions are checked.
        Object time = SharedPrefsUtils.getParam(this, "start_use_time");
		if ((Long) time == 0L) {
			Date date=new Date();
			long time1 = date.getTime();
			SharedPrefsUtils.setParam(this, "start_use_time", time1);
			SharedPrefsUtils.setParam(this, "recently_use_time", time1);// 最近一次使用时间
		} else {
			Date date= new Date();
			long time1 = date.getTime();
			SharedPrefsUtils.setParam(this, "recently_use_time", time1);
			//-----------------------------第一次弹窗判断----------------------------------
			if (!(Boolean) SharedPrefsUtils.getParam(this, "already_remind") && (time1 - (Long) SharedPrefsUtils.getParam(this, "start_use_time")) >= 15*24*3600*1000 && calculateAllProbability()) {
				// First reminder: not yet reminded, at least 15 days since first use
				// (1,296,000,000 ms, which still fits in an int), and every success rate at least
				// 0.95.
				SharedPrefsUtils.setParam(this, "have_condition_to_remind", true);
			//-----------------------------第二次以上弹窗判断,约30天提示一次----------------------------------
			} else if ((Boolean) SharedPrefsUtils.getParam(this, "already_remind") && (time1 - (Long) SharedPrefsUtils.getParam(this, "remind_time")) >= 30L*24*3600*1000 && calculateAllProbability()) {
				// Later reminders come every 30 days after remind_time; the 30L keeps the product
				// in long arithmetic, because 2,592,000,000 ms would overflow an int. This method
				// only ever sets the flag to true.
				SharedPrefsUtils.setParam(this, "have_condition_to_remind", true);
            }
		}
	}

	/**
	 * Computes six success rates of the form succ / (succ + fail), one for each tracked operation,
	 * and returns true only when every rate is at least 0.95. An operation with no attempts counts
	 * as rate 1, so untried features never block the result.
	 */
	public boolean calculateAllProbability() {
		//-----------------------------登录接口成功率----------------------------------
		float probability1;
		float loginSuccTemp = (float) SharedPrefsUtils.getParam(this, "login_succ_time");// 分子
		float loginTotalTemp = loginSuccTemp + (float) SharedPrefsUtils.getParam(this, "login_fail_time");// 分母
		// Guards against 0/0: with no logins recorded the rate is taken as 1 instead of NaN.
		if (loginTotalTemp != 0) {
			probability1 = (float) SharedPrefsUtils.getParam(this, "login_succ_time") / ((float) SharedPrefsUtils.getParam(this, "login_succ_time") + (float) SharedPrefsUtils.getParam(this, "login_fail_time"));
			MLog.e("RESULT_SUCCESS-probability1-->" + probability1);
		} else {
			probability1 = 1;
			MLog.e("NO-OPTION-probability1-->" + probability1);
		}

		//-----------------------------设备列表刷新接口成功率----------------------------------
		float probability2;
		float devlistSucc = (float) SharedPrefsUtils.getParam(this, "devlist_refresh_succ_time");
		float devlistFail = (float) SharedPrefsUtils.getParam(this, "devlist_refresh_fail_time");// 分母
		if (devlistSucc + devlistFail != 0) {
			probability2 = (float) SharedPrefsUtils.getParam(this, "devlist_refresh_succ_time") / ((float) SharedPrefsUtils.getParam(this, "devlist_refresh_succ_time") + (float) SharedPrefsUtils.getParam(this, "devlist_refresh_fail_time"));
			MLog.e("RESULT_SUCCESS-probability2-->" + probability2);
		} else {
			probability2 = 1;
			MLog.e("NO-OPTION-probability2-->" + probability2);
		}

		//-----------------------------播放接口成功率----------------------------------
		float probability3;
		float playSucc = (float) SharedPrefsUtils.getParam(this, "play_succ_time");
		float playFail = (float) SharedPrefsUtils.getParam(this, "play_fail_time");// 分母
		if (playSucc + playFail != 0) {
			probability3 = (float) SharedPrefsUtils.getParam(this, "play_succ_time") / ((float) SharedPrefsUtils.getParam(this, "play_succ_time") + (float) SharedPrefsUtils.getParam(this, "play_fail_time"));
			MLog.e("RESULT_SUCCESS-probability3-->" + probability3);
		} else {
			probability3 = 1;
			MLog.e("NO-OPTION-probability3-->" + probability3);
		}

		//-----------------------------抓拍接口成功率----------------------------------
		float probability4;
		float snapsSucc = (float) SharedPrefsUtils.getParam(this, "snaps_succ_time");
		float snapsFail = (float) SharedPrefsUtils.getParam(this, "snaps_fail_time");// 分母
		if (snapsSucc + snapsFail != 0) {
			probability4 = (float) SharedPrefsUtils.getParam(this, "snaps_succ_time") / ((float) SharedPrefsUtils.getParam(this, "snaps_succ_time") + (float) SharedPrefsUtils.getParam(this, "snaps_fail_time"));
			MLog.e("RESULT_SUCCESS-probability4-->" + probability4);
		} else {
			probability4 = 1;
			MLog.e("NO-OPTION-probability4-->" + probability4);
		}

		//-----------------------------录像回看接口成功率----------------------------------
		float probability5;
		float replaySucc = (float) SharedPrefsUtils.getParam(this, "replay_succ_time");
		float replayFail = (float) SharedPrefsUtils.getParam(this, "replay_fail_time");// 分母
		if (replaySucc + replayFail != 0) {
			probability5 = (float) SharedPrefsUtils.getParam(this, "replay_succ_time") / ((float) SharedPrefsUtils.getParam(this, "replay_succ_time") + (float) SharedPrefsUtils.getParam(this, "replay_fail_time"));
			MLog.e("RESULT_SUCCESS-probability5-->" + probability5);
		} else {
			probability5 = 1;
			MLog.e("NO-OPTION-probability5-->" + probability5);
		}
		//-----------------------------添加摄像机接口成功率----------------------------------
		float probability6;
		float devAddSucc = (float) SharedPrefsUtils.getParam(this, "dev_add_succ_time");// 分子
		float devAddFail = (float) SharedPrefsUtils.getParam(this, "dev_add_fail_time");// 分母
		if (devAddSucc + devAddFail != 0) {
			probability6 = (float) SharedPrefsUtils.getParam(this, "dev_add_succ_time") / ((float) SharedPrefsUtils.getParam(this, "dev_add_succ_time") + (float) SharedPrefsUtils.getParam(this, "dev_add_fail_time"));
			MLog.e("RESULT_SUCCESS-probability6-->" + probability6);
		} else {
			probability6 = 1;
			MLog.e("NO-OPTION-probability6-->" + probability6);
		}
		// Example: 99 successes and 1 failure give 0.99 and pass, while 9 and 1 give 0.9 and fail
		// the whole check.
		return probability1 >= 0.95 && probability2 >= 0.95 && probability3 >= 0.95 && probability4 >= 0.95 && probability5 >= 0.95 && probability6 >= 0.95;
	}

	/**
	 * 添加activity到列表--mode
	 */
	public void addSameActivity(@NonNull String tag, @NonNull Activity activity) {
		// Empty tags and null activities are ignored, so both lists always grow together.
		if (!TextUtils.isEmpty(tag) && activity != null){
			sameActivityList.add(activity);
			sameActivityTagList.add(tag);
		}
	}

	/**
	 * 打开指定activity（记忆功能）
	 */
	public void openSameActivity(@NonNull String tag) {
		// Brings back the first entry whose tag matches and finishes every entry after it. With
		// tags [A, B, C], opening B finishes C and leaves [A, B]; if no tag matches, nothing is
		// removed.
		boolean isOpen = false;
		for (int i = 0; i<sameActivityTagList.size();i++){
			String key_tag = sameActivityTagList.get(i);
			//打开之后，關閉之後所有的activity
			if (isOpen){
				// Every entry after the match is finished and removed from both lists.
				sameActivityList.get(i).finish();
				sameActivityList.remove(i);
				sameActivityTagList.remove(i);
				// Stepping i back keeps the loop on the element that shifted into this index after
				// the removal.
				i--;
			} else {
				if (key_tag.equals(tag)){
					Activity activity = sameActivityList.get(i);
					if (activity != null){
						// The matched activity stays in the lists; only its onAttachedToWindow
						// hook is invoked.
						activity.onAttachedToWindow();
					}
					isOpen = true;
				}
			}
		}
		System.gc();
	}

	/**
	 * 后退：关闭列表中最后一个activity
	 */
	public void backSameActivity() {
		// Pops the last pair: the newest activity is finished and removed together with its tag;
		// with empty lists it does nothing.
		if (sameActivityList.size()>0 && sameActivityTagList.size()>0){
			int index = sameActivityList.size()-1;
			if (index>=0 && sameActivityList.size()>index){
				sameActivityList.get(index).finish();
				sameActivityList.remove(index);
			}
			index = sameActivityTagList.size()-1;
			if (index>=0&& sameActivityTagList.size()>index){
				sameActivityTagList.remove(index);
			}
		}
	}


	/**
	 * 退出所有--mode
	 */
	public void exitAllSameActivity() {
		// Finishes every tracked activity, then empties both lists so later calls start from an
		// empty stack.
		for (Activity activity : sameActivityList)
			activity.finish();
		sameActivityTagList.clear();
        sameActivityList.clear();
		System.gc();
	}

	public boolean isSkipApp = false;
	public boolean isTroubleShoot = false;

	/**
	 * 是否反馈log
	 */
	public void whetherOpenUpload() {
		// If the server has sent no log flag, all three saving and input options are turned off;
		// otherwise only the plain save option is turned off.
		if (TextUtils.isEmpty((String) SharedPrefsUtils.getParam(this,"getserver_f_log"))) {
			SharedPrefsUtils.setParam(this,"develop_option_loginput", Mboolean.no);
			SharedPrefsUtils.setParam(this,"develop_option_logsave", Mboolean.no);
			SharedPrefsUtils.setParam(this,"develop_option_logsaveall", Mboolean.no);
		} else {
			SharedPrefsUtils.setParam(this, "develop_option_logsave", Mboolean.no);
		}
	}

	/**
	 * Returns the first local device whose serial matches, or null when none does.
	 */
	public mcld_dev getLocalDevBySerialNumber(String sn){
		mcld_dev localDev=null;
		for(mcld_dev tempDev:mLocalDevList){
			if(tempDev.sn.equals(sn)){
				localDev = tempDev;
				break;
			}
		}
		return localDev;
	}

	public mcld_dev getDevBySerialNumber(String sn){
		mcld_dev dev=null;
		for(int i =0;i<mAgent.Lists.size();i++){
			// Entries without a device are skipped; the first match is returned, or null when no
			// entry matches.
			if(mAgent.Lists.get(i).dev!=null&&mAgent.Lists.get(i).dev.sn.equals(sn)){
				dev = mAgent.Lists.get(i).dev;
				break;
			}
		}
		return dev;
	}

	/**
	 * Cache of per-serial agents filled by getLocalAgent.
	 */
	public HashMap<String, mcld_agent> mcld_agentHashMap = new HashMap<String, mcld_agent>();

	/**
	 * 获取log数据
	 */
	public String getLogString(String logType) {
		// Builds the upload frame for one log type: 4 bytes of big-endian total length, 4 bytes
		// "json", one byte each for type length, type padding, data padding and a zero, then the
		// type name and the data, each padded to a multiple of 4. The frame is returned as a
		// string.
		String dataType = "json";
		String logTypeName = "";
		String logDate = "";
		// Each branch needs both a known type and an open record in AppLogCollect; otherwise an
		// empty string is returned and nothing is built.
		if (logType.equals("app_start_log") && AppLogCollect.getInstance().appLiveInfo != null) {
			logTypeName = "log_app_run";
			logDate = AppLogCollect.getInstance().getLiveLogString(AppLogCollect.getInstance().appLiveInfo);
			MLog.e("LiveLogDate-->" + logDate);
		} else if (logType.equals("login_log") && AppLogCollect.getInstance().loginInfo != null) {
			logTypeName = "log_app_login";
			logDate = AppLogCollect.getInstance().getLoginLogString(AppLogCollect.getInstance().loginInfo);
			MLog.e("LoginLogDate-->" + logDate);
		} else if (logType.equals("play_log") && AppLogCollect.getInstance().playInfo != null) {
			logTypeName = "log_app_play";
			logDate = AppLogCollect.getInstance().getPlayLogString(AppLogCollect.getInstance().playInfo);
			MLog.e("PlayLogDate-->" + logDate);
		} else if (logType.equals("add_device_log") && AppLogCollect.getInstance().addDevInfo != null) {
			logTypeName = "log_app_add_dev";
			logDate = AppLogCollect.getInstance().getAddDeviceLogString(AppLogCollect.getInstance().addDevInfo);
			MLog.e("AddDevLogDate-->" + logDate);
		} else {
			return "";
		}
		int reased = 0;
		// Type padding: "log_app_run" has 11 chars, 11 % 4 = 3, so reased = 1; "log_app_play" has
		// 12 chars, so reased = 0.
		int tempTypeLen = logTypeName.length() % 4;//获取logName最后对齐差值
		if (4-tempTypeLen != 4) {
			reased = 4-tempTypeLen;
		}
		// Example: 50 data bytes give 50 % 4 = 2, so 2 padding chars and dataLen = 52.
		int logDateByteLen = logDate.getBytes(Charset.forName("UTF-8")).length;
		int tempDataLen = logDateByteLen % 4;//获取logData最后对齐差值
		if (4-tempDataLen == 4) {
			tempDataLen = 0;
		} else {
			tempDataLen = 4-tempDataLen;
		}
		// The data length is counted in UTF-8 bytes, as copied below; the type names are ASCII,
		// so their char count equals their byte count.
		int typeLen = logTypeName.length();
		int dataLen = logDateByteLen+tempDataLen;
		if (4-tempDataLen == 4) {
			dataLen = logDateByteLen;
		}
		// reased is always 0 to 3, so the second formula, which adds the type padding, is the one
		// that takes effect. For "log_app_run" with 50 data bytes: 12 + 11 + 1 + 52 = 76.
		int totalLen = 4+4+4+typeLen+dataLen;
		if (reased != 4) {
			totalLen = 4+4+4+logTypeName.length()+reased+dataLen;
		}
		//最后根据4字节对齐规则拼接logDate（不足4位补0）
		for (int k = 0;k<tempDataLen;k++) {
			// The data is padded with ASCII '0' characters, one byte each, so its UTF-8 length
			// becomes dataLen, which the copy below relies on.
			logDate = logDate+"0";
		}
		// The frame is sized exactly from totalLen; the copies below must fill offsets 0 to
		// totalLen - 1 without overrunning.
		byte[] finalArrayByteArr = new byte[totalLen];
		//先把totalLen已字节数组形式转入finalArrayByteArr中
		byte[] totalLenByteArr = int2Bytes2HexByteArr(totalLen);
		System.arraycopy(totalLenByteArr,0,finalArrayByteArr,0,4);
		MLog.e("DATA","totalLenHexByteArr-->"+Arrays.toString(totalLenByteArr));
		//再把json已字节数组形式转入finalArrayByteArr中
		byte[] dataTypeByteArr = new byte[0];;
		try {
			dataTypeByteArr = dataType.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// "json" is already 4 bytes, so no padding is added and the copy fills offsets 4 to 7
		// exactly.
		byte[] dataTypeHexByteArr = byteArr2HexbyteArr(dataTypeByteArr);
		System.arraycopy(dataTypeHexByteArr,0,finalArrayByteArr,4,4);
		MLog.e("DATA","jsonHexByteArray-->"+Arrays.toString(dataTypeHexByteArr));
		//再把typeLen已字节数组形式转入finalArrayByteArr中，既在第8个字节
		byte typeLenByteArr = int2HexByte(typeLen);
		// Byte 8 holds the type name length (11 for "log_app_run"); int2HexByte keeps values up to
		// 255 unchanged.
		finalArrayByteArr[8] = typeLenByteArr;
		MLog.e("DATA","typeLenHexByte-->"+finalArrayByteArr[8]);
		//再把reased已字节数组形式转入finalArrayByteArr中，既在第9个字节
		byte reasedByteArr = int2HexByte(reased);
		// Byte 9 holds the type padding and byte 10 the data padding, so a reader can strip both.
		finalArrayByteArr[9] = reasedByteArr;
		MLog.e("DATA","typePaddingLenHexByte-->"+finalArrayByteArr[9]);
		//再把tempDataLen已字节数组形式转入finalArrayByteArr中，既在第10个字节
		byte tempByteArr = int2HexByte(tempDataLen);
		finalArrayByteArr[10] = tempByteArr;
		MLog.e("DATA","dataPaddingLenHexByte-->"+finalArrayByteArr[10]);
		//保留字节0，既在第11个字节
		byte byteArr = Integer.valueOf("00", 16).byteValue();
		// Byte 11 is a reserved zero, which ends the 12-byte header.
		finalArrayByteArr[11] = byteArr;
		MLog.e("DATA","reasedHexByte-->"+finalArrayByteArr[11]);
		//再把logTypeName已字节数组形式转入finalArrayByteArr中，既在第12个字节起
		byte[] logTypeNameByteArr = new byte[0];;
		try {
			logTypeNameByteArr = logTypeName.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] logTypeNameHexByteArr = byteArr2HexbyteArr(logTypeNameByteArr);
		// The helper pads the type name with zero bytes to a multiple of 4, so the data starts at
		// 12 plus the padded type length (12 + 12 = 24 for "log_app_run").
		System.arraycopy(logTypeNameHexByteArr,0,finalArrayByteArr,12,logTypeNameHexByteArr.length);
		MLog.e("DATA","typeHexByteArr-->"+Arrays.toString(logTypeNameHexByteArr));
		//再把logDate已字节数组形式转入finalArrayByteArr中，既在第12+logTypeNameHexByteArr.length个字节后
		byte[] StringByteArrByte = new byte[0];
		try {
			StringByteArrByte = logDate.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] StringByteArrHexByteArr = byteArr2HexbyteArr(StringByteArrByte);
		// Exactly dataLen bytes are copied; the data was padded to a multiple of 4 above, so the
		// helper adds no more padding here.
		System.arraycopy(StringByteArrHexByteArr,0,finalArrayByteArr,12+logTypeNameHexByteArr.length,dataLen);
		//最后再把此byte[]转换成String字符串输出
		MLog.e("DATA","finalArrayByteArr-->"+Arrays.toString(finalArrayByteArr));
		MLog.e("DATA","finalArrayByteArrLength-->"+finalArrayByteArr.length);
		String totalLenStringArr = "";
		try {
			// ISO-8859-1 maps each byte to one char from 0 to 255, so the binary frame, including
			// its zero bytes, survives as a string of the same length.
			totalLenStringArr = new String(finalArrayByteArr,"ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The log below shows the length before escaping; the replace that follows turns each
		// double quote into backslash-quote so the frame can sit inside a JSON string, which makes
		// the result longer than totalLen.
		MLog.e("DATA","totalLenStringArrLengthBefore-->"+totalLenStringArr.length());
		//把finalString中的双引号转义一下
		totalLenStringArr = totalLenStringArr.replace("\"", "\\\"");  // json中有双引号" 需要转换一下\\"
		MLog.e("DATA","totalLenStringArrLengthAfter-->"+totalLenStringArr.length());
		MLog.e("DATA","FFFFFFF-->"+totalLenStringArr);
		return totalLenStringArr;
	}

	/**
	 * byte[]转16进制byte[]
	 */
	public byte[] byteArr2HexbyteArr(byte[] b) {
		//先按照4字节对齐的规则计算新的byte[]长度
		int mod = b.length%4;//计算原始b[]数据长度对4取模
		// Pads to a multiple of 4 with zero bytes: 11 input bytes give 12 output bytes, and 8 give
		// 8.
		int append = 4-mod;//用4减去这个模，就是需要补齐的长度
		int insetLength = 0;
		if(append!=4){
			insetLength = b.length+append;
		} else {
			insetLength = b.length;
		}
		byte[] arrByte = new byte[insetLength];
		for (int i = 0; i < insetLength; i++) {
			if( i < b.length ) {
				String hex;
				String previousZero = "";
				hex = Integer.toHexString(b[i] & 0xFF);
				if (hex.length() == 1) {
					hex = '0' + hex;
				}
				// Each byte goes through a two-digit hex string and back, so the stored value
				// equals the input byte, for example 0xE4 stays 0xE4.
				int byteHex = Integer.parseInt(previousZero + hex.toLowerCase(), 16);
				arrByte[i] = Integer.valueOf(byteHex).byteValue();
			} else {
				arrByte[i] = 0;
			}
		}
		return arrByte;
	}

	/**
	 * int转16进制byte[]
	 */
	public byte[] int2Bytes2HexByteArr(int n){
		// Splits n into 4 bytes, most significant first, by shifting right 24, 16, 8 and 0 bits;
		// 300 gives {0, 0, 1, 44}.
		byte[] b = new byte[4];
		String hex;
		String previousZero = "";
		for (int i = 0; i < 4; i++) {
			b[i] = (byte) (n >> (24 - i * 8));
		}
		byte[] arrByte = new byte[4];
		for(int k =0;k<arrByte.length;k++){
			hex = Integer.toHexString(b[k] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			int byteHex = Integer.parseInt(previousZero + hex.toLowerCase(), 16);
			arrByte[k] = Integer.valueOf(byteHex).byteValue();
		}
		return arrByte;
	}

	/**
	 * int转16进制byte
	 */
	public byte int2HexByte(int n){
		// Returns n as one byte; for 11 the hex text "b" is padded to "0b" and parsed back to 11.
		// Values above 255 keep only their low 8 bits.
		String hex;
		String previousZero = "";
		hex = Integer.toHexString(n);
		if (hex.length() == 1) {
			hex = '0' + hex;
		}
		int byteHex = Integer.parseInt(previousZero + hex.toLowerCase(), 16);
		return Integer.valueOf(byteHex).byteValue();
	}

	/**
	 * byte转16进制String
	 */
	public String byte2HexString(byte b) {
		// Two lower-case hex digits for a byte, treating it as unsigned: -1 gives "ff" and 10
		// gives "0a".
		String hex;
		String previousZero = "";
		hex = Integer.toHexString(b & 0xFF);
		if (hex.length() == 1) {
			hex = '0' + hex;
		}
		return previousZero + hex.toLowerCase();
	}
}
