/*
 * Lets the user view and change a device's nickname. init() requests the device info through the
 * local or cloud agent and puts the returned name into the text field. Apply rejects any name that
 * contains an apostrophe, and otherwise sends a name_set request through the cloud agent. The
 * reply marks the device list for a forced refresh, and on success it posts an "onRefreshView"
 * event on the default EventBus.
 */
package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_name_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_name_set;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import org.simple.eventbus.EventBus;

/**
 * 设备昵称
 */
public class McldActivityNick extends McldActivity implements View.OnClickListener {
    private Button mButtonApply;
    private EditText mEditTextNick;
    private String mSerialNumber;
    private mcld_ret_dev_info_get ret_dev_info_get;
    private Boolean isLocalDevOperation;
    /**
     * Chooses showToastCustom over showToast for the rejected-name message. It starts as false.
     */
    private Boolean mStyleVimtag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(this, "activity_nick"));
        // This is read before init() because init() uses it to choose the agent for the info
        // request.
        isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation", false);
        init();
    }

    private void init() {

        mSerialNumber = getIntent().getStringExtra("SerialNumber");
        setActivityTitle(MResource.getStringValueByName(this, "mcs_nick"));
        setActivityBackEvent();

        mButtonApply = (Button) findViewById(MResource.getViewIdByName(this, "button_apply"));
        mButtonApply.setOnClickListener(this);
        mEditTextNick = (EditText) findViewById(MResource.getViewIdByName(this, "edit_nick"));
        mEditTextNick.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The dialog stays up until mAgentDevinfoHandler dismisses it.
        displayProgressDialog();

        mcld_ctx_dev_info_get ctx_dev_info_get = new mcld_ctx_dev_info_get();
        ctx_dev_info_get.sn = this.mSerialNumber;
        ctx_dev_info_get.handler = mAgentDevinfoHandler;
        if (isLocalDevOperation) {
            mApp.getLocalAgent(mSerialNumber).dev_info_get(ctx_dev_info_get);
        } else {
            mApp.mAgent.dev_info_get(ctx_dev_info_get);
        }
        setCurrentRequest(ctx_dev_info_get);
        setRequestId(ctx_dev_info_get.getId());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    Handler mAgentNameHandler = new McldActivity.AgentHandler() {
        @Override
        public void handleMsg(Message msg) {
            dismissProgressDialog();
            // The device list is marked for a forced refresh whether the rename worked or failed.
            mApp.mDevListForceRefresh = true;
            mcld_ret_name_set ret_name_set = (mcld_ret_name_set) msg.obj;
            if (ret_name_set.result == null) {
                showToast(true, MResource.getStringValueByName(McldActivityNick.this, "mcs_set_successfully"));

                // The event goes to subscribers registered for the "onRefreshView" tag.
                EventBus.getDefault().post(new SubEvent(), "onRefreshView");
            } else {
                MLog.e("ret_name_set return " + ret_name_set.result);
                showToast(ErrorCode.getErrorInfo(McldActivityNick.this, ret_name_set.result));
            }
        }
    };

    Handler mAgentDevinfoHandler = new McldActivity.AgentHandler() {
        @Override
        public void handleMsg(Message msg) {
            dismissProgressDialog();
            ret_dev_info_get = (mcld_ret_dev_info_get) msg.obj;

            if (ret_dev_info_get.result == null) {
                // On success the field is filled with the current name. On failure it stays as it
                // was and only an error toast appears.
                mEditTextNick.setText(ret_dev_info_get.name);
            } else {
                showToast(ErrorCode.getErrorInfo(McldActivityNick.this, ret_dev_info_get.result));
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v == mButtonApply) {
            displayProgressDialog();
            mcld_ctx_name_set ctx_name_set = new mcld_ctx_name_set();
            ctx_name_set.sn = this.mSerialNumber;
            ctx_name_set.name = this.mEditTextNick.getText().toString();
            // Any apostrophe rejects the whole name. For example, "Bob's cam" clears the field,
            // shows the message and sends nothing.
            if (ctx_name_set.name.contains("'")) {
                // no request is sent, so nothing else will close the progress dialog
                dismissProgressDialog();
                mEditTextNick.setText("");
                if (mStyleVimtag) {
                    showToastCustom(this.getString(MResource.getStringIdByName(McldActivityNick.this, "mcs_blank_username")),
                            0);
                } else {
                    showToast(this.getString(MResource.getStringIdByName(McldActivityNick.this, "mcs_blank_username")));
                }
                return;
            }
            ctx_name_set.handler = mAgentNameHandler;
            // The rename always goes through mApp.mAgent, whatever isLocalDevOperation says.
            // mAgentNameHandler dismisses the progress dialog.
            mApp.mAgent.name_set(ctx_name_set);
            setCurrentRequest(ctx_name_set);
        }
    }
}
