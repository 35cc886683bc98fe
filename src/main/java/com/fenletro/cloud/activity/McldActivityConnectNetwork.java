/*
 * Lets the user choose how the device whose serial arrives in the "sn" extra joins the network: by
 * Wi-Fi or by Ethernet. Either choice opens the next setup screen and passes along the "sn",
 * "pass" and "fromsiginin" extras. The Wi-Fi path runs only after getPhoneWifiInfo confirms that
 * the phone itself is on Wi-Fi. The close button leaves the flow for either the manage screen or
 * the sign-in screen, depending on the style flag and the caller.
 */
package com.fenletro.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;
import com.fenletro.cloud.McldActivitySignIn;
import com.fenletro.cloud.McldActivityWifiSmartCfgPass;
import com.fenletro.cloud.McldActivityWizardAddDevOffline;

public class McldActivityConnectNetwork extends McldActivity {

    private ImageButton buttonClose;
    private TextView mTextViewTitle;
    private View mBack;
    private View mConnectWifitv;
    private View mConnectEthernettv;
    private TextView mDeviceId;

    /**
     * Back only finishes this screen, returning to whatever activity lies below it in the task.
     */
    View.OnClickListener mBackListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Serial and password default to empty strings, so a missing extra is forwarded as an empty
     * string rather than null.
     */
    private String mSn = "";
    private String mPass = "";
    private String mFirmwareVersion;
    private mcld_dev mDev = null;
    private boolean mEnableSmartWifiCfg = true;
    private boolean mIsFromSiginin = false;
    private boolean mStyleVimtag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(this, "activity_wifi_ethernet_cfg"));
        Intent it = getIntent();
        // Fields are overwritten only when the extra is present, which keeps the empty-string
        // defaults otherwise.
        if(it.getStringExtra("sn") != null) {
            mSn = it.getStringExtra("sn");
            MLog.e("ConnectNetwork_mSn= " + mSn);
        }
        if(it.getStringExtra("pass") != null) {
            mPass = it.getStringExtra("pass");
        }
        mIsFromSiginin = it.getBooleanExtra("fromsiginin", false);
        MLog.e("ConnectNetwork_misFromSiginins= " + mIsFromSiginin);
        if(MResource.getStringValueByName(this, "mcs_style_vimtag", "false").equals("true")) mStyleVimtag = true;
        buttonClose = (ImageButton) findViewById(MResource.getViewIdByName(this, "button_close"));
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                // The sign-in screen is the target only when the style is not vimtag and the
                // screen was opened from sign-in; for example, with vimtag false and fromsiginin
                // true it goes to McldActivitySignIn, and every other combination goes to
                // FragmentManageActivity.
                if(mStyleVimtag || !mIsFromSiginin ){
                    intent.setClass(McldActivityConnectNetwork.this, FragmentManageActivity.class);
                }else {
                    intent.setClass(McldActivityConnectNetwork.this, McldActivitySignIn.class);
                }
                // With CLEAR_TOP, if the target is already in the task, the activities above it
                // are removed; finish also closes this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        mTextViewTitle = (TextView) findViewById(MResource.getViewIdByName(this, "textview_title"));
        mTextViewTitle.setText(MResource.getStringValueByName(this, "mcs_Networking_mode"));
        mConnectWifitv = findViewById(MResource.getViewIdByName(this, "select_wifi_cfg"));
        mConnectWifitv.setVisibility(View.VISIBLE);
        mDeviceId = (TextView) this.findViewById(MResource.getViewIdByName(this, "textview_devid"));
        // Keeps the layout's existing label text as a prefix and appends the serial after a colon.
        mDeviceId.setText(mDeviceId.getText() + ": " + mSn);
        mBack = findViewById(MResource.getViewIdByName(this, "button_back"));
        mBack.setOnClickListener(mBackListener);
        mConnectWifitv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // If the check fails, getPhoneWifiInfo has already shown a toast, and no screen
                // opens.
                if (getPhoneWifiInfo()) {
                    startActivity(new Intent(McldActivityConnectNetwork.this, McldActivityWifiSmartCfgPass.class).putExtra("sn", mSn).putExtra( "pass", mPass).putExtra("fromsiginin",mIsFromSiginin));
                }
            }
        });
        mConnectEthernettv = findViewById(MResource.getViewIdByName(this, "select_ethernet_cfg"));
        mConnectEthernettv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The Ethernet path also sets "networktype" to true for the wizard screen.
                startActivity(new Intent(McldActivityConnectNetwork.this, McldActivityWizardAddDevOffline.class).putExtra("sn", mSn).putExtra( "pass", mPass).putExtra("networktype", true).putExtra("fromsiginin",mIsFromSiginin));
            }
        });
    }

    /**
     * Returns true only when there is an active network that is connected and of TYPE_WIFI. With
     * no network or a disconnected one it shows the "err.network" message, and with another
     * connection type, such as mobile data, it shows "err.wifi.invalid"; both cases return false.
     */
    public boolean getPhoneWifiInfo() {
        boolean can = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connectivityManager.getActiveNetworkInfo();
        if (mWifi == null || !mWifi.isConnected()) {
            showToast(ErrorCode.getErrorInfo(this, "err.network"));
        } else {
            int iType = mWifi.getType();
            if (iType == ConnectivityManager.TYPE_WIFI) {
                can = true;
            } else {
                showToast(ErrorCode.getErrorInfo(this, "err.wifi.invalid"));
            }
        }
        return can;
    }

}
