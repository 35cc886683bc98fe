/*
 * Loads one device's alarm action settings, lets the user change them with four switches and an
 * alert-time field, and writes them back. onCreate finds the device in mApp.mdevslist by serial
 * number and sends an asynchronous alarm_action_get. Its handler fills the switches from the
 * second entry of the returned action array. Switch changes only update boolean fields; the apply
 * button copies them into that same action object and sends alarm_action_set, whose handler shows
 * a success or error toast.
 */
package com.fenletro.cloud;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.*;

/**
 * One instance serves as both the switch listener and the click listener, so OnChanged and onClick
 * tell sources apart by comparing view references.
 */
public class McldActivityManageIoAlarm extends McldActivity implements SwitcherButton.onCheckChangeListener, View.OnClickListener {

	private String mSerialNumber;

	private RelativeLayout mNameSelectLayout;

	private  String mRadioItems[];

	/**
	 * Created once in init and reused on every apply; settings() points its action at
	 * actionList[1], so edits are written into the fetched array element itself.
	 */
	mcld_ctx_alarm_action_set ctx_alarm_action_set;

	private String isMotionOrIOAlarm="motion";

	private mcld_dev mDev;

    /**
     * Each setting is kept twice: the int as read from the server, and a boolean that OnChanged
     * updates and settings() sends back.
     */
    private int mEnable;
    private boolean isEnable;

	private int mIoOutputEnable;
	private boolean isIoOutputEnable;

	private int mSnapshotEnable;
	private boolean isSnapshotEnable;

    private int mRecordEnable;
    private boolean isRecordEnable;

    private final int MANAGE_IO_AlARM = 0x01;

	private EditText mEditTextPreTime;
	private EditText mEditTextAlertTime;

	private RelativeLayout mRecordHideLayout;

	private RelativeLayout mAlertHideLayout;

	private RelativeLayout mLayoutIoAlarmAction;

	private RelativeLayout mLayoutSnapshot;

    private Button mButtonApply;

	private mcld_cls_alarm_action[] actionList;
	/**
	 * Taken from the "enable" intent extra with default 0; settings() sends 1 only when this is
	 * exactly 1, so a value such as 2 is sent as 0.
	 */
	private int mSwitchEnable = 0;
	/**
	 * True only when the device's exsw_status is "1"; it gates both showing the alert-time row and
	 * parsing its text on apply.
	 */
	private boolean isIoSwitchEnable = false;


