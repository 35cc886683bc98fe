/*
 * Android screen that reads a camera device's motion-detection settings and writes edits back to
 * it, identified by the serial number passed in the intent. Loading is a chain: onCreate requests
 * the alarm trigger (day and night sensitivity), and that reply's handler then requests the alarm
 * actions that set the four switches. Apply runs the reverse chain: the action set goes first, and
 * only its successful reply sends the trigger set with the sensitivities held in
 * ctx_alarm_trigger_set. Switch and seek bar listeners only update fields until Apply. Each
 * onResume fetches the detection mask into mBundle for the mask settings screen, but only on new
 * enough firmware.
 */
package com.fenletro.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.cloud.custom.view.SwitcherButton.onCheckChangeListener;
import com.fenletro.util.MLog;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.util.MResource;
import com.fenletro.cloud.bean.mcld.*;

public class McldActivityManageMotionDetection extends McldActivity implements
		onCheckChangeListener, OnClickListener, OnSeekBarChangeListener {

	private static final int DEFENSES_STATIC = 1;
	private static final int REVOKE_STATIC = 2;

	/**
	 * Read from the "SerialNumber" extra and used as sn for every request this screen sends, and
	 * passed on as the "sn" extra.
	 */
	private String mSerialNumber;
	private int    mAlarmSwitchEnable = 0;
	/**
	 * Taken from the "enable" extra with a default of 0; settings sends 1 when this is 1 and 0 for
	 * any other value.
	 */
	private int    mSwitchEnable      = 0;

	private mcld_dev                  mDev;
	/**
	 * Filled by the action-get reply; settings does nothing while this is null, so Apply has no
	 * effect until the actions have loaded. Only element 0 is shown and edited.
	 */
	mcld_cls_alarm_action[]           actionList;
	mcld_ctx_alarm_action_set         ctx_alarm_action_set;
	/**
	 * One request object reused for both loading and saving: the trigger-get reply seeds its
	 * sensitivities, seek bar drags overwrite them, and the action-set reply sends it.
	 */
	private mcld_ctx_alarm_trigger_set ctx_alarm_trigger_set;
	private SwitcherButton mSwitcherButtonMain;
	private SwitcherButton mSwitcherButtonIo;
	private SwitcherButton mSwitcherButtonSnapshot;
	private SwitcherButton mSwitcherButtonVideo;
	private Button         mButtonApply;
	private SeekBar        mSeekBarDaytime;
	private SeekBar        mSeekBarNight;
	private TextView       mTextViewDaytimeProgress;
	private TextView       mTextViewNightProgress;
	private RelativeLayout mRelativeLayoutShade;
	private ViewGroup      imageViewGroupMaskSetting;
	/**
	 * These booleans mirror the switches and are what settings reads, so a switch change takes
	 * effect only after Apply.
	 */
	private boolean        isSnapshotEnable;
	private boolean        isEnable;
	private boolean        isRecordEnable;

	private boolean        isIoOutputEnable;
	private TextView       mTextViewShade;
	private RelativeLayout mRelativeLayoutShadeSettings;
	private int            mSnapshotEnable;
	private int            mEnable;
	private int            mRecordEnable;
	private int            mIoOutputEnable;
	private Boolean        mStyleLux          = false;
	/**
	 * Holds mask rows under keys "0", "1" and so on, and is passed as extras to
	 * McldActivityAlarmShade.
	 */
	private Bundle         mBundle            = new Bundle();
	/**
	 * Stays empty when the device is not found, so the "v" prefix check fails and mask features
	 * stay off.
	 */
	private String         mFirmwareVersion   = "";
	private final int      MANAGE_MOTION_DETECTION    = 0x0;
	private String iEnablelux = "";

	/**
	 * init must run before getAlarminfo because the reply handlers write to the views it looks up;
	 * the dialog shown here is dismissed by the trigger-get handler.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this,
				"activity_manage_motion_detection"));
		setActivityTitle(getString(MResource.getStringIdByName(this,
				"mcs_motion_detection")));
		setActivityBackEvent();
		init();
		displayProgressDialog();
		getAlarminfo();
		 }

	/**
	 * If the agent has no device list or the serial is unknown, mDev stays null and
	 * mFirmwareVersion keeps its empty value.
	 */
	private void init() {
		Intent mIntent = this.getIntent();
		mSerialNumber = mIntent.getStringExtra("SerialNumber");
		mSwitchEnable = mIntent.getIntExtra("enable", 0);
		if (mApp.mAgent.mDevs != null) {
			mDev = mApp.mAgent.mDevs.get_dev_by_sn(mSerialNumber);
			if (mDev != null)
				mFirmwareVersion = mDev.ver;
		}

		// Both request objects are created up front so the trigger-get reply can store
		// sensitivities in them before Apply is pressed.
		ctx_alarm_action_set = new mcld_ctx_alarm_action_set();

		ctx_alarm_trigger_set = new mcld_ctx_alarm_trigger_set();

		mSeekBarDaytime = (SeekBar) findViewById(MResource.getViewIdByName(
				this, "seekbar_daytime"));
		mSeekBarNight = (SeekBar) findViewById(MResource.getViewIdByName(this,
				"seekbar_night"));
		mSeekBarDaytime.setOnSeekBarChangeListener(this);
		mSeekBarNight.setOnSeekBarChangeListener(this);

		
		mRelativeLayoutShade = (RelativeLayout) findViewById(MResource
				.getViewIdByName(this, "mRelativeLayout"));
		// Clicking this panel opens mask settings through onClick.
		imageViewGroupMaskSetting = (RelativeLayout) findViewById(MResource
				.getViewIdByName(this, "mRelativeLayoutShadeSettings"));
		mSwitcherButtonMain = (SwitcherButton) findViewById(MResource
				.getViewIdByName(this, "enable"));
		mSwitcherButtonIo = (SwitcherButton) findViewById(MResource
				.getViewIdByName(this, "switcher_io"));
		mSwitcherButtonSnapshot = (SwitcherButton) findViewById(MResource
				.getViewIdByName(this, "switcher_snapshot"));
		mSwitcherButtonVideo = (SwitcherButton) findViewById(MResource
				.getViewIdByName(this, "switcher_video"));

		mSwitcherButtonMain.setOnCheckChangeListener(this);
		mSwitcherButtonIo.setOnCheckChangeListener(this);
		mSwitcherButtonSnapshot.setOnCheckChangeListener(this);
		mSwitcherButtonVideo.setOnCheckChangeListener(this);

		
		mButtonApply = (Button) findViewById(MResource.getViewIdByName(this,
				"button_apply"));
		mButtonApply.setOnClickListener(this);

		mTextViewDaytimeProgress = (TextView) findViewById(MResource
				.getViewIdByName(this, "daytime_progress"));
		mTextViewNightProgress = (TextView) findViewById(MResource
				.getViewIdByName(this, "night_progress"));
		imageViewGroupMaskSetting.setOnClickListener(this);
	}

	/**
	 * Called only from the trigger-get success path, so actions load after sensitivities.
	 */
	private void getAlarmActioninfo() {
		displayProgressDialog();
		mcld_ctx_alarm_action_get mcld_ctx_alarm_action_get = new mcld_ctx_alarm_action_get();
		mcld_ctx_alarm_action_get.sn = mSerialNumber;
		mcld_ctx_alarm_action_get.handler = mAgentAlarmActiongetHandler;
		mApp.mAgent.alarm_action_get(mcld_ctx_alarm_action_get);
		setCurrentRequest(mcld_ctx_alarm_action_get);
	}

	Handler mAgentAlarmActiongetHandler = new AgentHandler() {

		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_alarm_action_get mcld_ret_alarm_action_get = (mcld_ret_alarm_action_get) msg.obj;
			// A null result means success; any other result is logged and shown as a long toast
			// through ErrorUtils.
			if (mcld_ret_alarm_action_get.result == null) {
				actionList = mcld_ret_alarm_action_get.actions;
				showView(actionList[0]);
			} else {
				MLog.e("ret_alarm_action_get return "
						+ mcld_ret_alarm_action_get.result);
				Toast.makeText(
						McldActivityManageMotionDetection.this,
						ErrorUtils.getError(
								McldActivityManageMotionDetection.this,
								mcld_ret_alarm_action_get.result),
						Toast.LENGTH_LONG).show();
			}
		};
	};

	/**
	 * Each device int goes through integerToBoolean to a switch state. The main switch also shows
	 * or hides the shade panel.
	 */
	public void showView(mcld_cls_alarm_action alarmActions) {
			mEnable = alarmActions.enable;
			isEnable = integerToBoolean(mEnable);
			mSwitcherButtonMain.setChecked(isEnable);
			showAndHide(isEnable);
		
			mIoOutputEnable = alarmActions.io_out_enable;
			isIoOutputEnable = integerToBoolean(mIoOutputEnable);
			mSwitcherButtonIo.setChecked(isIoOutputEnable);

			mSnapshotEnable = alarmActions.snapshot_enable;
			isSnapshotEnable = integerToBoolean(mSnapshotEnable);
			mSwitcherButtonSnapshot.setChecked(isSnapshotEnable);

			mRecordEnable = alarmActions.record_enable;
			isRecordEnable = integerToBoolean(mRecordEnable);
			mSwitcherButtonVideo.setChecked(isRecordEnable);
		
	}

	/**
	 * First request of the loading chain; its id is recorded with setRequestId.
	 */
	private void getAlarminfo() {

		mcld_ctx_alarm_trigger_get mcld_ctx_alarm_trigger_get = new mcld_ctx_alarm_trigger_get();
		mcld_ctx_alarm_trigger_get.sn = mSerialNumber;
		mcld_ctx_alarm_trigger_get.handler = mAgentAlarmGetHandler;
		mApp.mAgent.alarm_trigger_get(mcld_ctx_alarm_trigger_get);
		setCurrentRequest(mcld_ctx_alarm_trigger_get);
		setRequestId(mcld_ctx_alarm_trigger_get.getId());
	}

	Handler mAgentAlarmGetHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_alarm_trigger_get mcld_ret_alarm_trigger_get = (mcld_ret_alarm_trigger_get) msg.obj;
			if (mcld_ret_alarm_trigger_get.result == null) {

				// setProgress also updates the number labels through onProgressChanged when the
				// value changes.
				mSeekBarDaytime
						.setProgress(mcld_ret_alarm_trigger_get.sensitivity);
				mSeekBarNight
						.setProgress(mcld_ret_alarm_trigger_get.night_sensitivity);

				// Copied here because onStopTrackingTouch fires only on user drags, so an
				// untouched bar still sends the loaded value.
				ctx_alarm_trigger_set.sensitivity = mcld_ret_alarm_trigger_get.sensitivity;
				ctx_alarm_trigger_set.night_sensitivity = mcld_ret_alarm_trigger_get.night_sensitivity;
				getAlarmActioninfo();
			} else {
				MLog.e("ret_alarm_trigger_get return "
						+ mcld_ret_alarm_trigger_get.result);
				Toast.makeText(
						McldActivityManageMotionDetection.this,
						ErrorUtils.getError(
								McldActivityManageMotionDetection.this,
								mcld_ret_alarm_trigger_get.result),
						Toast.LENGTH_LONG).show();
			}
		};
	};

	/**
	 * Last step of Apply: reports success or shows the trigger-set error.
	 */
	Handler mAgentAlarmSetHandler = new AgentHandler() {

		@Override
		public void handleMsg(Message msg) {

			dismissProgressDialog();
			mcld_ret_alarm_trigger_set mcld_ret_alarm_trigger_set = (mcld_ret_alarm_trigger_set) msg.obj;
			if (mcld_ret_alarm_trigger_set.result == null) {
				showToast(MResource.getStringValueByName(
						McldActivityManageMotionDetection.this,
						"mcs_set_successfully"));
			} else {
				MLog.e("ret_alarm_trigger_set return "
						+ mcld_ret_alarm_trigger_set.result);
				Toast.makeText(
						McldActivityManageMotionDetection.this,
						ErrorUtils.getError(
								McldActivityManageMotionDetection.this,
								mcld_ret_alarm_trigger_set.result),
						Toast.LENGTH_LONG).show();
			}
		};
	};

	/**
	 * Second step of Apply. On success it sends the trigger set; on failure the trigger set is not
	 * sent and only a toast appears.
	 */
	Handler mAgentAlarmActionSetHandler = new AgentHandler() {

		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_alarm_action_set mcld_ret_alarm_action_set = (mcld_ret_alarm_action_set) msg.obj;
			if (mcld_ret_alarm_action_set.result == null) {
				((mcld_ctx_alarm_trigger_set) ctx_alarm_trigger_set).sn = mSerialNumber;
				ctx_alarm_trigger_set.handler = mAgentAlarmSetHandler;
				mApp.mAgent.alarm_trigger_set(ctx_alarm_trigger_set);
				setCurrentRequest(ctx_alarm_trigger_set);
				// The dialog is shown again after the dismiss above, this time for the trigger-set
				// request.
				displayProgressDialog();
			} else {
				Toast.makeText(
						McldActivityManageMotionDetection.this,
						ErrorUtils.getError(
								McldActivityManageMotionDetection.this,
								mcld_ret_alarm_action_set.result),
						Toast.LENGTH_LONG).show();
			}
		};
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Only records the new state. The main switch also toggles the shade panel at once.
	 */
	@Override
	public void OnChanged(SwitcherButton switcherButton, boolean isChecked) {

		if (switcherButton == mSwitcherButtonMain) {
			showAndHide(isChecked);
			isEnable = isChecked;
		} else if (switcherButton == mSwitcherButtonIo) {
			isIoOutputEnable = isChecked;
		} else if (switcherButton == mSwitcherButtonSnapshot) {
			isSnapshotEnable = isChecked;
		} else if (switcherButton == mSwitcherButtonVideo) {
			isRecordEnable = isChecked;
		} 
	}

	/**
	 * true makes mRelativeLayoutShade visible; false sets it to GONE, which takes it out of the
	 * layout.
	 */
	private void showAndHide(boolean isHide) {
		if (isHide) {
			mRelativeLayoutShade.setVisibility(View.VISIBLE);
		} else {
			mRelativeLayoutShade.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// The mask panel uses the same firmware check as getMaskinfo, so the settings screen opens
		// only when mask data can be fetched.
		if (v == mButtonApply) {
			settings();
		} else if (v == imageViewGroupMaskSetting) {
			// Mask settings are only supported from this firmware version on
			if (mFirmwareVersion.startsWith("v") &&
					Utils.compareVersion(mFirmwareVersion, "v1.6.2.1501281808") >= 0) {
				startActivity(new Intent(this, McldActivityAlarmShade.class)
						.putExtra("sn", mSerialNumber).putExtras(mBundle));
			} else {
				showToast(MResource.getStringValueByName(this,
						"mcs_wizard_shade_settings"));
			}
		}
	}

	/**
	 * Runs on every onResume, so mask data is fetched again after returning from the mask screen.
	 * mBundle is cleared only when a fetch is sent; older firmware leaves it untouched.
	 */
	private void getMaskinfo() {
		// Version components are compared numerically. For example, "v1.6.2.1501281808" itself
		// compares equal, so it passes.
		if (mFirmwareVersion.startsWith("v") &&
				Utils.compareVersion(mFirmwareVersion, "v1.6.2.1501281808") >= 0) {
			displayProgressDialog();
			mcld_ctx_alarm_mask_get get = new mcld_ctx_alarm_mask_get();
			get.sn = mSerialNumber;
			get.handler = mAgentMaskGetHandler;
			mBundle.clear();
			mApp.mAgent.alarm_mask_get(get);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getMaskinfo();
	}

	/**
	 * A plain Handler overriding handleMessage, unlike the AgentHandler instances above that
	 * override handleMsg.
	 */
	Handler mAgentMaskGetHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			mcld_ret_alarm_mask_get mcld_ret_alarm_mask_get = (mcld_ret_alarm_mask_get) msg.obj;
			if (mcld_ret_alarm_mask_get.result == null) {
				// Rows are stored only when the mask is enabled. Any other value leaves the
				// just-cleared bundle empty.
				if (mcld_ret_alarm_mask_get.enable == 1) {
					// A height of 0 is treated as 9 rows, so keys "0" through "8" are tried. Null
					// rows are skipped, which can leave gaps in the keys.
					if (mcld_ret_alarm_mask_get.matrix_height==0)
					{
						mcld_ret_alarm_mask_get.matrix_height=9;
}
																
					for (int i = 0; i < mcld_ret_alarm_mask_get.matrix_height; i++) {
						if(mcld_ret_alarm_mask_get.views.get(i)!=null)
							mBundle.putIntArray(i + "",
									mcld_ret_alarm_mask_get.views.get(i));
					}
				}
			} else {
				Toast.makeText(
						McldActivityManageMotionDetection.this,
						ErrorUtils.getError(
								McldActivityManageMotionDetection.this,
								mcld_ret_alarm_mask_get.result),
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * First step of Apply. The action is edited in place, since ctx_alarm_action_set.action refers
	 * to the same object as actionList[0].
	 */
	private void settings() {
		
		if (actionList != null) {
			ctx_alarm_action_set.action = actionList[0];
			// The pre-record time is set to 3 on every Apply, whatever value the device reported.
			ctx_alarm_action_set.action.pre_record_time=3;
			// This top-level flag comes from the intent extra, while the main switch goes into
			// action.enable below.
			if (mSwitchEnable == 1) {
				ctx_alarm_action_set.enable = 1;
			} else {
				ctx_alarm_action_set.enable = 0;
			}

			ctx_alarm_action_set.action.enable = booleanToInteger(isEnable);
			ctx_alarm_action_set.action.io_out_enable = booleanToInteger(
					isIoOutputEnable);
			ctx_alarm_action_set.action.snapshot_enable = booleanToInteger(
					isSnapshotEnable);
			ctx_alarm_action_set.action.record_enable = booleanToInteger(
					isRecordEnable);
			((mcld_ctx_alarm_action_set) ctx_alarm_action_set).sn = mSerialNumber;
			ctx_alarm_action_set.handler = mAgentAlarmActionSetHandler;
			mApp.mAgent.alarm_action_set(ctx_alarm_action_set);
			setCurrentRequest(ctx_alarm_action_set);
			setRequestId(ctx_alarm_action_set.getId());
			displayProgressDialog();
		}
	}

	/**
	 * Labels follow both user drags and programmatic setProgress calls.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (seekBar == mSeekBarDaytime) {
			mTextViewDaytimeProgress.setText(Integer.toString(progress));
		} else if (seekBar == mSeekBarNight) {
			mTextViewNightProgress.setText(Integer.toString(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * The value is saved only when a drag ends and is sent to the device only after the next
	 * successful action set.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (seekBar == mSeekBarDaytime) {
			ctx_alarm_trigger_set.sensitivity = seekBar.getProgress();
		} else if (seekBar == mSeekBarNight) {
			ctx_alarm_trigger_set.night_sensitivity = seekBar.getProgress();
		}
	}
}
