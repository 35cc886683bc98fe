/*
 * Shows a device's snapshot in one of five image slots and plays live video in one of three
 * MediaEngine views. The serial, snapshot token, spv marker and click count come in as intent
 * extras. Each onResume picks the slot from mClickTimes, requests the picture with pic_get and
 * starts play for counts 1 to 3. The picture reply scales the image to its slot, saves it and
 * shows it. The play reply opens a media channel on the returned URL. If that channel closes,
 * mFinishRunnable replays it after three seconds when the device is online. mClickTimes and flag
 * are the shared state that ties the slot, the engine view and replay together.
 */
package com.fenletro.cloud;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fenletro.media.MediaEngine;
import com.fenletro.media.MediaEngineEvent;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.*;

public class McldActivityClickSnapshot extends McldActivity implements
		View.OnClickListener {

	private Button mButtonBack;
	FileUtils mFileUtils;

	private View mView;
	private ImageView mImageView0;
	private ImageView mImageView1;
	private ImageView mImageView2;
	private ImageView mImageView3;
	private ImageView mImageView4;
	private ImageView mImageViewSave;
	private ImageView mCurremtImageView;
	private ProgressBar mProgressBar0;
	private ProgressBar mProgressBar1;
	private ProgressBar mProgressBar2;
	private ProgressBar mProgressBar3;
	private ProgressBar mProgressBar4;
	private ProgressBar mCurrentProgressBar;
	private LinearLayout mDoubleLayout;

	private String mSerialNumber;
	private float mStartX;
	/**
	 * Slot counter, taken from the "click_times" extra and raised by one on each later resume; 0
	 * hides the multi-slot layout.
	 */
	private int mClickTimes;
	/**
	 * True until the first onResume after onCreate, so the first resume uses the count from the
	 * intent without raising it.
	 */
	private boolean mFirstEnter;
	/**
	 * An identity matrix that is applied to each image view after its drawable changes.
	 */
	Matrix matrix = new Matrix();

	private String mImg_token;
	private String mSpv;
	private String iPosition;

	/**
	 * The saved snapshot's file name: the date and time down to the millisecond, so each save keeps
	 * its own file.
	 */
	DateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");

	private Bitmap mBitmap;
	
	private mcld_ret_play mcld_ret_play_msg = null;
	private int mChannelIdPlay = 0;// videoplayback track
	/**
	 * Which engine view (1 to 3) the current play uses, or 0 when none; mFinishRunnable passes it
	 * back to playVideo to replay in the same view.
	 */
	private int flag ;
	private MediaEngine mMediaEngine = null;

	final Handler mHandler = new Handler();

	MediaEngine.Callback mMediaEngineCallback = new MediaEngine.Callback() {
		@Override
		public int onMediaEngineEvent(MediaEngineEvent evt) {
			// A close on the play channel schedules a replay after 3000 ms; a close on any other
			// channel only shows the interruption message.
			if (evt.type.equals("close")) {
				String iChlName = evt.chl.id + "";
				if (evt.chl.id == mChannelIdPlay) {
					iChlName = "play";
					MLog.i("play break,to replay");
					// disconnected, need play again!
					mHandler.postDelayed(mFinishRunnable, 3000);
				} else {
					showToast(MResource.getStringValueByName(
							McldActivityClickSnapshot.this,
							"mcs_connection_is_interrupted"));
				}

				MLog.i("channel(" + iChlName + ") destroy");
			} else if (evt.type.equals("license")) {
				if (evt.code.equals("license.invalid")) {
					showToast("Invalid mme license");
				}
			}

			return 0;
		}
	};

	/**
	 * network disconnect,need try to play
	 */
	Runnable mFinishRunnable = new Runnable() {
		@Override
		public void run() {
			// Tears down the broken channel first, then scans the device list for this serial and
			// replays only if that device is "online". With flag 0, playVideo does nothing.
			if (mMediaEngine != null) {
				mMediaEngine.channelDestroy(mChannelIdPlay);
				mChannelIdPlay = 0;
			}

			for (int i = 0; i < McldActivityClickSnapshot.this.mApp.mdevslist
					.size(); i++) {
				if (mSerialNumber != null && mSerialNumber.equals(McldActivityClickSnapshot.this.mApp.mdevslist
						.get(i).sn)) {
					mcld_dev mdev = McldActivityClickSnapshot.this.mApp.mdevslist
							.get(i);
					if (mdev.status.equals("online")) {
						displayProgressDialog();
						playVideo(flag);
						return;
					}
				}
			}
		}
	};
	
	Handler mAgentPicGetHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get) msg.obj;
			if (ret_pic_get.result == null) {
				// The progress bar is hidden whether or not an image came back.
				mBitmap = (Bitmap) ret_pic_get.img;
				mCurrentProgressBar.setVisibility(View.GONE);
				if (mBitmap != null) {

						// Scale factors map the bitmap onto the current view's size; a 640×480
						// image in a 320×240 view gives 0.5 and 0.5, so the new bitmap is 320×240.
						float widthscale = (float) mCurremtImageView
								.getWidth() / (float) mBitmap.getWidth();
						float higthscale = (float) mCurremtImageView
								.getHeight() / (float) mBitmap.getHeight();
						Matrix bitmapMatrix = new Matrix();
						bitmapMatrix.postScale(widthscale,
								higthscale);

						mBitmap = Bitmap.createBitmap(
								mBitmap, 0, 0,
								mBitmap.getWidth(),
								mBitmap.getHeight(),
								bitmapMatrix, true);

						setImageViewBitmap(mBitmap);
					

				} else
					mCurremtImageView
							.setBackgroundResource(MResource.getDrawableIdByName(McldActivityClickSnapshot.this,"camera_logo"));
			} else {
				mCurrentProgressBar.setVisibility(View.GONE);
				showToast(MResource.getStringValueByName(
						McldActivityClickSnapshot.this,
						"mcs_snapshot_failed"));
			}
		}
	};
	
	
	Handler mAgentPlayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			dismissProgressDialog();

			// An engine released by onDestroy or a new playVideo, or refused by create, makes the
			// reply obsolete, so it is ignored.
			if (mMediaEngine == null) {
				return;
			}

			mcld_ret_play ret_play = (mcld_ret_play) msg.obj;
			mcld_ret_play_msg = ret_play;
			if (ret_play.result == null) {

				// The channel config takes the play URL, sets the jitter maximum from
				// "butter_time" and sets speaker mute to 0 when the "speaker" parameter is true
				// and to 1 otherwise. An id of 0 or less means the channel was not created.
				mChannelIdPlay = mMediaEngine.channelCreate(
						McldActivityClickSnapshot.this, "{pic:{position:fit},src:[{url:'" + ret_play.url + "'" +
								 "}],"+
								" dst:[{url:'data:/',thread:'istream'}],"+
								"trans:[{flow_ctrl:'jitter', thread:'istream'}],"+
								"thread:'istream', jitter:{max:"+(Integer)mApp.GetParam("butter_time")+"}, speaker:{mute:"+(((Boolean)mApp.GetParam("speaker"))?0:1)+"}"+
								"}");

				if (mChannelIdPlay <= 0) {
					showToast("play video failed, please check network");
				}
			} else {
				if (ErrorUtils
						.getError(
								McldActivityClickSnapshot.this,
								ret_play.result) != null) {
					Toast.makeText(McldActivityClickSnapshot.this,ErrorUtils
						.getError(
								McldActivityClickSnapshot.this,
								ret_play.result), Toast.LENGTH_LONG)
						.show();
				}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFirstEnter = true;
		initView();
		initData();
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		if (mFirstEnter == true) 
		{
			mFirstEnter = false;
		} else 
		{
			// Later resumes finish this screen when McldActivityPlay.mClickTimes is 1 or this
			// screen started with count 0; otherwise they move to the next slot. With click_times
			// 2, the first resume fills slot 2 and the next fills slot 3.
			if (McldActivityPlay.mClickTimes == 1 || mClickTimes == 0) 
			{
				finish();
				return;
			}
			mClickTimes++;
		} 
		getCurrentView(mClickTimes);
		getPicture();
		playVideo(mClickTimes);
	}

	/**
	 * 初始化界面
	 */
	private final void initView() 
	{
		setContentView(MResource.getLayoutIdByName(this,
				"activity_snapshotclick"));
		mDoubleLayout = (LinearLayout) findViewById(MResource.getViewIdByName(this,
				"double_click"));
		mProgressBar0 = (ProgressBar) findViewById(MResource.getViewIdByName(this,
				"progressBar0"));
		mProgressBar1 = (ProgressBar) findViewById(MResource.getViewIdByName(this,
				"progressBar1"));
		mProgressBar2 = (ProgressBar) findViewById(MResource.getViewIdByName(this,
				"progressBar2"));
		mProgressBar3 = (ProgressBar) findViewById(MResource.getViewIdByName(this,
				"progressBar3"));
		mProgressBar4 = (ProgressBar) findViewById(MResource.getViewIdByName(this,
				"progressBar4"));
		mImageView0 = (ImageView) findViewById(MResource.getViewIdByName(this,
				"snopshot0"));
		mImageView1 = (ImageView) findViewById(MResource.getViewIdByName(this,
				"snopshot1"));
		mImageView2 = (ImageView) findViewById(MResource.getViewIdByName(this,
				"snopshot2"));
		mImageView3 = (ImageView) findViewById(MResource.getViewIdByName(this,
				"snopshot3"));
		mImageView4 = (ImageView) findViewById(MResource.getViewIdByName(this,
				"snopshot4"));
	}

	/**
	 * 获得传递过来的数据
	 */
	private final void initData() {
		Intent intent = getIntent();
		mSerialNumber = intent.getStringExtra("SerialNumber");
		mSpv = intent.getStringExtra("spv");
		mImg_token = intent.getStringExtra("img_token");
		mClickTimes = intent.getIntExtra("click_times", 0);
		if (mClickTimes == 0)
			mDoubleLayout.setVisibility(View.GONE);
		mFileUtils = FileUtils.getInstance(McldActivityClickSnapshot.this,
				getFilesDir().getPath());
		MLog.e(mClickTimes + "");
	}

	/**
	 * 获得缩略图的图片
	 */
	private void getPicture() 
	{
		if (mImg_token != null && mImg_token.length() > 0) 
		{
			mCurrentProgressBar.setVisibility(View.VISIBLE);
			mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
			ctx_pic_get.sn = mSerialNumber;
			ctx_pic_get.handler = mAgentPicGetHandler;
			ctx_pic_get.token = mImg_token;
			if (mSpv != null && mSpv.equals("1"))
				ctx_pic_get.flag = 1;
			mApp.mAgent.pic_get(ctx_pic_get, mApp.CACHE_PATH);
		}

	}

	/**
	 * 将传递过来的bitmap填充进控件
	 */
	private void setImageViewBitmap(Bitmap bitmap) 
	{
		try 
		{
			// The snapshot is saved under a timestamp name before it is shown; an IOException is
			// only printed and the image is still displayed.
			mFileUtils.saveBitmap(mApp.LOCAL_VIDEO,
					df.format(Long.valueOf(System.currentTimeMillis())),
					bitmap);
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		// Past four clicks, images in slots 2 to 4 each move one slot left into slots 1 to 3, and
		// the new image goes into slot 4; slot 0 is left as it is.
		if(mClickTimes>4)
		{
			mImageView1.setImageDrawable(mImageView2.getDrawable());
			mImageView1.setImageMatrix(matrix);
			
			mImageView2.setImageDrawable(mImageView3.getDrawable());
			mImageView2.setImageMatrix(matrix);
			
			mImageView3.setImageDrawable(mImageView4.getDrawable());
			mImageView3.setImageMatrix(matrix);
			
			mImageView4.setImageBitmap(bitmap);
			mImageView4.setImageMatrix(matrix);
		}
		else
		{
			mCurremtImageView.setImageBitmap(bitmap);
			mCurremtImageView.setImageMatrix(matrix);
		}
	}

	/**
	 * 获得当前双击第几个图标，来确定显示图标的位置
	 * 当点击的超过5个时候，发现每点击一次，就是最后一个 进行图像的填充，然后前面的图片向前平移
	 */
	private void getCurrentView(int position) {
		// Values above 4 match no case, so the slot chosen by an earlier call stays current.
		switch (position) {
		case 0:
			mCurremtImageView = mImageView0;
			mCurrentProgressBar = mProgressBar0;
			break;
		case 1:
			mCurremtImageView = mImageView1;
			mCurrentProgressBar = mProgressBar1;
			break;
		case 2:
			mCurremtImageView = mImageView2;
			mCurrentProgressBar = mProgressBar2;
			break;
		case 3:
			mCurremtImageView = mImageView3;
			mCurrentProgressBar = mProgressBar3;
			break;
		case 4:
			mCurremtImageView = mImageView4;
			mCurrentProgressBar = mProgressBar4;
			break;
		}
	}

	private void playVideo(int i) 
	{
		// Only counts 1 to 3 have an engine view; any other count resets flag and starts nothing.
		if(i>0 && i<=3)
		{
			// The previous engine and its channel are released before another view is taken, so
			// only one engine plays at a time.
			if (mMediaEngine != null) 
			{
				mMediaEngine.channelDestroy(mChannelIdPlay);
				mChannelIdPlay = 0;
				mMediaEngine.destroy();
				mMediaEngine = null;
			}
			if(i==1)
			{
				mMediaEngine = (MediaEngine) findViewById(MResource.getViewIdByName(this,"media_engine"));
				flag = 1;
			}
			else if(i==2)
			{
				mMediaEngine = (MediaEngine) findViewById(MResource.getViewIdByName(this,"media_engine2"));
				flag = 2;
			}
			else if(i==3)
			{
				mMediaEngine = (MediaEngine) findViewById(MResource.getViewIdByName(this,"media_engine3"));
				flag = 3;
			}
				
			if (mMediaEngine == null) 
			{
				flag = 0;
				return;
			}

			// The engine is set up with the key from resources and the "fps" parameter; an id of 0
			// means the key was rejected.
			int eid = mMediaEngine.create("{key:'" + this.getString(MResource.getStringIdByName(this, "mcs_mme_key"))
					+ "', canvas:{fps:" + (Integer) mApp.GetParam("fps") + "}}", "fit");
			if (eid == 0) 
			{
				showToast("invalid licence key");
				flag = 0;
				mMediaEngine = null; // refused: no channel is opened or torn down on it
				return;
			}

			// and add the callback
			mMediaEngine.addCallback(mMediaEngineCallback);

			mcld_ctx_play ctx_play = new mcld_ctx_play();

			String mProto = (String) mApp.GetParam("proto");
			// An empty "proto" parameter falls back to "rtdp", and the "auto" profile token is
			// sent as "d1".
			if (mProto.length() == 0) 
			{
				mProto = "rtdp";

			}

			ctx_play.sn = mSerialNumber;
			if (mApp.GetParam("profile_token").equals("auto")) 
			{
				ctx_play.token = "d1";
			} else 
			{
				ctx_play.token = (String) mApp.GetParam("profile_token");
			}

			ctx_play.protocol = mProto;
			
			ctx_play.handler = mAgentPlayHandler;
			mApp.mAgent.play(ctx_play);
		}
		else
		{
			flag = 0;
			return;
		}
	}

	@Override
	public void onDestroy() 
	{
		// Releases the last snapshot bitmap and the engine, then removes any pending replay so it
		// cannot run after the screen is gone.
		if (mBitmap != null) 
		{
			mBitmap.recycle();
			mBitmap = null;
		}
		if (mMediaEngine != null) 
		{
			mMediaEngine.channelDestroy(mChannelIdPlay);
			mChannelIdPlay = 0;
			mMediaEngine.destroy();
			mMediaEngine = null;
		}
		mHandler.removeCallbacks(mFinishRunnable);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) 
	{
		if (v == mButtonBack) 
		{
			finish();
		}
	}

}
