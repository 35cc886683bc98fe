/*
 * Lets the user pick a Wi-Fi network name for one device and hands the choice back to the calling
 * screen. The names come from the launching intent's "wifiList" extra. When that extra is absent
 * or empty, they come from a scan requested through either the local or the cloud agent. The scan
 * reply arrives on mAgentNetGetHandler, which refills mWifiList and pushes a copy into the
 * adapter. Tapping a row stores its name as "checkWifi" in the launching intent, sets RESULT_OK
 * and closes the screen.
 */
package com.fenletro.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_cls_network;
import com.fenletro.cloud.bean.mcld.mcld_cls_wifi;
import com.fenletro.cloud.bean.mcld.mcld_ctx_net_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_net_get;
import com.fenletro.cloud.custom.view.McldListView;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class McldActivitySettingWifiList extends McldActivity implements View.OnClickListener{
	

	private McldListView mListView;
	
	private WifiSingleAdapter mAdapter;
	
	private List<String> mWifiList;
	
	private String mSerialNumber;
	
	private View mButtonRefresh;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_settings_wifi_list"));
		initView();
	}
	
	
	
	private void initView() {
		setActivityTitle(getString(MResource.getStringIdByName(this, "mcs_wifi_list")));
		setActivityBackEvent();
		mWifiList = new ArrayList<String>();
		Intent intent = getIntent();
		// The row at this index is drawn as checked; with no "index" extra the first row (0)
		// starts checked.
		int index = intent.getIntExtra("index", 0);
		mSerialNumber = intent.getStringExtra("SerialNumber");
		ArrayList<String> list = intent.getStringArrayListExtra("wifiList");
		if (list != null) {
			mWifiList.addAll(list);
		}
		// Must be read before initData runs at the end of this method, because it decides between
		// the local agent for mSerialNumber and the cloud agent.
		isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation", false);
		
		mListView = (McldListView) this.findViewById(MResource.getViewIdByName(this, "wifi_list"));
		// The adapter works on its own copy of mWifiList, so later changes to mWifiList show only
		// after mAdapter.refresh is called with it.
		mAdapter = new WifiSingleAdapter(McldActivitySettingWifiList.this, mWifiList, index);
		mListView.setAdapter(mAdapter);
		setListViewHeightBasedOnChildren(mListView);
		
		mButtonRefresh = findViewById(MResource.getViewIdByName(this, "button_refresh"));
		mButtonRefresh.setOnClickListener(this);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// mCurrentID starts at -1 while the adapter starts at the intent index, so the
				// first tap always moves the check mark; the activity then finishes either way.
				if (position != mCurrentID) {
					mAdapter.setCurrentID(position);
				}
				mCurrentID = position;
				String checkWifi = mWifiList.get(position);
				// The chosen name goes back on the same intent that started this screen, under the
				// "checkWifi" key.
				final Intent intent = getIntent();
				intent.putExtra("checkWifi", checkWifi);
				setResult(RESULT_OK, intent);
				finish();
			}
			
		});
		
		// A scan is requested only when no names were passed in; the refresh button can request
		// one later at any time.
		if (mWifiList.size() <= 0) {
			initData();
		}
	}
	
	private void initData(){
		displayProgressDialog();
		// A new request is built on each call, including each refresh tap; its reply goes to
		// mAgentNetGetHandler, which dismisses the progress dialog shown above.
		mcld_ctx_net_get ctx = new mcld_ctx_net_get();
		ctx.sn = mSerialNumber;
		ctx.handler = mAgentNetGetHandler;
		ctx.force_scan = "yes";
		if(isLocalDevOperation){
			mApp.getLocalAgent(mSerialNumber).net_get(ctx);
		}else {
			mApp.mAgent.net_get(ctx);
		}
	}
	
	@Override
	public void onClick(View view) {
		if (view == mButtonRefresh) {
			initData();
		}
	}
	
	public class WifiSingleAdapter extends BaseAdapter{
		private int currentID;
		private LayoutInflater inflater;
		private List<String> list;
		private Context context;
		
		/**
		 * Copies element by element, so replacing or clearing the caller's list afterwards does
		 * not change what the adapter shows.
		 */
		public List<String> clone(List<String> list){
			List<String> mWifiList = new ArrayList<String>();
			for (String keyBackup : list) {
				mWifiList.add(keyBackup);
			}
			return mWifiList;
		}

		public WifiSingleAdapter(Context context,List<String> list, int currentID){
			this.inflater = LayoutInflater.from(context);
			this.context = context;
			this.list = clone(list);
			this.currentID = currentID;
		}
		
		public void refresh(List<String> list){
			this.list = clone(list);
			this.notifyDataSetChanged();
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
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(MResource.getLayoutIdByName(context, "listview_wifi_list_item"), null);
				viewHolder.wifiName = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "key"));
				viewHolder.wifiImage = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "wifi_image"));
				viewHolder.singleImage = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "single"));
				
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Rows are recycled, so both branches set the image; setting it only for the checked
			// row would leave a reused row showing a stale check mark.
			if (position == currentID) {
				viewHolder.singleImage.setImageResource(MResource.getDrawableIdByName(context, "sns_shoot_select_checked"));
			}else {
				viewHolder.singleImage.setImageResource(MResource.getDrawableIdByName(context, "sns_shoot_select_normal"));
			}
			
			viewHolder.wifiName.setText(list.get(position));
			return convertView;
		}
		
		public void setCurrentID(int position){
			this.currentID = position;
			// Invalidating makes the list rebuild its rows, so the check mark is redrawn at the
			// new position.
			this.notifyDataSetInvalidated();
		}
		
		public class ViewHolder{
			public TextView wifiName;
			public ImageView wifiImage;
			public ImageView singleImage;
		}
	}
	
	
	Handler mAgentNetGetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			// The old names are cleared and shown as empty before the reply is inspected, so after
			// an error the list stays empty and only the toast remains.
			mWifiList.clear();
			mAdapter.refresh(mWifiList);
			
			mcld_ret_net_get ret = (mcld_ret_net_get) msg.obj;
			
			if (ret.result != null) {
				showToast(ErrorCode.getErrorInfo(McldActivitySettingWifiList.this, ret.result));
			}else {
				mcld_cls_network myNetwork = null;
				if (ret.networks != null) {
					// Only a network whose token is "ra0" supplies names; the loop does not stop
					// early, so if several match the last one wins, e.g. tokens [ra0, eth0, ra0]
					// pick index 2.
					for (int i = 0; i < ret.networks.length; i++) {
						if (ret.networks[i].token.equals("ra0")) {
							myNetwork = ret.networks[i];
						}
					}
				}
				
				if(myNetwork != null){
					List<String> ssids = new ArrayList<String>();
					// Each wifi entry adds its ssid in reply order; when wifi is null nothing is
					// added and the list stays empty.
					if (myNetwork.wifi != null) {
						for (mcld_cls_wifi wifi : myNetwork.wifi) {
							ssids.add(wifi.ssid);
						}
						MLog.e("list", ""+String.valueOf(mWifiList));
						mWifiList.addAll(ssids);
						mAdapter.refresh(mWifiList);
						// Called again once the adapter holds the new rows, as it was after the
						// first setAdapter.
						setListViewHeightBasedOnChildren(mListView);
					}
				}
			}
		};
	};
	
	HashMap<String, String> jsonDataMap = new HashMap<String, String>();
	private int mCurrentID = -1;
	private boolean isLocalDevOperation = false;
}
