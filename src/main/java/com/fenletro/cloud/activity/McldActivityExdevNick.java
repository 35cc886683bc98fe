/*
 * Lets the user name an extra device, picked by the exdevid extra, that belongs to the device
 * given by the SerialNumber extra. onCreate and init read the extras and wire the views. Apply
 * checks that the nickname is not empty and calls exdevSet. exdevSet fills the exdev record from
 * either a local agent or the cloud agent and sends exdev_set, with mAgentNameHandler as the reply
 * target. That handler opens the add-complete screen on success or shows the error, and the back
 * key is swallowed, so the screen is left only through a successful rename.
 */
package com.fenletro.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exdev_set;
import com.fenletro.cloud.bean.mcld.mcld_exdev;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_exdev_set;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

/**
 * 设备添加完成，设置昵称
 *
 */
public class McldActivityExdevNick extends McldActivity implements View.OnClickListener {

    private TextView id;

    private String exdevid;

    private Button btn_cancle;

    private LinearLayout time_layout;

    private LinearLayout add_success_layout;

    private String mSerialNumber;

    private Button mButtonApply;

    private EditText mEditTextNick;

    private mcld_ret_dev_info_get ret_dev_info_get;

    private Boolean isLocalDevOperation;

    private Boolean mStyleVimtag = false;

    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(this, "activity_nick_exdev"));
        Intent intent = getIntent();
        exdevid = getIntent().getStringExtra("exdevid");
        // Defaults to false when the extra is absent; it makes exdevSet use the local agent for
        // the serial number instead of mApp.mAgent, and it is passed on to the add-complete
        // screen.
        isLocalDevOperation = intent.getBooleanExtra("isLocalDevOperation",false);
        init();
    }

    /**
     * Handles the exdev_set reply, where a null result means success. The device list is flagged
     * for a forced refresh before the result is checked, so a failed rename flags it as well. On
     * success finish() runs right after the add-complete screen starts, so the user does not come
     * back here.
     */
    Handler mAgentNameHandler = new AgentHandler() {
        @Override
        public void handleMsg(Message msg) {
            dismissProgressDialog();
            mApp.mDevListForceRefresh = true;
            mcld_ret_exdev_set ret_name_set = (mcld_ret_exdev_set) msg.obj;
            if (ret_name_set.result == null) {
                Intent intent = new Intent(McldActivityExdevNick.this, McldActivityExdevAddComplete.class);
                intent.putExtra("SerialNumber", mSerialNumber);
                intent.putExtra("isLocalDevOperation",isLocalDevOperation);
                startActivity(intent);
                finish();
            } else {
                MLog.e("ret_name_set return " + ret_name_set.result);
                showToast(ErrorCode.getErrorInfo(McldActivityExdevNick.this, ret_name_set.result));
            }
        }
    };

    /**
     * On success copies the name from a device-info reply into the nickname box, otherwise shows
     * the error text that ErrorCode maps from the result.
     */
    Handler mAgentDevinfoHandler = new AgentHandler() {
        @Override
        public void handleMsg(Message msg) {
            dismissProgressDialog();
            ret_dev_info_get = (mcld_ret_dev_info_get) msg.obj;
            if (ret_dev_info_get.result == null) {
                mEditTextNick.setText(ret_dev_info_get.name);
            } else {
                showToast(ErrorCode.getErrorInfo(McldActivityExdevNick.this, ret_dev_info_get.result));
            }
        }
    };

    private void exdevSet() {
        displayProgressDialog();
        mcld_ctx_exdev_set ctx_exdev_set = new mcld_ctx_exdev_set();
        ctx_exdev_set.sn = mSerialNumber;
        ctx_exdev_set.handler = mAgentNameHandler;
        // The record is taken from the same agent that exdev_set is later sent to, so local and
        // cloud operations stay apart.
        mcld_exdev exdev = null ;
        if (isLocalDevOperation){
            exdev = mApp.getLocalAgent(mSerialNumber).mExDevs.get_exdev_by_id(exdevid);
        }else {
            exdev = mApp.mAgent.mExDevs.get_exdev_by_id(exdevid);
        }
        exdev.id = exdevid;
        // The text is read here, after onClick has checked that it is not empty.
        exdev.name = mEditTextNick.getText().toString();
        exdev.flag = new int[] {7, 0};
        ctx_exdev_set.exdev = exdev;
        MLog.e("exdev", "name " + mEditTextNick.getText().toString());
        if (isLocalDevOperation){
            mcld_agent localAgent = mApp.getLocalAgent(mSerialNumber);
            localAgent.exdev_set(ctx_exdev_set);
        }else {
            mApp.mAgent.exdev_set(ctx_exdev_set);
        }
        // The request is recorded through McldActivity after it has been issued, using the
        // context's own id.
        setCurrentRequest(ctx_exdev_set);
        setRequestId(ctx_exdev_set.getId());
    }


    private void init() {
        mSerialNumber = getIntent().getStringExtra("SerialNumber");
        setActivityTitle(MResource.getStringValueByName(this, "mcs_set_nickname"));
        mButtonApply = (Button) findViewById(MResource.getViewIdByName(this, "button_apply"));
        mButtonApply.setOnClickListener(this);
        id = (TextView) findViewById(MResource.getViewIdByName(this, "id"));

        id.setText(": " + exdevid);
        mEditTextNick = (EditText) findViewById(MResource.getViewIdByName(this, "edit_nick"));
        // Shows a Done action on the keyboard; no editor action listener is set here, so Done does
        // not apply the nickname.
        mEditTextNick.setImeOptions(EditorInfo.IME_ACTION_DONE);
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
            // isEmpty checks only for zero length, so a name made only of spaces passes and is
            // sent unchanged.
            if (TextUtils.isEmpty(mEditTextNick.getText())) {
                mEditTextNick.setText("");
                showToast(getString(MResource.getStringIdByName(this, "mcs_nick_not_empty")));
            } else {
                displayProgressDialog();
                exdevSet();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the user cannot leave before the nickname is
        // saved.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
