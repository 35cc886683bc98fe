/*
 * Lets the user view and change a device's speaker and microphone levels, image flip, mains
 * flicker frequency and, when enabled, its 4:3 or 16:9 aspect ratio. onCreate reads the serial
 * number and flags from the launching intent, then sends an audio query and a camera query either
 * to the device's local agent or to mApp.mAgent. The reply handlers fill the widgets and seed two
 * reusable set contexts, which the seek bars, checkbox and choice dialogs then edit and Apply
 * sends back. When the camera write succeeds after an aspect ratio change, the user is offered a
 * device reboot, and a successful reboot returns to FragmentManageActivity.
 */
package com.fenletro.cloud.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_audio_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_audio_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_cam_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_cam_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_reboot;
import com.fenletro.cloud.bean.mcld.mcld_ret_audio_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_audio_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_cam_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_cam_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_reboot;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.listener.OnSingleDialogListener;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

/**
 * Acts as its own click, seek bar and checkbox listener, so each callback tells widgets apart by
 * comparing the view against the stored fields.
 */
public class McldActivityOther extends McldActivity implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * 设备ID
     */
    private String mSerialNumber;
    /**
     * Whether the device is operated through the local agent
     */
    private Boolean isLocalDevOperation;

    private SeekBar mSeekBarSpeaker;
    private SeekBar mSeekBarMicrophone;
    private TextView mTextViewsSpeakerProgress;
    private TextView mTextViewMicrophoneProgress;
    private CheckBox mCheckBoxRolling;
    private TextView mTextViewPower_Rate;
    private TextView mTextView_screen_size;
    private RelativeLayout mRelativeLayout;
    private Button mButtonApply;

    /**
     * Long-lived request objects: the query handlers copy the device's current values into them
     * and the widget callbacks overwrite single fields, so Apply sends unedited fields back with
     * the values last read from the device.
     */
    mcld_ctx_audio_set ctx_audio_set = new mcld_ctx_audio_set();
    mcld_ctx_cam_set ctx_cam_set = new mcld_ctx_cam_set();

    int mDismissCount = 0;
    /**
     * Handles the audio write reply; a non-null result is an error code shown as a toast.
     */
    Handler mAgentVideoSetHandler = new AgentHandler() {

        public void handleMsg(Message msg) {
            // The progress dialog is closed here only while isDismiss is true, because the camera
            // write handler clears that flag when it goes on to offer a reboot.
            if (isDismiss) {
                dismissProgressDialog();

            }
            // This local holds the reply and shadows the request field of the same name.
            mcld_ret_audio_set ctx_audio_set = (mcld_ret_audio_set) msg.obj;
            if (ctx_audio_set.result != null) {
                MLog.e("ret_audio_set return " + ctx_audio_set.result);
                showToast(ErrorCode.getErrorInfo(McldActivityOther.this,
                        ctx_audio_set.result));
            }
        }

    };

    /**
     * Starts true and is only ever assigned false, by the camera write handler once it shows the
     * reboot prompt.
     */
    boolean isDismiss = true;
    /**
     * Handles the reboot reply; unlike the other handlers it extends Handler directly and
     * overrides handleMessage.
     */
    Handler mAgentRebootHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            dismissProgressDialog();
            mcld_ret_reboot ret_reboot = (mcld_ret_reboot) msg.obj;
            // A null result means the reboot was accepted: an alert tells the user to come back
            // later, and its button returns to FragmentManageActivity.
            if (ret_reboot.result == null) {
                createAlert(
                        MResource.getStringValueByName(mApp, "mcs_restarting"),
                        MResource.getStringValueByName(mApp,
                                "mcs_visit_again_later"),
                        MResource.getStringValueByName(mApp, "mcs_i_know"),
                        new OnSingleDialogListener() {

                            @Override
                            public void dialogClick() {
                                Intent mIntent = new Intent();
                                mIntent.setClass(McldActivityOther.this,
                                        FragmentManageActivity.class);
                                // If FragmentManageActivity is already in the task, CLEAR_TOP
                                // finishes the activities above it, including this screen, instead
                                // of stacking a new copy.
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(mIntent);
                            }
                        });
            } else {
                MLog.e("ret_reboot return " + ret_reboot.result);
                showToast(ErrorCode.getErrorInfo(McldActivityOther.this,
                        ret_reboot.result));
            }

        }
    };
    /**
     * Handles the camera write reply and closes the progress dialog opened by setOtherifo.
     */
    Handler mAgentCamSetHandler = new AgentHandler() {

        public void handleMsg(Message msg) {

            dismissProgressDialog();
            mcld_ret_cam_set ret_cam_set = (mcld_ret_cam_set) msg.obj;
            // A null result means success; a reboot is offered only when the ratio row is shown
            // and the chosen index differs from the reported one, e.g. the device reported 4:3
            // (index 0) and the user picked 16:9 (index 1).
            if (ret_cam_set.result == null) {

                //Whether need reboot
                if (layout_screen_size.getVisibility() == View.VISIBLE &&
                        screen_size_arr_index_set != screen_size_arr_index) {

                    // With this false, a later audio write reply no longer closes the progress
                    // dialog, such as the one positive() opens for the reboot.
                    isDismiss = false;
                    createConfirmDialog(
                            MResource.getStringValueByName(mApp, "mcs_screen_reset"),
                            new OnConfirmDialogListener() {

                                @Override
                                public void positive(int id) {
                                    displayProgressDialog();

                                    mcld_ctx_reboot ctx_reboot = new mcld_ctx_reboot();
                                    ctx_reboot.sn = mSerialNumber;
                                    ctx_reboot.handler = mAgentRebootHandler;
                                    // The reboot uses the same agent choice as every other
                                    // request, with its reply sent to mAgentRebootHandler.
                                    if (isLocalDevOperation) {
                                        mApp.getLocalAgent(mSerialNumber).reboot(ctx_reboot);
                                    } else {
                                        mApp.mAgent.reboot(ctx_reboot);
                                    }
                                }

                                @Override
                                public void negative(int id) {

                                }
                            });
                } else {
                    showToast(
                            true,
                            MResource.getStringValueByName(
                                    McldActivityOther.this,
                                    "mcs_set_successfully")
                    );
                }

            } else {
                MLog.e("ret_cam_set return " + ret_cam_set.result);
                showToast(ErrorCode.getErrorInfo(McldActivityOther.this,
                        ret_cam_set.result));
            }

        }

    };

    /**
     * Handles the audio query reply; it leaves the progress dialog open, since the camera query
     * handler closes it.
     */
    Handler mAgentVideoGetHandler = new AgentHandler() {
        public void handleMsg(Message msg) {
            mcld_ret_audio_get ret_audio_get = (mcld_ret_audio_get) msg.obj;
            if (ret_audio_get.result == null) {
                // setProgress also fires onProgressChanged, which updates the number labels.
                mSeekBarSpeaker.setProgress(ret_audio_get.speaker_level);
                mSeekBarMicrophone.setProgress(ret_audio_get.mic_level);
                // ctx_audio_set is seeded directly because onStopTrackingTouch only runs when the
                // user finishes a drag.
                ctx_audio_set.mic_level = ret_audio_get.mic_level;
                ctx_audio_set.speaker_level = ret_audio_get.speaker_level;

            } else {
                MLog.e("ret_audio_get return " + ret_audio_get.result);
                showToast(ErrorCode.getErrorInfo(McldActivityOther.this,
                        ret_audio_get.result));
            }

        }
    };
    private RelativeLayout layout_screen_size;

    private boolean mRolling = false;

    /**
     * Index 0 is 50HZ and index 1 is 60HZ; the device encodes 50HZ as flicker_freq 1 and 60HZ as
     * 0, as the camera query handler and onClick show.
     */
    private String[] mItemsArray = {"50HZ", "60HZ"};
    private String[] screen_size_arr = {"4:3", "16:9"};
    private int mIndex = 0;
    /**
     * Ratio currently selected, as an index into screen_size_arr, starting at 16:9; changed by the
     * camera query reply and the screen size dialog.
     */
    private int screen_size_arr_index = 1;
    /**
     * Compared with screen_size_arr_index after a successful write to decide whether to offer a
     * reboot.
     */
    private int screen_size_arr_index_set = 0; //screen_size index reported by the device
    /**
     * Read from the intent extra; only the value 1 lets the camera query reply show the aspect
     * ratio row.
     */
    private int s_ratio = 0; //1 平台要求获取这个字段

    /**
     * Handles the camera query reply and closes the progress dialog opened by getOtherinfo.
     */
    Handler mAgentCamGetHandler = new AgentHandler() {

        public void handleMsg(Message msg) {
            dismissProgressDialog();
            mcld_ret_cam_get ret_cam_get = (mcld_ret_cam_get) msg.obj;
            if (ret_cam_get.result == null) {
                // setChecked fires onCheckedChanged when the state changes, which writes flip; the
                // copy below then sets flip straight from the reply.
                mCheckBoxRolling.setChecked(ret_cam_get.flip == 1);
                // flicker_freq 0 selects index 1 (60HZ) and any other value index 0 (50HZ); for
                // example 1 shows 50HZ.
                mIndex = ret_cam_get.flicker_freq == 0 ? 1 : 0;
                mTextViewPower_Rate.setText(mItemsArray[mIndex]);
                ctx_cam_set.brightness = ret_cam_get.brightness;
                ctx_cam_set.color_saturation = ret_cam_get.color_saturation;
                ctx_cam_set.contrast = ret_cam_get.contrast;
                ctx_cam_set.sharpness = ret_cam_get.sharpness;
                ctx_cam_set.day_night = ret_cam_get.day_night;
                ctx_cam_set.flip = ret_cam_get.flip;
                ctx_cam_set.flicker_freq = ret_cam_get.flicker_freq;

                // The row is shown only when the intent passed s_ratio 1 and the reply has a
                // non-null resolute.
                if (s_ratio == 1 && ret_cam_get.resolute != null) {
                    layout_screen_size.setVisibility(View.VISIBLE);
                    // An empty value or the text "null" is shown as 16:9 and leaves
                    // screen_size_arr_index unchanged.
                    if (TextUtils.isEmpty(ret_cam_get.resolute) || "null".equals(ret_cam_get.resolute)) {
                        mTextView_screen_size.setText(screen_size_arr[1]);
                    } else {
                        mTextView_screen_size.setText(ret_cam_get.resolute);
                        // Any value other than 4:3 maps to index 1, so an unlisted ratio is shown
                        // as sent but preselected as 16:9 in the dialog.
                        screen_size_arr_index =
                                screen_size_arr[0].equals(ret_cam_get.resolute) ? 0 : 1;
                    }

                    // Records the device's index so the camera write handler can tell whether the
                    // user changed it.
                    screen_size_arr_index_set = screen_size_arr_index;
                }

            } else {
                MLog.e("ret_cam_get return " + ret_cam_get.result);
                showToast(ErrorCode.getErrorInfo(McldActivityOther.this,
                        ret_cam_get.result));
            }

        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(this, "activity_other"));
        init();
        // init must run first: getOtherinfo reads mSerialNumber and isLocalDevOperation, and the
        // reply handlers use the views init looks up.
        getOtherinfo();
    }

    private void init() {
        setActivityTitle(MResource.getStringValueByName(this, "mcs_others"));
        setActivityBackEvent();

        mSerialNumber = getIntent().getStringExtra("SerialNumber");
        // Defaults to false, so without the extra every request goes through mApp.mAgent.
        isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation", false);

        // A missing extra gives 0, which keeps the aspect ratio row hidden.
        s_ratio = getIntent().getIntExtra("s_ratio", 0);

        mButtonApply = (Button) findViewById(MResource.getViewIdByName(this,
                "button_apply"));
        mButtonApply.setOnClickListener(this);

        mTextViewsSpeakerProgress = (TextView) findViewById(MResource
                .getViewIdByName(this, "speaker_progress"));
        mTextViewMicrophoneProgress = (TextView) findViewById(MResource
                .getViewIdByName(this, "microphone_progress"));

        mTextViewPower_Rate = (TextView) findViewById(MResource
                .getViewIdByName(this, "power_rate"));
        mTextView_screen_size = (TextView) findViewById(MResource
                .getViewIdByName(this, "screen_size"));
        mSeekBarSpeaker = (SeekBar) findViewById(MResource.getViewIdByName(
                this, "speaker"));
        mSeekBarMicrophone = (SeekBar) findViewById(MResource.getViewIdByName(
                this, "microphone"));

        mSeekBarSpeaker.setOnSeekBarChangeListener(this);
        mSeekBarMicrophone.setOnSeekBarChangeListener(this);

        mCheckBoxRolling = (CheckBox) findViewById(MResource.getViewIdByName(
                this, "filp_enable"));
        mCheckBoxRolling.setOnCheckedChangeListener(this);
        mRelativeLayout = (RelativeLayout) findViewById(MResource
                .getViewIdByName(this, "layout_power_frequency"));
        mRelativeLayout.setOnClickListener(this);

        layout_screen_size = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "layout_screen_size"));
        layout_screen_size.setOnClickListener(this);

        layout_screen_size.setVisibility(View.GONE); //默认隐藏这一项
    }

    /**
     * Get device information settings
     */
    private void getOtherinfo() {
        // One progress dialog covers both queries; only the camera query handler closes it.
        displayProgressDialog();
        mcld_ctx_audio_get ctx_audio_get = new mcld_ctx_audio_get();
        ctx_audio_get.sn = mSerialNumber;
        ctx_audio_get.handler = mAgentVideoGetHandler;
        // Each request picks its agent the same way: the device's local agent when
        // isLocalDevOperation is true, otherwise mApp.mAgent.
        if (isLocalDevOperation) {
            mApp.getLocalAgent(mSerialNumber).audio_get(ctx_audio_get);
        } else {
            mApp.mAgent.audio_get(ctx_audio_get);
        }
        // Only the audio query's id is passed to setRequestId; setCurrentRequest is called again
        // for the camera query below.
        this.setCurrentRequest(ctx_audio_get);
        this.setRequestId(ctx_audio_get.getId());

        mcld_ctx_cam_get ctx_cam_get = new mcld_ctx_cam_get();

        ctx_cam_get.sn = mSerialNumber;
        ctx_cam_get.handler = mAgentCamGetHandler;
        if (isLocalDevOperation) {
            mApp.getLocalAgent(mSerialNumber).cam_get(ctx_cam_get);
        } else {
            mApp.mAgent.cam_get(ctx_cam_get);
        }
        this.setCurrentRequest(ctx_cam_get);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == mButtonApply) {

            // Converts the shown frequency back to the device code before sending: "50HZ" gives 1
            // and anything else 0.
            ctx_cam_set.flicker_freq = (mTextViewPower_Rate.getText().toString()
                    .equalsIgnoreCase(mItemsArray[0])) ? 1 : 0;
            setOtherifo();

        } else if (v == mRelativeLayout) {
            // The dialog preselects mIndex and only changes the label and mIndex; nothing is sent
            // until Apply.
            new AlertDialog.Builder(this)
                    .setTitle(
                            MResource.getStringValueByName(this,
                                    "mcs_power_frequency"))
                    .setSingleChoiceItems(mItemsArray, mIndex,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    mTextViewPower_Rate
                                            .setText(mItemsArray[which]);
                                    mIndex = which;
                                    dialog.dismiss();
                                }
                            }).show();
        } else if (v == layout_screen_size) {

            // The chosen ratio reaches ctx_cam_set only in setOtherifo, and only while the row is
            // visible.
            new AlertDialog.Builder(this)
                    .setTitle(
                            MResource.getStringValueByName(this,
                                    "mcs_screen_size"))
                    .setSingleChoiceItems(screen_size_arr, screen_size_arr_index,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    mTextView_screen_size
                                            .setText(screen_size_arr[which]);
                                    screen_size_arr_index = which;
                                    dialog.dismiss();
                                }
                            }).show();

        }
    }

    /**
     * Sends both set contexts; their replies go to mAgentVideoSetHandler and mAgentCamSetHandler,
     * which share the one progress dialog opened here.
     */
    private void setOtherifo() {
        displayProgressDialog();

        ctx_audio_set.sn = mSerialNumber;
        ctx_cam_set.sn = mSerialNumber;
        ctx_audio_set.handler = mAgentVideoSetHandler;
        ctx_cam_set.handler = mAgentCamSetHandler;

        // resolute is filled only when the row is shown; otherwise ctx_cam_set keeps whatever
        // resolute it already holds.
        if (layout_screen_size.getVisibility() == View.VISIBLE)
            ctx_cam_set.resolute = screen_size_arr[screen_size_arr_index];

        if (isLocalDevOperation) {
            mApp.getLocalAgent(mSerialNumber).audio_set(ctx_audio_set);
        } else {
            mApp.mAgent.audio_set(ctx_audio_set);
        }
        if (isLocalDevOperation) {
            mApp.getLocalAgent(mSerialNumber).cam_set(ctx_cam_set);
        } else {
            mApp.mAgent.cam_set(ctx_cam_set);
        }
        // Only the camera write is passed to setCurrentRequest.
        this.setCurrentRequest(ctx_cam_set);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs both for user drags and for setProgress from the audio query reply; it only
        // refreshes the labels.
        if (seekBar == mSeekBarSpeaker) {
            mTextViewsSpeakerProgress.setText(Integer.toString(progress));
        } else if (seekBar == mSeekBarMicrophone) {
            mTextViewMicrophoneProgress.setText(Integer.toString(progress));
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The level is stored only when a drag ends, so programmatic setProgress calls never
        // overwrite ctx_audio_set.
        if (seekBar == mSeekBarSpeaker) {
            ctx_audio_set.speaker_level = seekBar.getProgress();

        } else if (seekBar == mSeekBarMicrophone) {
            ctx_audio_set.mic_level = seekBar.getProgress();

        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stores the checkbox state as the flip value through booleanToInteger; it is sent on the
        // next Apply.
        ctx_cam_set.flip = booleanToInteger(isChecked);
    }
}
