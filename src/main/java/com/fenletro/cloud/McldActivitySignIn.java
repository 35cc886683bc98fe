/*
 * Drives the account sign-in screen: it fills the form from saved settings and intent extras,
 * sends a sign-in request through the app agent, and routes the user to the next screen from the
 * asynchronous reply. Two entry paths exist: a "pv" intent method signs in without showing any
 * layout, then fetches device info and opens playback, while the normal path builds the form and
 * may sign in on its own when a saved password is kept. Results come back to the AgentHandler
 * fields, which chain further agent calls (device info, network query, device password set) before
 * starting another activity. Settings such as "user", "pass", "keeplogin", "server" and the four
 * saved-account slots are shared with the rest of the app through mApp.GetParam and SetParam.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.cloud.activity.McldActivityCapture;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.*;
import com.fenletro.cloud.custom.view.ClearEditText;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class McldActivitySignIn extends McldActivity implements
		View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener {

	private Button mButtonSignin;
	private Button mButtonRegist;
	private ClearEditText mEditTextUser;
	private ClearEditText mEditTextPass;
	private ClearEditText mEditTextServer;
	private ClearEditText mEditTextProto;
	private CheckBox mCheckBoxRememberMe;
	private LinearLayout mLinearLayoutServer;
	private LinearLayout mLinearLayoutProto;
	private ImageView mImageHover;
	private ImageView mImagePullDown;
	private LinearLayout mLinearUser;
	private com.fenletro.cloud.custom.view.SwitcherButton mRemeberEnable;

	private String mUser;
	private String mSn;
	private String mFirmwareVersion;
	private static final int REGIST_REQUEST_CODE = 1;
	private static final int SCANNIN_GREQUEST_CODE = 2;
	/**
	 * Counts long presses on the hover image; the third and later ones reveal the server and
	 * protocol rows.
	 */
	private int mClickCounts = 0;
	/**
	 * Set when the string resource "mcs_server_visible" exists at all (its id is non-zero), which
	 * keeps the server row visible whatever the saved server is.
	 */
	private boolean mServerVisibleForce = false;
	/**
	 * Holds the intent seen in onCreate; onNewIntent does not update it, so code that needs the
	 * latest intent calls getIntent() instead.
	 */
	Intent getIntent;
	/**
	 * Used only to post finishRunnable after a failed "pv" sign-in.
	 */
	Handler mHandler = new Handler();
	private ImageView mImageViewScanning;
	private boolean mEnableEmail = false;
	private TextView mForgetPassword;
	/**
	 * Checked before opening the device list after sign-in; the sign-in button resets it to false.
	 */
	private boolean isCancel = false;
	/**
	 * True on the "pv" path, where a failed sign-in closes this activity after a delay.
	 */
	private boolean isOtherPlay = false;
	/**
	 * The three lists are parallel: index i of each describes the same saved account, filled from
	 * the user1..user4, pass1..pass4 and date1..date4 slots.
	 */
	List<String> userList = new ArrayList<String>();
	List<String> passList = new ArrayList<String>();
	List<Long> dateList = new ArrayList<Long>();
	/**
	 * SSID and IPv4 text of the current Wi-Fi link, filled in onResume or getGateWayIp and passed
	 * as "ssid" and "ip" extras to the next screens.
	 */
	private String wifiName = null;
	private String wifiIp = null;
	private Boolean mStyleLux = false;
	private Boolean mStyleSereneViewer = false;
	private boolean isGuest = false;
	/**
	 * Set when the intent supplied a user; a failed sign-in then returns that user to the caller
	 * and finishes.
	 */
	private boolean isOther = false;
	private String mSsidString;
	private ViewGroup show_pwd;
	/**
	 * Tracks whether the password is currently shown in plain text by the eye toggle.
	 */
	private boolean isEyeClicked = false;
	private Boolean mStyleVimtag = false;
	PopupWindow popupWindow;
	private SelAdapter usersAdapt;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getIntent = getIntent();
		mSn = getIntent.getStringExtra("SerialNumber");
		mUser = getIntent.getStringExtra("user");
		// The "save" extra overrides the stored "keeplogin" flag: "1" turns it on, "0" off, any
		// other value leaves it unchanged.
		if (getIntent.getStringExtra("save") != null) {
			if (getIntent.getStringExtra("save").equals("1")) {
				mApp.SetParam("keeplogin", true);
			}
			if (getIntent.getStringExtra("save").equals("0")) {
				mApp.SetParam("keeplogin", false);
			}
		}
		// On the "pv" path no layout is set and none of the form views exist; the sign-in is sent
		// at once with the encrypted flag 1 and the reply goes to mPvHandler.
		if (getIntent.getStringExtra("method") != null
				&& getIntent.getStringExtra("method").equals("pv")) {
			displayProgressDialog();
			isOtherPlay = true;
			if (getIntent.getStringExtra("user") != null
					&& !getIntent.getStringExtra("user").equals("")) {
				Login(getIntent.getStringExtra("user"),
						getIntent.getStringExtra("pass"), mPvHandler, 1);
			} else {
				mApp.isLoginBySerial = true;
				Login(getIntent.getStringExtra("SerialNumber"),
						getIntent.getStringExtra("pass"), mPvHandler, 1);
			}
			
		} else {
			if (MResource.getStringValueByName(this, "mcs_style_vimtag", "false").equals("true")) {
				mStyleVimtag = true;
			}
			if (mStyleVimtag) {
				setContentView(MResource.getLayoutIdByName(this, "activity_login_vimtag"));
				show_pwd = (ViewGroup)findViewById(MResource.getViewIdByName(this, "show_pwd"));
			} else {
				setContentView(MResource.getLayoutIdByName(this, "activity_signin"));
			}

			mEditTextUser = (ClearEditText)findViewById(MResource.getViewIdByName(this, "edittext_user"));
			mEditTextPass = (ClearEditText)findViewById(MResource.getViewIdByName(this, "edittext_pass"));
			mButtonSignin = (Button)findViewById(MResource.getViewIdByName(this, "button_signin"));
			mButtonRegist = (Button)findViewById(MResource.getViewIdByName(this, "button_regist"));

			mLinearUser = (LinearLayout)findViewById(MResource.getViewIdByName(this, "linearUser"));

			mCheckBoxRememberMe = (CheckBox)findViewById(MResource.getViewIdByName(this, "checkbox_remember_me"));

			// Each style flag is read from a string resource whose value must be exactly "true";
			// anything else, or the default, leaves the flag false.
			if (MResource.getStringValueByName(this, "mcs_enable_email", "false").equals("true"))
				mEnableEmail = true;
			if (MResource.getStringValueByName(this, "mcs_style_luxcam", "false").equals("true"))
				mStyleLux = true;
			if (MResource.getStringValueByName(this, "mcs_style_sereneviewer", "false").equals("true"))
				mStyleSereneViewer = true;
			if (mEnableEmail) {

				mEditTextUser.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				mForgetPassword = (TextView)findViewById(MResource.getViewIdByName(this, "textview_forget_password"));
				mForgetPassword.setVisibility(View.VISIBLE);
				mForgetPassword
						.setOnClickListener(mForgetPasswordClickListener);
			}

			// The user field starts from the saved "user"; a non-empty "user" extra later in
			// onCreate replaces it and is saved back.
			mEditTextUser.setText((String) mApp.GetParam("user"));
			mCheckBoxRememberMe.setChecked((Boolean) mApp
					.GetParam("keeplogin"));
			mImageHover = (ImageView)findViewById(MResource.getViewIdByName(this, "image_hover"));
			mImageHover.setOnLongClickListener(this);

			mImagePullDown = (ImageView)findViewById(MResource.getViewIdByName(this, "pulldown"));
			if (mStyleLux){
				mImagePullDown.setOnClickListener(this);
			}
			
			 mRemeberEnable = (com.fenletro.cloud.custom.view.SwitcherButton)findViewById(MResource.getViewIdByName(this, "enable"));
			 // The switcher is wired only in the Lux and SereneViewer styles; it writes the same
			 // "keeplogin" flag as the checkbox and clears the saved password when turned off.
			 if (mStyleLux || mStyleSereneViewer) {
				 mRemeberEnable.setChecked((Boolean) mApp
				 .GetParam("keeplogin"));
				 mRemeberEnable
				 .setOnCheckChangeListener(new com.fenletro.cloud.custom.view.SwitcherButton.onCheckChangeListener() {
				
				 public void OnChanged(com.fenletro.cloud.custom.view.SwitcherButton switcherButton,
				 boolean isChecked) {
				 mApp.SetParam("keeplogin", isChecked);
				 if (isChecked == false) {
				 mApp.SetParam("pass", "");
				 }
				
				 }
				 });
			 }
			
			
			
			mImageViewScanning = (ImageView)findViewById(MResource.getViewIdByName(this, "imageview"));
			mImageViewScanning.setOnClickListener(this);
			// 如果手机不支持camera
			if (!this.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA)
					|| !this.getPackageManager().hasSystemFeature(
							PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
				mImageViewScanning.setVisibility(View.GONE);
			}

			mLinearLayoutServer = (LinearLayout)findViewById(MResource.getViewIdByName(this, "linearlayout_server"));

			mEditTextServer = (ClearEditText)findViewById(MResource.getViewIdByName(this, "edittext_server"));
			mEditTextServer.setText((String) mApp.GetParam("manual_server"));

			// 是否强制输入服务器地址
			int server_visible = MResource.getStringIdByName(this,
					"mcs_server_visible");
			if (server_visible != 0) {
				mServerVisibleForce = true;
			}

			// The server row shows when a manual server was saved earlier or the resource forces
			// it; the protocol row below follows only the saved "proto".
			if (((String) mApp.GetParam("manual_server")).length() > 0
					|| mServerVisibleForce) {
				mLinearLayoutServer.setVisibility(View.VISIBLE);
			} else {
				mLinearLayoutServer.setVisibility(View.GONE);
			}

			mLinearLayoutProto = (LinearLayout)findViewById(MResource.getViewIdByName(this, "linearlayout_proto"));

			mEditTextProto = (ClearEditText)findViewById(MResource.getViewIdByName(this, "edittext_proto"));
			mEditTextProto.setText((String) mApp.GetParam("proto"));

			if (((String) mApp.GetParam("proto")).length() > 0) {
				mLinearLayoutProto.setVisibility(View.VISIBLE);
			} else {
				mLinearLayoutProto.setVisibility(View.GONE);
			}
			
			
			if (getIntent.getStringExtra("user") != null
					&& !getIntent.getStringExtra("user").equals("")) {
				isOther = true;
				mEditTextUser.setText(getIntent.getStringExtra("user"));
				mApp.SetParam("user", mEditTextUser.getText().toString());
			}

			// With "keeplogin" on, the saved password fills the field, but a "pass" extra wins and
			// the saved one is cleared; when both fields end up non-empty an automatic sign-in
			// runs once, since mDisableAutoLogin on the application blocks later attempts.
			if ((Boolean) mApp.GetParam("keeplogin")) {
				mEditTextPass.setText((String) mApp.GetParam("pass"));
				if (getIntent.getStringExtra("pass") != null) {
					mEditTextPass.setText(getIntent.getStringExtra("pass"));
					mApp.SetParam("pass", "");
				}
				if (!TextUtils.isEmpty(mEditTextPass.getText())
						&& !TextUtils.isEmpty(mEditTextUser.getText())) {

					if (!mApp.mDisableAutoLogin) {
						autoLogining();
						mApp.mDisableAutoLogin = true;
					}
				}
			}

			mEditTextServer.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			mEditTextProto.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			mEditTextUser.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			mEditTextPass.setImeOptions(EditorInfo.IME_ACTION_DONE);

			mButtonSignin.setOnClickListener(mSigninClickListener);
			mButtonRegist.setOnClickListener(mRegistClickListener);
			mCheckBoxRememberMe
					.setOnCheckedChangeListener(mRemberMeChangeListener);
			if (mStyleVimtag) {
				// The eye toggle swaps between plain and masked text and then puts the cursor back
				// at the end of the password.
				show_pwd.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						if (!isEyeClicked) {
							MLog.e("isClicked" + isEyeClicked);
							mEditTextPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
							// 光标所在位置
							Editable etable = mEditTextPass.getText();
							Selection.setSelection(etable, etable.length());
							
							isEyeClicked = true;
						} else {
							MLog.e("isClicked" + isEyeClicked);
							mEditTextPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
							// 光标所在位置
							Editable etable = mEditTextPass.getText();
							Selection.setSelection(etable, etable.length());
							
							isEyeClicked = false;
						}
					
					}
				});
			}
			
			// When shortcuts are enabled and the "shortcut" flag is set, the home-screen shortcut
			// is removed and added again, then the flag is cleared so this happens only once.
			if (MResource.getStringValueByName(this, "mcs_enable_shortcut", "false").equals(
					"true")) {
				if ((Boolean) mApp
						.GetParam("shortcut")) {
					ShortCutUtils.delShortcut(this);
					ShortCutUtils.addShortCut(this,
							MResource.getDrawableIdByName(this, "icon"));
					mApp.SetParam("shortcut", false);
				}
			}
			// Clears the cached picture files under mApp.CACHE_PATH each time the form is built.
			final McldCallGetPic temPic = new McldCallGetPic(mApp.mAgent,
					new mcld_ctx_pic_get(),
					mApp.CACHE_PATH);
			temPic.clearPicCache();
		}
	}

	private String gatewayIpS;

	/**
	 * Returns the DHCP gateway as dotted text only while the active network is connected Wi-Fi,
	 * and null otherwise; as a side effect it stores the SSID in wifiName with surrounding quotes
	 * removed, so a reported "\"Home\"" becomes Home.
	 */
	public String getGateWayIp() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// 当前网络状态
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()
				&& networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifi.getConnectionInfo();
			DhcpInfo di = wifi.getDhcpInfo();
			long gatewayIpL = di.gateway;
			gatewayIpS = longToip(gatewayIpL);
			if (wifiInfo.getSSID().startsWith("\"")) {
				wifiName = wifiInfo.getSSID().substring(1,
						wifiInfo.getSSID().length() - 1);
			} else
				wifiName = wifiInfo.getSSID();
			MLog.e("wifiName=" + wifiName);
			MLog.e("gatewayIpS=" + gatewayIpS);
			 return gatewayIpS;

		} else {
			return null;
		}

	}

	public String longToip(long ip) {
		StringBuffer sb = new StringBuffer();
		sb.append(String.valueOf((int) (ip & 0xff)));
		sb.append('.');
		sb.append(String.valueOf((int) ((ip >> 8) & 0xff)));
		sb.append('.');
		sb.append(String.valueOf((int) ((ip >> 16) & 0xff)));
		sb.append('.');
		sb.append(String.valueOf((int) ((ip >> 24) & 0xff)));
		return sb.toString();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (intent.getBooleanExtra("clear", false)) {
			mEditTextUser.setText("");
			mEditTextPass.setText("");
			mEditTextUser.requestFocus();
		}
		setIntent(intent);

	}

	
	/**
	 * Rebuilds the saved-account list first, then applies a "password" extra, and stops early when
	 * mApp.settings.method is "pv".
	 */
	public void onResume() {
		super.onResume();
		initPopuWindow();
		if (getIntent().getStringExtra("password") != null) {
			mEditTextPass.setText(getIntent().getStringExtra("password"));
			// A password given as "amdin" is replaced with "admin" here and at every other place
			// the password is read before it is sent or saved.
			if (getIntent().getStringExtra("password").equals("amdin")){
				mEditTextPass.setText("admin");
			}
		} 

		if (mApp.settings.method != null) {
			if (mApp.settings.method.equals("pv")) {
				return;
			}
		}
		if (((String) mApp.GetParam("manual_server")).length() == 0
				&& !mServerVisibleForce) {
			mLinearLayoutServer.setVisibility(View.GONE);

		}
		MLog.e("xxxx resume");
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// 当前网络状态
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		mEditTextUser.setFocusable(true);
		mButtonRegist.setVisibility(View.VISIBLE);
		if (MResource.getStringValueByName(this, "mcs_unenable_regist", "false")
				.equals("true")) {
			mButtonRegist.setVisibility(View.GONE);
		} 
			// On Wi-Fi whose SSID starts with "IPC1" or "ipc1" and whose address starts with the
			// prefix in the code, the first 15 characters of the SSID become the user name, the
			// field stops taking focus and the register button is hidden.
			if (networkInfo != null && networkInfo.isConnected()
					&& networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifi.getConnectionInfo();
				if (wifiInfo.getSSID().startsWith("\"")) {
					wifiName = wifiInfo.getSSID().substring(1,
							wifiInfo.getSSID().length() - 1);
				} else
					wifiName = wifiInfo.getSSID();
				wifiIp = Utils.intToIp(wifiInfo.getIpAddress());
				MLog.e(wifiName);
				
				
				if (wifiName != null && wifiIp != null) {
					if (wifiName.startsWith("IPC1") && wifiIp.startsWith("192.168.188")) {
						mEditTextUser.setText(wifiName.substring(0, 15));
						mEditTextUser.setFocusable(false);
						mButtonRegist.setVisibility(View.GONE);
					} else if (wifiName.startsWith("ipc1")&& wifiIp.startsWith("192.168.188")) {
						mEditTextUser.setText(wifiName.substring(0, 15));
						mEditTextUser.setFocusable(false);
						mButtonRegist.setVisibility(View.GONE);
					}
				}
			}
		
		
	}

	/**
	 * Loads up to four saved accounts, skipping slots whose user is empty, so the list keeps slot
	 * order without gaps; the adapter is built once and holds these same list objects, so later
	 * rebuilds only need notifyDataSetChanged.
	 */
	private void initPopuWindow() {
		userList.clear();
		passList.clear();
		dateList.clear();
		if (!mApp.GetParam("user1").equals("")) {
			userList.add((String) mApp.GetParam("user1"));
			passList.add((String) mApp.GetParam("pass1"));
			dateList.add((Long) mApp.GetParam("date1"));
		}
		if (!mApp.GetParam("user2").equals("")) {
			userList.add((String) mApp.GetParam("user2"));
			passList.add((String) mApp.GetParam("pass2"));
			dateList.add((Long) mApp.GetParam("date2"));
		}
		if (!mApp.GetParam("user3").equals("")) {
			userList.add((String) mApp.GetParam("user3"));
			passList.add((String) mApp.GetParam("pass3"));
			dateList.add((Long) mApp.GetParam("date3"));
		}
		if (!mApp.GetParam("user4").equals("")) {
			userList.add((String) mApp.GetParam("user4"));
			passList.add((String) mApp.GetParam("pass4"));
			dateList.add((Long) mApp.GetParam("date4"));
		}

		if (usersAdapt == null) {
			usersAdapt = new SelAdapter(this, userList,
					dateList);
		} else {
			usersAdapt.notifyDataSetChanged();
		}

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(MResource.getLayoutIdByName(this, "login_editusers_list"), null);

		ListView listView = (ListView) v.findViewById(MResource.getViewIdByName(this, "list"));
		listView.setOnItemClickListener(this);
		listView.setAdapter(usersAdapt);
		// The popup is created only once; its width is 240 dp in pixels, rounded, so a density of
		// 2.0 gives 240 * 2.0 + 0.5 = 480.5, cut to 480.
		if (popupWindow == null) {
			float SCALE = this.getResources().getDisplayMetrics().density;
			float valueDips = 240;
			int valuePixels = (int) (valueDips * SCALE + 0.5f);

			popupWindow = new PopupWindow(v, valuePixels, ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setOutsideTouchable(true);
			// A background drawable is set so the popup, being outside-touchable and focusable,
			// can be dismissed by touching outside it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);
		} 

	}


	

	/**
	 * Sends the sign-in for the current form; an empty server field sends an empty server,
	 * otherwise the host parsed by applyServerUrl and stored under "server" is sent instead of the
	 * raw text.
	 */
	private void autoLogining() {
		String serverAddr = mEditTextServer.getText().toString().trim();

		if (serverAddr.length() == 0 || applyServerUrl(serverAddr)) {
			if (serverAddr.length() != 0) {
				serverAddr = (String) mApp.GetParam("server");
			}
			String mUsername = mEditTextUser.getText().toString();
			mApp.isLoginBySerial = false;
			// A user name starting with that prefix in either case and 13 characters long after
			// trimming is treated as a device serial, which changes how the reply is routed in
			// mLoginHandler.
			if ((mUsername.startsWith("1jfieg") || mUsername.startsWith("1JFIEG"))
					&& mUsername.trim().length() == 13) {
				mApp.isLoginBySerial = true;
			}

			displayProgressDialog();
			// Asks the device list to reload on its next show, since the account may have changed.
			mApp.mDevListForceRefresh = true;
			Login(mEditTextUser.getText().toString().trim(), mEditTextPass
					.getText().toString().trim(), serverAddr, mLoginHandler);
		} else {
			if (mStyleVimtag) {
				showToastCustom("Invalid server addr", 0);
			} else {
				showToast("Invalid server addr");
			}
		}
	}

	/**
	 * With the "mcs_ingore_devlist" resource set to "true" the device list is skipped and playback
	 * opens directly, with the user name as serial number and a fixed firmware string; otherwise
	 * the device list opens with CLEAR_TOP and the Wi-Fi extras.
	 */
	public void startDevListAvtivity() {
		if (MResource.getStringValueByName(this, "mcs_ingore_devlist", "false").equals(
				"true")) {
			startActivity(createIntent(McldActivityPlay.class).putExtra("SerialNumber",
					mEditTextUser.getText().toString()).putExtra(
					"FirmwareVersion", "13.11.11.11.11"));
		} else {
			Intent intent = new Intent();
			intent.setClass(this, McldActivityDevList.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("ssid", wifiName);
			intent.putExtra("ip", wifiIp);
			
			startActivity(intent);
		}
	}

	
	/**
	 * Registration returns the new user and password into the form; a scan result goes through
	 * scanQRcode, whose callback gets null for an unreadable code, or the user in str[0] and the
	 * password in str[1].
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REGIST_REQUEST_CODE: {
			if (resultCode == RESULT_OK && data != null) {
				mEditTextUser.setText(data.getStringExtra("user"));
				mEditTextPass.setText(data.getStringExtra("password"));
			}
			break;
		}
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// 显示扫描到的内容
				String resultString = data.getExtras().getString("result");
				scanQRcode(resultString, new OnScanQRcodeListener() {

					public void scanComplete(String... str) {
						
						if (str == null) {
							if (mStyleVimtag) {
								showToastCustom(getString(MResource.getStringIdByName(
										McldActivitySignIn.this, "mcs_invalid_qrcode")) + " :"
										+ resultString, 0);
							} else {
								showToast(getString(MResource.getStringIdByName(
										McldActivitySignIn.this, "mcs_invalid_qrcode")) + " :"
										+ resultString);
							}
						} else {
							mEditTextUser.setText(str[0]);
							mEditTextPass.setText(str[1]);
							if (str[1].equals("amdin")){
								mEditTextPass.setText("admin");
							} 
						}
					}
				});
			}
			break;
		}
	}

	
	/**
	 * The first Back press (not a key repeat) exits the whole app through ExitAppUtils and
	 * consumes the event.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			ExitAppUtils.getInstance().exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	public void onClick(View v) {

		// Focus moves to the tapped view first; the scan button opens the capture screen for a
		// result, and the pull-down, wired only in the Lux style, shows the saved-account popup
		// under the user row.
		v.requestFocus();
		if (v == mImageViewScanning) {
			Intent intent = new Intent();
			intent.setClass(this, McldActivityCapture.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
		}
		if (v == mImagePullDown) {
			popupWindow.showAsDropDown(mLinearUser);
		}
	}

	/**
	 * Returns false so the long press is not consumed by this listener.
	 */
	public boolean onLongClick(View v) {
		if (v == mImageHover) {
			mClickCounts++;

			if (mClickCounts >= 3) {
				mLinearLayoutServer.setVisibility(View.VISIBLE);
				mLinearLayoutProto.setVisibility(View.VISIBLE);

			}
		}
		return false;
	}

	private boolean applyServerUrl(String url) {
		String host = url;

		if (url.startsWith("http://")) {
			host = url.substring(7);
		} else if (url.startsWith("https://")) {
			host = url.substring(8);
		} else {
			host = url;
		}

		int server_len = host.length();
		if (host.contains("/")) {
			server_len = host.indexOf("/");
		}

		String server = host.substring(0, server_len);
		MLog.e("host--->" + server);
		mApp.SetParam("server", server);
		return true;
	}

	/**
	 * Picks a saved account from the popup; its password is filled only while "keeplogin" is on,
	 * otherwise the field is cleared.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mEditTextUser.setText(userList.get(position));
		if ((Boolean) mApp.GetParam("keeplogin")) {
			mEditTextPass.setText(passList.get(position));
		} else {
			mEditTextPass.setText("");
		}
		popupWindow.dismiss();

	}

	/**
	 * Sign-in without a server, with an explicit encrypted flag, used by the "pv" path; the
	 * context is recorded with the base activity before its id is stored.
	 */
	private void Login(String mUsername, String mPasswd, Handler mHandleLogin,
			int encrypt) {
		mcld_ctx_sign_in ctx = new mcld_ctx_sign_in();
		ctx.user = mUsername;
		ctx.passwd = mPasswd;
		if (mPasswd.equals("amdin")){
			ctx.passwd =  "admin";
		}
		ctx.handler = mHandleLogin;
		ctx.is_encrypted = encrypt;
		mApp.mAgent.sign_in(ctx);
		setCurrentRequest(ctx);
		setRequestId(ctx.getId());
	}

	/**
	 * Sign-in with a server address, used by the form; the reply arrives on the given handler.
	 */
	private void Login(String mUsername, String mPasswd, String mServer,
			Handler mHandleLogin) {
		mcld_ctx_sign_in ctx = new mcld_ctx_sign_in();
		ctx.user = mUsername;
		ctx.passwd = mPasswd;
		if (mPasswd.equals("amdin")){
			ctx.passwd =  "admin";
		} 
		ctx.handler = mHandleLogin;
		ctx.srv = mServer;
		mApp.mAgent.sign_in(ctx);
		setCurrentRequest(ctx);
		setRequestId(ctx.getId());
	}

	/**
	 * Reply for the "pv" sign-in: an offline error on a serial login shows the device-offline
	 * text, other errors show their mapped message, and on the "pv" path the activity closes after
	 * 2000 ms; success fetches device info for the serial so mDveInfoHandler can open playback.
	 */
	Handler mPvHandler = new AgentHandler() {
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_sign_in ret = (mcld_ret_sign_in) msg.obj;
			if (ret.result != null) {
				if (ret.result.equals("accounts.user.offline")
						&& mApp.isLoginBySerial) {
					if (mStyleVimtag) {
						showToastCustom(getString(MResource.getStringIdByName(McldActivitySignIn.this,
								"mcs_device_offline")), 0);
					} else {
						showToast(getString(MResource.getStringIdByName(McldActivitySignIn.this,
								"mcs_device_offline")));
					}
					
				} else {
					if (mStyleVimtag) {
						showToastCustom(ErrorUtils.getError(McldActivitySignIn.this,
								ret.result), 0);
					} else {
						Toast.makeText(McldActivitySignIn.this,
								ErrorUtils.getError(McldActivitySignIn.this,
										ret.result), Toast.LENGTH_SHORT).show();
					}
					
				}
				if (isOtherPlay) {
					mHandler.postDelayed(finishRunnable, 2000);
				}
			} else {
				if (mApp.settings.method != null) {
					if (mApp.settings.method.equals("pv")) {
						displayProgressDialog();

						mcld_ctx_dev_info_get ctx_dev_info_get = new mcld_ctx_dev_info_get();
						ctx_dev_info_get.sn = mSn;
						ctx_dev_info_get.handler = mDveInfoHandler;
						mApp.mAgent.dev_info_get(ctx_dev_info_get);
						setCurrentRequest(ctx_dev_info_get);
					}
				}
			}
		};
	};

	/**
	 * Reply for the form sign-in; on success it updates the saved-account history, stores the
	 * password when kept, and routes to the next screen.
	 */
	Handler mLoginHandler = new AgentHandler() {
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_sign_in ret = (mcld_ret_sign_in) msg.obj;
			if (ret.result == null) {
				String mStringServer = mEditTextServer.getText().toString()
						.trim();
				// When the server text resolves to the same IP as the Wi-Fi gateway, the session
				// is marked as a login by IP.
				if (mStringServer.length() != 0) {
					String ipstr = McldCallGetServer
							.getIpStrFromServer(mStringServer);
					if (ipstr.equals(getGateWayIp())) {
						mApp.isLoginByIP = true;
						MLog.e("mApp.isLoginByIP:" + mApp.isLoginByIP);
					}
				}
				
				// Pads the lists to four entries, then builds copies with an empty slot in front,
				// giving five entries. If the user is already saved, slot 0 takes it and its old
				// place is removed; for saved a,b,c,d and user c this gives c,a,b,d. Otherwise
				// slot 0 takes the new user and only the first four are stored, so for user e the
				// result is e,a,b,c and d is dropped.
				while (userList.size() < 4) {
					userList.add("");
					passList.add("");
					dateList.add((long) 0);
				}
				List<String> temp_user = new ArrayList<String>();
				List<String> temp_pass = new ArrayList<String>();
				List<Long> temp_date = new ArrayList<Long>();
				temp_user.add("");
				temp_pass.add("");
				temp_date.add((long) 0);
				for (int i = 0; i < userList.size(); i++) {
					temp_user.add(userList.get(i));
					temp_pass.add(passList.get(i));
					temp_date.add(dateList.get(i));
				}

				if (temp_user.contains(mEditTextUser.getText().toString())) {
					for (int i = 0; i < temp_user.size(); i++) {
						if (temp_user.get(i).equals(
								mEditTextUser.getText().toString())) {
							temp_user.set(0, mEditTextUser.getText()
									.toString());
							// The password is stored in the history only while "keeplogin" is on;
							// otherwise slot 0 keeps an empty password.
							if ((Boolean) mApp.GetParam("keeplogin")) {
								temp_pass.set(0, mEditTextPass.getText()
										.toString());
							}
							temp_date.set(0, System.currentTimeMillis());
							temp_user.remove(i);
							temp_pass.remove(i);
							temp_date.remove(i);
						}
					}
				} else {
					temp_user.set(0, mEditTextUser.getText().toString());
					if ((Boolean) mApp.GetParam("keeplogin")) {
						temp_pass.set(0, mEditTextPass.getText().toString());
					}
					temp_date.set(0, System.currentTimeMillis());
				}

				mApp.SetParam("user1", temp_user.get(0));
				mApp.SetParam("user2", temp_user.get(1));
				mApp.SetParam("user3", temp_user.get(2));
				mApp.SetParam("user4", temp_user.get(3));
				mApp.SetParam("pass1", temp_pass.get(0));
				mApp.SetParam("pass2", temp_pass.get(1));
				mApp.SetParam("pass3", temp_pass.get(2));
				mApp.SetParam("pass4", temp_pass.get(3));
				mApp.SetParam("date1", temp_date.get(0));
				mApp.SetParam("date2", temp_date.get(1));
				mApp.SetParam("date3", temp_date.get(2));
				mApp.SetParam("date4", temp_date.get(3));

				String mUsername = mEditTextUser.getText().toString();
				String mPassword = mEditTextPass.getText().toString();
				if (mPassword.equals("amdin")){
					mEditTextPass.setText("admin");
					mPassword = "admin";
				} 
				if ((Boolean) mApp.GetParam("keeplogin")) {
					mApp.SetParam("pass", mPassword);
				}
				
				
				// A caller that passed "dev" or "mine" only needs a result, so the activity
				// returns OK and closes.
				if (getIntent().getBooleanExtra("dev", false) || getIntent().getBooleanExtra("mine", false)) {
					setResult(RESULT_OK);
					finish();
				} else if (mApp.isLoginBySerial) {
				// A device login with a password shorter than 6 characters is sent to the
				// change-password wizard.
				if (mPassword.length() < 6) {
					startActivity(new Intent(McldActivitySignIn.this,
							McldActivityWizardChangePass.class)
							.putExtra("sn", mUsername)
							.putExtra("pass", mPassword)
							.putExtra("ssid", wifiName)
							.putExtra("ip", wifiIp));

				} else {
					// Without the per-serial "remind_" preference set, the device network settings
					// are queried first and mHandleNetGet chooses the next screen; with it set the
					// device list opens directly.
					Boolean remind = (Boolean) SharedPrefsUtil.getParam(
							mApp, "remind_" + mUsername, false);
					if (!remind) {
						McldActivitySignIn.this
								.displayProgressDialog();
						mcld_ctx_net_get ctx = new mcld_ctx_net_get();
						ctx.sn = mUsername;
						ctx.handler = mHandleNetGet;
						mApp.mAgent.net_get(ctx);
						setCurrentRequest(ctx);
					} else {
				
					if (!isCancel) {
						Intent intent = new Intent();
						intent.setClass(McldActivitySignIn.this,
								McldActivityDevList.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("ssid", wifiName);
						intent.putExtra("ip", wifiIp);
						startActivity(intent);
						}
					}
				}
				
				
			} else {
				if (!isCancel) {
					Intent intent = new Intent();
					intent.setClass(McldActivitySignIn.this,
							McldActivityDevList.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("ssid", wifiName);
					intent.putExtra("ip", wifiIp);
					startActivity(intent);
				}
			}
		}

			else {
				// An offline reply means the device is offline for a serial login, which opens the
				// offline add-device wizard, and shows a user-does-not-exist message for an
				// account login.
				if (ret.result.equals("accounts.user.offline")) {
					if (mApp.isLoginBySerial) {
						String mSn = mEditTextUser.getText().toString();
						String mPass = mEditTextPass.getText().toString();
						if (mPass.equals("amdin")){
							mEditTextPass.setText("admin");
							mPass  = "admin";
						}
						Intent intent = new Intent(McldActivitySignIn.this,
								McldActivityWizardAddDevOffline.class);
						intent.putExtra("sn", mSn).putExtra("pass", mPass)
								.putExtra("ssid", wifiName)
								.putExtra("ip", wifiIp)
								.putExtra("fromSignIn", true);
						startActivity(intent);
					} else {
						if (mStyleVimtag) {
							showToastCustom(getString(MResource.getStringIdByName(
									McldActivitySignIn.this, "mcs_username_does_not_exis")), 0);
						} else {
							showToast(getString(MResource.getStringIdByName(
									McldActivitySignIn.this, "mcs_username_does_not_exis")));
						}
					}

				} else {
					if (mStyleVimtag) {
						showToastCustom(ErrorUtils.getError(McldActivitySignIn.this,
								ret.result), 1);
					} else {
						Toast.makeText(McldActivitySignIn.this,
								ErrorUtils.getError(McldActivitySignIn.this,
										ret.result), Toast.LENGTH_LONG).show();
					}
					
					// When the user came from the intent, the failure is returned to the caller
					// with that user in the result.
					if (isOther) {
						Intent intent = getIntent();
						intent.putExtra("user", mEditTextUser.getText()
								.toString());
						setResult(RESULT_OK, intent);
						finish();
					}
				}

			}
		}
	};

	/**
	 * Holds the row views of one saved-account item; getView builds a new one for each row.
	 */
	class ViewHolder {
		RelativeLayout userRelativeLayout;
		TextView userTextView;
		TextView dateTextView;
		ImageButton deleteImageButton;
	}

	/**
	 * Shows the saved accounts with a coarse age of their last sign-in, reading the same list
	 * objects the activity fills.
	 */
	public class SelAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;
		private List<String> userList;
		private List<Long> dateList;
		private long time;

		public SelAdapter(Context context, List<String> userList,
				List<Long> dateList) {
			this.inflater = LayoutInflater.from(context);
			this.context = context;
			this.userList = userList;
			this.dateList = dateList;
			// The reference time is taken once, when the adapter is built, and every row's age is
			// measured from it.
			time = System.currentTimeMillis();
		}

		public int getCount() {
			return userList.size();
		}

		public Object getItem(int position) {
			return userList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = new ViewHolder();
			View view = inflater.inflate(MResource.getLayoutIdByName(context, "listview_item_users"), null);
			viewHolder.userTextView = (TextView) view.findViewById(MResource
					.getViewIdByName(context, "textview_name"));
			viewHolder.dateTextView = (TextView) view.findViewById(MResource
					.getViewIdByName(context, "textview_date"));
			viewHolder.userTextView.setText(userList.get(position).toString());
			// Age in seconds picks the label: under 3600 is "just", for example 7200 s gives 7200
			// / 3600 = 2 and "2 hour ago", 172800 s gives 172800 / 3600 / 24 = 2 and "2 day ago",
			// and the remaining ages, including 30 days or more, give "long time ago".
			if ((time - dateList.get(position)) / 1000 < 3600) {
				viewHolder.dateTextView.setText("just");
			} else if ((time - dateList.get(position)) / 1000 > 3600
					&& (time - dateList.get(position)) / 1000 < 86400) {
				viewHolder.dateTextView.setText((int) (time - dateList.get(position))
						/ 1000 / 3600
						+ " hour ago"); 
			} else if ((time - dateList.get(position)) / 1000 > 86400
					&& (time - dateList.get(position)) / 1000 < 2592000) {
				viewHolder.dateTextView.setText((time - dateList.get(position))
						/ 1000 / 3600 / 24
						+ " day ago");
			} else {
				viewHolder.dateTextView.setText("long time ago");
			}
			return view;
		}

	}
	
	

	public View.OnClickListener mForgetPasswordClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			startActivity(createIntent(McldActivityResetPwd.class));
		}
	};

	/**
	 * Checks that user and password are filled, shaking the empty field and showing a message if
	 * not, then saves server, protocol and user before signing in.
	 */
	public View.OnClickListener mSigninClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			isCancel = false;
			if (TextUtils.isEmpty(mEditTextUser.getText())) {
				mEditTextUser.setShakeAnimation();
				if (mStyleVimtag) {
					showToastCustom(getString(MResource.getStringIdByName(McldActivitySignIn.this,
							"mcs_blank_username")), 0);
				} else {
					showToast(getString(MResource.getStringIdByName(McldActivitySignIn.this,
							"mcs_blank_username")));
				}
			} else if (TextUtils.isEmpty(mEditTextPass.getText())) {
				mEditTextPass.setShakeAnimation();
				if (mStyleVimtag) {
					showToastCustom(getString(MResource.getStringIdByName(McldActivitySignIn.this,
							"mcs_blank_password")), 0);
				} else {
					showToast(getString(MResource.getStringIdByName(McldActivitySignIn.this,
							"mcs_blank_password")));
				}
			}

			else {
				
				if (mEditTextPass.getText().toString().equals("amdin")) {
					mEditTextPass.setText("admin");
				}
				
				if (!mEditTextServer.getText().equals(
						mApp.GetParam("manual_server"))) {
					mApp.SetParam("manual_server", mEditTextServer.getText()
							.toString());
				}

				if (!mEditTextProto.getText()
						.equals(mApp.GetParam("proto"))) {
					mApp.SetParam("proto", mEditTextProto.getText().toString());
				}

				if (!mEditTextUser.getText().equals(mApp.GetParam("user"))) {
					mApp.SetParam("user", mEditTextUser.getText().toString());
				}
				autoLogining();
			}
		}
	};

	public View.OnClickListener mRegistClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(McldActivitySignIn.this, McldActivityRegist.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, REGIST_REQUEST_CODE);
		}
	};

	/**
	 * Writes the checkbox state to "keeplogin"; unchecking it also clears the saved password.
	 */
	public CompoundButton.OnCheckedChangeListener mRemberMeChangeListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			mApp.SetParam("keeplogin",
					mCheckBoxRememberMe.isChecked());
			if (isChecked == false) {
				mApp.SetParam("pass", "");
			}
		}
	};
	
	public void onPause(){
		super.onPause();
		MLog.e("dismiss dialog");
		// The progress dialog is dismissed whenever the screen leaves the foreground.
		dismissProgressDialog();
	}

	/**
	 * Chooses the next screen after a device login from its network settings: it takes the last
	 * entry whose token is "ra0". A missing or disabled entry, or one whose Wi-Fi status is "ok",
	 * opens the device list.
	 */
	Handler mHandleNetGet = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_net_get ret_net_get = (mcld_ret_net_get) msg.obj;
			if (ret_net_get.result == null) {
				mcld_cls_network network = null;
				for (int i = 0; ret_net_get.networks != null && i < ret_net_get.networks.length; i++) {
					if (ret_net_get.networks[i].token.equals("ra0")) {
						network = ret_net_get.networks[i];
					}
				}
				if (network != null) {
					if (network.enable == 1) {
						if (network.use_wifi_status.equals("ok")) {
							startDevListAvtivity();
						} else {
							// Otherwise the device password is set to its current value, and on
							// success the Wi-Fi setup wizard opens with the SSID from the network
							// entry; "permission.denied" still opens the device list, other errors
							// show a message.
							mcld_ctx_passwd_set ctx_passwd_set = new mcld_ctx_passwd_set();
							mSsidString = network.use_wifi_ssid;
							ctx_passwd_set.sn = mEditTextUser.getText()
									.toString();
							ctx_passwd_set.old_passwd = mEditTextPass.getText()
									.toString();
							ctx_passwd_set.new_passwd = mEditTextPass.getText()
									.toString();
							ctx_passwd_set.is_guest = 0;
							ctx_passwd_set.handler = new Handler() {
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									mcld_ret_passwd_set ret_account_passwd_set = (mcld_ret_passwd_set) msg.obj;
									if (ret_account_passwd_set.result == null) {
										Intent intent = new Intent(
												McldActivitySignIn.this,
												McldActivityWizardConfigWifi.class);
										intent.putExtra("ssid", mSsidString).putExtra(
												"sn",
												mEditTextUser.getText()
														.toString());
										startActivity(intent);
									} else {
										if (ret_account_passwd_set.result.equals("permission.denied")) {
											startDevListAvtivity();
										} else {
											dismissProgressDialog();
											if (mStyleVimtag) {
												showToastCustom(
														ErrorUtils.getError(
																McldActivitySignIn.this,
																ret_account_passwd_set.result),
														1);
											} else {
												Toast.makeText(
														McldActivitySignIn.this,
														ErrorUtils.getError(
																McldActivitySignIn.this,
																ret_account_passwd_set.result),
														1).show();
											}
										}

									}
								}

							};
							mApp.mAgent.dev_passwd_set(ctx_passwd_set);

						}
					} else {
						startDevListAvtivity();
					}
				} else {
					startDevListAvtivity();
				}

			} else {
				if (mStyleVimtag) {
					showToastCustom(
							ErrorUtils.getError(McldActivitySignIn.this,
									ret_net_get.result),
							1);
				} else {
					Toast.makeText(McldActivitySignIn.this,
							ErrorUtils.getError(McldActivitySignIn.this,
									ret_net_get.result),
							1).show();
				}
			}
		}

	};

	/**
	 * Reply to the device-info request of the "pv" path: success opens playback with the serial
	 * and the reported firmware version and closes this activity, failure shows the mapped error.
	 */
	Handler mDveInfoHandler = new AgentHandler() {
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_dev_info_get ret_dev_info_get = (mcld_ret_dev_info_get) msg.obj;
			if (ret_dev_info_get.result != null) {
				if (mStyleVimtag) {
					showToastCustom(
							ErrorUtils.getError(McldActivitySignIn.this,
									ret_dev_info_get.result),
							1);
				} else {
					Toast.makeText(McldActivitySignIn.this,
							ErrorUtils.getError(McldActivitySignIn.this,
									ret_dev_info_get.result),
							1).show();
				}

			} else {
				mFirmwareVersion = ret_dev_info_get.ver;
				Intent toPlayIntent = new Intent(McldActivitySignIn.this,
						McldActivityPlay.class);
				toPlayIntent.putExtra("SerialNumber", mSn).putExtra(
						"FirmwareVersion", mFirmwareVersion);
				startActivity(toPlayIntent);
				finish();
			}

		};
	};
	
	/**
	 * Posted after a failed "pv" sign-in so the error toast can be read before the activity
	 * closes.
	 */
	Runnable finishRunnable = new Runnable() {

		public void run() {
			finish();
		}
	};
}
