/*
 * Settings screen for attaching a storage box to the device whose serial number arrives in the
 * intent: it turns the feature on or off, picks a box from a LAN search, and logs into the box
 * with a password. Each network step builds a request object and sends it through either
 * mApp.getLocalAgent(mSerialNumber) or mApp.mAgent, chosen by isLocalDevOperation, and the reply
 * arrives as a Message at the Handler field stored in that request. That handler then updates the
 * views and the shared flags mIsMemoryDeviceConnected and mMemoryDeviceListIsOpen. Startup reads
 * the box config to set the switch. Apply with the switch on stops the search, logs in, waits
 * three seconds and re-reads the config to confirm; Apply with the switch off logs out and
 * re-reads the config. Search results are gathered by a Timer that polls the box list every five
 * seconds through the updateList handler until it is cancelled or twelve polls have run.
 */
package com.fenletro.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.adapter.MemoryDeviceListAdapter;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_box_conf_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_box_login;
import com.fenletro.cloud.bean.mcld.mcld_ctx_box_search;
import com.fenletro.cloud.bean.mcld.mcld_lan_box_info;
import com.fenletro.cloud.bean.mcld.mcld_ret_box_conf_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_box_login;
import com.fenletro.cloud.bean.mcld.mcld_ret_box_search;
import com.fenletro.cloud.custom.view.ClearEditText;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 存储设备设置界面
 */
