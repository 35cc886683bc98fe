/*
 * A new view is built for every cell, and convertView is not reused. "normal" items inflate
 * item_mine_option and look up their icon drawable and text by resource name. Every other type
 * gets a plain View with a minimum height of one pixel for "line" and zero otherwise. updateView
 * only refreshes the grid after the shared item list changes.
 */
package com.fenletro.cloud.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenletro.cloud.bean.GridItemMineOption;
import com.fenletro.util.MResource;

import java.util.ArrayList;

/** Grid adapter of the "mine" page: "normal" items show their icon and text, "line" and "empty" items only fill a cell. */
public class MineOptionAdapter extends BaseAdapter {
	private FragmentActivity mActivity;
	private ArrayList<GridItemMineOption> mItems;

	public MineOptionAdapter(FragmentActivity activity, ArrayList<GridItemMineOption> items) {
		mActivity = activity;
		mItems = items;
	}

	public void updateView() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridItemMineOption item = mItems.get(position);
		// The constant is on the left of equals, so a null type also lands here as a filler cell.
		if (!"normal".equals(item.type)) {
			View cell = new View(mActivity);
			cell.setMinimumHeight("line".equals(item.type) ? 1 : 0);
			return cell;
		}
		View view = LayoutInflater.from(mActivity).inflate(MResource.getLayoutIdByName(mActivity, "item_mine_option"), null);
		((ImageView) view.findViewById(MResource.getViewIdByName(mActivity, "image_mine_option")))
				.setImageResource(MResource.getDrawableIdByName(mActivity, item.icon));
		((TextView) view.findViewById(MResource.getViewIdByName(mActivity, "text_mine_option")))
				.setText(MResource.getStringValueByName(mActivity, item.textKey));
		return view;
	}
}
