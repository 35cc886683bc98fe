/*
 * Fills a GridView with one tile per device in mmcld_dev, showing its name or serial, a snapshot,
 * an alarm count badge and a status icon. A tile's snapshot comes from a PNG in the cache folder
 * if one can be read, else from a placeholder chosen by device type. For an online ipc device
 * whose serial is not yet in mSnList, getView asks mapp.mAgent.pic_get for a picture, and
 * mAgentPicloadHandler later finds the ImageView by its serial tag and swaps the image in. A
 * global layout listener, added once, measures the first child's width, sets a 16:9 snapshot size
 * and redraws. refresh and refreshNum replace the device list or the alarm map and trigger a
 * redraw.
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
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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

public class IpcAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * Replaced as a whole by refresh; getCount, getItem and getView all read from it.
	 */
	public List<mcld_dev> mmcld_dev;
	private GridView mGridView;
	private String mFolderName;

	private McldApp mapp = null;
	/**
	 * Serials already passed to pic_get; this is the caller's own list object, and getView appends
	 * to it so each serial is requested once.
	 */
	private List<String> mSnList;
	/**
	 * Only the values are used: each message is matched to a device by serial, ignoring case.
	 */
	private HashMap<Integer, McldAlarmMsg> messageMap;
	private Boolean mStyleLux = false;
	private Boolean mStyleVimtag = false;
	/**
	 * Column width and snapshot height in pixels, both 0 until the layout listener sees a nonzero
	 * width; while they are 0, the snapshot keeps its inflated layout params.
	 */
	private int mColumnWidth = 0;
	private int mImageHeight = 0;
	/**
	 * Makes sure the first inflated tile registers the grid's layout listener and no later tile
	 * does.
	 */
	private boolean mLayoutListenerAdded = false;

	public IpcAdapter(Context context, List<mcld_dev> mArrayListIpc, HashMap<Integer, McldAlarmMsg> messageMap, GridView mGridView, DisplayMetrics dm, McldApp app, List<String> list) {
		layoutInflater = LayoutInflater.from(context);
		this.context = context;
		mmcld_dev = mArrayListIpc;
		this.mGridView = mGridView;
		mapp = app;
		mFolderName = mapp.CACHE_PATH;
		mSnList = list;
		this.messageMap = messageMap;
		// Any resource value other than exactly "true" leaves a style off, and the two checks are
		// independent, so both styles can be on at once.
		if (MResource.getStringValueByName(context, "mcs_style_luxcam", "false").equals("true")) {
			mStyleLux = true;
		}
		if (MResource.getStringValueByName(context, "mcs_style_vimtag", "false").equals("true")) {
			mStyleVimtag = true;
		}
	}

	/**
	 * Swaps the list reference; mSnList is left as it is, so devices already requested are not
	 * fetched again.
	 */
	public void refresh(List<mcld_dev> mArrayListIpc) {
		mmcld_dev = mArrayListIpc;
		notifyDataSetChanged();
	}

	public void refreshNum(HashMap<Integer, McldAlarmMsg> mMessagesMap) {
		messageMap = mMessagesMap;
		notifyDataSetChanged();
	}

	public int getCount() {
		return mmcld_dev.size();
	}

	public Object getItem(int position) {
		return mmcld_dev.get(position);
	}

	/**
	 * The position doubles as the id, so ids follow list order.
	 */
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int location, View convertView, final ViewGroup parent) {
		ViewHolder viewHolder;
		final mcld_dev dev = mmcld_dev.get(location);
		if (convertView == null) {
			convertView = layoutInflater.inflate(MResource.getLayoutIdByName(context, "gridview_item_dev"), null);
			viewHolder = new ViewHolder();
			viewHolder.relativeAll = (RelativeLayout) convertView.findViewById(MResource.getViewIdByName(context, "relativeAll"));
			viewHolder.relativeLayout1 = (RelativeLayout) convertView.findViewById(MResource.getViewIdByName(context, "relativeLayout1"));
			viewHolder.mImageViewSnap = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "imageview_snap"));
			viewHolder.mImageViewStatus = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "imageview_status"));
			viewHolder.mTextViewNick = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "textview_info"));
			viewHolder.mTextViewAlarmNum = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "alarm_number"));

			// The luxcam style hides the default caption bar and points relativeLayout1, the
			// status icon and the nickname at their lux views, so all later writes go to those.
			if (mStyleLux) {
				viewHolder.relativeLayout1.setVisibility(View.GONE);
				viewHolder.relativeAll.setBackgroundResource(MResource.getColorIdByNamecolor(context, "white"));
				viewHolder.relativeLayout1 = (RelativeLayout) convertView.findViewById(MResource.getViewIdByName(context, "relativeLayout2"));
				viewHolder.relativeLayout1.setVisibility(View.VISIBLE);

				viewHolder.mImageViewStatus = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "imageview_statuslux"));
				viewHolder.mTextViewNick = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "textview_infolux"));
			}
			// Only the vimtag style looks this view up; in other styles it stays null, and the
			// status code below reads it only when mStyleVimtag is set.
			if (mStyleVimtag) {
				viewHolder.mImageViewStatusVt = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "imageview_status_vt"));
			}

			convertView.setTag(viewHolder);
			// 监听视图树，布局完成后根据列宽调整图片尺寸
			if (!mLayoutListenerAdded) {
			// The listener sits on the grid's observer and stays registered. It runs on every
			// layout pass but redraws only when the width changes, so its own notifyDataSetChanged
			// settles after one extra pass.
			mLayoutListenerAdded = true;
			ViewTreeObserver vto = mGridView.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (mGridView.getChildCount() > 0) {
						View iConvertView = mGridView.getChildAt(0);
						// 获取第一个子视图的宽度作为列宽
						int iNewColumnWidth = iConvertView.getWidth();
						if (iNewColumnWidth != 0 && iNewColumnWidth != mColumnWidth) {
							// 更新Image列宽和高度
							mColumnWidth = iNewColumnWidth;
							// Example: a 320-pixel column gives 320 * 9 / 16 = 180 pixels of
							// height, and integer division drops any remainder.
							mImageHeight = mColumnWidth * 9 / 16;
							notifyDataSetChanged();
						}
					}
				}
			});
			}
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// A recycled tile clears the badge text left from its previous device before the count
			// is set again below.
			viewHolder.mTextViewAlarmNum.setText("");
		}

		if (mColumnWidth != 0) {
			// The new params carry no RelativeLayout rules, only the measured width and height.
			android.widget.RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(mColumnWidth, mImageHeight);
			viewHolder.mImageViewSnap.setLayoutParams(param);
		}

		// A null or empty name falls back to the serial number.
		if (mmcld_dev.get(location).name == null || mmcld_dev.get(location).name.toString().equals("")) {
			viewHolder.mTextViewNick.setText(mmcld_dev.get(location).sn);
		} else {
			viewHolder.mTextViewNick.setText(mmcld_dev.get(location).name.toString());
		}

		// Tagging with the serial lets mAgentPicloadHandler find this view through
		// findViewWithTag. A recycled view gets the new device's tag, so a late reply for the old
		// device no longer finds it.
		viewHolder.mImageViewSnap.setTag(dev.sn);
		// The cached file is read and decoded on the calling thread each time the tile is bound.
		Bitmap bitmap =getImgFromCache(dev.sn);
		if (bitmap !=null) {
			viewHolder.mImageViewSnap.setImageBitmap(bitmap);
			viewHolder.mImageViewSnap.setScaleType(ScaleType.FIT_XY);
		}else {
			// The type is compared in lower case: "box" gets the box placeholder and every other
			// type gets the camera logo.
			if (dev.type.toLowerCase().equals("box")) {
				viewHolder.mImageViewSnap.setImageResource(MResource.getDrawableIdByName(context, "img_box"));
			} else {
				viewHolder.mImageViewSnap.setImageResource(MResource.getDrawableIdByName(context, "camera_logo"));
			}
			viewHolder.mImageViewSnap.setScaleType(ScaleType.CENTER_INSIDE);
		}

		
		// Scans the whole alarm map on every bind and keeps the messages whose serial matches this
		// device.
		List<McldAlarmMsg> subMsgList = new ArrayList<McldAlarmMsg>();
		Iterator<Integer> it = messageMap.keySet().iterator();
		while (it.hasNext()) {
			McldAlarmMsg msg = messageMap.get(it.next());
			if (msg.getSn().equalsIgnoreCase(dev.sn)) {
				subMsgList.add(msg);
			}
		}

		if (subMsgList.size() != 0) {
			viewHolder.mTextViewAlarmNum.setVisibility(View.VISIBLE);
			// One-digit counts get two spaces on each side and larger counts get one, so 3 shows
			// as "  3  " and 12 as " 12 ".
			if (subMsgList.size() < 10) {
				viewHolder.mTextViewAlarmNum.setText("  " + subMsgList.size() + "  ");
			} else {
				viewHolder.mTextViewAlarmNum.setText(" " + subMsgList.size() + " ");
			}
		} else {
			viewHolder.mTextViewAlarmNum.setVisibility(View.GONE);
		}

		// In vimtag style, online hides the overlay icon; otherwise a coloured dot is set. Any
		// status other than these three leaves the icon as it was, even on a recycled tile.
		if (dev.status.equalsIgnoreCase("online")) {
			if (!mStyleVimtag) {
				viewHolder.mImageViewStatus.setImageResource(MResource.getDrawableIdByName(context, "status_green"));
			} else {
				viewHolder.mImageViewStatusVt.setVisibility(View.GONE);
			}
		} else if (dev.status.equalsIgnoreCase("InvalidAuth")) {
			if (!mStyleVimtag) {
				viewHolder.mImageViewStatus.setImageResource(MResource.getDrawableIdByName(context, "status_yellow"));
			} else {
				viewHolder.mImageViewStatusVt.setVisibility(View.VISIBLE);
				viewHolder.mImageViewStatusVt.setImageResource(MResource.getDrawableIdByName(context, "key_not_valid"));
			}
		} else if (dev.status.equalsIgnoreCase("Offline")) {
			if (!mStyleVimtag) {
				viewHolder.mImageViewStatus.setImageResource(MResource.getDrawableIdByName(context, "status_red"));
			} else {
				viewHolder.mImageViewStatusVt.setVisibility(View.VISIBLE);
				viewHolder.mImageViewStatusVt.setImageResource(MResource.getDrawableIdByName(context, "vimtag_offline"));
			}
		}

		// Only online ipc devices whose serial is not in mSnList get a fetch; the early return
		// comes after the tile is fully bound.
		if (dev.status.equalsIgnoreCase("online") && dev.type.toLowerCase().equals("ipc")) {
			for (int i = 0; i < mSnList.size(); i++) {
				if (mSnList.get(i).equals(dev.sn)) {
					return convertView;
				}
			}
			mcld_ctx_pic_get pic_get_PH = new mcld_ctx_pic_get();
			pic_get_PH.sn = dev.sn;
			pic_get_PH.handler = mAgentPicloadHandler;
			pic_get_PH.token = "p2_xxxxxxxxxx";
			// The request is asynchronous and its reply goes to mAgentPicloadHandler; the serial
			// is recorded right after so later binds skip it.
			mapp.mAgent.pic_get(pic_get_PH, mapp.CACHE_PATH);
			mSnList.add(dev.sn);
		}
		return convertView;
	}

	/**
	 * Built with the no-argument constructor, so it handles messages on the looper of the thread
	 * that creates the adapter, and replies with no obj are ignored.
	 */
	Handler mAgentPicloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.obj != null) {
				mcld_ret_pic_get pic_get_pr = (mcld_ret_pic_get) msg.obj;
				// If no visible view still carries this serial as its tag, the lookup gives null
				// and the image is dropped.
				ImageView mImageView = (ImageView) mGridView.findViewWithTag(pic_get_pr.sn);
				if (pic_get_pr.img != null && mImageView != null) {
					mImageView.setImageBitmap((Bitmap) pic_get_pr.img);
					mImageView.setScaleType(ScaleType.FIT_XY);
				}
			}
		}
	};

	
	/**
	 * Returns null when external storage is not mounted, when <cache path>/<serial>.PNG is missing
	 * or empty, or when decoding fails, since decodeStream gives null for data it cannot read.
	 */
	Bitmap getImgFromCache(String fileName) {
		Bitmap bitmap = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(getCachePath() + File.separator + fileName + ".PNG");
			if (file.exists()&&(file.length() > 0)) {
				try {
					FileInputStream in = new FileInputStream(file);
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	// 获取缓存路径
	private String getCachePath() {
		// Uses the external storage root plus mFolderName when mounted, else the app's internal
		// cache dir plus mFolderName; getImgFromCache only calls it when mounted, so there it
		// always resolves to the external path.
		String storageState = Environment.getExternalStorageState();
		String cachePath = Environment.MEDIA_MOUNTED.equals(storageState) ? Environment.getExternalStorageDirectory().getPath() + File.separator + mFolderName
				: context.getCacheDir().getPath() + File.separator + mFolderName;
		return cachePath;
	}
	
	/**
	 * Caches a tile's views so recycled convertViews skip findViewById; the style flags decide
	 * which layout views the status and nickname fields point to.
	 */
	public static class ViewHolder {
		public RelativeLayout relativeAll;
		public RelativeLayout relativeLayout1;
		public ImageView mImageViewSnap;
		public ImageView mImageViewStatus;
		public TextView mTextViewAlarmNum;
		public TextView mTextViewNick;
		public ImageView mImageViewStatusVt;
	}

}
