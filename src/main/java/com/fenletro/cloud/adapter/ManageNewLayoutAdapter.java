/*
 * Each panel is a vertical LinearLayout built in code. Binding clears the panel, then adds a title
 * TextView and one TextView per child_data entry. A tap on a child row reports the panel index and
 * the row's index within that panel to the listener, with a null AdapterView.
 */
package com.fenletro.cloud.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenletro.cloud.bean.GridItemData;

import java.util.ArrayList;

/** Panels of the grid settings layout: each panel's title, then one row per child item. */
public class ManageNewLayoutAdapter extends RecyclerView.Adapter<ManageNewLayoutAdapter.Holder> {

	/** A child row was tapped: its panel and its place in the panel. */
	public interface OnItemClickListener {
		/**
		 * From this adapter, parent is always null, and position counts from 0 within the panel's
		 * child_data.
		 */
		void onItemClick(AdapterView<?> parent, View view, int panel_pos, int position);
	}

	static class Holder extends RecyclerView.ViewHolder {
		Holder(View v) {
			super(v);
		}
	}

	private Context context;
	private ArrayList<GridItemData> data;
	private OnItemClickListener listener;

	public ManageNewLayoutAdapter(Context context, ArrayList<GridItemData> data) {
		this.context = context;
		this.data = data;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		return new Holder(panel);
	}

	@Override
	public void onBindViewHolder(Holder holder, final int panel_pos) {
		LinearLayout panel = (LinearLayout) holder.itemView;
		// Recycled holders still hold the rows of the panel they showed before, so they are
		// cleared before new rows are added.
		panel.removeAllViews();
		TextView title = new TextView(context);
		title.setText(data.get(panel_pos).title);
		panel.addView(title);
		for (int i = 0; i < data.get(panel_pos).child_data.size(); i++) {
			// The anonymous listener needs an effectively final copy of the loop index.
			final int position = i;
			TextView child = new TextView(context);
			child.setText(data.get(panel_pos).child_data.get(i).title);
			child.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at tap time, so it can be set after binding; taps made
					// while it is null are ignored.
					if (listener != null) {
						listener.onItemClick(null, v, panel_pos, position);
					}
				}
			});
			panel.addView(child);
		}
	}

	@Override
	public int getItemCount() {
		return data.size();
	}
}
