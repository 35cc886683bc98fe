/*
 * Screen for editing a device's recording schedule or, when started with the intent extra
 * plan_alert set to 1, its alerting schedule. onCreate calls init to read the serial number and
 * mode and bind the views, then sends one get request through mApp.mAgent. The matching handler
 * sets the two switches and fills up to four time slots. OnChanged keeps isEnable and isAllTime in
 * step with which slot views are visible. The apply button checks the slots, turns each slot's
 * checked days into a weekday bitmask and sends a set request whose handler reports the result in
 * a toast.
 */
package com.fenletro.cloud;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.*;

public class McldActivityPlanVideo extends McldActivity
		implements com.fenletro.cloud.custom.view.SwitcherButton.onCheckChangeListener, View.OnClickListener {
	/**
	 * All seven day bits ORed together: 1+2+4+8+16+32+64 = 127 = 0x7f.
	 */
	private static final int ALLWEEK = 0x7f;
	/**
	 * Day bits run from Sunday at bit 0 to Saturday at bit 6.
	 */
	private static final int SUNDAY = 0x01 << 0;
	private static final int MONDAY = 0x01 << 1;
	private static final int TUESDAY = 0x01 << 2;
	private static final int WEDNESDAY = 0x01 << 3;
	private static final int THURSDAY = 0x01 << 4;
	private static final int FRIDAY = 0x01 << 5;
	private static final int SATURDAY = 0x01 << 6;

	private Button mButtonApply;
	private SwitcherButton mSwitcherButtonEnable;
	private SwitcherButton mSwitcherButtonWeek;
	/**
	 * isEnable and isAllTime hold the current switch states; both the get handlers and OnChanged
	 * write them, and the set methods send them back.
	 */
	private boolean isEnable;
	private boolean isAllTime;
	private SettingsView mSettingsViewOne;
	private SettingsView mSettingsViewTwo;
	private SettingsView mSettingsViewThree;
	private SettingsView mSetingsViewFour;
	/**
	 * The order of this list fixes the slot index: entry i receives times[i] in showTimes and
	 * becomes the i-th candidate slot in the set methods.
	 */
	private List<SettingsView> mViewList = new ArrayList<SettingsView>();
	/**
	 * Index i here pairs with checked item i of a SettingsView: index 0 is the whole week, then
	 * Sunday through Saturday, eight entries in all.
	 */
	private int mBitArray[] = { ALLWEEK, SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY };
	private TextView mTextViewOne;
	private TextView mTextViewTwo;
	private TextView mTextViewThree;
	private TextView mTextViewFour;
	private RelativeLayout mRelativeLayout;
	private String mSerialNumber;
	/**
	 * 1 selects alerting mode; any other value, including the default 0 when the extra is absent,
	 * selects recording mode.
	 */
	private int mPlanAlert;
	/**
	 * Alarm enable value taken from the alerting get reply and sent back unchanged by
	 * planAlertSettings, because this screen has no control for it.
	 */
	private int mAlertEnable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_plan_video"));
		init();
		// Alerting mode relabels the four slot captions and hides layout_video, which stays
		// visible only in recording mode.
		if (mPlanAlert == 1) {
			setActivityTitle(MResource.getStringValueByName(this, "mcs_scheduled_alerting"));
			mTextViewOne.setText(MResource.getStringValueByName(this, "mcs_scheduled_alerting_one"));
			mTextViewTwo.setText(MResource.getStringValueByName(this, "mcs_scheduled_alerting_two"));
			mTextViewThree.setText(MResource.getStringValueByName(this, "mcs_scheduled_alerting_three"));
			mTextViewFour.setText(MResource.getStringValueByName(this, "mcs_scheduled_alerting_four"));
			mRelativeLayout.setVisibility(View.GONE);
			getAlarmActioninfo();
		} else {
			setActivityTitle(MResource.getStringValueByName(this, "mcs_scheduled_recording"));
			getPlanVideoinfo();
		}
	}

	/**
	 * Must run before either get request or any handler, since they all use the views and
	 * mViewList that are bound here.
	 */
	private void init() {
		setActivityBackEvent();
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		mPlanAlert = getIntent().getIntExtra("plan_alert", 0);
		mButtonApply = (Button) findViewById(MResource.getViewIdByName(this, "button_apply"));
		mButtonApply.setOnClickListener(this);
		mSwitcherButtonEnable = (SwitcherButton) findViewById(MResource.getViewIdByName(this, "enable"));
		mSwitcherButtonWeek = (SwitcherButton) findViewById(MResource.getViewIdByName(this, "week"));
		mSwitcherButtonEnable.setOnCheckChangeListener(this);
		mSwitcherButtonWeek.setOnCheckChangeListener(this);
		mSettingsViewOne = (SettingsView) findViewById(MResource.getViewIdByName(this, "plan_one"));
		mSettingsViewTwo = (SettingsView) findViewById(MResource.getViewIdByName(this, "plan_two"));
		mSettingsViewThree = (SettingsView) findViewById(MResource.getViewIdByName(this, "plan_three"));
		mSetingsViewFour = (SettingsView) findViewById(MResource.getViewIdByName(this, "plan_four"));
		mTextViewOne = (TextView) findViewById(MResource.getViewIdByName(this, "textview_one"));
		mTextViewTwo = (TextView) findViewById(MResource.getViewIdByName(this, "textview_two"));
		mTextViewThree = (TextView) findViewById(MResource.getViewIdByName(this, "textview_three"));
		mTextViewFour = (TextView) findViewById(MResource.getViewIdByName(this, "textview_four"));
		mViewList.add(mSettingsViewOne);
		mViewList.add(mSettingsViewTwo);
		mViewList.add(mSettingsViewThree);
		mViewList.add(mSetingsViewFour);
		mRelativeLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "layout_video"));
	}

	/**
	 * The handler is set on the context before record_get is called, so the reply is routed to
	 * mAgentPlanVideoGetHandler.
	 */
	private void getPlanVideoinfo() {
		displayProgressDialog();
		mcld_ctx_record_get ctx_record_get = new mcld_ctx_record_get();
		ctx_record_get.sn = mSerialNumber;
		ctx_record_get.handler = mAgentPlanVideoGetHandler;
		mApp.mAgent.record_get(ctx_record_get);
		setCurrentRequest(ctx_record_get);
		this.setRequestId(ctx_record_get.getId());
	}

	private void getAlarmActioninfo() {
		displayProgressDialog();
		mcld_ctx_alarm_action_get ctx_alarm_action_get = new mcld_ctx_alarm_action_get();
		ctx_alarm_action_get.sn = mSerialNumber;
		ctx_alarm_action_get.handler = mAgentPlanAlertGetHandler;
		mApp.mAgent.alarm_action_get(ctx_alarm_action_get);
		setCurrentRequest(ctx_alarm_action_get);
		this.setRequestId(ctx_alarm_action_get.getId());

	}

	/**
	 * Loads the stored slots into the views. Only four SettingsViews exist, so any slots past the
	 * fourth are ignored.
	 */
	private void showTimes(mcld_cls_wtime[] times) {
		// The i < 4 bound stops at mViewList's size, so a reply with more than four slots does not
		// overflow it.
		for (int i = 0; i < times.length && i < 4; i++) {
			mcld_cls_wtime mTime = times[i];
			SettingsView mSettingsView = mViewList.get(i);
			mSettingsView.setStartTime(mTime.start_time);
			mSettingsView.setEndTime(mTime.end_time);
			// Example: wday 0x03 checks Sunday and Monday and leaves the whole-week item
			// unchecked.
			mSettingsView.setCheckedItems(obtainSelectItems(mBitArray, mTime.wday));
		}
	}

	Handler mAgentPlanVideoGetHandler = new AgentHandler() {

		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_record_get ret_record_get = (mcld_ret_record_get) msg.obj;
			// A null result means success; any other value is turned into a message by ErrorUtils.
			if (ret_record_get.result == null) {
				isEnable = integerToBoolean(ret_record_get.enable);
				isAllTime = integerToBoolean(ret_record_get.full_time);
				mSwitcherButtonEnable.setChecked(isEnable);
				mSwitcherButtonWeek.setChecked(isAllTime);
				// Enabled with full time on shows no slots; enabled with full time off shows the
				// slots and fills them when the reply has times.
				if (isEnable) {
					if (isAllTime) {
						hideView();
					} else {
						if (ret_record_get.times != null) {
							showTimes(ret_record_get.times);
						}
					}
				} else {
					// When recording is disabled the slots are hidden but still filled, so they
					// hold the stored values if the user later turns it on.
					hideView();
					mRelativeLayout.setVisibility(View.GONE);
					if (!isAllTime && ret_record_get.times != null) {
						showTimes(ret_record_get.times);
					}
				}
			} else {
				MLog.e("ret_record_get return " + ret_record_get.result);
				Toast.makeText(McldActivityPlanVideo.this,
						ErrorUtils.getError(McldActivityPlanVideo.this, ret_record_get.result), Toast.LENGTH_LONG)
						.show();
			}
		}

	};

	Handler mAgentPlanAlertGetHandler = new AgentHandler() {

		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_alarm_action_get alarm_action_get = (mcld_ret_alarm_action_get) msg.obj;
			if (alarm_action_get.result == null) {
				// Stored as received so it can be passed back unchanged in the set request.
				mAlertEnable = alarm_action_get.enable;
				isEnable = integerToBoolean(alarm_action_get.enable_plan_alert);
				// This reply path never reads a full-time flag, so full time is forced off and the
				// slots stay usable.
				isAllTime = false;
				mSwitcherButtonEnable.setChecked(isEnable);
				mSwitcherButtonWeek.setChecked(isAllTime);
				if (!isEnable) {
					hideView();
					mRelativeLayout.setVisibility(View.GONE);
				}
				// Times are loaded whether or not alerting is enabled.
				if (alarm_action_get.times != null) {
					showTimes(alarm_action_get.times);
				}
			} else {
				MLog.e("ret_record_get return " + alarm_action_get.result);
				Toast.makeText(McldActivityPlanVideo.this,
						ErrorUtils.getError(McldActivityPlanVideo.this, alarm_action_get.result), Toast.LENGTH_LONG)
						.show();
			}
		}

	};

	@Override
	public void onResume() {

		super.onResume();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void OnChanged(SwitcherButton switcherButton, boolean isChecked) {
		// Turning enable on shows the slots unless full time is on; turning it off hides the slots
		// and layout_video.
		if (switcherButton == mSwitcherButtonEnable) {
			isEnable = isChecked;
			if (isChecked) {
				// layout_video is shown only in recording mode, matching onCreate hiding it in
				// alerting mode.
				if (mPlanAlert == 0) {
					mRelativeLayout.setVisibility(View.VISIBLE);
				}
				if (isAllTime) {
					hideView();
				} else {
					showView();
				}
			} else {
				hideView();
				mRelativeLayout.setVisibility(View.GONE);
			}
		} else {
			// Turning full time on hides the slots; turning it off shows them, even while enable
			// is off.
			if (switcherButton == mSwitcherButtonWeek) {
				isAllTime = isChecked;
				if (isChecked) {
					hideView();
				} else {
					showView();
				}
			}
		}
	}

	private void hideView() {
		mTextViewOne.setVisibility(View.GONE);
		mTextViewTwo.setVisibility(View.GONE);
		mTextViewThree.setVisibility(View.GONE);
		mSettingsViewOne.setVisibility(View.GONE);
		mSettingsViewTwo.setVisibility(View.GONE);
		mSettingsViewThree.setVisibility(View.GONE);
		mTextViewFour.setVisibility(View.GONE);
		mSetingsViewFour.setVisibility(View.GONE);
	}

	private void showView() {
		mTextViewOne.setVisibility(View.VISIBLE);
		mTextViewTwo.setVisibility(View.VISIBLE);
		mTextViewThree.setVisibility(View.VISIBLE);
		mSettingsViewOne.setVisibility(View.VISIBLE);
		mSettingsViewTwo.setVisibility(View.VISIBLE);
		mSettingsViewThree.setVisibility(View.VISIBLE);
		mTextViewFour.setVisibility(View.VISIBLE);
		mSetingsViewFour.setVisibility(View.VISIBLE);
	}

	/**
	 * A day item is checked only when all bits of its mask are in wDay, so the whole-week item
	 * needs every bit: 0x7f checks all eight items, while 0x41 checks only Sunday (index 1) and
	 * Saturday (index 7).
	 */
	private boolean[] obtainSelectItems(int mBitArray[], int wDay) {
		boolean[] selectItems = new boolean[mBitArray.length];
		for (int i = 0; i < selectItems.length; i++) {
			selectItems[i] = false;
		}
		for (int i = 0; i < selectItems.length; i++) {
			if ((mBitArray[i] & wDay) == mBitArray[i]) {
				selectItems[i] = true;
			}
		}
		return selectItems;
	}

	/**
	 * ORs the masks of the checked items; a checked whole-week item alone gives 0x7f, whatever
	 * else is checked. No items checked gives 0.
	 */
	private int obtainWday(int[] mBitArray, boolean[] selectItems) {
		int wDay = 0;
		for (int i = 0; i < selectItems.length; i++) {
			if (selectItems[i]) {
				wDay |= mBitArray[i];
			}
		}
		return wDay;
	}

	@Override
	public void onClick(View v) {
		// The mode read in init decides whether the recording or the alerting set request is
		// built.
		if (v == mButtonApply) {
			if (mPlanAlert == 1) {
				planAlertSettings();
			} else {
				settings();
			}
		}
	}

	private void settings() {
		mcld_ctx_record_set ctx_record_set = new mcld_ctx_record_set();
		List<mcld_cls_wtime> mTimes = new ArrayList<mcld_cls_wtime>();
		// Slot times are checked only when full time is off; a slot whose start is after its end
		// shows a toast and sends nothing. A start equal to the end passes.
		if (!isAllTime) {
			for (SettingsView view : mViewList) {
				if (view.getStartSeconds() <= view.getEndSeconds()) {
					continue;
				} else {
					showToast(MResource.getStringValueByName(this, "mcs_end_time_should_lt_begin"));
					return;
				}

			}
		}
		ctx_record_set.enable = booleanToInteger(isEnable);
		ctx_record_set.full_time = booleanToInteger(isAllTime);
		for (int i = 0; i < mViewList.size(); i++) {
			mcld_cls_wtime mTime = new mcld_cls_wtime();
			SettingsView mSettingsView = mViewList.get(i);
			mTime.start_time = mSettingsView.getStartSeconds();
			mTime.end_time = mSettingsView.getEndSeconds();
			// Slots with equal start and end are left out, so the array sent can have zero to four
			// entries.
			if (mTime.start_time != mTime.end_time) {
				mTime.wday = obtainWday(mBitArray, mSettingsView.getCheckedItems());
				mTimes.add(mTime);
			}
		}
		// The array is sized to the list, so toArray fills it instead of allocating another.
		mcld_cls_wtime[] tempTimes = new mcld_cls_wtime[mTimes.size()];
		tempTimes = mTimes.toArray(tempTimes);
		ctx_record_set.times = tempTimes;
		ctx_record_set.sn = mSerialNumber;
		ctx_record_set.handler = mAgentPlanVideoSetHandler;
		mApp.mAgent.record_set(ctx_record_set);
		setCurrentRequest(ctx_record_set);
		// The progress dialog opened here is closed by mAgentPlanVideoSetHandler when the reply
		// arrives.
		displayProgressDialog();
	}

	private void planAlertSettings() {
		mcld_ctx_alarm_action_set ctx_alarm_action_set = new mcld_ctx_alarm_action_set();
		List<mcld_cls_wtime> mTimes = new ArrayList<mcld_cls_wtime>();
		// Uses the same slot check and slot building as settings, but the result goes into the
		// alarm context.
		if (!isAllTime) {
			for (SettingsView view : mViewList) {
				if (view.getStartSeconds() <= view.getEndSeconds()) {
					continue;
				} else {
					showToast(MResource.getStringValueByName(this, "mcs_end_time_should_lt_begin"));
					return;
				}

			}
		}
		ctx_alarm_action_set.enable_plan_alert = booleanToInteger(isEnable);
		ctx_alarm_action_set.full_time = booleanToInteger(isAllTime);
		for (int i = 0; i < mViewList.size(); i++) {
			mcld_cls_wtime mTime = new mcld_cls_wtime();
			SettingsView mSettingsView = mViewList.get(i);
			mTime.start_time = mSettingsView.getStartSeconds();
			mTime.end_time = mSettingsView.getEndSeconds();
			if (mTime.start_time != mTime.end_time) {
				mTime.wday = obtainWday(mBitArray, mSettingsView.getCheckedItems());
				mTimes.add(mTime);
			}
		}
		mcld_cls_wtime[] tempTimes = new mcld_cls_wtime[mTimes.size()];
		tempTimes = mTimes.toArray(tempTimes);
		// Sends back the alarm enable value read by the get handler. If no successful get reply
		// has arrived, it still holds the field default of 0.
		ctx_alarm_action_set.enable = mAlertEnable;
		ctx_alarm_action_set.times = tempTimes;
		ctx_alarm_action_set.sn = mSerialNumber;
		ctx_alarm_action_set.handler = mAgentPlanAlertsSetHandler;
		mApp.mAgent.alarm_plan_set(ctx_alarm_action_set);
		setCurrentRequest(ctx_alarm_action_set);
		displayProgressDialog();
	}

	/**
	 * Closes the dialog from settings, then toasts success when result is null, or the ErrorUtils
	 * message otherwise.
	 */
	Handler mAgentPlanVideoSetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			mcld_ret_record_set ret_record_set = (mcld_ret_record_set) msg.obj;
			if (ret_record_set.result == null) {
				showToast(MResource.getStringValueByName(McldActivityPlanVideo.this, "mcs_set_successfully"));
			} else {
				Toast.makeText(McldActivityPlanVideo.this,
						ErrorUtils.getError(McldActivityPlanVideo.this, ret_record_set.result), Toast.LENGTH_LONG)
						.show();
			}
		}
	};
	/**
	 * Closes the dialog from planAlertSettings and reports success or the ErrorUtils message for
	 * the alerting set reply.
	 */
	Handler mAgentPlanAlertsSetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			mcld_ret_alarm_action_set ret_alarm_action_set = (mcld_ret_alarm_action_set) msg.obj;
			if (ret_alarm_action_set.result == null) {
				showToast(MResource.getStringValueByName(McldActivityPlanVideo.this, "mcs_set_successfully"));
			} else {
				Toast.makeText(McldActivityPlanVideo.this,
						ErrorUtils.getError(McldActivityPlanVideo.this, ret_alarm_action_set.result), Toast.LENGTH_LONG)
						.show();
			}
		}
	};

}
