/*
 * Shows a list of McldActivityDevinfo.Data items as two-text key/value rows and reuses recycled
 * rows through a ViewHolder kept in each row's tag. refreshList swaps the list reference and
 * redraws. Every method reads the list held at that moment, so the list must not be null.
 */
package com.fenletro.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenletro.cloud.activity.McldActivityDevinfo;
import com.fenletro.util.MResource;

import java.util.List;

public class DevinfoAdapter extends BaseAdapter {

	private List<McldActivityDevinfo.Data> mDevList;
	private Context context;
	
	public DevinfoAdapter(Context context , List<McldActivityDevinfo.Data> list){
		
		this.context = context;
		mDevList = list;
	}
	
    public void refreshList(List<McldActivityDevinfo.Data> list) {
    	mDevList = list;
    	notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return mDevList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDevList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		McldActivityDevinfo.Data mData = mDevList.get(position);
		ViewHolder mViewHolder = null;
		// Only a new row is inflated and has its TextViews looked up. A recycled row takes its
		// holder from the tag, which holds because every row comes from this branch.
		if(convertView == null){
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(MResource.getLayoutIdByName(context, "listview_item_textview"), null);
			mViewHolder.mTextViewKey = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "textview_name"));
			mViewHolder.mTextViewValue = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "textview_value"));
			convertView.setTag(mViewHolder);
		}
		else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		mViewHolder.mTextViewKey.setText(mData.getKey());
		mViewHolder.mTextViewValue.setText(mData.getValue());
	    	
		return convertView;
	}

	/**
	 * Not static, so each holder keeps a reference to its adapter.
	 */
	public class ViewHolder{
		public TextView mTextViewKey;
		public TextView mTextViewValue;
	}
	
}
