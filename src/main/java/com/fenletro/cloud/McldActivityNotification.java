/*
 * Loads a device's notification filter, shows it on two switches, and sends the edited filter back
 * when Apply is pressed. The device serial number comes from the launching intent. The fetch
 * starts in onCreate and its reply handler copies the returned filter into cls_notify_pub_filter.
 * Each switch shows the negation of its filter flag, and OnChanged writes the negated state back
 * into that same object. onClick submits that object, so a failed or unfinished fetch leaves the
 * locally constructed filter as what gets sent.
 */
package com.fenletro.cloud;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.util.MResource;
import com.fenletro.cloud.bean.mcld.*;

public class McldActivityNotification extends McldActivity implements
		SwitcherButton.onCheckChangeListener, View.OnClickListener {
	Button mApplyButton;
	SwitcherButton mVedioSwitcherButton, mAlarmSwitcherButton;
	String mSerialNumber;
	/**
	 * Shared filter state: replaced by the fetch reply, edited by the switch listener and
	 * submitted by onClick.
	 */
	mcld_cls_notify_pub_filter cls_notify_pub_filter = new mcld_cls_notify_pub_filter();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this,
				"activity_manage_alarm_notification"));
		setActivityTitle(MResource.getStringValueByName(
				this , "mcs_notification_center"));
		setActivityBackEvent();
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		mVedioSwitcherButton = (SwitcherButton) findViewById(MResource
				.getViewIdByName(this , "switcher_notify_video"));
		mAlarmSwitcherButton = (SwitcherButton) findViewById(MResource
				.getViewIdByName(this , "switcher_notify_alarm"));
		mApplyButton = (Button) findViewById(MResource.getViewIdByName(this,
				"button_apply"));
		mVedioSwitcherButton.setOnCheckChangeListener(this);
		mAlarmSwitcherButton.setOnCheckChangeListener(this);
		mApplyButton.setOnClickListener(this);
		// The dialog stays up until a reply reaches the handler below, which dismisses it on
		// success and on error alike.
		displayProgressDialog();
		getNotificatiomInfo();
	}

	/**
	 * 根据获取到的通知过滤设置更新开关状态
	 */
	Handler mAgentNotifyGetHandler = new AgentHandler() {

		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_notification_get ret_notification_get = (mcld_ret_notification_get) msg.obj;
			// A null result means success; any other value is turned into a message and shown as a
			// long toast.
			if (ret_notification_get.result == null) {
				if (ret_notification_get.cls_notify_pub_filter != null) {
					// Keeping the reply's object means later switch edits and Apply act on the
					// device's values rather than the defaults.
					cls_notify_pub_filter = ret_notification_get.cls_notify_pub_filter;
					mVedioSwitcherButton
							.setChecked(!ret_notification_get.cls_notify_pub_filter.record);
					// The conditional is the same as plain negation: alert false checks the
					// switch, alert true unchecks it.
					mAlarmSwitcherButton
							.setChecked(!ret_notification_get.cls_notify_pub_filter.alert ? true
									: false);
				}
			} else {
				Toast.makeText(
						McldActivityNotification.this,
						ErrorUtils.getError(McldActivityNotification.this,
								ret_notification_get.result), Toast.LENGTH_LONG)
						.show();
			}
		}
	};

	/**
	 * Builds a fetch request tagged with the serial number and the handler above, and registers it
	 * with the base class as the current request.
	 */
	private void getNotificatiomInfo() {
		mcld_ctx_notification_get ctx_notification_get = new mcld_ctx_notification_get();
		ctx_notification_get.sn = mSerialNumber;
		ctx_notification_get.handler = mAgentNotifyGetHandler;
		mApp.mAgent.notification_get(ctx_notification_get);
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
	 * 将当前的通知过滤设置提交到设备
	 */
	@Override
	public void onClick(View v) {
		displayProgressDialog();
		mcld_ctx_notification_set ctx_notification_set = new mcld_ctx_notification_set();
		ctx_notification_set.sn = mSerialNumber;
		// Each Apply creates its own handler, which dismisses the dialog and shows either a
		// success toast or the error text.
		ctx_notification_set.handler = new AgentHandler() {
			@Override
			public void handleMsg(Message msg) {
				dismissProgressDialog();
				mcld_ret_notification_set ret_notification_set = (mcld_ret_notification_set) msg.obj;
				if (ret_notification_set.result == null) {
					showToast(MResource.getStringValueByName(
							McldActivityNotification.this, "mcs_set_successfully"));
				} else {
					Toast.makeText(
							McldActivityNotification.this,
							ErrorUtils.getError(McldActivityNotification.this,
									ret_notification_set.result),
							Toast.LENGTH_LONG).show();
				}
			}
		};
		// The field's reference is assigned, not copied.
		ctx_notification_set.cls_notify_pub_filter = (cls_notify_pub_filter);
		mApp.mAgent.notification_set(ctx_notification_set);
		setCurrentRequest(ctx_notification_set);
	}

	@Override
	public void OnChanged(SwitcherButton switcherButton, boolean isChecked) {
		// Inverts the switch state into the filter: checking the video switch stores record =
		// false, and unchecking it stores true.
		if (switcherButton == mVedioSwitcherButton)
			cls_notify_pub_filter.record = !isChecked;
		if (switcherButton == mAlarmSwitcherButton)
			cls_notify_pub_filter.alert = !isChecked ? true : false;
	}

}
