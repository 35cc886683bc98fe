/*
 * Shows and edits a camera's speaker and microphone levels, image flip and power-line frequency.
 * onCreate sends audio_get and cam_get together. Their handlers fill the seek bars, flip checkbox
 * and frequency label, and copy the reported values into two long-lived set requests,
 * ctx_audio_set and ctx_cam_set. Releasing a seek bar, toggling the flip checkbox or using the
 * frequency picker then changes those requests, and Apply sends audio_set and cam_set back to
 * back. Only the cam set reply shows a success toast; the audio set reply reports only errors.
 */
package com.fenletro.cloud;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.util.MLog;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.util.MResource;
import com.fenletro.cloud.bean.mcld.*;

public class McldActivityOther extends McldActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {
    private String mSerialNumber;
    private Button mButtonApply;
    private TextView mTextViewsSpeakerProgress;
    private TextView mTextViewMicrophoneProgress;
    private SeekBar mSeekBarSpeaker;
    private SeekBar mSeekBarMicrophone;
    private CheckBox mCheckBoxRolling;
    private boolean mRolling = false;
    private RelativeLayout mRelativeLayout;
    private TextView mTextViewPower_Rate;
    /**
     * Fixed two choices; index 0 and 1 are what the cam reply and Apply map flicker_freq onto.
     */
    private String[] mItemsArray;
    private int mIndex = 0;
    /**
     * Both set requests live as long as the screen, so values from the get replies carry over into
     * the next Apply.
     */
    mcld_ctx_audio_set ctx_audio_set = new mcld_ctx_audio_set();
    mcld_ctx_cam_set ctx_cam_set = new mcld_ctx_cam_set();
    int mDismissCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(this, "activity_other"));
        init();
        getOtherinfo();
    }

    private void init() {
        // title
        setActivityTitle(MResource.getStringValueByName(this, "mcs_others"));
        setActivityBackEvent();
        mSerialNumber = getIntent().getStringExtra("SerialNumber");
        mButtonApply = (Button) findViewById(MResource.getViewIdByName(this, "button_apply"));
        mButtonApply.setOnClickListener(this);
        mTextViewsSpeakerProgress = (TextView) findViewById(MResource.getViewIdByName(this, "speaker_progress"));
        mTextViewMicrophoneProgress = (TextView) findViewById(MResource.getViewIdByName(this, "microphone_progress"));
        mTextViewPower_Rate = (TextView) findViewById(MResource.getViewIdByName(this, "power_rate"));
        mSeekBarSpeaker = (SeekBar) findViewById(MResource.getViewIdByName(this, "speaker"));
        mSeekBarMicrophone = (SeekBar) findViewById(MResource.getViewIdByName(this, "microphone"));
        mSeekBarSpeaker.setOnSeekBarChangeListener(this);
        mSeekBarMicrophone.setOnSeekBarChangeListener(this);
        mCheckBoxRolling = (CheckBox) findViewById(MResource.getViewIdByName(this, "filp_enable"));
        mCheckBoxRolling.setOnCheckedChangeListener(this);
        mRelativeLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "layout_power_frequency"));
        mRelativeLayout.setOnClickListener(this);
        mItemsArray = new String[] { "50HZ", "60HZ" };

    }

    private void getOtherinfo() {
        // One progress dialog covers both get requests, and of the two get handlers only
        // mAgentCamGetHandler dismisses it.
        displayProgressDialog();
        mcld_ctx_audio_get ctx_audio_get = new mcld_ctx_audio_get();
        ctx_audio_get.sn = mSerialNumber;
        ctx_audio_get.handler = mAgentVideoGetHandler;
        mApp.mAgent.audio_get(ctx_audio_get);

        setCurrentRequest(ctx_audio_get);
        // Only the audio request's id is passed to setRequestId. setCurrentRequest is called again
        // below, so the cam request is the one registered last.
        setRequestId(ctx_audio_get.getId());

        mcld_ctx_cam_get ctx_cam_get = new mcld_ctx_cam_get();
        ctx_cam_get.sn = mSerialNumber;
        ctx_cam_get.handler = mAgentCamGetHandler;
        mApp.mAgent.cam_get(ctx_cam_get);

        setCurrentRequest(ctx_cam_get);
    }

    Handler mAgentVideoGetHandler = new AgentHandler() {

        @Override
        public void handleMsg(Message msg) {
            mcld_ret_audio_get ret_audio_get = (mcld_ret_audio_get) msg.obj;
            if (ret_audio_get.result == null) {
                // setProgress fires onProgressChanged, which updates the number labels, but not
                // onStopTrackingTouch. So the set request gets its levels from the explicit copy
                // below.
                mSeekBarSpeaker.setProgress(ret_audio_get.speaker_level);
                mSeekBarMicrophone.setProgress(ret_audio_get.mic_level);

                // set current mcld_ctx_audio_set
                ctx_audio_set.mic_level = ret_audio_get.mic_level;
                ctx_audio_set.speaker_level = ret_audio_get.speaker_level;
            } else {
                MLog.e("ret_audio_get return " + ret_audio_get.result);
                Toast.makeText(McldActivityOther.this, ErrorUtils.getError(McldActivityOther.this, ret_audio_get.result), Toast.LENGTH_LONG).show();
            }
        }

    };
    Handler mAgentCamGetHandler = new AgentHandler() {

        @Override
        public void handleMsg(Message msg) {
            dismissProgressDialog();
            mcld_ret_cam_get ret_cam_get = (mcld_ret_cam_get) msg.obj;

            if (ret_cam_get.result == null) {

                // setcheckbox status
                mCheckBoxRolling.setChecked(ret_cam_get.flip == 1);

                // Any nonzero flicker_freq selects index 0 ("50HZ") and 0 selects index 1
                // ("60HZ"); for example, 1 shows 50HZ.
                mIndex = ret_cam_get.flicker_freq != 0 ? 0 : 1;
                mTextViewPower_Rate.setText(mItemsArray[mIndex]);

                // record current mcld_ctx_cam_set
                ctx_cam_set.brightness = ret_cam_get.brightness;
                ctx_cam_set.color_saturation = ret_cam_get.color_saturation;
                ctx_cam_set.contrast = ret_cam_get.contrast;
                ctx_cam_set.sharpness = ret_cam_get.sharpness;
                ctx_cam_set.day_night = ret_cam_get.day_night;
                ctx_cam_set.flip = ret_cam_get.flip;
                ctx_cam_set.flicker_freq = ret_cam_get.flicker_freq;
            } else {
                MLog.e("ret_cam_get return " + ret_cam_get.result);
                Toast.makeText(McldActivityOther.this, ErrorUtils.getError(McldActivityOther.this, ret_cam_get.result), Toast.LENGTH_LONG).show();
            }
        }
    };

    Handler mAgentVideoSetHandler = new AgentHandler() {

        @Override
        public void handleMsg(Message msg) {
            dismissProgressDialog();

            mcld_ret_audio_set ret_audio_video_set = (mcld_ret_audio_set) msg.obj;

            // Success is silent here; the toast for a completed Apply comes from the cam set
            // reply.
            if (ret_audio_video_set.result != null) {
                MLog.e("ret_audio_set return " + ret_audio_video_set.result);
                Toast.makeText(McldActivityOther.this, ErrorUtils.getError(McldActivityOther.this, ret_audio_video_set.result), Toast.LENGTH_LONG).show();
            }
        }
    };
    Handler mAgentCamSetHandler = new AgentHandler() {

        @Override
        public void handleMsg(Message msg) {
            // Each set reply dismisses the dialog independently, whichever arrives first.
            dismissProgressDialog();
            mcld_ret_cam_set ret_cam_set = (mcld_ret_cam_set) msg.obj;
            if (ret_cam_set.result == null) {
                showToast(MResource.getStringValueByName(McldActivityOther.this, "mcs_set_successfully"));
            } else {
                MLog.e("ret_cam_set return " + ret_cam_set.result);
                Toast.makeText(McldActivityOther.this, ErrorUtils.getError(McldActivityOther.this, ret_cam_set.result), Toast.LENGTH_LONG).show();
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
    public void onClick(View v) {

        if (v == mButtonApply) {
            // The frequency is read back from the label. "50HZ" (case ignored) sends 1 and
            // anything else sends 0, which is the reverse of the mapping the cam reply used for
            // mIndex.
            ctx_cam_set.flicker_freq = mTextViewPower_Rate.getText().toString().equalsIgnoreCase(mItemsArray[0])?1:0;
            mApp.mDevListForceRefresh = true;
            setOtherifo();

        }
        if (v == mRelativeLayout) {
            // The picker changes only the label and mIndex; the request value is derived from the
            // label when Apply is pressed.
            new AlertDialog.Builder(this).setTitle(MResource.getStringValueByName(this, "mcs_power_frequency")).setSingleChoiceItems(mItemsArray, mIndex, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mTextViewPower_Rate.setText(mItemsArray[which]);
                    mIndex = which;
                    dialog.dismiss();
                }
            }).show();
        }
    }

    private void setOtherifo() {

        // command to set other
        displayProgressDialog();
        // sn and the handlers are assigned at send time because both request objects were created
        // with the activity and are reused on each Apply.
        ctx_audio_set.sn = mSerialNumber;
        ctx_cam_set.sn = mSerialNumber;
        ctx_audio_set.handler = mAgentVideoSetHandler;
        ctx_cam_set.handler = mAgentCamSetHandler;

        // Both requests go out at once without waiting for each other's reply.
        mApp.mAgent.audio_set(ctx_audio_set);
        mApp.mAgent.cam_set(ctx_cam_set);

        // Only the cam request is registered as current.
        setCurrentRequest(ctx_cam_set);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The labels follow every progress change, including those from setProgress in the audio
        // reply handler.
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
        // Levels reach ctx_audio_set only when a drag ends, not on every step. For example,
        // dragging the speaker bar to 40 and releasing stores speaker_level 40.
        if (seekBar == mSeekBarSpeaker) {
            ctx_audio_set.speaker_level = seekBar.getProgress();
        } else if (seekBar == mSeekBarMicrophone) {
            ctx_audio_set.mic_level = seekBar.getProgress();
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Only the flip checkbox is registered with this listener, so buttonView needs no check.
        ctx_cam_set.flip = booleanToInteger(isChecked);
    }
}
