/*
 * Lists a device's recorded clips in a pull-to-refresh grid, a page at a time. Each page is
 * requested from the app agent with the "record" filter and arrives asynchronously in
 * mAgentMsgsHandler. The handler appends the page to mVideoList, which the adapter shares, and
 * moves the msg_id cursor to the last message received. Tapping a finished clip opens playback
 * with its thumbnail token.
 */
package com.fenletro.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.cloud.custom.view.pull.library.PullToRefreshBase;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.*;

public class McldActivityVideo extends McldActivity implements
		AdapterView.OnItemClickListener {

	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	private TextView mTextViewPrompt;
	private VideoAdapter mVideoAdapter;
	/**
	 * Start cursor for the next request. It begins at Integer.MAX_VALUE and is then replaced by
	 * the msg_id of the last message in each non-empty page.
	 */
	private int msg_id = Integer.MAX_VALUE;
	/**
	 * Bound from the latest successful response. When it is -1, a pull only ends the refresh
	 * animation and no request is made.
	 */
	private int mBound = 0;
	/**
	 * Sent unchanged as counts on every request.
	 */
	private int mCounts = -20;
	private String mSerialNumber;
	/**
	 * This same list instance is given to the adapter. It only grows.
	 */
	private List<mcld_msg> mVideoList = new ArrayList<mcld_msg>();
	private List<String> tokenList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_video"));
		init();
	}

	private void init() {
		setActivityTitle(MResource.getStringValueByName(this,"mcs_playback"));
		setActivityBackEvent();
		// This screen reads the serial number from "sn", not "SerialNumber", so callers must use
		// that key.
		mSerialNumber = this.getIntent().getStringExtra("sn");
		mTextViewPrompt = (TextView) findViewById(MResource.getViewIdByName(this, "prompt"));
		mPullRefreshGridView = (PullToRefreshGridView) this
				.findViewById(MResource.getViewIdByName(this, "pull_refresh_grid"));
		mGridView = mPullRefreshGridView.getRefreshableView();
		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						if (mBound != -1) {
							getVideoList();
						} else {
							mPullRefreshGridView.onRefreshComplete();
						}
					}
				});

		// The adapter gets the same list and token list objects that the activity holds.
		mVideoAdapter = new VideoAdapter(this, mVideoList, mDisplayMetrics,
				mGridView, mApp, tokenList);
		mGridView.setAdapter(mVideoAdapter);
		mGridView.setOnItemClickListener(this);
		getVideoList();
	}

	/**
	 * A progress dialog is shown here and dismissed when the handler receives the reply.
	 */
	private void getVideoList() {
		displayProgressDialog();
		mcld_ctx_msgs_get _msgs_get = new mcld_ctx_msgs_get();
		_msgs_get.counts = mCounts;
		_msgs_get.start = msg_id;
		_msgs_get.filter = "record";
		_msgs_get.sn = mSerialNumber;
		_msgs_get.handler = mAgentMsgsHandler;
		mApp.mAgent.msgs_get(_msgs_get);
	}

	Handler mAgentMsgsHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog and refresh state are cleared before the null check, so a null reply
			// still leaves the screen idle.
			dismissProgressDialog();
			mPullRefreshGridView.onRefreshComplete();
			mcld_ret_msgs_get _ret_msgs_get = (mcld_ret_msgs_get) msg.obj;
			if (_ret_msgs_get == null)
				return;
			// A null result means success; any other value is an error passed to ErrorUtils for
			// the toast text. For example, if a page's last message has msg_id 115, the next
			// request's start is 115.
			if (_ret_msgs_get.result == null) {
				if (_ret_msgs_get.msgs.length > 0)
					msg_id = _ret_msgs_get.msgs[_ret_msgs_get.msgs.length - 1].msg_id;
				// Messages are appended in the order received, with no check for duplicates.
				for (int i = 0; i < _ret_msgs_get.msgs.length; i++) {
					mVideoList.add(_ret_msgs_get.msgs[i]);
				}
				mVideoAdapter.refresh(mVideoList);
				mBound = _ret_msgs_get.bound;
				if (_ret_msgs_get.msgs.length > 0)
					msg_id = _ret_msgs_get.msgs[_ret_msgs_get.msgs.length - 1].msg_id;
			} else {
				Toast.makeText(McldActivityVideo.this, ErrorUtils.
						getError(McldActivityVideo.this, _ret_msgs_get.result),
						Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// An entry without "video_length" is treated as still recording, so a toast is shown and
		// playback is not opened.
		if(mVideoList.get(position).fields.get("video_length")!=null){
			Intent intent = new Intent();
			intent.putExtra("sn", mSerialNumber);
			// The fields value is cast to String, so a non-String "img_thumb_token" would throw
			// here.
			intent.putExtra("token", (String) mVideoList.get(position).fields.get("img_thumb_token"));
			intent.setClass(this, McldActivityVideoPlay.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}else{
			showToast(MResource.getStringValueByName(this,"mcs_recording"));
		}
	}
}
