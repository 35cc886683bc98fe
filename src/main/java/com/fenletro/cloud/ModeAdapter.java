/*
 * Backs a single-choice list of Wi-Fi mode and address settings, where each row shows a label and
 * a radio image. The row whose position equals currentID gets the checked image and every other
 * row gets the normal one. Four known keys (wificlient, adhoc, dhcp, static) are shown as
 * localized strings looked up by name through MResource, and any other entry is shown as its raw
 * text. Callers move the selection with setCurrentID, which redraws the rows.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenletro.util.MResource;

import java.util.ArrayList;

public class ModeAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<String> list;
	/**
	 * Position of the checked row; a value that matches no position, such as -1, leaves every row
	 * unchecked.
	 */
	private int currentID;
	public ModeAdapter(Context context, ArrayList<String> list, int currentID) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
		this.currentID = currentID;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Rows are recycled: a row is inflated and its views cached in a ViewHolder tag only when
		// no old row is offered, so findViewById runs once per row view.
		if(convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(MResource.getLayoutIdByName(context, "listview_wifi_mode_item"), null);
			viewHolder.wifiName = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "key"));
			viewHolder.singleImage = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "single"));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Example: with currentID 1 the second row shows the checked image and the rest the normal
		// one. Both branches set the image because a recycled row may still show the other state.
		if(position == currentID) {
			viewHolder.singleImage.setImageResource(MResource.getDrawableIdByName(context, "sns_shoot_select_checked"));
		} else {
			viewHolder.singleImage.setImageResource(MResource.getDrawableIdByName(context, "sns_shoot_select_normal"));
		}
		if(list.get(position).equals("wificlient")||list.get(position).equals("adhoc")||list.get(position).equals("dhcp")||list.get(position).equals("static")){
			if(list.get(position).equals("wificlient"))
				viewHolder.wifiName.setText(context.getString(MResource.getStringIdByName(context , "mcs_client_mode")));
			if(list.get(position).equals("adhoc"))
				viewHolder.wifiName.setText(context.getString(MResource.getStringIdByName(context , "mcs_adhoc_mode")));
			if(list.get(position).equals("dhcp"))
				viewHolder.wifiName.setText(context.getString(MResource.getStringIdByName(context , "mcs_auto_obtain")));
			if(list.get(position).equals("static"))
				viewHolder.wifiName.setText(context.getString(MResource.getStringIdByName(context , "mcs_manually_set")));
		
		}else{
			// Unknown entries are shown verbatim at 12sp in the normal typeface.
			viewHolder.wifiName.setText(list.get(position));
			viewHolder.wifiName.setTextSize(12);
			viewHolder.wifiName.setTypeface(null,Typeface.NORMAL);
		}
		
		return convertView;
	}
	
	public void setCurrentID(int id) {
		currentID = id;
		notifyDataSetChanged();
	}
	
	class ViewHolder {
		TextView wifiName;
		ImageView singleImage;
		
	}
}
