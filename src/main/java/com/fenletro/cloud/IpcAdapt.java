/*
 * Supplies grid cells for a list of devices, each with a name, a status dot, a snapshot and a
 * count of pending alarm messages for that device. The snapshot comes from an LRU memory cache or
 * from "<sn>.PNG" in the CACHE_IMAGE_INFO folder on external storage. For an online device whose
 * serial is not yet in msnList, getView asks the app agent for a picture, and mAgentPicloadHandler
 * sets it on the view tagged with that serial. As in the message grid, the first cell's width sets
 * a 16:9 snapshot size for all cells.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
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

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import com.fenletro.cloud.bean.mcld.*;

public class IpcAdapt extends BaseAdapter {
	public List<mcld_dev> mmcld_dev;// 数据源
	private LayoutInflater layoutInflater;
	private Context context;
	private GridView mGridView;
	/**
	 * Replaced by the McldApp passed to the constructor.
	 */
	private McldApp mapp = new McldApp();

	/**
	 * Maximum heap in bytes divided by 8, e.g. a 256 MB heap gives a 32 MB cache limit.
	 */
	int cacheSize = (int) Runtime.getRuntime().maxMemory() / 8;
	
	/**
	 * Serials whose picture was already requested; getView adds the serial on every call, so each
	 * device is requested at most once while its serial stays in this caller-supplied list.
	 */
	private List<String> msnList;
	
	// L1 Cache
	private LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
			cacheSize) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Counts bytes to match cacheSize, e.g. a 640x360 ARGB_8888 bitmap has 2560 row bytes
			// and weighs 921600.
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};

	private final String mFolderName = "CACHE_IMAGE_INFO";

	private final String mStoragePath = Environment
			.getExternalStorageDirectory().getPath() + File.separator
			+ mFolderName;

	private int mColumnWidth = 0;

	private int mImageHeight = 0;
	
	/**
	 * Keyed by message id; only each message's serial is used, to count alarms per device.
	 */
	private HashMap<Integer, McldAlarmMsg> messageMap;// 数据源
	
	public IpcAdapt(Context context, List<mcld_dev> listIpc,HashMap<Integer, McldAlarmMsg> messageMap,
			GridView gridViewParam, DisplayMetrics dm, McldApp mAppParam, List<String> list) {
		layoutInflater = LayoutInflater.from(context);
		this.context = context;
		mmcld_dev = listIpc;
		mGridView = gridViewParam;
		mapp = mAppParam;
		msnList = list;
		this.messageMap = messageMap;
	}

	/**
	 * 重新显示数据源
	 * 
	 * @param mArrayListIpc
	 */
	public void refresh(List<mcld_dev> mArrayListIpc) {
		mmcld_dev = mArrayListIpc;
		notifyDataSetChanged();
	}
	
	/**
	 * Counts are recomputed from the new map on the next getView of each cell.
	 */
	public void refreshNum(HashMap<Integer, McldAlarmMsg> mMessagesMap) {
		messageMap = mMessagesMap;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mmcld_dev.size();
	}

	@Override
	public Object getItem(int position) {
		return mmcld_dev.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int location, View convertView, ViewGroup parent) {
		mcld_dev dev = mmcld_dev.get(location);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					MResource.getLayoutIdByName(this.context,"gridview_item_dev"), null);
			viewHolder = new ViewHolder();
			viewHolder.mImageViewSnap = (ImageView) convertView
					.findViewById(MResource.getViewIdByName(context, "imageview_snap"));
			viewHolder.mImageViewStatus = (ImageView) convertView
					.findViewById(MResource.getViewIdByName(context, "imageview_status"));
			viewHolder.mTextViewNick = (TextView) convertView
					.findViewById(MResource.getViewIdByName(context, "textview_info"));
			viewHolder.mTextViewAlarmNum = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "alarm_number"));
			convertView.setTag(viewHolder);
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
						if (iNewColumnWidth == 0
								|| iNewColumnWidth == mColumnWidth) {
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
			// Clears the recycled cell's old count before this device's messages are recounted.
			viewHolder.mTextViewAlarmNum.setText("");
		}

		if (mColumnWidth != 0) {
			RelativeLayout.LayoutParams ivLayoutParams = new RelativeLayout.LayoutParams(mColumnWidth,
					mImageHeight);
			viewHolder.mImageViewSnap.setLayoutParams(ivLayoutParams);
		}
		viewHolder.mTextViewNick.setText(mmcld_dev.get(location).name
				.toString());
		// The serial tag lets mAgentPicloadHandler find this view when the device's picture
		// arrives.
		viewHolder.mImageViewSnap.setTag(dev.sn);
		Bitmap bitmap = getImgFromCache(dev.sn);
		if (bitmap != null) {
			viewHolder.mImageViewSnap.setImageBitmap(bitmap);
			viewHolder.mImageViewSnap.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			viewHolder.mImageViewSnap.setImageResource(MResource.getDrawableIdByName(context, "camera_logo"));
			viewHolder.mImageViewSnap.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		
		List<McldAlarmMsg> subMsgList = new ArrayList<McldAlarmMsg>();
        // Scans the whole map for every cell, matching serials without regard to case; each
        // message's serial must be non-null.
        Iterator<Integer> iterator = messageMap.keySet().iterator();
            while (iterator.hasNext()) { 
              Integer msgID = iterator.next(); 
              McldAlarmMsg msg  = messageMap.get(msgID);
              if (msg.getSn().equalsIgnoreCase(dev.sn) ) { 
            	  subMsgList.add(msg);
              } 
            }
           
          if(subMsgList.size() != 0){
        	  viewHolder.mTextViewAlarmNum.setVisibility(View.VISIBLE);
        	  // Counts below 10 get two spaces on each side and larger ones one, e.g. "  7  " and
        	  // " 12 ".
        	  if(subMsgList.size() < 10)
        		  viewHolder.mTextViewAlarmNum.setText("  "+ subMsgList.size() + "  " ); 
        	  else
        		  viewHolder.mTextViewAlarmNum.setText(" "+ subMsgList.size() +  " " );
          }else{
        	  viewHolder.mTextViewAlarmNum.setVisibility(View.GONE); 
          }
            
		// A status other than these three leaves whatever icon the recycled view already showed.
		if (dev.status.equalsIgnoreCase("online")) {
			viewHolder.mImageViewStatus.setImageResource(MResource
					.getDrawableIdByName(context, "status_green"));
		}else if (dev.status.equalsIgnoreCase("InvalidAuth")) {
			viewHolder.mImageViewStatus.setImageResource(MResource
					.getDrawableIdByName(context, "status_yellow"));
		} else if (dev.status.equalsIgnoreCase("Offline")) {
			viewHolder.mImageViewStatus.setImageResource(MResource
					.getDrawableIdByName(context, "status_red"));
		}

			// The request uses a fixed token and is keyed by serial, so the result is matched to
			// the view through its sn tag.
			if (dev.status.equalsIgnoreCase("online") && !msnList.contains(dev.sn)) {
				mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
				ctx_pic_get.sn = dev.sn;
				ctx_pic_get.handler = mAgentPicloadHandler;
				ctx_pic_get.token = "p2_xxxxxxxxxx";
					mapp.mAgent.pic_get(ctx_pic_get, mapp.CACHE_PATH);
			}
			msnList.add(dev.sn);
		return convertView;
	}

	public static class ViewHolder {
		public ImageView mImageViewSnap;
		public ImageView mImageViewStatus;
		public TextView mTextViewNick;
		public TextView mTextViewAlarmNum;
	}

	/**
	 * Runs on the thread that created the adapter; results for serials no longer tagging a visible
	 * view are dropped.
	 */
	Handler mAgentPicloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
            if(msg.obj != null)
            {
	            mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get)msg.obj;
	            ImageView mImageView = (ImageView) mGridView.findViewWithTag(ret_pic_get.sn); 
	            if (ret_pic_get.img != null && mImageView != null) {
					mImageView.setImageBitmap((Bitmap)ret_pic_get.img);
					mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
	   		}
	        }
	
		}
	};

	/**
	 * 从缓存或SD卡读取下载好的图片
	 * 
	 * @param fileName
	 */
	Bitmap getImgFromCache(String fileName) {
		// 从缓存中取出对应的图片
		Bitmap bitmap = mMemoryCache.get(fileName);
		// 缓存中没有图片
		if (bitmap == null) {// 本地找
			// Falls back to disk only on a memory miss, returning null when storage is not
			// mounted, the file is missing or empty, or decoding fails.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File file = new File(mStoragePath + File.separator + fileName
						+ ".PNG");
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
