/*
 * Binds a GridView of camera devices, where each row is either a text header or one or two device
 * cells, and each cell shows a cached or downloaded snapshot, alarm and status icons and, when
 * auto-play is on, a live video view. getView and initView fill the cells and register per-serial
 * views in a set of maps; auto-play marks a serial with 1 in playMap and posts to authPlayHandler,
 * which starts one play request at a time through createVideo. The agent's reply reaches
 * mAgentPlayHandler, which builds a MediaEngine on a worker thread and hands off to playHandler or
 * playFailHandler; each sets the serial back to 0 and reposts authPlayHandler, so queued devices
 * start one after another. refresh, refreshView, stopAllVideo, the scroll and recycler listeners
 * and onDestroy tear these maps and channels down.
 */
package com.fenletro.cloud.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.activity.FragmentManageActivity;
import com.fenletro.cloud.bean.GridItemMain;
import com.fenletro.cloud.McldAlarmMsg;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_cls_segs;
import com.fenletro.cloud.bean.mcld.mcld_ctx;
import com.fenletro.cloud.bean.mcld.mcld_ctx_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_play;
import com.fenletro.cloud.bean.mcld.mcld_ctx_vbox_get;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_play;
import com.fenletro.cloud.bean.mcld.mcld_ret_vbox_get;
import com.fenletro.cloud.custom.view.AppMsg;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.media.MediaEngine;
import com.fenletro.media.MediaEngineEvent;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Adapter with two view types whose getView draws header rows and device rows; most playback state
 * is kept per device serial in the maps below rather than in the row views.
 */
public class IpcAdapterGroup extends BaseAdapter
{
	/**
	 * Application object supplying the cloud agent, the cache folder name, runtime parameters such
	 * as auto_play, fps and butter_time, and per-device local agents.
	 */
	private McldApp mapp = null;

	/**
	 * Each style flag is true only when the matching string resource reads "true", read once in
	 * the constructor; mStyleVimtag, mStyleEbit and mStyleMipc pick placeholder drawables and
	 * scale types, whether door and SOS icons are driven, and whether messages show as AppMsg or
	 * Toast.
	 */
	private Boolean mStyleLux = false;
	private Boolean mStyleVimtag = false;
	private Boolean mStyleEbit = false;
	private Boolean mStyleMipc = false;
	private Activity activity;
	private Context context;    
    private LayoutInflater layoutInflater;
    /**
     * Serials whose snapshot or vbox query has already been requested; shared with the caller and
     * only added to here, so getView and initView request each device once while the list lives.
     */
    private List<String> mSnList;
    /**
     * Receives clicks and long clicks from snapshot and video views, given the device's index in
     * the agent's device list or -1.
     */
    private MyOnItemListener myOnItemListener;
    private  HashMap<Integer,McldAlarmMsg> messageMap;
    /**
     * In this map and those below the key is always the device serial; entries are registered
     * while rows are bound or auto-play is queued and are looked up by the handlers that answer
     * asynchronous replies.
     */
    private HashMap<String, ProgressBar> progressMap = new HashMap<String, ProgressBar>();
    /**
     * Engines are created lazily by getMediaEngine and removed when a slot is torn down, so an
     * entry may exist with no channel.
     */
    private HashMap<String, MediaEngine> mediaEngineHashMap = new HashMap<String, MediaEngine>();
    /**
     * A serial present here means a video slot is claimed for it; auto-play only queues a serial
     * that has no entry here and no positive channel id.
     */
    private HashMap<String, LinearLayout> linearLayoutHashMap = new HashMap<String, LinearLayout>();
    /**
     * Channel id from MediaEngine.channelCreate; a positive value means a live channel, 0 means
     * stopped, and stopVideo and stopAllVideo keep the key with 0.
     */
    private HashMap<String, Integer> channelIdPlayHashMap = new HashMap<String, Integer>();
    /**
     * Snapshot views, hidden while video shows and shown again when it stops or fails.
     */
    private HashMap<String, ImageView> imageViewSnapHashMap = new HashMap<String, ImageView>();
    /**
     * Alarm views, registered only for ipc devices, that updateView toggles without a full rebind.
     */
    private HashMap<String, ImageView> imageViewAlarmMoveHashMap = new HashMap<String, ImageView>();
    private HashMap<String, ImageView> imageViewAlarmDoorHashMap = new HashMap<String, ImageView>();
    /**
     * Status overlay view per serial, the one that carries the offline or invalid-key badge.
     */
    private HashMap<String, ImageView> ImageViewStatusVtHashMap = new HashMap<String, ImageView>();
    private HashMap<String, ImageView> imageViewAlarmSOSHashMap = new HashMap<String, ImageView>();
    /**
     * Auto-play state per serial: 1 means waiting for authPlayHandler to start it, 0 means
     * started, finished, failed or torn down. stopVideo and stopAllVideo destroy a channel only
     * when the value is 0.
     */
    private HashMap<String, Integer> playMap = new HashMap<String, Integer>();
    /**
     * Row holder per serial so updateView can rebind a single cell; each device row registers both
     * of its serials.
     */
    private HashMap<String, ViewHolderdevs> viewHolderdevsHashMap = new HashMap<String, ViewHolderdevs>();
    
    /**
     * Play request context by request id, kept so the request can be cancelled later.
     */
    public HashMap<Long, mcld_ctx> mCurrentRequestCtx = new HashMap<Long, mcld_ctx>();
    /**
     * Latest play request id per serial, set by createVideo.
     */
    public HashMap<String, Long> requestIdHashMap = new HashMap<String, Long>();
    /**
     * Request ids whose replies mAgentPlayHandler must ignore; entries are only removed by
     * onDestroy.
     */
    public ArrayList<Long> mCancelledReqList = new ArrayList<Long>();
    /**
     * Agent used for the last local-device play, taken from mapp per serial.
     */
    mcld_agent mAgent_Local;
    private int type;
    /**
     * Cache folder name from mapp.CACHE_PATH, appended to the storage root by getCachePath.
     */
    private String mFolderName;
    private GridView mGridView ;
    /**
     * Display width in pixels from the constructor; cell and row sizes in getView are derived from
     * it.
     */
    private int width ;
    
    private Toast toast;
    private AppMsg appMsg;
	/**
	 * Re-read from the auto_play parameter at the start of every getView, so setIsAutoPlay only
	 * holds until the next bind.
	 */
	private boolean isAutoPlay=false;
	
    /**
     * Replaces the data and resets playback: running video is stopped, queued auto-play messages
     * are dropped, outstanding play requests are marked cancelled, snapshots and spinners are
     * hidden, the per-serial maps are cleared, the grid is rebound, and an auto-play pass is
     * posted for 3000 ms later.
     */
    public void refresh(List<GridItemMain> Lists){
    	// An empty list does not replace the field; the current list is cleared in place instead,
    	// so the adapter keeps the list object it already held.
    	if(Lists.size()>0){
    		this.Lists = Lists;
    	}else{
    		this.Lists.clear();
    	}
    	// stopAllVideo runs before the maps are cleared because it needs the channel ids, engines
    	// and snapshot views they hold.
    	stopAllVideo();
    	// Drops auto-play messages already queued so none fires against the maps cleared below.
    	authPlayHandler.removeMessages(1);
    	mCurrentRequestCtx.clear();
    	// Outstanding request ids go into mCancelledReqList so a play reply that still arrives is
    	// ignored by mAgentPlayHandler.
    	for (String key : requestIdHashMap.keySet()) {
    		mCancelledReqList.add(requestIdHashMap.get(key));
    	}
    	// Iterating the map's own keys means getImageViewSnap never returns null in this loop.
    	for (String key : imageViewSnapHashMap.keySet()) {
    		getImageViewSnap(key).setVisibility(View.GONE);
    	}
    	for (String key : progressMap.keySet()) {
    		getProgress(key).setVisibility(View.GONE);
    	}
    	for (String key : requestIdHashMap.keySet()) {
    		mapp.mAgent.req_cancel(mCurrentRequestCtx.get(requestIdHashMap.get(key)));
    	}
    	// Cleared only after the cancel loops so their keys are still available to them.
    	requestIdHashMap.clear();
    	
    	progressMap.clear();
    	mediaEngineHashMap.clear();
    	linearLayoutHashMap.clear();
    	channelIdPlayHashMap.clear();
    	imageViewSnapHashMap.clear();
    	imageViewAlarmMoveHashMap.clear();
    	imageViewAlarmDoorHashMap.clear();
    	imageViewAlarmSOSHashMap.clear();
    	playMap.clear();
    	// Rebinding the grid repopulates the maps through getView, including auto-play queueing
    	// when it is enabled.
    	notifyDataSetChanged();
    	Message message = new Message();
    	message.what = 1;
    	authPlayHandler.sendMessageDelayed(message, 3000);
    }
    
    /**
     * Lighter reset that keeps the maps: stops video, marks pending requests cancelled and hides
     * their snapshots; refreshHandler then clears playMap and rebinds after 1000 ms, and auto-play
     * runs 3000 ms after that, about 4 s in all.
     */
    public void refreshView(){
        stopAllVideo();
        mCurrentRequestCtx.clear();
        for (String key : requestIdHashMap.keySet()) {
            mCancelledReqList.add(requestIdHashMap.get(key));
            // A serial can have a request id without a registered snapshot view, hence the null
            // check.
            if(getImageViewSnap(key)!=null){
                getImageViewSnap(key).setVisibility(View.GONE);
            }
        }
        requestIdHashMap.clear();
        refreshHandler.sendEmptyMessageDelayed(1, 1000);
    }
    
