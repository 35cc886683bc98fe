package com.fenletro.cloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenletro.cloud.XListView.XListView;
import com.fenletro.util.MResource;

import java.util.HashMap;
import java.util.List;
import com.fenletro.cloud.bean.mcld.*;

/**
 * Rows of a device's message history for the XListView of McldActivityInfo: date, unread badge for
 * the first unReadCounts rows, and the thumbnail; a click on the thumbnail reports the image token.
 */
public class infoAdapt extends BaseAdapter {

	private List<mcld_msg> list;
	private LayoutInflater layoutInflater;
	private Context context;
	private XListView mListView;
	private McldApp mApp;
	private int mUnReadCounts = 0;
	private HashMap<String, Bitmap> mThumbs = new HashMap<String, Bitmap>();
	private OnListItemClickListener listener;

	public interface OnListItemClickListener {
		void onListItemClick(int position, String mImageToken);
	}

	public infoAdapt(Context context, List<mcld_msg> listParam, XListView listView, McldApp appParam) {
		this.context = context;
		this.list = listParam;
		this.mListView = listView;
		this.mApp = appParam;
		layoutInflater = LayoutInflater.from(context);
	}

	public void setOnListItemClickListener(OnListItemClickListener listener) {
		this.listener = listener;
	}

	public void refreshListView(List<mcld_msg> listParam, int unReadCounts) {
		this.mUnReadCounts = unReadCounts;
		this.list = listParam;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final mcld_msg alarmMsg = list.get(position);
		if (convertView == null) {
			convertView = layoutInflater.inflate(MResource.getLayoutIdByName(context, "grid_history_item"), null);
		}
		TextView date = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "textview_data"));
		ImageView snap = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "imageview_snap"));
		ImageView badge = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "imageview_new"));
		date.setText(Utils.paserTime(alarmMsg.date));
		badge.setVisibility(position < mUnReadCounts ? View.VISIBLE : View.GONE);

		final String imgToken = alarmMsg.fields == null ? null : (String) alarmMsg.fields.get("img_token");
		String thumbToken = alarmMsg.fields == null ? null : (String) alarmMsg.fields.get("img_thumb_token");
		snap.setTag(thumbToken);
		if (thumbToken != null && mThumbs.containsKey(thumbToken)) {
			snap.setImageBitmap(mThumbs.get(thumbToken));
		} else {
			snap.setImageResource(MResource.getDrawableIdByName(context, "camera_logo"));
			if (thumbToken != null && thumbToken.length() != 0) {
				mThumbs.put(thumbToken, null);
				mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
				ctx_pic_get.sn = alarmMsg.sn;
				ctx_pic_get.token = thumbToken;
				ctx_pic_get.handler = mHandlePicLoad;
				mApp.mAgent.pic_get(ctx_pic_get, mApp.CACHE_PATH);
			}
		}
		snap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (imgToken != null && imgToken.length() != 0 && listener != null) {
					listener.onListItemClick(position, imgToken);
				}
			}
		});
		return convertView;
	}

	Handler mHandlePicLoad = new Handler() {
		public void handleMessage(Message msg) {
			mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get) msg.obj;
			if (ret_pic_get != null && ret_pic_get.img != null) {
				mThumbs.put(ret_pic_get.token, (Bitmap) ret_pic_get.img);
				ImageView view = (ImageView) mListView.findViewWithTag(ret_pic_get.token);
				if (view != null) {
					view.setImageBitmap((Bitmap) ret_pic_get.img);
				}
			}
		}
	};
}
