/*
 * Shows and edits a device's alarm trigger settings: day and night sensitivity and the IO input
 * and output modes, and, on some builds, its shade mask. onCreate binds views, looks the device up
 * by the serial number from the Intent, and requests the trigger settings; the reply fills the
 * seek bars and labels and copies the values into one shared request object. onResume calls
 * getMaskinfo, which either hides the shade controls or requests mask data and keeps its rows in
 * mBundle. Ending a seek bar drag writes the new value into the shared request, Apply sends it,
 * and the shade button opens McldActivityAlarmShade with the mask rows.
 */
package com.fenletro.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;
import com.fenletro.cloud.activity.McldActivityAlarmShade;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.*;

/**
 * 告警设置
 */
public class McldActivityAlarm extends McldActivity implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private mcld_dev mDev;
    private String mSerialNumber = null;
    private SeekBar mSeekBarDaytime;
    private SeekBar mSeekBarNight;
    private TextView mTextViewInput;
    private TextView mTextViewOutput;
    private TextView mTextViewDaytimeProgress;
    private TextView mTextViewNightProgress;
    private Button mButtonApply;
    private Button mButtonShadeSetting;
    private SwitcherButton mSwitcherButtonShadeEnable;
    /**
     * Written only by the shade switch listener; when it is false at Apply, a request that turns
     * the mask off is sent as well.
     */
    private boolean mEnableMask;
    private RelativeLayout mRelativeLayoutShadeSettings;
    private RelativeLayout mRelativeLayoutShade;
    /**
     * One request object shared by the get handler, the seek bar callbacks and Apply, so Apply
     * sends whatever it last held; created in init, which must run before any reply arrives.
     */
    private mcld_ctx_alarm_trigger_set ctx_alarm_trigger_set;
    /**
     * Mask rows keyed by their row index as a string; cleared before each mask request and passed
     * whole as extras to the shade screen.
     */
    private Bundle mBundle = new Bundle();
    private String mFirmwareVersion;
    /**
     * Set to true at most once from a resource string and never reset.
     */
    private Boolean mStyleLux = false;
    private TextView mTextViewShade;

    /**
     * 告警触发信息返回处理
     */
    Handler mAgentAlarmGetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog shown in onCreate is closed whether the request succeeded or not.
            dismissProgressDialog();
            mcld_ret_alarm_trigger_get ret = (mcld_ret_alarm_trigger_get) msg.obj;
            // A null result means success; any other value is an error code.
            if (ret.result == null) {
                // Changing the progress runs onProgressChanged, which updates the number labels,
                // but not onStopTrackingTouch, so the shared request is filled directly below.
                mSeekBarDaytime.setProgress(ret.sensitivity);
                mSeekBarNight.setProgress(ret.night_sensitivity);
                // Copying the current values lets Apply send back unchanged IO modes and
                // sensitivities when the user only edits one field.
                ctx_alarm_trigger_set.io_input = ret.io_input;
                ctx_alarm_trigger_set.io_output = ret.io_output;
                ctx_alarm_trigger_set.sensitivity = ret.sensitivity;
                ctx_alarm_trigger_set.night_sensitivity = ret.night_sensitivity;

                // Any value other than "Open", ignoring case, including null, is shown as normally
                // closed.
                if ("Open".equalsIgnoreCase(ret.io_input)) {
                    mTextViewInput.setText(MResource.getStringValueByName(
                            McldActivityAlarm.this, "mcs_normally_open"));
                } else {
                    mTextViewInput.setText(MResource.getStringValueByName(
                            McldActivityAlarm.this, "mcs_normally_close"));
                }
                if ("Open".equalsIgnoreCase(ret.io_output)) {
                    mTextViewOutput.setText(MResource.getStringValueByName(
                            McldActivityAlarm.this, "mcs_normally_open"));
                } else {
                    mTextViewOutput.setText(MResource.getStringValueByName(
                            McldActivityAlarm.this, "mcs_normally_close"));
                }
            } else {
                // The error code is logged and turned into a readable message by ErrorUtils for a
                // long toast.
                MLog.e("ret_alarm_trigger_get return " + ret.result);
                Toast.makeText(McldActivityAlarm.this,
                        ErrorUtils.getError(McldActivityAlarm.this, ret.result),
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * 获取遮挡设置信息
     */
    Handler mAgentMaskGetHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);
            dismissProgressDialog();

            mcld_ret_alarm_mask_get ret = (mcld_ret_alarm_mask_get) msg.obj;
            if (ret.result == null) {
                // When the mask is off, the switch is unchecked here but the shade layout's
                // visibility is not changed.
                mSwitcherButtonShadeEnable.setChecked(ret.enable == 1);
                if (ret.enable == 1) {
                    mRelativeLayoutShade.setVisibility(View.VISIBLE);
                    // A height of 0 is treated as 9 rows, so the loop reads rows 0 to 8; views
                    // must hold at least that many entries.
                    if(ret.matrix_height == 0)
                    {
                        ret.matrix_height = 9;
                    }
                    for (int i = 0; i < ret.matrix_height; i++) {
                        // A null row stores nothing, so the shade screen finds no key for that
                        // index.
                        if (ret.views.get(i) != null) {
                            // For example, row 3 is stored under the key "3".
                            mBundle.putIntArray(String.valueOf(i),
                                    ret.views.get(i));
                        }
                    }

                }
            } else {
                Toast.makeText(McldActivityAlarm.this,
                        ErrorUtils.getError(McldActivityAlarm.this, ret.result),
                        Toast.LENGTH_LONG).show();
            }

        };
    };

    /**
     * 遮挡开关监听事件
     */
    SwitcherButton.onCheckChangeListener mShadeSwitchChangeListener = new SwitcherButton.onCheckChangeListener() {
        @Override
        public void OnChanged(SwitcherButton v, boolean checkState) {

            // Flipping the switch only changes local state and visibility; nothing is sent until
            // Apply.
            mEnableMask = checkState;
            if (checkState) {
                mRelativeLayoutShade.setVisibility(View.VISIBLE);
            } else {
                mRelativeLayoutShade.setVisibility(View.GONE);
            }
        }
    };
    /**
     * ALARM Set Listener
     */
    Handler mAgentAlarmSetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            dismissProgressDialog();

            mcld_ret_alarm_trigger_set ret = (mcld_ret_alarm_trigger_set) msg.obj;
            // A null result means the device accepted the settings.
            if (ret.result == null) {
                showToast(MResource.getStringValueByName(
                        McldActivityAlarm.this, "mcs_set_successfully"));
            } else {
                MLog.e("ret_alarm_trigger_set return " + ret.result);
                Toast.makeText(McldActivityAlarm.this,
                        ErrorUtils.getError(McldActivityAlarm.this, ret.result),
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * 获取传递过来的设备信息
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(this,
                "activity_manage_alarm"));
        // Views and the shared request must exist before the request, since its handler writes
        // into both.
        init();
        displayProgressDialog();
        getAlarminfo();

    }

    /**
     * 初始化
     */
    private void init() {
        ctx_alarm_trigger_set = new mcld_ctx_alarm_trigger_set();

        setActivityTitle(MResource.getStringValueByName(this,
                "mcs_alarm_device"));
        setActivityBackEvent();
        Intent intent = getIntent();
        mSerialNumber = intent.getStringExtra("SerialNumber");

        // If no device matches the serial, mDev and mFirmwareVersion stay null.
        mDev = mApp.mAgent.mDevs.get_dev_by_sn(mSerialNumber);
        if (mDev != null) {
            mFirmwareVersion = mDev.ver;
        }

        mButtonApply = (Button) findViewById(MResource.getViewIdByName(this,
                "button_apply"));
        mButtonApply.setOnClickListener(this);

        mButtonShadeSetting = (Button) findViewById(MResource
                .getViewIdByName(this, "button_shade_setting"));
        mButtonShadeSetting.setOnClickListener(this);

        mSwitcherButtonShadeEnable = (SwitcherButton) findViewById(MResource
                .getViewIdByName(this, "switcherButtonShade"));
        mSwitcherButtonShadeEnable
                .setOnCheckChangeListener(mShadeSwitchChangeListener);

        mRelativeLayoutShadeSettings = (RelativeLayout) findViewById(MResource
                .getViewIdByName(this, "relative_shade"));
        mRelativeLayoutShade = (RelativeLayout) findViewById(MResource
                .getViewIdByName(this, "shade_settings"));
        mTextViewShade = (TextView) findViewById(MResource.getViewIdByName(this,"textView_shade"));
        
        mSeekBarDaytime = (SeekBar) findViewById(MResource.getViewIdByName(this,"seekbar_daytime"));
        mSeekBarNight = (SeekBar) findViewById(MResource.getViewIdByName(this, "seekbar_night"));
        mSeekBarDaytime.setOnSeekBarChangeListener(this);
        mSeekBarNight.setOnSeekBarChangeListener(this);

        mTextViewInput = (TextView) findViewById(MResource.getViewIdByName(this, "input_view"));
        mTextViewOutput = (TextView) findViewById(MResource.getViewIdByName(this, "output_view"));
        mTextViewDaytimeProgress = (TextView) findViewById(MResource
                .getViewIdByName(this, "daytime_progress"));
        mTextViewNightProgress = (TextView) findViewById(MResource
                .getViewIdByName(this, "night_progress"));

    }

    /**
     * 获取告警信息
     */
    private void getAlarminfo() {
        mcld_ctx_alarm_trigger_get ctx = new mcld_ctx_alarm_trigger_get();
        ctx.sn = mSerialNumber;
        ctx.handler = mAgentAlarmGetHandler;
        mApp.mAgent.alarm_trigger_get(ctx);

    }

    private void getMaskinfo() {
        // The lookup falls back to "false", and only the exact text "true" turns the shade feature
        // on.
        if (MResource.getStringValueByName(this, "mcs_style_luxcam", "false")
                .equals("true")) {
            mStyleLux = true;
        }
        // Without the style flag, the shade row and its label are hidden and no mask request is
        // made.
        if (mStyleLux == false) {
            mRelativeLayoutShadeSettings.setVisibility(View.GONE);
            mTextViewShade.setVisibility(View.GONE);
        } else {

            // 固件版本过低时不支持遮挡设置
            if (mFirmwareVersion != null
                    && (!mFirmwareVersion.startsWith("v") || Utils
                            .compareVersion(mFirmwareVersion, "v1.6.2.1501281808") < 0)) {
                // Reached when the version has no leading "v" or is older than the threshold,
                // compared part by part as numbers. A null version, when
                // no device matched the serial, skips this branch and still requests the mask.
                mRelativeLayoutShadeSettings.setVisibility(View.GONE);
                mTextViewShade.setVisibility(View.GONE);
            }else {
                // Closed by mAgentMaskGetHandler when the reply comes.
                displayProgressDialog();
                mcld_ctx_alarm_mask_get ctx = new mcld_ctx_alarm_mask_get();
                ctx.sn = mSerialNumber;
                ctx.handler = mAgentMaskGetHandler;
                // Clearing first keeps rows from an earlier resume from surviving into this load.
                mBundle.clear();
                mApp.mAgent.alarm_mask_get(ctx);

            }
        }


    }

    /**
     * 生命周期方法
     */
    @Override
    public void onResume() {
        super.onResume();
        // Runs on the first start and again on each return to this screen, for example after the
        // shade screen closes, so mBundle reflects the latest mask.
        getMaskinfo();
    }

    /**
     * 生命周期方法
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 滑动条事件
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Labels show the raw progress, so a bar at 45 shows "45".
        if (seekBar == mSeekBarDaytime) {
            mTextViewDaytimeProgress.setText(Integer.toString(progress));
        } else if (seekBar == mSeekBarNight) {
            mTextViewNightProgress.setText(Integer.toString(progress));
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The value reaches the shared request only when the drag ends, not on every progress
        // step.
        if (seekBar == mSeekBarDaytime) {
            ctx_alarm_trigger_set.sensitivity = seekBar.getProgress();
        } else if (seekBar == mSeekBarNight) {
            ctx_alarm_trigger_set.night_sensitivity = seekBar.getProgress();
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        if (v == mButtonApply) {
            // The shared request carries the values loaded from the device plus any completed
            // drags.
            ctx_alarm_trigger_set.sn = mSerialNumber;
            ctx_alarm_trigger_set.handler = mAgentAlarmSetHandler;
            mApp.mAgent.alarm_trigger_set(ctx_alarm_trigger_set);

            // With the switch off, a separate mask request with enable 0 is sent; its handler
            // ignores the reply, so no result is shown for it.
            if (mEnableMask == false) {
                mcld_ctx_alarm_mask_set mCtx = new mcld_ctx_alarm_mask_set();
                mCtx.enable = 0;
                mCtx.handler = new Handler() {
                    @Override
                    public void handleMessage(android.os.Message msg) {
                        super.handleMessage(msg);
                    }

                };
                mApp.mAgent.alarm_mask_set(mCtx);
            }

            // Closed by mAgentAlarmSetHandler when the trigger reply comes.
            displayProgressDialog();

        }
        if (v == mButtonShadeSetting) {
            // The serial goes under "sn", and the mask rows are copied in from mBundle as extras.
            Intent intent = new Intent(this, McldActivityAlarmShade.class)
                    .putExtra("sn", mSerialNumber).putExtras(mBundle);
            startActivity(intent);
        }

    }

}
