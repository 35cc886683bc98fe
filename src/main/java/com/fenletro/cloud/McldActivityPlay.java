/*
 * Plays one camera's live stream, given by the "SerialNumber" extra, and hosts the camera's
 * controls around it. onCreate picks a layout from string-resource style flags and creates the
 * MediaEngine view with a key. Only if the key is accepted does it wire views, listeners and
 * receivers. Each onResume calls playVideo, which asks mApp.mAgent for a stream URL;
 * mAgentPlayHandler then opens a MediaEngine channel on it, starts a once-a-second speed poll and
 * queries recording state. Audio, push-to-talk, recording, drag-to-PTZ, pinch zoom, snapshot and
 * settings popups all send agent requests whose replies come back on Handlers. The channel ids
 * mChannelIdPlay, mChannelIdPub and mChannelIdLocalRecord are the shared state, and onPause and
 * onDestroy destroy those channels.
 */
package com.fenletro.cloud;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fenletro.cloud.UbixuanPopupWindow.OnUbxCamSettingsClickListener;
import com.fenletro.cloud.bean.McldLocalVideo;
import com.fenletro.cloud.custom.view.BatteryView;
import com.fenletro.cloud.custom.view.VerticalSeekBar;
import com.fenletro.media.MediaEngine;
import com.fenletro.media.MediaEngineEvent;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import com.fenletro.cloud.activity.McldActivityManage;
import com.fenletro.cloud.activity.McldActivityNetworkTab;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.*;

/**
 * Implements the seek bar callbacks only for the vertical volume bar of the mStyleVimtag layout;
 * onCreate registers this activity as that bar's listener and no other.
 */
public class McldActivityPlay extends McldActivity implements SeekBar.OnSeekBarChangeListener {

    private GestureDetector mGestureDetector = null;
    private BatteryView mBatteryView;
    private Button mButtonPushTalk = null,
    mButtonBack, mButtonShowSettings, audioDecButton, audiaoIncButton,
    mButtonVidioTop,
    mButtonUbxUp,
    mButtonUbxDown;
    private ImageView mImageViewSnapshot,
    mImageViewSetting_main,
    mImageViewUbxSetting,
    mImageViewMessage,
    mImageWifiQuality,
    mImageViewRecordStatus,
    mImageViewWifiStatus,
    mShopCarImageView;
    private TextView mPlaySpeedTextView,
    mSharpnessText,
    mSharpnessText2,
    mSharpnessText3,
    mSharpnessText4,
    mSharpnessCurrent,
    mPM25TextView,
    mRecordTimerText;
    private ImageButton mButtonSpray;
    private ToggleButton muteButton;
    /**
     * Static, so it is shared by every instance of this activity. SnapReceiver sets it to 1 when a
     * second click event arrives within 1000 uptime units of the first, and the delayed snapshot
     * thread passes it on as "click_times" and then resets it to 0.
     */
    public static int mClickTimes;
    /**
     * Uptime of the first click event in a pending click pair; 0 means no pair is open. The thread
     * started by SnapReceiver clears it after its 1500 ms wait.
     */
    int mLastUpTime;
    private mcld_dev mMcldDev;
    private UbixuanPopupWindow ubxPopupWindow;
    private McurisePopupWindow mcurisePopupWindow;

    /**
     * Left null when create() rejects the key; onResume, onPause and onDestroy test for null
     * before touching any channel.
     */
    private MediaEngine mMediaEngine = null;
    private boolean mSpeakerOn = false;
    private boolean mMicOn = false;
    private boolean mPushTalkOn = false;
    private boolean mRecordOn = false;
    /**
     * Set only in onDestroy, so a wifi status query already posted to mHandlerQuery does nothing
     * once the activity is gone.
     */
    private boolean mIsStop = false;
    private boolean mIsWifiConnected = false;
    /**
     * Set from the "mcs_enable_local_video" resource. When true, the record box also writes the
     * stream into a local .mp4 through a second channel; when false, recording depends on the
     * device SD card (mSdReady).
     */
    private boolean mEnableLocalVideo = false;

    private boolean iFullScreen;
    /**
     * "fit" in fullscreen mode, otherwise "center"; used as the picture position for the play
     * channel.
     */
    private String iPosition;
    private String iWifiStat = null;
    private String mSerialNumber = null;
    private String mFirmwareVersion;
    /**
     * Entry for mSerialNumber taken from mApp.mdevslist; it stays null until a devs_refresh reply
     * finds the device when the list did not contain it in onCreate.
     */
    private mcld_dev mDev;
    /**
     * Id of the live view channel; 0 means none is open, and channelCreate returning 0 or less
     * means creation failed.
     */
    private int mChannelIdPlay = 0;
    private boolean mPlayStopFlag = false;
    /**
     * True while the talk channel is being closed on purpose. The engine's close callback unchecks
     * the mic box only when this is false, i.e. when the channel dropped by itself.
     */
    private boolean mPubStopFlag = false;
    private int mChannelIdPub = 0;
    private int mAllTime = 0;
    /**
     * Copied from the record_get reply; 1 means the device's SD card is ready, which is the only
     * case in which SD recording may start.
     */
    private int mSdReady;
    /**
     * Device wifi quality, expected from 0 to 100 and mapped to one of five icons by
     * mWifiQualityView.
     */
    private int mQuality = 0;
    private boolean mEnableVideoTop = false;

    private Bitmap mThumbnail;
    private IntentFilter mIntentFilter;
    private String mSsid;
    private String mDate;
    private String mDuration;

    private LinearLayout mReLayoutSets,
    mLayoutSharpness,
    mLayoutSharpnessSet,
    mLayoutVoice,
    mLayoutVideoTimer;
    private CheckBox mCheckBoxSpeaker,
    mCheckBoxMic,
    mCheckBoxRecord,
    mCheckBoxSwitcher,
    mCheckBoxSwitherAnylook;
    /**
     * Created anew each time recording starts in the mStyleVimtag layout; it drives the
     * once-a-second mTicker that updates mRecordTimerText.
     */
    private Handler stepTimeHandler;
    private Runnable mTicker;

    /**
     * Main-thread handler for the menu show/hide, audio switch, push-talk and replay runnables;
     * mOnClickListener and the touch listeners cancel the pending menu hide through it.
     */
    final Handler mHandler = new Handler();
    private RelativeLayout mRelativeLayout,
    mRelativeLayoutMenu;

    private TableLayout mCamTableLayout;
    private LinearLayout mLayoutSetting,
    mPlaysurface,
    mMessage,
    msetLayoutAll,
    mSettings_main;

    /**
     * Style flags read from boolean-like string resources in onCreate; they choose which layout
     * and view ids are used and which widgets are shown.
     */
    private Boolean mStyleLux = false;
    private Boolean mStyleVimtag = false;
    private Boolean mStyleAnyLook = false;
    private Boolean mStyleOtherBoolean = false;

    private ImageView mImageviewSetting;
    private Timer mPlaySpeedTimer;

    /**
     * Initial music stream volume, read once in onCreate to place the volume bar.
     */
    private volatile int volume;
    /**
     * isScool is true while the user drags the volume bar, so mVoiceChangeReceiver does not move
     * the bar under the finger; isRecording tells the menu whether to show the record timer.
     */
    private volatile boolean isScool = false, isStop = false, isRecording = false;

    private FileUtils fileUtils;
    private LocalVideoUtils mLocalVideoUtils;
    /**
     * Local video storage: storageDirectory comes from FileUtils, and localDirectPath is the one
     * .mp4 path built from it in onCreate.
     */
    private String storageDirectory;
    private String mImageToken;
    private String mTokenString;
    private String localDirectPath;
    /**
     * Metadata of the local recording; its date and duration are filled in by the record checkbox
     * before LocalVideoUtils saves it.
     */
    McldLocalVideo localVideo = new McldLocalVideo();
    private ProgressBar mProgressBarSnopShot;