    /**
     * Applies a push event to the visible cells. For a "device" event carrying a serial, only the
     * cell holding that serial is rebound through initView; for any other event only the motion,
     * door and SOS icons are refreshed from the list, with no rebind.
     */
    public void updateView(List<GridItemMain> list, SubEvent obj) {
        if((obj.getMsg()).equalsIgnoreCase("device")){
            String dev_sn = ((String)obj.getObject());
            for (GridItemMain gridItemMain : list) {
                // Type 0 rows are text headers and carry no devices.
                if(gridItemMain.type != 0){
                    // A row holder is found only if getView has bound it; a serial that matches
                    // the first slot never reaches the second-slot test.
                    if(dev_sn.equals(gridItemMain.one.sn)){
                        ViewHolderdevs viewHolderdevs = getViewHolderdevs(gridItemMain.one.sn);
                        if (viewHolderdevs != null) {
                            initView(viewHolderdevs, gridItemMain,gridItemMain.one.sn);
                        }
                    }else if(gridItemMain.two != null && dev_sn.equals(gridItemMain.two.sn)){
                        ViewHolderdevs viewHolderdevs = getViewHolderdevs(gridItemMain.two.sn);
                        if (viewHolderdevs != null) {
                            initView(viewHolderdevs, gridItemMain,gridItemMain.two.sn);
                        }
                    }
                }
            }
        }else{
            for (GridItemMain gridItemMain : list) {
                if(gridItemMain.type != 0){
                    // Only the ipc branches of getView and initView register alarm views, so the
                    // containsKey test lets through ipc devices that have been bound; lower-casing
                    // uses a fixed en-US locale so the match does not vary with the device
                    // language.
                    if(((gridItemMain.one.type.toLowerCase(new Locale("en", "US"))).equals("ipc") || (gridItemMain.one.type.toLowerCase(new Locale("en", "US"))).equals("box")) && imageViewAlarmMoveHashMap.containsKey(gridItemMain.one.sn)){
                        // An alert of "start" shows the motion icon, "stop" hides it as INVISIBLE
                        // so its space is kept, and any other or empty value leaves it as it is.
                        if(!TextUtils.isEmpty(gridItemMain.one.alert) && "start".equals(gridItemMain.one.alert)){
                            getImageViewAlarmMove(gridItemMain.one.sn).setVisibility(View.VISIBLE);
                        }else if(!TextUtils.isEmpty(gridItemMain.one.alert) && "stop".equals(gridItemMain.one.alert)){
                            getImageViewAlarmMove(gridItemMain.one.sn).setVisibility(View.INVISIBLE);
                        }
                        // Door and SOS icons are only driven in the vimtag style, and they use
                        // GONE rather than INVISIBLE.
                        if(mStyleVimtag){
                            if (gridItemMain.one.doorAlert) {
                                getImageViewAlarmDoor(gridItemMain.one.sn).setVisibility(View.VISIBLE);
                            }else{
                                getImageViewAlarmDoor(gridItemMain.one.sn).setVisibility(View.GONE);
                            }
                            if (gridItemMain.one.sosAlert) {
                                getImageViewAlarmSOS(gridItemMain.one.sn).setVisibility(View.VISIBLE);
                            }else{
                                getImageViewAlarmSOS(gridItemMain.one.sn).setVisibility(View.GONE);
                            }
                        }
                    }
                    if(gridItemMain.two!=null && ((gridItemMain.two.type.toLowerCase(new Locale("en", "US"))).equals("ipc") 
                            || (gridItemMain.two.type.toLowerCase(new Locale("en", "US"))).equals("box")) && imageViewAlarmMoveHashMap.containsKey(gridItemMain.two.sn)){
                        if(!TextUtils.isEmpty(gridItemMain.two.alert) && "start".equals(gridItemMain.two.alert)){
                            getImageViewAlarmMove(gridItemMain.two.sn).setVisibility(View.VISIBLE);
                        }else if(!TextUtils.isEmpty(gridItemMain.two.alert) && "stop".equals(gridItemMain.two.alert)){
                            getImageViewAlarmMove(gridItemMain.two.sn).setVisibility(View.INVISIBLE);
                        }
                        if(mStyleVimtag){
                            if (gridItemMain.two.doorAlert) {
                                getImageViewAlarmDoor(gridItemMain.two.sn).setVisibility(View.VISIBLE);
                            }else{
                                getImageViewAlarmDoor(gridItemMain.two.sn).setVisibility(View.GONE);
                            }
                            if (gridItemMain.two.sosAlert) {
                                getImageViewAlarmSOS(gridItemMain.two.sn).setVisibility(View.VISIBLE);
                            }else{
                                getImageViewAlarmSOS(gridItemMain.two.sn).setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Tears down the video slot of one serial in a row: frees the slot claim, sets playMap to 0,
     * drops the spinner and, if the play layout holds a view, destroys the channel and engine
     * before emptying the layout. The first slot wins when sn matches both; a serial that matches
     * neither leaves everything untouched.
     */
    public void destoryView(ViewHolderdevs viewHolderdevs,String sn) {
        if(viewHolderdevs.sn1.equals(sn)){
            linearLayoutHashMap.remove(viewHolderdevs.sn1);
            // 0 rather than removal keeps the serial known but stops authPlayHandler from picking
            // it.
            playMap.put(viewHolderdevs.sn1, 0);
            progressMap.remove(viewHolderdevs.sn1);
            if (viewHolderdevs.playLayout.getChildCount() > 0) {
                // getMediaEngine creates and caches an engine when none exists, so this test
                // passes whenever the serial is non-empty and a channel id is stored; the engine
                // is removed from the map just below.
                if(!TextUtils.isEmpty(viewHolderdevs.sn1) && getMediaEngine(viewHolderdevs.sn1)!= null && channelIdPlayHashMap.get(viewHolderdevs.sn1) != null){
                    // The channel and engine are destroyed only when a positive channel id was
                    // recorded.
                    if (channelIdPlayHashMap.get(viewHolderdevs.sn1) > 0) {
                        getMediaEngine(viewHolderdevs.sn1).channelDestroy(channelIdPlayHashMap.get(viewHolderdevs.sn1));
                        getMediaEngine(viewHolderdevs.sn1).destroyAllChannel();
                        getMediaEngine(viewHolderdevs.sn1).destroy();
                    }
                }
                viewHolderdevs.playLayout.removeAllViews();
                mediaEngineHashMap.remove(viewHolderdevs.sn1);
            }
            // The channel id is dropped even when no view was attached, so a later auto-play check
            // sees the serial as idle.
            channelIdPlayHashMap.remove(viewHolderdevs.sn1);
        }else if(viewHolderdevs.sn2.equals(sn)){
            linearLayoutHashMap.remove(viewHolderdevs.sn2);
            playMap.put(viewHolderdevs.sn2, 0);
            progressMap.remove(viewHolderdevs.sn2);
            if (viewHolderdevs.playLayout1.getChildCount() > 0) {
                if(!TextUtils.isEmpty(viewHolderdevs.sn2) && getMediaEngine(viewHolderdevs.sn2)!= null && channelIdPlayHashMap.get(viewHolderdevs.sn2) != null){
                    if (channelIdPlayHashMap.get(viewHolderdevs.sn2) > 0) {
                        getMediaEngine(viewHolderdevs.sn2).channelDestroy(channelIdPlayHashMap.get(viewHolderdevs.sn2));
                        getMediaEngine(viewHolderdevs.sn2).destroyAllChannel();
                        getMediaEngine(viewHolderdevs.sn2).destroy();
                    }
                }
                viewHolderdevs.playLayout1.removeAllViews();
                mediaEngineHashMap.remove(viewHolderdevs.sn2);
            }
            channelIdPlayHashMap.remove(viewHolderdevs.sn2);
        }
    }
    
	/**
	 * Rebinds a single slot of an already bound row after a device event, following the same steps
	 * as getView for that slot but without touching click listeners, names or sizes. Unlike
	 * getView, an Offline status here also tears the slot down through destoryView.
	 */
	public void initView(ViewHolderdevs viewHolder, GridItemMain gridItemMain, String sn){
	    if(gridItemMain.one.sn.equals(sn)){
	        MLog.i("item.one.sn.equals(sn) : " + sn);
            // A slot that still holds a video view is emptied; for an Offline device its channel
            // and engine are destroyed first.
            if (viewHolder.playLayout.getChildCount() > 0) {
                if (gridItemMain.one.status.equalsIgnoreCase("Offline")) {
                    destoryView(viewHolder, sn);
                }
                viewHolder.playLayout.removeAllViews();
            }
            
            viewHolder.progressBar.setVisibility(View.GONE);
            // Snapshots are cached as <cache path>/<serial>.PNG, so serial ABC gives .../ABC.PNG;
            // a placeholder is used while no file exists.
            String FileName = getCachePath() + File.separator + sn + ".PNG";
            viewHolder.mImageViewSnap.setVisibility(View.VISIBLE);
            if (new File(FileName).exists()) {
                viewHolder.mImageViewSnap.setImageBitmap(getImgFromCache(FileName));
                viewHolder.mImageViewSnap.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
    			// Placeholder choice: box devices get img_box unless the ebit or mipc style is on;
    			// otherwise vimtag uses vt_cell_bg and the rest use camera_logo, stretched for
    			// ebit and mipc and centred otherwise.
    			if(!mStyleEbit && !mStyleMipc && gridItemMain.one.type.toLowerCase(new Locale("en", "US")).equals("box")){
    				viewHolder.mImageViewSnap.setImageResource(MResource.getDrawableIdByName(context, "img_box"));
    				viewHolder.mImageViewSnap.setScaleType(ImageView.ScaleType.FIT_XY);
    			}else{
    				if (mStyleVimtag){
    	                viewHolder.mImageViewSnap.setImageResource(MResource.getDrawableIdByName(context, "vt_cell_bg"));
    	                viewHolder.mImageViewSnap.setScaleType(ImageView.ScaleType.FIT_XY);
    	            } else {
    	                viewHolder.mImageViewSnap.setImageResource(MResource.getDrawableIdByName(context, "camera_logo"));
    	                viewHolder.mImageViewSnap.setScaleType((mStyleEbit || mStyleMipc) ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER);
    	            }
    			}
            }
            if((gridItemMain.one.type.toLowerCase(new Locale("en", "US"))).equals("ipc")){
                if(!TextUtils.isEmpty(gridItemMain.one.alert) && "start".equals(gridItemMain.one.alert)){
                    // The visibility check avoids a redundant set when the motion icon is already
                    // shown.
                    if(viewHolder.mAlarm.getVisibility()!= View.VISIBLE){
                        viewHolder.mAlarm.setVisibility(View.VISIBLE);
                    }
                }else if(!TextUtils.isEmpty(gridItemMain.one.alert) && "stop".equals(gridItemMain.one.alert)){
                    viewHolder.mAlarm.setVisibility(View.INVISIBLE);
                }
                if(mStyleVimtag){
                    if (gridItemMain.one.doorAlert) {
                        viewHolder.alarm2.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.alarm2.setVisibility(View.GONE);
                    }
                    if (gridItemMain.one.sosAlert) {
                        viewHolder.alarm3.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.alarm3.setVisibility(View.GONE);
                    }
                }
                imageViewAlarmMoveHashMap.put(gridItemMain.one.sn, viewHolder.mAlarm);
                imageViewAlarmDoorHashMap.put(gridItemMain.one.sn, viewHolder.alarm2);
                imageViewAlarmSOSHashMap.put(gridItemMain.one.sn, viewHolder.alarm3);
            }
            
            // online hides the status overlay, InvalidAuth and Offline show their badge and hide
            // the motion icon, and any other status hides the overlay.
            if (gridItemMain.one.status.equalsIgnoreCase("online")){
                viewHolder.mImageViewStatusVt.setVisibility(View.GONE);
            } else if (gridItemMain.one.status.equalsIgnoreCase("InvalidAuth")) {
                viewHolder.mImageViewStatusVt.setVisibility(View.VISIBLE);
                viewHolder.mImageViewStatusVt.setImageResource(MResource.getDrawableIdByName(context, "key_not_valid"));
                viewHolder.mAlarm.setVisibility(View.INVISIBLE);
            } else if (gridItemMain.one.status.equalsIgnoreCase("Offline")) {
                viewHolder.mImageViewStatusVt.setVisibility(View.VISIBLE);
                viewHolder.mImageViewStatusVt.setImageResource(MResource.getDrawableIdByName(context, "vimtag_offline"));
                viewHolder.mAlarm.setVisibility(View.INVISIBLE);
                // Offline tears the slot down even when no video view is attached, clearing its
                // channel id and slot claim.
                destoryView(viewHolder,gridItemMain.one.sn);
            } else {
                viewHolder.mImageViewStatusVt.setVisibility(View.GONE);
            }
            ImageViewStatusVtHashMap.put(gridItemMain.one.sn, viewHolder.mImageViewStatusVt);
            MLog.i("getView");
            // Only the first bind of a device fetches media: online ipc or box devices request a
            // snapshot, and vbox devices a segment query whose reply leads to a thumbnail request
            // in mAgentSegsGetHandler; mSnList prevents repeats.
            if("online".equals(gridItemMain.one.status.toLowerCase(new Locale("en", "US"))) 
                    && ("ipc".equals(gridItemMain.one.type.toLowerCase(new Locale("en", "US"))) || "box".equals(gridItemMain.one.type.toLowerCase(new Locale("en", "US"))))
                    && !mSnList.contains(gridItemMain.one.sn)){
                mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
                ctx_pic_get.sn = gridItemMain.one.sn;
                ctx_pic_get.handler = mAgentPicloadHandler;
                ctx_pic_get.token = "p2_" + "xxxxxxxxxx";
                mapp.mAgent.pic_get(ctx_pic_get, mapp.CACHE_PATH);
                mSnList.add(gridItemMain.one.sn);
            }else if("vbox".equals(gridItemMain.one.type.toLowerCase(new Locale("en", "US"))) && !mSnList.contains(gridItemMain.one.sn)){
                mcld_ctx_vbox_get ctx_vbox_get = new mcld_ctx_vbox_get();
                ctx_vbox_get.dev_sn = gridItemMain.one.sn;
                ctx_vbox_get.flag = 10;
                ctx_vbox_get.handler = mAgentSegsGetHandler;
                mapp.mAgent.cloud_vbox_query_req(ctx_vbox_get);
                mSnList.add(gridItemMain.one.sn);
            }
            // Auto-play queues an online ipc device only when no slot is claimed for it and it has
            // no live channel; it registers the spinner, play layout and snapshot for the handlers
            // and posts authPlayHandler for 1000 ms later, which starts one queued serial per
            // message.
            if(isAutoPlay) {
                if("online".equals(gridItemMain.one.status.toLowerCase(new Locale("en", "US"))) 
                        && "ipc".equals(gridItemMain.one.type.toLowerCase(new Locale("en", "US")))){
                    if (!linearLayoutHashMap.containsKey(sn) && (!channelIdPlayHashMap.containsKey(sn) || channelIdPlayHashMap.get(sn) <= 0)) {
                        MLog.i("autoPlay:" + sn);
                        playMap.put(sn, 1);
                        progressMap.put(sn, viewHolder.progressBar);
                        linearLayoutHashMap.put(sn, viewHolder.playLayout);
                        imageViewSnapHashMap.put(sn, viewHolder.mImageViewSnap);
                        // Always true right after the put, so a message is posted each time a
                        // device is queued.
                        if (playMap.containsKey(sn)) {
                            Message message = new Message();
                            message.what = 1;
                            authPlayHandler.sendMessageDelayed(message, 1000);
                        }
                    }
                }
            }
	    } else if(gridItemMain.two.sn.equals(sn)){
            MLog.i("item.two.sn.equals(sn) : " + sn);
            if (viewHolder.playLayout1.getChildCount() > 0) {
                if (gridItemMain.two.status.equalsIgnoreCase("Offline")) {
                    destoryView(viewHolder, sn);
                }
                viewHolder.playLayout1.removeAllViews();
            }
            
            viewHolder.progressBar1.setVisibility(View.GONE);
            if(gridItemMain.two!=null){
                String FileName1 = getCachePath() + File.separator + gridItemMain.two.sn + ".PNG";
                viewHolder.mImageViewSnap1.setVisibility(View.VISIBLE);
                if (new File(FileName1).exists()) {
                    viewHolder.mImageViewSnap1.setImageBitmap(getImgFromCache(FileName1));
                    viewHolder.mImageViewSnap1.setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    if(!mStyleEbit && !mStyleMipc && gridItemMain.two.type.toLowerCase(new Locale("en", "US")).equals("box")){
                        viewHolder.mImageViewSnap1.setImageResource(MResource.getDrawableIdByName(context, "img_box"));
                        viewHolder.mImageViewSnap1.setScaleType(ImageView.ScaleType.FIT_XY);
                    }else{
                        if (mStyleVimtag){
                            viewHolder.mImageViewSnap1.setImageResource(MResource.getDrawableIdByName(context, "vt_cell_bg"));
                            viewHolder.mImageViewSnap1.setScaleType(ImageView.ScaleType.FIT_XY);
                        } else {
                            viewHolder.mImageViewSnap1.setImageResource(MResource.getDrawableIdByName(context, "camera_logo"));
                            viewHolder.mImageViewSnap1.setScaleType((mStyleEbit || mStyleMipc) ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER);
                        }
                    }
                }
                if((gridItemMain.two.type.toLowerCase(new Locale("en", "US"))).equals("ipc")){
                    if(!TextUtils.isEmpty(gridItemMain.two.alert) && "start".equals(gridItemMain.two.alert)){
                        if(viewHolder.mAlarm1.getVisibility()!= View.VISIBLE){
                            viewHolder.mAlarm1.setVisibility(View.VISIBLE);
                        }
                    }else if(!TextUtils.isEmpty(gridItemMain.two.alert) && "stop".equals(gridItemMain.two.alert)){
                        viewHolder.mAlarm1.setVisibility(View.INVISIBLE);
                    }
                    if(mStyleVimtag){
                        if (gridItemMain.two.doorAlert) {
                            viewHolder.alarm21.setVisibility(View.VISIBLE);
                        }else{
                            viewHolder.alarm21.setVisibility(View.GONE);
                        }
                        if (gridItemMain.two.sosAlert) {
                            viewHolder.alarm31.setVisibility(View.VISIBLE);
                        }else{
                            viewHolder.alarm31.setVisibility(View.GONE);
                        }
                    }
                    imageViewAlarmMoveHashMap.put(gridItemMain.two.sn, viewHolder.mAlarm1);
                    imageViewAlarmDoorHashMap.put(gridItemMain.two.sn, viewHolder.alarm21);
                    imageViewAlarmSOSHashMap.put(gridItemMain.two.sn, viewHolder.alarm31);
                }
                if (gridItemMain.two.status.equalsIgnoreCase("online")){
                    viewHolder.mImageViewStatusVt1.setVisibility(View.GONE);
                } else if (gridItemMain.two.status.equalsIgnoreCase("InvalidAuth")) {
                    viewHolder.mImageViewStatusVt1.setVisibility(View.VISIBLE);
                    viewHolder.mImageViewStatusVt1.setImageResource(MResource.getDrawableIdByName(context, "key_not_valid"));
                    viewHolder.mAlarm1.setVisibility(View.INVISIBLE);
                } else if (gridItemMain.two.status.equalsIgnoreCase("Offline")) {
                    viewHolder.mImageViewStatusVt1.setVisibility(View.VISIBLE);
                    viewHolder.mImageViewStatusVt1.setImageResource(MResource.getDrawableIdByName(context, "vimtag_offline"));
                    viewHolder.mAlarm1.setVisibility(View.INVISIBLE);
                    destoryView(viewHolder,gridItemMain.two.sn);
                } else {
                    viewHolder.mImageViewStatusVt1.setVisibility(View.GONE);
                }

                if("online".equals(gridItemMain.two.status.toLowerCase(new Locale("en", "US"))) 
                        && ("ipc".equals(gridItemMain.two.type.toLowerCase(new Locale("en", "US"))) 
                                || "box".equals(gridItemMain.two.type.toLowerCase(new Locale("en", "US"))))
                        && !mSnList.contains(gridItemMain.two.sn)){
                    mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
                    ctx_pic_get.sn = gridItemMain.two.sn;
                    ctx_pic_get.handler = mAgentPicloadHandler;
                    ctx_pic_get.token = "p2_" + "xxxxxxxxxx";
                    mapp.mAgent.pic_get(ctx_pic_get, mapp.CACHE_PATH);
                    mSnList.add(gridItemMain.two.sn);
                }else if("vbox".equals(gridItemMain.two.type.toLowerCase(new Locale("en", "US"))) && !mSnList.contains(gridItemMain.two.sn)){
                    mcld_ctx_vbox_get ctx_vbox_get = new mcld_ctx_vbox_get();
                    ctx_vbox_get.dev_sn = gridItemMain.two.sn;
                    ctx_vbox_get.flag = 10;
                    ctx_vbox_get.handler = mAgentSegsGetHandler;
                    mapp.mAgent.cloud_vbox_query_req(ctx_vbox_get);
                    mSnList.add(gridItemMain.two.sn);
                }
                if(isAutoPlay) {
                    if("online".equals(gridItemMain.two.status.toLowerCase(new Locale("en", "US"))) 
                            && "ipc".equals(gridItemMain.two.type.toLowerCase(new Locale("en", "US")))){
                        if (!linearLayoutHashMap.containsKey(sn) && (!channelIdPlayHashMap.containsKey(sn) || channelIdPlayHashMap.get(sn) <= 0)) {
                            MLog.i("autoPlay:" + sn);
                            playMap.put(sn, 1);
                            progressMap.put(sn, viewHolder.progressBar1);
                            linearLayoutHashMap.put(sn, viewHolder.playLayout1);
                            imageViewSnapHashMap.put(sn, viewHolder.mImageViewSnap1);
                            if (playMap.containsKey(sn)) {
                                Message message = new Message();
                                message.what = 1;
                                authPlayHandler.sendMessageDelayed(message, 1000);
                            }
                        }
                    }
                }
            } else{
                viewHolder.relativeLayout1.setVisibility(View.INVISIBLE);
                
            }
	    }
	}

	/**
	 * Swaps in a new alarm message map and rebinds the grid.
	 */
	public void refreshNum(HashMap<Integer, McldAlarmMsg> mMessagesMap) {
		messageMap = null;
		messageMap = mMessagesMap;
		notifyDataSetChanged();
	}

	public void setMyOnItemListener(MyOnItemListener myOnItemClickListener)
	{
		myOnItemListener = myOnItemClickListener;
	}

	/**
	 * Linear search of the agent's device list, comparing serials without case; returns the
	 * position of the first match, or -1 when mapp or the list is null or nothing matches. For
	 * devices [A, B, C] and id "b" the result is 1.
	 */
	private int getIpcIndexById(String id)
	{
		int i = 0;
		if(mapp!=null&&mapp.mAgent.mDevs.getDevs()!=null){
			for (mcld_dev md : mapp.mAgent.mDevs.getDevs()){
				if(md.sn.equalsIgnoreCase(id))
					return i;
				i++;
			}
		}
		return -1;
	}

	/**
	 * Holder for header rows, holding only the group title.
	 */
	public static class ViewHolderTextGroup
	{
		public TextView item;
	}

	/**
	 * Row type comes straight from the item: 0 for a header, anything else for a device row; the
	 * list view requires it to be below getViewTypeCount, so device rows must use 1.
	 */
	@Override
	public int getItemViewType(int position)
	{
		return Lists.get(position).type;
	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	public void setIsAutoPlay(boolean bool) {
		this.isAutoPlay = bool;
	}

	public Boolean getIsAutoPlay() {
		return this.isAutoPlay;
	}

	/**
	 * Current rows, replaced or cleared by refresh and read by getCount, getItem and getView.
	 */
	public List<GridItemMain> Lists;
	@Override
	public int getCount() {
		return ((Lists == null) ? 0 : Lists.size());
	}
	
	@Override
	public Object getItem(int position) {
		return ((Lists == null) ? null : Lists.get(position));
	}
	
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay stable across refresh.
		return position;
	}
	
	/**
	 * Converts density-independent pixels to pixels, rounding to nearest: 10 dp at density 2.75
	 * gives 27.5 + 0.5 = 28 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	@Override
	public View getView(final int location, View convertView, final ViewGroup parent) {
		// Auto-play is re-read from the app parameter on each bind, overriding setIsAutoPlay.
		isAutoPlay = (Boolean) mapp.GetParam("auto_play");
		// A position beyond the list returns convertView unchanged.
		if (Lists.size() > location){
			type = getItemViewType(location);
			
			if (type == 0){
				final ViewHolderTextGroup viewHolderTextGroup ;
				final GridItemMain gridItemMain = Lists.get(location);
				// A recycled view only comes back for the same view type, so its tag is a
				// ViewHolderTextGroup here.
				if (convertView == null) {
					convertView = layoutInflater.inflate(MResource.getLayoutIdByName(context, "gridview_item_text"), null);
					viewHolderTextGroup = new ViewHolderTextGroup();
					viewHolderTextGroup.item = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "devicetype"));
					convertView.setTag(viewHolderTextGroup);
				}else{
					viewHolderTextGroup = (ViewHolderTextGroup) convertView.getTag();
				}
				viewHolderTextGroup.item.setText(gridItemMain.text);
			}else{
				final ViewHolderdevs viewHolderdevs;
				final GridItemMain item = Lists.get(location);
				// A new device row looks up all its views once and stores them in the holder tag;
				// layout sizes depend on the display width captured in the constructor.
				if (convertView == null) {
				    convertView = layoutInflater.inflate(MResource.getLayoutIdByName(context, "gridview_item_devs"), null);
					viewHolderdevs = new ViewHolderdevs();
					viewHolderdevs.relativeAll = (LinearLayout) convertView.findViewById(MResource.getViewIdByName(context, "relativeAll"));
					viewHolderdevs.mImageViewSnap = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "imageview_snap"));
					viewHolderdevs.mTextViewNick = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "textview_info"));
					viewHolderdevs.mAlarm = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "event_motion"));
					viewHolderdevs.mImageViewSnap1 = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "imageview_snap1"));
					viewHolderdevs.mTextViewNick1 = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "textview_info1"));
					viewHolderdevs.mAlarm1 = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "event_motion1"));
					viewHolderdevs.alarm2 = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "event_magnetic"));
					viewHolderdevs.alarm3 = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "event_sos"));
					viewHolderdevs.mImageViewStatusVt = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "imageview_status_vt"));
					viewHolderdevs.playLayout = (LinearLayout) convertView.findViewById(MResource.getViewIdByName(context, "linearLayout"));
					viewHolderdevs.playLayout1 = (LinearLayout) convertView.findViewById(MResource.getViewIdByName(context, "linearLayout1"));
					viewHolderdevs.progressBar = (ProgressBar) convertView.findViewById(MResource.getViewIdByName(context, "progress"));
					viewHolderdevs.progressBar1 = (ProgressBar) convertView.findViewById(MResource.getViewIdByName(context, "progress1"));
					viewHolderdevs.alarm21 = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "event_magnetic1"));
					viewHolderdevs.alarm31 = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "event_sos1"));
					viewHolderdevs.mImageViewStatusVt1 = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "imageview_status_vt1"));
					viewHolderdevs.relativeLayout1 = (RelativeLayout)convertView.findViewById(MResource.getViewIdByName(context, "two"));
	                // Row height is one cell's 16:9 image plus 20 dp: for width 1080 at density 3,
	                // dip2px(10) = 30, (1080 - 30) / 2 = 525, 525 * 9 / 16 = 295, and 295 + 60
	                // gives a 355 px row.
	                viewHolderdevs.relativeAll.setLayoutParams(new AbsListView.LayoutParams(width, (width - IpcAdapterGroup.dip2px(context, 10)) / 2* 9 / 16 + IpcAdapterGroup.dip2px(context, 20)));
					convertView.setTag(viewHolderdevs);
					
					// Track the actual column width to size the video view
					ViewTreeObserver vto = convertView.getViewTreeObserver();
					// Watches layouts until the first grid child has a width, then stops
					// listening; the derived values size engine views in mAgentPlayHandler.
					vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							if(mGridView.getChildCount()>0){
								View iConvertView = mGridView.getChildAt(0);
								int iNewColumnWidth = iConvertView.getWidth();
								if (iNewColumnWidth != 0) {
									mGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
								}
								// Half the child width minus 10 px, then 16:9: a 1080 px child
								// gives (1080 - 10) / 2 = 535 and 535 * 9 / 16 = 300.
								if (iNewColumnWidth != 0 && iNewColumnWidth != mColumnWidth) {
									mColumnWidth = (iNewColumnWidth - 10) / 2;
									mImageHeight = mColumnWidth * 9 / 16;
								}
							}
						}
					});
				}else{
					viewHolderdevs = (ViewHolderdevs) convertView.getTag();
					viewHolderdevs.progressBar.setVisibility(View.GONE);
					if (viewHolderdevs.playLayout.getChildCount() > 0) {
						destoryView(viewHolderdevs, viewHolderdevs.sn1);
						viewHolderdevs.playLayout.removeAllViews();
					}
					
					if (viewHolderdevs.playLayout1.getChildCount() > 0) {
						destoryView(viewHolderdevs, viewHolderdevs.sn2);
						viewHolderdevs.playLayout1.removeAllViews();
					}
					
					viewHolderdevs.progressBar.setVisibility(View.GONE);
					viewHolderdevs.progressBar1.setVisibility(View.GONE);
				} 
				if(item.one != null){
					// The device name is shown when present and non-empty, otherwise the serial.
					if (item.one.name != null && !item.one.name.toString().equals("")){
					    viewHolderdevs.mTextViewNick.setText(item.one.name.toString());
					}else{
					    viewHolderdevs.mTextViewNick.setText(item.one.sn);
					}
					// sn1 records which serial the slot shows so destoryView and the recycler
					// listener can find it later.
					viewHolderdevs.sn1 = item.one.sn;
					// Tagging the snapshot view with the serial is how mAgentPicloadHandler finds
					// it through findViewWithTag when a picture arrives.
					viewHolderdevs.mImageViewSnap.setTag(item.one.sn);
					// Cell image size matches the row math: 525 x 295 px in the 1080 px example.
					viewHolderdevs.mImageViewSnap.setLayoutParams(new RelativeLayout.LayoutParams((width - dip2px(context, 10)) / 2,(width - dip2px(context, 10)) / 2 * 9 / 16));
					
					// Clicks and long clicks on the snapshot or on the video area all pass the
					// device's index from getIpcIndexById to myOnItemListener, which must be set
					// before the user can tap.
					viewHolderdevs.mImageViewSnap.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v){
							myOnItemListener.onMyItemClick(getIpcIndexById(item.one.sn));
						}
					});	
					
					viewHolderdevs.playLayout.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							myOnItemListener.onMyItemClick(getIpcIndexById(item.one.sn));
						}
					});
					
					viewHolderdevs.mImageViewSnap.setOnLongClickListener(new View.OnLongClickListener() {
						public boolean onLongClick(View v) {
							myOnItemListener.onMyLongItemClick(getIpcIndexById(item.one.sn));
							return true;
						}
					});
					
					viewHolderdevs.playLayout.setOnLongClickListener(new View.OnLongClickListener() {
						public boolean onLongClick(View v) {
							myOnItemListener.onMyLongItemClick(getIpcIndexById(item.one.sn));
							return true;
						}
					});
					
					String FileName = getCachePath() + File.separator + item.one.sn + ".PNG";
					viewHolderdevs.mImageViewSnap.setVisibility(View.VISIBLE);
					if (new File(FileName).exists()) {
					    MLog.e("item.one", "item.one position is "+location);
					    viewHolderdevs.mImageViewSnap.setImageBitmap(getImgFromCache(FileName));
					    viewHolderdevs.mImageViewSnap.setScaleType(ImageView.ScaleType.FIT_XY);
					} else {
						if(!mStyleEbit && !mStyleMipc && item.one.type.toLowerCase(new Locale("en", "US")).equals("box")){
							viewHolderdevs.mImageViewSnap.setImageResource(MResource.getDrawableIdByName(context, "img_box"));
							viewHolderdevs.mImageViewSnap.setScaleType(ImageView.ScaleType.FIT_XY);
						}else{
							if (mStyleVimtag){
					            viewHolderdevs.mImageViewSnap.setImageResource(MResource.getDrawableIdByName(context, "vt_cell_bg"));
					            viewHolderdevs.mImageViewSnap.setScaleType(ImageView.ScaleType.FIT_XY);
					        } else {
					            viewHolderdevs.mImageViewSnap.setImageResource(MResource.getDrawableIdByName(context, "camera_logo"));
					            viewHolderdevs.mImageViewSnap.setScaleType((mStyleEbit || mStyleMipc) ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER);
					        }
						}
					}
					if((item.one.type.toLowerCase(new Locale("en", "US"))).equals("ipc")){
					    if(!TextUtils.isEmpty(item.one.alert) && "start".equals(item.one.alert)){
					        if(viewHolderdevs.mAlarm.getVisibility()!= View.VISIBLE){
					            viewHolderdevs.mAlarm.setVisibility(View.VISIBLE);
					        }
					    }else if(!TextUtils.isEmpty(item.one.alert) && "stop".equals(item.one.alert)){
					        viewHolderdevs.mAlarm.setVisibility(View.INVISIBLE);
					    }
					    if(mStyleVimtag){
					        if (item.one.doorAlert) {
					            viewHolderdevs.alarm2.setVisibility(View.VISIBLE);
					        }else{
					            viewHolderdevs.alarm2.setVisibility(View.GONE);
					        }
					        if (item.one.sosAlert) {
					            viewHolderdevs.alarm3.setVisibility(View.VISIBLE);
					        }else{
					            viewHolderdevs.alarm3.setVisibility(View.GONE);
					        }
					    }
					    imageViewAlarmMoveHashMap.put(item.one.sn, viewHolderdevs.mAlarm);
					    imageViewAlarmDoorHashMap.put(item.one.sn, viewHolderdevs.alarm2);
					    imageViewAlarmSOSHashMap.put(item.one.sn, viewHolderdevs.alarm3);
					}
					// Offline is only badged here; video teardown for offline devices happens in
					// initView.
					if (item.one.status.equalsIgnoreCase("online")){
					    viewHolderdevs.mImageViewStatusVt.setVisibility(View.GONE);
					} else if (item.one.status.equalsIgnoreCase("InvalidAuth")) {
					    viewHolderdevs.mImageViewStatusVt.setVisibility(View.VISIBLE);
					    viewHolderdevs.mImageViewStatusVt.setImageResource(MResource.getDrawableIdByName(context, "key_not_valid"));
					    viewHolderdevs.mAlarm.setVisibility(View.INVISIBLE);
					} else if (item.one.status.equalsIgnoreCase("Offline")) {
					    viewHolderdevs.mImageViewStatusVt.setVisibility(View.VISIBLE);
					    viewHolderdevs.mImageViewStatusVt.setImageResource(MResource.getDrawableIdByName(context, "vimtag_offline"));
					    viewHolderdevs.mAlarm.setVisibility(View.INVISIBLE);
					} else {
					    viewHolderdevs.mImageViewStatusVt.setVisibility(View.GONE);
					}
					ImageViewStatusVtHashMap.put(item.one.sn, viewHolderdevs.mImageViewStatusVt);
					MLog.i("getView");
					if("online".equals(item.one.status.toLowerCase(new Locale("en", "US"))) 
							&& ("ipc".equals(item.one.type.toLowerCase(new Locale("en", "US"))) || "box".equals(item.one.type.toLowerCase(new Locale("en", "US"))))
							&& !mSnList.contains(item.one.sn)){
						mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
						ctx_pic_get.sn = item.one.sn;
						ctx_pic_get.handler = mAgentPicloadHandler;
						ctx_pic_get.token = "p2_" + "xxxxxxxxxx";
						mapp.mAgent.pic_get(ctx_pic_get, mapp.CACHE_PATH);
						mSnList.add(item.one.sn);
                    } else if (("vbox".equals(item.one.type.toLowerCase(new Locale("en", "US")))) && !mSnList.contains(item.one.sn)) {
                        mcld_ctx_vbox_get ctx_vbox_get = new mcld_ctx_vbox_get();
                        ctx_vbox_get.dev_sn = item.one.sn;
                        ctx_vbox_get.flag = 10;
                        ctx_vbox_get.handler = mAgentSegsGetHandler;
                        mapp.mAgent.cloud_vbox_query_req(ctx_vbox_get);
                        mSnList.add(item.one.sn);
					}
					// Same auto-play queueing as in initView, for the first device of the row.
					if(isAutoPlay) {
						if("online".equals(item.one.status.toLowerCase(new Locale("en", "US"))) 
								&& "ipc".equals(item.one.type.toLowerCase(new Locale("en", "US")))){
							String sn = item.one.sn;
							if (!linearLayoutHashMap.containsKey(sn) && (!channelIdPlayHashMap.containsKey(sn) || channelIdPlayHashMap.get(sn) <= 0)) {
								MLog.i("autoPlay:" + sn);
								playMap.put(sn, 1);
								progressMap.put(sn, viewHolderdevs.progressBar);
								linearLayoutHashMap.put(sn, viewHolderdevs.playLayout);
								imageViewSnapHashMap.put(sn, viewHolderdevs.mImageViewSnap);
								if (playMap.containsKey(sn)) {
									Message message = new Message();
									message.what = 1;
									authPlayHandler.sendMessageDelayed(message, 1000);
								}
							}
						}
					}
				}
				// A row without a second device hides that cell as INVISIBLE, keeping its space.
				if(item.two != null){
				    viewHolderdevs.relativeLayout1.setVisibility(View.VISIBLE);
					if (item.two.name != null && !item.two.name.toString().equals("")){
					    viewHolderdevs.mTextViewNick1.setText(item.two.name.toString());
					}else{
                        viewHolderdevs.mTextViewNick1.setText(item.two.sn);
					}
					viewHolderdevs.sn2 = item.two.sn;
					viewHolderdevs.mImageViewSnap1.setTag(item.two.sn);
					viewHolderdevs.mImageViewSnap1.setLayoutParams(new RelativeLayout.LayoutParams((width - dip2px(context, 10)) / 2,(width - dip2px(context, 10)) / 2 * 9 / 16));
					viewHolderdevs.mImageViewSnap1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v){
							myOnItemListener.onMyItemClick(getIpcIndexById(item.two.sn));
						}
					});	
					
					viewHolderdevs.playLayout1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							myOnItemListener.onMyItemClick(getIpcIndexById(item.two.sn));
						}
					});
					
					viewHolderdevs.mImageViewSnap1.setOnLongClickListener(new View.OnLongClickListener() {
						public boolean onLongClick(View v) {
							myOnItemListener.onMyLongItemClick(getIpcIndexById(item.two.sn));
							return true;
						}
					});
					
					viewHolderdevs.playLayout1.setOnLongClickListener(new View.OnLongClickListener() {
						public boolean onLongClick(View v) {
							myOnItemListener.onMyLongItemClick(getIpcIndexById(item.two.sn));
							return true;
						}
					});
					String FileName1 = getCachePath() + File.separator + item.two.sn + ".PNG";
					viewHolderdevs.mImageViewSnap1.setVisibility(View.VISIBLE);
					if (new File(FileName1).exists()) {
					    viewHolderdevs.mImageViewSnap1.setImageBitmap(getImgFromCache(FileName1));
					    viewHolderdevs.mImageViewSnap1.setScaleType(ImageView.ScaleType.FIT_XY);
					} else {
						if(!mStyleEbit && !mStyleMipc && item.two.type.toLowerCase(new Locale("en", "US")).equals("box")){
							viewHolderdevs.mImageViewSnap1.setImageResource(MResource.getDrawableIdByName(context, "img_box"));
							viewHolderdevs.mImageViewSnap1.setScaleType(ImageView.ScaleType.FIT_XY);
						}else{
							if (mStyleVimtag){
					            viewHolderdevs.mImageViewSnap1.setImageResource(MResource.getDrawableIdByName(context, "vt_cell_bg"));
					            viewHolderdevs.mImageViewSnap1.setScaleType(ImageView.ScaleType.FIT_XY);
					        } else {
					            viewHolderdevs.mImageViewSnap1.setImageResource(MResource.getDrawableIdByName(context, "camera_logo"));
					            viewHolderdevs.mImageViewSnap1.setScaleType((mStyleEbit || mStyleMipc) ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER);
					        }
						}
					}
					
					if((item.two.type.toLowerCase(new Locale("en", "US"))).equals("ipc")){
					    if(!TextUtils.isEmpty(item.two.alert) && "start".equals(item.two.alert)){
					        if(viewHolderdevs.mAlarm1.getVisibility()!= View.VISIBLE){
					            viewHolderdevs.mAlarm1.setVisibility(View.VISIBLE);
					        }
					    }else if(!TextUtils.isEmpty(item.two.alert) && "stop".equals(item.two.alert)){
					        viewHolderdevs.mAlarm1.setVisibility(View.INVISIBLE);
					    }
					    if(mStyleVimtag){
					        if (item.two.doorAlert) {
					            viewHolderdevs.alarm21.setVisibility(View.VISIBLE);
					        }else{
					            viewHolderdevs.alarm21.setVisibility(View.GONE);
					        }
					        if (item.two.sosAlert) {
					            viewHolderdevs.alarm31.setVisibility(View.VISIBLE);
					        }else{
					            viewHolderdevs.alarm31.setVisibility(View.GONE);
					        }
					    }
                        imageViewAlarmMoveHashMap.put(item.two.sn, viewHolderdevs.mAlarm1);
                        imageViewAlarmDoorHashMap.put(item.two.sn, viewHolderdevs.alarm21);
                        imageViewAlarmSOSHashMap.put(item.two.sn, viewHolderdevs.alarm31);
				   }
					if (item.two.status.equalsIgnoreCase("online")){
					    viewHolderdevs.mImageViewStatusVt1.setVisibility(View.GONE);
					} else if (item.two.status.equalsIgnoreCase("InvalidAuth")) {
					    viewHolderdevs.mImageViewStatusVt1.setVisibility(View.VISIBLE);
					    viewHolderdevs.mImageViewStatusVt1.setImageResource(MResource.getDrawableIdByName(context, "key_not_valid"));
					    viewHolderdevs.mAlarm1.setVisibility(View.INVISIBLE);
					} else if (item.two.status.equalsIgnoreCase("Offline")) {
					    viewHolderdevs.mImageViewStatusVt1.setVisibility(View.VISIBLE);
					    viewHolderdevs.mImageViewStatusVt1.setImageResource(MResource.getDrawableIdByName(context, "vimtag_offline"));
					    viewHolderdevs.mAlarm1.setVisibility(View.INVISIBLE);
					} else {
					    viewHolderdevs.mImageViewStatusVt1.setVisibility(View.GONE);
					}
					if("online".equals(item.two.status.toLowerCase(new Locale("en", "US"))) 
							&& ("ipc".equals(item.two.type.toLowerCase(new Locale("en", "US"))) 
							        || "box".equals(item.two.type.toLowerCase(new Locale("en", "US"))))
							&& !mSnList.contains(item.two.sn)){
						mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
						ctx_pic_get.sn = item.two.sn;
						ctx_pic_get.handler = mAgentPicloadHandler;
						ctx_pic_get.token = "p2_" + "xxxxxxxxxx";
						mapp.mAgent.pic_get(ctx_pic_get, mapp.CACHE_PATH);
						mSnList.add(item.two.sn);
                    }else if("vbox".equals(item.two.type.toLowerCase(new Locale("en", "US"))) && !mSnList.contains(item.two.sn)){
                        mcld_ctx_vbox_get ctx_vbox_get = new mcld_ctx_vbox_get();
                        ctx_vbox_get.dev_sn = item.two.sn;
                        ctx_vbox_get.flag = 10;
                        ctx_vbox_get.handler = mAgentSegsGetHandler;
                        mapp.mAgent.cloud_vbox_query_req(ctx_vbox_get);
                        mSnList.add(item.two.sn);
                    }
					if(isAutoPlay) {
						if("online".equals(item.two.status.toLowerCase(new Locale("en", "US"))) 
								&& "ipc".equals(item.two.type.toLowerCase(new Locale("en", "US")))){
							String sn1 = item.two.sn;
							if (!linearLayoutHashMap.containsKey(sn1) && (!channelIdPlayHashMap.containsKey(sn1) || channelIdPlayHashMap.get(sn1) <= 0)) {
								MLog.i("autoPlay:" +  sn1);
								playMap.put(sn1, 1);
								progressMap.put(sn1, viewHolderdevs.progressBar1);
								linearLayoutHashMap.put(sn1, viewHolderdevs.playLayout1);
								imageViewSnapHashMap.put(sn1, viewHolderdevs.mImageViewSnap1);
								if (playMap.containsKey(sn1)) {
									Message message = new Message();
									message.what = 1;
									authPlayHandler.sendMessageDelayed(message, 1000);
								}
							}
						}
					}
				}else{
				    viewHolderdevs.relativeLayout1.setVisibility(View.INVISIBLE);
				}
				// Both serials of the row point at this holder so updateView can rebind either
				// cell.
				viewHolderdevsHashMap.put(viewHolderdevs.sn1, viewHolderdevs);
				viewHolderdevsHashMap.put(viewHolderdevs.sn2, viewHolderdevs);
			}
		}
		return convertView;
	}
	
	/**
	 * Callback for cell taps; positions are indexes into the agent's device list, -1 when the
	 * serial is not found there.
	 */
	public interface MyOnItemListener
	{
		public abstract void onMyItemClick(int position);
		public abstract void onMyLongItemClick(int position);
	}
	
	/**
	 * Wires the adapter to its GridView: besides storing its inputs it installs the grid's scroll
	 * and recycler listeners, replacing any set earlier. The display width read at the end sizes
	 * every row.
	 */
	public IpcAdapterGroup(Activity act, List<GridItemMain> Lists,   HashMap<Integer,McldAlarmMsg> messageMap, GridView mGirdView,  DisplayMetrics dm , McldApp mapp, List<String> list)
	{
	    // The activity's base context is used for inflation and resources; the activity itself is
	    // kept for engines and AppMsg.
	    this.context = act.getBaseContext();
	    this.activity = act;
		this.layoutInflater =  LayoutInflater.from(context);
		this.type = type;
		this.context = context;
		this.Lists = Lists;
		this.mGridView = mGirdView;
		this.mapp= mapp;
		this.mFolderName = mapp.CACHE_PATH;
		this.mSnList = list;
		this.messageMap = messageMap;
		// Style flags come from string resources and count as on only when the value is exactly
		// "true".
		if(MResource.getStringValueByName(context, "mcs_style_luxcam", "false").equals("true")){
        	mStyleLux = true;
        }
		if(MResource.getStringValueByName(context, "mcs_style_vimtag", "false").equals("true")){
        	mStyleVimtag = true;
        }
		
		// Pause the streams while the grid is idle and resume them while it is being dragged
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// On idle every live channel gets play.pause with value 0, the same call
				// playHandler makes after a channel is created; a touch scroll sends value 1.
				// isScroll records the drag for the recycler listener.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					isScroll = false;
					for (String key : mediaEngineHashMap.keySet()) {
						if (channelIdPlayHashMap.containsKey(key)) {
							int mChannelIdPlay = channelIdPlayHashMap.get(key);
							if(mChannelIdPlay>0){
								mediaEngineHashMap.get(key).channelCtrl(mChannelIdPlay, "play.pause", "{value:0}");
							}
						}
					}
					
				}
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                	isScroll = true;
                    for (String key : mediaEngineHashMap.keySet()) {
                    	if (channelIdPlayHashMap.containsKey(key)) {
                            int mChannelIdPlay = channelIdPlayHashMap.get(key);
                            if (mChannelIdPlay > 0) {
                                mediaEngineHashMap.get(key).channelCtrl(mChannelIdPlay, "play.pause", "{value:1}");
                            }
                        }
					}
                }
			}
		});
		// Rows scrapped during a touch scroll lose their video: both slots are freed and set to 0
		// in playMap, and where a layout holds a view its channel, engine and holder registration
		// are destroyed. Rows scrapped while isScroll is false keep their state until getView
		// reuses them.
		mGridView.setRecyclerListener(new AbsListView.RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
				if(view.getTag() instanceof ViewHolderdevs && isScroll){
					ViewHolderdevs viewHolder = (ViewHolderdevs) view.getTag();
					MLog.i("onMovedToScrapHeap" +viewHolder.sn1 +" : "+viewHolder.sn2);
					linearLayoutHashMap.remove(viewHolder.sn1);
					playMap.put(viewHolder.sn1, 0);
					linearLayoutHashMap.remove(viewHolder.sn2);
					playMap.put(viewHolder.sn2, 0);
					progressMap.remove(viewHolder.sn1);
					progressMap.remove(viewHolder.sn2);
					
					if (viewHolder.playLayout.getChildCount() > 0) {
						if(!TextUtils.isEmpty(viewHolder.sn1) && getMediaEngine(viewHolder.sn1)!= null && channelIdPlayHashMap.get(viewHolder.sn1) != null){
							if (channelIdPlayHashMap.get(viewHolder.sn1) > 0) {
								getMediaEngine(viewHolder.sn1).channelDestroy(channelIdPlayHashMap.get(viewHolder.sn1));
								getMediaEngine(viewHolder.sn1).destroyAllChannel();
								getMediaEngine(viewHolder.sn1).destroy();
							}
						}
						viewHolder.playLayout.removeAllViews();
						mediaEngineHashMap.remove(viewHolder.sn1);
						channelIdPlayHashMap.remove(viewHolder.sn1);
						viewHolderdevsHashMap.remove(viewHolder.sn1);
					}
					
					if (viewHolder.playLayout1.getChildCount() > 0) {
						if(!TextUtils.isEmpty(viewHolder.sn2) && getMediaEngine(viewHolder.sn2)!= null && channelIdPlayHashMap.get(viewHolder.sn2) != null){
							if (channelIdPlayHashMap.get(viewHolder.sn2) > 0) {
								getMediaEngine(viewHolder.sn2).channelDestroy(channelIdPlayHashMap.get(viewHolder.sn2));
								getMediaEngine(viewHolder.sn2).destroyAllChannel();
								getMediaEngine(viewHolder.sn2).destroy();
							}
						}
						viewHolder.playLayout1.removeAllViews();
						mediaEngineHashMap.remove(viewHolder.sn2);
						channelIdPlayHashMap.remove(viewHolder.sn2);
						viewHolderdevsHashMap.remove(viewHolder.sn2);
					}
				}
			}
		});
		// "true".equals means a missing or different resource value yields false.
		mStyleEbit = "true".equals(MResource.getStringValueByName(context, "mcs_style_ebit", "false"));
		mStyleMipc = "true".equals(MResource.getStringValueByName(context, "mcs_style_mipc", "false"));
		// Raw display width in pixels, the base for all cell sizes.
		WindowManager wm = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
    	width = wm.getDefaultDisplay().getWidth();
		
	}
	
