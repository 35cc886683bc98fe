/*
 * Fills a horizontal strip of alarm segments, each row showing a thumbnail and the segment's start
 * time. getView tags each image view with the segment's p3 token and asks the agent for that
 * picture. mAgentPicloadHandler later finds the view by the same tag in the list and sets the
 * bitmap. A tap on a thumbnail reports the row position and the segment token to the registered
 * OnAlarmItemListener.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenletro.cloud.custom.view.HorizontalListView;
import com.fenletro.util.MResource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import com.fenletro.cloud.bean.mcld.*;

public class PlayAlarmAdapter extends BaseAdapter{
	
	LayoutInflater inflater;
	private Context mContext;
	
	mcld_cls_segs[] cls_segs;
	mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
	List<String>mTokenList = new ArrayList<String>();
	
	/**
	 * Start row number; together with mCurrentNumber it fixes the point from which mStartGetPic is
	 * forced on.
	 */
	private int mStartNumbe = 0;
	private int mCurrentNumber;
	SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
	private boolean mStartGetPic = true;
	
	private String sn_box, sn_ipc;
	McldApp mApp;
	private OnAlarmItemListener onAlarmItemListener;
	
	HorizontalListView mHorizontalListView;
	
	public static class ViewHolder{
		ImageView mImageView;
		TextView  mTextView;
		View mView;
	}
	public PlayAlarmAdapter(Context context, mcld_cls_segs[] cls_segs,
			String sn_box, String sn_ipc, HorizontalListView horizontalListView, int start_number)
	{
		inflater = LayoutInflater.from(context);
		this.mContext = context;
		this.cls_segs = cls_segs;
		this.sn_box = sn_box;
		this.sn_ipc = sn_ipc;
		mHorizontalListView = horizontalListView;
		mStartNumbe = start_number;
		mApp = (McldApp)context.getApplicationContext();
	}
	
	/**
	 * The McldCallGetPic thread pool is cleared before the new segments and start number take
	 * effect.
	 */
	public void refreshAlarmList(mcld_cls_segs[] cls_segs, int start_number){
		// 清除线程池
		McldCallGetPic.clearThreadPool();

		this.cls_segs = cls_segs;
		mStartNumbe = start_number;
		this.notifyDataSetChanged();
	}
	
	public interface OnAlarmItemListener{
		void onAlarmListener(int position, String token);
	}
	
	public void setOnAlarmItemListener(OnAlarmItemListener onAlarmItemListener){
		this.onAlarmItemListener = onAlarmItemListener;
	}
	
	@Override
	public int getCount() {
		return cls_segs.length;
	}
	@Override
	public Object getItem(int position) {
		return cls_segs[position];
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		final mcld_cls_segs currentSeg = cls_segs[position];
		if (convertView == null) {
			convertView = inflater.inflate(MResource.getLayoutIdByName(mContext, "grid_play_alarm"), null);
			mViewHolder = new ViewHolder();
			mViewHolder.mView = convertView.findViewById(MResource.getViewIdByName(mContext, "v_alarm_background"));
			mViewHolder.mImageView = (ImageView) convertView.findViewById(MResource.getViewIdByName(mContext, "img_alarm_pic"));
			mViewHolder.mTextView = (TextView) convertView.findViewById(MResource.getViewIdByName(mContext, "text_alarm_time"));
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		// The tag must equal the token sent with pic_get below (sn_ipc_p3_cluster_seg). A recycled
		// row gets a new tag, so a late reply for its old segment finds no view and is ignored.
		mViewHolder.mImageView.setTag(sn_ipc + "_p3_" + currentSeg.cluster_id + "_" + currentSeg.seg_id);
		// The placeholder is restored on every bind because the row may be recycled from another
		// segment.
		mViewHolder.mImageView.setBackgroundResource(MResource.getDrawableIdByName(mContext, "camera_logo"));
		mViewHolder.mImageView.setImageDrawable(null);
		mViewHolder.mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		// start_time is read as milliseconds since the epoch and shown as hours, minutes and
		// seconds in the device's time zone.
		mViewHolder.mTextView.setText(formatter.format(Long.valueOf(currentSeg.start_time)));
		mViewHolder.mImageView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mStartGetPic = true;
					break;
				case MotionEvent.ACTION_UP:
					// A release counts as a tap only when the list moved less than 20 in both X
					// and Y; the tap token has no p3 part, unlike the picture token. Returning
					// true consumes the event, and with no listener the release is passed on.
					if (Math.abs(mHorizontalListView.getdeltaX()) < 20
						&& Math.abs(mHorizontalListView.getdeltaY()) < 20) {
						if (onAlarmItemListener != null) {
							String token = sn_ipc + "_" + currentSeg.cluster_id + "_"
									+ currentSeg.seg_id;
							onAlarmItemListener.onAlarmListener(position, token);
						} else {
							return false;
						}
					}
					break;
				}
				return true;
				
			}
		});
		
		if ((mCurrentNumber < (mStartNumbe - 3)) == false) { // 滑动到了可视区域,开始去获取图片
			mStartGetPic = true;// 可以获取图片
		}
		if (mStartGetPic) {
			mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
			ctx_pic_get.sn = sn_box;
			ctx_pic_get.handler = mAgentPicloadHandler;
			ctx_pic_get.token = sn_ipc + "_" + "p3" + "_" + currentSeg.cluster_id + "_"
					+ currentSeg.seg_id;
			ctx_pic_get.flag = 1;
			mApp.mAgent.pic_get(ctx_pic_get,mApp.CACHE_PATH);
		}
		// mCurrentNumber counts binds up to mStartNumbe - 3 and then stays there. For example,
		// with a start number of 10 it rises from 0 to 7, and from then on every bind sets
		// mStartGetPic.
		if (mCurrentNumber < (mStartNumbe - 3)) {
			mCurrentNumber++;
		} else {
			mStartGetPic = true;
		}

		return convertView;
	}
	
	Handler mAgentPicloadHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Replies without an object are ignored. A bitmap replaces the placeholder only if a
			// view carrying the reply's token is still in the list, and it is then stretched with
			// FIT_XY.
			if(msg.obj  != null){
				mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get)msg.obj;
				ImageView mImageView = (ImageView) mHorizontalListView.findViewWithTag(ret_pic_get.token);
				if (ret_pic_get.img != null && mImageView != null) {
					mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
					mImageView.setImageBitmap((Bitmap) ret_pic_get.img);
				}
			}
		};
	};
}
