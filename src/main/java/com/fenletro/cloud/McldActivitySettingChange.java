/*
 * Lets the user pick one entry from the string list passed in the "changeList" extra, with the
 * "index" extra marking the row selected at start. A tap marks the row in the adapter, writes the
 * chosen text as "checkMode" and its position as "index" onto the launching intent, returns it
 * with RESULT_OK and closes the screen.
 */
package com.fenletro.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.fenletro.util.MResource;

import java.util.ArrayList;
import com.fenletro.cloud.custom.view.McldListView;
import com.fenletro.cloud.base.McldActivity;

public class McldActivitySettingChange extends McldActivity {

	private McldListView mListView;

	private ArrayList<String> mChangeArrayList;

	private ModeAdapter mAdapter;

	/**
	 * -1 matches no position, so the first tap always counts as a change.
	 */
	private int mCurrentID = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_change_mode"));
		init();
	}

	private void init() {
		setActivityBackEvent();
		Intent intent = this.getIntent();
		this.setActivityTitle(getString(MResource.getStringIdByName(this,
				"mcs_select")));
		mChangeArrayList = intent.getStringArrayListExtra("changeList");
		int index = intent.getIntExtra("index", 0);
		mListView = (McldListView) this.findViewById(MResource
				.getViewIdByName(this, "wifi_list"));
		mAdapter = new ModeAdapter(this, mChangeArrayList, index);
		mListView.setAdapter(mAdapter);
		this.setListViewHeightBasedOnChildren(mListView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position != mCurrentID) {
					mAdapter.setCurrentID(position);
				}
				mCurrentID = position;
				String checkMode = mChangeArrayList.get(position);
				// The launching intent is reused as the result, so its original extras are
				// returned together with the new ones.
				Intent intent = getIntent();
				intent.putExtra("checkMode", checkMode);
				intent.putExtra("index", position);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
