/*
 * Screen that shows and changes whether alarm actions are enabled on one device, identified by the
 * serial number from the intent. onCreate builds the views and queries the current state. The
 * query result sets the switch, and moving the switch only updates isRevokeEnable. Pressing apply
 * opens a confirm dialog, and confirming sends enable 1 or 0 through either the device's local
 * agent or the application agent. Each request shows a progress dialog that its handler dismisses
 * before reporting success or an error message.
 */
package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_action_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_action_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_action_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_action_set;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

/**
 * 报警撤防
 * 
 * 
 */
public class McldActivityActionRevoke extends McldActivity implements
		View.OnClickListener, OnConfirmDialogListener {

	/**
	 * Read from the intent in onCreate and sent with both the get and set requests.
	 */
	private String mSerialNumber;

	// 撤防布防对话框
	private static final int DEFENSES_STATIC = 1;
	/**
	 * Confirm-dialog types passed back to positive: REVOKE_STATIC sends enable 1 and
	 * DEFENSES_STATIC sends enable 0.
	 */
	private static final int REVOKE_STATIC = 2;

	/**
	 * When true, requests go to the per-device local agent instead of the application-wide agent.
	 */
	private Boolean isLocalDevOperation;

	/** UI界面 */
	private SwitcherButton mSwitcherButtonRevoke;
	private Button mButtonApply;

	/** 报警是否布防 */
	private boolean isRevokeEnable;

	/**
	 * A single set context is reused for every apply; settingAlarm overwrites all three fields
	 * before each send.
	 */
	mcld_ctx_alarm_action_set ctx_alarm_action_set;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(MResource.getLayoutIdByName(this,
				"activity_manage_action_revoke"));

		setActivityBackEvent();
		ctx_alarm_action_set = new mcld_ctx_alarm_action_set();

		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		isLocalDevOperation = getIntent().getBooleanExtra(
				"isLocalDevOperation", false);
		mSwitcherButtonRevoke = (SwitcherButton) findViewById(MResource
				.getViewIdByName(this, "switcher_revoke"));
		mSwitcherButtonRevoke
				.setOnCheckChangeListener(new SwitcherButton.onCheckChangeListener() {

					@Override
					public void OnChanged(SwitcherButton switcherButton,
							boolean checkState) {
						// Only local state changes here; nothing reaches the device until apply is
						// pressed and the dialog is confirmed.
						isRevokeEnable = checkState;

					}
				});
		mButtonApply = (Button) findViewById(MResource.getViewIdByName(this,
				"button_apply"));

		mButtonApply.setOnClickListener(this);

		displayProgressDialog();
		getAlarmActioninfo();
	}

	@Override
	public void onClick(View arg0) {

		// A switch that is on asks to confirm enabling (REVOKE_STATIC); a switch that is off asks
		// to confirm disabling (DEFENSES_STATIC).
		if (isRevokeEnable) {
			createConfirmDialog(REVOKE_STATIC, MResource.getStringValueByName(
					this, "mcs_prompt_alert_on"), McldActivityActionRevoke.this);
		} else {
			createConfirmDialog(DEFENSES_STATIC, MResource.getStringValueByName(
					this, "mcs_prompt_alert_off"), McldActivityActionRevoke.this);
		}

	}

	/**
	 * 查询报警布防信息
	 */
	private void getAlarmActioninfo() {
		displayProgressDialog();
		mcld_ctx_alarm_action_get ctx_alarm_action_get = new mcld_ctx_alarm_action_get();
		ctx_alarm_action_get.sn = mSerialNumber;
		ctx_alarm_action_get.handler = mAgentAlarmActiongetHandler;

		// Both branches use the same context, so the reply reaches mAgentAlarmActiongetHandler
		// whichever agent handles it.
		if (isLocalDevOperation) {
			mcld_agent mAgent = mApp.getLocalAgent(mSerialNumber);
			mAgent.alarm_action_get(ctx_alarm_action_get);
		} else {

			mApp.mAgent.alarm_action_get(ctx_alarm_action_get);
		}

	}

	/**
	 * Created during construction on the main thread, so replies are handled on that thread and
	 * can touch views and toasts.
	 */
	Handler mAgentAlarmSetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			mcld_ret_alarm_action_set ret_alarm_action_set = (mcld_ret_alarm_action_set) msg.obj;
			// A null result means success; any other value is turned into an error message.
			if (ret_alarm_action_set.result != null) {
				MLog.e("ret_alarm_action_set return " + ret_alarm_action_set.result);
				showToast(ErrorCode.getErrorInfo(McldActivityActionRevoke.this, ret_alarm_action_set.result));
				return;
			}
			 showToast(true,MResource.getStringValueByName(McldActivityActionRevoke.this,
			 "mcs_set_successfully"));

		}
	};

	Handler mAgentAlarmActiongetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			mcld_ret_alarm_action_get ret_alarm_action_get = (mcld_ret_alarm_action_get) msg.obj;

			if (ret_alarm_action_get.result == null) {

				// The device reports 1 for enabled, and that value drives both the flag and the
				// switch.
				isRevokeEnable = (ret_alarm_action_get.enable == 1);
				mSwitcherButtonRevoke.setChecked(isRevokeEnable);
			} else {
				MLog.e("ret_alarm_action_get return " + ret_alarm_action_get.result);
				showToast(ErrorCode.getErrorInfo(McldActivityActionRevoke.this, ret_alarm_action_get.result));
			}
		}
	};

	@Override
	public void positive(int type) {
		switch (type) {

		case DEFENSES_STATIC:
			settingAlarm(0);
			break;
		case REVOKE_STATIC:
			settingAlarm(1);
			break;
		default:
			break;

		}
	}

	@Override
	public void negative(int type) {

	}

	/*** 报警设置 **/
	private void settingAlarm(int enable) {

		ctx_alarm_action_set.enable = enable;
		ctx_alarm_action_set.sn = mSerialNumber;
		ctx_alarm_action_set.handler = mAgentAlarmSetHandler;
		// The agent is chosen the same way as in getAlarmActioninfo, so the set goes to the device
		// that was queried.
		if (isLocalDevOperation) {
			mcld_agent mAgent = mApp.getLocalAgent(mSerialNumber);
			mAgent.alarm_action_set(ctx_alarm_action_set);
		} else {

			mApp.mAgent.alarm_action_set(ctx_alarm_action_set);
		}

		// The progress dialog opens after the request is sent and is dismissed by
		// mAgentAlarmSetHandler.
		displayProgressDialog();
	}

}