    private SnapReceiver mSnapReceiver;
    private MmqReceiver mMmqReceiver;
    /**
     * Runs mRunnableStopSpray 2000 ms after a spray starts; onDestroy removes any pending stop.
     */
    private Handler mStopSprayHandler = new Handler();
    /**
     * Only closes the progress dialog; the reply of the purify mode request is not read.
     */
    Handler mAgentUbxModeSetHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProgressDialog();
        }

    };
    /**
     * Only closes the progress dialog; the reply of the fan request is not read.
     */
    Handler mAgentUbxFanSetHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProgressDialog();
        }

    };
    /**
     * Bridges the cruise popup to setCurise and getCuriseinfo, so the popup's button events become
     * agent requests.
     */
    McurisePopupWindow.OnCurisePopupWindowClickListener mOnCurisePopupWindowClickListener = new McurisePopupWindow.OnCurisePopupWindowClickListener() {

        @Override
        public void onPopupWindowItemClick(int result, String type) {
            setCurise(result, type);
        }

        @Override
        public void onGetCuriseClick(List<Integer> points) {
            // The popup's list is emptied first so the indices from the reply are not appended to
            // a stale set.
            points.clear();
            getCuriseinfo(points);
        }


    };
    private int mChannelIdLocalRecord = 0;

    /**
     * Builds a context holding only the serial number and sends a spray_ctl request; the reply is
     * not handled.
     */
    OnClickListener mSprayOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            mcld_ctx ctx = new mcld_ctx();
            ctx.sn = mSerialNumber;
            mApp.mAgent.spray_ctl(ctx);

        }
    };
    /**
     * Handles the camera settings popup. onRatioClick restarts the stream so a new profile takes
     * effect, while cam settings are sent to the agent and answered on mAgentCamSetHandler or
     * mAgentCamResetHandler.
     */
    McurisePopupWindow.OnCamSettingsClickListener mOnCamSettingsClickListener = new McurisePopupWindow.OnCamSettingsClickListener() {

        @Override
        public void onRatioClick() {
            displayProgressDialog();
            mPlayStopFlag = true;
            // mChannelIdPlay keeps the destroyed id until mAgentPlayHandler assigns the new one
            // from the play reply.
            mMediaEngine.channelDestroy(mChannelIdPlay);
            //停止推流
            pushTalkDisable();
            playVideo();
        }

        @Override
        public void onCamSettingsClick(mcld_ctx_cam_set ctx_cam_set) {
            ctx_cam_set.sn = mSerialNumber;
            ctx_cam_set.handler = mAgentCamSetHandler;
            mApp.mAgent.cam_set(ctx_cam_set);
            // Mirrors the chosen day/night mode into ctx_cam_get_backup, the copy from which the
            // mStyleAnyLook switch takes the other image values.
            ctx_cam_get_backup.day_night = ctx_cam_set.day_night;
        }

        @Override
        public void onCloseClick() {
            mcurisePopupWindow.dismiss();
        }

        // A reset first shows the progress dialog; on success mAgentCamResetHandler reads the
        // settings again and refreshes the popup with them.
        @Override
        public void onCamResettingsClick(mcld_ctx_cam_set ctx_cam_set) {
            displayProgressDialog();
            ctx_cam_set.sn = mSerialNumber;
            ctx_cam_set.handler = mAgentCamResetHandler;
            mApp.mAgent.cam_set(ctx_cam_set);
        }
    };
    /**
     * Forwards the air purifier popup's choices to the agent, each with its own reply handler that
     * only closes the progress dialog.
     */
    OnUbxCamSettingsClickListener OnUbxSettingsClickListener = new OnUbxCamSettingsClickListener() {

        @Override
        public void onCancelClick() {

            ubxPopupWindow.dismiss();
        }

        @Override
        public void onPurifyModeClick(mcld_ctx_ubx_set ctx_ubx_set) {
            displayProgressDialog();
            ctx_ubx_set.sn = mSerialNumber;
            ctx_ubx_set.handler = mAgentUbxModeSetHandler;
            mApp.mAgent.ubx_purify_mode_set(ctx_ubx_set);
        }

        @Override
        public void onFanClick(mcld_ctx_ubx_set ctx_ubx_set) {
            displayProgressDialog();
            ctx_ubx_set.sn = mSerialNumber;
            ctx_ubx_set.handler = mAgentUbxFanSetHandler;
            mApp.mAgent.ubx_fan_set(ctx_ubx_set);
        }
    };
    /**
     * Reply to playVideo. On success it opens the play channel on the returned URL, schedules the
     * speed poll and asks for SD recording state; on failure it shows the mapped error text if
     * there is one.
     */
    Handler mAgentPlayHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProgressDialog();
            mcld_ret_play ret_play = (mcld_ret_play)msg.obj;
            // Kept so the local record channel can open a second channel on the same stream URL.
            mcld_ret_play_msg = ret_play;
            if (ret_play.result == null)
            {
                // Channel description in the engine's single-quoted object syntax. With iPosition
                // "fit", URL U, butter_time 500 and speaker on, it reads
                // {pic:{position:'fit'},src:[{url:'U'}],
                // dst:[{url:'data:/',thread:'istream'}],trans:[{flow_ctrl:'jitter',
                // thread:'istream'}],thread:'istream', jitter:{max:500}, speaker:{mute:0}};
                // speaker off gives mute:1.
                mChannelIdPlay = mMediaEngine.channelCreate((Context)McldActivityPlay.this, new StringBuilder("{pic:{position:'")
                        .append(iPosition).append("'}").append(",").append("src:[").append("{")
                        .append("url:'").append(ret_play.url).append("'")
                        .append("}")
                        .append("], dst:[{url:'data:/',thread:'istream'}],trans:[{flow_ctrl:'jitter', thread:'istream'}],")
                        .append("thread:'istream', jitter:{max:").append(((Integer)mApp.GetParam("butter_time")).intValue()).append("}")
                        .append(", speaker:{mute:").append((((Boolean)mApp.GetParam("speaker")).booleanValue())?0:1).append("}")
                        .append("}").toString());
                // On failure the toast is shown but the poll below is still scheduled; its task
                // cancels itself on the first tick because mChannelIdPlay is 0 or less.
                if (mChannelIdPlay <= 0)
                    showToast("play video failed, please check network");

                // mPlaySpeedTimer is null after onDestroy, so a late reply schedules nothing.
                if (mPlaySpeedTimer == null) {
                    MLog.e("mPlaySpeedTimer is null");
                } else {
                    // Every successful reply schedules another task on the same Timer, first after
                    // 20 ms and then every 1000 ms. A task ends itself once it sees mChannelIdPlay
                    // at 0 or below, as after onPause.
                    mPlaySpeedTimer.schedule(new TimerTask() {
                        // Byte count seen at the previous tick; each task keeps its own baseline
                        // starting from 0.
                        long mTotalBytes = 0;
                        private Message msg = null;
                        public void run() {
                            if (mChannelIdPlay <= 0)
                            {
                                this.cancel();
                                return;
                            }
                            MediaEngineEvent event = mMediaEngine.channelCtrl(mChannelIdPlay, "query", "{}");
                            if (event == null || event.data == null) return;
                            try {
                                JSONObject jsonEvent = new JSONObject(event.data);
                                long total_bytes = jsonEvent.optLong("total_bytes");
                                long is_p2p =   jsonEvent.optLong("p2ping");
                                long buffer_percent = jsonEvent.optLong("buffer_percent");
                                long is_buffering =   jsonEvent.optLong("buffering");
                                String unit;
                                // The two units differ only in letter case, which shows whether
                                // the stream currently runs peer-to-peer.
                                if (is_p2p > 0)
                                    unit = "kB";
                                else
                                    unit = "KB";
                                // If the byte count went backwards, the tick is skipped and
                                // mTotalBytes is left as it was.
                                if (total_bytes < mTotalBytes) return;
                                // Bytes since the last tick, one second earlier, over 1024.
                                // Example: 1,024,000 then 1,536,000 gives 512,000 / 1024 = 500,
                                // shown as "500KB".
                                long kbps = (total_bytes - mTotalBytes) / 1024;

                                msg = mSpeedHandler.obtainMessage();
                                // While buffering, the percent is put in front, e.g. "(45%)500KB";
                                // otherwise only the rate is shown.
                                msg.obj = new StringBuilder(is_buffering > 0 ? ("(" + buffer_percent + "%)") : "").append(kbps).append(unit).toString();
                                // The task runs on the Timer thread, so the text goes through
                                // mSpeedHandler to be set on the main thread.
                                mSpeedHandler.sendMessage(msg);
                                mTotalBytes = total_bytes;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 20, 1000);

                    // The SD record query is skipped when either disableAll or disableVideoRecord
                    // is "1", which leaves the record box in its current state.
                    if (!(mApp.settings.disableAll.equals("1") || mApp.settings.disableVideoRecord.equals("1")))
                    {
                        // query the sd card record status
                        mcld_ctx_record_get ctx_record_get = new mcld_ctx_record_get();
                        ctx_record_get.sn = mSerialNumber;
                        ctx_record_get.handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                mcld_ret_record_get ret_record_get = (mcld_ret_record_get) msg.obj;
                                // sd_ready is stored before the firmware check so SD recording can
                                // still be judged. full_time and the record box are touched only
                                // when the firmware has the RECORDING function, and the box is
                                // shown for local video or a ready SD card.
                                if (ret_record_get.result == null) {
                                    mSdReady = ret_record_get.sd_ready;
                                    if (!Utils.hasFunction(mFirmwareVersion, Utils.Function.RECORDING))
                                        return;
                                    mAllTime = ret_record_get.full_time;
                                    if (mEnableLocalVideo) {
                                        mCheckBoxRecord.setVisibility(View.VISIBLE);
                                    } else if (mSdReady == 1) {
                                        mCheckBoxRecord.setVisibility(View.VISIBLE);
                                    }
                                }

                            }
                        };
                        mApp.mAgent.record_get(ctx_record_get);
                    }
                }
            }
            else if (ErrorUtils.getError(McldActivityPlay.this, ret_play.result) != null)
                Toast.makeText(McldActivityPlay.this, ErrorUtils.getError(McldActivityPlay.this, ret_play.result), Toast.LENGTH_LONG).show();
        }

    };
    /**
     * Last play reply, set for failures as well; the local record checkbox reads its url, so a
     * play reply must have arrived before recording starts.
     */
    private mcld_ret_play mcld_ret_play_msg = null;
    /**
     * Restarts playback when run; onPause and onDestroy remove it from mHandler.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            playVideo();
        }
    };

    /**
     * Engine events come here. A "close" event is matched against the talk and play channel ids to
     * decide whether to uncheck the mic, schedule a replay or show a connection toast;
     * "license.invalid" only shows a toast. The return value is always 0.
     */
    MediaEngine.Callback mMediaEngineCallback = new MediaEngine.Callback(){
        public int onMediaEngineEvent(MediaEngineEvent evt) {
            if (evt.type.equals("close"))
            {
                String iChlName = "" + evt.chl.id;
                if (evt.chl.id == mChannelIdPub)
                {
                    iChlName = "pub";
                    if (!mPubStopFlag)
                    {
                        MLog.i("talk break");
                        // setChecked(false) fires mOnCheckedChangeListener, which hides the talk
                        // button and calls pushTalkDisable, so the closed channel id is cleared.
                        mCheckBoxMic.setChecked(false);
                        mCheckBoxMic.refreshDrawableState();
                    }
                }
                else if (evt.chl.id == mChannelIdPlay)
                {
                    iChlName = "play";
                    MLog.i("play break,to replay");
                    // Replay is delayed by 3000 ms through mFinishRunnable, which onPause and
                    // onDestroy cancel.
                    mHandler.postDelayed(mFinishRunnable, 3000);
                }else{
                    // Any other closed channel, such as the local record channel, only produces
                    // the interrupted-connection toast.
                    showToast(MResource.getStringValueByName(McldActivityPlay.this, "mcs_connection_is_interrupted"));
                }
                MLog.i("channel("+ iChlName +") destroy");
            }
            else if (evt.type.equals("license"))
            {
                if (evt.code.equals("license.invalid"))
                    showToast("Invalid mme license");
            }
            return 0;
        }

    };

    /**
     * Tears down the play and talk channels, then replays only if this serial number is found in
     * mApp.mdevslist with status "online". If the device is offline or missing, the stream stays
     * stopped and no message is shown.
     */
    Runnable mFinishRunnable = new Runnable() {

        @Override
        public void run() {

            if (mMediaEngine != null)
            {
                mMediaEngine.channelDestroy(mChannelIdPlay);
                mChannelIdPlay = 0;
                //停止推流
                pushTalkDisable();
            }
            //先判断在线不在线
            for (int i = 0; i < mApp.mdevslist.size(); i++) {
                if (mSerialNumber != null && mSerialNumber.equals(mApp.mdevslist.get(i).sn)) {
                    mcld_dev dev = mApp.mdevslist.get(i);
                    if (dev.status.equals("online")) {
                        //后播放视频
                        displayProgressDialog();
                        playVideo();
                        return;
                    }
                }
            }
        }
    };

    /**
     * Every callback returns false or does nothing, so this listener consumes no gesture.
     */
    GestureDetector.OnGestureListener mOnGestureListener = new OnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }
    };

    /**
     * Raw-pixel distance in both axes under which a finger release counts as a tap rather than a
     * drag.
     */
    static final int mMoveMin = 10;
    /**
     * One finger: a tap toggles the menus and a drag turns the camera by PTZ on release. Two
     * fingers: a pinch sets the render zoom. The zoom fields live across gestures, so a new pinch
     * starts from the last zoom.
     */
    OnTouchListener mOnTouchListenerLayout = new OnTouchListener() {

        private float mStartX = 0;
        private float mStartY = 0;
        private float mLastX = 0;
        private float mLastY = 0;
        // mScaleCurrent is the zoom now applied (1.0 to 4.0), mScaleInit the zoom at the start of
        // the current pinch, mDistInit the finger distance at that start and mDistPrev the
        // distance at the last applied step.
        float mScaleCurrent = 1.0f, mScaleInit = 1.0f, mDistInit = 0, mDistPrev = 0;
        boolean mIsZoomMove = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Reset on each new touch so a pinch measures from its own first two-finger move;
                // mScaleCurrent and mScaleInit are kept.
                mDistInit = 0;
                mDistPrev = 0;
                mIsZoomMove = false;
                mStartX = event.getRawX();
                mStartY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 2) {
                    mIsZoomMove = true;
                    float x = event.getX(0) - event.getX(1);
                    float y = event.getY(0) - event.getY(1);
                    float dist = (float) Math.sqrt(x * x + y * y);
                    // The first two-finger move only records the baseline distance.
                    if (mDistInit == 0) { mDistInit = dist; mDistPrev = dist; break; }
                    // Moves closer than 40 px to the start, or 20 px or less since the last
                    // applied step, are ignored, which keeps small finger jitter from sending zoom
                    // commands.
                    if (Math.abs(dist - mDistInit) < 40) break;
                    if (Math.abs(dist - mDistPrev) <= 20) break;
                    mDistPrev = dist;
                    // Example: mScaleInit 1.0 and mDistInit 200, a distance of 400 gives 2.0,
                    // while 900 gives 4.5, which is cut to 4.0 below.
                    float scaleRate = dist / mDistInit;
                    float scaleNew = mScaleInit * scaleRate;
                    // A pinch that starts zoomed in cannot go below 1.0; the two checks after this
                    // one keep every result between 1.0 and 4.0.
                    if (mScaleInit > 1.0f) {
                        if (scaleNew < 1.0f) scaleNew = 1.0f;
                    } else if (mScaleInit < 1.0f) {
                        if (scaleNew > 1.0f) scaleNew = 1.0f;
                    }
                    if (scaleNew > 4.0f)
                        scaleNew = 4.0f;
                    if (scaleNew < 1.0f)
                        scaleNew = 1.0f;
                    // render.zoom is sent only when the clamped value differs from the one
                    // applied.
                    if (scaleNew != mScaleCurrent) {
                        mScaleCurrent = scaleNew;
                        mMediaEngine.channelCtrl(mChannelIdPlay, "render.zoom", Float.toString(mScaleCurrent));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release that ends a pinch must not also be read as a tap or a drag.
                if (mIsZoomMove) break;

                mLastX = event.getRawX();
                mLastY = event.getRawY();

                if (Math.abs(mLastX - mStartX) < mMoveMin
                        && Math.abs(mLastY - mStartY) < mMoveMin) {
                    // A tap opens the menus when the menu bar is hidden and closes them when it is
                    // showing; mReLayoutSets is not opened in the mStyleLux layout.
                    if (mRelativeLayoutMenu.getVisibility() == View.GONE) {
                        //不是lux时，才显示设置
                        if(!mStyleLux){
                            mReLayoutSets.setVisibility(View.VISIBLE);

                            if(mStyleVimtag){
                                mLayoutSharpness.setVisibility(View.VISIBLE);
                                mLayoutVoice.setVisibility(View.VISIBLE);

                                if (isRecording)
                                {
                                    mLayoutVideoTimer.setVisibility(View.VISIBLE);
                                }
                            }
                        }


                        // The menu bar is not opened while either settings popup is on screen.
                        if ((mcurisePopupWindow == null || !mcurisePopupWindow.isShowing()) && (ubxPopupWindow == null || !ubxPopupWindow.isShowing())) {
                            mRelativeLayoutMenu.setVisibility(View.VISIBLE);
                        }
                    }else{
                        mRelativeLayoutMenu.setVisibility(View.GONE);
                        mReLayoutSets.setVisibility(View.GONE);
                        if(mStyleVimtag){
                            mLayoutSharpness.setVisibility(View.GONE);
                            mLayoutSharpnessSet.setVisibility(View.INVISIBLE);
                            mLayoutVoice.setVisibility(View.GONE);

                            mLayoutVideoTimer.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    // Drag: only the larger axis moves the camera. A horizontal drag is negated,
                    // so dragging left gives a positive x step.
                    float deltaX = mLastX - mStartX;
                    float deltaY = mLastY - mStartY;
                    int moveX = 0;
                    int moveY = 0;

                    if (Math.abs(deltaX) > Math.abs(deltaY))
                    {
                        moveX = -(int)(deltaX);
                    }else{
                        moveY = (int)(deltaY);
                    }

                    Integer viewWidth  = (Integer)mRelativeLayout.getWidth();
                    Integer viewHeight  = (Integer)mRelativeLayout.getHeight();
                    // moveX * 50 and viewWidth are both integers, so the x angle is a whole
                    // number; the y angle uses floating point. Example: a 400 px left drag on a
                    // 1080 px wide view gives 20000 / 1080 = 18, and stepX = (int)(3.11 * 18 /
                    // 1.0) = 55.
                    double angleX = (moveX * 50) / viewWidth;
                    double angleY = (moveY * 28.125) / viewHeight;

                    // Steps shrink with zoom: the same drag at zoom 2.0 gives (int)(55.98 / 2) =
                    // 27. For y, a 300 px drag on a 600 px view gives 14.0625 and stepY =
                    // (int)(1.6 * 14.0625) = 22.
                    int stepX = (int)((3.11 * angleX)/ mScaleCurrent);
                    int stepY = (int)((1.6 * angleY)/ mScaleCurrent);

                    ptzcontrol(stepX,stepY);
                }
                break;
            }

            // The mask matches the pointer-up action whatever pointer index is coded in the high
            // bits. When one finger lifts, the current zoom becomes the base for the next pinch.
            if ((event.getAction() & MotionEvent.ACTION_POINTER_UP) == MotionEvent.ACTION_POINTER_UP)
            {
                mScaleInit = mScaleCurrent;
                mDistInit = 0; mDistPrev = 0;
            }

            // Returning false lets the layout's own touch handling run; because onCreate makes the
            // layout long-clickable, it consumes the down event and this listener keeps getting
            // the moves and the release.
            return false;
        }
    };
    /**
     * Replies to z motor moves are not read.
     */
    Handler mAgentptzubxHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    };
    /**
     * Replies to PTZ moves are not read.
     */
    Handler mAgentptzHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    };
    /**
     * Any click here first cancels the pending menu auto-hide, so the menus stay open after using
     * a control.
     */
    OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            mHandler.removeCallbacks(mRunnableMenuHide);
            if (v == mButtonBack) {
                finish();
            }else if (v == mImageViewSnapshot) {
                getSnapshot();
            }else if (v == mImageViewWifiStatus) {
                // createIntent adds this camera's serial number to the wifi network screen.
                startActivity(createIntent(McldActivityNetworkTab.class).putExtra("interface", "wifi"));
            }

        }
    };

    /**
     * Reply to getSnapshot. It always hides the spinner; it opens the snapshot screen with the
     * returned token only when the request succeeded and mDev is known, and shows a failure toast
     * otherwise.
     */
    Handler mHandleSnapshotGet = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            mProgressBarSnopShot.setVisibility(View.GONE);
            mcld_ret_snapshot_get ret = (mcld_ret_snapshot_get) msg.obj;

            if(ret.result == null && mDev != null){
                Intent intent = new Intent(McldActivityPlay.this,McldActivitySnapshot.class);
                intent.putExtra("SerialNumber",mSerialNumber);
                intent.putExtra("img_token",ret.token);
                intent.putExtra("FileName","snapshot_latest");
                intent.putExtra("type", 1);
                intent.putExtra("spv",mDev.spv_version);
                intent.setClass(McldActivityPlay.this,McldActivitySnapshot.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                McldActivityPlay.this.startActivity(intent);
            }else{
                showToast(MResource.getStringValueByName(McldActivityPlay.this, "mcs_snapshot_failed"));
            }
        }
    };

    /**
     * Consumes every touch on the menu areas so they do not reach the video layout's listener
     * underneath, and cancels the pending auto-hide.
     */
    OnTouchListener mOnTouchListenerMenu = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            MLog.i("PushTalk touch action:" + event.getAction());

            mHandler.removeCallbacks(mRunnableMenuHide);
            return true;
        }
    };

    /**
     * Half-duplex talk. Press mutes the speaker and release mutes the mic; 600 ms later
     * mRunnableAudioSwitch unmutes the mic if the button is still held, or the speaker if it is
     * enabled.
     */
    private OnTouchListener mOnTouchListenerPushTalk = new OnTouchListener() {

        @SuppressWarnings("deprecation")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            MLog.i("PushTalk touch action:" + event.getAction());

            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                mPushTalkOn = true;
                mButtonPushTalk.setText(MResource.getStringIdByName(McldActivityPlay.this, "mcs_release_stop_talk"));
                mButtonPushTalk.setBackgroundColor(0x60000000);
                String jsonParams = "{value:1}";
                mMediaEngine.channelCtrl(mChannelIdPlay, "speaker.mute", jsonParams);
            }
            else if (event.getAction() == MotionEvent.ACTION_UP)
            {
                mPushTalkOn = false;
                mButtonPushTalk.setText(MResource.getStringIdByName(McldActivityPlay.this, "mcs_press_start_talk"));
                mButtonPushTalk.setBackgroundColor(0x20000000);
                String jsonParams = "{value:1}";
                mMediaEngine.channelCtrl(mChannelIdPub, "mic.mute", jsonParams);
            }
            else
            {
                // Moves and other actions are consumed without scheduling another audio switch.
                return true;
            }

            mHandler.postDelayed(mRunnableAudioSwitch, 600);

            return true;
        }
    };

    OnCheckedChangeListener mOnCheckedChangeListener = new OnCheckedChangeListener() {

        // One record context is reused for every change; its serial number and handler are set
        // again on each call.
        mcld_ctx_record ctx_record = new mcld_ctx_record();
        @Override
        public void onCheckedChanged(CompoundButton v, boolean isChecked) {
            mHandler.removeCallbacks(mRunnableMenuHide);
            ctx_record.sn = mSerialNumber;
            ctx_record.handler = mAgentRecordHandler;

            if (v == mCheckBoxSpeaker)
            {
                mSpeakerOn = isChecked;
                mApp.SetParam("speaker", Boolean.valueOf(mSpeakerOn));

                //***改变MME的音频选项***
                String jsonParams = new StringBuilder().append("{value:").append((mSpeakerOn)?0:1).append("}").toString();
                mMediaEngine.channelCtrl(mChannelIdPlay, "speaker.mute", jsonParams);
            }
            else if (v == mCheckBoxMic)
            {
                mMicOn = isChecked;

                if (mMicOn)
                {
                    // The talk channel opens 1000 ms later through mRunnablePushTalk; unchecking
                    // before then removes that post in pushTalkDisable.
                    mHandler.postDelayed(mRunnablePushTalk, 1000);
                    mButtonPushTalk.setVisibility(View.VISIBLE);
                }
                else
                {
                    mButtonPushTalk.setVisibility(View.INVISIBLE);
                    pushTalkDisable();
                }
            }
            else if (v == mCheckBoxRecord)
            {
                // Only the mStyleVimtag layout has the on-screen record timer; it runs from
                // startTime, which is set when recording begins.
                if (mStyleVimtag) {
                    if(isChecked){

                        isRecording = true;

                        mLayoutVideoTimer.setVisibility(View.VISIBLE);
                        mRecordTimerText.setText("00:00:00");

                        stepTimeHandler = new Handler();
                        startTime = System.currentTimeMillis();

                        mTicker=new Runnable(){

                            @Override
                            public void run() {
                                long timePast = System.currentTimeMillis() - startTime;
                                String content = showTimeCount(timePast);
                                mRecordTimerText.setText(content);
                                long now=SystemClock.uptimeMillis();
                                // Schedules the next tick at the next whole second of uptime, e.g.
                                // now 12345 ms gives 13000 ms, so the display changes on second
                                // boundaries.
                                long next=now + (1000-now%1000);
                                stepTimeHandler.postAtTime(mTicker, next);
                            }};
                        mTicker.run();
                    }else{

                        isRecording = false;

                        mLayoutVideoTimer.setVisibility(View.INVISIBLE);

                        stepTimeHandler.removeCallbacks(mTicker);
                    }
                }
                if (mEnableLocalVideo) {
                    if(isChecked){
                        // Second channel on the same stream URL that writes to localDirectPath.
                        // With butter_time 500 and speaker on, the tail reads
                        // delay:{buf:{min:500}}, speaker:true}.
                        String  jsonParams = new StringBuilder().append("{pic:{position:'fit'},src:[{url:'")
                                .append(mcld_ret_play_msg.url).append("'}], dst:[{url:'file://")
                                .append(localDirectPath).append("',thread:'istream'}], trans:[{flow_ctrl:'delay', thread:'istream'}],")
                                .append("thread:'istream', delay:{buf:{min:").append((Integer)mApp.GetParam("butter_time")).append("}}")
                                .append(", speaker:").append((Boolean)mApp.GetParam("speaker"))
                                .append("}").toString();
                        LocalRecordStartTime = System.currentTimeMillis();
                        // Start time in whole seconds, e.g. 1700000000123 ms is stored as
                        // "1700000000".
                        localVideo.date = String.valueOf(LocalRecordStartTime / 1000);
                        mChannelIdLocalRecord = mMediaEngine.channelCreate((Context)McldActivityPlay.this, jsonParams);

                        ctx_record.keep_time = "start";
                        mApp.mAgent.record(ctx_record);

                        mRecordOn = isChecked;
                    }else{
                        LocalRecordEndTime = System.currentTimeMillis();
                        // Duration in milliseconds as text, e.g. a start at 10,000 and an end at
                        // 75,500 gives "65500".
                        mDuration = String.valueOf(LocalRecordEndTime - LocalRecordStartTime);
                        localVideo.duration = mDuration;

                        mLocalVideoUtils.saveVedio(localVideo);
                        mLocalVideoUtils.savePictureToLocal(localVideo, mThumbnail);

                        // The local record channel is destroyed only if one was opened; the
                        // device's own recording is stopped below in either case.
                        if (mChannelIdLocalRecord != 0) {
                            mMediaEngine.channelDestroy(mChannelIdLocalRecord);
                            mChannelIdLocalRecord = 0;
                        }

                        ctx_record.keep_time = "stop";
                        mApp.mAgent.record(ctx_record);

                        mRecordOn = isChecked;
                    }
                } else {
                    // Without local video, recording needs a ready SD card; otherwise the box is
                    // unchecked again and a no-SD-card toast is shown.
                    if (mSdReady == 1) {
                        if(isChecked){
                            ctx_record.keep_time = "start";
                            mApp.mAgent.record(ctx_record);
                            mRecordOn = isChecked;
                        }else{
                            ctx_record.keep_time = "stop";
                            mApp.mAgent.record(ctx_record);
                            mRecordOn = isChecked;
                        }
                    } else {
                        mCheckBoxRecord.setChecked(false);
                        showToast(getString(MResource.getStringIdByName(McldActivityPlay.this, "mcs_no_sdcard")));
                    }
                }
            }else if (v == mCheckBoxSwitcher){
                if (isChecked) {
                    mcld_ctx_exsw_set ctx_exsw_set = new mcld_ctx_exsw_set();
                    ctx_exsw_set.enable = 1;
                    ctx_exsw_set.handler = new Handler();
                    ctx_exsw_set.sn = mSerialNumber;
                    mApp.mAgent.exsw_set(ctx_exsw_set);
                } else{
                    mcld_ctx_exsw_set ctx_exsw_set = new mcld_ctx_exsw_set();
                    ctx_exsw_set.enable = 0;
                    ctx_exsw_set.handler = new Handler();
                    ctx_exsw_set.sn = mSerialNumber;
                    mApp.mAgent.exsw_set(ctx_exsw_set);
                }
            }
        }
    };

    /**
     * Replies to record start and stop are not read.
     */
    Handler mAgentRecordHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    };

    /**
     * Hides the menu bar and the settings row; posted 5000 ms after onCreate.
     */
    final Runnable mRunnableMenuHide = new Runnable() {

        @Override
        public void run() {
            mRelativeLayoutMenu.setVisibility(View.GONE);
            mReLayoutSets.setVisibility(View.GONE);

            if(mStyleVimtag){
                mLayoutSharpness.setVisibility(View.GONE);
                mLayoutSharpnessSet.setVisibility(View.INVISIBLE);
                mLayoutVoice.setVisibility(View.GONE);
            }

            mHandler.removeCallbacks(mRunnableMenuHide);
        }
    };
    /**
     * Shows the menus once, 50 ms after onCreate; mReLayoutSets stays hidden in the mStyleLux
     * layout.
     */
    final Runnable mRunnableMenuShow = new Runnable() {

        @Override
        public void run() {
            if(!mStyleLux){
                mReLayoutSets.setVisibility(View.VISIBLE);
            }

            if(mStyleVimtag){
                mLayoutSharpness.setVisibility(View.VISIBLE);

                mLayoutVoice.setVisibility(View.VISIBLE);
            }

            mRelativeLayoutMenu.setVisibility(View.VISIBLE);
            mHandler.removeCallbacks(mRunnableMenuShow);
        }
    };

    /**
     * Second half of a push-talk press or release: it unmutes the mic while talking, or else the
     * speaker if it is enabled.
     */
    final Runnable mRunnableAudioSwitch = new Runnable() {

        @Override
        public void run() {
            if (mPushTalkOn)
            {
                String jsonParams = "{value:0}";
                mMediaEngine.channelCtrl(mChannelIdPub, "mic.mute", jsonParams);
            }
            else if (mSpeakerOn)
            {
                String jsonParams = "{value:0}";
                mMediaEngine.channelCtrl(mChannelIdPlay, "speaker.mute", jsonParams);
            }
            mHandler.removeCallbacks(mRunnableAudioSwitch);
        }
    };

    /**
     * Delayed entry to pushTalkEnable so the talk channel opens after the mic box is checked.
     */
    final Runnable mRunnablePushTalk = new Runnable() {

        @Override
        public void run() {
            pushTalkEnable();
        }
    };

    /**
     * Reply to pushTalkEnable. On success it opens a channel from the phone microphone to the
     * returned URL and mutes it at once, so audio is sent only while the talk button is held.
     */
    Handler mAgentPushTalkHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mcld_ret_pushtalk ret_pushtalk = (mcld_ret_pushtalk)msg.obj;

            if (ret_pushtalk.result == null)
            {
                mChannelIdPub = mMediaEngine.channelCreate((Context)McldActivityPlay.this, "{src:[{url:'mic://',type:'audio'}],dst:[{url:'"+ret_pushtalk.url+"'}]}");
                String jsonParams = "{value:1}";
                mMediaEngine.channelCtrl(mChannelIdPub, "mic.mute", jsonParams);
            }
            else
            {
                Toast.makeText(McldActivityPlay.this, ErrorUtils.getError(McldActivityPlay.this, ret_pushtalk.result), Toast.LENGTH_LONG).show();
            }
        }

    };

    /**
     * Reply to refreshFrontSetting and to a settings reset. It builds the cruise/settings popup
     * once and reuses it, calling initData on reuse, and marks it showing for onKeyDown.
     */
    Handler mAgentCamGetHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProgressDialog();
            mcld_ret_cam_get ret_cam_get = (mcld_ret_cam_get)msg.obj;
            if (ret_cam_get.result == null)
            {
                // In the mStyleAnyLook layout, the day/night switch is checked only for "night".
                if(mStyleAnyLook ){
                    if(ret_cam_get.day_night.equalsIgnoreCase("night")){
                        mCheckBoxSwitherAnylook.setChecked(true);
                    }else{
                        mCheckBoxSwitherAnylook.setChecked(false);
                    }
                }
                if (mcurisePopupWindow == null) {
                    mcurisePopupWindow = new McurisePopupWindow(McldActivityPlay.this,ret_cam_get,mSerialNumber,mFirmwareVersion);
                    mcurisePopupWindow.setBackgroundDrawable(null);
                    mcurisePopupWindow.setOnCamSettingsClickListener(mOnCamSettingsClickListener);
                    mcurisePopupWindow.setOnCurisePopupWindowClickListener(mOnCurisePopupWindowClickListener);
                    mcurisePopupWindow.showAtLocation(mRelativeLayout, Gravity.CENTER, 0, 0);

                } else {
                    mcurisePopupWindow.showAtLocation(mRelativeLayout, Gravity.CENTER, 0, 0);
                    mcurisePopupWindow.initData(ret_cam_get);
                }

                mcurisePopupWindow.mShowing = true;
            }
        }

    };

    /**
     * Reply to the mStyleAnyLook mode queries. "auto" and "day" both uncheck the switch, and the
     * whole reply is stored as ctx_cam_get_backup.
     */
    Handler mAgentCamModeGetHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProgressDialog();
            mcld_ret_cam_get ret_cam_mode_get = (mcld_ret_cam_get)msg.obj;
            if (ret_cam_mode_get.result == null)
            {
                String mode = ret_cam_mode_get.day_night;
                if(mode.equalsIgnoreCase("auto")){
                    // If the state changes, setChecked fires the switch listener, which sends a
                    // cam_set with that mode.
                    mCheckBoxSwitherAnylook.setChecked(false);
                }else if(mode.equalsIgnoreCase("day")){
                    mCheckBoxSwitherAnylook.setChecked(false);
                }else if(mode.equalsIgnoreCase("night")){
                    mCheckBoxSwitherAnylook.setChecked(true);
                }
                ctx_cam_get_backup = ret_cam_mode_get;
            }
        }

    };
    /**
     * The camera settings icon hides the menus and requests current settings through
     * refreshFrontSetting.
     */
    OnClickListener mSettingOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == mImageviewSetting) {
                refreshFrontSetting();
            }

        }
    };
    /**
     * Reply to a settings reset. On success it reads the settings again so the popup shows them;
     * only "permission.denied" is reported, and other errors close the dialog silently.
     */
    Handler mAgentCamResetHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProgressDialog();
            mcld_ret_cam_set ret_cam_set = (mcld_ret_cam_set)msg.obj;
            if (ret_cam_set.result == null)
            {
                mcld_ctx_cam_get ctx_cam_get = new mcld_ctx_cam_get();
                ctx_cam_get.sn = mSerialNumber;
                ctx_cam_get.handler = mAgentCamGetHandler;
                mApp.mAgent.cam_get(ctx_cam_get);

            }
            else if (ret_cam_set.result.equals("permission.denied"))
            {
                MLog.e("ret_cam_get:"+ ret_cam_set.result);
                Toast.makeText(McldActivityPlay.this, ErrorUtils.getError(McldActivityPlay.this, ret_cam_set.result), Toast.LENGTH_LONG).show();
            }
        }

    };

    /**
     * The mode and wind speed are replaced with the values stored per serial number in mApp before
     * the popup is built or refreshed, and before the result is checked.
     */
    Handler mAgentUbxGetHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mcld_ret_ubx_get ret_ubx_get = (mcld_ret_ubx_get)msg.obj;
            ret_ubx_get.mode = mApp.mPurifymode.get(mSerialNumber);
            ret_ubx_get.wind_speed = mApp.mWindSpeed.get(mSerialNumber);
            dismissProgressDialog();
            if (ret_ubx_get.result == null)
            {
                if (ubxPopupWindow == null) {
                    ubxPopupWindow = new UbixuanPopupWindow(McldActivityPlay.this,ret_ubx_get,mSerialNumber,mFirmwareVersion);
                    ubxPopupWindow.setBackgroundDrawable(null);
                    ubxPopupWindow.setOnUbxCamSettingsClickListener(OnUbxSettingsClickListener);
                    ubxPopupWindow.showAtLocation(mRelativeLayout, Gravity.CENTER, 0, 0);
                } else {
                    ubxPopupWindow.showAtLocation(mRelativeLayout, Gravity.CENTER, 0, 0);
                    ubxPopupWindow.initData(ret_ubx_get);
                }

                ubxPopupWindow.mShowing = true;
            }
        }

    };
    /**
     * Closes the menus and asks for the air purifier state; the popup appears in
     * mAgentUbxGetHandler.
     */
    OnClickListener mUbxSettingOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == mImageViewUbxSetting) {
                displayProgressDialog();
                mRelativeLayoutMenu.setVisibility(View.GONE);
                mReLayoutSets.setVisibility(View.GONE);
                if(mStyleVimtag){
                    mLayoutSharpness.setVisibility(View.GONE);
                    mLayoutSharpnessSet.setVisibility(View.INVISIBLE);
                    mLayoutVoice.setVisibility(View.GONE);
                }

                mcld_ctx_ubx_get ctx_ubx_get = new mcld_ctx_ubx_get();
                ctx_ubx_get.sn = mSerialNumber;
                ctx_ubx_get.handler = mAgentUbxGetHandler;
                mApp.mAgent.ubx_get(ctx_ubx_get);
            }
        }
    };

    /**
     * Toggles only the menu bar; mReLayoutSets is not changed.
     */
    OnClickListener onShowSettingsListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if(mRelativeLayoutMenu.getVisibility() == View.GONE){
                mRelativeLayoutMenu.setVisibility(View.VISIBLE);
            }else if(mRelativeLayoutMenu.getVisibility() == View.VISIBLE){
                mRelativeLayoutMenu.setVisibility(View.GONE);
            }

        }
    };
    /**
     * The up and down buttons move the z motor by +1 and -1.
     */
    OnClickListener onUbxZMotorSettingsListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == mButtonUbxUp) {
                ptzUbxControl(1);
            }else if (v == mButtonUbxDown) {
                ptzUbxControl(-1);
            }
        }
    };

    /**
     * Asks for confirmation, then turns the external switch on and posts mRunnableStopSpray to
     * turn it off 2000 ms later. The dialog window is drawn at alpha 0.6.
     */
    OnClickListener onSprayCtlListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            AlertDialog builderSpray = new AlertDialog.Builder(McldActivityPlay.this).setTitle(MResource.getStringValueByName(McldActivityPlay.this, "mcs_prompt"))
                    .setMessage(MResource.getStringValueByName(McldActivityPlay.this, "mcs_start_spray"))
                    .setPositiveButton(MResource.getStringValueByName(McldActivityPlay.this, "mcs_ok"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            MLog.e("Start spray!");
                            mcld_ctx_exsw_set ctx_exsw_set = new mcld_ctx_exsw_set();
                            ctx_exsw_set.enable = 1;
                            ctx_exsw_set.handler = new Handler();
                            ctx_exsw_set.sn = mSerialNumber;
                            mApp.mAgent.exsw_set(ctx_exsw_set);
                            mStopSprayHandler.postDelayed(mRunnableStopSpray, 2000);
                        }
                    })
                    .setNegativeButton(MResource.getStringValueByName(McldActivityPlay.this, "mcs_action_cancel"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();

            Window window = builderSpray.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = 0.6f;// 透明度信息
            window.setAttributes(lp);

            builderSpray.show();
        }
    };
    /**
     * With method "pv", the manage screen gets the intent's serial number and firmware and this
     * activity finishes. Otherwise it uses mDev and stays under the new screen in the mStyleLux
     * and mStyleVimtag layouts; nothing happens while mDev is null.
     */
    OnClickListener mSettingMainOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if(v == mSettings_main){
                if (mApp.settings.method != null && mApp.settings.method.equals("pv")) {
                    Intent intents = new Intent(McldActivityPlay.this, McldActivityManage.class);
                    intents.putExtra("SerialNumber",mSerialNumber).putExtra("FirmwareVersion",mFirmwareVersion);

                    intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intents);
                    McldActivityPlay.this.finish();
                } else if (mDev != null) {
                    Intent intents = new Intent(McldActivityPlay.this, McldActivityManage.class);
                    intents.putExtra("SerialNumber",mDev.sn).putExtra("FirmwareVersion",mDev.ver);
                    intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intents);
                    if(!mStyleLux && !mStyleVimtag)
                        McldActivityPlay.this.finish();
                }
            }
        }
    };

    /**
     * Same split as the settings button; the playback screen is chosen by mDev.spv_version, where
     * "1" picks McldActivityNewPlayBack1.
     */
    OnClickListener mMessageOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if(v == mMessage){
                if (mApp.settings.method != null && mApp.settings.method.equals("pv")) {
                    Intent intents = new Intent(McldActivityPlay.this, McldActivityTabVideo.class);
                    intents.putExtra("SerialNumber",mSerialNumber).putExtra("FirmwareVersion",mFirmwareVersion);
                    intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intents);
                    McldActivityPlay.this.finish();
                } else if (mDev != null) {
                    Intent intents;
                    if (mDev.spv_version != null && mDev.spv_version.equals("1"))
                        intents = new Intent(McldActivityPlay.this, McldActivityNewPlayBack1.class);
                    else
                        intents = new Intent(McldActivityPlay.this, McldActivityTabVideo.class);

                    intents.putExtra("SerialNumber",mDev.sn).putExtra("FirmwareVersion",mDev.ver);
                    intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intents);
                    if(!mStyleLux && !mStyleVimtag)
                        McldActivityPlay.this.finish();
                }
            }
        }
    };
    /**
     * Last known camera settings. The mStyleAnyLook switch copies brightness, contrast and the
     * other image values from it so that a day/night change sends the rest unchanged.
     */
    private mcld_ret_cam_get ctx_cam_get_backup = new mcld_ret_cam_get();
    /**
     * Reply to cam_set. Only in the mStyleAnyLook layout does it read the mode again so the switch
     * matches the device.
     */
    Handler mAgentCamSetHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mStyleAnyLook) {

                mcld_ctx_cam_get ctx_cam_get = new mcld_ctx_cam_get();
                ctx_cam_get.sn = mSerialNumber;
                ctx_cam_get.handler = mAgentCamModeGetHandler;
                mApp.mAgent.cam_get(ctx_cam_get);
            }
        }

    };

    /**
     * Turns the external switch off; the reply handler is empty.
     */
    final Runnable mRunnableStopSpray = new Runnable() {

        @Override
        public void run() {
            MLog.e("Stop spray!");
            mcld_ctx_exsw_set ctx_exsw_set = new mcld_ctx_exsw_set();
            ctx_exsw_set.enable = 0;
            ctx_exsw_set.handler = new Handler();
            ctx_exsw_set.sn = mSerialNumber;
            mApp.mAgent.exsw_set(ctx_exsw_set);

        }
    };
    /**
     * Delay in milliseconds, 60 seconds, between device wifi status queries.
     */
    private final int QUERY_STATUS_INTERVAL = 60000;
    Handler mHandlerQuery = new Handler();

    // send cmd to get device wifi status
    private mcld_cls_wifi mWifiInfo = new mcld_cls_wifi();
    /**
     * Asks the device for its network state with force_scan "yes"; the reply comes to
     * mAgentNetGetHandler.
     */
    final Runnable mRunnableQueryDeviceWifiStatus = new Runnable() {
        @Override
        public void run() {
            if (!mIsStop) {
                mcld_ctx_net_get ctx_net_get = new mcld_ctx_net_get();
                ctx_net_get.sn = mSerialNumber;
                ctx_net_get.handler = mAgentNetGetHandler;
                ctx_net_get.force_scan = "yes";
                mApp.mAgent.net_get(ctx_net_get);
            }

        }
    };
    /**
     * Uses the last network whose token is "ra0" and takes the quality of a wifi entry with
     * connect 1. The next query is posted only after a successful reply that contains such a
     * network, so an error or a missing "ra0" ends the polling.
     */
    Handler mAgentNetGetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissProgressDialog();
            mcld_ret_net_get ret_net_get = (mcld_ret_net_get) msg.obj;
            if (ret_net_get.result == null) {
                mcld_cls_network network = null;
                for (int i = 0; ret_net_get.networks != null && i < ret_net_get.networks.length; i++) {
                    if (ret_net_get.networks[i].token.equals("ra0")) {
                        network = ret_net_get.networks[i];
                    }
                }

                if (network != null) {
                    if (network.wifi != null) {

                        for (mcld_cls_wifi wifi : network.wifi) {
                            if (wifi.connect == 1) {
                                mIsWifiConnected = true;
                                mQuality = wifi.quality;
                            }
                        }
                        //if iswificonnected is false, quality also be 0
                        if (!mIsWifiConnected) {
                            mQuality = 0;
                        }
                    } else {
                        mQuality = 0;
                    }
                    mWifiQualityView(mQuality);

                    mHandlerQuery.postDelayed(mRunnableQueryDeviceWifiStatus, QUERY_STATUS_INTERVAL);
                }
            } else {
                showErrFromSdk(ret_net_get.result);
            }
        }
    };

    /**
     * Runs once per speed tick and also refreshes PM2.5, battery level and the air purifier
     * controls from mApp's per-serial maps.
     */
    Handler mSpeedHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                mPlaySpeedTextView.setText(msg.obj.toString());
                if (mApp.mPM25Map.get(mSerialNumber) != null && mApp.mPM25Map.get(mSerialNumber) != "") {
                    mPM25TextView.setText("pm2.5: " + mApp.mPM25Map.get(mSerialNumber));
                }
                // refresh battery level
                if (mApp.mBatteryPercent.get(mSerialNumber) != null) {
                    // The stored percent is text, parsed with Float.parseFloat.
                    mBatteryView.setBatteryPercent(Float.parseFloat(mApp.mBatteryPercent.get(mSerialNumber)));
                    mBatteryView.setVisibility(View.VISIBLE);
                }
                // The air purifier controls appear when either mDev or mApp's per-serial map marks
                // the device with "1".
                if ((mDev != null && "1".equals(mDev.isUbxCam)) ||
                        (mApp.mIsUbxCam.get(mSerialNumber) != null && mApp.mIsUbxCam.get(mSerialNumber).equals("1"))) {
                    mImageViewUbxSetting.setVisibility(View.VISIBLE);
                    mButtonUbxUp.setVisibility(View.VISIBLE);
                    mButtonUbxDown.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Reply to the devs_refresh sent from onCreate. It empties the shared mApp.mdevslist before
     * looking at the result, refills it from the agent on success, and picks mDev for this serial
     * number.
     */
    Handler mAgentRefreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProgressDialog();
            mApp.mdevslist.clear();
            mcld_ret_devs_refresh ret = (mcld_ret_devs_refresh) msg.obj;
            if (ret.result == null) {
                int counts = mApp.mAgent.mDevs.get_dev_counts();
                MLog.e("count_devs=" + counts);
                if (counts != 0) {
                    for (int i = 0; i < counts; i++) {
                        mApp.mdevslist.add(mApp.mAgent.mDevs.get_dev_by_index(i));
                    }
                    for (int i = 0; i < mApp.mdevslist.size(); i++) {
                        if (mApp.mdevslist.get(i).sn.equals(mSerialNumber)) {
                            mDev = mApp.mdevslist.get(i);
                            if (mFirmwareVersion == null) {
                                mFirmwareVersion = mDev.ver;
                            }
                            break;
                        }
                    }
                    MLog.e("play_mDev:" + String.valueOf(mDev));
                }
            }
        }
    };

    private AudioManager audioManager;
    private long startTime;
    /**
     * Last volume bar position, applied to the music stream only when the drag ends.
     */
    private volatile int mVerticalSeekBarProgress = 0;
    private VerticalSeekBar verticalSeekBar = null;
    /**
     * Maximum music stream volume, copied from AudioManager in onCreate.
     */
    int mVoiceNumCount = 0;

    /**
     * Cruise points from the last reply; the list points is the one getCuriseinfo was given, which
     * setCurise then adds to and removes from.
     */
    private mcld_cls_curise_point[] cls_curise_points;
    List<Integer> points = new ArrayList<Integer>();

    /**
     * Fills len characters from Constants.ch, six bits of a random int per character. len % 5
     * characters come from one int and then len / 5 groups of five from fresh ints; e.g. 12 gives
     * 2 + 5 + 5. Indices range from 0 to 63, so the table needs at least 64 entries. 0 returns ""
     * and a negative length throws IllegalArgumentException.
     */
    public static synchronized String createRandomString(int len) {
        if (len > 0) {
            int index = 0;
            char[] temp = new char[len];
            int val = random.nextInt();
            for (int i = 0; i < len % 5; ++i, val >>= 6)
                temp[index++] = Constants.ch[val&0x3f];
            for (int i = 0; i < len / 5; ++i) {
                val = random.nextInt();
                for (int j = 0; j < 5; ++j, val >>= 6)
                    temp[index++] = Constants.ch[val&0x3f];
            }

            return new String(temp, 0, len);
        }
        if (len == 0)
            return "";

        throw new IllegalArgumentException();
    }

    /**
     * Shared by all calls; createRandomString is synchronized on the class.
     */
    private static Random random = new Random();

    /**
     * Builds the screen. The mStyleVimtag flag must be known before setContentView because it
     * picks the layout; everything after a rejected key is skipped.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if(MResource.getStringValueByName(this,"mcs_style_vimtag", "false").equals("true")){
            mStyleVimtag = true;
        }
        if(!mStyleVimtag)
            setContentView(MResource.getLayoutIdByName(this, "activity_play"));
        else{
            // vimtag ui
            setContentView(MResource.getLayoutIdByName(this, "activity_play_vimtag"));

            // Views that only the mStyleVimtag layout has; in other layouts these fields stay
            // null.
            mLayoutSharpness = (LinearLayout)findViewById(MResource.getViewIdByName(this, "layout_sharpness"));
            mLayoutSharpness.setOnTouchListener(mOnTouchListenerMenu);

            mLayoutSharpnessSet = (LinearLayout)findViewById(MResource.getViewIdByName(this, "layout_sharpness2"));
            mSharpnessCurrent = (TextView)findViewById(MResource.getViewIdByName(this, "sharpness_current"));
            mSharpnessCurrent.setOnClickListener(new OnClickListener(){

                @Override
                public void onClick(View v) {
                    // The current-quality label opens and closes the list of other quality
                    // choices.
                    if(mLayoutSharpnessSet.getVisibility() == View.VISIBLE)
                        mLayoutSharpnessSet.setVisibility(View.INVISIBLE);
                    else
                        mLayoutSharpnessSet.setVisibility(View.VISIBLE);
                }
            });

            mSharpnessText = (TextView)findViewById(MResource.getViewIdByName(this, "txt_sharpness"));
            mSharpnessText2 = (TextView)findViewById(MResource.getViewIdByName(this, "txt_sharpness2"));
            mSharpnessText3 = (TextView)findViewById(MResource.getViewIdByName(this, "txt_sharpness3"));
            mSharpnessText4 = (TextView)findViewById(MResource.getViewIdByName(this, "txt_sharpness4"));
            // Must follow the lookups of the five text views, since it writes labels into all of
            // them.
            mInitSharpnessTextView();
            mSharpnessText.setOnClickListener(new OnClickListener(){

                @Override
                public void onClick(View v) {
                    // Each choice passes its label to updateTextView, which maps it to a profile
                    // token and restarts the stream.
                    updateTextView(mSharpnessText.getText().toString());
                }
            });
            mSharpnessText2.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    updateTextView(mSharpnessText2.getText().toString());
                }
            });
            mSharpnessText3.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    updateTextView(mSharpnessText3.getText().toString());
                }
            });
            mSharpnessText4.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    updateTextView(mSharpnessText4.getText().toString());
                }
            });

            mLayoutVoice = (LinearLayout) findViewById(MResource.getViewIdByName(this, "voice_layout"));
            mLayoutVoice.setOnTouchListener(mOnTouchListenerMenu);
            verticalSeekBar = (VerticalSeekBar) findViewById(MResource.getViewIdByName(this, "verticalSeekBar"));
            audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            //get max volume
            final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // The bar's range matches the music stream's volume steps.
            verticalSeekBar.setMax(maxVolume);
            mVoiceNumCount = maxVolume;
            this.volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            verticalSeekBar.setProgress(this.volume);
            verticalSeekBar.setOnSeekBarChangeListener(this);
            // Keeps the bar in step with hardware volume keys; onDestroy unregisters this receiver
            // under the same mStyleVimtag check.
            IntentFilter voiceChangeActionFilter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
            registerReceiver(mVoiceChangeReceiver, voiceChangeActionFilter);

            mLayoutVideoTimer = (LinearLayout)findViewById(MResource.getViewIdByName(this, "video_timer"));
            mRecordTimerText = (TextView) findViewById(MResource.getViewIdByName(this, "txt_video_timer"));
        }

        // The "fullscreen" param decides the picture position used by the play channel.
        iFullScreen = ((Boolean)mApp.GetParam("fullscreen")).booleanValue();
        iPosition = iFullScreen ? "fit" : "center";
        // The engine is a view in the layout; create() takes its key and canvas fps as a
        // single-quoted object string.
        mMediaEngine = (MediaEngine)findViewById(MResource.getViewIdByName(this, "media_engine"));
        //创建mme对象
        if (0 == mMediaEngine.create(new StringBuilder("{key:'")
                .append(getString(MResource.getStringIdByName(this, "mcs_mme_key"))).append("', canvas:{fps:")
                .append(((Integer)mApp.GetParam("fps")).intValue()).append("}}").toString(), iPosition))
        {
            // A return of 0 means the engine refused the key. None of the setup in the else branch
            // runs then: no view lookups, listeners or receivers, and without the engine nothing
            // is played on resume or torn down on pause and destroy.
            showToast("invalid licence key");
            mMediaEngine = null;
        }
        else
        {
            mMediaEngine.addCallback(mMediaEngineCallback);

            // Style flags read after the key check, so they stay false when the engine was
            // rejected.
            if(MResource.getStringValueByName(this, "mcs_style_luxcam","false").equals("true")){
                mStyleLux = true;
            }
            if(MResource.getStringValueByName(this, "mcs_style_otherplay","false").equals("true")){
                mStyleOtherBoolean = true;
            }
            mShopCarImageView = (ImageView)findViewById(MResource.getViewIdByName(this, "img_to_shop"));
            if(mStyleOtherBoolean){
                mShopCarImageView.setVisibility(View.VISIBLE);
            }
            if(MResource.getStringValueByName(this, "mcs_enable_local_video","false").equals("true")){
                mEnableLocalVideo = true;
            }
            // Opens the configured shop app if it is installed, otherwise offers its download
            // address; nothing happens when settings.shopitel is null.
            mShopCarImageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(mApp.settings.shopitel != null){
                        if(isMobile_kuaiyucameraExist(McldActivityPlay.this)){
                            Intent intent = new Intent();
                            // Package and activity name come from settings, so the launch target
                            // is set by configuration.
                            ComponentName cn = new ComponentName(mApp.settings.shopPackageName,mApp.settings.shopStartActivity);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("shopitel",mApp.settings.shopitel);
                            startActivity(intent.setComponent(cn));
                        }else{
                            AlertDialog.Builder builder = new AlertDialog.Builder(McldActivityPlay.this);
                            builder.setMessage(getString(MResource.getStringIdByName(McldActivityPlay.this, "mcs_client_download"))+"?")
                            .setCancelable(true)
                            .setPositiveButton(getString(MResource.getStringIdByName(McldActivityPlay.this, "mcs_ok")),
                                    new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog,int id){
                                    Uri uri = Uri.parse(mApp.settings.shopDownloadAddress);
                                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton(getString(MResource.getStringIdByName(McldActivityPlay.this, "mcs_cancel")), new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog,int id){
                                    dialog.dismiss();
                                    dialog.cancel();
                                }
                            });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        }
                    }
                }
            });
            mRelativeLayout = (RelativeLayout)findViewById(MResource.getViewIdByName(this, "linearlayout_total"));
            mRelativeLayout.setOnTouchListener(mOnTouchListenerLayout);
            // Makes the layout consume the down event itself, so mOnTouchListenerLayout, which
            // returns false, still receives the moves and the release.
            mRelativeLayout.setLongClickable(true);
            mGestureDetector = new GestureDetector(this, mOnGestureListener);
            // The talk button is looked up only when the layout defines "button_talk"; otherwise
            // mButtonPushTalk stays null.
            if (MResource.getViewIdByName(this, "button_talk") != 0)
            {
                mButtonPushTalk = (Button)findViewById(MResource.getViewIdByName(this, "button_talk"));
                mButtonPushTalk.setOnTouchListener(mOnTouchListenerPushTalk);
                mButtonPushTalk.setBackgroundColor(0x20000000);
            }

            Intent intent1 = getIntent();
            mSerialNumber = intent1.getStringExtra("SerialNumber");

            // One file name per activity instance: storageDirectory + "/LocalVideo" + "p2_" + 12
            // random characters + ".mp4". Every recording made in this instance uses that same
            // path.
            if(mEnableLocalVideo){
                fileUtils = FileUtils.getInstance(this,this.getFilesDir().getPath());
                mLocalVideoUtils = new LocalVideoUtils(fileUtils,mApp);
                storageDirectory = fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO);
                mImageToken = "p2_"+createRandomString(12);
                mTokenString = "LocalVideo";
                localVideo.serialNumber = mSerialNumber;
                localVideo.picAddress = mImageToken;
                localVideo.videoAddress = mTokenString;

                localDirectPath = storageDirectory+File.separator+mTokenString+mImageToken+".mp4";
            }

            // The firmware version from the intent wins; the list entry's ver is used only when
            // the extra is missing.
            mFirmwareVersion = intent1.getStringExtra("FirmwareVersion");
            for (int i = 0; i < mApp.mdevslist.size(); i++) {
                if (mApp.mdevslist.get(i).sn.equals(mSerialNumber)) {
                    mDev = mApp.mdevslist.get(i);
                    if(mFirmwareVersion == null){
                        mFirmwareVersion= mDev.ver;
                    }
                    break;
                }
            }
            MLog.e("play:mDev="+mDev);
            // When the device is not in the list, it is fetched asynchronously; until
            // mAgentRefreshHandler answers, mDev is null and the exsw query below is skipped.
            if(mDev == null){
                mcld_ctx_devs_refresh ctx_devs_refresh = new mcld_ctx_devs_refresh();
                ctx_devs_refresh.filter = null;
                ctx_devs_refresh.handler = mAgentRefreshHandler;
                mApp.mAgent.devs_refresh(ctx_devs_refresh);
            }

            // The mStyleLux layout uses its own menu and control views, so several fields are
            // looked up again for it further down.
            if(mStyleLux)
                mRelativeLayoutMenu = (RelativeLayout)findViewById(MResource.getViewIdByName(this, "layout_menulux"));
            else
                mRelativeLayoutMenu = (RelativeLayout)findViewById(MResource.getViewIdByName(this, "layout_menu"));

            mReLayoutSets = (LinearLayout)findViewById(MResource.getViewIdByName(this, "sets"));
            mReLayoutSets.setOnTouchListener(mOnTouchListenerMenu);
            mButtonShowSettings = (Button)findViewById(MResource.getViewIdByName(this, "btn_settings_show"));//调出所有设置按钮
            mButtonShowSettings.setOnClickListener(onShowSettingsListener);
            msetLayoutAll = (LinearLayout)findViewById(MResource.getViewIdByName(this, "lay_set")); //设置所有ui显示的总父布局件
            mImageViewRecordStatus = (ImageView)findViewById(MResource.getViewIdByName(this, "imageview_record_status"));

            // In the mStyleLux layout the whole settings row is hidden and a button to reveal the
            // menu is shown instead.
            if(mStyleLux){
                mButtonShowSettings.setVisibility(View.VISIBLE);
                msetLayoutAll.setVisibility(View.GONE);
            }



            mImageViewSnapshot = (ImageView)findViewById(MResource.getViewIdByName(this, "imageview_snapshot")); //截图按钮
            mButtonBack = (Button)findViewById(MResource.getViewIdByName(this, "button_back")); //返回按钮
            //add luxcam
            if(mStyleLux){
                mImageViewSnapshot = (ImageView)findViewById(MResource.getViewIdByName(this, "imageview_snapshotlux"));
                mButtonBack = (Button)findViewById(MResource.getViewIdByName(this, "button_backlux"));
                mButtonBack.setVisibility(View.VISIBLE);
                mButtonBack.getBackground().setAlpha(205);
            }
            mImageViewSnapshot.setOnClickListener(mOnClickListener);
            mButtonBack.setOnClickListener(mOnClickListener);

            mPM25TextView = (TextView) findViewById(MResource.getViewIdByName(this, "textview_pm25")); //pm2.5的显示
            mBatteryView = (BatteryView) findViewById(MResource.getViewIdByName(this, "view_battery")); //电池电量指示器的显示

            mPlaySpeedTextView = (TextView)findViewById(MResource.getViewIdByName(this, "text_downloadspeed"));//网速显示
            mPlaySpeedTimer = new Timer();

            mCheckBoxSpeaker = (CheckBox)findViewById(MResource.getViewIdByName(this, "checkbox_speaker")); //声音checkbox
            mCheckBoxMic = (CheckBox)findViewById(MResource.getViewIdByName(this, "checkbox_micphone")); //麦克风checkbox

            mCheckBoxRecord = (CheckBox)findViewById(MResource.getViewIdByName(this, "checkbox_record")); //录像checkbox
            mCheckBoxSwitcher = (CheckBox)findViewById(MResource.getViewIdByName(this, "checkbox_switcher")); //开关checkbox
            mButtonSpray = (ImageButton)findViewById(MResource.getViewIdByName(this, "image_button_spray"));//喷雾按钮
            // The external switch state is read only when the device reports exsw_status "1"; the
            // switch becomes visible only after a successful reply, and not in the mStyleVimtag
            // layout.
            if (mDev != null && mDev.exsw_status != null && "1".equals(mDev.exsw_status))
            {
                mcld_ctx_exsw_get ctx_exsw_get = new mcld_ctx_exsw_get();
                ctx_exsw_get.sn = mSerialNumber;
                Handler handle = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        mcld_ret_exsw_get ret_exsw_get = (mcld_ret_exsw_get)msg.obj;
                        if (ret_exsw_get.result == null)
                        {
                            if (ret_exsw_get.enable == 1)
                                mCheckBoxSwitcher.setChecked(true);
                            else
                                mCheckBoxSwitcher.setChecked(false);
                            if (!mStyleVimtag) {
                                mCheckBoxSwitcher.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                };
                ctx_exsw_get.handler = handle;
                mApp.mAgent.exsw_get(ctx_exsw_get);
            }

            if(MResource.getStringValueByName(this, "mcs_style_anylook","false").equals("true")){
                mStyleAnyLook = true;
            }

            // The first mode query seeds both the switch state and ctx_cam_get_backup.
            if(mStyleAnyLook){
                mCheckBoxSwitherAnylook = (CheckBox)findViewById(MResource.getViewIdByName(this, "checkbox_switcher_new")); //开关checkbox
                mcld_ctx_cam_get ctx_cam_get = new mcld_ctx_cam_get();
                ctx_cam_get.sn = mSerialNumber;
                ctx_cam_get.handler = mAgentCamModeGetHandler;
                mApp.mAgent.cam_get(ctx_cam_get);

                mCheckBoxSwitherAnylook.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                        mcld_ctx_cam_set ctx_cam_set = new mcld_ctx_cam_set();
                        if(isChecked){
                            ctx_cam_set.day_night = "night";
                        }else{
                            ctx_cam_set.day_night = "day";
                        }
                        ctx_cam_set.sn = mSerialNumber;
                        ctx_cam_set.handler = mAgentCamSetHandler;
                        // Only day_night differs from the stored settings; the other values are
                        // copied from the backup so they are sent back unchanged.
                        ctx_cam_set.brightness =  ctx_cam_get_backup.brightness;
                        ctx_cam_set.contrast = ctx_cam_get_backup.contrast;
                        ctx_cam_set.color_saturation = ctx_cam_get_backup.color_saturation;
                        ctx_cam_set.sharpness = ctx_cam_get_backup.sharpness;
                        ctx_cam_set.flip = ctx_cam_get_backup.flip;
                        ctx_cam_set.flicker_freq = ctx_cam_get_backup.flicker_freq;
                        mApp.mAgent.cam_set(ctx_cam_set);
                    }

                });
            }

            //add luxcam
            if(mStyleLux){
                mCheckBoxSpeaker  = (CheckBox)findViewById(MResource.getViewIdByName(this, "checkbox_speakerlux")); //声音checkbox
                mCheckBoxMic = (CheckBox)findViewById(MResource.getViewIdByName(this, "checkbox_micphonelux")); //麦克风checkbox
                mCheckBoxRecord = (CheckBox)findViewById(MResource.getViewIdByName(this, "checkbox_recordlux")); //录像checkbox

                mImageViewRecordStatus.setVisibility(View.GONE);
            }

            //如果没有麦克风的话要隐藏掉麦克风开关
            PackageManager pm=getPackageManager();
            // Devices without a microphone never show the mic box.
            boolean flag=pm.hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
            if(!flag){
                mCheckBoxMic.setVisibility(View.GONE);
            }

            // All four boxes share one listener, which tells them apart by the view passed in.
            mCheckBoxSpeaker.setOnCheckedChangeListener(mOnCheckedChangeListener);
            mCheckBoxMic.setOnCheckedChangeListener(mOnCheckedChangeListener);
            mCheckBoxRecord.setOnCheckedChangeListener(mOnCheckedChangeListener);
            mCheckBoxSwitcher.setOnCheckedChangeListener(mOnCheckedChangeListener);

            mCamTableLayout = (TableLayout)findViewById(MResource.getViewIdByName(this, "layout_Cam"));
            mLayoutSetting = (LinearLayout)findViewById(MResource.getViewIdByName(this, "layout_setting"));
            mImageviewSetting  = (ImageView)findViewById(MResource.getViewIdByName(this, "imageview_setting"));
            mImageViewUbxSetting = (ImageView)findViewById(MResource.getViewIdByName(this, "imageview_ubx_setting"));
            mImageViewUbxSetting.setOnClickListener(mUbxSettingOnClickListener);
            // Both receivers listen for the same app broadcast action; onDestroy unregisters them
            // only when the engine exists, matching this branch.
            mMmqReceiver = new MmqReceiver(mApp);
            IntentFilter filter = new IntentFilter();
            filter.addAction(mApp.mBroadcastAction);
            registerReceiver(mMmqReceiver, filter);
            mSnapReceiver = new SnapReceiver();//snapshot
            registerReceiver(mSnapReceiver,filter);

            // **ubx**
            mButtonUbxUp = (Button)findViewById(MResource.getViewIdByName(this, "button_zmotor_up"));
            mButtonUbxDown = (Button)findViewById(MResource.getViewIdByName(this, "button_zmotor_down"));
            mButtonUbxUp.setOnClickListener(onUbxZMotorSettingsListener);
            mButtonUbxDown.setOnClickListener(onUbxZMotorSettingsListener);
            // **ubx**
            if(mStyleLux)
                mImageviewSetting = (ImageView)findViewById(MResource.getViewIdByName(this,"imageview_settinglux"));
            mImageviewSetting.setOnClickListener(mSettingOnClickListener);

            mPlaysurface = (LinearLayout)findViewById(MResource.getViewIdByName(this, "playsurface"));
            mMessage = (LinearLayout)findViewById(MResource.getViewIdByName(this, "message"));
            mSettings_main = (LinearLayout)findViewById(MResource.getViewIdByName(this, "settings_main"));
            if(mStyleLux){
                mMessage = (LinearLayout)findViewById(MResource.getViewIdByName(this, "messagelux"));
                mSettings_main = (LinearLayout)findViewById(MResource.getViewIdByName(this, "settings_mainlux"));
                //透明菜单栏
                mReLayoutSets.setBackgroundResource(MResource.getColorIdByNamecolor(this, "transparent"));
            }

            else if(mStyleVimtag){
                //透明菜单栏
                mReLayoutSets.setBackgroundResource(MResource.getColorIdByNamecolor(this, "transparent"));
            }

            mImageViewSetting_main = (ImageView)findViewById(MResource.getViewIdByName(this, "imageview_settings_main"));
            mSettings_main.setOnClickListener(mSettingMainOnClickListener);

            mImageViewMessage = (ImageView)findViewById(MResource.getViewIdByName(this, "imageview_message"));
            mMessage.setOnClickListener(mMessageOnClickListener);

            mProgressBarSnopShot = (ProgressBar)findViewById(MResource.getViewIdByName(this, "photo_progress"));

            if(mStyleLux){
                mProgressBarSnopShot = (ProgressBar)findViewById(MResource.getViewIdByName(this, "photo_progresslux"));
            }

            // setChecked fires mOnCheckedChangeListener only if the state differs from the layout
            // default, and that path stores the same value back.
            mSpeakerOn = ((Boolean)mApp.GetParam("speaker")).booleanValue();
            mCheckBoxSpeaker.setChecked(mSpeakerOn);
            mCheckBoxMic.setChecked(false);
            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            mImageViewWifiStatus = (ImageView)findViewById(MResource.getViewIdByName(this, "wifi_status"));
            mImageViewWifiStatus.setOnClickListener(mOnClickListener);
            // Only the mStyleLux layout has the wifi quality icon; it starts as "none" and the
            // first status query is sent at once.
            if(mStyleLux){
                mImageWifiQuality = (ImageView)findViewById(MResource.getViewIdByName(this, "wifi_quality"));
                mImageWifiQuality.setVisibility(View.VISIBLE);
                mWifiQualityView(mQuality);
                mHandlerQuery.post(mRunnableQueryDeviceWifiStatus);
            }

            // Firmware function checks hide the snapshot and mic controls. Outside the mStyleLux
            // layout the record box starts hidden and is shown only by the record_get reply.
            if (!Utils.hasFunction(mFirmwareVersion, Utils.Function.PHOTE))
                mImageViewSnapshot.setVisibility(View.GONE);
            if(!mStyleLux)
                mCheckBoxRecord.setVisibility(View.GONE);
            if (!Utils.hasFunction(mFirmwareVersion, Utils.Function.PUSHTASK))
                mCheckBoxMic.setVisibility(View.GONE);

            mButtonSpray.setOnClickListener(onSprayCtlListener);

            mRelativeLayoutMenu.setOnTouchListener(mOnTouchListenerMenu);

            // Shows the menus briefly after start, then hides them after 5000 ms unless a touch on
            // a control cancels the hide.
            mHandler.postDelayed(mRunnableMenuShow, 50);
            mHandler.postDelayed(mRunnableMenuHide, 5000);

            // disableAll hides the controls and also writes "1" to the shared disablePTZTurn
            // setting, which makes ptzcontrol drop every drag command.
            if ("1".equals(mApp.settings.disableAll)) {
                msetLayoutAll.setVisibility(View.GONE);
                mImageViewSnapshot.setVisibility(View.GONE);//隐藏掉截图键
                mCheckBoxSpeaker.setVisibility(View.GONE);//隐藏掉声音开关
                mCheckBoxMic.setVisibility(View.GONE);//隐藏掉麦克风开关
                mCheckBoxRecord.setVisibility(View.GONE);//隐藏掉视频录制开关
                mImageviewSetting.setVisibility(View.GONE);//隐藏掉摄像头设置

                mApp.settings.disablePTZTurn = "1";//隐藏掉拖拽事件，不能旋转方向

            } else {
                // Each disable flag is compared with "1" by calling equals on it, so these
                // settings fields must not be null.
                if (mApp.settings.disableVoice.equals("1"))
                    mCheckBoxSpeaker.setVisibility(View.GONE);
                if (mApp.settings.disableMicrophone.equals("1"))
                    mCheckBoxMic.setVisibility(View.GONE);
                if (mApp.settings.disableSnapshot.equals("1"))
                    mImageViewSnapshot.setVisibility(View.GONE);
                if (mApp.settings.disableVideoRecord.equals("1"))
                    mCheckBoxRecord.setVisibility(View.GONE);
                if (mApp.settings.disableOtherSetting.equals("1"))
                    mImageviewSetting.setVisibility(View.GONE);
                if (mApp.settings.disableOtherSettingCam.equals("1"))
                    mCamTableLayout.setVisibility(View.GONE);

                if (mApp.settings.disableVideo.equals("1"))
                    mPlaysurface.setVisibility(View.GONE);
                if (mApp.settings.disableHistory.equals("1"))
                    mMessage.setVisibility(View.GONE);
                if (mApp.settings.disableSettings.equals("1"))
                    mSettings_main.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Turns device click events for this camera into a delayed snapshot screen. A first click
     * records its uptime and starts a 1500 ms wait; a second click less than 1000 later sets
     * mClickTimes to 1. Example: uptimes 5000 then 5600 give click_times 1, while 5000 then 6200
     * give 0.
     */
    class SnapReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            @SuppressWarnings("unchecked")
            List<McldAlarmMsg> msgg = (List<McldAlarmMsg>)bundle.getSerializable("bundle");
            McldAlarmMsg[]  msg = msgg.toArray(new McldAlarmMsg[msgg.size()]);
            for (int temp = 0; temp < msg.length; temp++) {
                if (mSerialNumber.equalsIgnoreCase(msg[temp].getSn()) && msg[temp].getCode().equalsIgnoreCase("event")) {
                    HashMap<String, String> msgMap = msg[temp].getHashMap();
                    // A matching event without a map ends the whole receive, so later messages in
                    // the same broadcast are not looked at.
                    if (msgMap == null) {
                        return;
                    }
                    String click = msgMap.get("click");
                    if (click != null && click.equals("1")) {
                        String uptime = msgMap.get("uptime");

                        // While mClickTimes is 1, further clicks are ignored until the waiting
                        // thread resets both fields.
                        if ((uptime != null) && (mClickTimes == 0)) {
                            if (mLastUpTime == 0){
                                mLastUpTime = Integer.parseInt(uptime);
                                Thread thread = new Thread(new Runnable(){
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(1500);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        // Started from the waiting thread rather than the main
                                        // thread; it reads mDev.spv_version.
                                        Intent intent = new Intent(McldActivityPlay.this, McldActivitySnapshot.class);
                                        intent.putExtra("SerialNumber",mSerialNumber);
                                        intent.putExtra("img_token","p0_xxxxxxxxxx");
                                        intent.putExtra("FileName", "snapshot_latest");
                                        intent.putExtra("type", 1);
                                        intent.putExtra("spv",mDev.spv_version);
                                        intent.putExtra("click_times",mClickTimes);
                                        // setClass replaces the class given to the constructor, so
                                        // the click snapshot screen is the one opened.
                                        intent.setClass(McldActivityPlay.this,McldActivityClickSnapshot.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        McldActivityPlay.this.startActivity(intent);
                                        mLastUpTime = 0;
                                        mClickTimes = 0;
                                    }

                                });
                                thread.start();
                                return;
                            }else{
                                if(Integer.parseInt(uptime) - mLastUpTime < 1000){
                                    mClickTimes = 1;
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Every resume requests a fresh stream URL, since onPause destroyed the previous play channel.
     */
    @Override
    public void onResume(){
        super.onResume();
        if (mMediaEngine == null)
            return;
        displayProgressDialog();
        playVideo();
    }

    /**
     * Sends a play request with protocol "rtdp" when the "proto" param is empty and profile token
     * "d1" when the param is "auto"; the channel is opened in mAgentPlayHandler.
     */
    private void playVideo() {
        mcld_ctx_play ctx_play = new mcld_ctx_play();
        String mProto = (String)mApp.GetParam("proto");
        if(mProto.length() == 0)
            mProto = "rtdp";
        ctx_play.sn = mSerialNumber;
        if(mApp.GetParam("profile_token").equals("auto")){
            ctx_play.token = "d1";
        }else{
            ctx_play.token = (String)mApp.GetParam("profile_token");
        }

        ctx_play.protocol = mProto;
        ctx_play.handler = mAgentPlayHandler;
        mApp.mAgent.play(ctx_play);
    }

    /**
     * Stores the popup's list in points so setCurise later changes that same list. On success the
     * reply's point indices are appended and the popup redrawn; otherwise a short error toast is
     * shown.
     */
    private void getCuriseinfo(List<Integer> addpoints) {

        displayProgressDialog();
        mcld_ctx_curise_get ctx_curise_get = new mcld_ctx_curise_get();
        ctx_curise_get.sn = mSerialNumber;
        points = addpoints;
        ctx_curise_get.handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);

                mcld_ret_curise_get ret_curise_get = (mcld_ret_curise_get) msg.obj;
                dismissProgressDialog();
                if (ret_curise_get.result == null) {
                    cls_curise_points = ret_curise_get.cls_curise_points;
                    if (cls_curise_points != null) {
                        for (int i = 0; i < cls_curise_points.length; i++) {
                            addpoints.add(cls_curise_points[i].index);
                        }
                    }
                    mcurisePopupWindow.renewView();
                } else {
                    Toast.makeText(McldActivityPlay.this, ErrorUtils.getError(McldActivityPlay.this, ret_curise_get.result),
                            Toast.LENGTH_SHORT).show();
                }

            }
        };
        mApp.mAgent.alarm_curise_get(ctx_curise_get);

    }
    /**
     * Stores or deletes one cruise point. On "store" the index is added and button[result - 1]
     * highlighted, so indices start at 1; on "delete" matching entries are removed and the popup
     * redrawn. A type that is neither changes nothing.
     */
    private void setCurise(int result,final String type) {
        mcld_ctx_curise_set ctx_curise_set = new mcld_ctx_curise_set();
        ctx_curise_set.index = result;
        ctx_curise_set.type = type;
        ctx_curise_set.sn = mSerialNumber;
        ctx_curise_set.handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                mcld_ret_curise_set ret_curise_set = (mcld_ret_curise_set) msg.obj;
                if (ret_curise_set.result == null) {
                    //显示绿色底色
                    if (type.equals("store")) {
                        points.add(result);
                        mcurisePopupWindow.button[result-1].setBackgroundResource(MResource.getDrawableIdByName(McldActivityPlay.this, "shutter_focus"));
                        mcurisePopupWindow.button_delete.setVisibility(View.VISIBLE);
                        showToast(MResource.getStringValueByName(McldActivityPlay.this, "mcs_set_successfully"));
                    }if (type.equals("delete")) {
                        for (int i = 0; i < points.size(); i++) {
                            if (points.get(i) == result) {
                                points.remove(i);
                            }
                        }

                        mcurisePopupWindow.renewView();
                        showToast(MResource.getStringValueByName(McldActivityPlay.this, "mcs_set_successfully"));
                        return ;
                    }
                } else {
                    showToast(MResource.getStringValueByName(McldActivityPlay.this, "mcs_failed_to_set_the"));
                }
            }

        };
        mApp.mAgent.alarm_curise_set(ctx_curise_set);
    }

    /**
     * Destroys the play and local record channels and the talk channel, and cancels a pending
     * replay so a backgrounded screen does not restart the stream; onResume starts it again.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mMediaEngine != null) {
            mPlayStopFlag = true;
            mMediaEngine.channelDestroy(mChannelIdPlay);
            mChannelIdPlay = 0;
            mMediaEngine.channelDestroy(mChannelIdLocalRecord);
            mChannelIdLocalRecord = 0;
            //停止推流
            pushTalkDisable();
            mHandler.removeCallbacks(runnable);
            mHandler.removeCallbacks(mFinishRunnable);
            dismissProgressDialog();
        }
    }

    /**
     * Nothing is stopped here; teardown happens in onPause and onDestroy.
     */
    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * The volume receiver was registered before the key check, so it is removed under mStyleVimtag
     * alone; the other receivers and channels exist only when the engine was created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // vimtag ui
        if (mStyleVimtag) {
            isRecording = false;

            unregisterReceiver(mVoiceChangeReceiver);
            mLayoutVideoTimer.setVisibility(View.INVISIBLE);
            if(mTicker != null)
                stepTimeHandler.removeCallbacks(mTicker);
        }
        mHandler.removeCallbacks(runnable);
        mHandler.removeCallbacks(mFinishRunnable);
        mStopSprayHandler.removeCallbacks(mRunnableStopSpray);
        if (mcurisePopupWindow != null) {
            mcurisePopupWindow.dismiss();
        }
        if (ubxPopupWindow != null) {
            ubxPopupWindow.dismiss();
        }
        if (mMediaEngine != null) {
            unregisterReceiver(mMmqReceiver);
            unregisterReceiver(mSnapReceiver);//snapshot
            // Tells the device to stop recording if this screen started it.
            stopRecord();

            // Cancelling the Timer ends every speed task; setting the field to null stops a late
            // play reply from scheduling another.
            if(mPlaySpeedTimer != null) {
                mPlaySpeedTimer.cancel();
                mPlaySpeedTimer.purge();
                mPlaySpeedTimer = null;
            }
            mPlayStopFlag = true;
            mIsStop = true;
            mMediaEngine.channelDestroy(mChannelIdPlay);
            mMediaEngine.channelDestroy(mChannelIdLocalRecord);
            mChannelIdLocalRecord = 0;
            //停止推流
            pushTalkDisable();
            // The engine is destroyed only after all its channels have been closed.
            mMediaEngine.destroy();

            dismissProgressDialog();
        }
    }

    /**
     * Sends a stop record request only when mRecordOn is true; the reply handler is empty.
     */
    private void stopRecord() {
        if (mRecordOn == true)
        {
            mcld_ctx_record ctx_record_set = new mcld_ctx_record();
            ctx_record_set.sn = mSerialNumber;
            ctx_record_set.handler = new Handler(){};
            ctx_record_set.keep_time = "stop";
            mApp.mAgent.record(ctx_record_set);
        }
    }

    /**
     * Sends a pan/tilt step unless the shared disablePTZTurn setting is "1".
     */
    private void ptzcontrol(int stepX, int stepY) {
        mcld_ctx_ptz_ctrl ctx_ptz_ctrl = new mcld_ctx_ptz_ctrl();
        ctx_ptz_ctrl.x = stepX;
        ctx_ptz_ctrl.y = stepY;
        ctx_ptz_ctrl.sn = mSerialNumber;
        ctx_ptz_ctrl.handler = mAgentptzHandler;
        if(!"1".equals(mApp.settings.disablePTZTurn))
            mApp.mAgent.ptz_ctrl(ctx_ptz_ctrl);

    }
    /**
     * Sends one z motor step, +1 or -1 from the up and down buttons.
     */
    private void ptzUbxControl(int stepZ) {
        mcld_ctx_ptz_ubx_ctrl ctx_ptz_ctrl = new mcld_ctx_ptz_ubx_ctrl();
        ctx_ptz_ctrl.z = stepZ;
        ctx_ptz_ctrl.sn = mSerialNumber;
        ctx_ptz_ctrl.handler = mAgentptzubxHandler;
        mApp.mAgent.ptz_ubx_ctrl(ctx_ptz_ctrl);

    }
    //trigger snapshot get
    private void getSnapshot(){
        // Shows the spinner, which mHandleSnapshotGet hides when the reply arrives; the snapshot
        // is requested with token "720p".
        mProgressBarSnopShot.setVisibility(View.VISIBLE);
        mcld_ctx_snapshot_get ctx_snapshot_get = new mcld_ctx_snapshot_get();
        ctx_snapshot_get.token = "720p";
        ctx_snapshot_get.sn = mSerialNumber;
        ctx_snapshot_get.handler = mHandleSnapshotGet;
        mApp.mAgent.snapshot_get(ctx_snapshot_get);

    }

    /**
     * Only one talk channel may exist, so an open one is closed before asking the agent for a new
     * talk URL; mAgentPushTalkHandler opens the channel. The button takes focus so it receives the
     * next press.
     */
    private void pushTalkEnable() {
        mHandler.removeCallbacks(mRunnablePushTalk);

        if (mChannelIdPub > 0)
        {
            pushTalkDisable();
        }
        mPubStopFlag = false;
        mButtonPushTalk.setFocusable(true);
        mButtonPushTalk.setFocusableInTouchMode(true);
        mButtonPushTalk.requestFocus();
        mButtonPushTalk.requestFocusFromTouch();

        mcld_ctx_pushtalk ctx_pushtalk = new mcld_ctx_pushtalk();
        String mProto = (String)mApp.GetParam("proto");
        if(mProto.length() == 0)
            mProto = "rtdp";
        ctx_pushtalk.sn = mSerialNumber;
        ctx_pushtalk.protocol = mProto;
        ctx_pushtalk.handler = mAgentPushTalkHandler;
        mApp.mAgent.pushtalk(ctx_pushtalk);
    }

    /**
     * The flag is set before the channel is destroyed, so the close event it causes is not taken
     * as a dropped connection and the mic box stays as it is.
     */
    private void pushTalkDisable() {
        mPubStopFlag = true;
        mHandler.removeCallbacks(mRunnablePushTalk);

        if (mChannelIdPub > 0)
        {
            if (mMediaEngine != null)
                mMediaEngine.channelDestroy(mChannelIdPub);
            mChannelIdPub = 0;
        }
    }

    /**
     * Every intent built by createIntent carries this camera's serial number.
     */
    @Override
    public Intent createIntent(Class<?> cls) {
        return super.createIntent(cls).putExtra("SerialNumber", mSerialNumber);
    }

    private long refreshFrontSetting(){
        // Closes the menus and requests the current camera settings; mAgentCamGetHandler shows the
        // popup. The return value is always 0.
        displayProgressDialog();
        MLog.e(mApp.GetParam("profile_token").toString());
        mRelativeLayoutMenu.setVisibility(View.GONE);
        mReLayoutSets.setVisibility(View.GONE);
        if(mStyleVimtag){
            mLayoutSharpness.setVisibility(View.GONE);
            mLayoutSharpnessSet.setVisibility(View.INVISIBLE);
            mLayoutVoice.setVisibility(View.GONE);
        }

        mcld_ctx_cam_get ctx_cam_get = new mcld_ctx_cam_get();
        ctx_cam_get.sn = mSerialNumber;
        ctx_cam_get.handler = mAgentCamGetHandler;
        mApp.mAgent.cam_get(ctx_cam_get);
        return 0;
    }

    /**
     * 判断商城应用是否已安装
     *
     * @param context
     * @return
     */
    public boolean isMobile_kuaiyucameraExist(Context context) {
        // Returns true when any installed package name equals settings.shopPackageName, ignoring
        // case.
        PackageManager manager = context.getPackageManager();
        // 获取系统中安装的所有软件信息
        List<PackageInfo> pkgList = manager.getInstalledPackages(0);
        boolean boolMobile_kuaiyucamera = false;
        for (int i = 0; i < pkgList.size(); i++) {
            PackageInfo pI = pkgList.get(i);
            if (mApp.settings.shopPackageName.equalsIgnoreCase(pI.packageName)) {
                boolMobile_kuaiyucamera = true;
                break;
            }
        }
        return boolMobile_kuaiyucamera;
    }

    public void mWifiQualityView(int i){
        // Quality bands: 1–25, 26–50, 51–75 and 76–100 give one to four bars, e.g. 60 gives three.
        // 0, negatives and values over 100 show the no-signal icon.
        if(i > 0 && i <= 25 ){
            mImageWifiQuality.setBackgroundResource(MResource.getDrawableIdByName(this, "wifi_quality_one"));
        }else if(i > 25 && i <= 50 ){
            mImageWifiQuality.setBackgroundResource(MResource.getDrawableIdByName(this, "wifi_quality_two"));
        }else if(i > 50 && i <= 75){
            mImageWifiQuality.setBackgroundResource(MResource.getDrawableIdByName(this, "wifi_quality_three"));
        }else if(i > 75 && i <= 100 ){
            mImageWifiQuality.setBackgroundResource(MResource.getDrawableIdByName(this, "wifi_quality_four"));
        }else{
            mImageWifiQuality.setBackgroundResource(MResource.getDrawableIdByName(this, "wifi_quality_none"));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes whichever popup is marked showing, the cruise popup before the air
        // purifier one; any other key, or no popup showing, goes to the default handling.
        if (mcurisePopupWindow != null || ubxPopupWindow != null) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (mcurisePopupWindow != null && mcurisePopupWindow.mShowing) {
                    mcurisePopupWindow.dismiss();
                    return true;
                } else if (ubxPopupWindow != null && ubxPopupWindow.mShowing) {
                    ubxPopupWindow.dismiss();
                    return true;
                }
            }
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Shows the label for the stored profile token as current and the other four labels as
     * choices; an unknown token leaves the layout's texts unchanged.
     */
    private void mInitSharpnessTextView(){
        if(mApp.GetParam("profile_token").equals("qcif")){
            mSharpnessText.setText(MResource.getStringValueByName(this, "mcs_super_clear"));
            mSharpnessText2.setText(MResource.getStringValueByName(this, "mcs_high_clear"));
            mSharpnessText3.setText(MResource.getStringValueByName(this, "mcs_standard_clear"));
            mSharpnessText4.setText(MResource.getStringValueByName(this, "mcs_auto"));
            mSharpnessCurrent.setText(MResource.getStringValueByName(this, "mcs_fluent_clear"));
        }else if(mApp.GetParam("profile_token").equals("cif")){
            mSharpnessText.setText(MResource.getStringValueByName(this, "mcs_super_clear"));
            mSharpnessText2.setText(MResource.getStringValueByName(this, "mcs_high_clear"));
            mSharpnessText3.setText(MResource.getStringValueByName(this, "mcs_fluent_clear"));
            mSharpnessText4.setText(MResource.getStringValueByName(this, "mcs_auto"));
            mSharpnessCurrent.setText(MResource.getStringValueByName(this, "mcs_standard_clear"));
        }else if(mApp.GetParam("profile_token").equals("d1")){
            mSharpnessText.setText(MResource.getStringValueByName(this, "mcs_super_clear"));
            mSharpnessText2.setText(MResource.getStringValueByName(this, "mcs_standard_clear"));
            mSharpnessText3.setText(MResource.getStringValueByName(this, "mcs_fluent_clear"));
            mSharpnessText4.setText(MResource.getStringValueByName(this, "mcs_auto"));
            mSharpnessCurrent.setText(MResource.getStringValueByName(this, "mcs_high_clear"));
        }else if(mApp.GetParam("profile_token").equals("720p")){
            mSharpnessText.setText(MResource.getStringValueByName(this, "mcs_high_clear"));
            mSharpnessText2.setText(MResource.getStringValueByName(this, "mcs_standard_clear"));
            mSharpnessText3.setText(MResource.getStringValueByName(this, "mcs_fluent_clear"));
            mSharpnessText4.setText(MResource.getStringValueByName(this, "mcs_auto"));
            mSharpnessCurrent.setText(MResource.getStringValueByName(this, "mcs_super_clear"));
        }else if(mApp.GetParam("profile_token").equals("auto")){
            mSharpnessText.setText(MResource.getStringValueByName(this, "mcs_super_clear"));
            mSharpnessText2.setText(MResource.getStringValueByName(this, "mcs_high_clear"));
            mSharpnessText3.setText(MResource.getStringValueByName(this, "mcs_standard_clear"));
            mSharpnessText4.setText(MResource.getStringValueByName(this, "mcs_fluent_clear"));
            mSharpnessCurrent.setText(MResource.getStringValueByName(this, "mcs_auto"));
        }
    }

    private void updateTextView(String str) {
        // Maps a chosen label to a profile token: super → "720p", high → "d1", standard → "cif",
        // fluent → "qcif", auto → "auto". The labels are then rotated so the chosen one is
        // current.
        if(str.equalsIgnoreCase(MResource.getStringValueByName(this, "mcs_super_clear"))){
            mSharpnessText.setText(MResource.getStringValueByName(this, "mcs_high_clear"));
            mSharpnessText2.setText(MResource.getStringValueByName(this, "mcs_standard_clear"));
            mSharpnessText3.setText(MResource.getStringValueByName(this, "mcs_fluent_clear"));
            mSharpnessText4.setText(MResource.getStringValueByName(this, "mcs_auto"));
            mSharpnessCurrent.setText(MResource.getStringValueByName(this, "mcs_super_clear"));
            mApp.SetParam("profile_token", "720p");

        }else if(str.equalsIgnoreCase(MResource.getStringValueByName(this, "mcs_high_clear"))){
            mSharpnessText.setText(MResource.getStringValueByName(this, "mcs_super_clear"));
            mSharpnessText2.setText(MResource.getStringValueByName(this, "mcs_standard_clear"));
            mSharpnessText3.setText(MResource.getStringValueByName(this, "mcs_fluent_clear"));
            mSharpnessText4.setText(MResource.getStringValueByName(this, "mcs_auto"));
            mSharpnessCurrent.setText(MResource.getStringValueByName(this, "mcs_high_clear"));
            mApp.SetParam("profile_token", "d1");
        }else if(str.equalsIgnoreCase(MResource.getStringValueByName(this, "mcs_standard_clear"))){
            mSharpnessText.setText(MResource.getStringValueByName(this, "mcs_super_clear"));
            mSharpnessText2.setText(MResource.getStringValueByName(this, "mcs_high_clear"));
            mSharpnessText3.setText(MResource.getStringValueByName(this, "mcs_fluent_clear"));
            mSharpnessText4.setText(MResource.getStringValueByName(this, "mcs_auto"));
            mSharpnessCurrent.setText(MResource.getStringValueByName(this, "mcs_standard_clear"));
            mApp.SetParam("profile_token", "cif");
        }else if(str.equalsIgnoreCase(MResource.getStringValueByName(this, "mcs_fluent_clear"))){
            mSharpnessText.setText(MResource.getStringValueByName(this, "mcs_super_clear"));
            mSharpnessText2.setText(MResource.getStringValueByName(this, "mcs_high_clear"));
            mSharpnessText3.setText(MResource.getStringValueByName(this, "mcs_standard_clear"));
            mSharpnessText4.setText(MResource.getStringValueByName(this, "mcs_auto"));
            mSharpnessCurrent.setText(MResource.getStringValueByName(this, "mcs_fluent_clear"));
            mApp.SetParam("profile_token", "qcif");
        }else if(str.equalsIgnoreCase(MResource.getStringValueByName(this, "mcs_auto"))){
            mSharpnessText.setText(MResource.getStringValueByName(this, "mcs_super_clear"));
            mSharpnessText2.setText(MResource.getStringValueByName(this, "mcs_high_clear"));
            mSharpnessText3.setText(MResource.getStringValueByName(this, "mcs_standard_clear"));
            mSharpnessText4.setText(MResource.getStringValueByName(this, "mcs_fluent_clear"));
            mSharpnessCurrent.setText(MResource.getStringValueByName(this, "mcs_auto"));
            mApp.SetParam("profile_token", "auto");
        }
        // The stream is restarted even when no label matched, so the new token is used by the next
        // playVideo.
        displayProgressDialog();
        mPlayStopFlag = true;
        mMediaEngine.channelDestroy(mChannelIdPlay);
        //停止推流
        pushTalkDisable();
        playVideo();
    }

    // formats a duration in milliseconds as hh:mm:ss
    public String showTimeCount(long time) {
        // Durations of 100 hours or more show as 00:00:00. Each part is padded by adding a "0" in
        // front and keeping the last two digits, e.g. 3,725,000 ms gives 01:02:05.
        if (time >= 360000000) {
            return "00:00:00";
        }
        String hourc = time / 3600000 + "";
        hourc = "0" + hourc;
        hourc = hourc.substring(hourc.length() - 2, hourc.length());
        String minuec = (time - Long.valueOf(hourc) * 3600000) / (60000) + "";
        minuec = "0" + minuec;
        minuec = minuec.substring(minuec.length() - 2, minuec.length());
        String secc = (time - Long.valueOf(hourc) * 3600000 - Long.valueOf(minuec) * 60000) / 1000 + "";
        secc = "0" + secc;
        secc = secc.substring(secc.length() - 2, secc.length());
        return hourc + ":" + minuec + ":" + secc;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Only remembers the position; the volume is set when the drag ends.
        if (mVerticalSeekBarProgress != progress) {
            mVerticalSeekBarProgress = progress;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Applies the remembered position to the music stream and shows the system volume UI, then
        // clears isScool so hardware key changes move the bar again.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVerticalSeekBarProgress, AudioManager.FLAG_SHOW_UI);
        isScool = false;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Blocks mVoiceChangeReceiver from moving the bar while it is being dragged.
        isScool = true;
    }
    /**
     * Wall-clock start and end of a local recording in milliseconds; their difference becomes
     * localVideo.duration.
     */
    private long LocalRecordStartTime;
    private long LocalRecordEndTime;

    // 监听音量变化
    private BroadcastReceiver mVoiceChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores changes while the bar is being dragged; a missing volume extra reads as 0.
            if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction()) && !isScool) {
                int count = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0);
                verticalSeekBar.setProgress(count);
            }
        }
    };
}