    private SwitcherButton mSwitcherButtonMain;
    private SwitcherButton mSwitcherButtonIo;
    private SwitcherButton mSwitcherButtonSnapshot;
    private SwitcherButton mSwitcherButtonVideo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(this,"activity_manage_io_alarm"));
        init();
        getAlarmActioninfo();
    }

    private void init() {
    	setActivityTitle(MResource.getStringValueByName(this, "mcs_io_alarm"));
        setActivityBackEvent();

        Intent intent = getIntent();
        mSerialNumber = intent.getStringExtra("SerialNumber");
        mSwitchEnable = intent.getIntExtra("enable", 0);
        ctx_alarm_action_set=new mcld_ctx_alarm_action_set();
        // Linear search by serial number; if nothing matches, mDev stays null, the status check
        // below is skipped and isIoSwitchEnable stays false.
        for(int i=0;i<mApp.mdevslist.size();i++){
			if(mApp.mdevslist.get(i).sn.equals(mSerialNumber)){
				mDev=mApp.mdevslist.get(i);
				break;
			}
		}

        mEditTextAlertTime=(EditText)findViewById(MResource.getViewIdByName(this, "edit_alert_time"));
        mLayoutIoAlarmAction=(RelativeLayout)findViewById(MResource.getViewIdByName(this, "alarm_action_layout"));
		mAlertHideLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "layout_alert_hide"));

        //开关按钮
        mSwitcherButtonMain = (SwitcherButton) findViewById(MResource.getViewIdByName(this, "enable"));
        mSwitcherButtonIo = (SwitcherButton) findViewById(MResource.getViewIdByName(this, "switcher_io"));
        mSwitcherButtonSnapshot = (SwitcherButton) findViewById(MResource.getViewIdByName(this, "switcher_snapshot"));
        mSwitcherButtonVideo = (SwitcherButton) findViewById(MResource.getViewIdByName(this, "switcher_video"));

        mSwitcherButtonMain.setOnCheckChangeListener(this);
        mSwitcherButtonIo.setOnCheckChangeListener(this);
        mSwitcherButtonSnapshot.setOnCheckChangeListener(this);
        mSwitcherButtonVideo.setOnCheckChangeListener(this);

        mButtonApply=(Button)findViewById(MResource.getViewIdByName(this, "button_apply"));
        mButtonApply.setOnClickListener(this);


        if(mDev !=null && mDev.exsw_status != null){
			MLog.e("mSerialNumber:"+mSerialNumber+":mDev.exsw_status:"+ mDev.exsw_status);
            if("1".equals(mDev.exsw_status)){
                isIoSwitchEnable=true;
				mAlertHideLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Shows the progress dialog first; the result arrives later on mAgentAlarmActiongetHandler,
     * which dismisses it.
     */
    private void getAlarmActioninfo(){
    	displayProgressDialog();
    	mcld_ctx_alarm_action_get ctx_alarm_action_get = new mcld_ctx_alarm_action_get();
    	ctx_alarm_action_get.sn = mSerialNumber;
    	ctx_alarm_action_get.handler = mAgentAlarmActiongetHandler;
    	mApp.mAgent.alarm_action_get(ctx_alarm_action_get);
    	setCurrentRequest(ctx_alarm_action_get);
    	setRequestId(ctx_alarm_action_get.getId());
    }

    @SuppressLint("ShowToast") Handler mAgentAlarmActiongetHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_alarm_action_get ret_alarm_action_get = (mcld_ret_alarm_action_get) msg.obj;
			
			// A null result means success; any other value is turned into a message through
			// ErrorUtils and the switches keep their defaults.
			if(ret_alarm_action_get.result == null){
				actionList=ret_alarm_action_get.actions;
				mRadioItems = new String[actionList.length];
				for(int i=0; i<actionList.length; i++){
				}
                // Only index 1 of the returned actions is shown and later edited, so the reply
                // must hold at least two entries.
                showView(actionList[1]);
			}else{
				MLog.e("ret_alarm_action_get return "+ret_alarm_action_get.result);
                Toast.makeText(McldActivityManageIoAlarm.this, ErrorUtils.getError(McldActivityManageIoAlarm.this,ret_alarm_action_get.result), Toast.LENGTH_LONG).show();;
			}
		}
	};

    /**
     * Sets each switch from the fetched ints, treating them through integerToBoolean, and applies
     * the same visibility rules that OnChanged uses.
     */
    public void showView(mcld_cls_alarm_action alarmActions){
        mEnable = alarmActions.enable;
        isEnable = integerToBoolean(mEnable);
        mSwitcherButtonMain.setChecked(isEnable);
				showAndHide(isEnable);

		mIoOutputEnable=alarmActions.io_out_enable;
        isIoOutputEnable = integerToBoolean(mIoOutputEnable);
        mSwitcherButtonIo.setChecked(isIoOutputEnable);

        // The alert time is copied into the field only when its row is visible; otherwise the
        // field keeps whatever text it had.
        if (isIoOutputEnable && isIoSwitchEnable) {
						mAlertHideLayout.setVisibility(View.VISIBLE);
            mEditTextAlertTime.setText(Integer.toString(alarmActions.io_alert_time));

        } else {
						mAlertHideLayout.setVisibility(View.GONE);
       }

		mSnapshotEnable=alarmActions.snapshot_enable;
        isSnapshotEnable = integerToBoolean(mSnapshotEnable);
        mSwitcherButtonSnapshot.setChecked(isSnapshotEnable);



        mRecordEnable=alarmActions.record_enable;
        isRecordEnable = integerToBoolean(mRecordEnable);
		mSwitcherButtonVideo.setChecked(isRecordEnable);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


	@Override
	public void OnChanged(SwitcherButton view, boolean checkState) {
        if (view == mSwitcherButtonMain) {
						showAndHide(checkState);
						isEnable = checkState;
        } else if (view == mSwitcherButtonIo) {
            isIoOutputEnable = checkState;
            if (checkState && isIoSwitchEnable) {
                mAlertHideLayout.setVisibility(View.VISIBLE);
            } else {
                mAlertHideLayout.setVisibility(View.GONE);
            }
        } else if (view == mSwitcherButtonSnapshot) {
            isSnapshotEnable = checkState;
        } else if (view == mSwitcherButtonVideo) {
            isRecordEnable = checkState;
        }
	}

	/**
	 * A true argument makes the action layout visible and false removes it with GONE, so the
	 * parameter means shown despite its name.
	 */
	private void showAndHide(boolean isHide){
		if (isHide){
			mLayoutIoAlarmAction.setVisibility(View.VISIBLE);
		}else {
			mLayoutIoAlarmAction.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if(v == mButtonApply){
			settings();
		}
	}

	private void settings(){
		// Before a successful fetch actionList is null, so pressing apply does nothing.
		if (actionList != null) {
			ctx_alarm_action_set.action = actionList[1];
			// An empty field skips parsing and leaves io_alert_time at the fetched value; text
			// like "abc" fails parsing, shows the range hint and stops.
			if (isIoSwitchEnable && mEditTextAlertTime.getText().toString().length() != 0) {
                int mIoAlert;
                try {
                    mIoAlert = Integer.parseInt(mEditTextAlertTime.getText().toString());
                } catch (NumberFormatException e) {
                    showToast(MResource.getStringValueByName(McldActivityManageIoAlarm.this,"mcs_io_alert_range_hint"));
                    return;
                }
				// Anything outside 0 to 60 shows the range hint and returns before any request is sent.
				if (mIoAlert < 0 || mIoAlert > 60) {
					showToast(MResource.getStringValueByName(McldActivityManageIoAlarm.this,"mcs_io_alert_range_hint"));
                    return;
                } else {
                    ctx_alarm_action_set.action.io_alert_time = mIoAlert;
                    MLog.e("mIoAlertTime=" + mIoAlert);
                }
			}
			// The pre-record time is always sent as 3, whatever the device returned.
			ctx_alarm_action_set.action.pre_record_time=3;

			if(mSwitchEnable==1){
                ctx_alarm_action_set.enable=1;
            }else{
                ctx_alarm_action_set.enable=0;
            }

			// Booleans are converted back to ints here, so the request carries the switch states
			// as last toggled, not the fetched ones.
			ctx_alarm_action_set.action.enable=booleanToInteger(isEnable);
    		ctx_alarm_action_set.action.io_out_enable=booleanToInteger(isIoOutputEnable);
    		ctx_alarm_action_set.action.snapshot_enable=booleanToInteger(isSnapshotEnable);
    		ctx_alarm_action_set.action.record_enable=booleanToInteger(isRecordEnable);
    		ctx_alarm_action_set.sn=mSerialNumber;
    		ctx_alarm_action_set.handler=mAgentAlarmActionSetHandler;
    		mApp.mAgent.alarm_action_set(ctx_alarm_action_set);
    		setCurrentRequest(ctx_alarm_action_set);
    		// The dialog is shown after the request is handed off; mAgentAlarmActionSetHandler
    		// dismisses it when the reply arrives.
    		displayProgressDialog();
		}
	}

	Handler mAgentAlarmActionSetHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_alarm_action_set ret_alarm_action_set = (mcld_ret_alarm_action_set) msg.obj;
			// As with the get reply, a null result means the settings were accepted.
			if(ret_alarm_action_set.result == null){
				showToast(MResource.getStringValueByName(McldActivityManageIoAlarm.this,"mcs_set_successfully"));
			}else {
                Toast.makeText(McldActivityManageIoAlarm.this,ErrorUtils.getError(McldActivityManageIoAlarm.this, ret_alarm_action_set.result), Toast.LENGTH_LONG).show();;
			}
		}
	};



}
