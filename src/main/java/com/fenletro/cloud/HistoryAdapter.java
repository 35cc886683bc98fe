/*
 * Supplies grid cells for a list of message records, each showing a date, an optional video
 * length, a new badge for unread entries, a video marker for records and a thumbnail. getView
 * first loads the thumbnail from the external-storage cache folder and tags the image view with
 * its thumbnail token. showImage, driven by the scroll callbacks, asks the app agent to fetch
 * thumbnails for the visible range, and mHandlePicLoad finds the view by that tag to set each
 * result. The first laid-out cell's width sets a 16:9 image size for every cell, and clicking a
 * thumbnail records the message as read and passes its fields to the registered listener.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.util.MResource;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import com.fenletro.cloud.bean.mcld.*;

public class HistoryAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

	private List<mcld_msg> list;
	private LayoutInflater layoutInflater;
	private Context context;
	private GridView mGridView;
	/**
	 * Items at positions 0 to mUnReadCounts-1 get the new badge, so unread messages are taken to
	 * sit at the front of the list.
	 */
	private int mUnReadCounts = 0;

	/**
	 * External storage root joined with the app's CACHE_PATH; getImgFromCache looks for
	 * "<token>.PNG" in this folder.
	 */
	private String mStoragePath;

	/**
	 * Width of the grid's first child; 0 means not yet measured, and getView then leaves the image
	 * size to the layout.
	 */
	private int mColumnWidth = 0;

	/**
	 * Always set as mColumnWidth * 9 / 16, e.g. a 320 px column gives a 180 px high image.
	 */
	private int mImageHeight = 0;

	/**
	 * Last visible range reported by onScroll, reused by onScrollStateChanged when scrolling
	 * stops.
	 */
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	private McldApp mApp;
	private String mFolderName;

	/**
	 * Cleared after the first onScroll that reports visible items, so that initial fetch runs
	 * once.
	 */
	public boolean isFirstEnter = true;

	/**
	 * True only when the resource string "mcs_style_luxcam" equals "true"; it selects the
	 * alternate cell layout.
	 */
	private Boolean mStyleLux = false;

	
	/**
	 * Message ids clicked while unread; getView hides the badge for these even when their position
	 * is below mUnReadCounts. An id is added on each qualifying click, so it may appear more than
	 * once.
	 */
	private List<Integer> mClickToOldCounts = new ArrayList<Integer>();
	/**
	 * Only the value "1" sets flag 1 on picture requests made by showImage.
	 */
	private String mSpv = "0";

	int cacheSize = (int) Runtime.getRuntime().maxMemory() / 8;
	
	
	/**
	 * The badge is positional, so the list and the unread count must be replaced together and
	 * describe the same ordering.
	 */
	public void refreshListView(List<mcld_msg> listParam, int unReadCounts) {
		this.mUnReadCounts = unReadCounts;
		this.list = listParam;
		notifyDataSetChanged();
	}

	public HistoryAdapter(Context context, List<mcld_msg> listParam,
			DisplayMetrics dm, GridView gridView, McldApp appParam, String spv) {
		super();
		layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.list = listParam;
		this.mGridView = gridView;
		if(MResource.getStringValueByName(this.context, "mcs_style_luxcam", "false").equals("true")){
			mStyleLux = true;
		}
		this.mApp = appParam;

		mFolderName = mApp.CACHE_PATH;

		mStoragePath = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + mFolderName;

		// setOnScrollListener keeps a single listener, so this adapter replaces any scroll
		// listener the grid had.
		mGridView.setOnScrollListener(this);
	}
	
	
	public void setOnGridItemClickListener(OnListItemClickListener listener){
		this.listener = listener;
	}
	
	private OnListItemClickListener listener;
	
	public interface OnListItemClickListener{
		void onListItemClick(int position, String mImgToken, String mImgThumbToken, String mType, String mToken, String mVideoLength, String mDate);
	}

	/**
	 * Keeps the current mUnReadCounts, so badges still apply to the same leading positions of the
	 * new list.
	 */
	public void refresh(List<mcld_msg> listArrayList) {
		this.list = listArrayList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Bitmap bitmap = null;
		final mcld_msg alarmMsg = list.get(position);

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(MResource.getLayoutIdByName(this.context, "grid_history_item"), null);
			
			if(mStyleLux){
				// With the lux style the default layout is inflated first and then replaced by the
				// lux one.
				convertView = layoutInflater.inflate(MResource.getLayoutIdByName(this.context, "grid_history_itemlux"), null);
			}
			
			viewHolder = new ViewHolder();

			viewHolder.mTextViewDate = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "textview_data"));
			viewHolder.mImageViewSnap = (ImageView) convertView
					.findViewById(MResource.getViewIdByName(context, "imageview_snap"));
			viewHolder.mImageViewNew = (ImageView) convertView
					.findViewById(MResource.getViewIdByName(context, "imageview_new"));
			viewHolder.mImageViewVideo = (ImageView) convertView
					.findViewById(MResource.getViewIdByName(context, "imageview_video"));
			viewHolder.mImageViewType = (ImageView) convertView
					.findViewById(MResource.getViewIdByName(context, "imageview_video"));
			viewHolder.mTextViewVideoTime = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "video_time"));
			viewHolder.mTextViewIndex = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "text_index"));

			convertView.setTag(viewHolder);

			// Measures the grid's first child once it has a nonzero width, stores it with a 16:9
			// height and refreshes so every cell is resized; the early return on an unchanged
			// width stops that refresh from triggering another one.
			ViewTreeObserver vto = convertView.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (mGridView.getChildCount() > 0) {
						View iConvertView = mGridView.getChildAt(0);
						int iNewColumnWidth = iConvertView.getWidth();
						if (iNewColumnWidth != 0) {
							mGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
						if (iNewColumnWidth == 0 || iNewColumnWidth == mColumnWidth) {
							return;
						}
						mColumnWidth = iNewColumnWidth;
						mImageHeight = mColumnWidth * 9 / 16;
						notifyDataSetChanged();
					}
				}
			});
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// A reused cell is reset to the placeholder so the previous item's picture does not
			// show while this one loads.
			viewHolder.mImageViewSnap.setImageResource(MResource.getDrawableIdByName(context, "camera_logo"));
		}

		if (mColumnWidth != 0) {
			RelativeLayout.LayoutParams ivLayoutParams = new RelativeLayout.LayoutParams(
					mColumnWidth, mImageHeight);
			viewHolder.mImageViewSnap.setLayoutParams(ivLayoutParams);
		}
		viewHolder.mTextViewDate.setText(Utils.paserTime(alarmMsg.date));

		// video_length must hold a whole number of milliseconds. A blank value shows nothing, and a
		// non-numeric one makes parseInt throw.
		if (alarmMsg.fields != null && alarmMsg.fields.get("video_length") != null
				&& ((String) alarmMsg.fields.get("video_length")).trim().length() != 0) {
			viewHolder.mTextViewVideoTime.setText(Utils.getTimeLength(Integer.parseInt(""
					+ alarmMsg.fields.get("video_length"))));
		} else {
			viewHolder.mTextViewVideoTime.setText("");
		}
		
		// Example: with 3 unread, positions 0 to 2 show the badge unless their msg_id is in
		// mClickToOldCounts; position 3 and later never do.
		if (position < mUnReadCounts) {
			viewHolder.mImageViewNew.setVisibility(View.VISIBLE);
			for(int i = 0;i < mClickToOldCounts.size();i++){
				if(mClickToOldCounts.get(i).equals(alarmMsg.msg_id)){
					viewHolder.mImageViewNew.setVisibility(View.GONE);
					break;
				}
			}
		} else {
			viewHolder.mImageViewNew.setVisibility(View.GONE);
		}
		
		


		// type must be non-null; the comparison ignores case.
		if (alarmMsg.type.equalsIgnoreCase("record")) {
			viewHolder.mImageViewVideo.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mImageViewVideo.setVisibility(View.GONE);
		}
		// Cleared first so a late result for the previous item's token cannot find this recycled
		// view; it is tagged again below only when the message has a thumbnail token.
		viewHolder.mImageViewSnap.setTag(null);

		if (alarmMsg.fields != null && alarmMsg.fields.get("img_thumb_token") != null
				&& ((String) alarmMsg.fields.get("img_thumb_token")).trim().length() != 0) {
			String mImageToken = (String) alarmMsg.fields.get("img_thumb_token");
			viewHolder.mImageViewSnap.setTag(mImageToken);
		    // Reads only the disk cache; a miss shows the placeholder until showImage's fetch
		    // returns.
		    bitmap = getImgFromCache(mImageToken);
		}
		
		if (bitmap == null) {
			viewHolder.mImageViewSnap.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			viewHolder.mImageViewSnap.setImageResource(MResource.getDrawableIdByName(context, "camera_logo"));
		} else {
			// The scale type is not changed here, so the view keeps whichever one it already had.
			viewHolder.mImageViewSnap.setImageBitmap(bitmap);
		}
		viewHolder.mImageViewSnap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clicks do nothing unless the message has a non-empty img_token.
				if (alarmMsg.fields != null && alarmMsg.fields.get("img_token") != null
						&& ((String) alarmMsg.fields.get("img_token")).length() != 0) {
					String mImageToken = (String) alarmMsg.fields.get("img_token");
					String mThumbToken = (String) alarmMsg.fields.get("img_thumb_token");
					String mType = alarmMsg.type;
					String mToken = (String) alarmMsg.fields.get("video_token");
					String mLength = (String) alarmMsg.fields.get("video_length");
					if (mLength == null) {
						mLength = "";
					}
					String mDate = "" + alarmMsg.date;
					// The message is recorded as read unless it is a record with no video length
					// or sits at a position already shown as read. Example: with 3 unread,
					// clicking a snapshot at position 1 adds its id, while position 5 adds
					// nothing; no refresh is requested, so the badge disappears at the next
					// redraw.
					if( (mType.equalsIgnoreCase("record") && mLength.length() == 0) || position >=  mUnReadCounts  ){
						
					}else{
						mClickToOldCounts.add(alarmMsg.msg_id);
					}
					if(listener != null){
						listener.onListItemClick(position, mImageToken, mThumbToken, mType, mToken, mLength, mDate);
					}
				}
			}
		});

		return convertView;
	}

	public class ViewHolder {
		public TextView mTextViewDate;
		public TextView mTextViewIndex;
		public TextView mTextViewVideoTime;
		public ImageView mImageViewSnap;
		public ImageView mImageViewNew;
		public ImageView mImageViewVideo;
		public ImageView mImageViewType;
	}

	
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		// 下载的任务应该由onScrollStateChanged里调用，但首次进入程序时onScrollStateChanged并不会调用，
		// 因此在这里为首次进入程序开启下载任务。
		if (isFirstEnter && visibleItemCount > 0) {
			showImage(mFirstVisibleItem, mVisibleItemCount);
			isFirstEnter = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 仅当GridView静止时才去下载图片
		if (scrollState == SCROLL_STATE_IDLE) {
			showImage(mFirstVisibleItem, mVisibleItemCount);
		} else {
			cancelTask();
		}
	}

	public void cancelTask() {
	}

	/**
	 * Requests every visible item that has a thumbnail token, including ones already on disk;
	 * results come back through mHandlePicLoad. The range must lie within the list, since list.get
	 * is called for each index.
	 */
	private void showImage(int firstVisibleItem, int visibleItemCount) {
		String mImageToken = null;
		for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
			mcld_msg alarmMsg = list.get(i);

			if (alarmMsg.fields != null && alarmMsg.fields.get("img_thumb_token") != null
					&& ((String) alarmMsg.fields.get("img_thumb_token")).trim().length() != 0) {
				mImageToken = (String) alarmMsg.fields.get("img_thumb_token");
			} else {
				continue;
			}

			mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
			ctx_pic_get.sn = alarmMsg.sn;
			ctx_pic_get.handler = mHandlePicLoad;
			ctx_pic_get.token = mImageToken;
			if(mSpv.equals("1"))
			{
				ctx_pic_get.flag = 1;
			}
			mApp.mAgent.pic_get(ctx_pic_get, mApp.CACHE_PATH);

		}
	}
	
	
	/**
	 * Created without a Looper argument, so it runs on the thread that built the adapter. A result
	 * whose token no longer tags any view in the grid, because the cell scrolled away or was
	 * reused, is dropped.
	 */
	Handler mHandlePicLoad = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
            if(msg.obj != null)
            {
	            mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get)msg.obj;
	            ImageView mImageView = (ImageView) mGridView.findViewWithTag(ret_pic_get.token); 
	            if (ret_pic_get.img != null && mImageView != null) {
					mImageView.setImageBitmap((Bitmap)ret_pic_get.img);
					mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
	   		}
	        }
	
		}
	};

	/**
	 * 从SD卡读取下载好的图片
	 * 
	 * @param fileName
	 */
	Bitmap getImgFromCache(String fileName) {

		Bitmap bitmap = null;
		if (bitmap == null) {// 本地找
			// Returns null when external storage is not mounted, the file is missing or empty,
			// decoding fails or reading throws.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File file = new File(mStoragePath + File.separator + fileName + ".PNG");
				if (file.exists() && file.length() > 0) {
					try {
						FileInputStream in = new FileInputStream(file);
						bitmap = BitmapFactory.decodeStream(in);
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
						}
				}
			}

		}

		return bitmap;
	}
}
