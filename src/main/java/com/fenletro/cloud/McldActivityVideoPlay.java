/*
 * Plays back one recorded cloud video for a device and can also download it into a local mp4 file.
 * onCreate reads the serial number, tokens, date and duration from the launching Intent, builds
 * the target file path, and sets up two MediaEngine instances: one shows playback on screen and
 * the other writes the download to a file. With Tag 1 the local file plays at once. Otherwise a
 * thumbnail is requested, and the play and download buttons each ask mApp.mAgent for a playback
 * URL; the answer arrives on a Handler, which creates the engine channel. Timers then poll each
 * channel with "query" and pass speed and progress to Handlers, which update the views on the main
 * thread.
 */
package com.fenletro.cloud;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.cloud.bean.McldLocalVideo;
import com.fenletro.cloud.custom.view.RoundProgressBar;
import com.fenletro.media.MediaEngine;
import com.fenletro.media.MediaEngineEvent;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.*;

public class McldActivityVideoPlay extends McldActivity implements OnClickListener {
	
	private String mDate;
	private String mDuration;
	private String mSerialNumber;
	private String mTokenString;
	/**
	 * The picture token is used both to fetch the thumbnail and to form part of the local file
	 * name.
	 */
	private String mImageToken;
	/**
	 * This is a daemon timer that is created once in onCreate. mAgentPlayHandler schedules the
	 * playback speed poll on it, and onDestroy cancels it.
	 */
	private Timer    mPlayBufferTimer;
	/**
	 * A new timer is created each time a download starts, and it carries one downloadTimerTask.
	 */
	private Timer   mDownloadTimer;
	private ImageView mDownload;
	private Button mStartPlay,mButtonlux;
	private Bitmap mThumbnail;
	private ImageView mThumbImage;
	private RelativeLayout mRelativeLayoutAll;
	private FileUtils fileUtils;
	private LocalVideoUtils mLocalVideoUtils;
	private Button mDownSuccessButton;
	private TextView mDownloadspeedTextView;
	/**
	 * Set to "fit" when the app's fullscreen param is true and "center" otherwise. It is passed to
	 * both engine creates and to the remote playback params.
	 */
	private String iPosition;
	
	/**
	 * localDirectPath is the file the download channel writes to and the file that Tag 1 playback
	 * reads from.
	 */
	String storageDirectory,localDirectPath;
	private MediaEngine mMediaEngine = null;//用于回放
	private MediaEngine mDownloadMediaEngine = null;//用于下载
	/**
	 * A value of 0 means there is no playback channel. The speed poll task cancels itself once
	 * this is not positive.
	 */
	private int mChannelId = 0;//播放的channelId
	/**
	 * The value stays nonzero until closeChannelID destroys the channel and resets it.
	 */
	private int mDownloadChannelId = 0;//下载的channelId
	/**
	 * Built in mAgentPlayHandler and read one second later by mRunnablePlay.
	 */
	private String jsonParamsPlayBack = null;//回放参数
	private Handler mHandler = new Handler();
	
	/**
	 * Holds the raw X position at ACTION_DOWN. A touch counts as a tap only if ACTION_UP lands on
	 * exactly the same X.
	 */
	private float mStartX;
	private Boolean ifStyleLux = false;
	private TextView mPlaySpeedTextView;
	McldLocalVideo localVideo = new McldLocalVideo();
	RoundProgressBar mRoundProgressBar;
	/**
	 * The download timer thread writes this value and changeViewHandler reads it on the main
	 * thread.
	 */
	private int mProgressCount = 0;
	private String mDownloadSpeed = "";
	private String mPlayBuferSpeed = "";
	/**
	 * mIsdownload is set on the download click. onDestroy cancels mDownloadTimer only when it is
	 * true.
	 */
	private boolean mIsdownload = false, mIsPlay = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//防止息屏
		setContentView(MResource.getLayoutIdByName(this, "activity_playback"));
		fileUtils = FileUtils.getInstance(this,getFilesDir().getPath());
		mLocalVideoUtils = new LocalVideoUtils(fileUtils,mApp);
		