	/**
	 * Views for one device row with two slots; fields without a suffix belong to the first device,
	 * those ending in 1 to the second.
	 */
	private static class ViewHolderdevs {
		public TextView mTextViewNick;
		public TextView mTextViewAlarmNum;
		public ProgressBar progressBar;
		public LinearLayout playLayout;
		public ImageView mImageViewStatus;
		public ImageView mImageViewStatusVt;
		public ImageView mImageViewSnap;
		public ImageView mAlarm;
		public ImageView alarm1;
		public LinearLayout relativeAll;
		
		public TextView mTextViewNick1;
		public TextView mTextViewAlarmNum1;
		public ProgressBar progressBar1;
		public LinearLayout playLayout1;
		public ImageView mImageViewStatus1;
		public ImageView mImageViewStatusVt1;
		public ImageView mImageViewSnap1;
		public ImageView mAlarm1;
		public ImageView alarm11;
		public RelativeLayout relativeLayout11;
		public ImageView alarm2;
		public ImageView alarm21;
		public ImageView alarm3;
		public ImageView alarm31;
		
		public RelativeLayout relativeLayout1;
		
		/**
		 * Serials start empty so the equality checks in destoryView never meet a null before the
		 * first bind.
		 */
		public String sn1 = "";
		public String sn2 = "";
    }
	
