/*
 * Takes the device password for the serial number passed in and runs the add-device chain. The Add
 * button sends a dev_add request. Its reply either sends the user to change a password shorter
 * than six characters or asks for the device's network list. That reply either opens Wi-Fi setup
 * or fetches device info, and the device-info reply opens the time-zone screen or the finish
 * screen. Each request carries one of the Handler fields as its callback, so the steps advance
 * only through these replies, and mSn and mPass are shared by every step.
 */
package com.fenletro.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_cls_network;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_add;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_net_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_add;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_net_get;
import com.fenletro.cloud.custom.view.ClearEditText;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.TimeZone;
import com.fenletro.cloud.McldActivityResetWizard;
import com.fenletro.cloud.McldActivityWizardAddDevOffline;
import com.fenletro.cloud.McldActivityWizardAddDevSn;
import com.fenletro.cloud.McldActivityWizardChangePass;
import com.fenletro.cloud.McldActivityWizardConfigWifi;
import com.fenletro.cloud.McldActivityWizardFinish;

public class McldActivityWizardAddDevPass extends McldActivity {

	private View mButtonAdd;

	private TextView mTextViewState;
	private ClearEditText mEditTextSn;
	private ClearEditText mEditTextPass;

	private View mButtonCancel;
	private CheckBox checkPass;
	private TextView mTextViewForgetPass;
	private View mButtonBack;
	private View buttonClose;
	private ViewGroup show_pwd;
	/**
	 * Read from the launching Intent and passed on only to the Wi-Fi setup screen.
	 */
	private String snc;
	private String qrc;

	public View.OnClickListener mClickListenerCancel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Last request of the chain, on mSn, with the reply on mAgentDevinfoHandler; the progress
	 * dialog opened in onPassOkNext stays up until that handler dismisses it.
	 */
	public void getDevInfo() {
		mcld_ctx_dev_info_get ctx_dev_info_get = new mcld_ctx_dev_info_get();
		ctx_dev_info_get.sn = mSn;
		ctx_dev_info_get.handler = mAgentDevinfoHandler;

		mApp.mAgent.dev_info_get(ctx_dev_info_get);
	}

