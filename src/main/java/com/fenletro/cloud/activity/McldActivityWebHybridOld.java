/*
 * Runs a WebView-based add-device flow. It loads HTML pages from a downloaded folder or from
 * bundled assets, and exposes a JavaScript bridge named McldActivityNativeJS whose callNative
 * dispatcher opens further instances of this activity, passes device, Wi-Fi and session parameters
 * to the page, and starts or stops Wi-Fi provisioning. Provisioning plays an encoded sound, starts
 * the agent's mwfc broadcast, and repeats a multicast probe until a device answers with the
 * expected serial, after which the page is told to continue. Page calls arrive through the bridge
 * and are handed to Handlers, which update views and call back into the page with javascript:
 * URLs. Add-device and login telemetry lives in the shared AppLogCollect singleton and is uploaded
 * when the flow closes, and the qr_code extra switches on a scanner mode with beep, vibration and
 * a light-sensor torch button.
 */
package com.fenletro.cloud.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.cloud.AgentUtils;
import com.fenletro.cloud.AppLogCollect;
import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.BaseWebViewClient;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.AddDevInfo;
import com.fenletro.cloud.bean.AddDevOperation;
import com.fenletro.cloud.bean.LoginInfo;
import com.fenletro.cloud.bean.Mboolean;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_ctx_log_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sign_in;
import com.fenletro.cloud.bean.mcld.mcld_ret_log_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_sign_in;
import com.fenletro.cloud.custom.qrcode.view.QRCodeView;
import com.fenletro.cloud.custom.qrcode.view.ZXingView;
import com.fenletro.cloud.FileUtils;
import com.fenletro.cloud.utils.AddDeviceLog;
import com.fenletro.cloud.utils.AppUtils;
import com.fenletro.cloud.utils.AudioParam;
import com.fenletro.cloud.utils.AudioPlayer;
import com.fenletro.util.MEncrypt;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Each page of the flow is its own instance of this class, started with extras that carry the page
 * query string, device serial and password, Wi-Fi password and server data. displayHtml registers
 * each instance with McldApp.addSameActivity under its page name. backEvent calls backSameActivity
 * and finishAddDevicesOrDevList calls exitAllSameActivity on that registry.
 */
public class McldActivityWebHybridOld extends McldActivity implements View.OnClickListener, SensorEventListener {

    private final Integer   QUERY_STATUS_INTERVAL   = 1000;
    private static final int REQUEST_GET_SELECT_RESULT = 1;
    private View            button_back;
    private ImageButton     button_close, button_search;
    private TextView        textViewTitle;
    private LinearLayout    linearLayout;
    private WebView         mWebView;

    private Intent          intent;
    private MyWebViewClient myWebViewClient;
    String                  language;
    ZXingView               zXingView;
    private Button          inputMannual;
    private TextView        scanTag;
    private RelativeLayout  mRelativeLayout, mFrameLayout, netErrorTipLayout;
    private RelativeLayout  torchLayout;
    private TextView        netErrorPromot, torchText;
    private ImageView       netErrorTipClose, torchImage;
    private MediaPlayer     mediaPlayer;
    private boolean         playBeep;
    private boolean         vibrate;
    private AudioManager    audioManager;
    private AudioPlayer     mAudioPlayer;

    private SensorManager   sensorManager;

    /**
     * BEEP_VOLUME is applied to both stereo channels of the beep MediaPlayer. VIBRATE_DURATION is
     * passed to Vibrator.vibrate(long), which takes milliseconds.
     */
    private static final float BEEP_VOLUME       = 0.10f;
    private static final long VIBRATE_DURATION   = 200L;

