/*
 * Shows one device's live video under a 9-row by 16-column grid of cells where the user marks
 * regions of the device's alarm mask, and sends changed rows back to the device. onCreate loads
 * the starting marks from the intent, builds the grid, creates the media engine and asks the agent
 * to play; the agent's reply arrives in mAgentPlayHandler, which opens the play channel. A tap
 * toggles one cell and a drag paints a rectangle, updating both mTag and each cell's background.
 * Apply compares mTag with mPrimeTag row by row and passes only the differing rows to maskSet.
 */
package com.fenletro.cloud;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.fenletro.media.MediaEngine;
import com.fenletro.media.MediaEngineEvent;
import com.fenletro.util.MLog;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.util.MResource;

import java.util.HashMap;
import java.util.Map;
import com.fenletro.cloud.bean.mcld.*;

public class McldActivityAlarmShade extends McldActivity implements View.OnClickListener{
	private String iPosition;
	private boolean iFullScreen;
	Button mCancelButton;
	Button mApplyButton;
	Button mClearButton;
	
	float mMaxX, mMaxY;
	float mViewX, mViewY;
	
	View [][]mViews = new View[9][16];
	/**
	 * Marks cells already flipped during the current drag, so each cell changes at most once per
	 * gesture; cleared on ACTION_UP.
	 */
	boolean [][] mDisableView = new boolean[9][16]; // flag view
	/**
	 * Current mark of each cell, 1 for masked and 0 for clear; whole rows of this array are what
	 * get sent to the device.
	 */
	int [][] mTag = new int[9][16]; // all view
	/**
	 * Marks as last loaded or applied, used to find changed rows; maskSet writes -1 into rows
	 * whose send failed so they no longer match mTag's 0 and 1 values.
	 */
	int [][] mPrimeTag = new int[9][16]; // all view
	
	float mXDown, mYDown;
	float mXUp, mYUp;
	
	private MediaEngine mMediaEngine = null;
    private int mChannelIdPub = 0;
    private int mChannelIdPlay = 0;
    private boolean mPubStopFlag = false;
    private boolean mPlayStopFlag = false;
    /**
     * Column and row of the cell where the current touch went down.
     */
    int mStartx = 0, mStarty = 0;
    
	private String mSerialNumber = null;
    /**
     * State of the cell under ACTION_DOWN; a drag flips only cells that share this state.
     */
    Integer mStatusString = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_manage_alarm_shade"));
		
		mSerialNumber = getIntent().getStringExtra("sn"); 
	    Bundle bundle = getIntent().getExtras();
	    if (bundle != null) {
	      for (int i = 0; i < 9; i++) {
	        // Each row arrives as an int array under its index as a string key, "0" through "8";
	        // rows with no array stay all zero.
	        if (bundle.getIntArray(i + "") != null) {
	          mTag[i] = bundle.getIntArray(i + "");
	        }
	      }
	    }
	    // Copied element by element so later edits to mTag do not also change the baseline.
	    for (int i = 0; i < 9; i++) {
	      for (int j = 0; j < 16; j++) {
	        mPrimeTag[i][j] = mTag[i][j];
	      }
	    }
		
		// ui
		initView();
		
		// Full screen scales the picture to fit, otherwise it is centred; the same position string
		// is reused in the play configuration.
		iFullScreen = (Boolean) mApp.GetParam("fullscreen");
		