public class McldActivityMemoryDevice extends McldActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Request code matched in onActivityResult; a result with RESULT_OK copies the returned user
     * name and password into the two input fields.
     */
    private static final int REGIST_REQUEST_CODE = 1;
    private static final int SCANNIN_GREQUEST_CODE = 2;

    private          ClearEditText              mDeviceEditText;
    private          ClearEditText              mPasswodrEditText;
    private          Button                     mButtonApply;
    private          SwitchCompat               mSwitcherEnable;
    private          ImageView                  mOpenMemoryDeviceList;
    private          LinearLayout               mMemoryDeviceShowLayout;
    private          LinearLayout               mInputPasswordLayout;
    private          ListView                   mListView;
    private          LinearLayout               mMemoryDeviceListLayout;
    private          MemoryDeviceListAdapter    mMemoryDeviceListAdapter;
    private          TextView                   mConnectStatusTip;
    private          RelativeLayout             mTipLayout;
    /**
     * Repeating timer that drives BoxListGetTask after a successful search; non-null means polling
     * is active, which onClick checks before starting another search, and stopTimer resets it to
     * null.
     */
    private          Timer mGetBoxListTimer;
    /**
     * One-shot timer that fires GetBoxLoginResultTask three seconds after a successful login
     * reply; it is cancelled before rescheduling and in onDestroy.
     */
    private          Timer mGetBoxLoginResultTimer;
    /**
     * Copied from the intent extra, false when absent; each request method uses it to choose
     * between mApp.getLocalAgent(mSerialNumber) and mApp.mAgent.
     */
    private          Boolean isLocalDevOperation;

    /**
     * Reply handler for stopSearchBox, which onDestroy, the switch turning off and a failed search
     * all call; it only logs whether the stop succeeded.
     */
    Handler mStopBoxSearchHandler = new AgentHandler() {
        @Override
        public void handleMessage(Message msg) {
            mcld_ret_box_search ret_box_search = (mcld_ret_box_search) msg.obj;
            // Every reply handler here reads a null result field as success and any non-null
            // result as failure.
            if (ret_box_search != null && ret_box_search.result == null) {
                // successs
                MLog.e("stop-search-box-success", "stop-search-box");
            } else {
                MLog.e("stop-search-box-fail-success", "stop-search-boxfail");
            }
        }
    };

    /**
     * Serial number from the "SerialNumber" intent extra, set as sn on every request this screen
     * sends.
     */
    private String mSerialNumber = null;

    /**
     * Shared connection flag written by the login, logout and config reply handlers; the list item
     * click reads it to decide whether choosing another box needs a new password.
     */
    private boolean mIsMemoryDeviceConnected = false;

    /**
     * Reply handler for stopSearchBoxBeforLogin; the login is sent only after the stop succeeds,
     * so a failed stop leaves the Apply press with no login and only a log line.
     */
    Handler mStopBoxSearchBeforLoginHandler = new AgentHandler() {
        @Override
        public void handleMessage(Message msg) {
            mcld_ret_box_search ret_box_search = (mcld_ret_box_search) msg.obj;
            if (ret_box_search != null && ret_box_search.result == null) {
                // successs
                MLog.e("stop-search-box", "stop-search-box");
                boxLogin();
            } else {
                MLog.e("stop-search-box-fail", "stop-search-boxfail");
            }
        }
    };

    /**
     * Created on the main thread, so the message that BoxListGetTask posts from the timer thread
     * makes lanBoxListGet and its view updates run on the main thread.
     */
    Handler updateList = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                lanBoxListGet();
            }
        }
    };

    /**
     * Same pattern for the delayed login check: GetBoxLoginResultTask posts what 0 from the timer
     * thread, and this re-reads the box config with the enable handler to confirm the connection.
     */
    Handler getBoxLoginResult = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                boxConfGetNew(mAgentBoxConfGetForEnableHandler);
            }
        }
    };

    /**
     * Tracks whether the box dropdown is shown; onClick flips it together with the list visibility
     * and the item click clears it.
     */
    private boolean mMemoryDeviceListIsOpen = false;

    /**
     * Reply to the config read that follows a logout: connect 1 means the box is still linked, so
     * it shows the failure toast and keeps the flag true; any other connect value counts as a
     * successful disable.
     */
    Handler mAgentBoxConfGetForDisableHandler = new AgentHandler() {
        @Override
        public void handleMsg(Message msg) {
            dismissProgressDialog();
            mcld_ret_box_conf_get ret_box_conf_get = (mcld_ret_box_conf_get) msg.obj;
            if (ret_box_conf_get != null && ret_box_conf_get.result == null) {
                // reslult 为空时
                if (ret_box_conf_get.connect == 1) {
                    // connect为1，表示盒子与设备已连接
                    mOpenMemoryDeviceList.setImageResource(
                            MResource.getDrawableIdByName(McldActivityMemoryDevice.this.getApplicationContext(),
                                    "ipc_add_memory_device_down_img"));
                    mIsMemoryDeviceConnected = true;
                    showToast(getString(MResource.getStringIdByName(McldActivityMemoryDevice.this,
                            "mcs_failed_to_set_the")));
                } else {
                    mIsMemoryDeviceConnected = false;
                    showToast(true, MResource.getStringValueByName(McldActivityMemoryDevice.this,
                            "mcs_set_successfully"));
                }
            }
        }
    };

    /**
     * Reply to the logout sent when Apply is pressed with the switch off. On success or on the
     * "accounts.user.invalid" code it re-reads the config through
     * mAgentBoxConfGetForDisableHandler to confirm the box is unlinked; any other error is shown
     * as a toast.
     */
    Handler mAgentBoxLogoutHandler = new AgentHandler() {
        @Override
        public void handleMsg(Message msg) {
            dismissProgressDialog();
            mcld_ret_box_login ret_box_login = (mcld_ret_box_login) msg.obj;
            MLog.e("ret_box_login.result=" + (ret_box_login == null ? null : ret_box_login.result));
            if (ret_box_login != null && ret_box_login.result == null) {
                mIsMemoryDeviceConnected = false;
                boxConfGetNew(mAgentBoxConfGetForDisableHandler);
            } else if(ret_box_login!=null&&(ret_box_login.result.equals("accounts.user.invalid"))){
                MLog.e("ret_box_login.result=" + ret_box_login.result);
                // For this code the success toast is shown here and the config reply shows its own
                // toast as well, so two toasts may appear.
                boxConfGetNew(mAgentBoxConfGetForDisableHandler);
                showToast(true, MResource.getStringValueByName(McldActivityMemoryDevice.this,
                        "mcs_set_successfully"));
            }else if (ret_box_login != null) {
                showToast(ErrorCode.getErrorInfo(McldActivityMemoryDevice.this, ret_box_login.result));
            }
        }
    };

    /**
     * Serial numbers shown in the dropdown; the same list object is handed to
     * MemoryDeviceListAdapter, so each change must be followed by notifyDataSetChanged.
     */
    private List<String> mMemoryDeviceList = new ArrayList<>();
    /**
     * Full box info records, appended alongside each newly seen serial in the list reply handler
     * and not cleared when a new search starts.
     */
    private List<mcld_lan_box_info> mLanBoxInfo = new ArrayList<>();


    /**
     * Reply to searchBox. On success it empties the shown list and starts polling through
     * BoxListGetTask, with the first poll at once and then one every 5000 ms. On failure it sends
     * a stop request and cancels any polling.
     */
    Handler mBoxSearchHandler = new AgentHandler() {
        @Override
        public void handleMessage(Message msg) {
            mcld_ret_box_search ret_box_search = (mcld_ret_box_search) msg.obj;

            if (ret_box_search != null && ret_box_search.result == null) {
                mMemoryDeviceList.clear();
                mGetBoxListTimer = new Timer();
                mGetBoxListTimer.schedule(new BoxListGetTask(), 0, 5000);
                MLog.e("search\u2014success", "searchbox\u2014success");
            } else {
                stopSearchBox();
                stopTimer();
                MLog.e("search\u2014fail", "searchbox\u2014fail");
            }
        }
    };


    /**
     * Reply to each poll from lanBoxListGet; it dismisses the progress dialog that searchBox
     * opened and merges newly seen boxes into the list.
     */
    Handler mAgentLanBoxListGetHandler = new AgentHandler() {
        @Override
        public void handleMsg(Message msg) {
            dismissProgressDialog();
            boolean jumpCurrentLoop = false;
            mcld_ret_box_conf_get ret_box_conf_get = (mcld_ret_box_conf_get) msg.obj;
            if (ret_box_conf_get != null && ret_box_conf_get.result == null) {
                // When the reply's connect is 0 or 1 while polling is active, polling is cancelled
                // and the list is left unchanged; entries are merged only for other connect values
                // or when no poll timer exists.
                if ((ret_box_conf_get.connect == 0 || ret_box_conf_get.connect == 1)
                        && mGetBoxListTimer != null) {
                    mGetBoxListTimer.cancel();
                    mGetBoxListTimer.purge();
                    mGetBoxListTimer = null;
                    return;
                }
                // Adds each reply serial not already in mMemoryDeviceList. Because additions go
                // into the list during the loop, repeats within one reply are skipped too: list
                // [A] with reply [A, B, B] gives [A, B].
                for (int i = 0; i < ret_box_conf_get.lanBoxInfo.size(); i++) {
                    for (int j = 0; j < mMemoryDeviceList.size(); j++) {
                        if (ret_box_conf_get.lanBoxInfo.get(i).sn.toString()
                                .equals(mMemoryDeviceList.get(j).toString())) {
                            MLog.e("exit", "exit");
                            jumpCurrentLoop = true;
                            break;
                        }
                    }
                    if (jumpCurrentLoop) {
                        jumpCurrentLoop = false;
                    } else {
                        mMemoryDeviceList.add(ret_box_conf_get.lanBoxInfo.get(i).sn);
                        mLanBoxInfo.add(ret_box_conf_get.lanBoxInfo.get(i));
                    }
                }
                mMemoryDeviceListAdapter.notifyDataSetChanged();
                // Prefills the box field with the first listed serial only when the field is blank
                // after trimming, so a typed or selected value is never overwritten.
                if (TextUtils.isEmpty(mDeviceEditText.getText().toString().trim()) && mMemoryDeviceList.size() != 0) {
                    mDeviceEditText.setText(mMemoryDeviceList.get(0));
                }
            } else if (ret_box_conf_get != null) {
                showToast(ErrorCode.getErrorInfo(McldActivityMemoryDevice.this, ret_box_conf_get.result));
            }
        }
    };


    /**
     * Reply to boxLogin. A successful reply does not yet prove the box is linked: it shows a
     * connecting dialog, sets the flag true and schedules a config re-read three seconds later. A
     * failure shows the reconnect hint together with the password field.
     */
    Handler mAgentBoxLoginHandler = new AgentHandler() {
        @Override
        public void handleMsg(Message msg) {
            dismissProgressDialog();
            mcld_ret_box_login ret_box_login = (mcld_ret_box_login) msg.obj;
            MLog.e("ret_box_login.result=" + (ret_box_login == null ? null : ret_box_login.result));
            if (ret_box_login != null && ret_box_login.result == null) {
                displayProgressDialog(MResource.getStringValueByName(getApplication(),
                        "mcs_wifi_is_connection"));
                mIsMemoryDeviceConnected = true;
                // Cancelling any earlier pending check first means only one delayed confirmation
                // runs, even after repeated Apply presses.
                if (mGetBoxLoginResultTimer != null) {
                    mGetBoxLoginResultTimer.cancel();
                }
                mGetBoxLoginResultTimer = new Timer();
                mGetBoxLoginResultTimer.schedule(new GetBoxLoginResultTask(), 3000);
            } else {
                // login fail
                mIsMemoryDeviceConnected = false;
                // 界面更新
                mTipLayout.setVisibility(View.VISIBLE);
                mConnectStatusTip.setVisibility(View.VISIBLE);
                mConnectStatusTip.setText(
                        MResource.getStringValueByName(McldActivityMemoryDevice.this.getApplicationContext(),
                                "mcs_connect_fail_please_reconnect"));
                mMemoryDeviceShowLayout.setVisibility(View.VISIBLE);
                mInputPasswordLayout.setVisibility(View.VISIBLE);
                // toast
                if (ret_box_login != null) {
                    showToast(ErrorCode.getErrorInfo(McldActivityMemoryDevice.this, ret_box_login.result));
                }
            }
        }
    };

    /**
     * Reply to the config read sent from onCreate; it sets the initial switch state and layout
     * from connect and enable.
     */
    Handler mFirstInDeviceConnectInfo = new AgentHandler() {
        @Override
        public void handleMsg(Message msg) {
            dismissProgressDialog();
            mcld_ret_box_conf_get ret_box_conf_get = (mcld_ret_box_conf_get) msg.obj;
            if (ret_box_conf_get != null && ret_box_conf_get.result == null) {
                // reslult 为空时
                if (ret_box_conf_get.connect == 1) {
                    // connect为1，表示盒子与设备已连接
                    if (ret_box_conf_get.enable == 1) {
                        mIsMemoryDeviceConnected = true;
                        // 更行界面
                        mTipLayout.setVisibility(View.GONE);
                        mConnectStatusTip.setVisibility(View.VISIBLE);
                        mMemoryDeviceShowLayout.setVisibility(View.VISIBLE);
                        mDeviceEditText.setText(ret_box_conf_get.username);
                        mOpenMemoryDeviceList.setImageResource(
                                MResource.getDrawableIdByName(McldActivityMemoryDevice.this.getApplicationContext(),
                                        "ipc_add_memory_device_down_img"));
                        mInputPasswordLayout.setVisibility(View.GONE);
                    } else {
                        mIsMemoryDeviceConnected = false;
                        // update ui
                        mTipLayout.setVisibility(View.VISIBLE);
                        mConnectStatusTip.setVisibility(View.GONE);
                        mInputPasswordLayout.setVisibility(View.VISIBLE);
                        searchBox();
                    }
                    // setChecked fires onCheckedChanged when the state changes, so checking an
                    // unchecked switch here also sends a config request through
                    // mAgentBoxConfGetForWhetherConnectYetHandler.
                    mSwitcherEnable.setChecked(true);
                    // Runs after both inner branches, so the tip layout ends hidden even when the
                    // enable 0 branch showed it.
                    mTipLayout.setVisibility(View.GONE);
                } else {
                    // 关闭开关
                    mSwitcherEnable.setChecked(false);
                    // 更新界面
                    mTipLayout.setVisibility(View.GONE);
                    mConnectStatusTip.setVisibility(View.GONE);
                    mMemoryDeviceShowLayout.setVisibility(View.GONE);
                    mInputPasswordLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Reply to the config read sent when the switch is turned on. connect 1 shows the connected
     * state and hides Apply with GONE; any other value shows password input and starts a box
     * search.
     */
    Handler mAgentBoxConfGetForWhetherConnectYetHandler = new AgentHandler() {
        @Override
        public void handleMsg(Message msg) {
            dismissProgressDialog();
            mcld_ret_box_conf_get ret_box_conf_get = (mcld_ret_box_conf_get) msg.obj;
            if (ret_box_conf_get != null && ret_box_conf_get.result == null) {
                // result 为空时
                if (ret_box_conf_get.connect == 1) {
                    // connect:1, connect successfully
                    mConnectStatusTip.setText(MResource.getStringValueByName(
                            McldActivityMemoryDevice.this.getApplicationContext(), "mcs_already_connect_device"));
                    mOpenMemoryDeviceList.setImageResource(
                            MResource.getDrawableIdByName(McldActivityMemoryDevice.this.getApplicationContext(),
                                    "ipc_add_memory_device_down_img"));
                    mIsMemoryDeviceConnected = true;
                    // 更新界面
                    mTipLayout.setVisibility(View.GONE);
                    mConnectStatusTip.setVisibility(View.VISIBLE);
                    mMemoryDeviceShowLayout.setVisibility(View.VISIBLE);
                    mInputPasswordLayout.setVisibility(View.GONE);
                    mButtonApply.setVisibility(View.GONE);
                } else {
                    // connect:0, connect unsuccessfully
                    mIsMemoryDeviceConnected = false;
                    // 更新界面
                    mTipLayout.setVisibility(View.VISIBLE);
                    mConnectStatusTip.setVisibility(View.GONE);
                    mMemoryDeviceShowLayout.setVisibility(View.VISIBLE);
                    mInputPasswordLayout.setVisibility(View.VISIBLE);
                    searchBox();
                }
            }
        }
    };

    /**
     * Reply to the delayed config read after a login, the step that confirms or revokes the flag
     * set in mAgentBoxLoginHandler. connect 1 shows the connected state and a toast; any other
     * value shows the reconnect hint and password input.
     */
    Handler mAgentBoxConfGetForEnableHandler = new AgentHandler() {
        @Override
        public void handleMsg(Message msg) {
            dismissProgressDialog();
            mcld_ret_box_conf_get ret_box_conf_get = (mcld_ret_box_conf_get) msg.obj;
            if (ret_box_conf_get != null && ret_box_conf_get.result == null) {
                // result 为空时
                if (ret_box_conf_get.connect == 1) {
                    // connect:1, Connected successfully
                    mTipLayout.setVisibility(View.GONE);
                    mConnectStatusTip.setVisibility(View.VISIBLE);
                    mConnectStatusTip.setText(MResource.getStringValueByName(
                            McldActivityMemoryDevice.this.getApplicationContext(), "mcs_connection_successfully"));
                    mOpenMemoryDeviceList.setImageResource(
                            MResource.getDrawableIdByName(McldActivityMemoryDevice.this.getApplicationContext(),
                                    "ipc_add_memory_device_down_img"));
                    mInputPasswordLayout.setVisibility(View.GONE);
                    // INVISIBLE keeps the button's space in the layout, unlike the GONE used by
                    // the switch-on handler.
                    mButtonApply.setVisibility(View.INVISIBLE);
                    mIsMemoryDeviceConnected = true;
                    showToast(true,
                            getString(MResource.getStringIdByName(McldActivityMemoryDevice.this, "mcs_device_connected")));
                } else {
                    // connect:0, connected unsuccessfully
                    mTipLayout.setVisibility(View.VISIBLE);
                    mConnectStatusTip.setVisibility(View.VISIBLE);
                    mConnectStatusTip.setText(
                            MResource.getStringValueByName(McldActivityMemoryDevice.this.getApplicationContext(),
                                    "mcs_connect_fail_please_reconnect"));
                    mMemoryDeviceShowLayout.setVisibility(View.VISIBLE);
                    mInputPasswordLayout.setVisibility(View.VISIBLE);
                    mIsMemoryDeviceConnected = false;
                }
            }
        }
    };

    /**
     * init must run before any request because the reply handlers touch the views it looks up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(this, "activity_memory_device"));
        init();
        // The dialog opened here is dismissed by mFirstInDeviceConnectInfo when the startup config
        // reply arrives.
        displayProgressDialog();
        getDeviceConnectInfo();
        initBoxView();
    }

    private final void init() {
        mSerialNumber = getIntent().getStringExtra("SerialNumber");
        isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation", false);

        setActivityTitle(getString(MResource.getStringIdByName(this, "mcs_storage_device")));
        setActivityBackEvent();
        mSwitcherEnable = (SwitchCompat) findViewById(MResource.getViewIdByName(this, "memory_enable_switch"));
        mSwitcherEnable.setOnCheckedChangeListener(this);

        mTipLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "tip_layout"));
        mConnectStatusTip = (TextView) findViewById(MResource.getViewIdByName(this, "connect_state_tip"));
        mDeviceEditText = (ClearEditText) findViewById(MResource.getViewIdByName(this, "memory_device_box_name"));
        mPasswodrEditText = (ClearEditText) findViewById(MResource.getViewIdByName(this, "memory_device_password_edit"));
        mInputPasswordLayout = (LinearLayout) findViewById(MResource.getViewIdByName(this, "memory_device_password_layout"));
        mButtonApply = (Button) findViewById(MResource.getViewIdByName(this, "button_apply"));
        mButtonApply.setOnClickListener(this);

        mMemoryDeviceShowLayout = (LinearLayout) findViewById(MResource.getViewIdByName(this, "memory_device_show_layout"));
        mMemoryDeviceListLayout = (LinearLayout) findViewById(MResource.getViewIdByName(this, "box_device_list_layout"));
        // Raises the dropdown in its parent's drawing order so it is drawn over overlapping
        // siblings.
        mMemoryDeviceListLayout.bringToFront();

        mOpenMemoryDeviceList = (ImageView) findViewById(MResource.getViewIdByName(this, "open_memory_device_list"));
        mOpenMemoryDeviceList.setOnClickListener(this);

        mDeviceEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mPasswodrEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mListView = (ListView) findViewById(MResource.getViewIdByName(this, "box_list_listview"));
        // Picking a box other than the connected one reopens password entry and clears the old
        // password, so Apply sends a fresh login for the new box; picking the current box keeps
        // the connected view.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mIsMemoryDeviceConnected && !mDeviceEditText.getText().toString().equals(mMemoryDeviceList.get(position).toString())) {
                    mTipLayout.setVisibility(View.VISIBLE);
                    mConnectStatusTip.setVisibility(View.GONE);
                    mInputPasswordLayout.setVisibility(View.VISIBLE);
                    mButtonApply.setVisibility(View.VISIBLE);
                    mPasswodrEditText.setText("");
                }
                // With the list open, this click takes the close branch of onClick, hiding the
                // list and restoring its closed background; the next lines repeat the hide and the
                // flag reset.
                mOpenMemoryDeviceList.performClick();
                mDeviceEditText.setText(mMemoryDeviceList.get(position));
                mMemoryDeviceListLayout.setVisibility(View.GONE);
                mMemoryDeviceListIsOpen = false;
            }
        });
    }

    private void initBoxView() {
        mMemoryDeviceListAdapter = new MemoryDeviceListAdapter(this, mMemoryDeviceList);
        mListView.setAdapter(mMemoryDeviceListAdapter);
    }

    /**
     * Poll request sent on each BoxListGetTask tick; unlike boxConfGetNew, it also records the
     * request id with setRequestId.
     */
    private final void lanBoxListGet() {
        mcld_ctx_box_conf_get req = new mcld_ctx_box_conf_get();
        req.sn = mSerialNumber;
        req.handler = mAgentLanBoxListGetHandler;
        if (isLocalDevOperation) {
            mApp.getLocalAgent(mSerialNumber).box_conf_get(req);
        } else {
            mApp.mAgent.box_conf_get(req);
        }
        setCurrentRequest(req);
        setRequestId(req.getId());
    }

    /**
     * Shared config read whose caller-supplied handler decides what the reply means: after a
     * logout, after the switch turns on, or after a login.
     */
    private final void boxConfGetNew(Handler mHandler) {
        // 构建请求消息
        mcld_ctx_box_conf_get ctx_box_conf_get = new mcld_ctx_box_conf_get();
        ctx_box_conf_get.sn = mSerialNumber;
        ctx_box_conf_get.handler = mHandler;
        // 发出获取盒子状态请求
        if (isLocalDevOperation) {
            mApp.getLocalAgent(mSerialNumber).box_conf_get(ctx_box_conf_get);
        } else {
            mApp.mAgent.box_conf_get(ctx_box_conf_get);
        }
        setCurrentRequest(ctx_box_conf_get);
    }

    /**
     * Startup config read; it differs from boxConfGetNew only in its fixed reply handler.
     */
    private final void getDeviceConnectInfo() {
        // 构建请求消息
        mcld_ctx_box_conf_get ctx_box_conf_get = new mcld_ctx_box_conf_get();
        ctx_box_conf_get.sn = mSerialNumber;
        ctx_box_conf_get.handler = mFirstInDeviceConnectInfo;
        // 发出获取盒子状态请求
        if (isLocalDevOperation) {
            mApp.getLocalAgent(mSerialNumber).box_conf_get(ctx_box_conf_get);
        } else {
            mApp.mAgent.box_conf_get(ctx_box_conf_get);
        }
        setCurrentRequest(ctx_box_conf_get);
    }

    /**
     * Starts a LAN box search with start 1 and stime 60; the dialog it opens is dismissed when the
     * first list poll replies.
     */
    private void searchBox() {
        displayProgressDialog(
                MResource.getStringValueByName(this.getApplicationContext(), "mcs_searching_device"));
        mcld_ctx_box_search req = new mcld_ctx_box_search();
        req.sn = mSerialNumber;
        req.start = 1;
        req.stime = 60;
        req.handler = mBoxSearchHandler;
        if (isLocalDevOperation) {
            mApp.getLocalAgent(mSerialNumber).search_lan_box(req);
        } else {
            mApp.mAgent.search_lan_box(req);
        }
    }

    /**
     * Same request as searchBox but with start 0, which ends the search; its reply only logs.
     */
    private void stopSearchBox() {
        mcld_ctx_box_search req = new mcld_ctx_box_search();
        req.sn = mSerialNumber;
        req.start = 0;
        req.stime = 60;
        req.handler = mStopBoxSearchHandler;
        if (isLocalDevOperation) {
            mApp.getLocalAgent(mSerialNumber).search_lan_box(req);
        } else {
            mApp.mAgent.search_lan_box(req);
        }
    }

    /**
     * Same stop request as stopSearchBox, but its reply handler goes on to boxLogin, so the login
     * waits for a successful stop.
     */
    private void stopSearchBoxBeforLogin() {
        mcld_ctx_box_search req = new mcld_ctx_box_search();
        req.sn = mSerialNumber;
        req.start = 0;
        req.stime = 60;
        req.handler = mStopBoxSearchBeforLoginHandler;
        if (isLocalDevOperation) {
            mApp.getLocalAgent(mSerialNumber).search_lan_box(req);
        } else {
            mApp.mAgent.search_lan_box(req);
        }
    }

    /**
     * Sends the trimmed field values with enable 1; the reply goes to mAgentBoxLoginHandler.
     */
    private void boxLogin() {
        displayProgressDialog();
        mcld_ctx_box_login req = new mcld_ctx_box_login();
        req.sn = mSerialNumber;
        req.handler = mAgentBoxLoginHandler;
        req.username = mDeviceEditText.getText().toString().trim();
        req.password = mPasswodrEditText.getText().toString().trim();
        req.enable = 1;
        if (isLocalDevOperation) {
            mApp.getLocalAgent(mSerialNumber).box_log_in(req);
        } else {
            mApp.mAgent.box_log_in(req);
        }
        setCurrentRequest(req);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Cancels the poll timer first so no further list requests are posted, then stops the search
     * and any pending login check.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        stopTimer();
        stopSearchBox();
        if (mGetBoxLoginResultTimer != null) {
            mGetBoxLoginResultTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mButtonApply) {
            if (mSwitcherEnable.isChecked()) {
                // The box field is checked after trimming but the password is checked as typed, so
                // a password of only spaces passes here and boxLogin trims it to an empty string.
                if (TextUtils.isEmpty(mDeviceEditText.getText().toString().trim())) {
                    mDeviceEditText.setShakeAnimation();
                    mDeviceEditText.setFocusable(true);
                    showToast(getString(MResource.getStringIdByName(this, "mcs_blank_device_id")));
                } else if (TextUtils.isEmpty(mPasswodrEditText.getText().toString())) {
                    mPasswodrEditText.setShakeAnimation();
                    mPasswodrEditText.setFocusable(true);
                    showToast(getString(MResource.getStringIdByName(this, "mcs_blank_password")));
                } else {
                    // Stopping the poll first means no further list polls are sent during the
                    // login sequence.
                    stopTimer();
                    stopSearchBoxBeforLogin();
                }
            } else {
                // With the switch off, Apply is what sends the logout with enable 0; turning the
                // switch off alone only hides views and stops searching.
                displayProgressDialog();
                mcld_ctx_box_login req = new mcld_ctx_box_login();
                req.sn = mSerialNumber;
                req.handler = mAgentBoxLogoutHandler;
                req.enable = 0;
                if (isLocalDevOperation) {
                    mApp.getLocalAgent(mSerialNumber).box_log_out(req);
                } else {
                    mApp.mAgent.box_log_out(req);
                }
                setCurrentRequest(req);
            }

        } else if (v == mOpenMemoryDeviceList) {
            if (mMemoryDeviceListIsOpen) {
                mMemoryDeviceListLayout.setVisibility(View.GONE);
                //收缩时，改变背景色
                mMemoryDeviceShowLayout.setBackgroundResource(MResource
                        .getDrawableIdByName(getApplication(),
                                "border_show_memory_dev_noopen"));
                mMemoryDeviceListIsOpen = false;
            } else {
                // A search starts only when no poll timer is active, so reopening the list during
                // polling reuses the running poll.
                if (mGetBoxListTimer == null) {
                    searchBox();
                }

                mMemoryDeviceListLayout.setVisibility(View.VISIBLE);
                //展开时，改变背景色
                mMemoryDeviceShowLayout.setBackgroundResource(MResource
                        .getDrawableIdByName(getApplication(),
                                "border_show_memory_dev_opened"));

                mMemoryDeviceListIsOpen = true;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only REGIST_REQUEST_CODE is handled, and data is read only when resultCode is RESULT_OK.
        switch (requestCode) {
            case REGIST_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    mDeviceEditText.setText(data.getStringExtra("user"));
                    mPasswodrEditText.setText(data.getStringExtra("password"));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == mSwitcherEnable) {
            // Turning the switch on does not log in; it reads the config to show either the linked
            // box or the search and password views.
            if (isChecked) {
                // 加载数据
                boxConfGetNew(mAgentBoxConfGetForWhetherConnectYetHandler);
            } else {
                // 开关关闭时，更新界面
                mTipLayout.setVisibility(View.GONE);
                mConnectStatusTip.setVisibility(View.GONE);
                mMemoryDeviceShowLayout.setVisibility(View.GONE);
                mInputPasswordLayout.setVisibility(View.GONE);
                // Apply stays visible while the switch is off, so pressing it sends the logout.
                mButtonApply.setVisibility(View.VISIBLE);
                // Goes through onClick so the open flag and background reset together with the
                // visibility.
                if (mMemoryDeviceListLayout.getVisibility() == View.VISIBLE) {
                    mOpenMemoryDeviceList.performClick();
                }

                stopTimer();
                stopSearchBox();
            }
        }

    }

    /**
     * Null-guarded, so repeated calls are harmless, including from BoxListGetTask on the timer
     * thread; nulling the field lets onClick start a new search next time.
     */
    public void stopTimer() {
        if (mGetBoxListTimer != null) {
            mGetBoxListTimer.cancel();
            mGetBoxListTimer.purge();
            mGetBoxListTimer = null;
        }
    }

    /**
     * One-shot task scheduled three seconds after a login reply; it only posts to
     * getBoxLoginResult, so the config read happens on the main thread.
     */
    class GetBoxLoginResultTask extends TimerTask {
        @Override
        public void run() {
            getBoxLoginResult.sendMessage(getBoxLoginResult.obtainMessage(0));
        }
    }

    /**
     * Each instance allows 12 polls: with a 5000 ms period they run at 0 s, 5 s and so on up to 55
     * s, and the 13th run at 60 s cancels the timer.
     */
    class BoxListGetTask extends TimerTask {
        int runTimes = 12;

        @Override
        public void run() {
            if (runTimes > 0) {
                updateList.sendMessage(updateList.obtainMessage(0));
                runTimes--;
            } else {
                stopTimer();
            }
        }
    }

}
