/*
 * Hosts a WebView cloud-storage and purchase screen. Its HTML comes from a downloaded folder when
 * that folder exists, and from the bundled assets otherwise. Page scripts call
 * JsInterfaceOfCloudStorage, registered as JsCallAndroid; most calls post a message code to
 * mHandler, which does the UI work on the main thread and answers by loading javascript: URLs that
 * run product.* or vbox.* functions. Key/value pairs sent by pages collect in the static
 * titleCloudStorageParamMap. The on-screen back button and the hardware back key read that map to
 * decide whether to hide an overlay, navigate, call a page back function or finish. Payments go
 * either to the WeChat API or to an Alipay PayTask on a worker thread, whose result is returned to
 * the page.
 */
package com.fenletro.cloud.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.fenletro.cloud.AgentUtils;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.BaseWebViewClient;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.fragment.HomeFragment;
import com.fenletro.cloud.FileUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Activity owning the WebView; onCreate must run findView and initDate before initView, because
 * initView reads the views and intent values those steps set.
 */
@SuppressLint("SetJavaScriptEnabled")
public class McldActivityCloudStorage extends McldActivity {
	// 微信支付失败状态
	private static final int WX_NOT_INSTALL_FLAG = 1;
	/**
	 * Codes 1 to 3 report payment states; each code here is a Message.what value matched by one
	 * case of mHandler's switch, so all values must stay distinct.
	 */
	private static final int WX_VERSION_NOT_SUPPORT_FLAG = 2;
	// 支付宝支付状态
	private static final int ALI_PAY_FLAG = 3;
	// js方法
	private static final int SET_TITLE_FLAG = 4;
	/**
	 * Codes 4 to 14 are posted by the JsInterfaceOfCloudStorage methods and each one selects a
	 * single handler case.
	 */
	private static final int RETURE_WEB_PARAM = 5;
	private static final int SET_IMAGE_SRC = 6;
	private static final int GET_PAGE_PARAM = 7;
	private static final int CLOUD_STORAGE_BACK_FUNCTION = 8;
	private static final int CLOUD_STORAGE_LOGIN = 9;
	private static final int RETURE_WEB_VBOX_SN = 10;
	private static final int RETURE_WEB_CLOUD_ID = 11;
	private static final int JUMP_TO_FEEDBACK = 12;
	private static final int JUMP_TO_WATCH = 13;
	private static final int CLIENT_RENEW_FINISH = 14;

	/**
	 * Static, so it points at the WebView of the most recently created instance; every javascript:
	 * reply and page load in this class goes through it.
	 */
	public static WebView mCloudStorageWebView;
	/**
	 * Filled by analyzeParam from page strings; this class only adds or overwrites keys, so values
	 * set by earlier pages remain visible to later back-key decisions.
	 */
	public static Map<String, String> titleCloudStorageParamMap = new HashMap<String, String>();
	/**
	 * Set to true once a WeChat payment request has been sent; public static, so code outside this
	 * activity can read it.
	 */
	public static Boolean isCloudStoragePay = false;
	/**
	 * Set by isHideDiv; while true, the next back press only runs product.hide_div() and clears
	 * the flag.
	 */
	public Boolean hideDiv = false;
	public boolean isFromVbox = false;
	/**
	 * Set when the page reports the admin-password page with vbox_page as its back function; while
	 * set, the hardware back key shows a toast instead of navigating.
	 */
	public boolean canNotBack = false;
	/**
	 * Root of the HTML: the bundled asset folder by default, replaced by the downloaded folder
	 * when it exists; pages load from load_path/vbox/load_html.
	 */
	public String load_path = "file:///android_asset" + File.separator+ "cloudstorage";
	/**
	 * Switched to client_renew.htm in initView when the intent requests client renewal.
	 */
	public String load_html = "main.htm";
	public mcld_dev current_dev = null;
	/**
	 * True when the first load was skipped for lack of network, so the reload button must load the
	 * start page instead of calling WebView.reload().
	 */
	boolean isFristLoad_net_err = false;
	// 微信支付所需信息
	private String appID = "YOUR_WECHAT_APP_ID"; // 微信开放平台审核通过的应用APPID
	private String partnerid = "YOUR_WECHAT_PARTNER_ID"; // 微信支付分配的商户号
	private String packageValue = "Sign=WXPay"; // 商家根据财付通文档填写的数据和签名
	private IWXAPI iwxapi;
    private ImageView mShoppingCart;
    // title
    private TextView mTitle;
    // 支付所需
    private PayTask aliPay;
    private PayReq req;

    // back按钮
    private View mButtonBack;
	private String buttonClickMethod = "";
	private String buttonImageUrl = "";
	private Bitmap buttonImageBitmap = null;
	/**
	 * Reassigned from mHandler.obtainMessage() by every sender, including worker threads, just
	 * before each send.
	 */
	private Message msg = new Message();
	/**
	 * Maps the intent's Model code to the product name that is sent to the page as model; filled
	 * by initproducteModel.
	 */
	private Map<String, String> productes = new HashMap<String, String>();