    /**
     * isQrcodePage is set only in onCreate, when the qr_code extra equals display_QR_code.
     * onStart, onResume, onStop and onSensorChanged touch zXingView only while it is true, because
     * zXingView stays null otherwise. callBack_Web holds the name of the page function that
     * onActivityResult calls with a child page's result.
     */
    boolean                 isQrcodePage         = false;
    String                  callBack_Web         = "";
    String                  leftButton           = "back";
    String                  rightButton          = "close";
    private static final int RESULT_GET_SELECT_WIFI = 2;
    private BroadcastReceiver netStatusReceiver;
    private Message         msg;
    private static final int RESULT_GET_TIMEZONE_WIFI = 3;
    int                     systemVolume;
    Handler                 RequestLocalServerHandler;
    public Message          callbackMessage;
    /**
     * mSid is boxed and starts at 0L. It is copied from the agent in onCreate and again after a
     * successful sign-in in mLoginHandler, and is sent to the page as a quoted string.
     */
    public Long             mSid                 = 0L;
    String[]                lan                  = {"en", "zh", "tw", "ja", "ko", "de", "fr", "es", "pt", "it", "ar", "ru", "hu", "nl", "sk", "cz",
            "tr", "vi", "po"};
    /**
     * Handler given to AudioPlayer in soundAddWifi. Its handleMessage does nothing.
     */
    Handler                 playHandler          = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };

    /**
     * Receives the result of the login-log upload started in mLoginHandler. It logs success only
     * when the result is null or empty, but clears the login-log flag and record in every case, so
     * a failed upload is not retried from here.
     */
    public Handler mUploadLogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mcld_ret_log_set ret = (mcld_ret_log_set) msg.obj;
            if (ret.result == null || "".equals(ret.result)) {
                MLog.e("LOGUPLOAD", "LOGIN LOG DATA UPLOAD RESULT_SUCCESS");
            }
            AppLogCollect.needSaveLogin = false;
            AppLogCollect.getInstance().loginInfo = null;
        }
    };

    private boolean  isAddDevice = false;
    private boolean  isStart     = false;

    private boolean  isFromCapture = false;
    private boolean  isVisiable  = true;
    private boolean  isWifi      = true;

    private boolean  isEmptyPass = true;
    private volatile boolean  voice_isplay= false;
    private boolean  isReady     = false;
    private boolean  isCallback  = true;
    private boolean  router_cfg  = false;
    private boolean  isTimerRun  = false;
    private boolean  mIsStop     = false;
    private boolean  isPwInvalid = true;
    private boolean  mIsFromSiginin    = true;
    private boolean  server_cfg  = false;
    private Boolean  mStyleLux = false;
    private Boolean  mStyleVimtag = false;
    private String   title="";
    private String    strHtml   = "";
    private String    device_type_imag = "";
    private String    loadUrl   = "";
    private String    loadUrlCall = "";
    private String    paramData = "";
    private String    deviceSn  = "";
    private String    devicePass= null;
    private String    captureResult="";

    private String     mJson = "";
    private String     mSrv ="";
    private String     Nid ="";
    private String    mShareKey ="";
    private String pwd = "";
    private String qid = "";
    private String     wifiName="";

    private String     gatewayIpS = "";
    private String     jsParam = "";
    private String     mLoadweb = "";
    private String     mOldLoadweb = "";
    private String     jsParamAdd = "";
    private String    phoneWifiName    ="";
    private String    jsParamWifi = "";
    private String     wfc="";

    private String     qrc="";

    private String     snc="";


    private String     sncf="";
    private String     wfcnr="";
    private String     devices_dic="";
    private String     mWifiPassword="";

    private String     jsonParams=null;
    private String     www_version="";
    private String     webFolderPath=null;
    private String     timeZone="";

    Handler setTitleHandler = new Handler(){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            textViewTitle.setText(String.valueOf(msg.obj));
            textViewTitle.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Only what == 3 is handled; getUrlJson sends it once the page has named the page it is on
     * (mLoadweb). The handler builds the full native-parameter JSON and pushes it into the page,
     * and it runs on the main thread because WebView.loadUrl must not be called from the bridge
     * thread.
     */
    Handler               mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:

                    // jsParam is the JSON that displayHtml took from the &jsParam= part of the
                    // page URL, or the extra passed down from the parent page. Any parse error is
                    // only printed, so the previous values of the ints below stay in use.
                    JSONTokener jsonParser = new JSONTokener(jsParam);
                    try {
                        // 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
                        // 如果此时的读取的结果不是JSONObject对象，则抛出异常
                        JSONObject person = (JSONObject) jsonParser.nextValue(); // 读取JSONObject中的一个"数据"
                        intWifiConfigMode = person.getInt("wifi_config_mode");
                        if (person.has("sncv")) {
                            intSncv = person.getInt("sncv");
                        }
                        // deviceSn falls back to the JSON's device_id only when it is null or the
                        // literal text "null", the form it takes when a missing extra was
                        // concatenated as a string upstream.
                        if (deviceSn== null|| "null".equals(deviceSn)) {
                            deviceSn = person.getString("device_id");
                        }
                        if (person.has("config_wifi_process")) {
                            intWifiProcess = person.getInt("config_wifi_process");
                        }
                        MLog.e("intWifiConfigMode<-->", "" + intWifiConfigMode);

                    } catch (Exception e) {
                        e.printStackTrace();// 输出异常信息
                    }

                    // The three app-wide mode flags follow the ints (1 means enabled). If any
                    // developer-option override is not in the nomal state, all three overrides win
                    // together, and each is on only when set to yes. For example, voice=yes,
                    // qrcode=nomal, common=no gives intSnc=1, intQrc=0, intWfc=0.
                    mApp.mSmartVi = intSnc == 1;
                    mApp.mSmartQr = intQrc == 1;
                    mApp.mSmartWifiCfg = intWfc == 1;

                    if (SharedPrefsUtils.getParam(McldActivityWebHybridOld.this, "develop_option_wifivoice_cfg")!= Mboolean.nomal||
                            SharedPrefsUtils.getParam(McldActivityWebHybridOld.this, "develop_option_wifiqrcode_cfg")!= Mboolean.nomal||
                            SharedPrefsUtils.getParam(McldActivityWebHybridOld.this, "develop_option_wificommon_cfg")!= Mboolean.nomal) {

                        mApp.mSmartVi = SharedPrefsUtils.getParam(McldActivityWebHybridOld.this, "develop_option_wifivoice_cfg") == Mboolean.yes;
                        intSnc = (mApp.mSmartVi) ? 1 : 0;

                        mApp.mSmartQr = SharedPrefsUtils.getParam(McldActivityWebHybridOld.this, "develop_option_wifiqrcode_cfg") == Mboolean.yes;
                        intQrc = (mApp.mSmartQr) ? 1 : 0;

                        mApp.mSmartWifiCfg = SharedPrefsUtils.getParam(McldActivityWebHybridOld.this, "develop_option_wificommon_cfg") == Mboolean.yes;
                        intWfc =  mApp.mSmartWifiCfg  ?  1 : 0 ;
                    }


                    // SSID and password get the same escaping as escapeForJsParam: a backslash
                    // becomes four, a double quote becomes backslash-backslash-quote, and an
                    // apostrophe becomes backslash-apostrophe. The value then passes one
                    // JavaScript single-quoted literal and still leaves a valid JSON escape. For
                    // example, the password a"b is written as a\\"b, evaluates in JavaScript to
                    // a\"b, and parses as JSON to a"b.
                    String phoneWifiName_temp = "";
                    String mWifiPassword_temp = "";
                    if (!TextUtils.isEmpty(phoneWifiName)) {
                        phoneWifiName_temp = phoneWifiName.replace("\\", "\\\\\\\\").replace("\"", "\\\\\"").replace("'", "\\'");
                    }
                    if (!TextUtils.isEmpty(mWifiPassword)) {
                        mWifiPassword_temp = mWifiPassword.replace("\\", "\\\\\\\\").replace("\"", "\\\\\"").replace("'", "\\'");
                    }

                    // The two branches build the same JSON except for an extra app_name key, which
                    // is added when either of two boolean string resources is "true". All values
                    // are quoted strings except sncv, which is written as a bare number, and
                    // app_version and devices_dic are always sent empty.
                    String g_json_string;
                    if ("true".equals(MResource.getStringValueByName(McldActivityWebHybridOld.this,"mcs_style_bosma","false"))
                            || "true".equals(MResource.getStringValueByName(McldActivityWebHybridOld.this, "mcs_enable_isNeedAppName", "false"))) {
                        String app_name = "brandone";
                        if ("true".equals(MResource.getStringValueByName(McldActivityWebHybridOld.this, "mcs_enable_isNeedAppName", "false"))) {
                            app_name = "Brandtwo";
                        }
                        g_json_string = "{\"language\":\"" + language + "\",\"device_type\":\"" + device_type_imag + "\",\"device_id\":\"" + escapeForJsParam(deviceSn) + "\",\"device_password\":\"" + escapeForJsParam(devicePass) + "\",\"wifi_ssid\":\"" + phoneWifiName_temp + "\",\"wifi_password\":\"" + mWifiPassword_temp + "\",\"wfc\":\"" + intWfc + "\",\"qrc\":\"" + intQrc + "\",\"app_version\":\"" + "" + "\",\"snc\":\"" + intSnc + "\",\"sncv\":" + intSncv + ",\"sncf\":\"" + intSncf + "\",\"wfcnr\":\"" + intWfcnr + "\",\"devices_dic\":\"" + "" + "\",\"srv\":\"" + mSrv + "\",\"share_key\":\"" + mShareKey + "\",\"sid\":\"" + mSid + "\",\"app_name\":\"" + app_name + "\",\"loadweb\":\"" + mLoadweb + "\",\"wifi_config_mode\":\"" + intWifiConfigMode + "\",\"config_wifi_process\":\"" + intWifiProcess + "\"}";
                    } else {
                        g_json_string = "{\"language\":\"" + language + "\",\"device_type\":\"" + device_type_imag + "\",\"device_id\":\"" + escapeForJsParam(deviceSn) + "\",\"device_password\":\"" + escapeForJsParam(devicePass) + "\",\"wifi_ssid\":\"" + phoneWifiName_temp + "\",\"wifi_password\":\"" + mWifiPassword_temp + "\",\"wfc\":\"" + intWfc + "\",\"qrc\":\"" + intQrc + "\",\"app_version\":\"" + "" + "\",\"snc\":\"" + intSnc + "\",\"sncv\":" + intSncv + ",\"sncf\":\"" + intSncf + "\",\"wfcnr\":\"" + intWfcnr + "\",\"devices_dic\":\"" + "" + "\",\"srv\":\"" + mSrv + "\",\"share_key\":\"" + mShareKey + "\",\"sid\":\"" + mSid + "\",\"loadweb\":\"" + mLoadweb + "\",\"wifi_config_mode\":\"" + intWifiConfigMode + "\",\"config_wifi_process\":\"" + intWifiProcess + "\"}";
                        MLog.i("g_json_string: " + g_json_string);
                    }
                    // mOldLoadweb remembers the page name that was last sent, and
                    // startActivityObject forwards it to the next page. The whole JSON string is
                    // wrapped in single quotes inside the javascript: URL, which is why the values
                    // above are escaped.
                    mOldLoadweb = mLoadweb;
                    mWebView.loadUrl("javascript:index.get_native_param('" + g_json_string + "')");

                    break;

            }

        }

    };

    Handler               mHandlerUpdateProgress  = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The multicast callback in initFunction sends callback_sn_true once a device reports
            // the serial being added. Removing what=0 stops the two-second probe loop in
            // RequestLocalServerHandler, and the page is then told to move on to its
            // router-connection step.
            if ("callback_sn_true".equals(msg.obj)) {
                RequestLocalServerHandler.removeMessages(0);
                mWebView.loadUrl("javascript:index.get_connect_router()");
                MLog.e("mwfc_destroy:" + mMwfcCreateId);
            }
        }
    };
    /**
     * Handles the sign_in reply from autoLoging. It first completes and, when the server log
     * filter asks for it, uploads the login log, and then reports the session to the page through
     * index.determine_success.
     */
    Handler mLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mcld_ret_sign_in ret = (mcld_ret_sign_in) msg.obj;
            int mark = -1;
            // The log filter is the stored getserver_f_log value. Upload happens when it contains
            // log_login or all, and mUploadLogHandler clears the log state afterwards.
            if(AppLogCollect.needSaveLogin && AppLogCollect.getInstance().loginInfo != null){
                AppLogCollect.getInstance().loginInfo.setResult(ret.result);
                AppLogCollect.getInstance().loginInfo.beginReq = ret.start_time;
                AppLogCollect.getInstance().loginInfo.finishReq = ret.end_time;
                AppLogCollect.getInstance().loginInfo.area = AgentUtils.sc_area;

                if(SharedPrefsUtils.getParam(getApplicationContext(), "getserver_f_log").toString().contains("log_login")
                        || SharedPrefsUtils.getParam(getApplicationContext(), "getserver_f_log").toString().contains("all")){

                    mcld_ctx_log_set ctx = new mcld_ctx_log_set();
                    ctx.group = "log.android." + SharedPrefsUtils.getParam(getApplicationContext(), "user").toString();
                    ctx.handler = mUploadLogHandler;
                    ctx.datas = mApp.getLogString("login_log");
                    mApp.mAgent.log_set(ctx);
                }
            }
            if (ret.result != null) {
                // These three result codes mean the stored login or session is no longer valid.
                // Signing in again and returning skips the page callback until a later reply
                // arrives; a success or any other error falls through to it.
                if ("accounts.lid.invalid".equals(ret.result) || "InvalidSession".equals(ret.result) || "accounts.nid.invalid".equals(ret.result)) {
                    MLog.e("webLogin result-->", ret.result);
                    autoLoging();
                    return;
                } else {
                    mark = 0;
                    MLog.e("webLogin result-->", ret.result);
                }
            } else {
                // mark is 1 on success, 0 on any other error, and -1 is never sent because the
                // session-error branch returns before this point. Only a success refreshes share
                // key, sid and server URL from the agent and preferences.
                mark = 1;
                MLog.e("webLogin  mark-->", "mark is " + mark);
                mShareKey = mApp.mAgent.mShareKey;
                mSid = mApp.mAgent.mSid;
                mSrv = SharedPrefsUtils.getParam(McldActivityWebHybridOld.this, "http_url") + "/ccm";

            }

            // paramTemp is the query string that getUrlJson saved, for example &a=1&b=2. Replacing
            // & with "," and then = with ":" turns it into ","a":"1","b":"2. That text is appended
            // right after the mark value below, so the result ends "mark":"1","a":"1","b":"2"}. A
            // second pass on a retry finds no & or = left, so the text is not changed again.
            if (!TextUtils.isEmpty(paramTemp)) {
                paramTemp =paramTemp.replace("&", "\",\"");
                paramTemp = paramTemp.replace("=", "\":\"");
            }
            String g_json_string = "{\"srv\":\"" + mSrv + "\",\"share_key\":\"" + mShareKey + "\",\"sid\":\"" + mSid + "\",\"mark\":\"" + mark +  paramTemp + "\"}";
            MLog.e("get_native_param_back", g_json_string);
            mWebView.loadUrl("javascript:index.determine_success('" + g_json_string + "')");



        }
    };

    private boolean       isUploading = false;
    /**
     * Upload callback used when the page asks to return to the device list (return_devices_list).
     * Whatever the result, it drops the add-device log record and clears isUploading, which lets a
     * new upload start.
     */
    public Handler        uploadLogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mcld_ret_log_set ret = (mcld_ret_log_set) msg.obj;
            if (ret.result != null && !"".equals(ret.result)) {

            } else {
                MLog.e("DATA", "McldActivityWebHybridOld.java--ADDDEV LOG DATA UPLOAD RESULT_SUCCESS");
            }

            AppLogCollect.needSaveAddDev = false;
            AppLogCollect.getInstance().addDevInfo = null;

            isUploading = false;
        }
    };

    /**
     * Same as uploadLogHandler, but used by the close button in onClick.
     */
    public Handler        uploadLogHandler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mcld_ret_log_set ret = (mcld_ret_log_set) msg.obj;
            if (ret.result == null || "".equals(ret.result)) {
                MLog.e("DATA", "McldActivityWebHybridOld.java--ADDDEV LOG DATA UPLOAD RESULT_SUCCESS");
            }

            AppLogCollect.needSaveAddDev = false;
            AppLogCollect.getInstance().addDevInfo = null;

            isUploading = false;
        }
    };

    private void registerNetBroadrecevicer() {
        // The receiver is registered dynamically for connectivity changes and unregistered in
        // onDestroy. Its onReceive shows the no-network bubble through handler.
        netStatusReceiver = new InternetBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netStatusReceiver, filter);
    }

    private int              titleIndex    = 0;
    private int              htmlNameIndex = 0;
    private int              modeIndex     = 0;
    private int              typeIndex     = 0;
    private int              snIndex       = 0;
    AddDeviceLog             addDeviceLog;

    private int              hfrom_handle=0;
    /**
     * The provisioning flags sent to the page (qrc, snc, wfc, sncf, wfcnr) start at 1, meaning
     * enabled. Message 3 in mHandler may overwrite intSnc, intQrc and intWfc from developer
     * options. mMwfcCreateId is nonzero only while an mwfc session created in initFunction is
     * live, and onDestroy and wifiConnectStop use it to tear that session down.
     */
    private int              intQrc=1;
    private int              mMwfcCreateId=0;
    private int              intSnc=1;
    private int              intSncv= 0;
    private int              intWfc=1;
    private int              intSncf=1;
    private int              intWfcnr=1;
    private int              intWifiConfigMode = 0;
    private int              progress = 0;
    private int              intWifiProcess = 0;

    @SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus registration lets onWebResourcesUnZiped reload the page when web resources
        // finish unpacking. It is undone at the start of onDestroy.
        EventBus.getDefault().register(this);
        // 注册网络状态改变广播
        registerNetBroadrecevicer();
        intent = getIntent();
        addDeviceLog = AddDeviceLog.getInstance(this);
        // html_url is the page query string, for example
        // &title=...&htmlName=folder/page.html&mode=push&leftButton=back&rightButton=close, or a
        // plain asset path when adddev is true.
        strHtml = intent.getStringExtra("html_url");
        setContentView(MResource.getLayoutIdByName(this, "activity_web_hybrid"));
        device_type_imag = intent.getStringExtra("device_type_imag");
        deviceSn = intent.getStringExtra("paramData");
        isEmptyPass = intent.getBooleanExtra("isEmptyPass", true);
        // When isEmptyPass is true, the devicePass extra is ignored and an empty password is used.
        // startActivityObject sets it to false before launching a child page whenever a password
        // has been recorded.
        if (isEmptyPass) {
            devicePass = "";
        } else {
            devicePass = intent.getStringExtra("devicePass");

        }
        isAddDevice = intent.getBooleanExtra("adddev", false);
        isFromCapture = intent.getBooleanExtra("isFromCapture", false);
        // A scan-result launch continues an existing add-device session, so only other launches
        // mark the add-device log as active. A new record with a start time in seconds is created
        // only if none exists yet, which keeps actionStart from the first page of the flow.
        if(!isFromCapture){
            AppLogCollect.needSaveAddDev = true;
            if (AppLogCollect.getInstance().addDevInfo == null) {
                AppLogCollect.getInstance().addDevInfo = new AddDevInfo();
                AppLogCollect.getInstance().addDevInfo.actionStart = System.currentTimeMillis() / 1000;
                MLog.e("LOG_INFO", "actionStart=" + AppLogCollect.getInstance().addDevInfo.actionStart);
            }
        }

        mSrv = intent.getStringExtra("mSrv");
        jsParam = intent.getStringExtra("jsParam");
        mOldLoadweb = intent.getStringExtra("mOldLoadweb");
        mWifiPassword = intent.getStringExtra("mWifiPassword");
        www_version = intent.getStringExtra("www_version");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mRelativeLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "include1"));
        button_close    = (ImageButton) findViewById(MResource.getViewIdByName(this, "button_close"));
        button_search    = (ImageButton) findViewById(MResource.getViewIdByName(this, "button_search"));
        linearLayout = (LinearLayout)findViewById(MResource.getViewIdByName(this, "filter_layout"));
        // 网络不可用时显示的提示泡泡
        netErrorTipLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "net_error_tip_layout"));
        netErrorTipLayout.setVisibility(View.GONE);
        netErrorTipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(createIntent(McldActivityNetWorkError.class));
                netErrorTipLayout.setVisibility(View.GONE);
            }
        });
        netErrorPromot = (TextView) findViewById(MResource.getViewIdByName(this, "net_error_prompt"));
        netErrorPromot.setText(MResource.getStringValueByName(this, "mcs_available_network"));
        netErrorTipClose = (ImageView) findViewById(MResource.getViewIdByName(this, "net_error_tip_close"));
        netErrorTipClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netErrorTipLayout.setVisibility(View.GONE);
            }
        });

        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // maxVolume is the music-stream maximum that play_voice uses to keep playback between half
        // and eight tenths of full volume.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // The light sensor is registered at the fastest rate so onSensorChanged can show the torch
        // button in dim light. The listener is removed in onDestroy.
        isSpecialBrand = isSpecialBrand();
        sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this,sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT),SensorManager.SENSOR_DELAY_FASTEST);
        torchLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "torch_layout"));
        torchImage = (ImageView) findViewById(MResource.getViewIdByName(this, "torch"));
        torchText = (TextView) findViewById(MResource.getViewIdByName(this, "torch_text"));
        // isOperating ignores taps while a toggle is in progress. A failed open or close leaves
        // isLighting as it was, so the icon and text change only after the scanner reports
        // success.
        torchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isOperating){
                    isOperating = true;
                    if (isLighting) {
                        if (zXingView.closeFlashlight(isSpecialBrand)) {
                            torchImage.setImageResource(MResource.getDrawableIdByName(getApplicationContext(), "torch_close"));
                            torchText.setText(MResource.getStringValueByName(getApplicationContext(), "mcs_Touch_light"));
                            isLighting = false;
                            isOperating = false;
                        } else{
                            isLighting = true;
                            isOperating = false;
                        }
                    } else {
                        if (zXingView.openFlashlight(isSpecialBrand)) {
                            torchImage.setImageResource(MResource.getDrawableIdByName(getApplicationContext(), "torch_open"));
                            torchText.setText(MResource.getStringValueByName(getApplicationContext(), "mcs_Touch_Close"));
                            isLighting = true;
                            isOperating = false;
                        } else{
                            isLighting = false;
                            isOperating = false;
                        }
                    }
                }
            }
        });
        // A launch from the scanner parses the scanned text right away to fill deviceSn and
        // devicePass, before the page is loaded.
        if (isFromCapture) {
            captureResult = intent.getStringExtra("result");
            obtainScannResult(captureResult);
        }
        button_back     = findViewById(MResource.getViewIdByName(this, "button_back"));
        mFrameLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(this,"capture_layout"));
        // The scanner layout and its camera view exist only on the QR page. initQrcode must run
        // before onStart, which it does because onStart follows onCreate.
        if (intent.getStringExtra("qr_code") != null) {
            if (intent.getStringExtra("qr_code").equals("display_QR_code")) {
                mFrameLayout.setVisibility(View.VISIBLE);
                isQrcodePage = true;
                initQrcode();
            }
        }
        textViewTitle 	= (TextView) findViewById(MResource.getViewIdByName(this, "textview_title"));
        textViewTitle.setVisibility(View.INVISIBLE);

        if (isAddDevice) {
            textViewTitle.setVisibility(View.VISIBLE);
            textViewTitle.setText(MResource.getStringIdByName(this, "mcs_choose_device_type"));
        }

        // Downloaded pages live under the add-device web storage directory in Add_WebView. A
        // missing, non-directory or empty folder clears the web_folderP_exists preference, so
        // displayHtml falls back to bundled assets.
        webFolderPath = FileUtils.getInstance(mApp,mApp.getFilesDir().getPath()).getStorageDirectory(mApp.LOCAL_ADD_DEVICE_WEB_CODE)+ File.separator + "Add_WebView" + File.separator;

        File file = new File(webFolderPath);
        if (!file.exists() || !file.isDirectory() || file.listFiles().length <= 0) {
            SharedPrefsUtils.setParam(mApp, "web_folderP_exists", false);
            MLog.e("is-not-WebFolderExists", String.valueOf( SharedPrefsUtils.getParam(mApp, "web_folderP_exists")));
        }

        callbackMessage = new Message();
        button_back.setOnClickListener(this);
        button_close.setOnClickListener(this);
        
        mWebView  = (WebView) findViewById(MResource.getViewIdByName(this, "hybrid_webview"));
        mWebView.setHorizontalScrollBarEnabled(false);// 不显示水平滚动条
        mWebView.setVerticalScrollbarOverlay(false);
        mWebView.setVerticalScrollBarEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            mWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        }
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // The bridge object is exposed to page script as McldActivityNativeJS. Only its methods
        // marked @JavascriptInterface can be called from the page on API 17 and above.
        mWebView.addJavascriptInterface(new JsInterface(this), "McldActivityNativeJS");
        mWebView.setWebChromeClient(new MyWebChromeClient());
        myWebViewClient = new MyWebViewClient();
        mWebView.setWebViewClient(myWebViewClient);
        // Returning true consumes long presses, so the WebView shows no text-selection or context
        // action on them.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        mWebView.setDrawingCacheEnabled(false);
        mWebView.setPersistentDrawingCache(WebView.PERSISTENT_NO_CACHE);
        // Page caching is turned off, so each load reads the current local or asset file.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        language = AppUtils.getLanguage(this);

        // Remote debugging of page content is turned on only when the app's debug flag is set, on
        // KitKat or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT&&mApp.isDebug) {
            WebView.setWebContentsDebuggingEnabled(true);
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        // The Wi-Fi name and gateway are read before displayHtml so they are ready when the page
        // asks for parameters. displayHtml may still overwrite the SSID from its jsParam.
        getPhoneWifiInfo();
        try {
            displayHtml(strHtml);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Session values are taken from the agent after loadUrl, which only starts an asynchronous
        // load, and they are read later when the page asks for parameters. This also replaces the
        // mSrv extra read earlier with the stored http_url plus /ccm.
        mShareKey = mApp.mAgent.mShareKey;
        mSid = mApp.mAgent.mSid;

        mSrv = SharedPrefsUtils.getParam(this, "http_url") + "/ccm";
        MLog.e("mSrv", "mSrv is " + mSrv);
        hfrom_handle = mApp.mAgent.mMcldCallSendMsg.mFromHandle;

    }


    private int            maxVolume     = 0;
    private float          lightLux      = 0.0f;
    private boolean        isLighting     = false;
    private boolean        isOperating   = false;
    private boolean        isSpecialBrand = false;
    String paramTemp;

    /**
     * Compares Build.BRAND, ignoring case, with two specific brand names. The result is passed to
     * the scanner's flashlight calls.
     */
    private boolean isSpecialBrand(){
        String brand = android.os.Build.BRAND;
        return "Xiaomi".equalsIgnoreCase(brand)||"Meizu".equalsIgnoreCase(brand);
    }

    /**
     * Null or empty input is returned unchanged. Otherwise each backslash becomes four, each
     * double quote becomes two backslashes and a quote, and each apostrophe gets one backslash.
     * The value can then sit inside a JSON string that is itself inside a single-quoted JavaScript
     * literal.
     */
    private static String escapeForJsParam(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        return value.replace("\\", "\\\\\\\\").replace("\"", "\\\\\"").replace("'", "\\'");
    }

    /**
     * Wires the scanner view: a successful scan beeps and vibrates, then either opens the password
     * page or restarts scanning, and a camera failure shows scanTag.
     */
    private void initQrcode() {
        MLog.e("initQrcode");
        zXingView = (ZXingView) findViewById(MResource.getViewIdByName(this, "zxingview"));
        scanTag = (TextView) findViewById(MResource.getViewIdByName(this, "scanTag"));
        scanTag.setVisibility(View.GONE);

        zXingView.setResultHandler(new QRCodeView.Delegate() {

            @Override
            public void onScanQRCodeSuccess(String result) {
                playBeepSoundAndVibrate();
                if (result == null) {
                    result = "";
                }
                MLog.i("result------>>", result);

                // The text is accepted only if it contains both ID: and password:. A match opens a
                // new instance of this activity on the password page with isFromCapture set, so
                // that instance parses the text through obtainScannResult. Any other text shows a
                // toast and restarts scanning with startSpot.
                if (result.contains("ID:") && result.contains("password:")) {
                    MLog.e("startActivityObject-qcode");
                    startActivity(new Intent(McldActivityWebHybridOld.this, McldActivityWebHybridOld.class).putExtra("isFromCapture", true).putExtra("result", result).putExtra("html_url", "&title=mcs_add_device&htmlName=add_device_html/add_device_input_device_password.html&mode=push&leftButton=back&rightButton=close").putExtra("paramData", deviceSn).putExtra("mSrv", mSrv).putExtra("jsParam", jsParam).putExtra("mOldLoadweb", mOldLoadweb).putExtra("device_type_imag", device_type_imag));

                } else {
                    showToastCustom(MResource.getStringValueByName(McldActivityWebHybridOld.this, "mcs_invalid_qrcode"), Toast.LENGTH_SHORT);
                    zXingView.startSpot();
                }
            }

            @Override
            public void onScanQRCodeOpenCameraError() {
                MLog.e("ScanQRCode", "open cameraError");
                scanTag.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The close button completes the add-device timing record, starts its upload if the server log
     * filter asks for it, and then leaves the flow for the device list. isUploading stops a second
     * close from starting a duplicate upload.
     */
    @Override
    public void onClick(final View view) {
        if (view == button_close) {
            if(AppLogCollect.needSaveAddDev && AppLogCollect.getInstance().addDevInfo != null && !isUploading){
                // All times are in seconds. An actionEnd already supplied by the page through
                // get_log is kept; otherwise it becomes now. For example, actionStart 1000 closed
                // at 1060 gives an actionDuration of 60.
                if(AppLogCollect.getInstance().addDevInfo.actionEnd == 0){
                    AppLogCollect.getInstance().addDevInfo.actionEnd = System.currentTimeMillis()/1000;
                    AppLogCollect.getInstance().addDevInfo.actionDuration = AppLogCollect.getInstance().addDevInfo.actionEnd - AppLogCollect.getInstance().addDevInfo.actionStart;
                }else{
                    AppLogCollect.getInstance().addDevInfo.actionDuration = AppLogCollect.getInstance().addDevInfo.actionEnd - AppLogCollect.getInstance().addDevInfo.actionStart;
                }

                // devServerEnd likewise defaults to now when the page did not report it. The
                // receive duration is measured from devRouterTime, so if the router time was never
                // reported (0), the duration equals the absolute end time.
                if(AppLogCollect.getInstance().addDevInfo.devServerEnd == 0){
                    AppLogCollect.getInstance().addDevInfo.devServerEnd = System.currentTimeMillis()/1000;
                    AppLogCollect.getInstance().addDevInfo.devRecvDuration = AppLogCollect.getInstance().addDevInfo.devServerEnd -  AppLogCollect.getInstance().addDevInfo.devRouterTime;
                }else{
                    AppLogCollect.getInstance().addDevInfo.devRecvDuration =  AppLogCollect.getInstance().addDevInfo.devServerEnd -  AppLogCollect.getInstance().addDevInfo.devRouterTime;
                }
                AppLogCollect.getInstance().addDevInfo.devRecvTime = AppLogCollect.getInstance().addDevInfo.devServerEnd;

                // The upload happens only when getserver_f_log contains log_app_add_dev or all.
                // When it does not, the record stays and isUploading stays false.
                if(SharedPrefsUtils.getParam(this, "getserver_f_log").toString().contains("log_app_add_dev")
                        || SharedPrefsUtils.getParam(getApplicationContext(), "getserver_f_log").toString().contains("all")){

                    mcld_ctx_log_set ctx = new mcld_ctx_log_set();
                    ctx.group = "log.android." + SharedPrefsUtils.getParam(getApplicationContext(), "user").toString();
                    ctx.handler = uploadLogHandler1;
                    ctx.datas = mApp.getLogString("add_device_log");
                    mApp.mAgent.log_set(ctx);

                    isUploading = true;
                }
            }
            finishAddDevicesOrDevList();
        }
        else if (view == button_back) {
            backEvent();
        }
    }

    /**
     * The hardware back key goes through the same backEvent as the on-screen back button and is
     * always consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backEvent();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The back click is added to the add-device operation list only while the login log is active
     * and an add-device record with a list exists. backSameActivity is then called on the McldApp
     * page registry, followed by a garbage-collection request.
     */
    public void backEvent() {
        if(AppLogCollect.needSaveLogin && AppLogCollect.getInstance().loginInfo != null){
            AddDevOperation addDevOperation = new AddDevOperation();
            addDevOperation.type = "click";
            addDevOperation.desc = "click back btn";
            addDevOperation.time = System.currentTimeMillis();
            if(AppLogCollect.getInstance().addDevInfo != null && AppLogCollect.getInstance().addDevInfo.actionListOperation != null){
                AppLogCollect.getInstance().addDevInfo.actionListOperation.add(addDevOperation);
            }
        }
        McldApp.getInstance().backSameActivity();
        System.gc();
    }

    /**
     * Only request 1 (from startActivityObject) is handled. Result 2 returns a chosen Wi-Fi name
     * and result 3 a time zone, each with the page function to call. The value is passed as a
     * double-quoted JavaScript string holding single-quoted pseudo-JSON, for example
     * index.fn("{'wifi_name':'home'}").
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_GET_SELECT_RESULT:
                switch (resultCode) {
                    case RESULT_GET_SELECT_WIFI:
                        //Returning the Wifi name selected by the user and pass it to the H5
                        wifiName = data.getStringExtra("wifiName");
                        callBack_Web = data.getStringExtra("callBack_Web");
                        mWebView.loadUrl("javascript:index."+ callBack_Web +"(\"{'wifi_name':'" + wifiName+"'}\")");
                        break;
                    case RESULT_GET_TIMEZONE_WIFI:
                        timeZone = data.getStringExtra("timeZone");
                        callBack_Web = data.getStringExtra("callBack_Web");
                        mWebView.loadUrl("javascript:index."+ callBack_Web +"(\"{'timezone':'" + timeZone+"'}\")");
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }


    /**
     * On the QR page, scanning restarts and the page is scrolled down 1300 pixels. Move events are
     * swallowed so the page cannot be dragged away from that position, while taps still reach it.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (isQrcodePage) {
            zXingView.showScanRect();
            zXingView.startSpot();
            mWebView.scrollTo(0, 1300);
            mWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEvent.ACTION_MOVE == event.getAction()) {
                        return true; // 拦截滑动事件，防止QR码页面滑动
                    }
                    return false;
                }
            });
        }
    }

    /**
     * The beep plays only when the ringer is in normal mode, so silent and vibrate modes suppress
     * it. playBeep is decided before initBeepSound, which builds the player only when a beep is
     * allowed and none exists yet.
     */
    @Override
    public void onResume() {
        super.onResume();
        playBeep = true;
        AudioManager audioService = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
        if (isQrcodePage) { // 从其他页面回来时重新开始扫描
            zXingView.showScanRect();
            zXingView.startSpot();
        }
    }
    /**
     * Prepares the raw beep resource on the music stream at BEEP_VOLUME. The volume keys are set
     * to control that stream while this screen is showing.
     */
    public void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(MResource.getRawIdByName(this, "beep"));
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // If loading the resource fails, the player is released and set to null, and
                // playBeepSoundAndVibrate then skips the sound but still vibrates.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * Seeking back to 0 after each play lets the next start() replay the beep from the beginning
     * without preparing again.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    public int webviewHeight = 0;

    /**
     * Runs after layout, when view sizes are known. The title is given the screen width minus the
     * header's filter layout width.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ViewGroup.LayoutParams params = mWebView.getLayoutParams();
        WindowManager wm = getWindowManager();
        textViewTitle.setWidth(wm.getDefaultDisplay().getWidth()-linearLayout.getWidth());
        // On the QR page, the WebView height becomes the scanner height minus the scan box's
        // webviewHeight, so the page fills only the area the scan box leaves. Other pages fill the
        // screen below the header layout.
        if (intent.getStringExtra("qr_code") != null && intent.getStringExtra("qr_code").equals("display_QR_code")) {
            params.height = zXingView.getHeight() - zXingView.mScanBoxView.webviewHeight;
        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.BELOW, mRelativeLayout.getId());
            mWebView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Picks a URL for the page and loads it. A downloaded copy is used unless the
     * web_mobile_origin developer option is yes, the folder flag is false, or the file is missing
     * or empty. A missing file also clears the folder flag, so later pages go straight to assets.
     */
    private void displayHtml(String strHtml) throws JSONException {

        if (isAddDevice) {
            // In add-device mode, strHtml is a plain relative path and the whole string is the
            // page name registered with addSameActivity.
            if (SharedPrefsUtils.getParam(mApp, "develop_option_web_mobile_origin")!=Mboolean.yes && (Boolean) SharedPrefsUtils.getParam(mApp, "web_folderP_exists")) {
                String fileUrl = FileUtils.getInstance(mApp,mApp.getFilesDir().getPath()).getStorageDirectory(mApp.LOCAL_ADD_DEVICE_WEB_CODE) + File.separator + "Add_WebView" + File.separator + strHtml;
                File file = new File(fileUrl);
                if (file.exists() && file.length() > 0) {
                    loadUrl = "file://" + fileUrl;
                }else {
                    SharedPrefsUtils.setParam(mApp, "web_folderP_exists", false);
                    loadUrl = "file:///android_asset/" + strHtml;
                }
            } else {
                loadUrl = "file:///android_asset/" + strHtml;
            }
            McldApp.getInstance().addSameActivity(strHtml, this);
            MLog.e("isAddDevice-loadUrl", loadUrl);
        } else {
            MLog.e("mOldLoadweb-->", mOldLoadweb);
            if (mOldLoadweb.equals("add_device_choose_device_type")) {
            }

            // An empty query string loads nothing and skips page registration.
            if (strHtml.equals("")) {
                return;
            }
            // Offsets of the query markers. +12 and +13 are the lengths of &leftButton= and
            // &rightButton=, so for ...&leftButton=back&rightButton=close the fields become back
            // and close. rightButton must come after leftButton and run to the end of the string,
            // and a marker at position 0 is ignored because of the > 0 tests.
            htmlNameIndex = strHtml.indexOf("&htmlName=");
            modeIndex = strHtml.indexOf("&mode=");
            typeIndex = strHtml.indexOf("&jsParam=");
            snIndex = strHtml.indexOf("&sn=");
            int leftButtonIndex = strHtml.indexOf("&leftButton=");
            int rightButtonIndex = strHtml.indexOf("&rightButton=");
            if (leftButtonIndex>0){
                if (rightButtonIndex>0){
                    leftButton = strHtml.substring(leftButtonIndex+12, rightButtonIndex);
                }else {
                    leftButton = strHtml.substring(leftButtonIndex+12);
                }
            }
            if (rightButtonIndex>0){
                rightButton = strHtml.substring(rightButtonIndex+13);
            }
            String htmlRoot = "";
            if (htmlNameIndex != -1) {
                // +10 skips &htmlName=. For
                // &title=mcs_add_device&htmlName=add_device_html/x.html&mode=push, htmlRoot is
                // add_device_html/x.html. &mode= must be present whenever &htmlName= is, because
                // it marks the end of the name.
                htmlRoot = strHtml.substring(htmlNameIndex+10, modeIndex);
                if (SharedPrefsUtils.getParam(mApp, "develop_option_web_mobile_origin")!=Mboolean.yes && (Boolean) SharedPrefsUtils.getParam(mApp, "web_folderP_exists")) {
                    String fileUrl = FileUtils.getInstance(mApp,mApp.getFilesDir().getPath()).getStorageDirectory(mApp.LOCAL_ADD_DEVICE_WEB_CODE) + File.separator + "Add_WebView" + File.separator + htmlRoot;
                    File file = new File(fileUrl);
                    if (file.exists() && file.length() > 0) {
                        loadUrl = "file://" + fileUrl;
                    }else {
                        SharedPrefsUtils.setParam(mApp, "web_folderP_exists", false);
                        loadUrl = "file:///android_asset/" + htmlRoot;
                    }
                } else {
                    loadUrl = "file:///android_asset/" + htmlRoot;
                }

                MLog.e("notAddDevice-loadUrl", loadUrl);
            }
            McldApp.getInstance().addSameActivity(htmlRoot, this);

            // +26 skips &htmlName= (10 characters) plus a 16-character folder such as
            // add_device_html/, and -5 drops .html. For example,
            // add_device_html/add_device_input_device_password.html gives
            // add_device_input_device_password.
            if (htmlNameIndex != -1 && modeIndex != -1) {
                loadUrlCall = strHtml.substring(htmlNameIndex + 26, modeIndex-5);
            }

            if (typeIndex!=-1){
                MLog.e("mWifiPassword-jsParam", jsParam);
                // Everything after &jsParam= (9 characters) is read as JSON, so jsParam must be
                // the last field of the query. wifi_password and wifi_ssid are read in one try
                // block, and a missing key aborts the rest of that block, including the sncf
                // handling.
                jsParam = strHtml.substring(typeIndex+9);
                JSONTokener jsonParser = new JSONTokener(jsParam);
                JSONObject person = (JSONObject) jsonParser.nextValue();
                try {
                    mWifiPassword = person.getString("wifi_password");
                    phoneWifiName =  person.getString("wifi_ssid");

                    if (person.has("sncf")) {
                        String sncfStr = person.getString("sncf");
                        // sncf keeps only its digits, and the two halves are read as hundreds of
                        // hertz. For example, 1540 gives 1500 and 4000, and the smaller becomes
                        // the low frequency. With an odd count the second half is longer: 12345
                        // gives 12 and 345, so 1200 and 34500. Fewer than two digits leaves the
                        // frequencies and trans mode unchanged.
                        String sncf = AgentUtils.StringFilterCustom("[^0-9]", sncfStr);
                        if (sncf.length() >= 2) {
                            mApp.mTransMode = 1;
                            int high = Integer.valueOf(sncf.substring(0, sncf.length() / 2)) * 100;
                            int low = Integer.valueOf(sncf.substring(sncf.length() / 2)) * 100;
                            if(high > low){
                                mApp.mVoiceLowFreq = low;
                                mApp.mVoiceHighFreq = high;
                            }else{
                                mApp.mVoiceLowFreq = high;
                                mApp.mVoiceHighFreq = low;
                            }
                        }
                        // An sncv of 2 selects the compact voice payload in getPCMData. Developer
                        // options below can override it: trans mode set to yes gives 1, set to no
                        // gives 0, and nonzero stored frequencies replace the parsed ones.
                        if (person.has("sncv")) {
                            int sncv = person.getInt("sncv");
                            intSncv = sncv;
                            if (sncv == 2) {
                                mApp.mTransMode = 2;
                            }
                        }
                        if (SharedPrefsUtils.getParam(this, "develop_option_trans_mode") != Mboolean.nomal) {
                            mApp.mTransMode = SharedPrefsUtils.getParam(this, "develop_option_trans_mode") == Mboolean.yes ? 1:0;
                        }

                        if((Integer) SharedPrefsUtils.getParam(this, "develop_option_voice_highfreq") != 0) {
                            mApp.mVoiceHighFreq = (Integer) SharedPrefsUtils.getParam(this, "develop_option_voice_highfreq");
                        }
                        if((Integer) SharedPrefsUtils.getParam(this, "develop_option_voice_lowfreq") != 0) {
                            mApp.mVoiceLowFreq = (Integer) SharedPrefsUtils.getParam(this, "develop_option_voice_lowfreq");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    device_type_imag = person.getString("device_type");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                MLog.e("device_type_imag-->", device_type_imag);
                // device_id is read only when the text appears in jsParam, so a JSON without it
                // keeps the serial from the extras. Because the check is a substring test,
                // getString can still throw if the text appears only in a value.
                if (jsParam.indexOf("device_id") != -1) {
                    deviceSn = person.getString("device_id");
                }

            }
        }
        MLog.e("mWebView.loadUrl->", loadUrl);
        mWebView.loadUrl(loadUrl);
    }

    /**
     * Ignores its argument and re-reads the result extra. scanQRcode reports null for an
     * unreadable code, which shows a toast with the raw text. Otherwise the first field becomes
     * the serial and a second field, if present, the password, and the source is logged as qrcode.
     */
    public void obtainScannResult(String result) {
        String resultString = intent.getStringExtra("result");
        scanQRcode(resultString,new OnScanQRcodeListener() {
            @Override
            public void scanComplete(String... strings) {
                if (strings == null) {
                    showToast(getString(MResource.getStringIdByName(McldActivityWebHybridOld.this, "mcs_invalid_qrcode")) + " :" + resultString);
                } else {
                    MLog.e("" + strings);
                    deviceSn = strings[0];
                    if (strings.length>1){
                        devicePass = strings[1];
                    }
                    if(AppLogCollect.needSaveAddDev && AppLogCollect.getInstance().addDevInfo != null){//log
                        AppLogCollect.getInstance().addDevInfo.devIdWay = "qrcode";
                        AppLogCollect.getInstance().addDevInfo.devId = deviceSn;
                    }
                }
            }
        });
    }

    /**
     * 功能介绍：初始化“声音配网”与“WiFi配网”功能，并开始组播查找设备
     */
    MEncrypt.Callback       callback;
    /**
     * Called one second after the page sends wifiConnect. It starts sound provisioning if mSmartVi
     * is set and the mwfc broadcast if mSmartWifiCfg is set, then repeats a multicast probe until
     * the callback below sees the device. The log fields wifiSend and devRecvWay collect method
     * names as a ;-joined list, and a name is added only if the list does not already contain that
     * text.
     */
    private void initFunction() {
        MLog.e("initFunction");
        if (mApp.mSmartVi && !isFinishing()) {//声音配网
            if(AppLogCollect.needSaveAddDev && AppLogCollect.getInstance().addDevInfo != null){//log
                if("".equals(AppLogCollect.getInstance().addDevInfo.wifiSend)){
                    AppLogCollect.getInstance().addDevInfo.wifiSend = "sncv1";
                }else if(!AppLogCollect.getInstance().addDevInfo.wifiSend.contains("sncv1")){
                    AppLogCollect.getInstance().addDevInfo.wifiSend = AppLogCollect.getInstance().addDevInfo.wifiSend + ";" + "sncv1";
                }

                if("".equals(AppLogCollect.getInstance().addDevInfo.devRecvWay)){
                    AppLogCollect.getInstance().addDevInfo.devRecvWay = "sncv1";
                }else if(!AppLogCollect.getInstance().addDevInfo.devRecvWay.contains("sncv1")){
                    AppLogCollect.getInstance().addDevInfo.devRecvWay = AppLogCollect.getInstance().addDevInfo.devRecvWay + ";" + "sncv1";
                }
            }
            // soundAddWifi builds a new AudioPlayer with fresh PCM data from the current serial,
            // SSID and password. play_voice then loops it on a background thread until stop_voice.
            soundAddWifi();		//准备声音

            play_voice();		//播放声音
        }


        if (mApp.mSmartWifiCfg && !isFinishing()) {//WiFi配网
            if(AppLogCollect.needSaveAddDev && AppLogCollect.getInstance().addDevInfo != null){//log
                if("".equals(AppLogCollect.getInstance().addDevInfo.wifiSend)){
                    AppLogCollect.getInstance().addDevInfo.wifiSend = "swfc";
                }else if(!AppLogCollect.getInstance().addDevInfo.wifiSend.contains("swfc")){
                    AppLogCollect.getInstance().addDevInfo.wifiSend = AppLogCollect.getInstance().addDevInfo.wifiSend + ";" + "swfc";
                }

                if("".equals(AppLogCollect.getInstance().addDevInfo.devRecvWay)){
                    AppLogCollect.getInstance().addDevInfo.devRecvWay = "swfc";
                }else if(!AppLogCollect.getInstance().addDevInfo.devRecvWay.contains("swfc")){
                    AppLogCollect.getInstance().addDevInfo.devRecvWay = AppLogCollect.getInstance().addDevInfo.devRecvWay + ";" + "swfc";
                }
                MLog.e("LOGDATE", "");
            }

            // wifiParamReady must run first because mwfc_create takes the jsonParams it builds.
            // The returned id marks a live session for onDestroy and wifiConnectStop.
            wifiParamReady();

            MLog.e("jsonParamsWIFICfg2:" + jsonParams);
            mMwfcCreateId = mApp.mAgent.mMEncrypt.mwfc_create(jsonParams);
        }

        // Each message re-installs the multicast callback on the index local agent, sends one
        // ProbeRequest with the getMsg header, and schedules the next message in two seconds. The
        // loop stops once isCallback is false, or when what=0 messages are removed in
        // mHandlerUpdateProgress or onDestroy.
        RequestLocalServerHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (isCallback) {
                    mApp.getLocalAgent("index").mMEncrypt.set_multicast_callback(callback);
                    mApp.getLocalAgent("index").mMEncrypt.msg_send_multicast("ProbeRequest", getMsg());
                    RequestLocalServerHandler.sendEmptyMessageDelayed(0, 2000L);
                    MLog.e("isCallback", "" + isCallback);
                }
            }
        };

        // The callback is assigned before the first message is sent below, and that message is
        // handled only after initFunction returns on the main thread. The first probe therefore
        // installs a non-null callback.
        callback = new MEncrypt.Callback() {
            @Override
            public int on_msg_multicast(String devAction, String json) {
                MLog.e("Json localDevlist in CallBack", json);
                String sn = null;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    sn = jsonObject.optString("sn");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                MLog.e("sn<-->mSn", sn + "<-->" + deviceSn);
                // A reply matches when its sn equals deviceSn once all spaces are removed, so "AB
                // 12" matches "AB12". Replies without an sn, or with unparseable JSON, are
                // ignored. The match is passed to mHandlerUpdateProgress because this callback may
                // not run on the main thread.
                if (!(sn == null || "".equals(sn))) {
                    if (sn.replace(" ", "").equals(deviceSn.replace(" ", ""))) {
                        Message message = Message.obtain();
                        message.obj = "callback_sn_true";
                        MLog.e("message.obj-->", (String) message.obj);
                        mHandlerUpdateProgress.sendMessage(message);
                        isCallback = false;
                    }
                }
                return 0;
            }
        };
        RequestLocalServerHandler.sendMessage(Message.obtain());

    }

    /**
     * Returns to FragmentManageActivity with CLEAR_TOP and asks the device list to refresh,
     * through the mDevListForceRefresh flag and an onRefreshView event. Then it calls
     * exitAllSameActivity on the page registry.
     */
    private void finishAddDevicesOrDevList() {
        Intent intent = new Intent();
        intent.setClass(this, FragmentManageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        //通知设备列表刷新
        mApp.mDevListForceRefresh = true;
        EventBus.getDefault().post(new SubEvent(), "onRefreshView");

        McldApp.getInstance().exitAllSameActivity();

    }

    /**
     * The beep sounds only if onResume allowed it and initBeepSound produced a player. The
     * vibration needs only the vibrate flag, which onResume always sets.
     */
    public void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }


    /**
     * Shows the no-network bubble above other views. getPhoneWifiInfo and the connectivity
     * receiver post to it, so the view change happens on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MLog.e("NETNET", "NETNET-IN");
            netErrorTipLayout.bringToFront();
            netErrorTipLayout.setVisibility(View.VISIBLE);
            MLog.e("NETNET", "NETNET-OPEN");
        }
    };

    /**
     * 功能介绍：得到当前wifi名和wifi网关，记录当前是否是wifi网络；无网络时显示提示
     */
    public void getPhoneWifiInfo() {
        // Clears the SSID first, so a phone that is not on Wi-Fi, or whose SSID is unknown, leaves
        // phoneWifiName null. With no connected network the bubble is shown and isWifi and the
        // gateway keep their old values.
        if (phoneWifiName != null) {
            phoneWifiName = null;
        }
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

        if(networkInfo == null || !networkInfo.isConnected()){
            msg = handler.obtainMessage();
            handler.sendMessage(msg);
            return;
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            isWifi = true;
            WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            WifiInfo wifiInfo = wifi.getConnectionInfo();
            // WifiInfo reports SSIDs in double quotes when they decode as UTF-8, and those quotes
            // are stripped. The placeholder text <unknown ssid> is treated as no name.
            if (wifiInfo.getSSID().startsWith("\"")) {
                phoneWifiName = wifiInfo.getSSID().substring(1, wifiInfo.getSSID().length() - 1);
            } else {
                phoneWifiName = wifiInfo.getSSID();
            }
            MLog.e("wifiName=" + phoneWifiName);
            if ("<unknown ssid>".equals(phoneWifiName)) {
                phoneWifiName = null;
            }

            // The gateway is packed into an int with the first octet in the lowest byte, which
            // longToip reads back in that order.
            DhcpInfo di = wifi.getDhcpInfo();
            long gatewayIpL = di.gateway;
            gatewayIpS = longToip(gatewayIpL);
            MLog.e("gatewayIpS="+gatewayIpS);

        } else {
            isWifi = false;
        }


    }

    //对整型的的wifi地址进行转换，转到可读的地址
    public String longToip(long ip) {
        // Reads the lowest byte first. For example, 0x0101A8C0 gives 192.168.1.1.
        StringBuffer sb = new StringBuffer();
        sb.append(String.valueOf((int) (ip & 0xff))).append('.');
        sb.append(String.valueOf((int) ((ip >> 8) & 0xff))).append('.');
        sb.append(String.valueOf((int) ((ip >> 16) & 0xff))).append('.');
        sb.append(String.valueOf((int) ((ip >> 24) & 0xff)));
        return sb.toString();
    }
    /**
     * Stops sound playback and the scanner whenever the screen is hidden. isLighting is reset and
     * the torch button hidden, since stopping the camera also turns off its flash.
     */
    @Override
    public void onStop() {
        super.onStop();
        stop_voice();
        if (isQrcodePage) {
            zXingView.stopCamera();
            zXingView.stopSpot();
        }
        // 退出时，手机电筒要取消
        isLighting = false;
        if (torchLayout.getVisibility() == View.VISIBLE) {
            torchLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Releases everything this activity set up: event bus, network receiver, light sensor, beep
     * player and WebView. It stops the probe loop by clearing isCallback and removing what=0, and
     * removes the multicast callback so the shared local agent no longer calls into this instance.
     * The mwfc session is destroyed only when one was created.
     */
    @Override
    public void onDestroy() {
        stop_voice();
        EventBus.getDefault().unregister(this);

        // 销毁网络广播；
        if (netStatusReceiver != null) {
            unregisterReceiver(netStatusReceiver);
            netStatusReceiver = null;
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        mAudioPlayer = null;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mWebView.clearCache(true);
        mWebView.destroy();

        if (mMwfcCreateId != 0) {
            mApp.mAgent.mMEncrypt.mwfc_destroy();
            MLog.e("mwfc_destroy:" + mMwfcCreateId);
            mMwfcCreateId = 0;
        }
        isCallback = false;
        if (RequestLocalServerHandler != null) {
            RequestLocalServerHandler.removeMessages(0);
        }
        mApp.getLocalAgent("index").mMEncrypt.set_multicast_callback(null);
        super.onDestroy();


    }




    /**
     * 功能介绍：循环播放配网声音，播放前把媒体音量调到最大音量的50%到80%之间
     *
     * */

    public void play_voice() {
        // The early return needs both a playing loop and a finishing activity. A call while
        // playing but not finishing, or while AudioPlayer is not stopped, starts no second thread
        // because of the isStop check.
        if (voice_isplay&&isFinishing()) {
            return;
        }
        if (mAudioPlayer == null) {
            soundAddWifi();
        }

        if (mAudioPlayer.isStop) {
            final AudioPlayer player = mAudioPlayer;
            voice_isplay = true;
            // Before looping, music volume is clamped to between maxVolume/2 and (maxVolume/10)*8
            // using integer division. For a maximum of 15 that is 7 to 8, so 3 becomes 7, 12
            // becomes 8, and 7 or 8 is left as is.
            Thread t = new Thread() {
                @Override
                public void run() {
                    super.run();
                    if(audioManager != null){
                        if(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < maxVolume/2){
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume/2, AudioManager.FLAG_PLAY_SOUND);
                        }else if(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > (maxVolume/10)*8){
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (maxVolume/10)*8, AudioManager.FLAG_PLAY_SOUND);
                        }

                    }
                    // voice_isplay is volatile so that stop_voice on the main thread ends this
                    // loop. The loop replays the whole signal each time play() returns.
                    while (voice_isplay && !isFinishing()) {
                        player.play();
                    }

                }
            };
            t.start();
        }
    }

    /**
     * Clears the loop flag before stopping the track. When play() returns, the background thread
     * then sees the flag down and exits instead of replaying.
     */
    public void stop_voice() {
        voice_isplay = false;
        if (mAudioPlayer != null) {
            mAudioPlayer.stopAudioTrack();
        }
    }

    /**
     *功能介绍：声音配网需要播放的声音功能 以及播放参数设置
     */
    private void soundAddWifi() {
        // isReady is set only when prepare() succeeds. play_voice depends on mAudioPlayer being
        // non-null after this call, not on isReady.
        mAudioPlayer = new AudioPlayer(playHandler);
        AudioParam audioParam = getAudioParam();
        mAudioPlayer.setAudioParam(audioParam);
        try {
            mAudioPlayer.setDataSource(getPCMData());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mAudioPlayer.prepare()) {
            isReady = true;
        }
    }

    /**
     * @return AudioParam
     */
    public AudioParam getAudioParam() {
        // Output format handed to AudioPlayer: 16000 Hz sample rate with the given channel and
        // sample-size values.
        AudioParam audioParam = new AudioParam();
        audioParam.mFrequency = 16000;
        audioParam.mChannel = 4;
        audioParam.mSampBit = 2;
        return audioParam;
    }
    /**
     * 功能介绍：声音配网需要发送的数据 其实就是设备ID/wifi/wifi密码
     * */

    public byte[] getPCMData() throws JSONException {
        // The language is the last two letters of the locale language code, for example en.
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        language = language.substring(language.length() - 2);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("sn", deviceSn);
        jsonObject.put("s", phoneWifiName);
        jsonObject.put("p", mWifiPassword);
        jsonObject.put("l", language);
        String json = jsonObject.toString();
        // Trans mode 2 replaces the JSON with tagged fields, each a letter, one char holding the
        // UTF-8 byte length, then the text. For example, SSID home with an empty password and
        // language en gives s, char 4, home, l, char 2, en. The p field is left out when the
        // password is empty.
        if (mApp.mTransMode == 2) {
            char s_lenth = (char) phoneWifiName.getBytes().length;
            char p_lenth = (char) mWifiPassword.getBytes().length;
            char l_lenth = (char) language.getBytes().length;
            if (mWifiPassword.length() == 0) { // wifi密码为空时不写p段
                json = "s" + s_lenth + phoneWifiName + "l" + l_lenth + language;
            } else { // 密码不为空时写入p段及wifi密码
                json = "s" + s_lenth + phoneWifiName + "p" + p_lenth + mWifiPassword + "l" + l_lenth + language;
            }
        }
        // mVoids stays {} unless a frequency is set. Otherwise it carries freqhigh, freqlow,
        // frame_len 1024 and, for mode 1 or 2, trans_mode.
        String mVoids = "{}";
        int frame_len = 1024;
        if(mApp.mVoiceHighFreq != 0 || mApp.mVoiceLowFreq != 0) {
            mVoids = "{freqhigh:" + mApp.mVoiceHighFreq + ",frame_len:" + frame_len +",freqlow:"+mApp.mVoiceLowFreq+(mApp.mTransMode == 2 ? ",trans_mode:2" : (mApp.mTransMode == 1 ? ",trans_mode:1" : "")) + "}";
        }
        MLog.e("add_Dev_wifiCfg--json", json);
        MLog.e("add_Dev_wifiCfg--mVoids", mVoids);
        // mfsk_create writes the encoded audio into this 524288-byte buffer and returns its
        // length. A negative length means failure and yields null.
        byte[] byteArray = new byte[524288];
        int AUDIO_SIZE = mApp.mAgent.mMEncrypt.mfsk_create(mVoids, json,byteArray);
        if (AUDIO_SIZE < 0)
            return null;
        // The returned array is the encoded audio followed by 50 frames (51200 bytes) of zeros, so
        // every play ends with a stretch of zero samples.
        byte[] audioByte = new byte[frame_len*50+AUDIO_SIZE];
        for (int i = 0; i < AUDIO_SIZE; i++) {
            audioByte[i] = byteArray[i];
        }
        return audioByte;
    }

    /**
     * Writes the bytes to outputFile and returns the File. Any exception is only printed, so the
     * returned File may be partly written or not exist, and it is null only if the File
     * constructor itself failed.
     */
    public File createSoundWithBytes(byte[] bytes, String outputFile) {

        File file = null;
        BufferedOutputStream bos = null;
        try {
            file = new File(outputFile);
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bos.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;

    }

    /**
     * 功能介绍：wifi配网需要的参数准备
     */
    public void wifiParamReady() {
        // Builds the mwfc broadcast parameters from the current SSID, serial, language, Wi-Fi
        // password and gateway. getPhoneWifiInfo must have run first so the gateway is filled in.
        jsonParams = McldActivityWifiCfg.broadcastParams(mApp, phoneWifiName, deviceSn, language, mWifiPassword, gatewayIpS);
        MLog.e("add_Dev_wifiCfg--json", jsonParams);
    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Only console messages at error level are logged, together with their source and
            // line.
            if(ConsoleMessage.MessageLevel.ERROR.equals(consoleMessage.messageLevel())){
                MLog.i("onConsoleMessage : " + consoleMessage.message() + " : " + consoleMessage.messageLevel() + " : " + consoleMessage.sourceId() + " : " + consoleMessage.lineNumber());
            }
            return super.onConsoleMessage(consoleMessage);
        }
    }
    private class MyWebViewClient extends BaseWebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            addDeviceLog.putLog("onPageFinished", url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            addDeviceLog.putLog("\nonPageStarted", url);
        }

        /**
         * Every certificate error cancels the load; only the certificate's issued-to name is
         * written to the add-device log.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            String dName = error.getCertificate().getIssuedTo().getDName();
            addDeviceLog.putLog("onReceivedSslError", dName);

            handler.cancel();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    }

    public class InternetBroadcastReceiver extends BroadcastReceiver {
        private ConnectivityManager mConnectivityManager;
        private NetworkInfo         netInfo;

        @Override
        public void onReceive(Context context, Intent intent) {
            MLog.e("NETNET", "RECEIVE");
            // The no-network bubble is shown only when there is no active network or it is
            // reported unavailable. Regaining a network does not hide the bubble; it closes
            // through its own buttons.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (mConnectivityManager != null) {
                    netInfo = mConnectivityManager.getActiveNetworkInfo();
                    if (netInfo == null || !netInfo.isAvailable()) {
                        msg = handler.obtainMessage();
                        handler.sendMessage(msg);
                    }
                } else {
                    msg = handler.obtainMessage();
                    handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Bridge object for page script. Its calls arrive on a WebView thread rather than the main
     * thread, which is why the title and native-parameter replies go through Handlers.
     */
    private class JsInterface {
        private Context mContext;

        public JsInterface(Context context) {
            mContext = context;
        }

        @JavascriptInterface
        public void callNative(String params, String param, String callback) {
            MLog.i("-callNative-" + params + " : " + param);
            addDeviceLog.putLog("callNative", params + " : " + param);
            // get_native_param is ignored for the feedback page. Otherwise the param goes to
            // getUrlJson, which either signs in or sends the native-parameter JSON. send_title
            // strips &title= and sets the header text through setTitleHandler.
            if ("get_native_param".equals(params)&&!"&loadweb=class_user_feedback".equals(param)) {
                JsInterface.this.getUrlJson(param);
            } else if ("send_title".equals(params)) {
                Message message = setTitleHandler.obtainMessage();
                message.obj = param.replace("&title=", "");
                setTitleHandler.sendMessage(message);

            } else if ("display_QR_code".equals(params)) {
                if(AppLogCollect.needSaveAddDev && AppLogCollect.getInstance().addDevInfo != null){
                    AddDevOperation addDevOperation = new AddDevOperation();
                    addDevOperation.type = "qrcode";
                    addDevOperation.title = "scan qrcode";
                    addDevOperation.desc = "scan qrcode";
                    addDevOperation.time = System.currentTimeMillis()/1000;
                    AppLogCollect.getInstance().addDevInfo.actionListOperation.add(addDevOperation);
                }
                startActivityObject(params,param,callback);
            } else if ("creat_new_page".equals(params)) {
                MLog.e("creat_new_page", "creat_new_page " + param);
                startActivityObject(params,param,callback);
            } else if ("add_device_forget_password_close".equals(params)) {
                finish();
            } else if ("get_device_sn_existed--".equals(params)) {
                JsInterface.this.getUrlJson(param);

            } else if ("add_device_wifi_name".equals(params)) { // 获取当前连接wifi名
                JsInterface.this.getWifiName(param);

            } else if ("return_devices_list".equals(params)) {
                // Same finish-and-upload sequence as the close button, but using uploadLogHandler,
                // and it likewise ends by returning to the device list.
                if(AppLogCollect.needSaveAddDev && AppLogCollect.getInstance().addDevInfo != null && !isUploading){
                    if(AppLogCollect.getInstance().addDevInfo.actionEnd == 0){
                        AppLogCollect.getInstance().addDevInfo.actionEnd = System.currentTimeMillis()/1000;
                        AppLogCollect.getInstance().addDevInfo.actionDuration = AppLogCollect.getInstance().addDevInfo.actionEnd - AppLogCollect.getInstance().addDevInfo.actionStart;
                    }else{
                        AppLogCollect.getInstance().addDevInfo.actionDuration = AppLogCollect.getInstance().addDevInfo.actionEnd - AppLogCollect.getInstance().addDevInfo.actionStart;
                    }

                    if(AppLogCollect.getInstance().addDevInfo.devServerEnd == 0){
                        AppLogCollect.getInstance().addDevInfo.devServerEnd = System.currentTimeMillis()/1000;
                        AppLogCollect.getInstance().addDevInfo.devRecvDuration = AppLogCollect.getInstance().addDevInfo.devServerEnd -  AppLogCollect.getInstance().addDevInfo.devRouterTime;
                    }else{
                        AppLogCollect.getInstance().addDevInfo.devRecvDuration =  AppLogCollect.getInstance().addDevInfo.devServerEnd -  AppLogCollect.getInstance().addDevInfo.devRouterTime;
                    }
                    AppLogCollect.getInstance().addDevInfo.devRecvTime = AppLogCollect.getInstance().addDevInfo.devServerEnd;

                    if(SharedPrefsUtils.getParam(getApplicationContext(), "getserver_f_log").toString().contains("log_app_add_dev")
                            || SharedPrefsUtils.getParam(getApplicationContext(), "getserver_f_log").toString().contains("all")){

                        mcld_ctx_log_set ctx = new mcld_ctx_log_set();
                        ctx.group = "log.android." + SharedPrefsUtils.getParam(getApplicationContext(), "user").toString();
                        ctx.handler = uploadLogHandler;
                        ctx.datas = mApp.getLogString("add_device_log");
                        mApp.mAgent.log_set(ctx);

                        isUploading = true;
                    }
                }
                finishAddDevicesOrDevList();
            } else if ("backAddDevicePage".equals(params)) {
                // Reopens the password-entry page with a localized title built from the
                // mcs_add_device string.
                startActivityObject(params,"&title="+ MResource.getStringValueByName(activity, "mcs_add_device") + "&htmlName=add_device_html/add_device_input_device_password.html&mode=push&leftButton=back&rightButton=close",callback);

            } else if ("set_pass".equals(params)) { // 记录密码

                devicePass = param;



            } else if ("wifiConnect".equals(params)) {


                // Provisioning starts one second later on the main thread, through mHandler's
                // looper, and only if the activity is not finishing by then.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            initFunction();
                        }
                    }

                }, 1000);

            } else if ("wifiConnectStop".equals(params)) {
                // Tears down the mwfc session and stops the sound. This happens even when no
                // session is recorded, since mMwfcCreateId is not checked here.
                mApp.mAgent.mMEncrypt.mwfc_destroy();
                MLog.e("mwfc_destroy:" + mMwfcCreateId);
                mMwfcCreateId = 0;
                stop_voice();

            } else if ("normalWifiConfig".equals(params)) {
                stop_voice();
            } else if ("soundSetup".equals(params)) { // 播放声音

                play_voice();

            } else if ("soundStop".equals(params)) { // 停止声音

                stop_voice();

            } else if ("refresh_prev_page".equals(params)){
                // After &refreshParam= is removed, the rest must be JSON. wifi_name is checked
                // first, so a timezone in the same object is ignored. The values are stored but
                // not sent to the page here.
                callBack_Web = callback;
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(param.replace("&refreshParam=",""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonObject!=null) {
                    if (jsonObject.has("wifi_name")) {
                        wifiName= jsonObject.optString("wifi_name");
                    }else if (jsonObject.has("timezone")) {
                        timeZone= jsonObject.optString("timezone");
                    }
                }

            }else if("get_log".equals(params)){
                // Timing and method fields reported by the page are merged into the add-device
                // record only while that record is active.
                if(AppLogCollect.needSaveAddDev && AppLogCollect.getInstance().addDevInfo != null){
                    analyseLogInfo(param);
                }
                MLog.e("GET_LOG", "param-->" + param);
            }

        }
        /**
         * 功能介绍：用当前参数打开新的页面
         * */
        public void startActivityObject(String params, String param, String callback) {
            // A recorded password turns off isEmptyPass, so the child page uses devicePass instead
            // of an empty one. The child is started for a result so onActivityResult can receive
            // Wi-Fi or time zone picks. Every session and device field is forwarded because each
            // page is a separate instance.
            if (!TextUtils.isEmpty(devicePass)) {
                isEmptyPass = false;
            }
            MLog.i("old_password: " + param + " : " + (TextUtils.isEmpty(devicePass) ? "empty" : "set"));
            startActivityForResult(new Intent(McldActivityWebHybridOld.this, McldActivityWebHybridOld.class).putExtra("html_url", param).putExtra("qr_code", params).putExtra("device_type_imag", device_type_imag).putExtra("mSrv", mSrv).putExtra("jsParam", jsParam).putExtra("mOldLoadweb", mOldLoadweb).putExtra("isEmptyPass", isEmptyPass).putExtra("paramData", deviceSn).putExtra("devicePass", devicePass).putExtra("wifiName",wifiName).putExtra("www_version", www_version).putExtra("mWifiPassword", mWifiPassword), REQUEST_GET_SELECT_RESULT);
        }

        @JavascriptInterface
        public void errorLog(String errorReason, String errorUrl, String errorCol){
            MLog.i("errorLog : ", errorReason + " : " + errorUrl + " : " + errorCol);
        }


        /**
         * A param without &loadweb= is saved in paramTemp and triggers a sign-in, and
         * mLoginHandler later appends it to the reply. Otherwise +9 and +13 skip &loadweb= and
         * &www_version=; for example, &loadweb=wifi_page&www_version=12 sets mLoadweb to wifi_page
         * and www_version to 12. &www_version= must follow &loadweb=.
         */
        @JavascriptInterface
        public void getUrlJson(String param) {
            MLog.i("getUrlJson", param);
            addDeviceLog.putLog("getUrlJson", param);
            if (!param.contains("&loadweb=")) {
                paramTemp =param;
                autoLoging();
            } else {
                if (!param.contains("&www_version=")){
                    mLoadweb = param.substring(param.indexOf("&loadweb=")+9);
                } else{
                    mLoadweb = param.substring(param.indexOf("&loadweb=")+9, param.indexOf("&www_version="));
                    www_version = param.substring(param.indexOf("&www_version=")+13);
                }
                mHandler.sendMessage(mHandler.obtainMessage(3));
            }
        }
        /**
         * Takes everything after &wifi= (6 characters). Without the marker, indexOf gives -1 and
         * the substring starts at 5.
         */
        public void getWifiName( String string) {
            String name = string.substring(string.indexOf("&wifi=") + 6);
            wifiName = name;
        }

        /**
         * Lets page script ask whether the autotest developer option is set to yes.
         */
        @JavascriptInterface
        public boolean getTest() {
            return SharedPrefsUtils.getParam(mApp, "develop_option_autotest") == Mboolean.yes;
        }

    }

    /**
     * Parses the page's &key=value log string into the add-device record. The fields wifi-capt,
     * wifi-send and dev-recv-way are added to ;-joined lists only if the list does not already
     * contain the text. All action-list-* fields go into one operation that is appended once at
     * the end, and time values must parse as longs.
     */
    public void analyseLogInfo(String param){
        String wifiName = "";
        String wifiPass = "";
        boolean isWifiNameContains = false;
        boolean isWifiPassContains = false;
        int indexSsid = param.indexOf("&wifi-ssid=");
        int indexWifi = param.indexOf("&wifi-ex=");
        int indexAction = param.indexOf("&action-list-type=");
        // SSID and password may contain & or =, which would break the split, so they are cut out
        // first and replaced with MASKED. This needs the order &wifi-ssid=, &wifi-ex=,
        // &action-list-type=. For example, &wifi-ssid=a&b&wifi-ex=p&action-list-type=x becomes
        // &wifi-ssid=MASKED&wifi-ex=p&action-list-type=x, and a&b is restored when wifi-ssid is
        // read.
        if(indexSsid != -1 && indexWifi != -1 && indexAction != -1){
            wifiName = param.substring(indexSsid+11, indexWifi);
            wifiPass = param.substring(indexWifi+9, indexAction);
            // wifi名或密码中含有分隔符时先用占位符替换，解析后再还原
            if(wifiName.contains("&") || wifiName.contains("=")){
                param = param.substring(0, indexSsid + 11) + "MASKED" + param.substring(indexWifi);
                isWifiNameContains = true;
            }
            // The offsets are found again because masking the SSID may have shortened the string.
            if(wifiPass.contains("&") || wifiPass.contains("=")){
                indexSsid = param.indexOf("&wifi-ssid=");
                indexWifi = param.indexOf("&wifi-ex=");
                indexAction = param.indexOf("&action-list-type=");
                param = param.substring(0, indexWifi + 9) + "MASKED" + param.substring(indexAction);
                isWifiPassContains = true;
            }
        }

        String logInfoArray[] = param.split("&");
        String key;
        String value;
        AddDevOperation simpleOpera = null;
        for(int i=0; i<logInfoArray.length; i++){
            if(!logInfoArray[i].equals("")){
                // Every non-empty token must contain =, or substring(0, -1) throws. Only the first
                // = splits the token, so a value may itself contain =.
                key = logInfoArray[i].toString().substring(0, logInfoArray[i].indexOf("="));
                value = logInfoArray[i].toString().substring(logInfoArray[i].indexOf("=") + 1);
                MLog.e("LOG", "KEY-->" + key + ";VALUE-->" + value);
                if("result".equals(key)){
                    AppLogCollect.getInstance().addDevInfo.result = value;
                    MLog.e("LOG_INFO", "AppLogCollect.getInstance().addDevInfo.result" + AppLogCollect.getInstance().addDevInfo.result);
                }else if("dev_id".equals(key)){
                    AppLogCollect.getInstance().addDevInfo.devId = value;
                    MLog.e("LOG_INFO", "AppLogCollect.getInstance().addDevInfo.devId" + AppLogCollect.getInstance().addDevInfo.devId);
                }else if("dev_id_way".equals(key)){
                    AppLogCollect.getInstance().addDevInfo.devIdWay = value;
                    MLog.e("LOG_INFO", "AppLogCollect.getInstance().addDevInfo.devIdWay" + AppLogCollect.getInstance().addDevInfo.devIdWay);
                }else if("dev_type".equals(key)){
                    AppLogCollect.getInstance().addDevInfo.devType = value;
                    MLog.e("LOG_INFO", "AppLogCollect.getInstance().addDevInfo.devType" + AppLogCollect.getInstance().addDevInfo.devType);
                }else if("start_stat".equals(key)){
                    AppLogCollect.getInstance().addDevInfo.startStat = value;
                    MLog.e("LOG_INFO", "AppLogCollect.getInstance().addDevInfo.startStat" + AppLogCollect.getInstance().addDevInfo.startStat);
                }else if(key.startsWith("action")){
                    if("action-end".equals(key)){
                        AppLogCollect.getInstance().addDevInfo.actionEnd = Long.parseLong(value);
                        AppLogCollect.getInstance().addDevInfo.actionDuration = AppLogCollect.getInstance().addDevInfo.actionEnd - AppLogCollect.getInstance().addDevInfo.actionStart;
                        MLog.e("LOG_INFO", "AppLogCollect.getInstance().addDevInfo.actionDuration" + AppLogCollect.getInstance().addDevInfo.actionDuration);
                    }else if(key.startsWith("action-list")){
                        if(simpleOpera == null){
                            simpleOpera = new AddDevOperation();
                        }
                        if("action-list-type".equals(key)){
                            simpleOpera.type = value;
                        }else if("action-list-title".equals(key)){
                            simpleOpera.title = value;
                        }else if("action-list-desc".equals(key)){
                            simpleOpera.desc = value;
                        }else if("action-list-time".equals(key)){
                            simpleOpera.time = Long.parseLong(value);
                        }
                    }
                }else if(key.startsWith("wifi")){
                    if("wifi-capt".equals(key)){
                        if("".equals(AppLogCollect.getInstance().addDevInfo.wifiCapt)){
                            AppLogCollect.getInstance().addDevInfo.wifiCapt = value;
                        }else if(!AppLogCollect.getInstance().addDevInfo.wifiCapt.contains(value)){
                            AppLogCollect.getInstance().addDevInfo.wifiCapt = AppLogCollect.getInstance().addDevInfo.wifiCapt + ";" + value;
                        }
                        MLog.e("LOG_INFO", "AppLogCollect.getInstance().addDevInfo.wifiCapt" + AppLogCollect.getInstance().addDevInfo.wifiCapt);
                    }else if("wifi-send".equals(key)){
                        if("".equals(AppLogCollect.getInstance().addDevInfo.wifiSend)){
                            AppLogCollect.getInstance().addDevInfo.wifiSend = value;
                        }else if(!AppLogCollect.getInstance().addDevInfo.wifiSend.contains(value)){
                            AppLogCollect.getInstance().addDevInfo.wifiSend = AppLogCollect.getInstance().addDevInfo.wifiSend + ";" + value;
                        }
                        MLog.e("LOG_INFO", "AppLogCollect.getInstance().addDevInfo.wifiSend" + AppLogCollect.getInstance().addDevInfo.wifiSend);
                    }else if("wifi-ssid".equals(key)){
                        if(isWifiNameContains){
                            value = wifiName;
                        }
                        AppLogCollect.getInstance().addDevInfo.wifiSsid = value;
                        MLog.e("LOG_INFO", "AppLogCollect.getInstance().addDevInfo.wifiSsid" + AppLogCollect.getInstance().addDevInfo.wifiSsid);
                    }else if("wifi-ex".equals(key)){
                        if(isWifiPassContains){
                            value = wifiPass;
                        }
                        AppLogCollect.getInstance().addDevInfo.wifiEx = value;
                        MLog.e("LOG_INFO", "AppLogCollect.getInstance().addDevInfo.wifiEx" + AppLogCollect.getInstance().addDevInfo.wifiEx);
                    }
                }else if(key.startsWith("dev")){
                    if("dev-start".equals(key)){
                        AppLogCollect.getInstance().addDevInfo.devStart = Long.parseLong(value);
                        MLog.e("LOG_INFO", "AppLogCollect.getInstance().addDevInfo.devStart" + AppLogCollect.getInstance().addDevInfo.devStart);
                    }else if(key.startsWith("dev-recv")){
                        if("dev-recv-time".equals(key)){
                            AppLogCollect.getInstance().addDevInfo.devRecvTime = Long.parseLong(value);
                            MLog.e("LOG_INFO", "AppLogCollect.getInstance().addDevInfo.devRecvTime" + AppLogCollect.getInstance().addDevInfo.devRecvTime);
                        }else if("dev-recv-way".equals(key)){
                            if("".equals(AppLogCollect.getInstance().addDevInfo.devRecvWay)){
                                AppLogCollect.getInstance().addDevInfo.devRecvWay = value;
                            }else if(!AppLogCollect.getInstance().addDevInfo.devRecvWay.contains(value)){
                                AppLogCollect.getInstance().addDevInfo.devRecvWay = AppLogCollect.getInstance().addDevInfo.devRecvWay + ";" + value;
                            }
                            MLog.e("LOG_INFO", "AppLogCollect.getInstance().addDevInfo.devRecvWay" + AppLogCollect.getInstance().addDevInfo.devRecvWay);
                        }else if("dev-recv-duration".equals(key)){
                        }
                    }else if(key.startsWith("dev-router")){
                        if("dev-router-time".equals(key)){
                            AppLogCollect.getInstance().addDevInfo.devRouterTime = Long.parseLong(value);
                            MLog.e("LOG_INFO", "AppLogCollect.getInstance().addDevInfo.devRouterTime" + AppLogCollect.getInstance().addDevInfo.devRouterTime);
                        }else if("dev-router-end".equals(key)){
                            AppLogCollect.getInstance().addDevInfo.devRouterEnd = Long.parseLong(value);
                            AppLogCollect.getInstance().addDevInfo.devRouterDuration = Long.parseLong(value) - AppLogCollect.getInstance().addDevInfo.devRouterTime;
                            MLog.e("LOG_INFO", "AppLogCollect.getInstance().addDevInfo.devRouterDuration" + AppLogCollect.getInstance().addDevInfo.devRouterDuration);
                        }
                    }else if(key.startsWith("dev-server")){
                        if("dev-server-time".equals(key)){
                            AppLogCollect.getInstance().addDevInfo.devServerTime = Long.parseLong(value);
                            MLog.e("LOG_INFO", "AppLogCollect.getInstance().addDevInfo.devServerTime" + AppLogCollect.getInstance().addDevInfo.devServerTime);
                        }else if("dev-server-end".equals(key)){
                            AppLogCollect.getInstance().addDevInfo.devServerEnd = Long.parseLong(value);
                            AppLogCollect.getInstance().addDevInfo.devServerDuration = Long.parseLong(value) - AppLogCollect.getInstance().addDevInfo.devServerTime;
                            MLog.e("LOG_INFO", "AppLogCollect.getInstance().addDevInfo.devServerDuration" + AppLogCollect.getInstance().addDevInfo.devServerDuration);
                        }
                    }
                }
            }

        }
        // At most one operation is added per call, holding the last action-list-* values seen.
        if(simpleOpera != null){
            AppLogCollect.getInstance().addDevInfo.actionListOperation.add(simpleOpera);
        }
    }

    /**
     * Starts a fresh login log record marked as an automatic sign-in from this screen, then signs
     * in with the stored user, password and encryption flag. The reply goes to mLoginHandler,
     * which may call this method again on session errors.
     */
    public void autoLoging() {
        AppLogCollect.needSaveLogin = true;
        AppLogCollect.getInstance().setContext(getApplicationContext(),
                (String) SharedPrefsUtils.getParam(getApplicationContext(), "user"),
                (String) SharedPrefsUtils.getParam(getApplicationContext(), "lid"),
                (String) SharedPrefsUtils.getParam(getApplicationContext(), "web_version"));
        AppLogCollect.getInstance().loginInfo = new LoginInfo();
        AppLogCollect.getInstance().loginInfo.src = "McldActivityWebHybridOld.java";
        AppLogCollect.getInstance().loginInfo.dst = "McldActivityWebHybridOld.java";
        AppLogCollect.getInstance().loginInfo.type = "auto";
        mcld_ctx_sign_in ctx = new mcld_ctx_sign_in();
        ctx.user = (String) SharedPrefsUtils.getParam(activity,"user");
        ctx.passwd = (String) SharedPrefsUtils.getParam(activity, "pass");
        MLog.e("ctx.passwd", "ctx.passwd is " + (TextUtils.isEmpty(ctx.passwd) ? "empty" : "set"));
        MLog.e("ctx.passwd", "ctx.passwd is " + (TextUtils.isEmpty(ctx.passwd) ? "empty" : "set"));
        ctx.is_encrypted =  (Integer) SharedPrefsUtils.getParam(activity, "encrypted");
        ctx.handler = mLoginHandler;
        MLog.e("webLogin--->");
        mApp.mAgent.sign_in(ctx);
    }


    /**
     * Header for the multicast ProbeRequest: size is 112 and every other field is 0. Returning
     * from finally means a JSON failure yields null rather than an exception.
     */
    private String getMsg(){
        JSONObject mJsonObj = new JSONObject();
        String s = null;
        try {
            mJsonObj.put("version", 0);
            mJsonObj.put("flag", 0);
            mJsonObj.put("age", 0);
            mJsonObj.put("size", 112);
            mJsonObj.put("check_sum", 0);
            mJsonObj.put("flag_ex", 0);
            mJsonObj.put("from", 0);
            mJsonObj.put("to", 0);
            mJsonObj.put("from_handle", 0);
            mJsonObj.put("to_handle", 0);
            mJsonObj.put("data_base_addr", 0);
            mJsonObj.put("type_magic", 0);
            s = mJsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            return s;
        }
    }

    /**
     * Below 50 lux on the QR page the torch button appears. In brighter light it is hidden only
     * while the torch is off, so a lit torch keeps its off switch on screen.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if(event.sensor.getType() == Sensor.TYPE_LIGHT){
            lightLux = event.values[0];
            if(isQrcodePage){
                if(lightLux < 50){
                    torchLayout.setVisibility(View.VISIBLE);
                } else{
                    if(!isLighting){
                        if(torchLayout.getVisibility() == View.VISIBLE){
                            torchLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Runs when the event bus posts web_resources_unziped. It dismisses the progress dialog and
     * loads the page again, and displayHtml picks the downloaded copy only if web_folderP_exists
     * is true and the file is present.
     */
    @Subscriber(tag = "web_resources_unziped")
    private void onWebResourcesUnZiped(SubEvent event){
        dismissProgressDialog();
        try {
            displayHtml(strHtml);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the full screen size with the usable area; any difference is taken to mean
     * on-screen navigation keys. Below API 17 the real metrics are never filled and stay 0, so the
     * result is false.
     */
    public boolean hasSoftKeys(WindowManager windowManager){
        Display d = windowManager.getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        if(Build.VERSION.SDK_INT >= 17) {
            d.getRealMetrics(realDisplayMetrics);
        }

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }
}
