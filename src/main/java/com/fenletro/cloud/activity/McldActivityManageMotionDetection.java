/*
 * Shows and edits a camera's motion-detection alarm settings: day and night sensitivity, a master
 * enable and the IO-output, snapshot and recording actions. onCreate fetches the trigger settings,
 * and only when that succeeds does it fetch the alarm actions to fill the switches. Apply sends
 * the actions first, and only after the device accepts them does it send the trigger
 * sensitivities, so both requests share the ctx fields kept on the activity. Each resume can also
 * load the motion mask into a Bundle that the shade-settings screen receives.
 */
package com.fenletro.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.Utils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_cls_alarm_action;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_action_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_action_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_mask_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_trigger_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_trigger_set;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_action_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_action_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_mask_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_trigger_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_trigger_set;
import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

/**
 * @ClassName McldActivityManageMotionDetection
 * 
 */
public class McldActivityManageMotionDetection extends McldActivity implements SwitcherButton.onCheckChangeListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener{

	private SwitcherButton mSwitcherButtonMain, mSwitcherButtonIo;
	private SwitcherButton mSwitcherButtonSnapshot, mSwitcherButtonVideo;
	private SeekBar mSeekBarDaytime, mSeekBarNight;
	/** 提示是否需要显示 */
	private View mRelativeLayoutShade, mRelativeLayoutShadeSettings;
	/** mButtonApply */
	private Button mButtonApply;
	private TextView mTextViewShade,mTextViewNightProgress,mTextViewDaytimeProgress;
	private final int MANAGE_MOTION_DETECTION = 0;
	//异步应答
	Handler mAgentAlarmSetHandler = new AgentHandler() {
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_alarm_trigger_set ret = (mcld_ret_alarm_trigger_set) msg.obj;
			if (ret.result == null) {
				showToast(true, MResource.getStringValueByName(McldActivityManageMotionDetection.this, "mcs_set_successfully"));
			} else {
				MLog.e("ret_alarm_trigger_set return " + ret.result);
				showToast(ErrorCode.getErrorInfo(McldActivityManageMotionDetection.this,ret.result));
			}
		};
	};

	/**
	 * Read from the "SerialNumber" extra and set as sn on every request this screen sends.
	 */
	private String mSerialNumber;
	private ViewGroup imageViewGroupMaskSetting;
	private ViewGroup imageViewGroupIo;
	boolean mStyleSereneViewer = false;
	/**
	 * True hides the alarm-type section (view "include2") during init.
	 */
	private Boolean exdev = false;
	private int mAlarmSwitchEnable = 0;
	/**
	 * Copied from the "enable" extra into the outer enable of the action-set request, separate
	 * from the master switch, which sets action.enable.
	 */
	private int mSwitchEnable = 0;
	/**
	 * Holds one int array per mask row, keyed by row index as a string, and is passed whole as
	 * extras to the shade screen.
	 */
	private Bundle mBundle = new Bundle();
	/**
	 * Unlike the other handlers this overrides handleMessage directly. When the mask is enabled, a
	 * matrix_height of 0 is treated as 9, so rows "0" to "8" are stored; null rows are skipped.
	 */
	Handler mAgentMaskGetHandler = new Handler(){

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			mcld_ret_alarm_mask_get ctx = (mcld_ret_alarm_mask_get)msg.obj;
			if(ctx.result == null){
				if(ctx.enable == 1){
					if(ctx.matrix_height == 0){
						ctx.matrix_height = 9;
					}
					for(int i = 0; i < ctx.matrix_height;i++){
						if(ctx.views.get(i) != null){
							mBundle.putIntArray(""+i,ctx.views.get(i));
						}
					}
				}
			}else{
				showToast(ErrorCode.getErrorInfo(McldActivityManageMotionDetection.this,ctx.result));
			}
		}
	};
	
	/**
	 * Booleans track the switches as the user changes them; the int fields below keep the raw
	 * flags last read from the device.
	 */
	private boolean isEnable, isIoOutputEnable;
	private boolean isSnapshotEnable, isRecordEnable;
	private int mEnable, mIoOutputEnable;
	private int mSnapshotEnable, mRecordEnable;
	/**
	 * Set only by a successful action get; Apply does nothing while it is null.
	 */
	mcld_cls_alarm_action actionList[];
	mcld_ctx_alarm_action_set ctx_alarm_action_set;
	/**
	 * Sensitivities come from the trigger get, then change when the user releases a seek bar; the
	 * request is sent only after the action set succeeds.
	 */
	private mcld_ctx_alarm_trigger_set ctx_alarm_trigger_set;
	private mcld_dev mDev;
	/**
	 * Stays "" when the device is not found, so the startsWith("v") check fails and the mask
	 * features stay off.
	 */
	private String mFirmwareVersion = "";
	private static final int DEFENSES_STATIC = 1;
	private static final int REVOKE_STATIC = 2;
	/**
	 * Only the first action entry is shown in the switches and later sent back on Apply.
	 */
	Handler mAgentAlarmActiongetHandler = new AgentHandler() {
		@SuppressWarnings("unchecked")
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_alarm_action_get ret = (mcld_ret_alarm_action_get) msg.obj;
			if (ret.result == null) {
				actionList = ret.actions;
				showView(actionList[0]);
			} else {
				MLog.e("ret_alarm_action_get return " + ret.result);
				showToast(ErrorCode.getErrorInfo(McldActivityManageMotionDetection.this, ret.result));
			}
		};
	};
	private String iEnablelux = "";
	/**
	 * From the "isLocalDevOperation" extra; each request picks the per-serial local agent when
	 * true, or mApp.mAgent otherwise.
	 */
	private Boolean isLocalDevOperation = false;
	/**
	 * The progress dialog is kept open on success because the trigger set still has to run; it is
	 * closed only on failure here or in mAgentAlarmSetHandler.
	 */
	Handler mAgentAlarmActionSetHandler = new AgentHandler() {
		@SuppressWarnings("unchecked")
		public void handleMsg(Message msg) {
			mcld_ret_alarm_action_set ret = (mcld_ret_alarm_action_set) msg.obj;
			if (ret.result == null) {
				ctx_alarm_trigger_set.sn = mSerialNumber;
				ctx_alarm_trigger_set.handler = mAgentAlarmSetHandler;
				if(isLocalDevOperation) {
					mApp.getLocalAgent(mSerialNumber).alarm_trigger_set(ctx_alarm_trigger_set);
				} else {
					mApp.mAgent.alarm_trigger_set(ctx_alarm_trigger_set);
				}
				setCurrentRequest(ctx_alarm_trigger_set);
			} else {
				dismissProgressDialog();
				showToast(ErrorCode.getErrorInfo(McldActivityManageMotionDetection.this, ret.result));
			}
		};
	};

	/**
	 * setProgress also updates the progress labels through onProgressChanged, but
	 * onStopTrackingTouch is not called, so the values are copied into ctx_alarm_trigger_set by
	 * hand here.
	 */
	Handler mAgentAlarmGetHandler = new AgentHandler() {
		@SuppressWarnings("unchecked")
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_alarm_trigger_get ret = (mcld_ret_alarm_trigger_get) msg.obj;
			if (ret.result == null) {
				mSeekBarDaytime.setProgress(ret.sensitivity);
				mSeekBarNight.setProgress(ret.night_sensitivity);
				ctx_alarm_trigger_set.sensitivity = ret.sensitivity;
				ctx_alarm_trigger_set.night_sensitivity = ret.night_sensitivity;
				// Actions are requested only after the trigger get succeeds; on error the switches
				// stay unfilled and Apply stays inert.
				getAlarmActioninfo();
			}else{
				MLog.e("ret_alarm_trigger_get return " + ret.result);
				showToast(ErrorCode.getErrorInfo(McldActivityManageMotionDetection.this,ret.result));
			}
		};
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(McldActivityManageMotionDetection.this, "activity_manage_motion_detection"));
		setActivityTitle(getString(MResource.getStringIdByName(McldActivityManageMotionDetection.this, "mcs_motion_detection")));
		setActivityBackEvent();
		// init must run before getAlarminfo because the response handler writes to the seek bars
		// and ctx_alarm_trigger_set that init creates.
		init();
		displayProgressDialog();
		getAlarminfo();
	}

	/**
	 * init
	 */
	private void init() {
		// 是否为 SereneViewer 风格
		mStyleSereneViewer = "true".equals(MResource.getStringValueByName(this, "mcs_style_sereneviewer", "false"));
		Intent intent = getIntent();
		mSerialNumber = intent.getStringExtra("SerialNumber");
		mSwitchEnable = intent.getIntExtra("enable", 0);
		exdev = intent.getBooleanExtra("exdev", false);
		
		View mAlarmTypeLayout = findViewById(MResource.getViewIdByName( McldActivityManageMotionDetection.this, "include2"));
		if (exdev) {
			// The alarm type section is hidden for exdev devices.
			mAlarmTypeLayout.setVisibility(View.GONE);
		}
		
		isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation", false);
		// If the device list or the device is missing, mDev stays null, the firmware version stays
		// "" and the IO row is left visible.
		if(mApp.mAgent.mDevs != null){
			mDev = mApp.mAgent.mDevs.get_dev_by_sn(mSerialNumber);
			if (mDev != null) {
				mFirmwareVersion = mDev.ver;
			}
		}
		
		// Created here, before any request, because the response handlers and seek-bar callbacks
		// write into them.
		ctx_alarm_action_set = new mcld_ctx_alarm_action_set();
		ctx_alarm_trigger_set = new mcld_ctx_alarm_trigger_set();
		mSeekBarDaytime = (SeekBar) findViewById(MResource.getViewIdByName(this, "seekbar_daytime"));
		mSeekBarNight = (SeekBar) findViewById(MResource.getViewIdByName(this, "seekbar_night"));
		mSeekBarDaytime.setOnSeekBarChangeListener(this);
		mSeekBarNight.setOnSeekBarChangeListener(this);
		mRelativeLayoutShade = findViewById(MResource.getViewIdByName(this, "mRelativeLayout"));
		imageViewGroupMaskSetting = (RelativeLayout)findViewById(MResource.getViewIdByName(this, "mRelativeLayoutShadeSettings"));
		imageViewGroupIo =(RelativeLayout)findViewById(MResource.getViewIdByName(this, "io_alarm2"));
		mSwitcherButtonMain = (SwitcherButton) findViewById(MResource.getViewIdByName(this, "enable"));
		mSwitcherButtonIo = (SwitcherButton) findViewById(MResource.getViewIdByName(this, "switcher_io"));
		mSwitcherButtonSnapshot = (SwitcherButton) findViewById(MResource.getViewIdByName(this, "switcher_snapshot"));
		mSwitcherButtonVideo = (SwitcherButton) findViewById(MResource.getViewIdByName(this, "switcher_video"));
		mSwitcherButtonMain.setOnCheckChangeListener(this);
		mSwitcherButtonIo.setOnCheckChangeListener(this);
		mSwitcherButtonSnapshot.setOnCheckChangeListener(this);
		mSwitcherButtonVideo.setOnCheckChangeListener(this);
		mButtonApply = (Button) findViewById(MResource.getViewIdByName(this, "button_apply"));
		mButtonApply.setOnClickListener(this);
		mTextViewDaytimeProgress = (TextView) findViewById(MResource.getViewIdByName(this, "daytime_progress"));
		mTextViewNightProgress = (TextView) findViewById(MResource.getViewIdByName(this, "night_progress"));
		// mStyleLux decides whether the mask-settings row is shown at all; it only takes clicks
		// when shown.
		if(mStyleLux){
			imageViewGroupMaskSetting.setVisibility(View.VISIBLE);
			imageViewGroupMaskSetting.setOnClickListener(McldActivityManageMotionDetection.this);
		}else{
			imageViewGroupMaskSetting.setVisibility(View.GONE);
		}
		// Devices reporting noio == 1 hide the IO-output row, though isIoOutputEnable is still
		// sent on Apply.
		if(mDev != null && mDev.noio == 1){
			imageViewGroupIo.setVisibility(View.GONE);
		}
	}

	/**
	 * Called only from the trigger-get success path; the response fills actionList and the
	 * switches.
	 */
	private void getAlarmActioninfo(){
		displayProgressDialog();
		mcld_ctx_alarm_action_get ctx_alarm_action_get = new mcld_ctx_alarm_action_get();
		ctx_alarm_action_get.sn = mSerialNumber;
		ctx_alarm_action_get.handler = mAgentAlarmActiongetHandler;
		if(isLocalDevOperation) {
			mApp.getLocalAgent(mSerialNumber).alarm_action_get(ctx_alarm_action_get);
		} else {
			mApp.mAgent.alarm_action_get(ctx_alarm_action_get);
		}
		setCurrentRequest(ctx_alarm_action_get);
	}
	
	/**
	 * Converts each int flag of the given action to a boolean, sets the matching switch and keeps
	 * both forms; the master flag also shows or hides the dependent options.
	 */
	public void showView(mcld_cls_alarm_action alarmActions) {
		mEnable = alarmActions.enable;
		isEnable = integerToBoolean(mEnable);
		mSwitcherButtonMain.setChecked(isEnable);
		showAndHide(isEnable);
		mIoOutputEnable = alarmActions.io_out_enable;
		isIoOutputEnable =integerToBoolean(mIoOutputEnable);
		mSwitcherButtonIo.setChecked(isIoOutputEnable);
		mSnapshotEnable = alarmActions.snapshot_enable;
		isSnapshotEnable = integerToBoolean(mSnapshotEnable);
		mSwitcherButtonSnapshot.setChecked(isSnapshotEnable);
		mRecordEnable = alarmActions.record_enable;
		isRecordEnable = integerToBoolean(mRecordEnable);
		mSwitcherButtonVideo.setChecked(isRecordEnable);
	}
	
	/**
	 * First request of the screen; its handler chains on to the action get.
	 */
	private void getAlarminfo(){
	    mcld_ctx_alarm_trigger_get ctx_alarm_trigger_get = new mcld_ctx_alarm_trigger_get();
        ctx_alarm_trigger_get.sn = mSerialNumber;
        ctx_alarm_trigger_get.handler =mAgentAlarmGetHandler;
        if(isLocalDevOperation) {
			mApp.getLocalAgent(mSerialNumber).alarm_trigger_get(ctx_alarm_trigger_get);
		} else {
			mApp.mAgent.alarm_trigger_get(ctx_alarm_trigger_get);
		}
        setCurrentRequest(ctx_alarm_trigger_get);
        setRequestId(ctx_alarm_trigger_get.getId());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void OnChanged(SwitcherButton sw, boolean checkState) {
		if (sw == mSwitcherButtonMain) {
			showAndHide(checkState);
			// The visibility change happens even if the other switches are never touched; the flag
			// is what Apply sends as action.enable.
			isEnable = checkState;
		} else if (sw == mSwitcherButtonIo) {
			isIoOutputEnable = checkState;
		} else if (sw == mSwitcherButtonSnapshot) {
			isSnapshotEnable = checkState;
		} else if (sw == mSwitcherButtonVideo) {
			isRecordEnable = checkState;
			// In the maxcam style, turning video on or off sets the snapshot switch to the same
			// state.
			if("true".equals(MResource.getStringValueByName(activity,"mcs_style_maxcam","false"))) {
				//视频时抓拍同时选中
				mSwitcherButtonSnapshot.setChecked(checkState);
			}
		}

	}

	/**
	 * The dependent options layout is shown only while the master switch is on.
	 */
	private void showAndHide(boolean visible) {
		if (visible) {
			mRelativeLayoutShade.setVisibility(View.VISIBLE);
		} else {
			mRelativeLayoutShade.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if(v == mButtonApply){
			settings();
		}else if(v == imageViewGroupMaskSetting){
			 // Firmware must start with "v" and compare at or above "v1.6.2.1501281808", so that
			 // exact version passes; otherwise a hint toast is shown instead of opening the shade
			 // screen.
			 if (mFirmwareVersion.startsWith("v")&& Utils.compareVersion(mFirmwareVersion, "v1.6.2.1501281808") >= 0) {
				 startActivity(new Intent(McldActivityManageMotionDetection.this, McldActivityAlarmShade.class)
		            .putExtra("sn", mSerialNumber).putExtras(mBundle));
			 } else {
				 showToast(MResource.getStringValueByName(McldActivityManageMotionDetection.this, "mcs_wizard_shade_settings"));
			 }
		}
	}
	
	/**
	 * Uses the same firmware check as the shade click; older or unknown firmware makes no mask
	 * request and leaves mBundle as it was.
	 */
	private void getMaskinfo(){
	    if (mFirmwareVersion.startsWith("v")&& Utils.compareVersion(mFirmwareVersion, "v1.6.2.1501281808") >= 0) {
	    	displayProgressDialog();
	    	mcld_ctx_alarm_mask_get ctx_action_get = new mcld_ctx_alarm_mask_get();
	    	ctx_action_get.sn = mSerialNumber;
	    	ctx_action_get.handler =mAgentMaskGetHandler;
	    	// Cleared before each request so rows from an earlier load don't reach the shade
	    	// screen if the new mask is disabled or fails.
	    	mBundle.clear();
	    	if(isLocalDevOperation) {
				mApp.getLocalAgent(mSerialNumber).alarm_mask_get(ctx_action_get);
			} else {
				mApp.mAgent.alarm_mask_get(ctx_action_get);
			}
	    }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs after onCreate and after returning from the shade screen, so the mask is reloaded
		// after it may have changed there.
		getMaskinfo();
	}
	
	private void settings(){
		if (actionList != null) {
			// This is the same object as actionList[0], so the edits below also change the cached
			// action.
			ctx_alarm_action_set.action = actionList[0];
			// The pre-record time is always sent as 3, whatever the device reported.
			ctx_alarm_action_set.action.pre_record_time = 3;// 预录时间
			ctx_alarm_action_set.enable = mSwitchEnable;
			ctx_alarm_action_set.action.enable = booleanToInteger(isEnable);
			// The SereneViewer style always sends IO output as off, whatever the switch shows.
			ctx_alarm_action_set.action.io_out_enable = mStyleSereneViewer ? 0: booleanToInteger(isIoOutputEnable);
			ctx_alarm_action_set.action.snapshot_enable = booleanToInteger(isSnapshotEnable);
			ctx_alarm_action_set.action.record_enable = booleanToInteger(isRecordEnable);
			ctx_alarm_action_set.sn = mSerialNumber;
			ctx_alarm_action_set.handler = mAgentAlarmActionSetHandler;
			if(isLocalDevOperation) {
				mApp.getLocalAgent(mSerialNumber).alarm_action_set(ctx_alarm_action_set);
			} else {
				mApp.mAgent.alarm_action_set(ctx_alarm_action_set);
			}
			setCurrentRequest(ctx_alarm_action_set);
			setRequestId(ctx_alarm_action_set.getId());
			// The dialog stays up through both the action set and the trigger set that follows it.
			displayProgressDialog();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only the label changes while dragging; the request value is updated on release.
		if(seekBar == mSeekBarDaytime){
			mTextViewDaytimeProgress.setText(Integer.toString(progress));
		}else if(seekBar == mSeekBarNight){
			mTextViewNightProgress.setText(Integer.toString(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The released bar's value goes into the pending trigger request, e.g. releasing the night
		// bar at 40 sets night_sensitivity to 40 for the next Apply.
		if(seekBar == mSeekBarDaytime){
			ctx_alarm_trigger_set.sensitivity =  seekBar.getProgress();
		}else if(seekBar == mSeekBarNight){
			ctx_alarm_trigger_set.night_sensitivity =  seekBar.getProgress();
		}
		
	}

}