		storageDirectory = fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO);
		Intent intent = getIntent();
		mSerialNumber = intent.getStringExtra("SerialNumber");
		mTokenString = intent.getStringExtra("token");
		mImageToken = intent.getStringExtra("img_token");
		mDate = intent.getStringExtra("date");
		mDuration = intent.getStringExtra("duration");
		
		localVideo.serialNumber = mSerialNumber;
		localVideo.date = mDate;
		localVideo.duration = mDuration;
		localVideo.picAddress = mImageToken;
		localVideo.videoAddress = mTokenString;
		
		// Example: with token "t1" and image token "p1", the path is storageDirectory/t1p1.mp4, so
		// one recording always maps to the same file.
		localDirectPath = storageDirectory + File.separator + mTokenString + mImageToken + ".mp4";				

		mRelativeLayoutAll = (RelativeLayout)findViewById(MResource.getViewIdByName(this,"linearlayout_total"));
		mDownload = (ImageView)findViewById(MResource.getViewIdByName(this,"download"));//下载按钮
		mStartPlay = (Button) findViewById(MResource.getViewIdByName(this,"startplay"));//播放按钮
		// Passing true makes this a daemon timer, so its thread does not keep the process alive.
		mPlayBufferTimer = new Timer(true);
		mDownSuccessButton = (Button)findViewById(MResource.getViewIdByName(this,"download_statuss"));
		mDownSuccessButton.setOnClickListener(mSuccessDownloadButtonClickListener);
		mDownloadspeedTextView = (TextView)findViewById(MResource.getViewIdByName(this, "text_downloadspeed"));
		mThumbImage = (ImageView)findViewById(MResource.getViewIdByName(this, "snopshot"));
		mRoundProgressBar = (RoundProgressBar)findViewById(MResource.getViewIdByName(this, "roundProgressBar2"));
		mPlaySpeedTextView =  (TextView)findViewById(MResource.getViewIdByName(this,"text_playspeed"));//播放速度
		mMediaEngine = (MediaEngine)findViewById(MResource.getViewIdByName(this, "media_engine"));
		
		// This unboxing cast needs GetParam("fullscreen") to return a Boolean.
		boolean ifFullScreen = (Boolean) mApp.GetParam("fullscreen");
		iPosition  = ifFullScreen ? "fit" : "center";

		
		// A return value of 0 is treated as a refused key. Returning here leaves the play, menu
		// and back listeners unwired.
		if (mMediaEngine.create(
				"{key:'"+getString(MResource.getStringIdByName(this, "mcs_mme_key"))+"'," +
				        " canvas:{fps:"+(Integer)mApp.GetParam("fps")+"}}",iPosition)==0) {
			showToast("invalid licence key");
			return;
		}
		mMediaEngine.addCallback(mMediaEngineCallback);
        
		
		//下载用
		mDownloadMediaEngine = new MediaEngine(McldActivityVideoPlay.this);
		
		if (mDownloadMediaEngine.create(
				"{key:'"+getString(MResource.getStringIdByName(this, "mcs_mme_key"))+"'," +
				        " canvas:{fps:"+(Integer)mApp.GetParam("fps")+"}}",iPosition)==0) {
			showToast("invalid licence key");
			return;
		}
		mDownloadMediaEngine.addCallback(mDownloadMediaEngineCallback);
		// Play and the menu's tap toggle are wired only once the engine has taken the key.
		mStartPlay.setOnClickListener(this);
		mRelativeLayoutAll.setOnTouchListener(mOnTouchListenerLayoutAll);//点击屏幕显示菜单
		
		
		mRelativeLayoutMenu = (RelativeLayout)findViewById(MResource.getViewIdByName(this, "layout_menu"));
		mRelativeLayoutMenu.setOnTouchListener(mOnTouchListenerMenu);
		
		mButtonBack = (Button)findViewById(MResource.getViewIdByName(this, "button_back"));
		mButtonlux = (Button)findViewById(MResource.getViewIdByName(this, "button_backlux_outtitle"));
		
		// 主题风格
		if(MResource.getStringValueByName(this, "mcs_style_luxcam", "false").equals("true"))
			ifStyleLux = true;
		
		// In lux style the reference is switched to the lux back button, which
		// mOnClickListenerBack then compares against.
		if(ifStyleLux){
			mButtonBack.setVisibility(View.GONE);
			mButtonBack = (Button)findViewById(MResource.getViewIdByName(this, "button_backlux"));
			mButtonBack.setVisibility(View.VISIBLE);
		}

		mButtonBack.setOnClickListener(mOnClickListenerBack);
		mButtonlux.setOnClickListener(mOnClickListenerBack);
		
		// Tag 1 plays the already-downloaded local file, so the play, thumbnail and download
		// controls are hidden.
		if(getIntent().getIntExtra("Tag", 0) == 1){
			if(ifStyleLux){
				mRelativeLayoutMenu.setVisibility(View.GONE);
				mButtonlux.setVisibility(View.VISIBLE);
				mButtonlux.getBackground().setAlpha(205);//0~255透明度值
			}
			mStartPlay.setVisibility(View.GONE);
			mThumbImage.setVisibility(View.GONE);
			mDownload.setVisibility(View.GONE);
			// The source is the local file URL, and the picture position is fixed to "fit" instead
			// of using iPosition.
			String jsonParams =
			        "{" 
			             + "pic:{position:'"+"fit"+"'},"
						 + "src:" 
			             + "[{url:'file://" + localDirectPath + "' }]," 
			             + " dst:" 
			             + "[{url:'data:/',thread:'istream'}]," 
			             + " trans:" 
			             + "[{flow_ctrl:'delay', thread:'istream'}]," 
			             + "thread:'istream',"
			             + " delay:{buf:{min:" + (Integer)mApp.GetParam("butter_time") + "}},"
				         + " speaker:"+(Boolean)mApp.GetParam("speaker")+"}";
			// The channel is created and played at once, whereas remote playback is deferred by
			// mRunnablePlay.
			mChannelId = mMediaEngine.channelCreate(this, jsonParams);//创建回放播放通道
			mMediaEngine.channelCtrl(mChannelId, "play", jsonParams);//播放回放
		}else{
			// mcld_ctx_pic_get 查找snapshot
			mcld_ctx_pic_get ctx_pic_get= new mcld_ctx_pic_get();
			ctx_pic_get.sn = localVideo.serialNumber;
			ctx_pic_get.token = localVideo.picAddress;
			ctx_pic_get.handler = mAgentPicGetHandler;
			mApp.mAgent.pic_get(ctx_pic_get,mApp.CACHE_PATH);		
			if(mThumbnail != null){
				mThumbImage.setImageBitmap(mThumbnail);
				mThumbImage.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			
				mDownload.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// Marks that a download has started so onDestroy also cancels mDownloadTimer.
					mIsdownload = true;

					displayProgressDialog();
					mPlaySpeedTextView.setVisibility(View.GONE);//播放速度显示
					
					// Stops any running playback. Resetting mChannelId to 0 also makes the speed
					// poll task cancel itself on its next run.
					if(mChannelId>0) {
						mMediaEngine.channelDestroy(mChannelId);//销毁回放播放通道
						mChannelId = 0;
					}

					mcld_ctx_playback ctx_playback = new mcld_ctx_playback();
					ctx_playback.sn = mSerialNumber;
					ctx_playback.token= mTokenString;
					ctx_playback.protocol = "rtdp";
					ctx_playback.handler = new Handler(){
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								dismissProgressDialog();
								mcld_ret_playback ret_playback = (mcld_ret_playback)msg.obj;
								if(ret_playback != null){
									if(ret_playback.result == null){
									// The destination is the local file, audio is muted and there
									// is no canvas, so the remote stream is written to
									// localDirectPath and not shown.
									String jsonParams =
									        "{src:"
								            + "[{url:'"+ ret_playback.url + "'}],"
								            + " dst:"
								            + "[{url:'file://" + localDirectPath + "',thread:'channel'}],"
								            + "speaker:{mute:'1'}, audio:{type:'none'},"
								            + "thread:'channel',"
								            + "canvas:'none'}";
									mRoundProgressBar.setVisibility(View.VISIBLE);
									mStartPlay.setVisibility(View.GONE);
									mDownload.setVisibility(View.GONE);
									mDownloadspeedTextView.setVisibility(View.VISIBLE);
									mDownloadChannelId = mDownloadMediaEngine.channelCreate(McldActivityVideoPlay.this, jsonParams);
									mDownloadMediaEngine.channelCtrl(mDownloadChannelId, "play", jsonParams);//播放远程视频
									if (mDownloadChannelId <= 0)
										showToast("download video failed, please check network");
									// The video record and thumbnail are saved as soon as the
									// download starts. A failed download removes them again
									// through changeViewHandler case 2.
									mLocalVideoUtils.saveVedio(localVideo);
									mLocalVideoUtils.savePicture(localVideo, mThumbnail);
									mDownloadTimer = new Timer(true);
									// The first poll runs after 50 ms and then every 1500 ms. The
									// 1.5 divisor in the speed calculation matches this period.
									mDownloadTimer.schedule(new downloadTimerTask(), 50, 1500);
									}else{
										MLog.e("ret_alarm_trigger_get return "+ ret_playback.result);
										Toast.makeText(McldActivityVideoPlay.this, ErrorUtils.getError(McldActivityVideoPlay.this, ret_playback.result), Toast.LENGTH_LONG).show();
									}
								}
							}
					};
					mApp.mAgent.playback(ctx_playback);
				}
				
				});
		}
	}	
	
	/**
	 * Runs on the timer thread. It queries the download channel, works out speed and progress, and
	 * posts what 1 for progress, 0 for done and 2 for failure to changeViewHandler. Its fields
	 * keep their values across runs of one task.
	 */
	public class downloadTimerTask extends TimerTask {
		/**
		 * Counts the extra runs waited after progress reaches 99.
		 */
		int readytimes = 0;
		/**
		 * Counts the runs on which no progress has been seen.
		 */
		int starttimes = 0;
		float startpercent = 0;
		/**
		 * Holds the byte total from the previous run, used to work out the per-run difference.
		 */
		long mTotalBytes = 0;
		Message msg = null;
		MediaEngineEvent mediaEngineEvent = null;
		@Override
		public void run() {

			mediaEngineEvent = 
					mDownloadMediaEngine.channelCtrl(mDownloadChannelId, "query", "{}");//查询下载进度
			try {
				if(mediaEngineEvent != null){
					// A query with no data returns here, before the stall counter, so it does not
					// count toward the failure limit.
					if(mediaEngineEvent.data == null)
						return;
					JSONObject jsonObject = new JSONObject(mediaEngineEvent.data);

					// getString throws if "played_duration" is absent. The catch then leaves the
					// progress values as they were on the previous run.
					String downloadTime = jsonObject.getString("played_duration");
					long total_bytes = jsonObject.optLong("total_bytes");
					String unit = jsonObject.optLong("p2ping") > 0 ? "kB" : "KB";
					long e_KBps = 0;
					if (total_bytes >= mTotalBytes) {
						// Example: going from 1,572,864 to 3,145,728 bytes gives 1536 after
						// dividing by 1024, then 1024 after dividing by 1.5. A total smaller than
						// last time leaves the speed at 0.
						e_KBps = (long)((total_bytes - mTotalBytes)/1024/1.5);
					}
					mDownloadSpeed = e_KBps + unit;
					mTotalBytes = total_bytes;
					
					// Example: a played_duration of "30" with a duration of "120" gives 25.
					mProgressCount = (int) (Float.parseFloat(downloadTime)/
							Float.parseFloat(localVideo.duration)*100);//下载进度
					startpercent = Float.parseFloat(downloadTime)/
							Float.parseFloat(localVideo.duration)*100;//下载进度
				}
				
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(mProgressCount<100){
				// Once startpercent has stayed 0 for six runs, the task cancels and posts failure.
				// cancel() only stops later runs, so this run still goes on to post a progress
				// message.
				if(startpercent==0){//检测出错机制
					starttimes++;
					if(starttimes>5){//多少次未下载到东西
						this.cancel();//关闭下载定时器
						msg =changeViewHandler.obtainMessage();
						msg.what=2;
						changeViewHandler.sendMessage(msg);
					}
					
				}
				// Progress under 99 posts an update. At 99 the task waits three more runs; at 100
				// or above it completes at once.
				if(mProgressCount<99){
					msg =changeViewHandler.obtainMessage();
					msg.what=1;
					changeViewHandler.sendMessage(msg);
					return;
				}else if(readytimes<3){
					readytimes++;
					return;
				}
			}
			// This is the completion path: post what 0 and stop the task.
			msg =changeViewHandler.obtainMessage();
			msg.what=0;
			changeViewHandler.sendMessage(msg);
			this.cancel();
			}
		
	}
	

	@Override
	public void onDestroy(){
		if(mPlayBufferTimer != null){
			mPlayBufferTimer.cancel();
			mPlayBufferTimer = null;
		}
		
		// Drops a pending deferred play so it cannot run against the destroyed engine.
		mHandler.removeCallbacks(mRunnablePlay);
		mMediaEngine.channelDestroy(mChannelId);//停止回放播放通道
		mMediaEngine.destroy();
		// mDownloadTimer exists only after a download click.
		if(mIsdownload){
			if(mDownloadTimer != null){
				mDownloadTimer.cancel();
				mDownloadTimer = null;
			}
		}
		// Download channels are destroyed before their engine is destroyed.
		closeChannelID();
		if (mDownloadMediaEngine != null) // null when the engine refused the key
			mDownloadMediaEngine.destroy();
		super.onDestroy();
	}
	
	
	@Override
	public void onClick(View v) {
		mStartPlay.setVisibility(View.GONE);
		mThumbImage.setVisibility(View.GONE);
		// Hides the menu after five seconds unless a touch on the menu cancels the hide first.
		mHandler.postDelayed(mRunnableMenuHide, 5*1000);
		displayProgressDialog();

		mcld_ctx_playback ctx_playback = new mcld_ctx_playback();
		ctx_playback.sn = mSerialNumber;
		ctx_playback.token= mTokenString;
		// The playback URL reply is handled by mAgentPlayHandler.
		ctx_playback.handler = mAgentPlayHandler;
		ctx_playback.protocol = "rtdp";

		mApp.mAgent.playback(ctx_playback);
	}
	
	/**
	 * A non-null result means an error, and the thumbnail is then left as it was. The stored
	 * bitmap is later saved with the download.
	 */
	Handler mAgentPicGetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get) msg.obj;
			if (ret_pic_get != null) {
				if (ret_pic_get.result == null) {
					if (ret_pic_get.img != null) {
						mThumbnail = (Bitmap)ret_pic_get.img;
						mThumbImage.setImageBitmap((Bitmap)ret_pic_get.img);
						mThumbImage.setScaleType(ImageView.ScaleType.FIT_XY);
					}
				}
			}
		}
	};
	
	/**
	 * Toggles the menu on a tap. The toggle is skipped when lux style is combined with Tag 1,
	 * where the menu is hidden. Returning true consumes ACTION_DOWN so that ACTION_UP is also
	 * delivered here.
	 */
	OnTouchListener mOnTouchListenerLayoutAll = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent events) {
			MLog.i("Layout touch action:"+events.getAction());
			if(!ifStyleLux || getIntent().getIntExtra("Tag", 0) != 1){
			switch (events.getAction()){
			    case MotionEvent.ACTION_DOWN:
			    	mStartX = events.getRawX();
			    	break;
			    case MotionEvent.ACTION_UP:
			    	float endX = events.getRawX();
			    	if(endX == mStartX){
			    		if(mRelativeLayoutMenu.getVisibility() == View.GONE){
			    			mRelativeLayoutMenu.setVisibility(View.VISIBLE);
			    		} else {
			    			mRelativeLayoutMenu.setVisibility(View.GONE);
			    		}
			    	}
				break;
			}
			}
			return true;
		}

	};
	
	/**
	 * Restores the play and download controls once the user acknowledges a finished download.
	 */
	OnClickListener mSuccessDownloadButtonClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			mDownload.setVisibility(View.VISIBLE);
			mStartPlay.setVisibility(View.VISIBLE);
			mDownSuccessButton.setVisibility(View.GONE);
			mDownloadspeedTextView.setVisibility(View.GONE);
		}

	};

	// Listeners communication with jni code  下载用engine
	MediaEngine.Callback mDownloadMediaEngineCallback = new MediaEngine.Callback() {

		@Override
		public int onMediaEngineEvent(MediaEngineEvent evt) {
			if (evt.type.equals("close")) {
				String iChlName = ""+evt.chl.id;
				if (evt.chl.id == mDownloadChannelId) {
					iChlName = "play";
					showToast("play break");
				}
				MLog.i("channel("+iChlName+") destroy");
			}
			MLog.i("channel("+evt.chl.id+", type="+evt.type+") destroy");
			return 0;
		}
	};
	// Listeners communication with jni code  下载用engine end
	
	// Listeners communication with jni code  播放用engine
	MediaEngine.Callback mMediaEngineCallback = new MediaEngine.Callback() {

		@Override
		public int onMediaEngineEvent(MediaEngineEvent evt) {
			if (evt.type.equals("close")) {
				String iChlName = ""+evt.chl.id;
				if (evt.chl.id == mChannelId) {
					iChlName = "play";
					showToast("play break");
				}
				MLog.i("channel("+iChlName+") destroy");
			}
			return 0;
		}
	};
	
	/**
	 * The zero guard makes repeated calls harmless. It is called from changeViewHandler cases 0
	 * and 2 and from onDestroy.
	 */
	public void closeChannelID() {
		if (mDownloadChannelId != 0) {
			mDownloadMediaEngine.channelDestroy(mDownloadChannelId);//停止下载播放通道
			mDownloadChannelId = 0;
		}
	}
	
	/**
	 * Starts playback one second after mAgentPlayHandler creates the channel, using the params it
	 * built.
	 */
	Runnable mRunnablePlay = new Runnable() {

		@Override
		public void run() {
			mMediaEngine.channelCtrl(mChannelId, "play", jsonParamsPlayBack);
		}
	};
	
	private RelativeLayout mRelativeLayoutMenu;
	private Button mButtonBack;
	/**
	 * Cancels the pending menu hide before finishing, whichever back button was pressed.
	 */
	OnClickListener mOnClickListenerBack = new OnClickListener() {

		@Override
		public void onClick(View v) {
			mHandler.removeCallbacks(mRunnableMenuHide);
			if (v == mButtonBack || v == mButtonlux){
				finish();
			}
		}

	};
	
	
	/**
	 * Any touch on the menu cancels the auto-hide, so the menu stays until the layout is tapped
	 * again.
	 */
	OnTouchListener mOnTouchListenerMenu = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			MLog.i("PushTalk touch action:"+event.getAction());
			mHandler.removeCallbacks(mRunnableMenuHide);
			return true;
		}

	};
	
	/**
	 * Hides the menu and clears any other hide posts that are still queued.
	 */
	final Runnable mRunnableMenuHide = new Runnable() {

		@Override
		public void run() {
			mRelativeLayoutMenu.setVisibility(View.GONE);
			mHandler.removeCallbacks(mRunnableMenuHide);
		}
	};
	
	/**
	 * A null result means the agent returned a URL. The playback params are built from that URL
	 * and iPosition, the channel is created, and play is deferred by mRunnablePlay.
	 */
	Handler mAgentPlayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			mcld_ret_playback ret_playback = (mcld_ret_playback)msg.obj;
			if(ret_playback != null){
				if(ret_playback.result == null){
	        jsonParamsPlayBack =
	        "{" + "pic:{position:'"+iPosition+"'},"
	        + "src:" + "[{url:'"+ ret_playback.url + "'}],"
	        + " dst:" + "[{url:'data:/',thread:'istream'}],"
	        + " trans:" + "[{flow_ctrl:'delay', thread:'istream'}],"
	        + "thread:'istream',"
	        + " delay:{buf:{min:" + (Integer) mApp.GetParam("butter_time")+ "}},"
	        + " speaker:"+(Boolean)mApp.GetParam("speaker")+"}";

	mChannelId = mMediaEngine.channelCreate(McldActivityVideoPlay.this, jsonParamsPlayBack);//创建回放播放通道
	mHandler.postDelayed(mRunnablePlay, 1000);//延时播放
	if (mChannelId <= 0){
	    showToast("play video failed, please check network");
	}
	
	//定时获取播放速度
	if(mPlayBufferTimer !=null){ 
		mPlayBufferTimer.schedule(new TimerTask(){
			long mTotalBytes = 0;
			Message msg = null;
			
			@Override
			public void run() {
				if(mChannelId>0){
				   MediaEngineEvent e = mMediaEngine.channelCtrl(mChannelId, "query", "{}");
				   if(e != null && e.data!=null){
					try {
					JSONObject jsonEvent = new JSONObject(e.data);
					long total_bytes = jsonEvent.optLong("total_bytes");
					long is_p2p = jsonEvent.optLong("p2ping");
					long buffer_percent = jsonEvent.optLong("buffer_percent");
					long is_buffering = jsonEvent.optLong("buffering");
					String unit = is_p2p > 0 ? "kB" : "KB";
					// A total below the last one posts nothing and keeps the old baseline.
					if (total_bytes >= mTotalBytes) {
					  // Example: 524,288 new bytes gives 512. While buffering at 40 percent the
					  // text reads "(40%)512KB", or "kB" when p2ping is positive.
					  long e_KBps = (total_bytes - mTotalBytes)/1024;
					  msg = mPlaySpeedHandler.obtainMessage();
					  msg.obj = (is_buffering>0?("("+buffer_percent+"%)"):"")+e_KBps+unit;
					  mPlaySpeedHandler.sendMessage(msg);
					  mTotalBytes = total_bytes;
					}
					} catch (JSONException e1) {
					e1.printStackTrace();
					}
					
					}
				   
				}else{
					this.cancel();
				}
			}
		},20, 1000);} else
			MLog.e("mPlayBufferTimer is null");	
	}else{
		// ErrorUtils turns the agent's result code into the toast text.
		Toast.makeText(McldActivityVideoPlay.this, ErrorUtils.getError(McldActivityVideoPlay.this, ret_playback.result), Toast.LENGTH_LONG).show();
	
    }
   }
  }
 };
 
 /**
  * Moves the speed text from the timer thread onto the main thread.
  */
 Handler mPlaySpeedHandler = new Handler(){
	@Override
	public void handleMessage(android.os.Message msg) {
		super.handleMessage(msg);
		if(msg.obj!=null)
	mPlaySpeedTextView.setText(msg.obj.toString());
	}
 };
 
	
	/**
	 * Runs on the main thread for downloadTimerTask: 0 means the download finished, 1 means a
	 * progress update and 2 means the download stalled.
	 */
	Handler changeViewHandler = new Handler(){   
        @Override   
        public void handleMessage(Message msg) {   
            super.handleMessage(msg);   
            switch (msg.what) {   
            case 0:   
                    mRoundProgressBar.setVisibility(View.GONE);   
                    mStartPlay.setVisibility(View.VISIBLE);   
                    mDownSuccessButton.setVisibility(View.VISIBLE);
                    mDownloadspeedTextView.setVisibility(View.GONE);
                    closeChannelID();
                break;   
            case 1:
                    mRoundProgressBar.setProgress(mProgressCount);
                    mDownloadspeedTextView.setText(mDownloadSpeed);
			break;   
            case 2:   
            		mDownload.setVisibility(View.VISIBLE);
                    mRoundProgressBar.setVisibility(View.GONE);   
                    mStartPlay.setVisibility(View.VISIBLE); 
                    mDownloadspeedTextView.setVisibility(View.GONE);
                    // On failure the saved record for localVideo is deleted before the channel is
                    // closed.
                    mLocalVideoUtils.deletefile(localVideo);
                    closeChannelID();
                    showToast(getString(MResource.getStringIdByName(McldActivityVideoPlay.this, "mcs_fail")));
			break;   
            }           
        }; 
      };	
 
	
}