	/**
	 * Reply to getDevInfo: an error result becomes a toast, otherwise the phone's time zone is
	 * compared with the device's timeZone to pick the next screen.
	 */
	Handler mAgentDevinfoHandler = new McldActivity.AgentHandler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);
			dismissProgressDialog();
			mcld_ret_dev_info_get ret_dev_info_get = (mcld_ret_dev_info_get) msg.obj;
			if (ret_dev_info_get.result != null) {
				MLog.e("ret_dev_info_get return " + ret_dev_info_get.result);
				showToast(ErrorCode.getErrorInfo(McldActivityWizardAddDevPass.this.activity,
						ret_dev_info_get.result));
			} else {
				TimeZone zone = TimeZone.getDefault();
				double timezone = ret_dev_info_get.timeZone;
				// Whole hours of the phone's standard offset, truncated by integer division: UTC+8
				// gives 28800000 / 3600000 = 8, and a +5:30 zone gives 5.
				int zoneStr = (zone.getRawOffset() / 3600000);
				// One hour is added whenever the zone observes daylight saving at all, not only
				// while it is in effect, so a UTC+1 zone with daylight saving yields 2 all year.
				if (zone.useDaylightTime()) {
					zoneStr = zoneStr + 1;
				}
				// The int is widened to double here, so a device reporting 8.0 matches 8; on a
				// mismatch the time-zone screen opens and this screen stays open, while a match
				// finishes it.
				if (zoneStr != timezone) {
					startActivity(createIntent(
							McldActivityWizardSetTimeZone.class).putExtra("sn",
							mSn));
				} else {
					startActivity(createIntent(
							McldActivityWizardFinish.class).putExtra("sn",
							mSn));
					finish();
				}
			}
		}
	};
	private String mSn;
	private String mState;
	/**
	 * Password last sent with dev_add, read by mHandlerDevAddAck to decide whether it must be
	 * changed.
	 */
	private String mPass = "";
	/**
	 * True when the string resource mcs_style_vimtag is "true"; only then are the show_pwd, close
	 * and back views looked up and wired.
	 */
	private Boolean mStyleVimtag = false;
	/**
	 * Taken from the fromdevlist extra; decides whether going back just closes or reopens the
	 * serial-number entry screen.
	 */
	private Boolean isFromDevlist = false;
	/**
	 * Toggle state for the show_pwd view, flipped on every tap.
	 */
	private Boolean isHidden = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(McldActivityWizardAddDevPass.this, "activity_wizard_adddev_pass"));

		Intent intent = getIntent();
		mSn = intent.getStringExtra("sn");
		mState = intent.getStringExtra("state");
		isFromDevlist = intent.getBooleanExtra("fromdevlist", false);
		qrc = intent.getStringExtra("qrc");
		snc = intent.getStringExtra("snc");
		MLog.e("snc-snpass",snc);
		MLog.e("qrc-snpass",qrc);
		if (MResource.getStringValueByName(McldActivityWizardAddDevPass.this, "mcs_style_vimtag", "false").equals("true")){
			mStyleVimtag = true;
		}
		mEditTextPass = (ClearEditText) findViewById(MResource.getViewIdByName(McldActivityWizardAddDevPass.this, "edittext_pass"));
		mTextViewState = (TextView) findViewById(MResource.getViewIdByName(McldActivityWizardAddDevPass.this, "textview_state"));
		mEditTextSn = (ClearEditText) findViewById(MResource.getViewIdByName(McldActivityWizardAddDevPass.this, "edittext_sn"));
		mEditTextPass = (ClearEditText) findViewById(MResource.getViewIdByName(McldActivityWizardAddDevPass.this, "edittext_pass"));
		mButtonCancel = findViewById(MResource.getViewIdByName(McldActivityWizardAddDevPass.this, "button_cancel"));
		mButtonAdd = findViewById(MResource.getViewIdByName(McldActivityWizardAddDevPass.this, "button_add"));
		checkPass = (CheckBox) findViewById(MResource
				.getViewIdByName(McldActivityWizardAddDevPass.this, "checkbox_display_pass"));
		mTextViewForgetPass = (TextView) findViewById(MResource
				.getViewIdByName(McldActivityWizardAddDevPass.this,
						"forgot_your_password"));

		// The forgot-password text is wrapped in <u> tags so Html.fromHtml renders it underlined;
		// a tap opens the reset wizard.
		mTextViewForgetPass.setText(Html.fromHtml("<u>"
				+ MResource.getStringValueByName(
				McldActivityWizardAddDevPass.this, "mcs_forgot_your_password")
				+ "</u>"));

		mTextViewForgetPass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(McldActivityWizardAddDevPass.this, McldActivityResetWizard.class));
			}
		});

		// The state extra replaces the layout's state text only when it is non-null and non-empty.
		if (mState != null && mState.length() > 0) {
			mTextViewState.setText(mState);
		}

		// This field only displays mSn; the dev_add request uses mSn, not whatever the field
		// holds.
		mEditTextSn.setText(mSn);
		mButtonCancel.setOnClickListener(mClickListenerCancel);

		mButtonAdd.setOnClickListener(mClickListenerAdd);
		checkPass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkPass.isChecked()) {
					//  显示所选中的EditText的密码
					mEditTextPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
					//  将切换文本光标位置保持一致
					Editable etable = mEditTextPass.getText();
					Selection.setSelection(etable, etable.length());
				} else {
					//  隐藏所选中的EditText的密码
					mEditTextPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

					//  将切换文本光标位置保持一致
					Editable etable = mEditTextPass.getText();
					Selection.setSelection(etable, etable.length());
				}
			}
		});
		if (mStyleVimtag) {
			show_pwd = (ViewGroup) findViewById(MResource.getViewIdByName(McldActivityWizardAddDevPass.this, "show_pwd"));
			show_pwd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isHidden) {
						show_pwd.setSelected(true);
						mEditTextPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
					} else {
						show_pwd.setSelected(false);
						mEditTextPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
					isHidden = !isHidden;
				}
			});
			buttonClose = findViewById(MResource.getViewIdByName(McldActivityWizardAddDevPass.this, "button_close"));
			buttonClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			mButtonBack = findViewById(MResource.getViewIdByName(McldActivityWizardAddDevPass.this, "button_back"));
			mButtonBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same choice as onKeyDown, except that this path also calls finish after
					// opening the serial-number screen.
					if (isFromDevlist) {
						finish();
					} else {
						Intent it = new Intent();
						it.setClass(McldActivityWizardAddDevPass.this, McldActivityWizardAddDevSn.class);
						it.putExtra("sn", mSn);
						startActivity(it);
						finish();
					}

				}
			});
		}
		mEditTextPass.setImeOptions(EditorInfo.IME_ACTION_DONE);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Reached only after a successful dev_add with a password of six or more characters; the
	 * network list reply goes to mHandlerNetGetAck.
	 */
	void onPassOkNext() {
		mcld_ctx_net_get ctx_net_get = new mcld_ctx_net_get();
		ctx_net_get.sn = mSn;
		ctx_net_get.handler = mHandlerNetGetAck;
		mApp.mAgent.net_get(ctx_net_get);
		displayProgressDialog();
		setCurrentRequest(ctx_net_get);
	}

	Handler mHandlerNetGetAck = new McldActivity.AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			mcld_ret_net_get ret_net_get = (mcld_ret_net_get) msg.obj;
			if (ret_net_get.result == null) {

				mcld_cls_network network = null;
				// The last entry whose token is "ra0" wins; when there is none, the device-info
				// check follows.
				for (int i = 0; ret_net_get.networks != null && i < ret_net_get.networks.length; ++i) {
					if (ret_net_get.networks[i].token.equals("ra0")) {
						network = ret_net_get.networks[i];
					}
				}
				if (network != null) {
					// Wi-Fi setup opens only when the ra0 entry is enabled and its use_wifi_status
					// is neither "ok" nor "err"; status "ok", status "err" or enable 0 go on to
					// the device-info check.
					if (network.enable == 1
							&& !network.use_wifi_status.equals("ok")
							&& !network.use_wifi_status.equals("err")) {
						dismissProgressDialog();
						// snc and qrc from the launching Intent are forwarded here together with
						// the entry's SSID.
						startActivity(new Intent(
								McldActivityWizardAddDevPass.this,
								McldActivityWizardConfigWifi.class).putExtra(
										"sn", mSn).putExtra("ssid",
											network.use_wifi_ssid).putExtra("snc",snc).putExtra("qrc",qrc));
						finish();
					} else {
						getDevInfo();
					}
				} else {
					getDevInfo();
				}
			} else {
				dismissProgressDialog();
				showToast(ErrorCode.getErrorInfo(
						McldActivityWizardAddDevPass.this, ret_net_get.result));
			}
		}
	};

	/**
	 * Reply to dev_add; on success the app-wide flags mWizardAddDev and mDevListForceRefresh are
	 * set before branching, so both paths leave them set.
	 */
	Handler mHandlerDevAddAck = new McldActivity.AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			mcld_ret_dev_add ret_dev_add = (mcld_ret_dev_add) msg.obj;
			if (ret_dev_add.result == null) {
				mApp.mWizardAddDev = true;
				mApp.mDevListForceRefresh = true;

				// short passwords must be changed before continuing
				if (mPass.length() < 6) {

					startActivity(new Intent(McldActivityWizardAddDevPass.this,
							McldActivityWizardChangePass.class).putExtra("sn",
							mSn).putExtra("pass", mPass));
					finish();
				} else {
					onPassOkNext();
				}
			} else {
				dismissProgressDialog();
				MLog.e("mcld_ret_sign_in return " + ret_dev_add.result);
				// accounts.user.offline is the one error routed to its own screen; every other
				// error becomes a toast and the user stays here to retry.
				if ("accounts.user.offline".equals(ret_dev_add.result)) {
					startActivity(new Intent(McldActivityWizardAddDevPass.this,
							McldActivityWizardAddDevOffline.class).putExtra(
							"sn", mSn));
					finish();

				} else {
					showToast(ErrorCode.getErrorInfo(
							McldActivityWizardAddDevPass.this,
							ret_dev_add.result));
				}
			}
		}
	};

	/**
	 * Starts the chain; an empty password field only shows a toast and sends nothing.
	 */
	public View.OnClickListener mClickListenerAdd = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			HideSoftKeyBoard(McldActivityWizardAddDevPass.this);
			if (TextUtils.isEmpty(mEditTextPass.getText())) {
				MLog.e("pass", mEditTextPass.getText().toString());
				showToast(getString(MResource.getStringIdByName(McldActivityWizardAddDevPass.this, "mcs_blank_password")));
			} else {
				mPass = mEditTextPass.getText().toString();
				mcld_ctx_dev_add ctx_dev_add = new mcld_ctx_dev_add();
				ctx_dev_add.sn = mSn;
				ctx_dev_add.passwd = mPass;
				// a common typo of the default password is treated as the default
				if (mPass.equals("amdin")) {
					ctx_dev_add.passwd = "admin";
					mPass = "admin";
				}

				// The handler is attached before dev_add is called, because the agent delivers the
				// reply through it; the request and its id are recorded after sending.
				ctx_dev_add.handler = mHandlerDevAddAck;

				mApp.mAgent.dev_add(ctx_dev_add);
				displayProgressDialog();
				setCurrentRequest(ctx_dev_add);
				setRequestId(ctx_dev_add.getId());
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back key: when opened from the device list this screen just finishes, otherwise the
		// serial-number screen is started with mSn; in both cases the event still goes to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isFromDevlist) {
				finish();
			} else {
				Intent it = new Intent();
				it.setClass(McldActivityWizardAddDevPass.this, McldActivityWizardAddDevSn.class);
				it.putExtra("sn", mSn);
				startActivity(it);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
