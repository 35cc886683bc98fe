/*
 * Shows one device's message history in a pull-to-refresh grid and keeps it current while the
 * screen is open. On creation it finds the device's spv version, clears the device's pending alarm
 * counts, and moves its unread messages out of the shared map to count them in the title. It then
 * requests the first page. Each agent reply reaches mAgentMsgsHandler, which appends the page to
 * infoList and stores the last msg_id as the start of the next pull. Live alarms reach
 * InfoReceiver, which updates or inserts entries by msg_id, and the bottom bar switches to live
 * play or settings.
 */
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

public class McldActivityHistory extends McldActivity {
	// Filters of the picture grid that BoxVideoAdapter reads; this screen sets neither.
	public static boolean mRadioBtnEventState, mRadioBtnPicState;
	
	private InfoReceiver infoReceiver;
	private GridView mGridView;
	private HistoryAdapter mHistoryAdapter;

	/**
	 * Bound from the last successful reply; when it is -1, a pull only stops the spinner and sends
	 * no request.
	 */
	private int mBound = 0;
	/**
	 * Sent unchanged as the counts field of every page request.
	 */
	private int counts = -20;
	private String mSpv;
	/**
	 * Unread count shown in the title and passed to the adapter: it starts as the number of
	 * messages taken from messageMap and grows by one per live alarm inserted.
	 */
	private int mUnRead = 0;
	
	private List<McldAlarmMsg> unReadList = new ArrayList<McldAlarmMsg>();
	private List<mcld_msg> infoList = new ArrayList<mcld_msg>();
	private String mSerialNumber;
	
	private TextView mTextViewPrompt;
	TextView mTextViewTitle;
	

	private LinearLayout mSets,mPlaysurface,mMessage,mSettings_main;
	

	private PullToRefreshGridView mPullRefreshGridView;

