package com.fenletro.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenletro.cloud.AgentUtils;
import com.fenletro.cloud.AppLogCollect;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.LoginInfo;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_add;
import com.fenletro.cloud.bean.mcld.mcld_ctx_log_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sign_in;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_add;
import com.fenletro.cloud.bean.mcld.mcld_ret_log_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_sign_in;
import com.fenletro.cloud.custom.qrcode.view.QRCodeEncoder;
import com.fenletro.cloud.custom.view.RippleLayout;
import com.fenletro.cloud.custom.view.WifiCfgSeekBar;
import com.fenletro.cloud.utils.AppUtils;
import com.fenletro.cloud.utils.AudioParam;
import com.fenletro.cloud.utils.AudioPlayer;
import com.fenletro.util.MEncrypt;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import com.fenletro.cloud.McldActivitySignIn;
import com.fenletro.cloud.McldActivityWizardAddDevOffline;
import com.fenletro.cloud.McldActivityWizardAddDevSn;

/**
 * Handles clicks and radio-group changes itself; the back button, the close button and the voice
 * checkbox use their own listeners set up in initFunction, initData and initView.
 */
public class McldActivityWifiCfg extends McldActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private ImageButton buttonClose;
    /**
     * Delay in milliseconds before the first cloud query of a round and between a reply that is
     * not final and the next query.
     */
    private final Integer QUERY_STATUS_INTERVAL = 1000;
    private LinearLayout time_layout;
    /**
     * wifi_cfg_btn is the button on the success panel; clicking it calls startSuccessIntent.
     */
    private View mBack, wifi_cfg_btn;
    private ImageView qrImgImageView;
    private TextView mTextViewTitle, wifi_s_text;
    TextView qrcode_prompt;
    private WifiCfgSeekBar mRoundProgressBar;
    /**
     * mDensity is pixels per second of countdown, used to slide the seconds label along with the
     * seek bar.
     */
    private double screenwidth, mDensity;
    private String mSn, mPass, gatewayIpS;
    String language;
    private String mWifiName, mWifiPassword;
    String[] lan = {"en", "zh", "tw", "ja", "ko", "de", "fr",
            "es", "pt", "it", "ar", "ru", "hu", "nl", "sk"};
    /**
     * The Timer runs on its own thread for the life of the activity; isTimerRun decides whether
     * its ticks count down, so it is volatile because the UI thread sets it and the Timer thread
     * reads it.
     */
    private Timer mSmartWifiCfgTimer;
    private volatile boolean isTimerRun = false;
    /**
     * Seconds left in the round, reset to maxProgress by startConfig and decremented by the Timer
     * task, both while holding the activity's lock.
     */
    private int progress;
    /**
     * Schedules mRunnableQueryDeviceStatus on the UI thread.
     */
    Handler mHandlerQuery = new Handler();
    View qrcode_layout, wifi_layout, voice_cfg_layout, wifi_or_qr_layout;
    /**
     * rerty_layout is the retry panel; a click on it restarts the round through startConfig.
     */
    View success_layout, rerty_layout, wifi_cfg_layout, success_buttom_layout, retry_buttom_layout;
    /**
     * Remembers the voice checkbox state while the QR tab is showing so it can be restored when
     * the Wi-Fi tab is chosen again.
     */
    boolean checkVi = true;
    /**
     * Makes startConfig start the voice loop directly only in its first run.
     */
    boolean fristPlay = true;
    int systemVolume;
    /**
     * Becomes true once a multicast reply names this serial; it is passed to showWiteStatus, so it
     * picks which row of dots animates, and it stays true for later rounds.
     */
    private boolean router_cfg = false;
    RadioButton dot1_router_to_server_cfg_radio_btn, dot2_router_to_server_cfg_radio_btn, dot3_router_to_server_cfg_radio_btn;
    RadioButton router_cfg_radio_btn;
    /**
     * Set by cfgSuccess; it blocks the back key and pins all dots of the current row on.
     */
    private boolean server_cfg = false;
    RadioGroup select_radiogroup;
    RadioButton dot1_device_to_router_cfg_radio_btn, dot2_device_to_router_cfg_radio_btn,
            dot3_device_to_router_cfg_radio_btn, qrcode_cfg_radio_btn;
    RadioButton server_cfg_radio_btn;
    Button qrcode_i_know_btn;
    Button network_cfg_btn;
    private RippleLayout ripplelayout;
    View qrcode_i_know_layout;
    CheckBox checkbox_voice;
    private String contentString;

    private String jsonParams = null;
    private String mServer = "";
    /**
     * Non-zero while a session from mwfc_create is open; every teardown path checks it, calls
     * mwfc_destroy and resets it to zero.
     */
    private int mMwfcCreateId = 0;
    /**
     * True after success, timeout or destroy; it ends the cloud query chain and makes tab changes
     * do nothing.
     */
    private boolean mIsStop = false;
    /**
     * While true, RequestLocalServerHandler keeps resending the multicast probe every 3 seconds.
     */
    private boolean isCallback = true;
    private int COUNT_SECOND = 5;
    private boolean mStyleVimtag = false;
    private boolean mIsFromSiginin = false;
    private boolean mSmartQr = false;
    private boolean mSmartVi = false;
    private boolean mSmartCfg = false;
    /**
     * Set only when the audio player prepares, and the voice controls are shown only while it is
     * true.
     */
    private boolean isReady = false;
    /**
     * Set to true on a null cloud result and to false on accounts.pass.invalid, just before
     * cfgSuccess runs.
     */
    private boolean isPwInvalid = true;
    /**
     * Loop flag for the voice playback thread; stop_voice clears it to end the loop.
     */
    private boolean voice_isplay = false;

    private AudioPlayer mAudioPlayer;
    private boolean isopen_tag = true;
    /**
     * Countdown length in seconds and the seek bar maximum; with one Timer tick per second a round
     * lasts 180 seconds.
     */
    private int maxProgress = 180;

    /**
     * Converts dp to pixels, adding 0.5 before truncating to round to the nearest pixel; for
     * example 110 dp at density 2.0 gives 220.5, which becomes 220.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on so the QR code, the sound and the countdown stay active while the
        // user waits.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(MResource.getLayoutIdByName(this, "activity_wifi_cfg"));
        language = AppUtils.getLanguage(this);
        // Must run first: initView uses mBackListener, the Timer sends to mHandlerUpdateProgress,
        // and the startConfig triggered from initView uses RequestLocalServerHandler and
        // mRunnableQueryDeviceStatus.
        initFunction();
        // Must run before initView, which reads the mode flags, and whose QR and sound builders
        // read the network name, password and serial.
        initData();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        mSn = intent.getStringExtra("sn");
        MLog.e("mSn:" + mSn);
        gatewayIpS = intent.getStringExtra("gateWay");
        mWifiName = intent.getStringExtra("wifiName");
        mWifiPassword = intent.getStringExtra("wifiPass");
        mIsFromSiginin = intent.getBooleanExtra("fromsiginin", false);
        // The three mode flags come from app-wide state, not from the intent, and decide which
        // panels appear in initView and startConfig.
        mSmartVi = mApp.mSmartVi;
        mSmartQr = mApp.mSmartQr;
        mSmartCfg = mApp.mSmartWifiCfg;

        MLog.e("add_Dev_wifiCfg--mSmartVi", String.valueOf(mSmartVi));
        MLog.e("add_Dev_wifiCfg--mSmartQr", String.valueOf(mSmartQr));
        MLog.e("add_Dev_wifiCfg--mSmartCfg", String.valueOf(mSmartCfg));


        // mPass is assigned only when the extra exists; otherwise it stays null and the sign-in
        // query and later intents carry null.
        if (intent.getStringExtra("pass") != null) {
            mPass = intent.getStringExtra("pass");
            MLog.e("WifiCfg_mPass received");
        }

        MLog.e("ConnectNetwork_misFromSiginins= " + mIsFromSiginin);

        // Built once and reused by every mwfc_create call, including those after a retry or a tab
        // switch.
        jsonParams = broadcastParams(mApp, mWifiName, mSn, language, mWifiPassword, gatewayIpS);
        MLog.e("jsonParamsWIFICfg1: sn=" + mSn);

        // The style flag only changes where the close button leads.
        if (MResource.getStringValueByName(this, "mcs_style_vimtag", "false").equals("true"))
            mStyleVimtag = true;

        buttonClose = (ImageButton) findViewById(MResource.getViewIdByName(this, "button_close"));
        // Close goes back to sign-in when this screen was opened from sign-in and the style flag
        // is off, otherwise to the main fragment screen; FLAG_ACTIVITY_CLEAR_TOP removes
        // activities above the target when it is already in the task.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (mStyleVimtag == false && mIsFromSiginin == true) { //如果从登录过来调了wifi配置界面则退出此界面回登录
                    intent.setClass(McldActivityWifiCfg.this, McldActivitySignIn.class);
                } else {
                    intent.setClass(McldActivityWifiCfg.this, FragmentManageActivity.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    private void initView() {
        screenwidth = getResources().getDisplayMetrics().widthPixels;
        // Leaves a 110 dp margin and spreads the rest over the 180 seconds; for example, on a 1080
        // px screen at density 3, 110 dp is 330 px, so mDensity is (1080 - 330) / 180 ≈ 4.17 px
        // and the full countdown puts the label 750 px from the left.
        mDensity = (screenwidth - dip2px(this, 110f)) / maxProgress;
        mTextViewTitle = (TextView) findViewById(MResource.getViewIdByName(this, "textview_title"));
        mTextViewTitle.setText(MResource.getStringValueByName(this, "mcs_wifi_intelligent_configuration"));

        qrImgImageView = (ImageView) findViewById(MResource.getViewIdByName(this, "code_imageView"));
        time_layout = (LinearLayout) findViewById(MResource.getViewIdByName(this, "time_layout"));
        qrcode_layout = findViewById(MResource.getViewIdByName(this, "qrcode_layout"));
        qrcode_prompt = (TextView) findViewById(MResource.getViewIdByName(this, "qrcode_prompt"));
        wifi_layout = findViewById(MResource.getViewIdByName(this, "wifi_layout"));
        voice_cfg_layout = findViewById(MResource.getViewIdByName(this, "voice_cfg_layout"));
        wifi_s_text = (TextView) findViewById(MResource.getViewIdByName(this, "wifi_s_text"));
        wifi_or_qr_layout = findViewById(MResource.getViewIdByName(this, "wifi_or_qr_layout"));
        success_layout = findViewById(MResource.getViewIdByName(this, "success_layout"));
        success_buttom_layout = findViewById(MResource.getViewIdByName(this, "success_buttom_layout"));
        rerty_layout = findViewById(MResource.getViewIdByName(this, "rerty_layout"));
        retry_buttom_layout = findViewById(MResource.getViewIdByName(this, "retry_buttom_layout"));
        wifi_cfg_layout = findViewById(MResource.getViewIdByName(this, "wifi_cfg_layout"));
        network_cfg_btn = (Button) findViewById(MResource.getViewIdByName(this, "network_cfg_btn"));

        select_radiogroup = (RadioGroup) findViewById(MResource.getViewIdByName(this, "select_radiogroup"));
        qrcode_cfg_radio_btn = (RadioButton) findViewById(MResource.getViewIdByName(this, "qrcode_cfg_radio_btn"));
        qrcode_i_know_layout = findViewById(MResource.getViewIdByName(this, "qrcode_i_know_layout"));
        qrcode_i_know_btn = (Button) findViewById(MResource.getViewIdByName(this, "qrcode_i_know_btn"));
        checkbox_voice = (CheckBox) findViewById(MResource.getViewIdByName(this, "checkbox_voice"));
        dot1_device_to_router_cfg_radio_btn = (RadioButton) findViewById(MResource.getViewIdByName(this, "dot1_device_to_router_cfg_radio_btn"));
        dot2_device_to_router_cfg_radio_btn = (RadioButton) findViewById(MResource.getViewIdByName(this, "dot2_device_to_router_cfg_radio_btn"));
        dot3_device_to_router_cfg_radio_btn = (RadioButton) findViewById(MResource.getViewIdByName(this, "dot3_device_to_router_cfg_radio_btn"));
        dot1_router_to_server_cfg_radio_btn = (RadioButton) findViewById(MResource.getViewIdByName(this, "dot1_router_to_server_cfg_radio_btn"));
        dot2_router_to_server_cfg_radio_btn = (RadioButton) findViewById(MResource.getViewIdByName(this, "dot2_router_to_server_cfg_radio_btn"));
        dot3_router_to_server_cfg_radio_btn = (RadioButton) findViewById(MResource.getViewIdByName(this, "dot3_router_to_server_cfg_radio_btn"));
        router_cfg_radio_btn = (RadioButton) findViewById(MResource.getViewIdByName(this, "router_cfg_radio_btn"));
        server_cfg_radio_btn = (RadioButton) findViewById(MResource.getViewIdByName(this, "server_cfg_radio_btn"));

        mRoundProgressBar = (WifiCfgSeekBar) findViewById(MResource.getViewIdByName(this, "horizontalProgressBar"));
        mRoundProgressBar.setMax(maxProgress);

        qrcode_i_know_btn.setOnClickListener(this);
        select_radiogroup.setOnCheckedChangeListener(this);
        rerty_layout.setOnClickListener(this);
        network_cfg_btn.setOnClickListener(this);
        wifi_cfg_layout.setVisibility(View.VISIBLE);
        qrcode_i_know_layout.setVisibility(View.GONE);
        // The Wi-Fi panel is shown only for smart configuration; with QR alone the QR panel is
        // shown directly, and with QR plus another mode the radio group lets the user switch.
        if (mSmartCfg) {
            wifi_layout.setVisibility(View.VISIBLE);
        } else {
            wifi_layout.setVisibility(View.GONE);
        }
        if (mSmartQr) {
            // The QR bitmap is built whenever QR mode is on, even when it first sits hidden behind
            // the Wi-Fi tab.
            codeAddWifi();
            if (!mSmartCfg && !mSmartVi) {
                qrcode_layout.setVisibility(View.VISIBLE);
            }
        }
        if (mSmartQr && (mSmartCfg || mSmartVi)) {
            select_radiogroup.setVisibility(View.VISIBLE);
            qrcode_cfg_radio_btn.setOnClickListener(this);
        } else
            select_radiogroup.setVisibility(View.GONE);

        if (mSmartVi) {
            voice_cfg_layout.setVisibility(View.VISIBLE);
            // Prepares the player now so isReady is known before startConfig decides whether to
            // show the voice controls.
            soundAddWifi();
            // Checking the box starts the playback loop and unchecking stops it; code that calls
            // setChecked elsewhere relies on this to start or stop the sound.
            checkbox_voice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        play_voice();
                    } else {
                        stop_voice();
                    }
                }
            });
        } else
            voice_cfg_layout.setVisibility(View.GONE);

        mBack = findViewById(MResource.getViewIdByName(this, "button_back"));
        mBack.setOnClickListener(mBackListener);

        wifi_cfg_btn = findViewById(MResource.getViewIdByName(this, "wifi_cfg_btn"));
        wifi_cfg_btn.setOnClickListener(this);

        // Ticks every 1000 ms from time 0 on the Timer thread; while counting it decrements
        // progress and sends the new value as the message's what field to the UI-thread handler,
        // which alone touches views.
        mSmartWifiCfgTimer = new Timer();
        mSmartWifiCfgTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (McldActivityWifiCfg.this) {
                    if (isTimerRun) {
                        mHandlerUpdateProgress.sendEmptyMessage(--progress);
                    }
                }
            }

        }, 0, 1000);

        // Moves the seconds label with the thumb; Android calls this for setProgress from code as
        // well as for drags, so each tick also moves the label.
        mRoundProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                MLog.e("progress", "progress");
                wifi_s_text.setVisibility(View.VISIBLE);
                int progress = seekBar.getProgress();
                LinearLayout.LayoutParams parames = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // For example, at 90 seconds with mDensity 4.17 the label sits about 375 px from
                // the left.
                parames.leftMargin = (int) (progress * mDensity);
                wifi_s_text.setLayoutParams(parames);
                wifi_s_text.setText(progress + "s");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

        });

        // Starts the first round through the same onClick path the retry panel uses.
        rerty_layout.performClick();
    }

    /**
     * Switching to the Wi-Fi tab opens a new broadcast session and brings back the voice loop if
     * the device has not been seen yet; switching to the QR tab closes the session and stops the
     * sound.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == select_radiogroup) {
            if (checkedId == MResource.getViewIdByName(this, "wifi_cfg_radio_btn")) {
                // Once a round has ended, tab changes do nothing until startConfig clears mIsStop.
                if (mIsStop) {
                    return;
                }
                qrcode_layout.setVisibility(View.GONE);
                wifi_layout.setVisibility(View.VISIBLE);
                wifi_s_text.setVisibility(View.VISIBLE);
                if (mSmartCfg) {
                    MLog.e("jsonParamsWIFICfg2: sn=" + mSn);
                    if (mSmartCfg) {
                        // Opens a new session from the same jsonParams and records its id so the
                        // QR tab and the teardown paths can close it.
                        mMwfcCreateId = mApp.mAgent.mMEncrypt.mwfc_create(jsonParams);
                    }
                    MLog.e("mMwfcCreateId=" + mMwfcCreateId);
                }
                // After the router stage, the prompt holds the server-connection text set by
                // mHandlerUpdateProgress, so it is left visible.
                if (!router_cfg)
                    qrcode_prompt.setVisibility(View.GONE);
                if (!router_cfg && mSmartVi && isReady) {
                    if (checkbox_voice != null) {
                        voice_cfg_layout.setVisibility(View.VISIBLE);
                        if (checkVi) {
                            // Restores the box only if it was checked before; setChecked(true)
                            // fires the listener, which calls play_voice.
                            checkbox_voice.setChecked(checkVi);
                        }
                    }
                }
            } else if (checkedId == MResource.getViewIdByName(this, "qrcode_cfg_radio_btn")) {
                if (mIsStop) {
                    return;
                }
                qrcode_layout.setVisibility(View.VISIBLE);
                wifi_layout.setVisibility(View.GONE);
                if (mMwfcCreateId != 0) {
                    mApp.mAgent.mMEncrypt.mwfc_destroy();
                    MLog.e("mwfc_destroy:" + mMwfcCreateId);
                    mMwfcCreateId = 0;
                }
                voice_cfg_layout.setVisibility(View.GONE);
                qrcode_prompt.setVisibility(View.VISIBLE);
                if (checkbox_voice != null) {
                    // The state is saved before unchecking, because unchecking fires the listener,
                    // which calls stop_voice.
                    checkVi = checkbox_voice.isChecked();
                    checkbox_voice.setChecked(false);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == network_cfg_btn) //有线配置
        {
            // Leaves for the wired setup wizard with the serial, password and source flags; this
            // screen stays in the back stack.
            startActivity(createIntent(McldActivityWizardAddDevOffline.class).putExtra("sn", mSn).putExtra("pass", mPass)
                    .putExtra("networktype", true).putExtra("fromsiginin", mIsFromSiginin).putExtra("mSmartQr", mSmartQr).putExtra("mSmartSn", mSmartVi));
        } else if (v == rerty_layout) {
            startConfig();
        } else if (v == wifi_cfg_btn) {
            startSuccessIntent();
        } else if (v == qrcode_cfg_radio_btn) {//处理i know 浮层的显示的一次性
            if (isopen_tag == true && mIsStop == false) {
                qrcode_i_know_layout.setVisibility(View.VISIBLE);
                isopen_tag = false;
            }
        } else if (v == qrcode_i_know_btn) {
            qrcode_i_know_layout.setVisibility(View.GONE);
        }

    }

    /**
     * Opened from sign-in, it returns to sign-in; otherwise it goes to the add-by-serial wizard
     * with fromwificfg set, clearing activities above the target.
     */
    public void startSuccessIntent() {
        Intent intent = new Intent();
        if (mIsFromSiginin) {
            intent.setClass(this, McldActivitySignIn.class);
        } else {
            intent.setClass(this, McldActivityWizardAddDevSn.class);
        }
        intent.putExtra("sn", mSn).putExtra("fromwificfg", true).putExtra("pass", mPass);
        MLog.e("startSuccessIntent-->", "sn:" + mSn);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Resets the panels for the active mode, restarts the countdown at maxProgress, clears
     * mIsStop, resumes counting, opens the broadcast session, sends the first multicast probe and
     * schedules the first cloud query one second later.
     */
    public void startConfig() {
        wifi_cfg_layout.setVisibility(View.VISIBLE);
        // A visible radio group means QR and another mode are both on, so the checked tab decides
        // which panel shows.
        if (select_radiogroup.getVisibility() == View.VISIBLE) {
            if (qrcode_cfg_radio_btn.isChecked()) {
                wifi_layout.setVisibility(View.GONE);
                qrcode_layout.setVisibility(View.VISIBLE);
                qrcode_prompt.setVisibility(View.VISIBLE);
                qrcode_prompt.setText(MResource.getStringValueByName(this, "mcs_qrcode_prompt_detail"));
            } else {
                wifi_layout.setVisibility(View.VISIBLE);
                wifi_s_text.setVisibility(View.VISIBLE);
                qrcode_layout.setVisibility(View.GONE);
                if (mSmartVi && isReady) {
                    if (checkbox_voice != null) {
                        voice_cfg_layout.setVisibility(View.VISIBLE);
                        qrcode_prompt.setVisibility(View.GONE);
                        // Checking the box already calls play_voice, which returns early while
                        // voice_isplay is set, so the explicit call below does not start a second
                        // loop.
                        checkbox_voice.setChecked(true);
                        if (fristPlay == true) {
                            play_voice();
                            fristPlay = false;
                        }
                    }
                }
            }
        } else {
            if (mSmartCfg || mSmartVi) {
                wifi_layout.setVisibility(View.VISIBLE);
                wifi_s_text.setVisibility(View.VISIBLE);
                if (mSmartVi && isReady) {
                    if (checkbox_voice != null) {
                        voice_cfg_layout.setVisibility(View.VISIBLE);
                        qrcode_prompt.setVisibility(View.GONE);
                        checkbox_voice.setChecked(true);
                        if (fristPlay == true) {
                            play_voice();
                            fristPlay = false;
                        }
                    }
                }
            } else if (mSmartQr) {
                qrcode_layout.setVisibility(View.VISIBLE);
                qrcode_prompt.setVisibility(View.VISIBLE);
                qrcode_prompt.setText(MResource.getStringValueByName(this, "mcs_qrcode_prompt_detail"));
            }
        }
        if (select_radiogroup.getVisibility() == View.VISIBLE) {
            select_radiogroup.setEnabled(true);
        }
        retry_buttom_layout.setVisibility(View.GONE);
        rerty_layout.setVisibility(View.GONE);
        success_layout.setVisibility(View.GONE);
        success_buttom_layout.setVisibility(View.GONE);

        // Reset under the same lock as the Timer task, so a tick cannot decrement between the
        // reset and its use below.
        synchronized (this) {
            progress = maxProgress;
        }
        mRoundProgressBar.setProgress(progress);
        LinearLayout.LayoutParams parames = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Places the label at the right end, matching the full countdown.
        parames.leftMargin = (int) (maxProgress * mDensity);
        wifi_s_text.setLayoutParams(parames);
        wifi_s_text.setText(progress + "s");

        mIsStop = false;
        isTimerRun = true;
        if (mSmartCfg) {
            MLog.e("jsonParamsWIFICfg2: sn=" + mSn);
            // Opens a session whenever smart configuration is on, even if the QR tab is checked.
            mMwfcCreateId = mApp.mAgent.mMEncrypt.mwfc_create(jsonParams);
        }
        // Sends the first probe now; the handler resends itself every 3 seconds while isCallback
        // is true.
        RequestLocalServerHandler.sendMessage(Message.obtain());
        MLog.e("mMwfcCreateId=" + mMwfcCreateId);
        // The runnable queries once; each reply handler posts it again unless the reply ends the
        // round.
        mHandlerQuery.postDelayed(mRunnableQueryDeviceStatus, QUERY_STATUS_INTERVAL);
        // On a retry after the device was already seen, it jumps straight to the router stage and
        // stops the probe.
        if (router_cfg) {
            Message message = Message.obtain();
            message.obj = "callback_sn_true";
            mHandlerUpdateProgress.sendMessage(message);
            isCallback = false;
        }
    }

    /**
     * Same rounding as dip2px: dp times density plus 0.5, truncated.
     */
    private int dptopx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }


    /**
     * Creates a player bound to the empty handler, loads it with the encoded sound and marks the
     * voice path ready only if prepare succeeds; a JSONException leaves the data source unset.
     */
    private void soundAddWifi() {
        mAudioPlayer = new AudioPlayer(handler);
        AudioParam audioParam = getAudioParam();
        mAudioPlayer.setAudioParam(audioParam);
        try {
            mAudioPlayer.setDataSource(getPCMData());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mAudioPlayer.prepare()) {
            isReady = true;
        }

    }

    /**
     * Starts at most one background loop: it does nothing while voice_isplay is set, and starts
     * only when the player reports isStop.
     */
    public void play_voice() {
        if (!voice_isplay) {
            if (mAudioPlayer == null) {
                soundAddWifi();
            }
            if (mAudioPlayer.isStop == true) {
                voice_isplay = true;
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // Calls play repeatedly until stop_voice clears voice_isplay; if the
                        // player is null it is rebuilt, and the loop ends if it is still null.
                        while (voice_isplay) {
                            if (mAudioPlayer == null) {
                                soundAddWifi();
                            }
                            if (mAudioPlayer == null) {
                                voice_isplay = false;
                                break;
                            }
                            mAudioPlayer.play();
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Clears the loop flag before stopping the track, so once the current play call returns the
     * loop exits instead of starting it again.
     */
    public void stop_voice() {
        voice_isplay = false;
        if (mAudioPlayer != null)
            mAudioPlayer.stopAudioTrack();
    }

    /**
     * The Wi-Fi broadcast's parameters. content is itself a string holding the network name,
     * serial, language and password. dst is the gateway address, and the remaining fields are
     * tuning values read from the developer options.
     */
    static String broadcastParams(Context context, String ssid, String sn, String language, String password, String gateway) {
        // These values are cast straight to Integer, so each developer option must be stored as an
        // Integer.
        int speed = (Integer) SharedPrefsUtils.getParam(context, "develop_option_wifi_config_speed");
        int magic_loop_segs = (Integer) SharedPrefsUtils.getParam(context, "develop_option_magic_loop_segs");
        int start_magic_counts = (Integer) SharedPrefsUtils.getParam(context, "develop_option_start_magic_counts");
        try {
            JSONObject content = new JSONObject();
            content.put("s", ssid);
            content.put("sn", sn);
            content.put("l", language);
            content.put("p", password);
            JSONObject params = new JSONObject();
            // content is stored as a string, not a nested object, so its quotes are escaped inside
            // the outer JSON.
            params.put("content", content.toString());
            params.put("dst", gateway);
            params.put("speed", speed);
            params.put("magic_loop_segs", magic_loop_segs);
            params.put("start_magic_counts", start_magic_counts);
            return params.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // A null return is passed on as jsonParams to mwfc_create.
            return null;
        }
    }

    /**
     * Builds the credential JSON, asks mfsk_create to encode it into a 300 KiB scratch buffer, and
     * copies the returned length into a new array; a negative length gives null.
     */
    public byte[] getPCMData() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("sn", mSn);
        jsonObj.put("s", mWifiName);
        jsonObj.put("l", language);
        jsonObj.put("p", mWifiPassword);
        String json = jsonObj.toString();
        String mVoids = "{}";
        // If either frequency is set, the options string is built by concatenation with unquoted
        // keys, for example high 4000, low 2000 and mode 1 give
        // {freqhigh:4000,freqlow:2000,trans_mode:1}; otherwise it stays {}.
        if (mApp.mVoiceHighFreq != 0 || mApp.mVoiceLowFreq != 0) {
            mVoids = "{freqhigh:" + mApp.mVoiceHighFreq + ",freqlow:" + mApp.mVoiceLowFreq + (mApp.mTransMode == 1 ? ",trans_mode:1" : "") + "}";
        }
        MLog.e("add_Dev_wifiCfg--json", "sn:" + mSn);
        MLog.e("add_Dev_wifiCfg--mVoids", mVoids);

        byte[] tempPCM = new byte[1024 * 300];
        byte[] allData = null;
        int pcmDataLen = mApp.mAgent.mMEncrypt.mfsk_create(mVoids, json, tempPCM);

        if (pcmDataLen < 0) {
            allData = null;
        } else {
            // the encoded sound is followed by zeroed padding
            allData = new byte[pcmDataLen + 1024 * 50];
            for (int i = 0; i < pcmDataLen; i++) {
                allData[i] = tempPCM[i];
            }
        }

        return allData;

    }

    /**
     * Writes the bytes to the path and always closes the stream; the File is assigned before
     * writing, so it is returned whether or not the write worked and is null only if creating it
     * failed.
     */
    public File createSoundWithBytes(byte[] angleWaveData, String filePath) {
        BufferedOutputStream bos = null;
        File file = null;
        try {
            file = new File(filePath);
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bos.write(angleWaveData);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * Fixed playback format handed to the player by soundAddWifi along with the bytes from
     * getPCMData.
     */
    public AudioParam getAudioParam() {
        AudioParam audioParam = new AudioParam();
        audioParam.mFrequency = 16000; // 采样频率
        audioParam.mChannel = 4;
        audioParam.mSampBit = 2; // 采样精度，1(8bit)；2(16bit)
        return audioParam;
    }

    /**
     * Encodes the network name, password, language and serial as JSON into a QR bitmap as wide as
     * the screen, and shows it in the image view on success.
     */
    private void codeAddWifi() {
        JSONObject mJsonObju = new JSONObject();
        JSONObject mJsonObjs = new JSONObject();
        try {
            mJsonObju.put("s", mWifiName);
            // The name goes through a temporary object and back out with optString, so a null
            // name, whose key put removes, comes back as an empty string; a null password just
            // leaves out the p key.
            String str = mJsonObju.optString("s");
            mJsonObjs.put("s", str);
            mJsonObjs.put("p", mWifiPassword);
            mJsonObjs.put("l", language);
            mJsonObjs.put("sn", mSn);

            contentString = mJsonObjs.toString();
            // JSONObject.toString gives at least {}, so the encoder is always called.
            if (!contentString.equals("")) {
                QRCodeEncoder.encodeQRCode(contentString, (getResources().getDisplayMetrics().widthPixels),
                        new QRCodeEncoder.Delegate() {

                            @Override
                            public void onEncodeQRCodeSuccess(Bitmap bmp) {
                                if (bmp != null) {
                                    qrImgImageView.setImageBitmap(bmp);
                                }
                            }

                            @Override
                            public void onEncodeQRCodeFailure() {
                                MLog.e("QRCodeEncoder", "create qrcode fail");
                            }
                        });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the round as a success: cancelling the Timer stops the countdown for good, because a
     * cancelled Timer cannot schedule again, and only the success panel stays visible.
     */
    private void cfgSuccess() {
        if (mSmartWifiCfgTimer != null) {
            mSmartWifiCfgTimer.cancel();
        }
        server_cfg = true;
        select_radiogroup.setVisibility(View.GONE);
        buttonClose.setVisibility(View.GONE);
        qrcode_prompt.setVisibility(View.GONE);
        voice_cfg_layout.setVisibility(View.GONE);
        wifi_cfg_layout.setVisibility(View.GONE);
        wifi_layout.setVisibility(View.GONE);
        qrcode_layout.setVisibility(View.GONE);
        rerty_layout.setVisibility(View.GONE);
        retry_buttom_layout.setVisibility(View.GONE);
        success_layout.setVisibility(View.VISIBLE);
        success_buttom_layout.setVisibility(View.VISIBLE);
        // Back and close are hidden and the back key is blocked, so the success button is the only
        // way forward.
        mBack.setVisibility(View.GONE);
        if (checkbox_voice != null) {
            // Unchecking fires the checkbox listener, which stops the sound loop.
            checkbox_voice.setChecked(false);
        }
        // Stops the query runnable the next time it fires.
        mIsStop = true;
    }

    /**
     * After success the back key is consumed, so the user must leave through the success button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (server_cfg) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Tears down in order: mIsStop first so a queued query does nothing, then the sound, the
     * broadcast session, queued queries, the Timer and the probe loop.
     */
    @Override
    public void onDestroy() {
        mIsStop = true;
        stop_voice();
        mAudioPlayer = null;
        if (mMwfcCreateId != 0) {
            mApp.mAgent.mMEncrypt.mwfc_destroy();
            MLog.e("mwfc_destroy:" + mMwfcCreateId);
            mMwfcCreateId = 0;
        }
        mHandlerQuery.removeCallbacks(mRunnableQueryDeviceStatus);
        if (mSmartWifiCfgTimer != null) {
            mSmartWifiCfgTimer.cancel();
            mSmartWifiCfgTimer.purge();
            mSmartWifiCfgTimer = null;
        }
        isCallback = false;
        if (RequestLocalServerHandler != null) {
            RequestLocalServerHandler.removeMessages(0);
        }
        // Clears the multicast callback on the index agent so replies no longer reach this
        // activity after it is gone.
        mApp.getLocalAgent("index").mMEncrypt.set_multicast_callback(null);
        super.onDestroy();
    }

    /**
     * These handlers, callbacks and listeners are created in initFunction and are null until it
     * runs.
     */
    Handler RequestLocalServerHandler;
    MEncrypt.Callback callback;
    View.OnClickListener mBackListener;
    Handler mHandlerUpdateProgress;
    Handler uploadLogHandler;
    Handler mAgentHandlerlogin;
    Handler mAgentHandlerDevAdd;
    Runnable mRunnableQueryDeviceStatus;
    Handler handler;

    /**
     * Builds the fixed probe header sent with each ProbeRequest; every value is a constant, so
     * each probe sends the same string, and null comes back only on a JSONException.
     */
    private String getMsg() {
        String mess = null;
        JSONObject mJsonObj = new JSONObject();
        try {
            mJsonObj.put("version", 0);
            mJsonObj.put("flag", 0);
            mJsonObj.put("age", 0);
            mJsonObj.put("size", 112);
            mJsonObj.put("check_sum", 0);
            mJsonObj.put("flag_ex", 0);
            mJsonObj.put("from", 0);
            mJsonObj.put("to", 0);
            mJsonObj.put("from_handle", 0);
            mJsonObj.put("to_handle", 0);
            mJsonObj.put("data_base_addr", 0);
            mJsonObj.put("type_magic", 0);
            mess = mJsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mess;
    }

    /**
     * A false first argument drives the first row of dots and true drives the second; callers pass
     * router_cfg, so the first row animates until the device is seen and the second row after
     * that.
     */
    public void showWiteStatus(boolean device_to_router, boolean isOn1, boolean isOn2, boolean isOn3) {
        if (!device_to_router) {
            dot1_device_to_router_cfg_radio_btn.setChecked(isOn1);
            dot2_device_to_router_cfg_radio_btn.setChecked(isOn2);
            dot3_device_to_router_cfg_radio_btn.setChecked(isOn3);
        } else {
            dot1_router_to_server_cfg_radio_btn.setChecked(isOn1);
            dot2_router_to_server_cfg_radio_btn.setChecked(isOn2);
            dot3_router_to_server_cfg_radio_btn.setChecked(isOn3);
        }
    }

    /**
     * 初始化function
     */
    private void initFunction() {
        // Each message re-registers the multicast callback, sends one probe and queues the next in
        // 3000 ms; every probe message has what 0, so removeMessages(0) cancels the next one.
        RequestLocalServerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (isCallback) {
                    mApp.getLocalAgent("index").mMEncrypt.set_multicast_callback(callback);
                    mApp.getLocalAgent("index").mMEncrypt.msg_send_multicast("ProbeRequest", getMsg());
                    RequestLocalServerHandler.sendEmptyMessageDelayed(0, 3000);
                }
            }
        };

        // Reads the serial from the name argument; on a match it hands off to the UI-thread
        // handler instead of touching views here, and ends the probe loop.
        callback = new MEncrypt.Callback() {
            @Override
            public int on_msg_multicast(String json, String name) {
                MLog.e("Json localDevlist in CallBack", name);
                String sn = null;
                try {
                    sn = new JSONObject(name).optString("sn");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                MLog.e("sn<-->mSn", sn + "<-->" + mSn);
                // A missing serial, for which optString gives an empty string, or a different
                // serial is ignored.
                if (sn != null && !"".equals(sn) && sn.equals(mSn)) {
                    Message message = Message.obtain();
                    message.obj = "callback_sn_true";
                    mHandlerUpdateProgress.sendMessage(message);
                    isCallback = false;
                }
                return 0;
            }
        };

        mBackListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        };

        // Handles three kinds of message: the marker string means the device was seen, a positive
        // what is a countdown tick, and anything else means the countdown reached zero; the marker
        // is checked first because its what is 0.
        mHandlerUpdateProgress = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int mProgress = msg.what;
                if ("callback_sn_true".equals(msg.obj)) {
                    // Fills all three dots of the first row before router_cfg flips, so later
                    // ticks animate the second row.
                    showWiteStatus(router_cfg, true, true, true);
                    router_cfg = true;
                    router_cfg_radio_btn.setChecked(true);
                    RequestLocalServerHandler.removeMessages(0);
                    if (mMwfcCreateId != 0) {
                        mApp.mAgent.mMEncrypt.mwfc_destroy();
                        MLog.e("mwfc_destroy:" + mMwfcCreateId);
                        mMwfcCreateId = 0;
                    }
                    if (checkbox_voice != null)
                        checkbox_voice.setChecked(false);
                    qrcode_prompt.setVisibility(View.VISIBLE);
                    qrcode_prompt.setText(MResource.getStringValueByName(McldActivityWifiCfg.this, "mcs_connect_server_prompt"));
                    voice_cfg_layout.setVisibility(View.GONE);
                } else if (mProgress > 0) {
                    wifi_s_text.setText(mProgress + "s");
                    mRoundProgressBar.setProgress(progress);
                    if (server_cfg) {
                        showWiteStatus(router_cfg, true, true, true);
                        server_cfg_radio_btn.setChecked(true);
                    } else {
                        // Makes the dots cycle every four seconds; for example 179 % 4 = 3 lights
                        // one dot, 178 two, 177 three and 176 none.
                        switch ((mProgress % 4)) {
                            case 0:
                                showWiteStatus(router_cfg, false, false, false);
                                break;
                            case 1:
                                showWiteStatus(router_cfg, true, true, true);
                                break;
                            case 2:
                                showWiteStatus(router_cfg, true, true, false);
                                break;
                            case 3:
                                showWiteStatus(router_cfg, true, false, false);
                                break;
                        }
                    }
                } else {
                    // Timeout: stops the probe and the countdown, marks the round stopped, closes
                    // the session, stops the sound and shows only the retry panel with the radio
                    // group disabled.
                    RequestLocalServerHandler.removeMessages(0);
                    isTimerRun = false;
                    mIsStop = true;
                    if (mMwfcCreateId != 0) {
                        mApp.mAgent.mMEncrypt.mwfc_destroy();
                        MLog.e("mwfc_destroy:" + mMwfcCreateId);
                        mMwfcCreateId = 0;
                    }
                    if (checkbox_voice != null) {
                        checkbox_voice.setChecked(false);
                    }
                    rerty_layout.setVisibility(View.VISIBLE);
                    retry_buttom_layout.setVisibility(View.VISIBLE);
                    if (select_radiogroup.getVisibility() == View.VISIBLE) {
                        select_radiogroup.setEnabled(false);
                    }
                    voice_cfg_layout.setVisibility(View.GONE);
                    wifi_cfg_layout.setVisibility(View.GONE);
                    wifi_layout.setVisibility(View.GONE);
                    qrcode_layout.setVisibility(View.GONE);
                    qrcode_prompt.setVisibility(View.GONE);
                    success_layout.setVisibility(View.GONE);
                    success_buttom_layout.setVisibility(View.GONE);
                }
            }
        };

        // Receives the log upload result, logs success when the result is empty, and clears the
        // saved login data either way.
        uploadLogHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mcld_ret_log_set ret = (mcld_ret_log_set) msg.obj;
                if (ret.result == null || "".equals(ret.result)) {
                    MLog.e("LOGUPLOAD", "McldActivityWifiCfg.java--LOG DATA UPLOAD RESULT_SUCCESS");
                }
                AppLogCollect.needSaveLogin = false;
                AppLogCollect.getInstance().loginInfo = null;//clear loginfo
            }
        };

        mAgentHandlerlogin = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mcld_ret_sign_in ret_sign_in = (mcld_ret_sign_in) msg.obj;
                MLog.e("login_result ", ret_sign_in.result);
                // When login logging is on, it records this sign-in result and uploads the login
                // log only if the server's log flag contains log_app_login or all.
                if (AppLogCollect.needSaveLogin && AppLogCollect.getInstance().loginInfo != null) {

                    AppLogCollect.getInstance().loginInfo.setResult(ret_sign_in.result);
                    AppLogCollect.getInstance().loginInfo.beginReq = ret_sign_in.start_time;
                    AppLogCollect.getInstance().loginInfo.finishReq = ret_sign_in.end_time;
                    AppLogCollect.getInstance().loginInfo.area = AgentUtils.sc_area;
                    if ((SharedPrefsUtils.getParam(getApplicationContext(), "getserver_f_log").toString().contains("log_app_login"))
                            || (SharedPrefsUtils.getParam(getApplicationContext(), "getserver_f_log").toString().contains("all"))) {
                        mcld_ctx_log_set ctx = new mcld_ctx_log_set();
                        ctx.group = "log.android." + SharedPrefsUtils.getParam(getApplicationContext(), "user").toString();
                        ctx.handler = uploadLogHandler;
                        ctx.datas = mApp.getLogString("login_log");
                        mApp.mAgent.log_set(ctx);
                    }
                }
                // A null result or accounts.pass.invalid ends the round as a success, differing
                // only in isPwInvalid; accounts.user.offline and every other result query again
                // after one second.
                if (ret_sign_in.result == null) {
                    isPwInvalid = true;
                    cfgSuccess();
                } else if ("accounts.user.offline".equals(ret_sign_in.result)) {
                    mHandlerQuery.postDelayed(mRunnableQueryDeviceStatus, QUERY_STATUS_INTERVAL);
                } else if ("accounts.pass.invalid".equals(ret_sign_in.result)) {
                    isPwInvalid = false;
                    cfgSuccess();
                } else {
                    mHandlerQuery.postDelayed(mRunnableQueryDeviceStatus, QUERY_STATUS_INTERVAL);
                }
            }
        };


        mAgentHandlerDevAdd = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A null result counts as success and forces a device list refresh;
                // accounts.pass.invalid also counts as success but without the refresh; any other
                // result queries again after one second.
                mcld_ret_dev_add ret_dev_add = (mcld_ret_dev_add) msg.obj;
                MLog.e("add_result ", ret_dev_add.result);
                if (ret_dev_add.result == null) {
                    isPwInvalid = true;
                    mApp.mDevListForceRefresh = true;
                    cfgSuccess();
                } else if (ret_dev_add.result.equals("accounts.pass.invalid")) {
                    isPwInvalid = false;
                    cfgSuccess();
                } else {
                    mHandlerQuery.postDelayed(mRunnableQueryDeviceStatus, QUERY_STATUS_INTERVAL);
                }
            }
        };


        // Sends one cloud query per run and does nothing once mIsStop is set; the reply handlers
        // decide whether to post it again.
        mRunnableQueryDeviceStatus = new Runnable() {
            @Override
            public void run() {
                if (mIsStop) {
                    MLog.e("mIsStop=" + mIsStop);
                } else {
                    MLog.e("mRunnableQueryDeviceStatus is runing");
                    if (mIsFromSiginin == true) {
                        //add login and upload data
                        AppLogCollect.needSaveLogin = true;
                        AppLogCollect.getInstance().setContext(getApplicationContext(), (String) SharedPrefsUtils.getParam(getApplicationContext(), "user")
                                , (String) SharedPrefsUtils.getParam(getApplicationContext(), "lid"), (String) SharedPrefsUtils.getParam(getApplicationContext(), "web_version"));
                        AppLogCollect.getInstance().loginInfo = new LoginInfo();
                        AppLogCollect.getInstance().loginInfo.src = "McldActivityWifiCfg.java";
                        AppLogCollect.getInstance().loginInfo.dst = "McldActivityWifiCfg.java";
                        AppLogCollect.getInstance().loginInfo.type = "auto";
                        AppLogCollect.getInstance().loginInfo.signalUrl = (String) mApp.GetParam("manual_server");
                        AppLogCollect.getInstance().loginInfo.signalOption = "manual";

                        // Signs in with the device serial as the user and mPass as the password
                        // against the manual_server value.
                        mcld_ctx_sign_in ctx_sign_in = new mcld_ctx_sign_in();
                        ctx_sign_in.user = mSn;
                        ctx_sign_in.passwd = mPass;
                        ctx_sign_in.srv = (String) mApp.GetParam("manual_server");
                        // Sets is_encrypted only when the app's isOtherPlay flag is on.
                        if (mApp.isOtherPlay) {
                            ctx_sign_in.is_encrypted = 1;
                        }
                        ctx_sign_in.handler = mAgentHandlerlogin;
                        MLog.e("Loging--->","wifi config");
                        mApp.mAgent.sign_in(ctx_sign_in);

                    } else {
                        // The add request sends the serial with a fixed password string instead of
                        // mPass.
                        String passMd5Des = "hack_pass_null";
                        mcld_ctx_dev_add ctx_dev_add = new mcld_ctx_dev_add();
                        ctx_dev_add.passwd = passMd5Des;
                        ctx_dev_add.sn = mSn;
                        ctx_dev_add.handler = mAgentHandlerDevAdd;
                        mApp.mAgent.dev_add(ctx_dev_add);
                    }
                }
            }
        };

        // Passed to the audio player in soundAddWifi; every message it receives is ignored.
        handler = new Handler() {

            @Override
            public void handleMessage(android.os.Message msg) {
            }
        };
    }


}
