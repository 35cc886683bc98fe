/*
 * Shows the device's alarm master switch and opens the motion detection, IO alarm and notification
 * settings screens. Setup runs in order: init() reads the serial number and the local-or-cloud
 * flag from the intent, wires the clicks and finds the device, then getAlarmActioninfo() asks the
 * matching agent for the current alarm action state. The get handler stores the enable flag and
 * labels the button with the opposite action. A button tap opens a confirm dialog whose id tells
 * positive() which value to send, and the set handler flips the stored flag and label once the
 * device accepts. The flag is also passed on to the child screens when they open.
 */
package com.fenletro.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_cls_alarm_action;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_action_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_action_set;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_action_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_action_set;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;
import com.fenletro.cloud.McldActivityManageIoAlarm;

/**
 * 移动侦测和通知
 */
public class McldActivityManageMotionNotification extends McldActivity implements
        OnConfirmDialogListener {

    /**
     * Created once in init() and reused by every settingAlarm() call, which overwrites its enable,
     * sn and handler before each send.
     */
    mcld_ctx_alarm_action_set ctx_alarm_action_set;
    private ViewGroup imageViewGroupMotion;
    private ViewGroup imageViewGroupIo;
    private ViewGroup imageViewGroupNotification;

    private Button mButtonAlarmSwitch;
    private Button mButtonApply;
    private String mSerialNumber;

    private Boolean isLocalDevOperation;
    private mcld_dev mDev;

    mcld_cls_alarm_action[] actionList;
    /**
     * 1 means the alarm is on. It stays 0 until the get response arrives, so a tap before then
     * offers the "turn on" prompt.
     */
    private int mAlarmSwitchEnable = 0;

    /**
     * Confirm-dialog ids, mapped in positive(): 1 sends enable 0 and 2 sends enable 1.
     */
    private static final int DEFENSES_STATIC = 1; // 关闭报警提示框约定值
    private static final int REVOKE_STATIC = 2; // 开启报警提示框约定值

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(this,
                "activity_manage_motion_notification"));
        setActivityTitle(getString(MResource.getStringIdByName(this,
                "mcs_motion_notification")));
        setActivityBackEvent();
        init();
        // Runs after init() because the request needs mSerialNumber and isLocalDevOperation, which
        // init() reads.
        getAlarmActioninfo();
    }

    private void init() {
        mSerialNumber = getIntent().getStringExtra("SerialNumber");
        isLocalDevOperation = getIntent().getBooleanExtra(
                "isLocalDevOperation", false);

        ctx_alarm_action_set = new mcld_ctx_alarm_action_set();
        imageViewGroupMotion = (ViewGroup) findViewById(MResource
                .getViewIdByName(this, "motion_detection"));
        imageViewGroupIo = (ViewGroup) findViewById(MResource.getViewIdByName(
                this, "io_alarm_viewgroup"));
        imageViewGroupNotification = (ViewGroup) findViewById(MResource
                .getViewIdByName(this, "notification_viewgroup"));
        // The view with the "button_apply" id is used as the alarm on/off switch.
        mButtonAlarmSwitch = (Button) findViewById(MResource.getViewIdByName(
                this, "button_apply"));

        imageViewGroupMotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The child screen gets the value of the enable flag at the moment of the tap;
                // later changes here do not reach an already open screen.
                startActivity(new Intent(
                        McldActivityManageMotionNotification.this,
                        McldActivityManageMotionDetection.class)
                        .putExtra("SerialNumber", mSerialNumber)
                        .putExtra("enable", mAlarmSwitchEnable)
                        .putExtra("isLocalDevOperation", isLocalDevOperation));
            }
        });

        imageViewGroupIo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(
                        McldActivityManageMotionNotification.this,
                        McldActivityManageIoAlarm.class)
                        .putExtra("SerialNumber", mSerialNumber)
                        .putExtra("enable", mAlarmSwitchEnable)
                        .putExtra("isLocalDevOperation", isLocalDevOperation));
            }
        });

        imageViewGroupNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the serial number is passed here; the enable flag and the local flag are
                // not.
                startActivity(new Intent(
                        McldActivityManageMotionNotification.this,
                        McldActivityNotification.class).putExtra("SerialNumber",
                        mSerialNumber));
            }
        });

        mButtonAlarmSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt depends on the current state. Enabled (1) asks to turn the alarm off
                // with id DEFENSES_STATIC; anything else asks to turn it on with REVOKE_STATIC.
                if (mAlarmSwitchEnable == 1) {
                    createConfirmDialog(DEFENSES_STATIC, MResource
                            .getStringValueByName(
                                    McldActivityManageMotionNotification.this,
                                    "mcs_prompt_alert_off"),
                            McldActivityManageMotionNotification.this);
                } else {
                    createConfirmDialog(REVOKE_STATIC, MResource
                            .getStringValueByName(
                                    McldActivityManageMotionNotification.this,
                                    "mcs_prompt_alert_on"),
                            McldActivityManageMotionNotification.this);
                }
            }
        });

        // The device is looked up by serial number in the local list or the cloud list, matching
        // the flag, and the first match is kept.
        if (isLocalDevOperation) {
            for (mcld_dev temp : mApp.mLocalDevList) {
                if (temp.sn.equals(mSerialNumber)) {
                    mDev = temp;
                    break;
                }
            }
        } else {
            for (mcld_dev temp : mApp.mdevslist) {
                if (temp.sn.equals(mSerialNumber)) {
                    mDev = temp;
                    break;
                }
            }
        }
        // A device that reports noio == 1 has its IO alarm entry hidden, so that screen cannot be
        // opened.
        if (mDev.noio == 1) {
            imageViewGroupIo.setVisibility(View.GONE);
        }
    }

    private void getAlarmActioninfo() {
        // The progress dialog stays up until mAgentAlarmActiongetHandler dismisses it.
        displayProgressDialog();
        mcld_ctx_alarm_action_get ctx_alarm_action_get = new mcld_ctx_alarm_action_get();
        ctx_alarm_action_get.sn = mSerialNumber;
        ctx_alarm_action_get.handler = mAgentAlarmActiongetHandler;
        // Local devices go through their own agent, found by serial number; all others go through
        // the shared cloud agent.
        if (isLocalDevOperation) {
            mApp.getLocalAgent(mSerialNumber)
                    .alarm_action_get(ctx_alarm_action_get);
        } else {
            mApp.mAgent.alarm_action_get(ctx_alarm_action_get);
        }
        setCurrentRequest(ctx_alarm_action_get);
        setRequestId(ctx_alarm_action_get.getId());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    Handler mAgentAlarmActiongetHandler = new McldActivity.AgentHandler() {
        @Override
        public void handleMsg(Message msg) {
            dismissProgressDialog();
            mcld_ret_alarm_action_get ret_alarm_action_get = (mcld_ret_alarm_action_get) msg.obj;

            // A null result means success. On failure the flag and the button label keep their
            // previous values.
            if (ret_alarm_action_get.result == null) {
                actionList = ret_alarm_action_get.actions;
                mAlarmSwitchEnable = ret_alarm_action_get.enable;
                // The label shows the action a tap will take: enable 1 shows "mcs_alert_off", and
                // 0 shows "mcs_alert_on".
                if (mAlarmSwitchEnable == 1) {
                    mButtonAlarmSwitch.setText(MResource.getStringValueByName(
                            McldActivityManageMotionNotification.this,
                            "mcs_alert_off"));
                } else {
                    mButtonAlarmSwitch.setText(MResource.getStringValueByName(
                            McldActivityManageMotionNotification.this,
                            "mcs_alert_on"));
                }
            } else {
                // The raw result is logged, and ErrorCode turns it into the text shown to the
                // user.
                MLog.e("ret_alarm_action_get return "
                        + ret_alarm_action_get.result);
                showToast(ErrorCode.getErrorInfo(
                        McldActivityManageMotionNotification.this,
                        ret_alarm_action_get.result));
            }
        }
    };

    Handler mAgentAlarmSetHandler = new McldActivity.AgentHandler() {
        @Override
        public void handleMsg(Message msg) {
            dismissProgressDialog();
            mcld_ret_alarm_action_set ret_alarm_action_set = (mcld_ret_alarm_action_set) msg.obj;

            if (ret_alarm_action_set.result == null) {
                // On success the flag is flipped from its current value and not set to the value
                // that was sent. Example: flag 1, the user confirms, settingAlarm(0) is sent, and
                // success sets the flag to 0 with the "mcs_alert_on" label.
                if (mAlarmSwitchEnable == 1) {
                    mAlarmSwitchEnable = 0;
                    mButtonAlarmSwitch.setText(MResource.getStringValueByName(
                            McldActivityManageMotionNotification.this,
                            "mcs_alert_on"));
                    showToast(
                            true,
                            MResource.getStringValueByName(
                                    McldActivityManageMotionNotification.this,
                                    "mcs_set_successfully"));

                } else {
                    mAlarmSwitchEnable = 1;
                    mButtonAlarmSwitch.setText(MResource.getStringValueByName(
                            McldActivityManageMotionNotification.this,
                            "mcs_alert_off"));
                    showToast(
                            true,
                            MResource.getStringValueByName(
                                    McldActivityManageMotionNotification.this,
                                    "mcs_set_successfully"));
                }

            } else {
                // On failure the flag and label stay unchanged, so they still show the state from
                // before the request.
                showToast(ErrorCode.getErrorInfo(
                        McldActivityManageMotionNotification.this,
                        ret_alarm_action_set.result));
            }
        }
    };

    @Override
    public void positive(int id) {
        // Any other id is ignored and nothing is sent.
        switch (id) {
            case DEFENSES_STATIC:
                settingAlarm(0);
                break;
            case REVOKE_STATIC:
                settingAlarm(1);
                break;
        }
    }

    /**
     * Cancelling the dialog sends nothing and leaves the switch as it was.
     */
    @Override
    public void negative(int id) {
    }

    /**
     * isEnable is the target state: 0 turns the alarm off and 1 turns it on. The reply goes to
     * mAgentAlarmSetHandler, which dismisses the progress dialog.
     */
    private void settingAlarm(int isEnable) {
        ctx_alarm_action_set.enable = isEnable;
        ctx_alarm_action_set.sn = mSerialNumber;
        ctx_alarm_action_set.handler = mAgentAlarmSetHandler;
        if (isLocalDevOperation) {
            mApp.getLocalAgent(mSerialNumber).alarm_action_set(
                    ctx_alarm_action_set);
        } else {
            mApp.mAgent.alarm_action_set(ctx_alarm_action_set);
        }
        // Here the progress dialog is shown after the request is sent, while getAlarmActioninfo()
        // shows it before.
        displayProgressDialog();
        setCurrentRequest(ctx_alarm_action_set);
    }

}