	    if (iFullScreen) {
	      iPosition = "fit";
	    } else {
	      iPosition = "center";
	    }
		mMediaEngine = (MediaEngine) findViewById(MResource.getViewIdByName(this, "media_engine"));
	   String mme = "{key:'" + getString(MResource.getStringIdByName(this, "mcs_mme_key"))
	                  + "', canvas:{fps:" + (Integer) mApp.GetParam("fps") + "}}";
	   // A result of 0 means the engine rejected the licence key, and no playback is requested.
	   if(0 == mMediaEngine.create(mme, iPosition)) {
		   showToast("invalid licence key");
	   	}else {
		   mMediaEngine.addCallback(mMediaEngineCallback);
		   displayProgressDialog();
		   // request media data
		   playVideo();
	   }
	}

	private void initView() {
		mCancelButton = (Button)findViewById(MResource.getViewIdByName(this, "cancel_button"));
		mApplyButton = (Button)findViewById(MResource.getViewIdByName(this, "apply_button"));
		mClearButton = (Button)findViewById(MResource.getViewIdByName(this, "clear_button"));
		mCancelButton.setOnClickListener(this);
		mClearButton.setOnClickListener(this);
		mApplyButton.setOnClickListener(this);
		
		// Cell ids are "view" plus the row plus the column counted from 1, so row 2, column index
		// 9 is "view210".
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 16; j++) {
				mViews[i][j] = (View)findViewById(MResource.getViewIdByName(this, "view"+i+(j+1)));
			}
		}
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 16; j++) {
				if(mTag[i][j] == 1){
					mViews[i][j].setBackgroundResource(MResource.getDrawableIdByName(this, "outlinear_enable"));
				}
			}
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// cancel apply clear
		float SCALE = getResources().getDisplayMetrics().density;
		// Reserves 40dp at the bottom for the cancel, apply and clear buttons, rounded to pixels:
		// at density 3 that is 120 px.
		float valueDips = 40;
		int valuePixels = (int) (valueDips * SCALE + 0.5f);
		
		
		mMaxY = dm.heightPixels;
		mMaxX = dm.widthPixels;
		
		// Cell size in pixels; a 1080x1920 screen at density 3 gives cells 67.5 px wide and
		// (1920-120)/9 = 200 px high.
		mViewY = (mMaxY-valuePixels) / 9f;
		mViewX = (mMaxX ) / 16f;
	}	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// Records the start cell and its state so the drag knows which way to flip cells.
		case MotionEvent.ACTION_DOWN:
			mYDown = event.getY();
			mXDown = event.getX();
			int[] downLocation = getViewLocation(mXDown, mYDown);
			mStarty = downLocation[1];
			mStartx = downLocation[0];
			mStatusString = mTag[downLocation[1]][downLocation[0]];
			if(mStatusString == null)
				mStatusString = 0;
			break;
		case MotionEvent.ACTION_UP:
			mYUp = event.getY();
			mXUp = event.getX();
			// Only a touch that lifts at exactly the press position counts as a tap and toggles
			// one cell.
			if(mYDown == mYUp && mXDown == mXUp) {
				int[] upLocation = getViewLocation(mXUp, mYUp);
				if (mTag[upLocation[1]][upLocation[0]] == 0){
					mViews[upLocation[1]][upLocation[0]].setBackgroundResource(MResource.getDrawableIdByName(this, "outlinear_enable"));
					mTag[upLocation[1]][upLocation[0]] = 1;
				}else if (mTag[upLocation[1]][upLocation[0]] == 1) {
					mViews[upLocation[1]][upLocation[0]].setBackgroundResource(MResource.getDrawableIdByName(this, "outlinear"));
					mTag[upLocation[1]][upLocation[0]] = 0;
				}
			}
			// init
			for (int i = 0; i < 9; i++) {
				for (int j = 0; j < 16; j++) {
					mDisableView[i][j] = false;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int startx, starty, stopx, stopy;
			float flingX = event.getX();
			float flingY = event.getY();
			int[] view = getViewLocation(flingX, flingY);
			// startx and starty end up as the larger index and stopx and stopy as the smaller, so
			// the loops cover the rectangle between the start cell and the current cell in any
			// drag direction.
			if(mStartx > view[0]){
				 startx = mStartx;
				 stopx = view[0];
			}else{
				 startx = view[0];
				 stopx = mStartx;
			}
			if(mStarty > view[1]){
				starty = mStarty;
				stopy = view[1];
			}else{
				starty = view[1];
				stopy = mStarty;
			}
			
			for (int i = stopy; i <= starty; i++){
				for (int j = stopx; j <= startx; j++){
					// A cell flips only when it matches the start state, so a drag from a clear
					// cell masks and a drag from a masked cell clears; the rectangle is rechecked
					// on every move.
					if(mDisableView[i][j] == false){
						if(mTag[i][j] == 0 && mStatusString == 0){
							mViews[i][j].setBackgroundResource(MResource.getDrawableIdByName(this, "outlinear_enable"));
							mTag[i][j] = 1;
						}else if(mTag[i][j] == 1 && mStatusString == 1){
							mViews[i][j].setBackgroundResource(MResource.getDrawableIdByName(this, "outlinear"));
							mTag[i][j] = 0;
						}
						mDisableView[i][j] = true;
					}
				}
			}
			
		}

		return super.onTouchEvent(event);
	}
	/**
	 * Maps screen coordinates to [column, row] by dividing by the cell size, capped at column 15
	 * and row 8; with 67.5x200 cells, x=700 and y=450 give column 10, row 2.
	 */
	public int[] getViewLocation(float x, float y) {
		int[] local = new int[2];
		local[0] = (int)(x / mViewX);
		local[1] = (int)(y / mViewY);
		if(local[0] > 15)
			local[0] = 15;
		if(local[1] > 8)
			local[1] = 8;
		return local;
	}
	
	@SuppressLint("HandlerLeak")
	Handler mAgentPlayHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			mcld_ret_play ret_play = (mcld_ret_play) msg.obj;
			// Set in onDestroy, so a reply arriving after the activity closes opens no channel.
			if (mPlayStopFlag)
				return;
			if (ret_play.result == null) {
				StringBuilder builder = new StringBuilder("{");
				builder.append("pic:{position:'").append(iPosition).append("'").append("},");
				builder.append("src:[").append("{").append("url:'").append(ret_play.url).append("'").append("}")
						.append("], dst:[{url:'data:/',thread:'istream'}],")
						.append("trans:[{flow_ctrl:'jitter', thread:'istream'}],")
						.append("thread:'istream', jitter:{max:")
						.append((Integer) mApp.GetParam("butter_time")).append("}, speaker:{mute:")
						.append(((Boolean) mApp.GetParam("speaker")) ? 0 : 1).append("}").append("}");
				mChannelIdPlay = mMediaEngine.channelCreate(McldActivityAlarmShade.this, builder.toString());
				if(mChannelIdPlay <= 0)
					showToast("play video failed, please check network");
			} else {
				Toast.makeText(McldActivityAlarmShade.this,
						ErrorUtils.getError(McldActivityAlarmShade.this, ret_play.result), Toast.LENGTH_LONG).show();
			}
		}
	};
	/**
	 * Requests a play session for this device, using "rtdp" when the "proto" param is empty and
	 * the token "d1" when "profile_token" is "auto"; the reply goes to mAgentPlayHandler.
	 */
	private void playVideo() {
		mcld_ctx_play ctx_play = new mcld_ctx_play();
		String mProto = (String) mApp.GetParam("proto");
		if (mProto.length() == 0) {
			mProto = "rtdp";
		}
		ctx_play.sn = mSerialNumber;
		if (mApp.GetParam("profile_token").equals("auto")){
			ctx_play.token = "d"+1;
		}else
			ctx_play.token = (String) mApp.GetParam("profile_token");
		ctx_play.protocol = mProto;
		ctx_play.handler = mAgentPlayHandler;
		mApp.mAgent.play(ctx_play);
	}
	
	/** MediaEngine channel event callbacks */
	MediaEngine.Callback mMediaEngineCallback = new MediaEngine.Callback() {
		@Override
		public int onMediaEngineEvent(MediaEngineEvent evt) {

			// A close on a channel whose stop flag is set is only logged; otherwise a toast
			// reports the break.
			if (evt.type.equals("close")) {
				String iChlName = evt.chl.id + "";
				if (evt.chl.id == mChannelIdPub) {
					iChlName = "pub";
					if (!mPubStopFlag) {
						showToast("talk break");
					}
				} else if (evt.chl.id == mChannelIdPlay) {
					iChlName = "play";
					if (!mPlayStopFlag) {
						showToast("play break");
					}
				}
				MLog.i("channel(" + iChlName + ") destroy");
			} else if (evt.type.equals("license") && evt.code.equals("license.invalid"))
				showToast("Invalid mme license");
			return 0;
		}

	};

	
	@Override
	public void onResume() {
		super.onResume();		
	}
	
	@Override
	public void onPause() {		
		super.onPause();
		// Leaving the screen ends the activity, so onDestroy releases the engine and playback
		// stops with the screen.
		finish();
	}
	
	@Override
	public void onDestroy() {		
		super.onDestroy();
		// Set before the channel is destroyed so its close event shows no "play break" toast.
		mPlayStopFlag = true;
		mMediaEngine.channelDestroy(mChannelIdPlay);

		mMediaEngine.destroy();
		dismissProgressDialog();
	}

	@Override
	public void onClick(View v) {
		if (v == mCancelButton) {
			finish();
		}
		if (v == mClearButton) {
			for (int i = 0; i < 9; i++) {
				for (int j = 0; j < 16; j++) {
					mTag[i][j] = 0;
					mViews[i][j].setBackgroundResource(MResource.getDrawableIdByName(this, "outlinear"));
				}
			}
		}
		if (v == mApplyButton) {
		    displayProgressDialog();
		    // Maps a row index to that row's whole current array for each row with at least one
		    // changed cell; break ends the scan of a row at its first difference.
		    Map<Integer, int[]> views = new HashMap<Integer, int[]>();
		    for (int i = 0; i < 9; i++) {
		      for (int j = 0; j < 16; j++) {
		        if (mTag[i][j] != mPrimeTag[i][j]) {
		          views.put(i, mTag[i]);
		          break;
		        }
		      }
		    }
		    // Baseline moves before the reply arrives; the failure handler in maskSet resets
		    // failed rows to -1 so the next Apply resends them.
		    for (int i = 0; i < 9; i++) {
		      for (int j = 0; j < 16; j++) {
		        mPrimeTag[i][j] = mTag[i][j];
		      }
		    }
		    // More than seven changed rows go out as two requests: the first six keys in iteration
		    // order move to view and the rest stay in views, so nine changed rows are sent as
		    // three, then six.
		    if (views.size() > 7) {
		      Map<Integer, int[]> view = new HashMap<Integer, int[]>();
		      Object[] key = views.keySet().toArray();
		      for (int i = 0; i < key.length; i++) {
		        if (i <= 5) {
		          view.put((Integer) key[i], views.get(key[i]));
		          views.remove(key[i]);
		        }
		      }
		      maskSet(views);
		      maskSet(view);
		    } else {
		      maskSet(views);
		    }
		}
	}
	  
	  
	/**
	 * Sends one alarm mask request with masking enabled for the given rows; the reply handler
	 * closes the progress dialog and shows success, or on error sets those rows of mPrimeTag to -1
	 * so every cell differs from mTag and the next Apply resends them.
	 */
	private void maskSet(final Map<Integer, int[]> views) {
		mcld_ctx_alarm_mask_set ctx_alarm_mask_set = new mcld_ctx_alarm_mask_set();
		ctx_alarm_mask_set.sn = mSerialNumber;
		ctx_alarm_mask_set.enable = 1;
		ctx_alarm_mask_set.views = views;
		ctx_alarm_mask_set.handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		  super.handleMessage(msg);
		  dismissProgressDialog();
		  mcld_ret_alarm_mask_set ret_alarm_mask_set = (mcld_ret_alarm_mask_set) msg.obj;
		  if (ret_alarm_mask_set.result == null) {
		    showToast(MResource.getStringValueByName(McldActivityAlarmShade.this, "mcs_set_successfully"));
		  } else {
		      for (int key : views.keySet()) {
		        for (int j = 0; j < 16; j++) {
		          mPrimeTag[key][j] = -1;
		        }
		      }
		      Toast.makeText(McldActivityAlarmShade.this,
		          ErrorUtils.getError(McldActivityAlarmShade.this, ret_alarm_mask_set.result), Toast.LENGTH_LONG).show();
		    }
		  }};
		mApp.mAgent.alarm_mask_set(ctx_alarm_mask_set);
	}
}
