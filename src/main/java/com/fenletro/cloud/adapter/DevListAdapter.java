/*
 * Shows one section per entry in types. Each section has the type's label and a nested MyGridView
 * of devices, bound through a new IpcAdapter. The constructor builds the per-section device lists
 * once with initList, copying them from mApp.mAgent.Lists, and every section receives every device
 * from that list.
 */
package com.fenletro.cloud.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.bean.GridItemDev;
import com.fenletro.cloud.fragment.MyGridView;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;
import com.fenletro.cloud.IpcAdapter;

public class DevListAdapter extends BaseAdapter {
	
	@SuppressWarnings("unused")
	private Boolean[] sets = {false,false,false};
	private LayoutInflater mInflater;
	/**
	 * This array has one device list per type, at the same index as types.
	 */
	private List<GridItemDev>[] lists;
	private List<String> types;
	@SuppressWarnings("unused")
	private int mColumnWidth = 0;
	@SuppressWarnings("unused")
	private int mImageHeight = 0;
	private Activity mContext;
	private McldApp mApp = null;
	private List<String> mSnList;

	public DevListAdapter(Activity context,List<String> types,List<String> msnList, McldApp app) {
		this.mInflater = LayoutInflater.from(context);
		this.types = types;
		this.mContext = context;
		this.mApp = app;
		this.mSnList = msnList;
		initList();
	}
	
	/**
	 * On a second call the existing lists are cleared and reused rather than reallocated, so their
	 * count stays at the earlier types.size().
	 */
	private void initList(){
		if(lists == null){
			lists = new ArrayList[types.size()];
			for(int i = 0;i < types.size();i++){
				lists[i] = new ArrayList<GridItemDev>();
			}
		}else{
			for(List<GridItemDev> list: lists){
				list.clear();
			}
		}
		
		// Each device is added to every section, because no type test is made here.
		for(GridItemDev dev:mApp.mAgent.Lists){

				for(int i = 0;i < types.size();i++){
					 lists[i].add(dev);
				}
		}
	}
	
	
	/**
	 * Rounds to the nearest pixel. For example, 10 dp at density 1.5 gives 15.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * This rebinds the sections without calling initList, so changes in mApp.mAgent.Lists are not
	 * picked up here.
	 */
	public void refresh(){
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return types.size();
	}

	@Override
	public Object getItem(int position) {
		return types.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if (convertView == null) {
			
			convertView = mInflater.inflate(MResource.getLayoutIdByName(mContext, "dev_list_item"), null);
			viewHolder = new ViewHolder();
			viewHolder.gridview = (MyGridView) convertView.findViewById(MResource.getViewIdByName(mContext, "gridview"));
			viewHolder.devicetype = (TextView) convertView.findViewById(MResource.getViewIdByName(mContext, "devtype"));
			convertView.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// An empty section hides its type label.
		if(lists[position].size() <= 0){
			viewHolder.devicetype.setVisibility(View.GONE);
		}
		
		// A new IpcAdapter is built on every bind. It shares the app's messageMap and this
		// adapter's serial list.
		IpcAdapter mIpcAdapter = new IpcAdapter(mContext,lists[position], mApp.messageMap, viewHolder.gridview,
				mApp.mDisplayMetrics, mApp, mSnList);
		viewHolder.devicetype.setText(types.get(position));
		viewHolder.gridview.setAdapter(mIpcAdapter);
		return convertView;
	}

    @SuppressWarnings("unused")
	class ViewHolder {
    	MyGridView gridview;
    	TextView devicetype;
        }
}