	/**
	 * Stops one serial: if a positive channel id is stored it shows the snapshot, resets the id to
	 * 0 and hides and frees the play layout, destroying the channel only when playMap is 0. It
	 * then cancels the serial's latest play request on its local agent and marks that id
	 * cancelled. The serial must have a channel id entry and a registered snapshot view.
	 */
	public void stopVideo(String sn){
		if (channelIdPlayHashMap.get(sn) > 0) {
			MediaEngine media = getMediaEngine(sn);
			if (playMap.containsKey(sn) && playMap.get(sn) == 0) {
				media.channelDestroy(channelIdPlayHashMap.get(sn));
				media.destroyAllChannel();
			}
			imageViewSnapHashMap.get(sn).setVisibility(View.VISIBLE);
			// Keeping the key at 0 lets auto-play requeue the serial, since its check accepts a
			// non-positive id.
			channelIdPlayHashMap.put(sn, 0);
			if(linearLayoutHashMap.get(sn)!=null){
			    linearLayoutHashMap.get(sn).setVisibility(View.GONE);
			    linearLayoutHashMap.remove(sn);
			}
		}
		mapp.getLocalAgent(sn).req_cancel(mCurrentRequestCtx.get(requestIdHashMap.get(sn)));
        mCancelledReqList.add(requestIdHashMap.get(sn));
	}
	
