/*
 * Fills a GridView with one cell per camera in an mcld_cls_ipcs array, showing its SN, an
 * online/offline indicator and a snapshot. getView requests each snapshot through
 * mApp.mAgent.pic_get and tags the snapshot ImageView with the request token. The result is posted
 * to mAgentPicloadHandler, which finds the view by that tag and sets the bitmap. A layout listener
 * reads the first cell's width and keeps a 16:9 height, which every cell then uses. msnList
 * records SNs already requested; refreshBoxinfo empties it after calling
 * McldCallGetPic.clearThreadPool().
 */
package com.fenletro.cloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;
import com.fenletro.cloud.bean.mcld.*;

public class BoxInfoAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	Context mContext;

	private GridView mGridView;

	/**
	 * Width of the first grid cell in pixels. It stays 0 until the layout listener measures a
	 * width, and while it is 0 the snapshot views keep their layout size.
	 */
	private int mColumnWidth = 0;
	/**
	 * Derived from mColumnWidth at 16:9 with integer division, e.g. a 320 px column gives 320*9/16
	 * = 180 px.
	 */
	private int mImageHeight = 0;

	mcld_cls_ipcs[] cls_ipcs; // 摄像机列表
	private McldApp mApp;
	private Boolean mStyleLux = false;
	private Boolean mStyleVimtag = false;

	/**
	 * SNs whose snapshot has already been requested. getView checks it so that binding the same SN
	 * again sends no new request.
	 */
	private List<String> msnList;

	// 代理下拉图片任务结果处理
	Handler mAgentPicloadHandler = new Handler() {

		// msg.obj carries the mcld_ret_pic_get from pic_get. The view is found by its token tag,
		// so if the cell has since been bound to another SN no view matches and the result is
		// dropped.
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			if (msg.obj == null) {
				return;

			} else {
				mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get) msg.obj;

				ImageView mImageView = null;
				mImageView = (ImageView) mGridView.findViewWithTag(ret_pic_get.token);				
				if (null != ret_pic_get.img && null != mImageView) {
					mImageView.setImageBitmap((Bitmap) ret_pic_get.img);
					mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				}

			}

		}

	};

	/**
	 * Sent as ctx_pic_get.sn in every pic_get request. Each cell's own SN goes only into the
	 * token.
	 */
	String sn_box;

	// gridView 照片墙
	public BoxInfoAdapter(Context context, mcld_cls_ipcs[] list, String snbox, GridView gridView) {

		this.layoutInflater = LayoutInflater.from(context);
		this.mContext = context;
		mGridView = gridView;

		// 摄像机SN号
		this.sn_box = snbox;	
		this.cls_ipcs = list; // 摄像机列表
		
		msnList = new ArrayList<String>();
		
		//主页面Application
		mApp = (McldApp) context.getApplicationContext();		

		// 判断样式
		if (MResource.getStringValueByName(context, "mcs_style_vimtag", "false").equals("true")) {
			mStyleVimtag = true;
		}
		
	}
	
	/**
	 * Replaces the camera array. Because msnList is cleared, every cell requests its snapshot
	 * again when it is next bound.
	 */
	public void refreshBoxinfo(mcld_cls_ipcs[] list) {
		
		McldCallGetPic.clearThreadPool();
			
		msnList.clear();
		this.cls_ipcs = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null array shows an empty grid.
		return cls_ipcs == null ? 0 : cls_ipcs.length;
	}

	@Override
	public Object getItem(int position) {
		return cls_ipcs == null ? null : cls_ipcs[position];
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// 当前摄像机数据
		mcld_cls_ipcs cls_ipc = cls_ipcs[position];
		
		if (null == cls_ipc) {
			return null;
		}
		
		ViewHolder mViewHolder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(MResource.getLayoutIdByName(mContext, "gridview_item_dev"), null);
			mViewHolder = new ViewHolder();
			mViewHolder.mImageViewSnap = (ImageView) convertView.findViewById(MResource.getViewIdByName(mContext, "imageview_snap"));
			mViewHolder.mImageViewStatus = (ImageView) convertView.findViewById(MResource.getViewIdByName(mContext, "imageview_status"));
			mViewHolder.mTextViewNick = (TextView) convertView.findViewById(MResource.getViewIdByName(mContext, "textview_info"));

			convertView.setTag(mViewHolder);

			// Calculate the column width/height of the GridView items
			final ViewTreeObserver vto = convertView.getViewTreeObserver();
			// Reads the width of the grid's first child. A width of 0 (not laid out yet) leaves
			// the state as it is. Only a new non-zero width updates both sizes and rebinds all
			// cells, e.g. 480 gives a height of 270.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (mGridView.getChildCount() > 0) {
						View iConvertView = mGridView.getChildAt(0);
						int iNewColumnWidth = iConvertView.getWidth();
						if (iNewColumnWidth != 0) {
							mGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
						if (iNewColumnWidth != 0 && iNewColumnWidth != mColumnWidth) {
							mColumnWidth = iNewColumnWidth;
							mImageHeight = mColumnWidth * 9 / 16;
							notifyDataSetChanged();
						}
					}
						
				}
			});

			
			// The Vimtag status view is looked up only in that style; otherwise mImageViewStatusVt
			// stays null and is used only under mStyleVimtag below.
			if(mStyleVimtag){
				mViewHolder.mImageViewStatusVt = (ImageView) convertView.findViewById(MResource.getViewIdByName(mContext, "imageview_status_vt"));
			}
			
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
	
		// Setting the width of the snapshot GridView items (to preserve aspect ratio)
		if (mColumnWidth != 0) {
			mViewHolder.mImageViewSnap.setLayoutParams(new RelativeLayout.LayoutParams(mColumnWidth, mImageHeight));
		}
		
		// 摄像机名字
		mViewHolder.mTextViewNick.setText(cls_ipc.sn);
		// 摄像机在线状态
		if (cls_ipc.online == 1) {
			if (!mStyleVimtag) {
				mViewHolder.mImageViewStatus.setImageResource(MResource.getDrawableIdByName(mContext, "status_green"));
			}else {
				mViewHolder.mImageViewStatusVt.setVisibility(View.GONE);
			}
		} else {
			if (!mStyleVimtag) {
				mViewHolder.mImageViewStatus.setImageResource(MResource.getDrawableIdByName(mContext, "status_red"));
			}else {
				mViewHolder.mImageViewStatusVt.setVisibility(View.VISIBLE);
				mViewHolder.mImageViewStatusVt.setImageResource(MResource.getDrawableIdByName(mContext, "vimtag_offline"));				
			}
		}
		
		// 下拉摄像机快照
		String token = cls_ipc.sn + "_p3_"+ Integer.MAX_VALUE+ "_" + Integer.MAX_VALUE;
		Object oldTag = mViewHolder.mImageViewSnap.getTag();
		// A tag that differs from the new token means this recycled view last showed another
		// camera. Its image is cleared so that picture is not shown for this SN.
		boolean rebound = oldTag != null && !token.equals(oldTag);
		if (rebound) {
			mViewHolder.mImageViewSnap.setImageDrawable(null);
		}
		if (!msnList.contains(cls_ipc.sn) || rebound) {
			// A snapshot is requested the first time an SN is bound, or when a recycled cell is
			// bound to another SN. The token, e.g. "<sn>_p3_2147483647_2147483647", also tags the
			// view so the handler can find it.
			mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
			ctx_pic_get.sn = sn_box;
			ctx_pic_get.handler = mAgentPicloadHandler;
			ctx_pic_get.token = token;
			ctx_pic_get.flag = 1;
			mApp.mAgent.pic_get(ctx_pic_get, mApp.CACHE_PATH);
			mViewHolder.mImageViewSnap.setTag(ctx_pic_get.token);
		}

		msnList.add(cls_ipc.sn);

		return convertView;
	}

	/**
	 * Child views of one cell, stored as the cell's tag so that recycled cells skip findViewById.
	 */
	public static class ViewHolder {
		public ImageView mImageViewSnap;
		public ImageView mImageViewStatus;
		public TextView mTextViewNick;
		public ImageView mImageViewStatusVt;
	}
}
