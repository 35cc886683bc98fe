/*
 * Shows and edits a device's alarm actions. On create it looks up the device by the serial number
 * from the intent and asks the agent for the action list. The reply fills a name chooser and shows
 * the selected entry. Switch changes update boolean flags and row visibility. Apply checks the two
 * time fields, copies the flags into the selected action and sends it with the stored master
 * switch value. The master alarm button goes through a confirm dialog, sends only the enable value
 * and, on success, flips the local state and button text. Both send paths reuse one set context
 * object.
 */
package com.fenletro.cloud;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.bean.mcld.*;

/**
 * The activity itself handles switch changes, view clicks and confirm-dialog results, so each
 * callback tells its source apart by comparing references with the stored views.
 */
public class McldActivityAlarmAction extends McldActivity implements SwitcherButton.onCheckChangeListener,View.OnClickListener, OnConfirmDialogListener
{

	/**
	 * Confirm-dialog id used while the alarm is on; positive() maps it to sending 0.
	 */
	private static final int DEFENSES_STATIC=1;
	/**
	 * Confirm-dialog id used while the alarm is off; positive() maps it to sending 1.
	 */
	private static final int REVOKE_STATIC=2;
	
	private SwitcherButton mSwitcherButtonMain;
	private SwitcherButton mSwitcherButtonIo;
	private SwitcherButton mSwitcherButtonSnapshot;
	private SwitcherButton mSwitcherButtonVideo;
	
	private RelativeLayout mLayoutIo;
	private RelativeLayout mLayoutSnapshot;
	private RelativeLayout mLayoutPreTime;
	private RelativeLayout mNameSelectLayout;
	private RelativeLayout mRecordHideLayout; //录像隐藏的布局
	private RelativeLayout mAlertHideLayout; //io警报时间隐藏的布局
	private RelativeLayout mPlanRelativeLayout;
	
	private TextView mTextViewSnapshot;
	private TextView mTextViewVideo;
	private TextView mTextViewName;
	private TextView mTextViewIOAlarm;
	private TextView mPlanAlertTextView;
	private EditText mEditTextPreTime;
	private EditText mEditTextAlertTime;
	private Button mButtonApply;
	private Button mButtonAlarmSwitch,mButtonSettingPlan;
	//当前所选警报的显示名称
	private String isMotionOrIOAlarm="motion";

	private String mSerialNumber;
	private String mFirmwareVersion;
	private mcld_dev mDev;

	//判断移动侦测开关，io开关，抓拍开关，录像开关是否打开
	private boolean isEnable;
	/**
	 * These flags hold the edited state; settings() turns them back into 0/1 for the device.
	 */
	private boolean isIoOutputEnable;
	private boolean isSnapshotEnable;
	private boolean isRecordEnable;
	
    /**
     * Stays null until a get reply succeeds, and settings() returns early while it is null.
     */
    mcld_cls_alarm_action[] actionList;
    /**
     * Created once in init() and filled again on every send, so fields set by one send stay in
     * place for the next.
     */
    mcld_ctx_alarm_action_set ctx_alarm_action_set;
    /**
     * Display labels, index for index with actionList, used by the name chooser dialog.
     */
    private String[] mRadioItems;
    /**
     * Index into both actionList and mRadioItems; starting at 0 means the first action is shown
     * after loading.
     */
    private int mSelectedItem = 0;
    
    //判断移动侦测，io，抓拍，录像的状态 0是关，1是开
    private int mEnable;//移动侦测的开关状态
    private int mIoOutputEnable;//io的开关状态
    private int mSnapshotEnable;//抓拍的开关状态
    private int mRecordEnable;//录像的开关状态
    /**
     * 1 means on. It decides the button text and which confirm dialog opens, and settings() sends
     * it unchanged.
     */
    private int mAlarmSwitchEnable;//警报总开关状态
    