	/**
	 * Runs the stop steps for every serial with a channel id, then cancels and marks every
	 * outstanding play request. The snapshot is shown and the id reset even for serials already at
	 * 0, so each key needs a snapshot view.
	 */
	public void stopAllVideo(){
		for (String key : channelIdPlayHashMap.keySet()) {
			if (channelIdPlayHashMap.get(key) > 0) {
				MediaEngine media = getMediaEngine(key);
				if (playMap.containsKey(key) && playMap.get(key) == 0) {
					media.channelDestroy(channelIdPlayHashMap.get(key));
					media.destroyAllChannel();
				}
			}
			imageViewSnapHashMap.get(key).setVisibility(View.VISIBLE);
			channelIdPlayHashMap.put(key, 0);
			if(linearLayoutHashMap.get(key)!=null){
			    linearLayoutHashMap.get(key).setVisibility(View.GONE);
			    linearLayoutHashMap.remove(key);
			}
		}
		// Each request is cancelled on the serial's local agent and recorded so a late reply is
		// ignored.
		for (String key : requestIdHashMap.keySet()) {
			mapp.getLocalAgent(key).req_cancel(mCurrentRequestCtx.get(requestIdHashMap.get(key)));
			mCancelledReqList.add(requestIdHashMap.get(key));
		}
	}
	
