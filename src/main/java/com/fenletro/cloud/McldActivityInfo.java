package com.fenletro.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.cloud.XListView.XListView;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.*;

/**
 * Same message history shown as an XListView, with older pages loaded through load-more instead of
 * pull-to-refresh.
 */
public class McldActivityInfo extends McldActivity implements XListView.IXListViewListener{

	private XListView mXlistView;
	private infoAdapt mInfoAdapter;
	private TextView mTextViewTitle;
	private String mSerialNumber;
	private InfoReceiver infoReceiver;
	private int mBound = 0;
	/**
	 * Sent unchanged as the request's counts on every page.
	 */
	private int counts = -20;
	private int msg_id;
	private int mUnRead = 0;
	private List<McldAlarmMsg> unReadList = new ArrayList<McldAlarmMsg>();
	private List<mcld_msg> infoList = new ArrayList<mcld_msg>();

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_info"));
		init();
	}

	private void init() {
		mTextViewTitle = (TextView) findViewById(MResource.getViewIdByName(this,
				"textview_title"));

		setActivityBackEvent();
		mTextViewTitle.setText(MResource.getStringValueByName(this,
				"mcs_messages"));
		mSerialNumber = this.getIntent().getStringExtra("SerialNumber");

		Iterator<String> iter = mApp.alarmDeviceCountsMap.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			if (mSerialNumber.equalsIgnoreCase(key))
				iter.remove();
		}

		mApp.alarmDeviceCountsMap.size();

		/** 去掉所有与此IPC有关的报警列表 */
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
			mTextViewTitle.setText(MResource.getStringValueByName(this,
					"mcs_messages")
					+ "(" + mUnRead + ")");
		}

		mXlistView = (XListView) this.findViewById(MResource.getViewIdByName(this,
				"listView_info"));
		mInfoAdapter = new infoAdapt(this, infoList, mXlistView, mApp);
		mXlistView.setAdapter(mInfoAdapter);
		// Load-more stays disabled until a reply reports a bound other than -1.
		mXlistView.setPullLoadEnable(false);
		mXlistView.setXListViewListener(this);

		displayProgressDialog();
		getmsglist(Integer.MAX_VALUE);

		infoReceiver = new InfoReceiver();
		IntentFilter dynamic_filter = new IntentFilter();
		dynamic_filter.addAction(mApp.mBroadcastAction);
		registerReceiver(infoReceiver, dynamic_filter);

		mInfoAdapter
				.setOnListItemClickListener(new infoAdapt.OnListItemClickListener() {
					@Override
					public void onListItemClick(int position, String mImageToken) {
						Intent Intent = new Intent();
						Intent.putExtra("token", mImageToken);
						Intent.putExtra("SerialNumber", mSerialNumber);
						Intent.putExtra("type", 1);
						Intent.setClass(McldActivityInfo.this,
								McldActivitySnapshot.class);
						startActivity(Intent);
					}
				});

	}

	Handler mAgentMsgsHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_msgs_get ret_msgs_get = (mcld_ret_msgs_get) msg.obj;
			if (ret_msgs_get == null)
				return;
			// Only a successful reply merges messages and can enable load-more. A failure only
			// shows a toast.
			if (ret_msgs_get.result == null) {
				if (ret_msgs_get.msgs != null
						&& ret_msgs_get.msgs.length != 0) {
					// The last id of the page becomes the start of the next load-more request.
					msg_id = ret_msgs_get.msgs[ret_msgs_get.msgs.length - 1].msg_id;
					for (int i = 0; i < ret_msgs_get.msgs.length; i++)
						infoList.add(ret_msgs_get.msgs[i]);
				}
				// Refreshed even when the list is empty; this screen has no empty prompt.
				mInfoAdapter.refreshListView(infoList, mUnRead);
				mBound = ret_msgs_get.bound;
				// Load-more is never disabled again here. Once bound is -1, onLoadMore only stops
				// the loading footer.
				if (mBound != -1)
					mXlistView.setPullLoadEnable(true);
			} else {
				Toast.makeText(McldActivityInfo.this,
						ErrorUtils.getError(McldActivityInfo.this, ret_msgs_get.result),
						Toast.LENGTH_LONG).show();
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

	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver registered in init is removed here.
		unregisterReceiver(infoReceiver);
	}

	@Override
	public void onRefresh() {

	}

	private void onStopLoad() {
		mXlistView.stopLoadMore();
	}

	@Override
	public void onLoadMore() {
		// No request is sent once bound is -1; stopLoadMore closes the footer instead.
		if (mBound != -1) {
			getmsglist(msg_id);
		} else {
			onStopLoad();
		}
	}

	/** 接收领取报警消息 */
	public class InfoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			for (McldAlarmMsg msg : (List<McldAlarmMsg>) intent.getExtras().getSerializable("bundle"))
			if (msg.getMsg_id() != 0
					&& mSerialNumber.equalsIgnoreCase(msg.getSn())) {

				/* 将此消息从map中删除 */
				mApp.messageMap.remove(msg.getMsg_id());

				int msg_id = msg.getMsg_id();
				int i = 0;
				mcld_msg alarmMsg = null;
				// Relies on descending msg_id order. The first entry with id <= the new id marks
				// the match or the insertion point, which may be the end.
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

					infoList.get(i).code = msg.getCode();
					// Integer.parseInt throws NumberFormatException if the date is not numeric.
					infoList.get(i).date = Integer.parseInt(msg.getDate());
					infoList.get(i).fields = msg.getHashMap();
					infoList.get(i).msg_id = msg.getMsg_id();
					infoList.get(i).sn = msg.getSn();
					infoList.get(i).type = msg.getType();
					infoList.get(i).user = msg.getUser();

				} else {

					mcld_msg clientMsg = new mcld_msg();
					clientMsg.code = msg.getCode();
					clientMsg.date = Integer.parseInt(msg.getDate());
					clientMsg.fields = msg.getHashMap();
					clientMsg.msg_id = msg.getMsg_id();
					clientMsg.sn = msg.getSn();
					clientMsg.type = msg.getType();
					clientMsg.user = msg.getUser();

					// 将消息插入到队列头或尾
					infoList.add(i, clientMsg);
					// Only new messages raise the unread count; in-place updates leave it
					// unchanged.
					mUnRead++;
				}

				mTextViewTitle.setText(MResource.getStringValueByName(
						McldActivityInfo.this, "mcs_messages")
						+ "("
						+ mUnRead
						+ ")");
				mInfoAdapter.refreshListView(infoList, mUnRead);
			}
		}
	}
}
