/*
 * Shows the signed-in user's devices in a pull-to-refresh grid, or a login prompt when nobody is
 * signed in. onCreateView binds views through findView and then calls displayDevlist: that either
 * shows the login layout or runs init (adapter, tap listeners, broadcast receiver) and then
 * refreshAll. refreshAll asks mApp.mAgent for the device list, and the reply arrives in
 * mAgentRefreshHandler, which rebuilds mApp.mdevslist and pushes it to the adapter. A tap opens a
 * setup, manage, box or play screen depending on the device's status and type. onResume re-checks
 * login and refreshes when flagged, and onDestroy unregisters the receiver.
 */
package com.fenletro.cloud.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.cloud.AgentUtils;
import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.activity.FragmentManageActivity;
import com.fenletro.cloud.McldActivityBoxInfo;
import com.fenletro.cloud.activity.McldActivityCapture;
import com.fenletro.cloud.activity.McldActivityManage;
import com.fenletro.cloud.activity.McldActivityManageWeb;
import com.fenletro.cloud.McldActivityPlay;
import com.fenletro.cloud.McldActivitySignIn;
import com.fenletro.cloud.activity.McldActivityWizardAddDevPass;
import com.fenletro.cloud.IpcAdapter;
import com.fenletro.cloud.bean.GridItemDev;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_ctx_devs_refresh;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_devs_refresh;
import com.fenletro.cloud.McldReceiver;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.view.AppMsg;
import com.fenletro.cloud.custom.view.MtitlePopupWindow;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshBase;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

@Deprecated
public class DevlistFragment extends DialogFragment implements OnConfirmDialogListener, MtitlePopupWindow.OnPopupWindowClickListener, View.OnClickListener {

    private View mBaseView;
    private static final int ADD_DEVICE_CODE = 5;
    public McldApp mApp = null;
    public static AppMsg appMsg;
    /**
     * Display duration handed to AppMsg.Style in showToast.
     */
    public static final int LENGTH_SHORT = 3000;
    public static final int LENGTH_LONG = 5000;
    public static final int LENGTH_LONG_MAX = Integer.MAX_VALUE;
    private static final int MOTIFY_PASSWORD = 2;
    private static final int PASSWORD_LENGTH_MIN = 6;
    private static final int CONFIRM_EXIT = 1;
    /**
     * Ids passed to the host activity's showDialog, so the activity's own dialog code decides what
     * each one shows.
     */
    private static final int DIALOG_ID_IPC = 1;
    private static final int DIALOG_ID_DELETE = 2;
    private static final int DIALOG_ID_MOD_SUB_DEVICE = 3;
    private static final int ACTIVITY_OPTION_CODE = 7;
    private static final int DEVLIST_SIGIN_REQ_CODE = 10;
    /**
     * Static, so one receiver reference is shared by every instance. It is set and registered in
     * init and cleared in mUnRegisterReceiver, while the registered flag below is kept per
     * instance.
     */
    private static McldReceiver mMcldReceiver;//广播接受者
    private IpcAdapter mIpcAdapter;//ipc适配器
    private TextView mTextViewEmptyDev;
    private GridView mGridViewDev;
    private Dialog mDialogEmptyDevlist;
    private Button mAddDevice;// 添加设备按钮
    private LinearLayout mLayoutLogin;//登入布局
    private FragmentManageActivity mActivity;
    private Button mBtnLoad;//掉登录按钮
    private Context mContext;
    private Button mTestExitButton;
    public DisplayMetrics mDisplayMetrics;
    public Notification notification;
    private FrameLayout mDevlistLayout;


    /**
     * Static and written on every tap or long press before the bounds check, so it can hold a
     * position past the end of mAgent.Lists. Other classes read it through getPosition.
     */
    public static int mCurrentPosition = 0; //当前选择的位置

    /**
     * 获取当前位置
     * @return
     */
    public static int getPosition(){
        return mCurrentPosition;
    }

    private PullToRefreshGridView mPullRefreshGridView;