	/**
	 * Final teardown: stops everything, then empties the engine, view and request maps, including
	 * the cancelled list.
	 */
	public void onDestroy(){
		stopAllVideo();
		mediaEngineHashMap.clear();
		progressMap.clear();
		linearLayoutHashMap.clear();
		imageViewSnapHashMap.clear();
		channelIdPlayHashMap.clear();
		mCurrentRequestCtx.clear();
		requestIdHashMap.clear();
		mCancelledReqList.clear();
	}
	
	/**
	 * Restarts a serial: a live channel is destroyed and its id removed before a new play request
	 * is made.
	 */
	public void playVideo(String sn) {
	    if(!TextUtils.isEmpty(sn) && getMediaEngine(sn)!= null && channelIdPlayHashMap.get(sn) != null){
	        if (channelIdPlayHashMap.get(sn) > 0) {
	            getMediaEngine(sn).channelDestroy(channelIdPlayHashMap.get(sn));
	            channelIdPlayHashMap.remove(sn);
	        }
	    }
	    createVideo(sn);
	}
	
	/**
	 * Sends a play request for the serial and records it; the reply goes to mAgentPlayHandler. The
	 * serial's spinner must already be registered in progressMap, as auto-play queueing does, or
	 * getProgress returns null.
	 */
	public void createVideo(String sn) {
	    mcld_ctx_play ctx_play = new mcld_ctx_play();
		ctx_play.sn = sn;
		ctx_play.token = "qcif";
		// Protocol comes from the develop_option_playmode preference; "default" maps to rtdp and
		// other values pass through unchanged.
		String mProto = (String) SharedPrefsUtils.getParam(context, "develop_option_playmode");
		if ("default".equals(mProto)) {
			mProto = "rtdp";
		}
		ctx_play.protocol = mProto;
		ctx_play.handler = mAgentPlayHandler;
		// Local-device mode, a static flag of FragmentManageActivity, sends the request through
		// the serial's local agent; otherwise the cloud agent is used.
		if (FragmentManageActivity.isLocalDevOperation) {
			mAgent_Local = mapp.getLocalAgent(sn);
			mAgent_Local.mIsLocalDev = true;
			mAgent_Local.play(ctx_play, null);
		} else {
			mapp.mAgent.play(ctx_play, null);
		}
		getProgress(sn).setVisibility(View.VISIBLE);
		MLog.i("Progress-VISIBLE : " +sn);
		// The id is stored by id for cancellation and by serial so the latest request for a device
		// can be found.
		mCurrentRequestCtx.put(ctx_play.getId(), ctx_play);
		requestIdHashMap.put(sn, ctx_play.getId());
	}
	
