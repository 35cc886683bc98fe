/*
 * Shows and edits the notification filter of the device whose serial number comes in the intent.
 * On creation it requests the current filter, through the local agent when the intent's
 * isLocalDevOperation flag is set and through mApp.mAgent otherwise, and the reply sets both
 * switches. Switch changes write into the shared cls_notify_pub_filter object, and the apply
 * button sends that object in a set request whose handler shows success or the mapped error.
 */
package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_cls_notify_pub_filter;
import com.fenletro.cloud.bean.mcld.mcld_ctx_notification_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_notification_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_notification_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_notification_set;
import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.util.MResource;

public class McldActivityNotification extends McldActivity implements SwitcherButton.onCheckChangeListener,View.OnClickListener{
	/**
	 * Shared filter state: starts as a fresh instance, is replaced by the get reply's filter when
	 * that is non-null, is changed by OnChanged, and is sent as-is by onClick, so a failed get
	 * leaves apply sending this default instance.
	 */
	mcld_cls_notify_pub_filter cls_notify_pub_filter = new mcld_cls_notify_pub_filter();
	SwitcherButton mVedioSwitcherButton,mAlarmSwitcherButton;
	Button mApplyButton;
	String mSerialNumber;
	private Boolean isLocalDevOperation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_manage_alarm_notification"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_notification_center"));
		setActivityBackEvent();
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation", false);
		mVedioSwitcherButton = (SwitcherButton)findViewById(MResource.getViewIdByName(this, "switcher_notify_video"));
		mAlarmSwitcherButton = (SwitcherButton)findViewById(MResource.getViewIdByName(this, "switcher_notify_alarm"));
		mApplyButton = (Button)findViewById(MResource.getViewIdByName(this, "button_apply"));
		mVedioSwitcherButton.setOnCheckChangeListener(this);
		mAlarmSwitcherButton.setOnCheckChangeListener(this);
		mApplyButton.setOnClickListener(this);
		displayProgressDialog();
		getNotificatiomInfo();
	}

	/**
	 * Builds a get context for mSerialNumber whose reply goes to mAgentNotifyGetHandler,
	 * dispatches it through the agent chosen by isLocalDevOperation, then passes it to
	 * setCurrentRequest and its id to setRequestId.
	 */
	private void getNotificatiomInfo(){
		mcld_ctx_notification_get ctx_notification_get = new mcld_ctx_notification_get();
		ctx_notification_get.sn = mSerialNumber;
		ctx_notification_get.handler = mAgentNotifyGetHandler;
		if(isLocalDevOperation){
			mApp.getLocalAgent(mSerialNumber).notification_get(ctx_notification_get);
		}else{
			mApp.mAgent.notification_get(ctx_notification_get);
		}
		setCurrentRequest(ctx_notification_get);
		setRequestId(ctx_notification_get.getId());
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
	 * Only the apply button is registered with this listener, so any click sends the current
	 * filter; unlike the get path, no request id is recorded here.
	 */
	@Override
	public void onClick(View v) {
		displayProgressDialog();
		mcld_ctx_notification_set ctx_notification_set = new mcld_ctx_notification_set();
		ctx_notification_set.sn = mSerialNumber;
		ctx_notification_set.handler = new AgentHandler() {
			@Override
			public void handleMsg(Message msg) {
				dismissProgressDialog();
				mcld_ret_notification_set ret_notification_set = (mcld_ret_notification_set) msg.obj;
				// A null result means success; otherwise ErrorCode turns the result into the toast
				// text.
				if (ret_notification_set.result == null) {
					showToast(true, MResource.getStringValueByName(McldActivityNotification.this, "mcs_set_successfully"));
				}else{
					showToast(ErrorCode.getErrorInfo(McldActivityNotification.this, ret_notification_set.result));
				}
			}
		};
		ctx_notification_set.cls_notify_pub_filter = cls_notify_pub_filter;
		if(isLocalDevOperation){
			mApp.getLocalAgent(mSerialNumber).notification_set(ctx_notification_set);
		}else{
			mApp.mAgent.notification_set(ctx_notification_set);
		}
		setCurrentRequest(ctx_notification_set);
	}

	@Override
	public void OnChanged(SwitcherButton switcherButton, boolean isChecked) {
		// filter flags are the inverse of the switch state: a checked switch means the notification is not filtered
		if (switcherButton == mVedioSwitcherButton) {
			// Example: turning the video switch on stores record = false, turning it off stores
			// record = true.
			cls_notify_pub_filter.record = isChecked?(!true):(!false);
		}
		if (switcherButton == mAlarmSwitcherButton) {
			cls_notify_pub_filter.alert = isChecked?(!true):(!false);
		}
	}

	/**
	 * Handles the reply to getNotificatiomInfo and closes the progress dialog opened in onCreate.
	 */
	Handler mAgentNotifyGetHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_notification_get ret_notification_get = (mcld_ret_notification_get) msg.obj;
			if (ret_notification_get.result == null) {
				// A successful reply without a filter leaves both the switches and the default
				// filter unchanged.
				if (ret_notification_get.cls_notify_pub_filter != null) {
					cls_notify_pub_filter = ret_notification_get.cls_notify_pub_filter;
					// Example: record = true in the reply leaves the video switch unchecked.
					mVedioSwitcherButton.setChecked(ret_notification_get.cls_notify_pub_filter.record?(!true):(!false));
					mAlarmSwitcherButton.setChecked(ret_notification_get.cls_notify_pub_filter.alert?(!true):(!false));
				}
			}else{
				showToast(ErrorCode.getErrorInfo(McldActivityNotification.this, ret_notification_get.result));
			}
		}
	};
}