    /**
     * Records the position and, if it lies inside mAgent.Lists, asks the host activity for the
     * DIALOG_ID_IPC dialog. It returns true in every case, which consumes the long press.
     */
    public AdapterView.OnItemLongClickListener mItemLongClickListenerIpc = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, final View v, final int position, long id) {
            mCurrentPosition = position;

            // Example: with 3 entries in Lists, position 3 returns at once and no dialog is shown.
            if (mApp.mAgent.Lists.size() <= position) {
                return true;
            }
            GridItemDev devItem = mApp.mAgent.Lists.get(mCurrentPosition);
            final mcld_dev dev = devItem.dev;
            getActivity().showDialog(DIALOG_ID_IPC);
            return true;
        }
    };
    /**
     * Opens sign-in with extra dev=true, the same action as onClick.
     */
    View.OnClickListener mLoginListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), McldActivitySignIn.class);
            intent.putExtra("dev", true);
            startActivity(intent);
        }
    };

    /**
     * Ends the pull-to-refresh animation for any message it receives.
     */
    Handler handleRefreshStop = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            mPullRefreshGridView.onRefreshComplete();
        }
    };
    private NetworkInfo networkInfo;
    private Boolean mStyleLux = false;//TODO 固定值是否删除
    private Boolean mStyleVimtag = false;//TODO 固定值是否删除
    private Boolean mUnsupportWebset = false;
    /**
     * The same list instance is given to IpcAdapter, and refreshAll empties it before each
     * refresh.
     */
    private List<String> msnList = new ArrayList<String>();
    private MtitlePopupWindow mtitlePopupWindow;
    private ImageButton mImageButtonPopup;
    private String mInvalidAddPassword;
    private String mWifiName;
    private String mMethod;
    private String mProfileToken;
    private String mSn;
    private String mWifiIp;
    private int mWifiQuality = 0;
    private String mSsid;
    private String mAddSerialNumber;
    private Intent mPickIntent;
    private String mDevice;

    /**
     * Receives the reply to refreshAll, and msg.obj must be an mcld_ret_devs_refresh. A non-null
     * result means the refresh failed, and its error text is shown as a toast.
     */
    Handler mAgentRefreshHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The list is cleared before the result is checked, so after a failed refresh
            // mdevslist stays empty.
            mApp.mdevslist.clear();
            mPullRefreshGridView.onRefreshComplete();

            mcld_ret_devs_refresh ret = (mcld_ret_devs_refresh) msg.obj;
            if (ret.result != null) {
                showToast(ErrorCode.getErrorInfo(mContext, ret.result));
            } else {
                // When the count is zero, the adapter gets the emptied list and the grid shows no
                // devices.
                int count_devs = mApp.mAgent.mDevs.get_dev_counts();
                MLog.e("count_devs=" + count_devs);
                if (count_devs == 0) {
                    if ((mApp != null) && (mIpcAdapter != null)) {
                        mIpcAdapter.refresh(mApp.mdevslist);
                        MLog.e("mIpcAdapter0 is empty:" + mIpcAdapter.isEmpty());
                    }
                    mPullRefreshGridView.onRefreshComplete();
                } else {
                    // mdevslist is rebuilt from mDevs by index, in the order of mAgent.Lists, and
                    // feeds the adapter.
                    for (int index = 0; index < count_devs; index++) {
                        // Example: with count_devs 3, the devices at index 0, 1 and 2 are appended
                        // in that order.
                        mApp.mdevslist.add(mApp.mAgent.mDevs.get_dev_by_index(index));
                    }
                    if ((mApp != null) && (mIpcAdapter != null)) {
                        mIpcAdapter.refresh(mApp.mdevslist);
                        MLog.e("mIpcAdapter1 is empty:" + mIpcAdapter.isEmpty());
                    }
                    mPullRefreshGridView.onRefreshComplete();
                }
            }
        }
    };
    /**
     * Public entry point for other code: what 0 triggers refreshAll, and any other code is
     * ignored.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    refreshAll();
                    break;
            }
        }
    };

    public AdapterView.OnItemClickListener mItemClickListenerIpc = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
            mCurrentPosition = position;

            // Same bounds guard as the long-press listener: a position past the end of Lists does
            // nothing.
            if (mApp.mAgent.Lists.size() <= position) {
                return;
            }
            GridItemDev devItem = mApp.mAgent.Lists.get(mCurrentPosition);


            final mcld_dev dev = devItem.dev;
            // Checked in order, ignoring case: InvalidAuth, then Offline, then type box, otherwise
            // play. Example: status "offline" with type "box" opens the manage screen, while an
            // online box opens BoxInfo.
            if ("InvalidAuth".equalsIgnoreCase(dev.status)) {
                if (!mApp.isLoginBySerial) {
                    // The wizard is enabled only when the resource string is exactly "true", and
                    // the default is "false".
                    String iEnableWizard = MResource.getStringValueByName(mContext, "mcs_enable_wizard", "false");
                    MLog.e("iEnableWizard=" + iEnableWizard);
                    if (iEnableWizard.equals("true")) {
                        startActivity(createIntent(McldActivityWizardAddDevPass.class)
                                .putExtra("sn", dev.sn)
                                .putExtra("fromdevlist", true)
                                .putExtra("state", getString(MResource.getStringIdByName(mContext, "mcs_hint_password_expired"))));
                    } else {
                        // Without the wizard, the host activity's DIALOG_ID_MOD_SUB_DEVICE dialog
                        // handles the expired password.
                        getActivity().showDialog(DIALOG_ID_MOD_SUB_DEVICE);
                    }
                } else {
                    showToast(getString(MResource.getStringIdByName(mContext, "mcs_password_expired")));
                }
            } else if ("Offline".equalsIgnoreCase(dev.status)) {
                // An offline device still opens its manage screen after the toast.
                showToast(getString(MResource.getStringIdByName(mContext, "mcs_device_offline")));
                startMipcaActivityManage(dev);
            } else if ("box".equalsIgnoreCase(dev.type)) {
                startActivity(createIntent(McldActivityBoxInfo.class)
                        .putExtra("SerialNumber", dev.sn));
            } else {
                startActivity(createIntent(McldActivityPlay.class)
                        .putExtra("SerialNumber", dev.sn));
            }

        }
    };
    /**
     * Guards init so the same instance does not register the receiver twice.
     */
    private boolean isMcldReceiverRegistered = false;
    private ProgressDialog mProgressDialog = null;

    /**
     * findView must run before displayDevlist, because displayDevlist reads the views it binds.
     * The force-refresh flag is reset because displayDevlist may refresh immediately.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = getActivity();
        mApp = (McldApp) mContext.getApplicationContext();
        mApp.mDevListForceRefresh = false;
        mBaseView = inflater.inflate(MResource.getLayoutIdByName(mContext, "activity_clouddevlist"), container, false);
        //初始化View
        findView();
        displayDevlist();

        return mBaseView;
    }

    /**
     * 初始化
     */
    private void init() {

        // Only the literal "true" sets the flag, and a missing resource counts as "false".
        mUnsupportWebset = "true".equals(MResource.getStringValueByName(getActivity(), "mcs_unspport_webset", "false"));
        // The inner GridView must be taken from the pull view before the adapter and listeners are
        // attached to it.
        mGridViewDev = mPullRefreshGridView.getRefreshableView();
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshAll();
            }

        });

        mDisplayMetrics = mApp.mDisplayMetrics;
        // The adapter shares mdevslist, messageMap and msnList with the app and this fragment
        // rather than owning its own copies.
        mIpcAdapter = new IpcAdapter(getActivity(), mApp.mdevslist, mApp.messageMap,
                mGridViewDev, mDisplayMetrics, mApp, msnList);
        mGridViewDev.setAdapter(mIpcAdapter);
        mGridViewDev.setOnItemClickListener(mItemClickListenerIpc);
        mGridViewDev.setOnItemLongClickListener(mItemLongClickListenerIpc);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(mApp.mBroadcastAction);
        // displayDevlist can run init twice on one instance, once from onCreateView and again on
        // first entry in onResume. This check stops a second registration, although the adapter is
        // still rebuilt.
        if (!isMcldReceiverRegistered) {
            mMcldReceiver = new McldReceiver(mApp.messageMap,
                    mApp.alarmDeviceCountsMap, mApp);
            mContext.registerReceiver(mMcldReceiver, intentFilter);
            isMcldReceiverRegistered = true;
            MLog.e("McldReceiverRegistered");
        }

    }

    /**
     * 初始化View
     */
    private void findView() {
        // Views are looked up by resource name through MResource. onResume calls this again to
        // rebind from mBaseView.
        mPullRefreshGridView = (PullToRefreshGridView) mBaseView.findViewById(MResource.getViewIdByName(mContext, "pull_refresh_grid"));
        mDevlistLayout = (FrameLayout) mBaseView.findViewById(MResource.getViewIdByName(mContext, "fl_layout"));
        mLayoutLogin = (LinearLayout) mBaseView.findViewById(MResource.getViewIdByName(mContext, "fm_default"));
        mBtnLoad = (Button) mBaseView.findViewById(MResource.getViewIdByName(mContext, "btn_login"));
    }

    /**
     * 未登录时显示登录布局，登录后加载Grid
     */
    public void displayDevlist() {
        if (!mApp.isLogin) {
            mLayoutLogin.setVisibility(LinearLayout.VISIBLE);
            mBtnLoad.setVisibility(View.VISIBLE);
            mBtnLoad.setOnClickListener(this);

            mPullRefreshGridView.setVisibility(View.GONE);
            // Unless the "manual" param is true, the login button is clicked in code, which runs
            // onClick and opens sign-in straight away.
            if (!(boolean) mApp.GetParam("manual")) {
                mBtnLoad.performClick();
            }
        } else {
            //登录成功
            mPullRefreshGridView.setVisibility(View.VISIBLE);
            mLayoutLogin.setVisibility(View.GONE);

            // init must come first: it sets mIpcAdapter, which the refresh reply needs to reach
            // the grid.
            init();
            refreshAll();
        }

    }


    /**
     * 刷新设备列表
     */
    public void refreshAll() {
        // The refresh is asynchronous: the context carries a null filter and the handler that will
        // receive the reply.
        msnList.clear();
        mcld_ctx_devs_refresh ctx_devs_refresh = new mcld_ctx_devs_refresh();
        ctx_devs_refresh.filter = null;
        ctx_devs_refresh.handler = mAgentRefreshHandler;
        mApp.mAgent.devs_refresh(ctx_devs_refresh);

    }


    /**
     * 进入单个设备Mipca
     *
     * @param dev 选中设备
     */
    private void startMipcaActivityManage(mcld_dev dev) {
        if (dev == null) {
            MLog.e("device is null");
        } else {
            // The web settings screen is used when sc_web is empty or contains "setting" or "all",
            // and the stored web_version_code is "2". Example: sc_web "all" with version "2" goes
            // to web, and sc_web "play" goes to the native screen.
            if ((TextUtils.isEmpty(AgentUtils.sc_web) || AgentUtils.sc_web.contains("setting") || AgentUtils.sc_web.contains("all"))
                    && "2".equals(SharedPrefsUtils.getParam(getActivity(), "web_version_code")
            )
                    ) {
                //进入webkit模式的主页面
                String key = "htmlName=";
                String html_url = "";

                // The page is chosen from the stored f_view value. Any value other than the four
                // listed leaves html_url without a page name.
                String f_view = (String) SharedPrefsUtils.getParam(getActivity(), "getserver_f_view");
                if ("list".equals(f_view) || "listgrid".equals(f_view)) {
                    html_url = key + "set_main_page.html";
                } else if ("grid".equals(f_view) || "gridlist".equals(f_view)) {
                    html_url = key + "set_new_main_page.html";
                }
                startActivity(createIntent(McldActivityManageWeb.class)
                                .putExtra("SerialNumber", dev.sn)
                                .putExtra("html_url", html_url)
                                .putExtra("isManage", true)
                                .putExtra("status", dev.status)
                );
            } else {
                startActivity(createIntent(McldActivityManage.class)
                                .putExtra("SerialNumber", dev.sn)
                                .putExtra("status", dev.status)

                );
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Example: tag "a" with message "ok" gives "a responds with: ok". When cancelled, the message
     * is replaced. Either way it is shown as good news.
     */
    public void onDialogDone(String tag, boolean cancelled, CharSequence message) {
        String s = tag + " responds with: " + message;
        if (cancelled) {
            s = tag + " was cancelled by the user";
        }
        showToast(true, s);
    }

    /**
     * The fragment itself is the login button's listener, so any view passed here opens sign-in
     * with dev=true.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), McldActivitySignIn.class);
        intent.putExtra("dev", true);
        startActivity(intent);
    }

    @Override
    public void onPopupWindowItemClick(int position) {

    }

    @Override
    public void positive(int id) {

    }

    @Override
    public void negative(int id) {

    }

    /**
     * setFlags replaces all flags with CLEAR_TOP. If the target activity is already in the task,
     * the activities above it are closed. This uses mContext, so it only works after onCreateView.
     */
    public Intent createIntent(Class<?> cls) {
        return new Intent().setClass(mContext, cls)
                .setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * 显示 Toast
     *
     * @param msg The message to be displayed.
     */
    public void showToast(String msg) {
        this.showToast(false, msg);
    }

    /**
     * @param isGoodMsg Is the message to display is good news
     * @param msg The message to be displayed.
     */
    public void showToast(boolean isGoodMsg, String msg) {
        // A null message is treated as empty, and no toast is shown for it.
        if (TextUtils.isEmpty(msg != null ? msg : "")) {
            return;
        }
        // mStyleVimtag starts false and this class never sets it, so messages take the plain Toast
        // branch below.
        if (mStyleVimtag) {
            // 特定样式
            // appMsg is static, so cancelling it here hides a message shown by any instance. Only
            // one is visible at a time.
            if (appMsg != null) {
                appMsg.cancel();
                appMsg = null;
            }
            // Colour is picked by message type: "alert_vt" for bad news and "wizard_vt" for good
            // news.
            int holoOrangeDark = MResource.getColorIdByNamecolor(mActivity, "alert_vt");
            if (isGoodMsg) {
                holoOrangeDark = MResource.getColorIdByNamecolor(mActivity, "wizard_vt");
            }
            appMsg = AppMsg.makeText(mActivity, msg,
                    new AppMsg.Style(LENGTH_SHORT, holoOrangeDark));
            appMsg.show();
        } else {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * 进入捕获扫描页面
     */
    public void addDevice(){
        // Opens the capture screen in add mode only when the wizard resource is "true", and
        // otherwise does nothing.
        String iEnableWizard = MResource.getStringValueByName(mContext, "mcs_enable_wizard", "false");
        if (iEnableWizard.equals("true")) {
            startActivity(createIntent(McldActivityCapture.class).putExtra("adddev",true));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        /**
         * 通知设备页面更新添加按钮的显示
         */
        EventBus.getDefault().post(new SubEvent(), "isShowDeviceTitleAddButton");

        if (mApp.isLogin) {
            // Resets "manual" so that a later displayDevlist while logged out opens sign-in
            // automatically again.
            mApp.SetParam("manual", false);
            findView();
            mBtnLoad.setVisibility(View.GONE);
            mLayoutLogin.setVisibility(View.GONE);
            mPullRefreshGridView.setVisibility(View.VISIBLE);

            // On first entry, displayDevlist runs the full init and refresh. Afterwards the list
            // is refreshed only when mDevListForceRefresh is set, while message counts are updated
            // on every resume.
            if(mApp.isEnterFirstTime){
                displayDevlist();
                mApp.isEnterFirstTime = false;
            }else {
                if (mApp.mDevListForceRefresh) {
                    refreshAll();
                    mApp.mDevListForceRefresh = false;
                }

                if (mIpcAdapter != null) {
                    mIpcAdapter.refreshNum(mApp.messageMap);
                }
            }
        } else {
            // Unlike displayDevlist, this logged-out path only shows the login button and never
            // clicks it.
            mPullRefreshGridView.setVisibility(View.GONE);
            mLayoutLogin.setVisibility(View.VISIBLE);
            mBtnLoad.setVisibility(View.VISIBLE);
            mBtnLoad.setOnClickListener(this);
        }
    }


    @Override
    public void onDestroy() {
        // The receiver is unregistered before super.onDestroy, while mContext still refers to the
        // activity.
        if (isMcldReceiverRegistered) {
            mUnRegisterReceiver();
        }
        super.onDestroy();
    }

    /**
     * 注销广播接收者
     */
    public void mUnRegisterReceiver() {
        //McldReceiver注销
        if (mMcldReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered in this context. It is only logged, and the fields are then left
            // unchanged.
            try {
                mContext.unregisterReceiver(mMcldReceiver);
                mMcldReceiver = null;
                isMcldReceiverRegistered = false;
                MLog.e("mMcldReceiver is unregistered");
            } catch (IllegalArgumentException e) {
                MLog.e("unregistered mMcldReceiver exception");
            }
        }
    }


}