	/**
	 * Lookup helpers return the registered item or null; only getMediaEngine creates missing
	 * entries.
	 */
	public ProgressBar getProgress(String sn){
		ProgressBar pro = null;
		if (progressMap.containsKey(sn)) {
			pro = progressMap.get(sn);
		}
		return pro;
	}
	
	public LinearLayout getPlayLinearLayout(String sn){
		LinearLayout linear = null;
		if (linearLayoutHashMap.containsKey(sn)) {
			linear = linearLayoutHashMap.get(sn);
		}
		return linear;
	}
	
	public ViewHolderdevs getViewHolderdevs(String sn){
		ViewHolderdevs viewHolderdevs = null;
		if(viewHolderdevsHashMap.containsKey(sn)){
		    viewHolderdevs = viewHolderdevsHashMap.get(sn);
		}
		return viewHolderdevs;
	}
	
	/**
	 * Never returns null: a missing serial gets a new engine bound to the activity, cached until a
	 * teardown removes it.
	 */
	public MediaEngine getMediaEngine(String sn){
		MediaEngine mediaEngine = null;
		if (mediaEngineHashMap.containsKey(sn)) {
			mediaEngine = mediaEngineHashMap.get(sn);
		} else {
			mediaEngine = new MediaEngine(activity);
			mediaEngineHashMap.put(sn, mediaEngine);
		}
		return mediaEngine;
	}
	
	public ImageView getImageViewSnap(String sn){
		ImageView imageView = null;
		if (imageViewSnapHashMap.containsKey(sn)) {
			imageView = imageViewSnapHashMap.get(sn);
		}
		return imageView;
	}
	
	public ImageView getImageViewAlarmMove(String sn){
		ImageView imageView = null;
		if (imageViewAlarmMoveHashMap.containsKey(sn)) {
			imageView = imageViewAlarmMoveHashMap.get(sn);
		}
		return imageView;
	}
	
	public ImageView getImageViewAlarmDoor(String sn){
		ImageView imageView = null;
		if (imageViewAlarmDoorHashMap.containsKey(sn)) {
			imageView = imageViewAlarmDoorHashMap.get(sn);
		}
		return imageView;
	}
	
	public ImageView getImageViewAlarmSOS(String sn){
		ImageView imageView = null;
		if (imageViewAlarmSOSHashMap.containsKey(sn)) {
			imageView = imageViewAlarmSOSHashMap.get(sn);
		}
		return imageView;
	}
	
	/**
	 * Requests a fresh snapshot for the serial without checking or updating mSnList; the picture
	 * reaches mAgentPicloadHandler.
	 */
	public void getImage(String sn){
		mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
		ctx_pic_get.sn = sn;
		ctx_pic_get.handler = mAgentPicloadHandler;
		ctx_pic_get.token = "p2_" + "xxxxxxxxxx";
		mapp.mAgent.pic_get(ctx_pic_get, mapp.CACHE_PATH);
	}

