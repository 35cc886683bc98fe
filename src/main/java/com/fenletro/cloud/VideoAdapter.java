/*
 * Binds a list of mcld_msg records to a GridView of video items, each showing a date, an optional
 * duration and a thumbnail. For each bound item with a thumbnail token, getView tags the ImageView
 * with the token and asks mApp.mAgent to fetch the picture; the result comes back through
 * mAgentPicloadHandler, which finds the view by that tag and sets the bitmap. The token list
 * passed in is shared with the caller and grows as new tokens are bound. The adapter registers
 * itself as the grid's scroll listener, but both scroll callbacks are empty.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import com.fenletro.cloud.bean.mcld.*;

public class VideoAdapter extends BaseAdapter implements AbsListView.OnScrollListener{
	private Context context;
	private List<mcld_msg> list;
	private LayoutInflater layoutInflater;
	private infoAdapt.OnListItemClickListener listener;
	private GridView mGridView;
	String mImageToken;
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	private boolean isFirstEnter = true;
	McldApp mApp;
	private int mImageHeight;
	/**
	 * Shared list of thumbnail tokens. Each token is added to it once, the first time it is seen.
	 */
	private List<String> token;
	public VideoAdapter(Context context, List<mcld_msg> list,DisplayMetrics dm,GridView mGridView,McldApp mApp,List<String> token) {
		this.layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
		this.mGridView = mGridView;
		this.mApp = mApp;
		// Thumbnails get a 16:9 height from the item width dimension: a width of 320 px gives 320
		// * 9 / 16 = 180 px.
		mImageHeight = context.getResources().getDimensionPixelSize(MResource.getDImenIdByNamedimen(context, "gridview_item_width")) * 9 / 16;
		this.token = token;
		mGridView.setOnScrollListener(this);
	}
	
	public void refresh(List<mcld_msg> dateList) {
		// Keeps the caller's list by reference; getCount and getView read it directly.
		list = dateList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		public TextView mTextViewDate;
		public ImageView mImageViewSnap;
		public TextView mTextViewVideoTime;
	}

	/**
	 * Bound to the looper of the thread that creates the adapter. If the target view has since
	 * been retagged for another item, findViewWithTag returns null and the picture is dropped, so
	 * a late result never lands on the wrong item.
	 */
	Handler mAgentPicloadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.obj != null) {
				mcld_ret_pic_get mPic_get = (mcld_ret_pic_get) msg.obj;
				ImageView mImageView = (ImageView) mGridView.findViewWithTag(mPic_get.token);
				MLog.e("3",mPic_get.token);
				if (mPic_get.img != null && mImageView != null) {
					mImageView.setImageBitmap((Bitmap) mPic_get.img);
					mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				}
			}
		}
	};
	@Override 
	public View getView(int position,View convertView,ViewGroup parent) {
		ViewHolder viewHolder;
		mcld_msg msg = list.get(position);
		MLog.e(list.size()+"");
		MLog.e("1",(msg.fields == null ? null : msg.fields.get("img_thumb_token"))+"");
		if(convertView==null){
			convertView = layoutInflater.inflate(MResource.getLayoutIdByName(context, "gridview_video_item"),null);
			viewHolder = new ViewHolder();
			viewHolder.mTextViewDate = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "textview_data"));
			viewHolder.mImageViewSnap = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "imageview_snap"));
			viewHolder.mTextViewVideoTime = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "video_time"));
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.mTextViewDate.setText(paserTime(msg.date));
		if(msg.fields==null ||msg.fields.get("video_length")==null || ((String) msg.fields.get("video_length")).length()==0){
			viewHolder.mTextViewVideoTime.setText("");
		}else{
			// video_length is parsed as an int and shown as an HH:mm:ss duration; a missing or
			// empty value shows nothing.
			viewHolder.mTextViewVideoTime.setText(context.getString(MResource.getStringIdByName(context, "mcs_duration")) +"\ufffd\ufffd"+ msToTime(Integer.parseInt((String) msg.fields.get("video_length"))));
		}
		// New params on every bind give recycled views the same fixed 16:9 height.
		RelativeLayout.LayoutParams item_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,mImageHeight);
		viewHolder.mImageViewSnap.setLayoutParams(item_params);
		
		if (msg.fields == null || msg.fields.get("img_thumb_token") == null || ((String) msg.fields.get("img_thumb_token")).trim().length() == 0) {
			// Clearing the tag means a late reply for this view's previous token no longer finds
			// it.
			viewHolder.mImageViewSnap.setTag(null);
		} else { 
			// A request is sent each time the item is bound, and the view's tag is set to its
			// token so a recycled view shows the current item's thumbnail.
			mImageToken = (String) msg.fields.get("img_thumb_token");
			viewHolder.mImageViewSnap.setTag(mImageToken);
			String sn = msg.sn;
			mcld_ctx_pic_get ctx = new mcld_ctx_pic_get();
			ctx.sn = sn;
			ctx.handler = mAgentPicloadHandler;
			ctx.token = mImageToken;
			mApp.mAgent.pic_get(ctx, mApp.CACHE_PATH);
			if(!token.contains((String) msg.fields.get("img_thumb_token"))) {
				token.add((String) msg.fields.get("img_thumb_token"));
			}
		}
		return convertView;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	public static String paserTime(long time) {
		// Sets the process-wide default time zone to Asia/Shanghai on each call, so all later
		// default-zone formatting in the process uses that zone, not only this date. time is in
		// seconds.
		System.setProperty("user.timezone", "Asia/Shanghai");
		TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
		TimeZone.setDefault(tz);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(time * 1000);
		return format.format(date);
	}
	
	public static String msToTime(long ms) {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		// UTC makes the value read as a duration: 90,000 ms gives "00:01:30".
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		return formatter.format(ms);
	}
}
