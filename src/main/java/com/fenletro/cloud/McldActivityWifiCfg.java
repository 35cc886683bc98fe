/*
 * Runs the device Wi-Fi configuration screen. On open it builds a JSON parameter string from the
 * incoming sn, gateway, Wi-Fi name and password, then starts configuration at once by clicking its
 * own button. Starting a run calls mencrypt.mwfc_create with that string and begins a 90-step
 * countdown driven by a one-second Timer; the timer thread only advances progress and posts to
 * mHandlerUpdateProgress, which updates the UI and ends the run as a failure after the last step.
 * Separately, every three seconds it sends mApp.mAgent.dev_add for the sn and moves to the
 * password screen once the reply allows it. progress and isTimerRun are shared by the timer thread
 * and the main thread under the activity's monitor, and onDestroy releases the mwfc session, the
 * poll and the timer.
 */
package com.fenletro.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenletro.cloud.custom.view.RoundProgressBar;
import com.fenletro.util.MEncrypt;
import com.fenletro.util.MLog;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.util.MResource;

import java.util.Timer;
import java.util.TimerTask;
import com.fenletro.cloud.bean.mcld.*;

public class McldActivityWifiCfg extends McldActivity{
	private RoundProgressBar mRoundProgressBar;
	private RippleLayout layout;
	private Button mBack,button;
	private ImageButton buttonClose;
	private TextView mDeviceId,connectWifiWizard,connectWifiCountdown;
	private String gatewayIpS,mWifiName,mWifiPassword,mPass,mSn;
	private Timer mSmartWifiCfgTimer;
	/**
	 * Seconds elapsed in the current run. The timer thread writes it and the main thread resets
	 * it, both while holding the activity's monitor.
	 */
	private volatile int progress = 0;
	/**
	 * True when the next click on the main button starts a run. It is false while a run is in
	 * progress, so the same button cancels.
	 */
	private boolean isConfigStart = true;
	private volatile boolean isTimerRun=false;
	private String jsonParams =null;
	/**
	 * Id returned by mwfc_create. A nonzero value means a session is open and mwfc_destroy is
	 * still owed; each release path zeroes it so destroy is called once per session.
	 */
	private int mMwfcCreateId = 0;
	/**
	 * Delay in milliseconds between dev_add polls, used for both the first poll and each repost.
	 */
	private final Integer QUERY_STATUS_INTERVAL = 3000;
	private MEncrypt mencrypt = new MEncrypt();
	Handler mHandlerQuery = new Handler();
	/**
	 * Set in onDestroy so that a poll reposted afterwards by a late dev_add reply returns without
	 * querying.
	 */
	private boolean mIsStop = false;
	/**
	 * Length of a run in one-second timer ticks. The timer can push progress to COUNT_DOWN + 1,
	 * which is the failure signal.
	 */
	private int COUNT_DOWN = 90;
	private boolean isConnectFailOnce = false;
	private boolean mStyleVimtag=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen from turning off while the countdown runs.
		getWindow().setFlags(
		        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
		        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(MResource.getLayoutIdByName(McldActivityWifiCfg.this, "activity_wifi_cfg"));
		Intent intent = getIntent();
		mSn = intent.getStringExtra("sn");
		MLog.e("mSn:"+mSn);
		gatewayIpS = intent.getStringExtra("gateWay");
		mWifiName = intent.getStringExtra("wifiName");
		mWifiPassword = intent.getStringExtra("wifiPass");
		// The content value is itself a quoted string, so the sn, s (Wi-Fi name) and p (password)
		// quotes are escaped a second time. The Wi-Fi name and password are escaped for both levels.
		jsonParams = "{content:\"{sn:\\\""+mSn+"\\\" ,s:\\\""+escapeJson(escapeJson(mWifiName))+"\\\" ,p:\\\""+escapeJson(escapeJson(mWifiPassword))+"\\\"}\",dst:\""+gatewayIpS+"\",speed:\"1024000\"}";
		
		// The close button is looked up and wired only when the mcs_style_vimtag resource string
		// is "true" (default "false"); otherwise buttonClose stays null.
		if (MResource.getStringValueByName(McldActivityWifiCfg.this, "mcs_style_vimtag","false").equals("true")) {
			mStyleVimtag = true;
		}
		
		if (mStyleVimtag) {
			buttonClose = (ImageButton) findViewById(MResource.getViewIdByName(McldActivityWifiCfg.this, "button_close"));
			buttonClose.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v){
					finish();
				}
			});
		}
		
		connectWifiWizard = (TextView)findViewById(MResource.getViewIdByName(McldActivityWifiCfg.this, "connect_wifi_wizard"));
		connectWifiCountdown = (TextView)findViewById(MResource.getViewIdByName(McldActivityWifiCfg.this, "connect_wifi_countdown"));
		mRoundProgressBar = (RoundProgressBar) findViewById(MResource.getViewIdByName(McldActivityWifiCfg.this, "roundProgressBar"));  
		layout = (RippleLayout) findViewById(MResource.getViewIdByName(McldActivityWifiCfg.this, "ripple_layout"));
		mBack = (Button) findViewById(MResource.getViewIdByName(McldActivityWifiCfg.this, "button_back"));
		mBack.setOnClickListener(mBackListener);

		button = (Button) findViewById(MResource.getViewIdByName(McldActivityWifiCfg.this, "wifi_cfg_btn")); 
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { 
				//点击开始
				if(isConfigStart){
					isConfigStart = false;
					mIsStop = false;
					isTimerRun = true;
					mMwfcCreateId = mencrypt.mwfc_create(jsonParams);
					MLog.e("mMwfcCreateId="+mMwfcCreateId);
					button.setText(MResource.getStringValueByName(McldActivityWifiCfg.this, "mcs_action_cancel"));
					layout.startRippleAnimation();
					connectWifiWizard.setVisibility(View.VISIBLE);
					connectWifiCountdown.setVisibility(View.VISIBLE);
					connectWifiWizard.setText(MResource.getStringValueByName(McldActivityWifiCfg.this, "mcs_wifi_is_connection"));
				}
				// 点击停止
				else{
					// Cancel: close the session only if one is open, then return to the idle state
					// with a retry label.
					if(mMwfcCreateId != 0){
						mencrypt.mwfc_destroy();
						MLog.e("mwfc_destroy:"+mMwfcCreateId);
						mMwfcCreateId = 0;
					}
					isConfigStart = true;
					// Clearing queued messages under the same lock the timer uses means a progress
					// message sent before the cancel cannot redraw the bar afterwards.
					synchronized (McldActivityWifiCfg.this) {
						isTimerRun = false;
						progress = 0;
						mHandlerUpdateProgress.removeCallbacksAndMessages(null);
					}
					mRoundProgressBar.setProgress(0);
					layout.stopRippleAnimation();
					button.setText(MResource.getStringValueByName(McldActivityWifiCfg.this, "mcs_action_retry"));
					connectWifiWizard.setVisibility(View.INVISIBLE);
					connectWifiCountdown.setVisibility(View.INVISIBLE);
				}
			}
		});

		// The timer lives as long as the activity. Between runs it ticks without effect because
		// isTimerRun is false.
		mSmartWifiCfgTimer =  new Timer();
		//安排指定的任务在指定的时间开始进行重复的固定延迟执行。
		mSmartWifiCfgTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				System.out.println("the timer is running");
				synchronized (McldActivityWifiCfg.this) {
					// Counts only while a run is active and progress is at most COUNT_DOWN, so the
					// last value sent is 91 and later ticks do nothing until the next reset.
					if(isTimerRun&&progress<=COUNT_DOWN){
						progress++;
						Message msgUpdateUI = Message.obtain();
						msgUpdateUI.what = progress;
						mHandlerUpdateProgress.sendMessage(msgUpdateUI);
						System.out.println(progress);
					}
				}
			} 
		}, 0, 1000); // 延时0毫秒
		
		// isConfigStart starts true, so this click begins the first run as soon as the screen
		// opens.
		button.performClick();
		
		// Polling is independent of the run and keeps going after a cancel or failure until
		// onDestroy.
		mHandlerQuery.postDelayed(mRunnableQueryDeviceStatus, QUERY_STATUS_INTERVAL);
	}
	
	//不断发送包，模拟轮询
	final Runnable mRunnableQueryDeviceStatus = new Runnable() {
		@Override
		public void run() {
			// A poll still pending when onDestroy runs is removed there. This check stops one that
			// a late reply reposts afterwards.
			if (mIsStop) {
				MLog.e("mIsStop="+mIsStop);
				return;
			}
			MLog.e("mRunnableQueryDeviceStatus is runing");
			// dev_add is sent with this fixed password string and the sn, and the reply is
			// delivered to mAgentHandlerDevAdd.
			String passMd5Des = "hack_pass_null";
			mcld_ctx_dev_add ctx_dev_add = new mcld_ctx_dev_add();
			ctx_dev_add.passwd = passMd5Des;
			ctx_dev_add.sn = mSn;
			ctx_dev_add.handler = mAgentHandlerDevAdd;
			mApp.mAgent.dev_add(ctx_dev_add);
		}
	};

	/**
	 * Handles each dev_add reply. A null result or "accounts.pass.invalid" opens
	 * McldActivityWizardAddDevPass with the sn and closes this screen; any other result schedules
	 * the next poll after QUERY_STATUS_INTERVAL ms.
	 */
	Handler mAgentHandlerDevAdd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mcld_ret obj = (mcld_ret) msg.obj;
			mcld_ret_dev_add ret_dev_add = (mcld_ret_dev_add) msg.obj;
			if (ret_dev_add.result == null) {
				startActivity(new Intent(McldActivityWifiCfg.this,McldActivityWizardAddDevPass.class).putExtra("sn", mSn));
				finish();
			}else{
				MLog.e("mcld_ret_sign_in return " + ret_dev_add.result);
				if(ret_dev_add.result.equals("accounts.pass.invalid")){
					Intent intent = new Intent();
					intent.setClass(McldActivityWifiCfg.this, McldActivityWizardAddDevPass.class);
					intent.putExtra("sn", mSn);
					startActivity(intent);
					finish();
				}else{
					mHandlerQuery.postDelayed(mRunnableQueryDeviceStatus, QUERY_STATUS_INTERVAL);
				}
			}
		}
	};

	/**
	 * msg.what carries the progress value sent by the timer thread.
	 */
	Handler mHandlerUpdateProgress = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int mProgress = msg.what;
			// For 1 to 90 it shows the remaining seconds; for example, what = 30 gives 90 - 30 =
			// 60, shown as "60s".
			if(mProgress <= COUNT_DOWN){
				mRoundProgressBar.setProgress(mProgress);
				connectWifiCountdown.setText((COUNT_DOWN-mProgress)+"s");
			}
			// 91 is the only value past the countdown that the timer sends. It ends the run as a
			// failure: counting stops, any mwfc session is closed and the button returns to retry.
			if(mProgress==COUNT_DOWN+1){
				synchronized (McldActivityWifiCfg.this) {
					isTimerRun = false;
					progress = 0;
				}
				if(mMwfcCreateId != 0){
					mencrypt.mwfc_destroy();
					MLog.e("mwfc_destroy:"+mMwfcCreateId);
					mMwfcCreateId = 0;
				}
				isConfigStart = true;
				button.setText(MResource.getStringValueByName(McldActivityWifiCfg.this, "mcs_action_retry"));
				layout.stopRippleAnimation();
				mRoundProgressBar.setProgress(0);
				connectWifiWizard.setText(MResource.getStringValueByName(McldActivityWifiCfg.this, "mcs_wifi_config_failure"));
				connectWifiCountdown.setText(MResource.getStringValueByName(McldActivityWifiCfg.this, "mcs_failure_prompt"));
			}
		}
	};

	Handler mHandlerUpdateRipple = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				button.setText(MResource.getStringValueByName(McldActivityWifiCfg.this, "mcs_config"));
				layout.stopRippleAnimation();
			}
		}
	};

	/**
	 * Returns to McldActivityWifiSmartCfgWizard with the same four extras this screen received, so
	 * the wizard gets back the sn, gateway, name and password.
	 */
	View.OnClickListener mBackListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(McldActivityWifiCfg.this, McldActivityWifiSmartCfgWizard.class);
			intent.putExtra("sn", mSn);
			intent.putExtra("gateWay", gatewayIpS);
			intent.putExtra("wifiName", mWifiName);
			intent.putExtra("wifiPass", mWifiPassword);
			startActivity(intent);
			finish();
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hardware back takes the same route as mBackListener before passing the event on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent intent = new Intent();
			intent.setClass(McldActivityWifiCfg.this, McldActivityWifiSmartCfgWizard.class);
			intent.putExtra("sn", mSn);
			intent.putExtra("gateWay", gatewayIpS);
			intent.putExtra("wifiName", mWifiName);
			intent.putExtra("wifiPass", mWifiPassword);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onDestroy() {
		// Closes the mwfc session, drops the pending poll and marks polling stopped, then cancels
		// the timer so no more ticks post progress messages.
		if(mMwfcCreateId != 0){
			mencrypt.mwfc_destroy();
			MLog.e("mwfc_destroy:"+mMwfcCreateId);
			mMwfcCreateId = 0;
		}
		mHandlerQuery.removeCallbacks(mRunnableQueryDeviceStatus);
		mIsStop = true;
		
		if (mSmartWifiCfgTimer != null) {
			mSmartWifiCfgTimer.cancel();
			mSmartWifiCfgTimer.purge(); // 清除已取消的任务
			mSmartWifiCfgTimer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Backslashes are doubled before quotes are escaped; the other order would double the
	 * backslashes just added. For example, a"b becomes a\"b, and a second call, as in onCreate,
	 * gives a\\\"b. null stays null.
	 */
	private static String escapeJson(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