	/**
	 * msg_id of the last item in the latest page, used as the start of the next pull request.
	 */
	private int msg_id;
	private Boolean mStyleLux = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_video"));
		init();
	}
	public void init(){
		mTextViewTitle = (TextView) findViewById(MResource.getViewIdByName(this, "textview_title"));
		mTextViewTitle.setText(this.getString(MResource.getStringIdByName(this, "mcs_messages")));
		
		setActivityBackEvent();
		mSerialNumber = getIntent().getStringExtra("SerialNumber");

        // Linear search by serial number; with no match mSpv stays null and the adapter receives
        // null.
        for(int i = 0;i < mApp.mdevslist.size();i++)
        {
            if(mApp.mdevslist.get(i).sn.equals(mSerialNumber))
            {
                mSpv = mApp.mdevslist.get(i).spv_version;
                break;
            }
        }


		mTextViewPrompt = (TextView) findViewById(MResource.getViewIdByName(this, "prompt"));
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(MResource.getViewIdByName(this, "pull_refresh_grid"));
		mGridView = mPullRefreshGridView.getRefreshableView();
		
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (mBound != -1) {
					getmsglist(msg_id );
					} else {
						mPullRefreshGridView.onRefreshComplete();
					}
				}
			});
		
		if (MResource.getStringValueByName(this, "mcs_style_luxcam", "false")
				.equals("true")) {
			mStyleLux = true;
		}
		
		mSets =(LinearLayout)findViewById(MResource.getViewIdByName(this, "sets"));
		mPlaysurface =(LinearLayout)findViewById(MResource.getViewIdByName(this, "playsurface"));
		mMessage =(LinearLayout)findViewById(MResource.getViewIdByName(this, "message"));
		mSettings_main =(LinearLayout)findViewById(MResource.getViewIdByName(this, "settings_main"));
		
		if (mStyleLux) {
			mSets.setVisibility(View.GONE);
		}
		if (mApp.settings.disableVideo.equals("1")) {
			mPlaysurface.setVisibility(View.GONE);
		}
		if (mApp.settings.disableHistory.equals("1")) {
			mMessage.setVisibility(View.GONE);
		}
		if (mApp.settings.disableSettings.equals("1")) {
			mSettings_main.setVisibility(View.GONE);
		}
		mPlaysurface.setOnClickListener(msurfaceOnClickListener);
		mSettings_main.setOnClickListener(mManageOnClickListener);
		
		// Removing through the iterator avoids a ConcurrentModificationException, and the
		// case-insensitive match clears every key spelled differently for this device.
		Iterator<String> iterator2 = mApp.alarmDeviceCountsMap.keySet()
				.iterator();
		while (iterator2.hasNext()) {
			String trueKey = iterator2.next();
			if (mSerialNumber.equalsIgnoreCase(trueKey)) {
				iterator2.remove();
			}
		}
		// Notification 4 is cancelled only once no device has pending alarm counts left.
		if (mApp.alarmDeviceCountsMap.size() == 0) {
			notificationManager.cancel(4);
		}	
		//显示未读消息
		Iterator<Integer> iterator3 = mApp.messageMap.keySet().iterator();
		while (iterator3.hasNext()) {
			int key = iterator3.next();
			McldAlarmMsg message = mApp.messageMap.get(key);
			if (message.getSn().equalsIgnoreCase(mSerialNumber)) {
				unReadList.add(message);
				iterator3.remove();
			}
		}
		mUnRead = unReadList.size();
		if (mUnRead != 0) {
			mTextViewTitle.setText(this.getString(MResource.getStringIdByName(this, "mcs_messages"))+"("+mUnRead+")");
		}
		// The adapter is built on infoList, which later replies and broadcasts fill in place.
		mHistoryAdapter = new HistoryAdapter(this, infoList,mDisplayMetrics, mGridView, 
				mApp,mSpv);
		mGridView.setAdapter(mHistoryAdapter);
		
		mHistoryAdapter.setOnGridItemClickListener(new HistoryAdapter.OnListItemClickListener() {
					
					@Override
					public void onListItemClick(int position, String mImageToken,
							String mThumbToken, String mType, String mToken,
							String mLength, String mDate) {
						// 查看录像或图片
						if (mType.equalsIgnoreCase("record")) {
							// An empty length string means the recording has no duration yet, so a
							// toast replaces playback.
							if (mLength.length()!=0) {
								Intent intent = new Intent();
								intent.putExtra("SerialNumber", mSerialNumber);
								intent.putExtra("token", mToken);
								intent.putExtra("img_token",mThumbToken);
								intent.putExtra("duration",mLength);
								intent.putExtra("date", mDate);
								intent.setClass(McldActivityHistory.this,
										McldActivityVideoPlay.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}else {
								showToast(
										MResource.getStringValueByName(
												McldActivityHistory.this,
												"mcs_recording"));
							}

						}else {
							Intent intent = new Intent();
							intent.putExtra("img_token", mImageToken);
							intent.putExtra("SerialNumber", mSerialNumber);
							intent.putExtra("type", 2);
							intent.setClass(McldActivityHistory.this, McldActivitySnapshot.class);
							startActivity(intent);
						}
					}
				});
		
		
		displayProgressDialog();
		// The first page starts at Integer.MAX_VALUE, and each later pull starts at the stored
		// msg_id.
		getmsglist(Integer.MAX_VALUE);
    		
		infoReceiver = new InfoReceiver();
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(mApp.mBroadcastAction);
		// Registered on every creation and paired with the unregister in onDestroy.
		McldActivityHistory.this.registerReceiver(infoReceiver, mIntentFilter);
	}

	Handler mAgentMsgsHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			// The progress dialog and the pull spinner are cleared on every reply, including
			// failed ones.
			dismissProgressDialog();
			mPullRefreshGridView.onRefreshComplete();
			mcld_ret_msgs_get mMsgsGet = (mcld_ret_msgs_get) msg.obj;
			if (mMsgsGet != null) {
				if (mMsgsGet.result == null) {
					mBound = mMsgsGet.bound;
					if (mMsgsGet.msgs!=null&&mMsgsGet.msgs.length!=0) {
						// Only a non-empty page moves msg_id, so an empty page leaves the next
						// start unchanged.
						msg_id =mMsgsGet.msgs[mMsgsGet.msgs.length-1].msg_id;
						for (int i = 0; i < mMsgsGet.msgs.length; i++) {
							infoList.add(mMsgsGet.msgs[i]);
						}
					}
							
					// With an empty list, the adapter is not refreshed and only the prompt text is
					// set.
					if (infoList.size() == 0) {
						mTextViewPrompt.setText(getString(MResource.getStringIdByName(McldActivityHistory.this, "mcs_record_list_is_empty")));
					} else {
						mTextViewPrompt.setText("");
						mHistoryAdapter.refreshListView(infoList, mUnRead);
					}
					
				} else {

					// On an error result, mBound, msg_id and infoList stay as they were.
					Toast.makeText(
							McldActivityHistory.this,
									ErrorUtils.getError(McldActivityHistory.this,
											mMsgsGet.result), Toast.LENGTH_LONG).show();
				}
			}
			
		}
	};
	
	//屏幕点击事件
	View.OnClickListener msurfaceOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mPlaysurface) {
				Intent intents = new Intent(McldActivityHistory.this,
						McldActivityPlay.class);
				intents.putExtra("SerialNumber", mSerialNumber);
				intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intents);
				// This screen closes after it starts live play, just as it does for the settings
				// button below.
				finish();
			}
		}
	};
	//设置项
	View.OnClickListener mManageOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v == mSettings_main) {
				Intent intents = new Intent(McldActivityHistory.this,
						McldActivityManage.class);
				intents.putExtra("SerialNumber", mSerialNumber);
				intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intents);
				finish();
			}
		}
	};
	private void getmsglist(int start){
		mcld_ctx_msgs_get mcld_ctx_msgs_get =new mcld_ctx_msgs_get();
		mcld_ctx_msgs_get.counts =counts;
		mcld_ctx_msgs_get.start =start;
		mcld_ctx_msgs_get.sn =mSerialNumber;
		mcld_ctx_msgs_get.handler = mAgentMsgsHandler;
		mApp.mAgent.msgs_get(mcld_ctx_msgs_get);
		// The request and its id are recorded, likely so the base activity can track which
		// response is current.
		setCurrentRequest(mcld_ctx_msgs_get);
		setRequestId(mcld_ctx_msgs_get.getId());
	}
	
	@Override
	public void onStop() {
		// The adapter's pending work is cancelled each time the screen stops.
		mHistoryAdapter.cancelTask();
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		unregisterReceiver(infoReceiver);
		super.onDestroy();
	}
	
	class InfoReceiver  extends BroadcastReceiver{
        @Override
		public void onReceive(Context context, Intent intent) {
			Bundle mBundle = intent.getExtras();
			// The broadcast carries a serialized list of alarms under the key "bundle".
			List<McldAlarmMsg> msgg =(List<McldAlarmMsg>)mBundle.getSerializable("bundle");
			McldAlarmMsg[] msg =msgg.toArray(new McldAlarmMsg[msgg.size()]);
			for (int temp = 0; temp < msg.length; temp++) {
				// Alarms with msg_id 0 are skipped, and only alarms for this device's serial
				// number are handled.
				if (msg[temp].getMsg_id() != 0) {
					if (mSerialNumber.equalsIgnoreCase(msg[temp].getSn())) {
						mApp.messageMap.remove(msg[temp].getMsg_id());
						
						int msg_id =msg[temp].getMsg_id();
						
						int i = 0;
						mcld_msg msg4 =null;
						
						// The scan assumes infoList is sorted by msg_id, highest first, and stops
						// at the first id not above the new one. Example: for ids 30, 20, 10, a
						// new id 20 stops at index 1 and is updated in place. A new id 25 also
						// stops at index 1 and is inserted there, giving 30, 25, 20, 10. A new id
						// 5 ends with i equal to 3 and is appended.
						for (i =0;i<infoList.size();i++){
							 msg4 =infoList.get(i);
							if (msg4.msg_id  <=msg_id) {
								break;
							}
							
						}
						// The i bound check runs first, so msg4 is never read when the loop ran to
						// the end, including the empty-list case where it is null.
						if (i <infoList.size()  && msg4.msg_id ==msg_id) {
							
							infoList.get(i).code =msg[temp].getCode();
							// The alarm date is parsed as a decimal integer, and a non-numeric
							// string throws NumberFormatException.
							infoList.get(i).date =Integer.parseInt(msg[temp].getDate());
							infoList.get(i).fields =msg[temp].getHashMap();
							infoList.get(i).msg_id = msg[temp].getMsg_id();
							infoList.get(i).sn =msg[temp].getSn();
							infoList.get(i).type =msg[temp].getType();
							infoList.get(i).user =msg[temp].getUser();
						}else {
							msg4 =new mcld_msg();
							msg4.code =msg[temp].getCode();
							msg4.date =Integer.parseInt(msg[temp].getDate());
							msg4.fields =msg[temp].getHashMap();
							msg4.msg_id = msg[temp].getMsg_id();
							msg4.sn =msg[temp].getSn();
							msg4.type =msg[temp].getType();
							msg4.user =msg[temp].getUser();
							infoList.add(i, msg4);
							// Only inserted alarms add to the unread count; updates to existing
							// entries do not.
							mUnRead ++;

						}
					
						mTextViewTitle.setText(MResource.getStringValueByName(
								McldActivityHistory.this, "mcs_messages")
								+ "(" + mUnRead + ")");
						mTextViewPrompt.setText("");
						mHistoryAdapter.refreshListView(infoList, mUnRead);
						mHistoryAdapter.isFirstEnter =true;
						
					}
				
				}
			}

			
		}

	
	}
}
