package com.fenletro.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.cloud.custom.view.pull.library.PullToRefreshBase;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import com.fenletro.cloud.activity.McldActivityManage;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.*;

/**
 * Shows one device's message history in a pull-to-refresh grid. Older pages are fetched by passing
 * the last seen msg_id as the start of the next request.
 */
public class McldActivityHistoryVideo extends McldActivity {

	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	private HistoryAdapter mHistoryAdapter;
	TextView mTextViewTitle;
	private TextView mTextViewPrompt;
	private String mSerialNumber;
	private InfoReceiver infoReceiver;
	private LinearLayout mSettings_main, mPlaysurface, mMessage, mSets;
	/**
	 * Copied from each successful reply's bound. A value of -1 stops further page requests.
	 */
	private int mBound = 0;
	/**
	 * Sent unchanged as the request's counts, for the first load and for every later page.
	 */
	private int counts = -20;
	/**
	 * The msg_id of the last entry in the most recent non-empty page. It becomes the start of the
	 * next page request.
	 */
	private int msg_id;
	private int mUnRead = 0;
	private String mSpv;
	private List<McldAlarmMsg> unReadList = new ArrayList<McldAlarmMsg>();
	private List<mcld_msg> infoList = new ArrayList<mcld_msg>();
	private Boolean mStyleLux = false;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_video"));
		init();
	}

	public void init() {
		mTextViewTitle = (TextView) findViewById(MResource.getViewIdByName(this,
				"textview_title"));
		mTextViewTitle.setText(getString(MResource.getStringIdByName(this,
				"mcs_messages")));
		setActivityBackEvent();
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		for (int i = 0; i < mApp.mdevslist.size(); i++) {
			if (mApp.mdevslist.get(i).sn.equals(mSerialNumber)) {
				mSpv = mApp.mdevslist.get(i).spv_version;
				break;
			}
		}
		mTextViewPrompt = (TextView) findViewById(MResource.getViewIdByName(
				this, "prompt"));

		mPullRefreshGridView = (PullToRefreshGridView) this
				.findViewById(MResource.getViewIdByName(this,
						"pull_refresh_grid"));
		mGridView = mPullRefreshGridView.getRefreshableView();

		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// No request is sent when bound is -1, so onRefreshComplete must be called
						// here or the refresh indicator keeps spinning.
						if (mBound != -1) {
							getmsglist(msg_id);
						} else {
							mPullRefreshGridView.onRefreshComplete();
						}
					}
				});

		if (MResource
				.getStringValueByName(this, "mcs_style_luxcam", "false")
				.equals("true"))
			mStyleLux = true;

		mSets = (LinearLayout) findViewById(MResource.getViewIdByName(this,
				"sets"));
		mPlaysurface = (LinearLayout) findViewById(MResource.getViewIdByName(
				this, "playsurface"));
		mMessage = (LinearLayout) findViewById(MResource.getViewIdByName(this,
				"message"));
		mSettings_main = (LinearLayout) findViewById(MResource.getViewIdByName(
				this, "settings_main"));
		if (mStyleLux)
			mSets.setVisibility(View.GONE);
		if (mApp.settings.disableVideo.equals("1"))
			mPlaysurface.setVisibility(View.GONE);
		if (mApp.settings.disableHistory.equals("1"))
			mMessage.setVisibility(View.GONE);
		if (mApp.settings.disableSettings.equals("1"))
			mSettings_main.setVisibility(View.GONE);
		mPlaysurface.setOnClickListener(msurfaceOnClickListener);
		mSettings_main.setOnClickListener(mManageOnClickListener);

		// The iterator's remove drops this device's entries, matched case-insensitively, without a
		// ConcurrentModificationException.
		Iterator<String> iter = mApp.alarmDeviceCountsMap.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			if (mSerialNumber.equalsIgnoreCase(key)) {
				iter.remove();
			}
		}

		// Notification 4 is cancelled only once no device has alarm counts left.
		if (mApp.alarmDeviceCountsMap.size() == 0) {
			notificationManager.cancel(4);
		}

		// Moves this device's pending alarms out of the shared map. Their number becomes the
		// unread count shown in the title.
		Iterator itUnRead = mApp.messageMap.keySet().iterator();
		while (itUnRead.hasNext()) {
			McldAlarmMsg alarmMsg = mApp.messageMap.get(itUnRead.next());
			if (alarmMsg.getSn().equalsIgnoreCase(mSerialNumber)) {
				unReadList.add(alarmMsg);
				itUnRead.remove();
			}
		}
		mUnRead = unReadList.size();

		if (mUnRead != 0) {
			mTextViewTitle.setText(getString(MResource.getStringIdByName(this,
					"mcs_messages"))
					+ "("
					+ mUnRead
					+ ")");
		}

		mHistoryAdapter = new HistoryAdapter(this, infoList, mDisplayMetrics,
				mGridView, mApp, mSpv);

		mGridView.setAdapter(mHistoryAdapter);

		mHistoryAdapter
				.setOnGridItemClickListener(new HistoryAdapter.OnListItemClickListener() {

					@Override
					public void onListItemClick(int position,
							String mImageToken, String mThumbToken,
							String mType, String mToken, String mLength,
							String mDate) {
						if (mType.equalsIgnoreCase("record")) {
							// An empty length opens no player; a toast is shown instead.
							if (mLength.length() != 0) {
								Intent intent = new Intent();
								intent.putExtra("SerialNumber", mSerialNumber);
								intent.putExtra("token", mToken);
								intent.putExtra("img_token", mThumbToken);
								intent.putExtra("duration", mLength);
								intent.putExtra("date", mDate);
								intent.setClass(McldActivityHistoryVideo.this,
										McldActivityVideoPlay.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							} else {
								showToast(MResource.getStringValueByName(
										McldActivityHistoryVideo.this,
										"mcs_recording"));
							}
						} else {
							Intent Intent = new Intent();
							Intent.putExtra("img_token", mImageToken);
							Intent.putExtra("SerialNumber", mSerialNumber);
							Intent.putExtra("type", 2);
							Intent.setClass(McldActivityHistoryVideo.this,
									McldActivitySnapshot.class);
							startActivity(Intent);
						}
					}
				});

		displayProgressDialog();
		// The first page starts from the largest int so it is not cut off by any message id. Later
		// pages start from msg_id.
		getmsglist(Integer.MAX_VALUE);

		infoReceiver = new InfoReceiver();
		IntentFilter dynamic_filter = new IntentFilter();
		dynamic_filter.addAction(mApp.mBroadcastAction);
		// Registered here and unregistered in onDestroy, so it receives broadcasts for the whole
		// lifetime of the activity.
		registerReceiver(infoReceiver, dynamic_filter);

	}

	Handler mAgentMsgsHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			// The dialog and the refresh indicator are closed on every reply, including a null or
			// failed one.
			dismissProgressDialog();
			mPullRefreshGridView.onRefreshComplete();
			mcld_ret_msgs_get ret_msgs_get = (mcld_ret_msgs_get) msg.obj;
			if (ret_msgs_get != null) {
				if (ret_msgs_get.result == null) {
					mBound = ret_msgs_get.bound;
					if (ret_msgs_get.msgs != null
							&& ret_msgs_get.msgs.length != 0) {
						// Pages are appended in reply order. The last id is kept as the start for
						// the next page.
						msg_id = ret_msgs_get.msgs[ret_msgs_get.msgs.length - 1].msg_id;
						for (int i = 0; i < ret_msgs_get.msgs.length; i++)
							infoList.add(ret_msgs_get.msgs[i]);
					}
					// With no messages at all, the prompt is shown and the adapter is not
					// refreshed.
					if (infoList.size() == 0) {
						mTextViewPrompt
								.setText(getString(MResource
										.getStringIdByName(
												McldActivityHistoryVideo.this,
												"mcs_record_list_is_empty")));
					} else {
						mTextViewPrompt.setText("");
						mHistoryAdapter.refreshListView(infoList, mUnRead);
					}
				} else {
					Toast.makeText(
							McldActivityHistoryVideo.this,
							ErrorUtils
									.getError(McldActivityHistoryVideo.this,
											ret_msgs_get.result),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	private void getmsglist(int start) {
		mcld_ctx_msgs_get ctx_msgs_get = new mcld_ctx_msgs_get();
		ctx_msgs_get.counts = counts;
		ctx_msgs_get.start = start;
		ctx_msgs_get.sn = mSerialNumber;
		ctx_msgs_get.handler = mAgentMsgsHandler;
		mApp.mAgent.msgs_get(ctx_msgs_get);
		setCurrentRequest(ctx_msgs_get);
		setRequestId(ctx_msgs_get.getId());
	}

	View.OnClickListener msurfaceOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mPlaysurface) {
				Intent intents = new Intent(McldActivityHistoryVideo.this,
						McldActivityPlay.class);
				intents.putExtra("SerialNumber", mSerialNumber);
				intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intents);
				finish();
			}
		}
	};

	View.OnClickListener mManageOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mSettings_main) {
				Intent intents = new Intent(McldActivityHistoryVideo.this,
						McldActivityManage.class);
				intents.putExtra("SerialNumber", mSerialNumber);
				intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intents);
				finish();
			}
		}
	};

	@Override
	public void onStop() {
		// Stops the adapter's pending task when the activity leaves the screen.
		mHistoryAdapter.cancelTask();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(infoReceiver);
		super.onDestroy();
	}

	/**
	 * Merges pushed alarms for this device into the list, which is kept in descending msg_id
	 * order.
	 */
	class InfoReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {

			List<McldAlarmMsg> msgg = (List<McldAlarmMsg>) intent.getExtras()
					.getSerializable("bundle");
			McldAlarmMsg[] msg = new McldAlarmMsg[msgg.size()];
			msg = msgg.toArray(msg);
			for (int temp = 0; temp < msg.length; temp++) {
				// Entries with msg_id 0 and alarms for other devices are ignored.
				if (msg[temp].getMsg_id() != 0
						&& mSerialNumber.equalsIgnoreCase(msg[temp].getSn())) {
					// Removed so the alarm no longer counts as pending in the shared map.
					mApp.messageMap.remove(msg[temp].getMsg_id());
					int msg_id = msg[temp].getMsg_id();
					int i = 0;
					mcld_msg alarmMsg = null;
					// Stops at the first entry whose id is not above the new one. With ids [30,
					// 20, 10], a new 25 gives i=1 and is inserted there. A new 20 gives i=1 and
					// updates that entry in place. A new 5 gives i=3 and is appended.
					for (i = 0; i < infoList.size(); i++) {
						alarmMsg = infoList.get(i);
						if (alarmMsg.msg_id > msg_id) {
							continue;
						} else if (alarmMsg.msg_id <= msg_id) {
							break;
						}
					}

					// The i < size test also covers an empty list, where alarmMsg is still null.
					if (i < infoList.size() && alarmMsg.msg_id == msg_id) {
						/* 相同的直接改变数据 */

						infoList.get(i).code = msg[temp].getCode();
						// Integer.parseInt throws NumberFormatException if the date is not
						// numeric.
						infoList.get(i).date = Integer.parseInt(msg[temp]
								.getDate());
						infoList.get(i).fields = msg[temp].getHashMap();
						infoList.get(i).msg_id = msg[temp].getMsg_id();
						infoList.get(i).sn = msg[temp].getSn();
						infoList.get(i).type = msg[temp].getType();
						infoList.get(i).user = msg[temp].getUser();

					} else {
						mcld_msg clientMsg = new mcld_msg();
						clientMsg.code = msg[temp].getCode();
						clientMsg.date = Integer.parseInt(msg[temp].getDate());
						clientMsg.fields = msg[temp].getHashMap();
						clientMsg.msg_id = msg[temp].getMsg_id();
						clientMsg.sn = msg[temp].getSn();
						clientMsg.type = msg[temp].getType();
						clientMsg.user = msg[temp].getUser();
						infoList.add(i, clientMsg);
						// Only inserted messages raise the unread count; updates of existing ones
						// do not.
						mUnRead++;
					}
					mTextViewTitle.setText(MResource.getStringValueByName(
							McldActivityHistoryVideo.this, "mcs_messages")
							+ "(" + mUnRead + ")");

					mTextViewPrompt.setText("");
					mHistoryAdapter.refreshListView(infoList, mUnRead);
					// Set after every merge, whether the message was inserted or updated.
					mHistoryAdapter.isFirstEnter = true;
				}
			}
		}
	}
}