	/**
	 * Handles vbox query replies: when the query succeeded and returned at least one segment, the
	 * first segment's thumbnail is requested and arrives in mAgentPicloadHandler under the box's
	 * serial.
	 */
	Handler mAgentSegsGetHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mcld_ret_vbox_get ret_vbox_get = (mcld_ret_vbox_get)msg.obj;
            if(ret_vbox_get.result==null) {
                if(ret_vbox_get.segs_sdc != null && ret_vbox_get.segs_sdc.length > 0) {
                    MLog.e("ret_vbox_get", "ret_vbox_get.segs_sdc" + ret_vbox_get.segs_sdc[0]);
                    MLog.e("ret_vbox_get", "ret_vbox_get.segs_sdc" + ret_vbox_get.segs_sdc.length);
                    mcld_cls_segs cls_seg = ret_vbox_get.segs_sdc[0];
                    mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
                    ctx_pic_get.sn = ret_vbox_get.sn;
                    ctx_pic_get.handler = mAgentPicloadHandler;
                    ctx_pic_get._flag = 2;
                    // The token joins serial, node, cluster and segment ids, so serial V1 with
                    // node 3, cluster 4 and segment 5 gives V1_p0_3_4_5; the tag adds y for a
                    // video segment and n otherwise, giving V1_p0_3_4_5y.
                    ctx_pic_get.token = ret_vbox_get.sn + "_p0_"+cls_seg.node_id+"_"+
                            cls_seg.cluster_id+"_"+cls_seg.seg_id;
                    ctx_pic_get.tag =ctx_pic_get.token+ (cls_seg.isVideo?"y":"n");
                    ctx_pic_get.flag = 1;
                    mapp.mAgent.pic_get(ctx_pic_get, mapp.CACHE_PATH);
                }
            }
        }
    };
	
	/**
	 * Shows an arriving picture in the grid view tagged with its serial; results for serials not
	 * on screen, or without an image, are dropped.
	 */
	Handler mAgentPicloadHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(msg.obj!=null)
			{
				mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get) msg.obj;
				ImageView mImageView = (ImageView) mGridView.findViewWithTag(ret_pic_get.sn);
				if (ret_pic_get.img != null&&mImageView!=null)
				{
					mImageView.setImageBitmap((Bitmap) ret_pic_get.img);
					mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				}
			}
		}
	};
	
	/**
	 * Decodes a cached snapshot only when external storage is mounted and the file exists with
	 * non-zero length; decode errors are logged and yield null, and the stream is closed in every
	 * case.
	 */
	Bitmap getImgFromCache(String fileName) {
		Bitmap bitmap = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(fileName);
			if (file.exists() && file.length() > 0) {
				FileInputStream fin = null;
				try {
					fin = new FileInputStream(file);
					bitmap = BitmapFactory.decodeStream(fin);
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if(fin!=null)
						try {
							fin.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * Engine creation failed: the serial is set to 0, channels destroyed, the play layout emptied,
	 * the spinner hidden and the snapshot shown, and the next queued auto-play runs 500 ms later.
	 * The play layout and snapshot must still be registered for the serial.
	 */
	Handler playFailHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mcld_ret_play ret_play = (mcld_ret_play) msg.obj;
			MediaEngine media = getMediaEngine(ret_play.sn);
			LinearLayout linearLayout = getPlayLinearLayout(ret_play.sn);
			playMap.put(ret_play.sn, 0);
			media.destroyAllChannel();
			linearLayout.removeAllViews();
			if (getProgress(ret_play.sn) != null) {
				getProgress(ret_play.sn).setVisibility(View.GONE);
			}
			getImageViewSnap(ret_play.sn).setVisibility(View.VISIBLE);
			Message message = new Message();
			message.what = 1;
			authPlayHandler.sendMessageDelayed(message, 500);
		}
	};
	
	/**
	 * Engine created: opens a channel on the play URL and starts it. playMap goes to 0 and the
	 * next auto-play is posted for 800 ms later whatever the channel result, so a failed channel
	 * does not stall the queue.
	 */
	Handler playHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mcld_ret_play ret_play = (mcld_ret_play) msg.obj;
			MediaEngine media = getMediaEngine(ret_play.sn);
			LinearLayout linearLayout = getPlayLinearLayout(ret_play.sn);
			// Channel config: fitted picture, the source URL from the reply, jitter flow control
			// with the butter_time parameter as maximum, and the speaker muted.
			String play_json = "{pic:{position:'fit'},src:[{url:'" + ret_play.url
					+ "'}], dst:[{url:'data:/',thread:'istream'}],trans:[{flow_ctrl:'jitter', thread:'istream'}],thread:'istream', jitter:{max:"
					+ mapp.GetParam("butter_time") + "}, speaker:{mute:1}}";
			int mChannelIdPlay = media.channelCreate(activity, play_json);
			playMap.put(ret_play.sn, 0);
			Message message = new Message();
			message.what = 1;
			authPlayHandler.sendMessageDelayed(message, 800);
			MLog.e("ret_play.url", ret_play.url);
			MLog.e("play mChannelIdPlay", String.valueOf(mChannelIdPlay));
			// A non-positive id means no channel was opened; the layout is hidden and the snapshot
			// stays.
			if (mChannelIdPlay <= 0) {
				if (linearLayout != null) {
					linearLayout.setVisibility(View.GONE);
				}
				MLog.e("play video failed", "play_json:" + play_json);
			} else {
				channelIdPlayHashMap.put(ret_play.sn, mChannelIdPlay);
				if (linearLayout != null) {
					linearLayout.setVisibility(View.VISIBLE);
				}
				// A live channel is registered, shown and sent play.pause with value 0, then
				// spinner and snapshot are hidden so the video is visible.
				media.channelCtrl(mChannelIdPlay, "play.pause", "{value:0}");
				if (getProgress(ret_play.sn) != null) {
					getProgress(ret_play.sn).setVisibility(View.GONE);
				}
				getImageViewSnap(ret_play.sn).setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Engine events are accepted and ignored.
	 */
	MediaEngine.Callback mMediaEngineCallback = new MediaEngine.Callback() {
		@Override
		public int onMediaEngineEvent(MediaEngineEvent evt) {
			return 0;
		}
	};

	/**
	 * First stage of a play reply. Replies to cancelled requests are dropped entirely. A
	 * successful reply for a serial still queued, with a claimed layout, prepares the engine; a
	 * failed reply frees the serial, shows the error text, restores the snapshot and moves
	 * auto-play on after 800 ms.
	 */
	Handler mAgentPlayHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final mcld_ret_play ret_play = (mcld_ret_play) msg.obj;
			// ctx_id is compared with the ids recorded by refresh, refreshView, stopVideo and
			// stopAllVideo.
			if (!mCancelledReqList.contains(ret_play.ctx_id)) {
				if (ret_play.result == null) {
					LinearLayout linearLayout = getPlayLinearLayout(ret_play.sn);
					if (linearLayout == null) {
						MLog.i("playHandler", "linearLayout == null");
					}
					// playMap 0 here means the serial was stopped or torn down since it was
					// queued, so the reply is not shown; a missing layout has the same effect.
					if (playMap.containsKey(ret_play.sn)&&playMap.get(ret_play.sn) !=0&&linearLayout!=null) {
						final MediaEngine media = getMediaEngine(ret_play.sn);
						media.destroyAllChannel();
						// An engine already attached to a view is left alone; only a detached one
						// is rebuilt and added to the layout.
						ViewParent parent = media.getParent();
						if (parent==null) {
							if (linearLayout.getChildCount() > 0) {
								linearLayout.removeAllViews();
							}
							// Engine view size follows the measured column, 541 x 300 px for the
							// 535 px example; both values are 0 until the grid layout listener has
							// run.
							media.setLayoutParams(new RelativeLayout.LayoutParams(mColumnWidth + 6, mImageHeight));
							// Engine creation runs off the UI thread; the result is posted back to the handlers
							new Thread(new Runnable() {
								@Override
								public void run()
								{
									// A non-zero create result continues in playHandler and zero
									// in playFailHandler, both posted to the main thread after 100
									// ms.
									if (media.create("{key:'"+MResource.getStringValueByName(context, "mcs_mme_key")+"', canvas:{fps:" + mapp.GetParam("fps") + "}}", "fit") != 0) {
										Message message = new Message();
										message.obj = ret_play;
										playHandler.sendMessageDelayed(message, 100);
									}else{
										MLog.e("invalid licence key");
										Message message = new Message();
										message.obj = ret_play;
										playFailHandler.sendMessageDelayed(message, 100);
									}
								}
							}).start();
							// Callback and view attach right away on the UI thread, before the
							// worker finishes creating the engine.
							media.addCallback(mMediaEngineCallback);
							linearLayout.addView(media);
						} 
					}
				} else {
					playMap.put(ret_play.sn, 0);
					showToast(ErrorCode.getErrorInfo(context, ret_play.result));
					if(getProgress(ret_play.sn)!=null){
					    getProgress(ret_play.sn).setVisibility(View.GONE);
					}
					if(getImageViewSnap(ret_play.sn)!=null){
					    getImageViewSnap(ret_play.sn).setVisibility(View.VISIBLE);
					}
					Message message = new Message();
					message.what = 1;
					authPlayHandler.sendMessageDelayed(message, 800);
				}
			}
		}
	};
    
    // Starts playback of the first device that is waiting for auto-play
    Handler authPlayHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // HashMap order is unspecified, so which queued serial starts first is not defined;
            // one starts per message, and the handlers that finish a play post the next message.
            for (String key : playMap.keySet()) {
                if (playMap.get(key) == 1) {
                    playVideo(key);
                    break;
                }
            }
        }
    };
    
    /**
     * Measured video width and height set by the grid layout listener in getView and read when
     * sizing engine views.
     */
    private int mColumnWidth = 0;
	private int mImageHeight = 0;
	/**
	 * True from a touch scroll until the grid reports idle; the recycler listener tears down rows
	 * only while it is set.
	 */
	boolean isScroll = false;
	
	/**
	 * Second stage of refreshView: clearing playMap lets rebound rows requeue auto-play, and
	 * another pass is posted 3000 ms later.
	 */
	Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			playMap.clear();
			notifyDataSetChanged();
			Message message = new Message();
			message.what = 1;
			authPlayHandler.sendMessageDelayed(message, 3000);
		}
	};
	
	/**
	 * Root for cached snapshots: external storage plus the cache folder name when mounted,
	 * otherwise the app cache directory plus the same name.
	 */
	private String getCachePath()
	{
		String strCachePath = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(strCachePath)) {
			strCachePath = Environment.getExternalStorageDirectory().getPath() + File.separator + mFolderName;
		} else {
			File file = context.getCacheDir();
			strCachePath = file.getPath() + File.separator + mFolderName;
		}
		return strCachePath;
	}
	
	public void showToast(CharSequence charSequence) {
		showToast(false, charSequence);
	}

    /**
     * Shows one message at a time while the activity is not finishing: null or empty text is
     * ignored and any previous message is dismissed first. Vimtag uses AppMsg for 3000 ms in
     * alert_vt, or wizard_vt for good news; other styles use a long Toast.
     */
    public void showToast(boolean isGoodMsg, CharSequence charSequence) {
            if (checkActivity()) {
                if (TextUtils.isEmpty(charSequence == null ? "" : charSequence))
                    return;
                dismissToast();

                if (mStyleVimtag) {
                    int colorValue = MResource.getColorIdByNamecolor(context, "alert_vt");
                    if (isGoodMsg) {
                        colorValue = MResource.getColorIdByNamecolor(context, "wizard_vt");
                    }
                    AppMsg.Style style = new AppMsg.Style(3000, colorValue);
                    appMsg = AppMsg.makeText(activity, charSequence, style);
                    appMsg.show();
                } else {
                    toast = Toast.makeText(context, charSequence, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
    }

	/**
	 * Cancels the message of the active style and forgets it; skipped when the activity is
	 * finishing.
	 */
	public void dismissToast() {
        if (checkActivity()) {
            if (mStyleVimtag) {
                if (appMsg != null) {
                    appMsg.cancel();
                }
                appMsg = null;
            } else {
                if (toast != null) {
                    toast.cancel();
                }
                toast = null;
            }
        }
    }
	
	/**
	 * True unless the activity is finishing; guards message display.
	 */
	public boolean checkActivity(){
	    boolean iSExist = true;
        if (activity.isFinishing()) {
            MLog.e("The current Activity destroyed");
            iSExist = false;
        }
        return iSExist;
    }
}
