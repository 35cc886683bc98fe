/*
 * Shows and edits a camera's on-screen overlay: the text label, the date, time and weekday
 * toggles, and the date and time formats. onCreate builds the views, shows a progress dialog and
 * sends an osd_get request for the serial number passed in the intent. The reply handler fills the
 * widgets and copies the four enable flags into the shared ctx_osd_set. Checkbox changes write
 * straight into ctx_osd_set, while the two format pickers only move mDateIndex and mTimeIndex.
 * Apply checks the label text, then submit completes ctx_osd_set and sends osd_set, whose handler
 * reports success or the error.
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.util.MLog;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.util.MResource;
import com.fenletro.cloud.bean.mcld.*;

public class McldActivityOsd extends McldActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private EditText mEditTextName;
    private String mSerialNumber;
    private Button mButtonApply;
    private RelativeLayout mRelativeLayoutDate;
    private RelativeLayout mRelativeLayoutTime;
    private CheckBox mCheckBoxName;
    private CheckBox mCheckBoxDate;
    private CheckBox mCheckBoxTime;
    private CheckBox mCheckBoxWeek;
    private TextView mTextViewDateFormat;
    private TextView mTextViewTimeFormat;
    private String[] mDateArray;
    private String[] mTimeArray;
    /**
     * Enable flags as the device reported them, where 0 means off and 1 on; any other value leaves
     * its checkbox unchanged in setCheckBox.
     */
    private int date_enable, time_enable, text_enable, week_enable;
    /**
     * Positions in mDateArray and mTimeArray. Both start at 0, and submit sends the entries they
     * point to, not the label text.
     */
    private int mDateIndex;
    private int mTimeIndex;
    /**
     * One set request object lasts for the screen's whole life, so flags from the get reply and
     * later checkbox changes build up in it until submit adds the remaining fields and sends it.
     */
    mcld_ctx_osd_set ctx_osd_set;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(this, "activity_osd"));
        init();
        // The dialog shown here stays up until mAgentOsdHandler receives the reply, on both the
        // success and the error path.
        displayProgressDialog();
        getOsdinfo();
    }

    private void init() {
        ctx_osd_set = new mcld_ctx_osd_set();
        mSerialNumber = getIntent().getStringExtra("SerialNumber");
        setActivityTitle(MResource.getStringValueByName(this, "mcs_osd"));
        setActivityBackEvent();
        mEditTextName = (EditText) findViewById(MResource.getViewIdByName(this, "edit_name"));
        mButtonApply = (Button) findViewById(MResource.getViewIdByName(this, "button_apply"));

        mButtonApply.setOnClickListener(this);
        mRelativeLayoutDate = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "layout_date"));
        mRelativeLayoutTime = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "layout_time"));
        mRelativeLayoutDate.setOnClickListener(this);
        mRelativeLayoutTime.setOnClickListener(this);

        mCheckBoxName = (CheckBox) findViewById(MResource.getViewIdByName(this, "name_enable"));
        mCheckBoxDate = (CheckBox) findViewById(MResource.getViewIdByName(this, "date_enable"));
        mCheckBoxTime = (CheckBox) findViewById(MResource.getViewIdByName(this, "time_enable"));
        mCheckBoxWeek = (CheckBox) findViewById(MResource.getViewIdByName(this, "week_enable"));

        mCheckBoxName.setOnCheckedChangeListener(this);
        mCheckBoxDate.setOnCheckedChangeListener(this);
        mCheckBoxTime.setOnCheckedChangeListener(this);
        mCheckBoxWeek.setOnCheckedChangeListener(this);

        mTextViewDateFormat = (TextView) findViewById(MResource.getViewIdByName(this, "date_format"));
        mTextViewTimeFormat = (TextView) findViewById(MResource.getViewIdByName(this, "time_format"));

        // Submit only ever sends entries of these arrays, so a format the device reports can be
        // kept only if it appears here.
        mDateArray = this.getResources().getStringArray(MResource.getArrayIdByName(this, "date_format"));//通过资源文件赋值。
        mTimeArray = this.getResources().getStringArray(MResource.getArrayIdByName(this, "time_format"));
    }

    /*
     * Requests the OSD settings of the current device.
     */
    private void getOsdinfo() {
        mcld_ctx_osd_get ctx_osd_get = new mcld_ctx_osd_get();
        ctx_osd_get.sn = mSerialNumber;
        // The reply comes back through this handler rather than as a return value.
        ctx_osd_get.handler = mAgentOsdHandler;
        // 2. Send request
        mApp.mAgent.osd_get(ctx_osd_get);

        setCurrentRequest(ctx_osd_get);
        // Only the get request's id is registered; the set request in submit is registered with
        // setCurrentRequest alone.
        setRequestId(ctx_osd_get.getId());
    }

    Handler mAgentOsdHandler = new AgentHandler() {

        @Override
        public void handleMsg(Message msg) {
            dismissProgressDialog();
            mcld_ret_osd_get ret_osd_get = (mcld_ret_osd_get) msg.obj;
            // A null result marks success; any non-null value is an error code that ErrorUtils
            // turns into the toast text.
            if (ret_osd_get.result == null) {
                // 1.Receive data
                date_enable = ret_osd_get.date_enable;
                time_enable = ret_osd_get.time_enable;
                text_enable = ret_osd_get.text_enable;
                week_enable = ret_osd_get.week_enable;
                // keep the received values for the next set request
                ctx_osd_set.date_enable = ret_osd_get.date_enable;
                ctx_osd_set.time_enable = ret_osd_get.time_enable;
                ctx_osd_set.text_enable = ret_osd_get.text_enable;
                ctx_osd_set.week_enable = ret_osd_get.week_enable;

                // A time_12h of 0 selects the 24-hour string and any other value the 12-hour one.
                // For example, 1 shows the mcs_12_hour text, and indexOf then finds its slot in
                // mTimeArray when the array holds the same string.
                String mTimeFormat = ret_osd_get.time_12h == 0 ? MResource.getStringValueByName(McldActivityOsd.this, "mcs_24_hour") : MResource.getStringValueByName(McldActivityOsd.this, "mcs_12_hour");
                mTextViewTimeFormat.setText(mTimeFormat);
                // If the string is not in the array, the previous index is kept, which is 0 on
                // first load.
                mTimeIndex = indexOf(mTimeArray, mTimeFormat, mTimeIndex);

                String mDateFormat = ret_osd_get.date_format;
                // The label shows the reported text as-is even when indexOf finds no match; in
                // that case mDateIndex keeps its old value.
                mTextViewDateFormat.setText(mDateFormat);
                mDateIndex = indexOf(mDateArray, mDateFormat, mDateIndex);

                // 2.set checkbox status
                setCheckBox(mCheckBoxName, text_enable);
                setCheckBox(mCheckBoxDate, date_enable);
                setCheckBox(mCheckBoxTime, time_enable);
                setCheckBox(mCheckBoxWeek, week_enable);

                String mText = ret_osd_get.text;
                mEditTextName.setText(mText);
                // Puts the cursor after the last character, so typing appends to the received
                // label.
                if (mText.length() != 0) {
                    mEditTextName.setSelection(mText.length());
                }

            } else {
                // 3.popup error prompt
                MLog.e("ret_osd_get return " + ret_osd_get.result);
                Toast.makeText(McldActivityOsd.this, ErrorUtils.getError(McldActivityOsd.this, ret_osd_get.result), Toast.LENGTH_LONG).show();
            }
        }
    };

    Handler mAgentOsdsetHandler = new AgentHandler() {

        @Override
        public void handleMsg(Message msg) {
            dismissProgressDialog();
            mcld_ret_osd_set ret_osd_set = (mcld_ret_osd_set) msg.obj;

            // The same null-means-success rule as the get reply; only this path shows a
            // confirmation.
            if (ret_osd_set.result == null) {
                showToast(MResource.getStringValueByName(McldActivityOsd.this, "mcs_set_successfully"));
            } else {
                // 3.error handling
                MLog.e("ret_osd_set return " + ret_osd_set.result);
                Toast.makeText(McldActivityOsd.this, ErrorUtils.getError(McldActivityOsd.this, ret_osd_set.result), Toast.LENGTH_LONG).show();
            }
        }
    };

    // set checkbox status
    private void setCheckBox(CheckBox checkBox, int enable) {
        // Values other than 0 and 1 leave the box in its current state.
        if (enable == 0) {
            checkBox.setChecked(false);
        } else if (enable == 1) {
            checkBox.setChecked(true);
        }
    }

    /**
     * Linear search with equals that returns the first matching position. It returns fallback when
     * the value is absent, null or the array is empty. Example: looking up "x" in a two-item array
     * with fallback 1 returns 1.
     */
    private int indexOf(String[] array, String value, int fallback) {
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(value)) {
                return i;
            }
        }
        return fallback;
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
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Identity comparison picks which of the four boxes changed, and only that box's flag in
        // the pending set request is replaced.
        if (buttonView == mCheckBoxName) {
            ctx_osd_set.text_enable = booleanToInteger(isChecked);
        } else if (buttonView == mCheckBoxDate) {
            ctx_osd_set.date_enable = booleanToInteger(isChecked);
        } else if (buttonView == mCheckBoxTime) {
            ctx_osd_set.time_enable = booleanToInteger(isChecked);
        } else if (buttonView == mCheckBoxWeek) {
            ctx_osd_set.week_enable = booleanToInteger(isChecked);
        }

    }

    @Override
    public void onClick(View v) {
        if (v == mButtonApply) {
            // The regex accepts only ASCII letters and digits and also the empty string. So "Cam1"
            // and "" go on to submit, while "Cam 1" is rejected with a hint toast.
            if (mEditTextName.getText().toString().matches("[0-9a-zA-Z]*")) {
                submit();
            } else {
                showToast(MResource.getStringValueByName(this, "mcs_nick_range_hint"));
            }
        } else if (v == mRelativeLayoutDate) {
            // display date format list data
            new AlertDialog.Builder(this).setTitle(MResource.getStringValueByName(this, "mcs_date_format")).setSingleChoiceItems(mDateArray, mDateIndex, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mTextViewDateFormat.setText(mDateArray[which]);
                    mDateIndex = which;
                    dialog.dismiss();
                }
            }).show();
        } else if (v == mRelativeLayoutTime) {
            // Same picker pattern for the time format, driven by mTimeIndex.
            new AlertDialog.Builder(this).setTitle(MResource.getStringValueByName(this, "mcs_time_format")).setSingleChoiceItems(mTimeArray, mTimeIndex, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mTextViewTimeFormat.setText(mTimeArray[which]);
                    mTimeIndex = which;
                    dialog.dismiss();
                }
            }).show();
        }
    }

    public void submit() {

        ctx_osd_set.text = mEditTextName.getText().toString();
        // time_12h becomes 1 only when the selected time entry equals the mcs_12_hour string, and
        // 0 otherwise. For example, with mTimeIndex on the 24-hour entry it sends 0.
        ctx_osd_set.time_12h = MResource.getStringValueByName(this, "mcs_12_hour").equals(mTimeArray[mTimeIndex]) ? 1 : 0;
        // The date format comes from mDateIndex, which the get reply and the picker set, and not
        // from the label text.
        ctx_osd_set.date_format = mDateArray[mDateIndex];
        // Serial number and reply handler are assigned again on each submit because the same
        // ctx_osd_set object is reused.
        ctx_osd_set.sn = mSerialNumber;
        ctx_osd_set.handler = mAgentOsdsetHandler;
        mApp.mAgent.osd_set(ctx_osd_set);
        // Raises the app-wide device-list refresh flag as soon as the request is sent, before any
        // reply.
        mApp.mDevListForceRefresh = true;
        // mAgentOsdsetHandler dismisses this dialog whether the set succeeds or fails.
        displayProgressDialog();
        setCurrentRequest(ctx_osd_set);
    }

}