	private String loadWebpage = "";
	private String nativeParam;
	/**
	 * These strings are set from intent extras in initDate; an absent extra leaves null, which
	 * appears as the text null in strings built from it.
	 */
	private String mSerialNumber = "";
	private String mVboxSerialNumber = "";
	private String mAuthority = "";
	private String mModel = "";
	private String mNick = "";
	private Boolean isLocalDevOperation = false;
	private Boolean isClientRenew = false;
	/**
	 * Number built from the matched device's version string and sent as ver_current; stays 0 when
	 * no device matches mSerialNumber.
	 */
	private long currentVersionNumber = 0;
	
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The password comes from the pass_mall preference in the mStyleVimtag style and from
			// mApp.GetParam("pass") otherwise; it is read for every message, though only
			// RETURE_WEB_PARAM and RETURE_WEB_VBOX_SN use it.
			String pwd;
			if(mStyleVimtag)
			{
				pwd = (String)SharedPrefsUtils.getParam(mApp, "pass_mall");
			}
			else
			{
				pwd = (String)mApp.GetParam("pass");
			}
			switch (msg.what) {
				case CLIENT_RENEW_FINISH: {
					// Opens the cloud storage list for the vbox and its bound device, then
					// finishes this screen so it leaves the back stack.
					startActivity(createIntent(McldActivityCloudStorageList.class).putExtra("SerialNumber", mVboxSerialNumber).putExtra("bind_dev", mSerialNumber).putExtra("Authority", mAuthority));
					finish();
					break;
				}
				case JUMP_TO_WATCH: {
					String param = msg.obj.toString();
					// The page string becomes intent extras for the list screen through
					// analyzeParamForIntent.
					analyzeParamForIntent(param);
					break;
				}
	
				case JUMP_TO_FEEDBACK: {
					Intent intent = new Intent(McldActivityCloudStorage.this ,
							McldActivityUserFeedback.class);
					startActivity(intent);
					break;
				}
				// Toasts for the two WeChat preconditions that getOrderParamForWeiXin checks.
				case WX_NOT_INSTALL_FLAG:
					showLongToast(MResource.getStringValueByName(
							getApplicationContext(),
							"mcs_please_install_wechat"));
					break;
	
				case WX_VERSION_NOT_SUPPORT_FLAG:
					showLongToast(MResource.getStringValueByName(
							getApplicationContext(), "mcs_wechat_not_support"));
					break;
	
				case ALI_PAY_FLAG:
					// The raw PayTask result is parsed, and only its resultStatus is handed to
					// product.get_alipay_mark.
					McldActivityAliPayResult mPayResult = new McldActivityAliPayResult((String) msg.obj);
					String status = mPayResult.getResultStatus();
					MLog.e("AliResult-->", status);
					mCloudStorageWebView.loadUrl("javascript:product.get_alipay_mark('"+status+"')");
					break;
	
				case SET_TITLE_FLAG: {
					String param = msg.obj.toString();
					// Merges the pairs into the shared map; the title is applied whenever a title
					// key exists, and that key may come from an earlier call.
					analyzeParam(param);
					if (titleCloudStorageParamMap.containsKey("title")) {
						mTitle.setText(titleCloudStorageParamMap.get("title"));
					}
					break;
				}
	
				case RETURE_WEB_PARAM: {
					loadWebpage = (String) msg.obj;
					MLog.e("mall_param", "user:"+SharedPrefsUtils.getParam(mApp, "user"));
					// Builds the JSON text by concatenation; loadweb carries the value that
					// getNativeParam cut from after the last '='.
					nativeParam = "{\"username\":\"" + SharedPrefsUtils.getParam(mApp, "user") + "\",\"password\":\"" + pwd + "\",\"loadweb\":\"" + loadWebpage + "\"}";
					mCloudStorageWebView.loadUrl("javascript:product.get_native_param('" + nativeParam + "')");
					break;
				}
				
				case RETURE_WEB_VBOX_SN: {
					int color = McldActivityCloudStorage.this.getResources().getColor(MResource.getColorIdByNamecolor(mApp, "theme_color"));
					// Drops the first two hex digits, the alpha byte, of the ARGB color:
					// 0xFF3399CC gives ff3399cc, which becomes #3399cc.
					String mColor = "#"+Integer.toHexString(color).substring(2);
					MLog.i("#color",mColor);
					MLog.e("APP NAME", "APP_NAME-->"+ MResource.getStringValueByName(mApp, "mcs_app_name"));
					// The object is left open here and closed after the unbindVbox array below;
					// productes.get(mModel) gives null for an unknown model code, which appears in
					// the JSON as the text null.
					final String vboxParam = "{\"app_name\":\""+MResource.getStringValueByName(mApp, "mcs_app_name")+"\","
											+"\"sharekey\":\""+SharedPrefsUtils.getParam(mApp, "share_key") + "\","
											+"\"ver_current\":\""+ currentVersionNumber+  "\","
											+"\"theme_color\":\""+mColor+"\","
											+"\"nick\":\""+mNick+"\","
											+"\"nid\":\""+mApp.mAgent.getNidBaseSid()+"\","
											+"\"model\":\""+productes.get(mModel)+"\","
											+"\"srv\":\""+SharedPrefsUtils.getParam(mApp, "server")+"\","
											+"\"language\":\""+getResources().getConfiguration().locale.getLanguage()+"\","
											+"\"vbox_sn\":\""+mVboxSerialNumber+"\","
											+"\"dev_id\":\""+mSerialNumber+"\","
											+"\"authority\":\""+mAuthority+"\","
											+"\"username\":\""+SharedPrefsUtils.getParam(mApp, "user")+"\","
											+"\"password\":\""+pwd+"\"";
					String vboxParamWithOthers = vboxParam;
					// firstFlag decides whether a comma comes before the next serial number;
					// bindNum counts the entries that were added.
					int firstFlag = 0;
					int bindNum = 0;
					// 收集未绑定设备的vbox序列号
					vboxParamWithOthers += ",\"unbindVbox\":[\"";
					// Only entries of mApp.mAgent.lists[2] whose bindDev is null or empty add
					// their sn.
					for (int i = 0; i < mApp.mAgent.lists[2].size(); i++) {
						if(mApp.mAgent.lists[2].get(i).bindDev == null || mApp.mAgent.lists[2].get(i).bindDev.equals("")){
							if(firstFlag == 0){
								vboxParamWithOthers += mApp.mAgent.lists[2].get(i).sn + "\"";
							}else{
								vboxParamWithOthers += ",\"" + mApp.mAgent.lists[2].get(i).sn + "\"";
							}
							if(firstFlag == 0 ) firstFlag = 1;
							bindNum++;
						}
					}
					// With serial numbers A and B the tail reads ["A","B"]}; with none, the
					// opening quote is closed by an extra quote, giving an array that holds one
					// empty string.
					if(bindNum!=0){
						vboxParamWithOthers +="]}";
					}else{
						vboxParamWithOthers +="\"]}";
					}
	                mCloudStorageWebView.loadUrl("javascript:vbox.get_vbox_param_from_native('" + vboxParamWithOthers + "')");
					break;
				}
				
				
				case RETURE_WEB_CLOUD_ID: {
		            // Loads the vbox page with the trimmed id from getCloudId as its vbox_sn query
		            // parameter.
		            String cloud_url = load_path + "/vbox/" + load_html +"?vbox_sn="+ msg.obj;
					MLog.e("WEB-CLOUD-URL", cloud_url);
					mCloudStorageWebView.loadUrl(cloud_url);
					break;
				}
				
				
				case SET_IMAGE_SRC: {
					// buttonImageBitmap was decoded on the download thread in sendImageSrc and is
					// applied here on the main thread; it is null when decoding failed.
					mShoppingCart.setImageBitmap(buttonImageBitmap);
					break;
				}
	
				case GET_PAGE_PARAM: {
					String param = msg.obj.toString();
					analyzeParam(param);
					// A back_flag of hide hides the back button; any other value, or no value,
					// shows it.
					if (titleCloudStorageParamMap.containsKey("back_flag") && titleCloudStorageParamMap.get("back_flag").toString().equals("hide")) {
						mButtonBack.setVisibility(View.GONE);
					} else {
						mButtonBack.setVisibility(View.VISIBLE);
					}
					break;
				}
	
				case CLOUD_STORAGE_BACK_FUNCTION: {
					String param = msg.obj.toString();
					// An empty string skips parsing, so the checks below use values already in the
					// map.
					if (param != null && !param.equals("")) {
						analyzeParam(param);
					}
					if (titleCloudStorageParamMap.containsKey("title")) {
						mTitle.setText(titleCloudStorageParamMap.get("title"));
					}
	
					if (titleCloudStorageParamMap.containsKey("title") && titleCloudStorageParamMap.containsKey("back_function")) {
						// Locks the screen when the title equals the mcs_admin_password string and
						// back_function is vbox_page: canNotBack blocks the back key, the button
						// is hidden, and break skips the unlock below.
						if (MResource.getStringValueByName(getApplicationContext(), "mcs_admin_password").equals(titleCloudStorageParamMap.get("title"))
								&& "vbox_page".equals(titleCloudStorageParamMap.get("back_function"))) {
							canNotBack = true;
							if (mButtonBack.getVisibility() == View.VISIBLE) {
								mButtonBack.setVisibility(View.GONE);
							}
							break;
						}
	
					}
					// Any other combination unlocks back and shows the button again.
					canNotBack = false;
					if (mButtonBack.getVisibility() == View.GONE || mButtonBack.getVisibility() == View.INVISIBLE) {
						mButtonBack.setVisibility(View.VISIBLE);
					}
					break;
				}
	
				
				case CLOUD_STORAGE_LOGIN: {
					// Picks the page entry point: renewal opens the server page directly;
					// otherwise the settings page loads when the screen was started from a vbox,
					// and the main vbox page loads in all other cases. The param is not read.
					if(!isClientRenew){
						if (isFromVbox) {
							mCloudStorageWebView.loadUrl("javascript:vbox.vbox_set_page()");
						} else {
							mCloudStorageWebView.loadUrl("javascript:vbox.vbox_page()");
						}
					}else{
						mCloudStorageWebView.loadUrl("javascript:vbox.vbox_open_cloudstorage_server(true,false)");
					}
					break;
				}
			}
		}
	};

	/**
	 * Error overlay shown when the first load finds no network, and the reload control inside it.
	 */
	View network_err_layout,reload_layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before any page load so the web_resources_unziped event can reload the page;
		// unregistered in onDestroy.
		EventBus.getDefault().register(this);
		
		setContentView(MResource.getLayoutIdByName(this, "activity_cloud_storage_set"));
		// The downloaded cloudstorage directory, when it exists, takes precedence over the bundled
		// assets.
		String filePath = FileUtils.getInstance(mApp, mApp.getFilesDir().getPath()).getStorageDirectory(mApp.LOCAL_ADD_DEVICE_WEB_CODE)
				             +File.separator+"Add_WebView" 
				             +File.separator+"cloudstorage";
		File f = new File(filePath);
		if(f.exists() && f.isDirectory())
		load_path = "file://"+filePath;
		findView();
		initproducteModel();
		initDate();
		initView();
	}

	/**
	 * Also assigns the static mCloudStorageWebView, so from here on it refers to this instance's
	 * WebView.
	 */
	public void findView() {
		mButtonBack = findViewById(MResource.getViewIdByName(this, "btn_back"));
		mTitle = (TextView) findViewById(MResource.getViewIdByName(this,"textview_title"));
		mCloudStorageWebView = (WebView) findViewById(MResource.getViewIdByName(this, "cloud_storage_webview"));
		network_err_layout = findViewById(MResource.getViewIdByName(this, "network_err_layout"));
		reload_layout = findViewById(MResource.getViewIdByName(this, "reload_layout"));
		mShoppingCart = (ImageView) findViewById(MResource.getViewIdByName(this,"shopping_cart"));

	}
	
	/**
	 * Clears the map before filling it, so repeated calls leave exactly these entries; several
	 * codes share one name, for example f105 and f118 both map to P1.
	 */
	public void initproducteModel(){
		productes.clear();
		productes.put("f105", "P1");
		productes.put("f118", "P1");
		productes.put("f106", "CP1");
		productes.put("f119", "CP1");
		productes.put("f120", "CP1");
		productes.put("f127", "CP1");
		productes.put("f128", "CP1");
		productes.put("f129", "CP1");
		productes.put("f102", "M1");
		productes.put("f115", "M1");
		productes.put("f005", "M1");
		productes.put("f117", "M1");
		productes.put("f116", "CM1");
		productes.put("f002", "CM1");
		productes.put("f125", "CM1");
		productes.put("f126", "CM1");
		productes.put("f003", "B1");
		productes.put("f103", "B1");
		productes.put("f104", "B1");
		productes.put("f108", "B1");
		productes.put("f109", "B1");
		productes.put("f112", "B1");
		productes.put("f113", "B1");
		productes.put("f123", "B1");
		productes.put("f124", "B1");
		productes.put("f121", "B1");
		productes.put("f114", "B1");
		productes.put("f122", "B1");
		productes.put("f001", "361");
		productes.put("f004", "361");
		productes.put("f006", "361");
		productes.put("f007", "361");
		productes.put("f101", "361");
		productes.put("f008", "361");
		productes.put("f110", "361");
		productes.put("b001", "S1");
		productes.put("f107", "S1");
	}

	/**
	 * Reads the launch extras; the boolean flags default to false, and the string fields become
	 * null when an extra is missing.
	 */
	public void initDate() {
		Intent intent = getIntent();
		mSerialNumber = intent.getStringExtra("mSerialNumber");
		mVboxSerialNumber = intent.getStringExtra("mVboxSerialNumber");
		mAuthority = intent.getStringExtra("mAuthority");
		isFromVbox = intent.getBooleanExtra("isFromVbox", false);
		isLocalDevOperation = intent.getBooleanExtra("isLocalDevOperation", false);
		
		mModel = intent.getStringExtra("Model");
		mNick = intent.getStringExtra("Nick");
		isClientRenew = intent.getBooleanExtra("isClientRenew", false);

	}

	public void initView() {
		// Depends on initDate having run, because isClientRenew comes from the intent.
		if(isClientRenew){
			load_html = "client_renew.htm";
		}
		MLog.e("Model CloudStorage", "Model-->" + mModel);
		MLog.e("Nick CloudStorage", "Model-->" + mNick);
		mTitle.setText(MResource.getStringIdByName(this, "mcs_cloud_storage"));

		reload_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Does nothing while still offline; after a first load that was skipped, reload()
				// would have no page, so the start URL is loaded and the flag is cleared.
				if(isNetWorkAvailable())
				{
					network_err_layout.setVisibility(View.GONE);
					if(!isFristLoad_net_err){
						mCloudStorageWebView.reload();
					}else{
						mCloudStorageWebView.loadUrl(load_path+"/vbox/"+load_html);
						isFristLoad_net_err = false;
					}
				}
			}
		});
		// 点击back按钮
		mButtonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same decision chain as onKeyDown, without the canNotBack check. With history and
				// no cloud_storage_option key, an open overlay is hidden first; then back_flag yes
				// loads HomeFragment.backUrl, home loads HomeFragment.url, and any other value
				// steps back in history.
				if (mCloudStorageWebView.canGoBack()&&!titleCloudStorageParamMap.containsKey("cloud_storage_option")) {
					if (hideDiv) {
						mCloudStorageWebView.loadUrl("javascript:product.hide_div()");
						hideDiv = false;
					} else {
						if (titleCloudStorageParamMap.containsKey("back_flag") && titleCloudStorageParamMap.get("back_flag").equals("yes")) {
							mCloudStorageWebView.loadUrl(HomeFragment.backUrl);
						}
						else if (titleCloudStorageParamMap.containsKey("back_flag") && titleCloudStorageParamMap.get("back_flag").equals("home"))
						{
							mCloudStorageWebView.loadUrl(HomeFragment.url);
						}
						else if (titleCloudStorageParamMap.containsKey("back_flag") && titleCloudStorageParamMap.get("back_flag").equals("no")) {
							mCloudStorageWebView.goBack();
						}
						else {
							mCloudStorageWebView.goBack();
						}
					}
				} else {
					// Without history, or with cloud_storage_option set, the branches are tried in
					// this order: overlay, backUrl, return to the start page from the mall, finish
					// for first_page, history for from_mall, finish when neither key is present,
					// and otherwise the page's vbox back function.
					if (hideDiv) {
						mCloudStorageWebView.loadUrl("javascript:product.hide_div()");
						hideDiv = false;
					} else {
						if (titleCloudStorageParamMap.containsKey("back_flag") && titleCloudStorageParamMap.get("back_flag").equals("yes")) {
							mCloudStorageWebView.loadUrl(HomeFragment.backUrl);
						}else if (mCloudStorageWebView.canGoBack() && "home".equals(titleCloudStorageParamMap.get("back_flag")) && "yes".equals(titleCloudStorageParamMap.get("mall_to_vbox"))){
							mCloudStorageWebView.loadUrl(load_path + "/vbox/" + load_html);
						}else if ("first_page".equals(titleCloudStorageParamMap.get("back_function"))) {
							finish();
						}
						else if ("from_mall".equals(titleCloudStorageParamMap.get("back_function"))) {
							mCloudStorageWebView.goBack();
						}
						else if (!titleCloudStorageParamMap.containsKey("back_flag") && !titleCloudStorageParamMap.containsKey("back_function")) {
							finish();
						}
						else {
	                        // For renewals the back function gets true, plus a second true when
	                        // isVboxSet is yes; for example, back_function vbox_page with both
	                        // flags set runs javascript:vbox.vbox_page(true,true).
	                        if (titleCloudStorageParamMap.containsKey("isRenew") && "yes".equals(titleCloudStorageParamMap.get("isRenew"))) {
	                        	if (titleCloudStorageParamMap.containsKey("isVboxSet") && "yes".equals(titleCloudStorageParamMap.get("isVboxSet"))) {
	    							mCloudStorageWebView.loadUrl("javascript:vbox." + titleCloudStorageParamMap.get("back_function")+"(true,true)");
	                        	}else{
	    							mCloudStorageWebView.loadUrl("javascript:vbox." + titleCloudStorageParamMap.get("back_function")+"(true)");
	                        	}
							}
	                        else{
							  mCloudStorageWebView.loadUrl("javascript:vbox." + titleCloudStorageParamMap.get("back_function")+ "()");
	                        }
						}
					}
				}
			}
		});

		String dev_url = String.valueOf(SharedPrefsUtils.getParam(mApp, "develop_option_store_home_url"));
		if (!"default".equals(dev_url)&&!TextUtils.isEmpty(dev_url)) {
			HomeFragment.url = dev_url;
			MLog.e("Mall_Url_Develop-->", dev_url);
		} else {
			MLog.e("Mall_Url_NO_Develop-->", AgentUtils.u_home);
			HomeFragment.url = AgentUtils.u_home;
		}
		if(!HomeFragment.url.startsWith("http")){
			HomeFragment.url = "http://"+HomeFragment.url;
		}
		MLog.e("home-->url:", HomeFragment.url);

		WebSettings mWebSettings = mCloudStorageWebView.getSettings();
		// The pages are local file: HTML that call back through JsCallAndroid, which needs
		// JavaScript enabled; file access lets them load from the asset or download folder.
		mWebSettings.setDomStorageEnabled(true);
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setBuiltInZoomControls(false);
		mWebSettings.setAppCacheEnabled(true);
		mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebSettings.setAllowFileAccess(true);//允许访问文件
		mCloudStorageWebView.setWebViewClient(new MyWebViewClient());
		mCloudStorageWebView.setWebChromeClient(new MyWebChromeClient());
		
		if (Build.VERSION.SDK_INT >= 19) {  
			if (mApp.isDebug){  
				WebView.setWebContentsDebuggingEnabled(true);  
			}
		}
		if (0 != (getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
			if (mApp.isDebug) {
				if (Build.VERSION.SDK_INT >= 19) {
					WebView.setWebContentsDebuggingEnabled(true);
				}
			}
		}
		if (Build.VERSION.SDK_INT >= 16) {
			// Lets scripts in file: pages reach any origin; the setter exists only from API 16.
			mCloudStorageWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
		}
		// Exposes JsInterfaceOfCloudStorage to page scripts as the global JsCallAndroid.
		mCloudStorageWebView.addJavascriptInterface(new JsInterfaceOfCloudStorage(this), "JsCallAndroid");
		req = new PayReq();
		// The WeChat API object and the reusable PayReq are created once here and filled for each
		// order in getOrderParamForWeiXin.
		iwxapi = WXAPIFactory.createWXAPI(this, appID, true);
		iwxapi.registerApp(appID);
		aliPay = new PayTask(this);
		
		current_dev = mApp.getDevBySerialNumber(mSerialNumber);
		if(current_dev != null)
		{
			// The version string is passed through StringFilterCustom with the pattern [^0-9], and
			// the result is parsed as a long; Long.valueOf throws if that result is not a digit
			// string.
			currentVersionNumber = Long.valueOf(AgentUtils.StringFilterCustom("[^0-9]", current_dev.ver));
			MLog.e("VERSION-->"+currentVersionNumber);
		}
		if(isNetWorkAvailable())
		{
			// The first load happens only with a network; otherwise the error overlay is shown,
			// and isFristLoad_net_err makes the reload button perform the initial load.
			mCloudStorageWebView.loadUrl(load_path+"/vbox/"+load_html);
			MLog.e("LOAD--URL", "load_url-->" + HomeFragment.url);
		}
		else
		{
			network_err_layout.setVisibility(View.VISIBLE);
			isFristLoad_net_err = true;
		}
	}

	private void analyzeParam(String param) {
		String[] titleParam = param.split("&");
		for (int i = 0; i < titleParam.length; i++) {
			if (!titleParam[i].equals("")) {
				MLog.e("TitleParam", titleParam[i].toString());
				// Only the first '=' splits a piece, so a=b=c gives key a and value b=c; a
				// non-empty piece without '=' makes indexOf return -1, and substring(0, -1) then
				// throws.
				String key = titleParam[i].toString().substring(0, titleParam[i].indexOf("="));
				String value = titleParam[i].toString().substring(titleParam[i].indexOf("=") + 1);
				MLog.e("Titlekeyvalue", key + "--" + value);
				titleCloudStorageParamMap.put(key, value);

			}
		}
	}

	/**
	 * Parses the same way as analyzeParam, but the pairs become string extras of an intent for
	 * McldActivityCloudStorageList; for example, a=1&b=2 gives extras a and b with values 1 and 2.
	 */
	private void analyzeParamForIntent(String param) {
		Intent intent = new Intent(this, McldActivityCloudStorageList.class);
		String[] titleParam = param.split("&");
		for (int i = 0; i < titleParam.length; i++) {
			if (!titleParam[i].equals("")) {
				MLog.e("IntentParam", titleParam[i].toString());
				String key = titleParam[i].toString().substring(0, titleParam[i].indexOf("="));
				String value = titleParam[i].toString().substring(titleParam[i].indexOf("=") + 1);
				MLog.e("IntentParam", key + "--" + value);
				intent.putExtra(key, value);

			}
		}
		startActivity(intent);
	}

	/**
	 * PayTask.pay blocks until the payment flow ends, so it runs on a new thread, and its result
	 * string reaches mHandler as ALI_PAY_FLAG.
	 */
	public void payAction(String param) {
		final String ss = param;
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				MLog.e("SIGN--", ss);
				String result = aliPay.pay(ss.toString(), true);

				MLog.e("SIGN--", result);
				msg = mHandler.obtainMessage();
				msg.what = ALI_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Page-finish and resource events defer to BaseWebViewClient; any TLS certificate error
	 * cancels the load.
	 */
	private class MyWebViewClient extends BaseWebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			MLog.e("PAGE-FINISH", "html page finish");
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			handler.cancel();
		}
		
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}
	}

	private class MyWebChromeClient extends WebChromeClient
	{
	    @Override
	    public boolean onConsoleMessage(ConsoleMessage consoleMessage)
	    {
	    	// Only error-level console messages are logged; the super result is returned
	    	// unchanged.
	    	if(ConsoleMessage.MessageLevel.ERROR.equals(consoleMessage.messageLevel()))
	    	{
		    	MLog.i("onConsoleMessage : " + consoleMessage.message() + " : "
		                                 + consoleMessage.messageLevel() + " : "
		                                 + consoleMessage.sourceId() + " : "
		                                 + consoleMessage.lineNumber());
	    	}
	        return super.onConsoleMessage(consoleMessage);
	    }
	}
	
	
	private boolean isNetWorkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// Returns false when there is no active network, and otherwise that network's
		// isAvailable().
		return info != null ? info.isAvailable() : false;
	}

	/**
	 * Page scripts call these methods on a WebView bridge thread, not the main thread; most of
	 * them only forward their argument to mHandler under a message code.
	 */
	class JsInterfaceOfCloudStorage 
	{
		private Context context;

		public JsInterfaceOfCloudStorage(Context context)
		{
			this.context = context;
		}

		@JavascriptInterface
		public void clientRenewFinish(String param) 
		{
			MLog.e("SETTITLE-->", param.toString());
			msg = mHandler.obtainMessage();
			msg.what = CLIENT_RENEW_FINISH;
			msg.obj = param;
			mHandler.sendMessage(msg);
		}
		
		@JavascriptInterface
		public void jumpToWatch(String param) 
		{
			MLog.e("SETTITLE-->", param.toString());
			msg = mHandler.obtainMessage();
			msg.what = JUMP_TO_WATCH;
			msg.obj = param;
			mHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void jumpToFeedback(String param) {
			MLog.e("SETTITLE-->", param.toString());
			// The argument is only logged; the message carries no object.
			msg = mHandler.obtainMessage();
			msg.what = JUMP_TO_FEEDBACK;
			mHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void setTitleText(String param) 
		{
			MLog.e("SETTITLE-->", param.toString());
			msg = mHandler.obtainMessage();
			msg.what = SET_TITLE_FLAG;
			msg.obj = param;
			mHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void getPageParam(String param)
		{
			MLog.e("SETTITLE-->", param.toString());
			msg = mHandler.obtainMessage();
			msg.what = GET_PAGE_PARAM;
			msg.obj = param;
			mHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void getNativeParam(String param) 
		{
			MLog.e("hhhhhhhh");
			// Keeps the text after the last '=': page=a=order gives order, and a string with no
			// '=' is kept whole, since lastIndexOf returns -1.
			String mParam = param.substring(param.lastIndexOf("=") + 1);
			msg = mHandler.obtainMessage();
			msg.what = RETURE_WEB_PARAM;
			msg.obj = mParam;
			mHandler.sendMessage(msg);
		}
		
		@JavascriptInterface
		public void getVboxNativeParam(String param) {
			MLog.e("hhhhhhhh");
			// The argument is ignored; the handler gathers every value natively.
			msg = mHandler.obtainMessage();
			msg.what = RETURE_WEB_VBOX_SN;
			mHandler.sendMessage(msg);
		}
		
		@JavascriptInterface
		public void getCloudId(String param) {
			MLog.e("iiiiiiiii");
			msg = mHandler.obtainMessage();
			msg.what = RETURE_WEB_CLOUD_ID;
			msg.obj = param.trim();
			mHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void isHideDiv(String param) {
			MLog.e("setBackFlag-->", param.toString());
			// Sets hideDiv before posting, so the next back press closes the overlay; the param is
			// also parsed as a title update.
			hideDiv = true;
			msg = mHandler.obtainMessage();
			msg.what = SET_TITLE_FLAG;
			msg.obj = param;
			mHandler.sendMessage(msg);
		}

		
		@JavascriptInterface
		public void getBackFunction(String param) {
			MLog.e("setBackFlag-->", param.toString());
			msg = mHandler.obtainMessage();
			msg.what = CLOUD_STORAGE_BACK_FUNCTION;
			msg.obj = param;
			mHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void getLoginStatus(String param) {
			msg = mHandler.obtainMessage();
			msg.what = CLOUD_STORAGE_LOGIN;
			msg.obj = param;
			mHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void sendImageSrc(String param) {
			// Parses directly on the bridge thread rather than through mHandler; cart_button is
			// stored as a call expression with () appended.
			analyzeParam(param);
			
			if (titleCloudStorageParamMap != null && titleCloudStorageParamMap.containsKey("cart_button")) {
				buttonClickMethod = titleCloudStorageParamMap.get("cart_button") + "()";
			}

			if (titleCloudStorageParamMap != null && titleCloudStorageParamMap.containsKey("src")) {
				buttonImageUrl = titleCloudStorageParamMap.get("src");
				// Fetches and decodes the image on a new thread; on success SET_IMAGE_SRC shows
				// it, and on any exception the trace is printed and the button keeps its current
				// image.
				Runnable getButtonImage = new Runnable() {
					public void run() {
						try {
							URL imgUrl = new URL(buttonImageUrl);
							InputStream is = imgUrl.openStream();
							buttonImageBitmap = BitmapFactory.decodeStream(is);
							is.close();
							msg = mHandler.obtainMessage();
							msg.what = SET_IMAGE_SRC;
							mHandler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				};
				Thread getImageThread = new Thread(getButtonImage);
				getImageThread.start();
			}
		}

		@JavascriptInterface
		public void getBackUrl(String param) {
			// Stored in the static HomeFragment.backUrl, which back navigation loads when
			// back_flag is yes.
			HomeFragment.backUrl = param.toString();
		}
		
		
		
		@JavascriptInterface
		public void getOrderParamForWeiXin(String param) 
		{
			MLog.e("ParamfromJs-->", param.toString());
			try
			{
				// The order is sent only when WeChat is installed and supports the pay API;
				// otherwise the handler shows a toast.
				if (!iwxapi.isWXAppInstalled()) // 检测是否安装微信
				{
					msg = mHandler.obtainMessage(WX_NOT_INSTALL_FLAG);
					mHandler.sendMessage(msg);
				}
				else if (!iwxapi.isWXAppSupportAPI()) // 检测微信版本是否支持微信支付
				{
					msg = mHandler.obtainMessage(WX_VERSION_NOT_SUPPORT_FLAG);
					mHandler.sendMessage(msg);
				} 
				else
				{
					// The order's appid and package replace these defaults when they differ;
					// optString returns an empty string for a missing key, so a missing key also
					// replaces the default.
					req.appId = appID; // 微信开放平台审核通过的应用APPID
					req.partnerId = partnerid; // 微信支付分配的商户号
					req.packageValue = packageValue; // 商家根据财付通文档填写的数据和签名

					JSONObject jsonObject = new JSONObject(param);
					if (!jsonObject.optString("appid").equals(appID)) 
					{
						req.appId = jsonObject.optString("appid");
					}
					if (!jsonObject.optString("partnerid").equals(appID)) 
					{
						req.partnerId = jsonObject.optString("partnerid");
					}
					if (!jsonObject.optString("package").equals(packageValue)) 
					{
						req.packageValue = jsonObject.optString("package");
					}

					// The remaining fields always come from the order JSON; if parsing throws
					// JSONException, the trace is printed and nothing is sent.
					req.nonceStr = jsonObject.optString("noncestr");
					req.prepayId = jsonObject.optString("prepayid");
					req.timeStamp = jsonObject.optString("timestamp");
					req.sign = jsonObject.optString("sign");

					MLog.e("OrderParam-noncestr->", req.nonceStr);
					MLog.e("OrderParam-prepayid->", req.prepayId);
					MLog.e("OrderParam-timestamp->", req.timeStamp);
					MLog.e("OrderParam-sign->", req.sign);
		            iwxapi.sendReq(req);
		            isCloudStoragePay = true;
				}

			} 
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void getOrderParamForAliPay(String param) {
			MLog.e("ParamfromJs-->", param.toString());
			// Hands the signed order string to payAction, which runs PayTask away from the calling
			// thread.
			payAction(param.toString());
		}


	}


	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// Handles back here and returns without calling super.onKeyDown, so the activity's default
		// back handling does not start and the screen closes only in the finish() branches; other
		// keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mCloudStorageWebView.canGoBack()&&!titleCloudStorageParamMap.containsKey("cloud_storage_option")) {
				if (hideDiv) {
					mCloudStorageWebView
							.loadUrl("javascript:product.hide_div()");
					hideDiv = false;
				} else {
					if (titleCloudStorageParamMap.containsKey("back_flag")
							&& titleCloudStorageParamMap.get("back_flag")
									   .equals("yes")) {
						mCloudStorageWebView.loadUrl(HomeFragment.backUrl);
					}else if (titleCloudStorageParamMap.containsKey("back_flag")
							&& titleCloudStorageParamMap.get("back_flag").equals(
									"home")) {
						mCloudStorageWebView.loadUrl(HomeFragment.url);
					}else if (titleCloudStorageParamMap.containsKey("back_flag")
							&& titleCloudStorageParamMap.get("back_flag").equals(
									"no")) {
						mCloudStorageWebView.goBack();
					}
					else {
						mCloudStorageWebView.goBack();
					}
				}
			} else {

				// On the locked admin-password page this shows a toast and stops; unlike the
				// button path, the check applies only when there is no history or
				// cloud_storage_option is set.
				if(canNotBack)
				{
					showLongToast(false, MResource.getStringValueByName(
							getApplicationContext(), "mcs_please_input_password"));
					
					return false;
				}
				if (hideDiv) {
					mCloudStorageWebView
					.loadUrl("javascript:product.hide_div()");
					hideDiv = false;
				} else {
					if (titleCloudStorageParamMap.containsKey("back_flag")
							&& titleCloudStorageParamMap.get("back_flag").equals(
									"yes")) {
						mCloudStorageWebView.loadUrl(HomeFragment.backUrl);
					}else if (mCloudStorageWebView.canGoBack()&&"home".equals(titleCloudStorageParamMap.get("back_flag")) && "yes".equals(titleCloudStorageParamMap.get("mall_to_vbox"))){
						mCloudStorageWebView.loadUrl(load_path+"/vbox/"+load_html);
					}
					else if ("first_page".equals(titleCloudStorageParamMap.get("back_function"))) {
						finish();
					}
					else if ("from_mall".equals(titleCloudStorageParamMap.get("back_function"))) {
						mCloudStorageWebView.goBack();
					}
					else if (!titleCloudStorageParamMap.containsKey("back_flag") && !titleCloudStorageParamMap.containsKey("back_function")) 
					{
							finish();
					} 
					else {
						if(titleCloudStorageParamMap.containsKey("isRenew") && "yes".equals(titleCloudStorageParamMap.get("isRenew"))){
	                        if (titleCloudStorageParamMap.containsKey("isVboxSet") && "yes".equals(titleCloudStorageParamMap.get("isVboxSet"))) {
								mCloudStorageWebView.loadUrl("javascript:vbox." + titleCloudStorageParamMap.get("back_function")+"(true,true)");
	                        }else{
								mCloudStorageWebView.loadUrl("javascript:vbox." + titleCloudStorageParamMap.get("back_function")+"(true)");
	                        }
						}
						else{
						  mCloudStorageWebView.loadUrl("javascript:vbox." + titleCloudStorageParamMap.get("back_function")+ "()");
					    }
					}
				}
			}
			return false;
		}
		boolean ret = super.onKeyDown(keyCode, event);
		return ret;
	}

	@Subscriber(tag = "web_resources_unziped")
	private void onWebResourcesUnZiped(SubEvent event)
	{
		//更新WEB
		dismissProgressDialog();//NOPMD
		// Resets to the assets first, so a missing download folder falls back to the bundled copy;
		// then the start page reloads from whichever root applies.
		load_path = "file:///android_asset" + File.separator+ "cloudstorage";
		String filePath = FileUtils.getInstance(mApp, mApp.getFilesDir().getPath()).getStorageDirectory(mApp.LOCAL_ADD_DEVICE_WEB_CODE)
	             +File.separator+"Add_WebView" 
	             +File.separator+"cloudstorage";
		File f = new File(filePath);
		if(f.exists() && f.isDirectory())
		load_path = "file://"+filePath;
        mCloudStorageWebView.loadUrl(load_path+ "/vbox/"+load_html);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Posts the onRefreshAllDevice and onRefreshDevList events, unregisters from EventBus,
		// then clears the cache and destroys the WebView.
		EventBus.getDefault().post(new SubEvent(), "onRefreshAllDevice");
		EventBus.getDefault().post(new SubEvent(), "onRefreshDevList");
		EventBus.getDefault().unregister(this);
		mCloudStorageWebView.clearCache(true);
		mCloudStorageWebView.destroy();
	}
}