    //判断是否显示时间计划的功能
  	private boolean mSupportPlanAlert;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(this, "activity_manage_alarm_action"));
        // Views must be found before the request, because the reply handler writes straight into
        // them.
        init();
        getAlarmActioninfo();
	}

	
	
   
	/**
	 * 初始化
	 */
    private void init() {
        ctx_alarm_action_set=new mcld_ctx_alarm_action_set();
    	mSerialNumber=getIntent().getStringExtra("SerialNumber");
		// With no device for this serial, mDev stays null and the firmware version is not set.
		mDev =mApp.mAgent.mDevs.get_dev_by_sn(mSerialNumber);
		if(mDev!=null)
		{
			mFirmwareVersion=mDev.ver;
		}
		setActivityTitle(MResource.getStringValueByName(McldActivityAlarmAction.this, "mcs_alarm_action"));
    	setActivityBackEvent();
    	mButtonApply=(Button) findViewById(MResource.getViewIdByName(this, "button_apply"));
    	mButtonApply.setOnClickListener(this);
		mSwitcherButtonMain = (SwitcherButton) findViewById(MResource.getViewIdByName(this, "switcher_main"));
		mSwitcherButtonIo = (SwitcherButton) findViewById(MResource.getViewIdByName(this, "switcher_io"));
		mSwitcherButtonSnapshot = (SwitcherButton) findViewById(MResource.getViewIdByName(this, "switcher_snapshot"));
		mSwitcherButtonVideo= (SwitcherButton) findViewById(MResource.getViewIdByName(this, "switcher_pre_time"));
		
		mSwitcherButtonMain.setOnCheckChangeListener(this);
		mSwitcherButtonIo.setOnCheckChangeListener(this);
		mSwitcherButtonSnapshot.setOnCheckChangeListener(this);
		mSwitcherButtonVideo.setOnCheckChangeListener(this);

		mRecordHideLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "layout_record_hide"));
		mAlertHideLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "layout_alert_hide"));
		mLayoutIo = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "layout_io"));
		mLayoutSnapshot = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "layout_snapshot"));
		mLayoutPreTime = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "layout_pre_time"));
		mNameSelectLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "layout_name_select"));
		
		mNameSelectLayout.setOnClickListener(this);
		
		mTextViewSnapshot = (TextView) findViewById(MResource.getViewIdByName(this, "textview_snapshot"));
		mTextViewVideo = (TextView) findViewById(MResource.getViewIdByName(this, "textview_record"));
		mTextViewName = (TextView) findViewById(MResource.getViewIdByName(this, "textview_name"));
		mTextViewIOAlarm = (TextView) findViewById(MResource.getViewIdByName(this, "textview_io"));
		mEditTextPreTime = (EditText) findViewById(MResource.getViewIdByName(this, "edit_pre_time"));
		mEditTextAlertTime = (EditText) findViewById(MResource.getViewIdByName(this, "edit_alert_time"));
		mButtonAlarmSwitch = (Button) findViewById(MResource.getViewIdByName(this, "button_alarm_switch"));
		mButtonAlarmSwitch.setOnClickListener(this);

		//计划报警
		mPlanRelativeLayout=(RelativeLayout)findViewById(MResource.getViewIdByName(this, "relative_plan"));
		mPlanAlertTextView=(TextView)findViewById(MResource.getViewIdByName(this, "textView_plan_alter"));
		// The flag is read only here, so the plan views keep this visibility while the screen is
		// open.
		if (mSupportPlanAlert) {
			mPlanRelativeLayout.setVisibility(View.VISIBLE);
			mPlanAlertTextView.setVisibility(View.VISIBLE);
		}else {
			mPlanRelativeLayout.setVisibility(View.GONE);
			mPlanAlertTextView.setVisibility(View.GONE);
		}
		mButtonSettingPlan = (Button) findViewById(MResource.getViewIdByName(this, "button_plan_setting"));
		mButtonSettingPlan.setOnClickListener(this);
		
		//启用分app报警功能时隐藏警报开关按钮
		if (MResource.getStringValueByName(this,"mcs_separate_alerton","false").equals("true")) {
			mButtonAlarmSwitch.setVisibility(View.GONE);
		}
		
		
	}
    
    /**
     * 获取警报参数
     */
    private void getAlarmActioninfo() {

		// Both the success and error paths of the reply handler dismiss this dialog.
		displayProgressDialog();
	    mcld_ctx_alarm_action_get ctx_alarm_action_get=new mcld_ctx_alarm_action_get();
	    ctx_alarm_action_get.sn=mSerialNumber;
	    ctx_alarm_action_get.handler=mAgentAlarmActiongetHandler;
	    mApp.mAgent.alarm_action_get(ctx_alarm_action_get);

	}
	/**
	 * Created while the activity is built on the main thread, so replies run on the main looper
	 * and may touch views.
	 */
	Handler mAgentAlarmActiongetHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			dismissProgressDialog();
			mcld_ret_alarm_action_get ret_alarm_action_get=(mcld_ret_alarm_action_get) msg.obj;
			// A null result means success; anything else is passed to ErrorUtils as an error code.
			if(ret_alarm_action_get.result==null)
			{
				actionList=ret_alarm_action_get.actions;
				mAlarmSwitchEnable=ret_alarm_action_get.enable;
				// The text names the action the button will take: when the alarm is on (1), it
				// offers to turn it off.
				if (mAlarmSwitchEnable==1) {
					mButtonAlarmSwitch.setText(MResource.getStringValueByName(McldActivityAlarmAction.this, "mcs_alert_off"));
				}else {
					mButtonAlarmSwitch.setText(MResource.getStringValueByName(McldActivityAlarmAction.this, "mcs_alert_on"));
				}
				// Known raw names become localized labels through name2Custom; other names are
				// shown as received.
				mRadioItems = new String[actionList.length];
				for (int i = 0; i < actionList.length; i++) {
					 mRadioItems[i] = name2Custom(actionList[i].name);
				}
				
				showView(actionList[mSelectedItem]);
			}
			else
			{
				MLog.e("ret_alarm_action_get return "+ret_alarm_action_get.result);
				Toast.makeText(McldActivityAlarmAction.this, ErrorUtils.getError(McldActivityAlarmAction.this, ret_alarm_action_get.result), Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * Reply handler for Apply only; it reports the outcome and leaves local state unchanged.
	 */
	Handler mAgentAlarmActionSetHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			dismissProgressDialog();
			mcld_ret_alarm_action_set ret_alarm_action_set=(mcld_ret_alarm_action_set) msg.obj;
			if(ret_alarm_action_set.result==null)
			{
				showToast(MResource.getStringValueByName(McldActivityAlarmAction.this, "mcs_set_successfully"));
			}
			else
			{
				Toast.makeText(McldActivityAlarmAction.this, ErrorUtils.getError(McldActivityAlarmAction.this, ret_alarm_action_set.result), Toast.LENGTH_LONG).show();
			}
			
		}
	};
	
	
	@Override
    public void onResume() 
	{
        super.onResume();
    }
    
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
    
	/**
	 * Only the main switch also changes the visibility of the sub rows; the snapshot switch only
	 * records its flag.
	 */
	@Override
	public void OnChanged(SwitcherButton switcherButton, boolean isChecked) {
		
		if(switcherButton==mSwitcherButtonMain){
			showAndHide(isChecked);
			isEnable = isChecked;
		}else if (switcherButton==mSwitcherButtonIo) {
			isIoOutputEnable=isChecked;
			if (isChecked) {
				// This compares the localized label from showView, not the raw action name.
				if(isMotionOrIOAlarm.equalsIgnoreCase(MResource.getStringValueByName(this, "mcs_io"))){
					mAlertHideLayout.setVisibility(View.VISIBLE);
				}else {
				  mAlertHideLayout.setVisibility(View.GONE);
				}
			}else {
				  mAlertHideLayout.setVisibility(View.GONE);
			}
			
		}else if (switcherButton==mSwitcherButtonSnapshot) {
			isSnapshotEnable=isChecked;
		}else if (switcherButton==mSwitcherButtonVideo) {
			isRecordEnable=isChecked;
			if (isChecked) {
				mRecordHideLayout.setVisibility(View.VISIBLE);
			}else {
				mRecordHideLayout.setVisibility(View.GONE);
			}
			
		}
	}

	@Override
	public void onClick(View v){
		if (v == mButtonApply) {
			settings();
		}else if (v == mNameSelectLayout) {
			new AlertDialog.Builder(this).setTitle(MResource.getStringValueByName(this, "mcs_name"))
			.setSingleChoiceItems(mRadioItems, mSelectedItem, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mSelectedItem = which;
						showView(actionList[which]);
						dialog.dismiss();

					}
				}).show();
		}else {
			// The dialog id tells positive() which value to send once the user confirms.
			if (v==mButtonAlarmSwitch) {
				if (mAlarmSwitchEnable==1) {
					//关闭警报
					createConfirmDialog(DEFENSES_STATIC, MResource.getStringValueByName(McldActivityAlarmAction.this, "mcs_prompt_alert_off"), this).show();
				}else {
					//开启警报
					createConfirmDialog(REVOKE_STATIC, MResource.getStringValueByName(McldActivityAlarmAction.this, "mcs_prompt_alert_on"), this).show();
				}
			}
			// Opens the plan screen for this device, passing plan_alert 1.
			if (v==mButtonSettingPlan) {
				Intent intent=new Intent(McldActivityAlarmAction.this,McldActivityPlanVideo.class);
				intent.putExtra("SerialNumber", mSerialNumber);
				intent.putExtra("plan_alert", 1);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Matches two raw names without regard to case, e.g. "IO_ALERT" gives the mcs_io label, and
	 * returns any other name unchanged, e.g. "door".
	 */
	public String name2Custom(String name)
	{
		if ("motion_alert".equalsIgnoreCase(name)) {
			name=MResource.getStringValueByName(this, "mcs_motion");
		}
		else if ("io_alert".equalsIgnoreCase(name)) {
			name=MResource.getStringValueByName(this, "mcs_io");
		}
		return name;
	}

	/**
	 * Copies the action's 0/1 fields into the int mirrors, the boolean flags and the switches. It
	 * also sets the time fields and the visibility of the dependent rows.
	 */
	public void showView(mcld_cls_alarm_action alarmactions) 
	{
		mTextViewName.setText(name2Custom(alarmactions.name));
		isMotionOrIOAlarm=name2Custom(alarmactions.name);
		
		mEnable = alarmactions.enable;
		isEnable=integerToBoolean(mEnable);
		mSwitcherButtonMain.setChecked(isEnable);
		// Called directly so the sub rows match the loaded state whatever the switch does on
		// setChecked.
		showAndHide(isEnable);

		mIoOutputEnable = alarmactions.io_out_enable;
		isIoOutputEnable=integerToBoolean(mIoOutputEnable);
		mSwitcherButtonIo.setChecked(isIoOutputEnable);
		
		mSnapshotEnable = alarmactions.snapshot_enable;
		isSnapshotEnable=integerToBoolean(mSnapshotEnable);
		mSwitcherButtonSnapshot.setChecked(isSnapshotEnable);

		mRecordEnable = alarmactions.record_enable;
		isRecordEnable=integerToBoolean(mRecordEnable);
		mSwitcherButtonVideo.setChecked(isRecordEnable);
		if (isRecordEnable) {
			mRecordHideLayout.setVisibility(View.VISIBLE);
		}else {
			mRecordHideLayout.setVisibility(View.GONE);
		}
		
		// The alert-time row and its value apply only to the IO action. When hidden, the field
		// keeps any earlier text.
		if (name2Custom(alarmactions.name).equalsIgnoreCase(MResource.getStringValueByName(this, "mcs_io"))) {
			if (isIoOutputEnable) {
				mAlertHideLayout.setVisibility(View.VISIBLE);
				mEditTextAlertTime.setText(Integer.toString(alarmactions.io_alert_time));
			}else {
				mAlertHideLayout.setVisibility(View.GONE);
			}
		}else {
			mAlertHideLayout.setVisibility(View.GONE);
		}
		
		mEditTextPreTime.setText(Integer.toString(alarmactions.pre_record_time));
	
	}

	/**
	 * 根据移动侦测的开关状态
	 *            打开时显示io,抓拍，录像,预录像
	 *            关闭时隐藏io,抓拍，录像,预录像
	 * @param isHide
	 */
	private void showAndHide(boolean isHide){
		// A true argument shows the rows and false hides them.
		if (isHide) {
			mLayoutIo.setVisibility(View.VISIBLE);
			mLayoutSnapshot.setVisibility(View.VISIBLE);
			mLayoutPreTime.setVisibility(View.VISIBLE);
			
			mTextViewSnapshot.setVisibility(View.VISIBLE);
			mTextViewVideo.setVisibility(View.VISIBLE);
			
			mTextViewIOAlarm.setVisibility(View.VISIBLE);
		}else {
			mLayoutIo.setVisibility(View.GONE);
			mLayoutSnapshot.setVisibility(View.GONE);
			mLayoutPreTime.setVisibility(View.GONE);
			
			mTextViewSnapshot.setVisibility(View.GONE);
			mTextViewVideo.setVisibility(View.GONE);
			
			mTextViewIOAlarm.setVisibility(View.GONE);
			// Only the hide branch forces the alert-time row off; the show branch leaves it to the
			// IO switch logic.
			mAlertHideLayout.setVisibility(View.GONE);
		}
	}

	
	/**
	 * Order matters: both time fields are checked before any flag is written, so a rejected value
	 * returns before the flags are copied or anything is sent.
	 */
	private void settings()
	{
		if (actionList == null) {
			return;
		}
		// This stores a reference to the list element, so the writes below change the entry in
		// actionList itself, whether or not the send succeeds.
		ctx_alarm_action_set.action=actionList[mSelectedItem];
		// The alert-time field is read only when the second entry (index 1) is selected.
		if (mSelectedItem==1) {
			if (mEditTextAlertTime.getText().toString().length()!=0) {
				int mIoAlert;
				try {
					mIoAlert=Integer.parseInt(mEditTextAlertTime.getText().toString());
				} catch (NumberFormatException e) {
					showToast(MResource.getStringValueByName(McldActivityAlarmAction.this, "mcs_io_alert_range_hint"));
					return;
				}
				// Values outside 0 to 60 show a hint and return before anything is sent. An empty
				// field leaves the received value in place.
				if (mIoAlert<0 || mIoAlert>60) {
					showToast(MResource.getStringValueByName(McldActivityAlarmAction.this, "mcs_io_alert_range_hint"));
					return;
				}
				ctx_alarm_action_set.action.io_alert_time=mIoAlert;
			}
		}
		
		// An empty field keeps the received pre-record time.
		if (mEditTextPreTime.getText().toString().length()!=0) {
			int mPreRecord;
			try {
				mPreRecord=Integer.parseInt(mEditTextPreTime.getText().toString());
			} catch (NumberFormatException e) {
				showToast(MResource.getStringValueByName(McldActivityAlarmAction.this, "mcs_prerecord_interval_range_hint"));
				return;
			}
			// Values outside 0 to 6 show a hint and stop the apply. For example, 7 is rejected and
			// 6 is sent.
			if (mPreRecord<0 || mPreRecord>6) {
				showToast(MResource.getStringValueByName(McldActivityAlarmAction.this, "mcs_prerecord_interval_range_hint"));
				return;
			}
			ctx_alarm_action_set.action.pre_record_time=mPreRecord;
		}
		
		//警报总开关状态
		ctx_alarm_action_set.enable=mAlarmSwitchEnable;
		
		//	判断移动侦测，io，抓拍，录像的状态 0是关，1是开
		ctx_alarm_action_set.action.enable = booleanToInteger(isEnable);
		// Booleans become 1 for on and 0 for off, the form in which they arrived.
		ctx_alarm_action_set.action.io_out_enable = booleanToInteger(isIoOutputEnable);
		ctx_alarm_action_set.action.snapshot_enable =  booleanToInteger(isSnapshotEnable);
		ctx_alarm_action_set.action.record_enable =  booleanToInteger(isRecordEnable);
		
		ctx_alarm_action_set.sn = mSerialNumber;
		ctx_alarm_action_set.handler=mAgentAlarmActionSetHandler;
		mApp.mAgent.alarm_action_set(ctx_alarm_action_set);
		// The progress dialog opens after the send call and is dismissed by
		// mAgentAlarmActionSetHandler.
		displayProgressDialog();
	}



	@Override
	public void positive(int id) {
		// The id comes from onClick; ids other than the two constants are ignored.
		switch (id) {
		case DEFENSES_STATIC://关闭开关
		settingAlarm(0);
			break;
       case REVOKE_STATIC://打开开关
	    settingAlarm(1);
	    break;
		}
	}
    
	/**
	 * Only the master enable, serial and handler are set here, so the action field keeps whatever
	 * the last Apply put there, or null if Apply never reached that step.
	 */
	private void settingAlarm(int enable){
		ctx_alarm_action_set.enable=enable;
		ctx_alarm_action_set.sn = mSerialNumber;
		ctx_alarm_action_set.handler=mAgentAlarmSetHandler;
		mApp.mAgent.alarm_action_set(ctx_alarm_action_set);
		displayProgressDialog();
	}
	/**
	 * On success the state is flipped rather than read from the reply. For example, if the state
	 * is 1, the button sends 0, success sets it to 0 and the button shows mcs_alert_on.
	 */
	Handler mAgentAlarmSetHandler=new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			mcld_ret_alarm_action_set ret_set=(mcld_ret_alarm_action_set) msg.obj;
			if (ret_set.result==null) {
				if (mAlarmSwitchEnable == 1) {
					mAlarmSwitchEnable=0;
					mButtonAlarmSwitch.setText(MResource.getStringValueByName(McldActivityAlarmAction.this, "mcs_alert_on"));
				}else {
					mAlarmSwitchEnable=1;
					mButtonAlarmSwitch.setText(MResource.getStringValueByName(McldActivityAlarmAction.this, "mcs_alert_off"));
				}
			}else {
				Toast.makeText(McldActivityAlarmAction.this, ErrorUtils.getError(McldActivityAlarmAction.this, ret_set.result), Toast.LENGTH_LONG).show();
			}
			
		}
		
	};

	/**
	 * Cancelling a confirm dialog leaves the alarm state and button text as they are.
	 */
	@Override
	public void negative(int id) {
		
	}
	
}
