/*
 * Shows a device's alarm arming state, lets the user switch it after a confirm dialog, and opens
 * the motion, IO-alarm and notification sub-screens. onCreate builds the views and then asks the
 * agent for the current alarm action settings. The reply handler stores the enable flag in
 * mAlarmSwitchEnable and labels the toggle button. A press opens a confirm dialog whose id records
 * the current state; positive() maps that id to the opposite value and settingAlarm sends it. The
 * set-reply handler then inverts mAlarmSwitchEnable itself instead of reading the state back from
 * the device.
 */
package com.fenletro.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.fenletro.util.MLog;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.util.MResource;
import com.fenletro.cloud.bean.mcld.*;

public class McldActivityManageMotionNotification extends McldActivity
		implements McldActivity.OnConfirmDialogListener {
	/**
	 * Dialog ids passed to createConfirmDialog and handed back to positive(). DEFENSES_STATIC is
	 * used while the alarm is on and leads to sending 0; REVOKE_STATIC is used while it is off and
	 * leads to sending 1.
	 */
	private final static int DEFENSES_STATIC = 1;
	private final static int REVOKE_STATIC = 2;
	private Button mButtonAlarmSwitch;
	private ViewGroup imageViewGroupMotion, imageViewGroupIo,
			imageViewGroupNotification;
	private Button mButtonApply;

	/**
	 * Cached arming state, where 1 means on and any other value is treated as off. It stays 0
	 * until the get reply arrives, so a press before then shows the turn-on prompt.
	 */
	private int mAlarmSwitchEnable = 0;
	mcld_cls_alarm_action[] actionList;
	/**
	 * Single context created in init and reused for every set request; settingAlarm overwrites its
	 * enable, sn and handler each time.
	 */
	mcld_ctx_alarm_action_set ctx_alarm_action_set;
	private String mSerialNumber;

	/**
	 *  每次进入该页面重新获得配置信息，使该页面更新 并且保存该活动要求的后续请求
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this,"activity_manage_motion_notification"));
		setActivityTitle(getString(MResource.getStringIdByName(this, "mcs_motion_notification")));
		setActivityBackEvent();
		init();
		// Runs after init so that mSerialNumber and the toggle button exist before the reply
		// handler writes to them.
		getAlarmActioninfo();
	}

	private void init() {
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		ctx_alarm_action_set = new mcld_ctx_alarm_action_set();
		imageViewGroupMotion = (ViewGroup) findViewById(MResource.getViewIdByName(this,"motion_detection"));
		imageViewGroupIo = (ViewGroup) findViewById(MResource.getViewIdByName(this,"io_alarm_viewgroup"));
		imageViewGroupNotification = (ViewGroup) findViewById(MResource.getViewIdByName(this,"notification_viewgroup"));
		// The arming toggle is the view with id button_apply.
		mButtonAlarmSwitch = (Button) findViewById(MResource.getViewIdByName(this,"button_apply"));

		/**
		 * 跳转移动侦测页界面
		 */
		imageViewGroupMotion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the serial number and the cached enable flag, which is still 0 if the get
				// reply has not arrived yet.
				startActivity(new Intent(McldActivityManageMotionNotification.this,
												McldActivityManageMotionDetection.class).putExtra("SerialNumber", mSerialNumber)
																						.putExtra("enable", mAlarmSwitchEnable));
			}
		});

		/**
		 * sub 界面
		 */
		imageViewGroupIo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(McldActivityManageMotionNotification.this,
												McldActivityManageIoAlarm.class).putExtra("SerialNumber", mSerialNumber)
																				.putExtra("enable", mAlarmSwitchEnable));
			}
		});

		/**
		 * sub 界面
		 */
		imageViewGroupNotification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the serial number is passed to this screen, no enable flag.
				startActivity(new Intent(McldActivityManageMotionNotification.this,
												McldActivityNotification.class).putExtra("SerialNumber", mSerialNumber));
			}
		});


		mButtonAlarmSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The dialog id fixes the state at press time: with mAlarmSwitchEnable 1 the
				// turn-off prompt is shown, and confirming it later sends 0.
				if(mAlarmSwitchEnable==1){
					createConfirmDialog(DEFENSES_STATIC, MResource.getStringValueByName(McldActivityManageMotionNotification.this,"mcs_prompt_alert_off"), McldActivityManageMotionNotification.this).show();
				}else{
					createConfirmDialog(REVOKE_STATIC, MResource.getStringValueByName(McldActivityManageMotionNotification.this,"mcs_prompt_alert_on"), McldActivityManageMotionNotification.this).show();
				}
			}
		});
	}

	/**
	 * 获得 警戒布防, 撤防开关状态
	 */
	private void getAlarmActioninfo() {
		displayProgressDialog();
		mcld_ctx_alarm_action_get ctx_alarm_action_get = new mcld_ctx_alarm_action_get();
		ctx_alarm_action_get.sn = mSerialNumber;
		ctx_alarm_action_get.handler = mAgentAlarmActiongetHandler;
		mApp.mAgent.alarm_action_get(ctx_alarm_action_get);
		setCurrentRequest(ctx_alarm_action_get);
		setRequestId(ctx_alarm_action_get.getId());

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	Handler mAgentAlarmActiongetHandler = new AgentHandler() {

		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_alarm_action_get ret_alarm_action_get = (mcld_ret_alarm_action_get) msg.obj;

			// A null result means success. Any non-null result string is logged and turned into a
			// message by ErrorUtils, and the button label is left unchanged.
			if (ret_alarm_action_get.result == null) {
				actionList = ret_alarm_action_get.actions;
				mAlarmSwitchEnable = ret_alarm_action_get.enable;

				// The label names the action a press will take, so an enabled alarm (1) shows the
				// turn-off text.
				if (mAlarmSwitchEnable == 1) {
					mButtonAlarmSwitch.setText(MResource.getStringValueByName(McldActivityManageMotionNotification.this,"mcs_alert_off"));
				} else {
					mButtonAlarmSwitch.setText(MResource.getStringValueByName(McldActivityManageMotionNotification.this,"mcs_alert_on"));
				}

			} else {
				MLog.e("ret_alarm_action_get return "+ret_alarm_action_get.result);
				Toast.makeText(McldActivityManageMotionNotification.this,
						ErrorUtils.getError(McldActivityManageMotionNotification.this,
								ret_alarm_action_get.result),
								Toast.LENGTH_LONG).show();
			}

		}
	};


	@Override
	public void positive(int id) {
		// Confirming the turn-off prompt sends 0 and confirming the turn-on prompt sends 1. Any
		// other id sends nothing.
		switch(id){
		case DEFENSES_STATIC:
			settingAlarm(0);
			break;
		case REVOKE_STATIC:
			settingAlarm(1);
			break;
		}
	}

	/**
	 * Dismissing the dialog sends no request, so the state and the label stay as they were.
	 */
	@Override
	public void negative(int id) {

	}

	/**
	 * Sends the new enable value for this serial number through the shared context. Unlike
	 * getAlarmActioninfo, it does not call setRequestId.
	 */
	private void settingAlarm(int state){
		ctx_alarm_action_set.enable=state;
		((mcld_ctx_alarm_action_set) ctx_alarm_action_set).sn = mSerialNumber;
		ctx_alarm_action_set.handler = mAgentAlarmSetHandler;
		mApp.mAgent.alarm_action_set(ctx_alarm_action_set);
		displayProgressDialog();
		setCurrentRequest(ctx_alarm_action_set);
	}

	/***
	 * 控制 警戒布防，撤销切开关
	 */
	Handler mAgentAlarmSetHandler = new AgentHandler() {
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_alarm_action_set ret_alarm_action_set = (mcld_ret_alarm_action_set) msg.obj;



			// On success the cached flag is inverted rather than set from the reply. For example,
			// 1 becomes 0 with the turn-on label, and any other value becomes 1 with the turn-off
			// label.
			if (ret_alarm_action_set.result == null) {
				if(mAlarmSwitchEnable==1){
					mAlarmSwitchEnable=0;
					mButtonAlarmSwitch.setText(MResource.getStringValueByName(McldActivityManageMotionNotification.this,"mcs_alert_on"));
					showToast(MResource.getStringValueByName(McldActivityManageMotionNotification.this,"mcs_set_successfully"));
				}else{
					mAlarmSwitchEnable=1;
					mButtonAlarmSwitch.setText(MResource.getStringValueByName(McldActivityManageMotionNotification.this,"mcs_alert_off"));
					showToast(MResource.getStringValueByName(McldActivityManageMotionNotification.this,"mcs_set_successfully"));
				}
			} else {
				Toast.makeText(McldActivityManageMotionNotification.this,
						ErrorUtils.getError(McldActivityManageMotionNotification.this,
								ret_alarm_action_set.result),
								Toast.LENGTH_LONG).show();
			}
		}
	};
}
