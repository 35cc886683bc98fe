/*
 * Shows a device's Wi-Fi network names as a single-choice list and hands the tapped one back to
 * the caller. The starting list, preselected index and serial number come from the launching
 * intent. Tapping a row writes the list, chosen name and position onto that same intent, sets it
 * as an OK result and finishes. The refresh button asks the agent for a forced network scan, and
 * the handler rebuilds the names from the interface whose token is "ra0", swaps them into the
 * adapter and resizes the list view.
 */
package com.fenletro.cloud;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.custom.view.McldListView;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.fenletro.cloud.bean.mcld.*;

public class McldActivitySettingWifiList extends McldActivity implements View.OnClickListener{
	/**
	 * Starts at -1, so the first tap always differs and reaches setCurrentID; after that it holds
	 * the last tapped row, not the index passed in.
	 */
	private int mCurrentID = -1;
	private WifiSingleAdapter mAdapter;
	private McldListView mListView;
	private Button mButtonRefresh;
	private List<String> mWifiList;
	private String mSerialNumber;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(MResource.getLayoutIdByName(this, "activity_settings_wifi_list"));
		
		init();
	}
	
	private void init(){
		setActivityTitle(getString(MResource.getStringIdByName(this, "mcs_wifi_list")));
		setActivityBackEvent();
		
		Intent intent = getIntent();
		mWifiList = intent.getStringArrayListExtra("wifiList");
		int index = intent.getIntExtra("index", 0);
		mSerialNumber = intent.getStringExtra("SerialNumber");
		
		mListView = (McldListView)findViewById(MResource.getViewIdByName(this, "wifi_list"));
		// A missing extra becomes an empty list, so getCount and the later cast and refresh work
		// on a real ArrayList.
		if(mWifiList == null){
			mWifiList = new ArrayList<String>();
		}
		mAdapter = new WifiSingleAdapter(this, mWifiList, index);
		mListView.setAdapter(mAdapter);
		// Runs only after setAdapter, since it works from the adapter's rows; the handler calls it
		// again after each refresh.
		McldActivitySettingWifiList.this.setListViewHeightBasedOnChildren(mListView);
		
		mButtonRefresh = (Button)findViewById(MResource.getViewIdByName(this, "button_refresh"));
		mButtonRefresh.setOnClickListener(this);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position != mCurrentID)
					mAdapter.setCurrentID(position);
				
				mCurrentID = position;
				// mWifiList is replaced by the handler after a refresh, so position indexes the
				// same list the adapter is showing.
				String checkWifi = mWifiList.get(position);
				Intent intent = getIntent();
				// The cast holds because every list assigned to mWifiList (from the intent, the
				// empty fallback or the handler) is an ArrayList.
				intent.putStringArrayListExtra("wifiList", (ArrayList<String>) mWifiList);
				intent.putExtra("checkWifi", checkWifi);
				intent.putExtra("index", position);
				setResult(Activity.RESULT_OK, intent);
		        finish();
			}});
	}

	@Override
	public void onClick(View v) {
		if(v == mButtonRefresh){
			displayProgressDialog();
			mcld_ctx_net_get ctx = new mcld_ctx_net_get();
			ctx.sn = mSerialNumber;
			// The reply arrives in mAgentNetGetHandler, which dismisses this dialog first whatever
			// the outcome.
			ctx.handler = mAgentNetGetHandler;
			ctx.force_scan = "yes";
			mApp.mAgent.net_get(ctx);
		}
	}

	public class WifiSingleAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private int currentID;
		private List<String> list;
		private Context context;

		public void refresh(List<String> list){
			this.list = list;
			this.notifyDataSetChanged();
		}
		
		public WifiSingleAdapter(Context context, List<String> list, int currentID){
			this.inflater = LayoutInflater.from(context);
			this.context = context;
			this.list = list;
			this.currentID = currentID;
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(MResource.getLayoutIdByName(this.context, "listview_wifi_list_item"), null);
				holder.wifiName = (TextView)convertView.findViewById(MResource.getViewIdByName(this.context, "key"));
				holder.wifiImage = (ImageView)convertView.findViewById(MResource.getViewIdByName(this.context, "wifi_image"));
				holder.singleImage = (ImageView)convertView.findViewById(MResource.getViewIdByName(this.context, "single"));
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			// Exactly one row, the one at currentID, gets the checked drawable; with an index past
			// the end, no row is checked.
			if(position == currentID){
				holder.singleImage.setImageResource(MResource.getDrawableIdByName(this.context, "sns_shoot_select_checked"));
			}else{
				holder.singleImage.setImageResource(MResource.getDrawableIdByName(this.context, "sns_shoot_select_normal"));
			}
			holder.wifiName.setText(list.get(position));
			
			return convertView;
		}

		public void setCurrentID(int id){
			this.currentID = id;
			// Invalidating makes the list redraw every row, so the old check mark is cleared and
			// the new one drawn.
			this.notifyDataSetInvalidated();
		}
		
		public class ViewHolder{
			public TextView wifiName;
			public ImageView wifiImage;
			public ImageView singleImage;
		}
	}
	
    HashMap<String, String> jsonDataMap = new HashMap<String, String>();
	Handler mAgentNetGetHandler = new Handler(){
        @Override
        public void handleMessage(Message msg)   
        {   
        	dismissProgressDialog();
        	mcld_ret_net_get get_net = (mcld_ret_net_get)msg.obj;
        	
        	// A non-null result is an error code turned into toast text; the list on screen stays
        	// as it was.
        	if(get_net.result != null){
        		Toast.makeText(McldActivitySettingWifiList.this, ErrorUtils.getError(McldActivitySettingWifiList.this, get_net.result), Toast.LENGTH_LONG).show();
        	}else{
    	    	mcld_cls_network net = null;
    	    	// pick the wireless interface ("ra0") from the reported networks
	 			if(get_net.networks != null){
	 				for(int i = 0; i < get_net.networks.length; i++){
	 					// The loop does not break, so if several entries carry "ra0", the last one
	 					// wins.
	 					if(get_net.networks[i].token.equals("ra0")){
	 						net = get_net.networks[i];
	 					}
	 				}
	 			}
    	    	// With no "ra0" entry, or one without a wifi array, the adapter and mWifiList keep
    	    	// their old names.
    	    	if(net != null){
    	    		List<String> list = new ArrayList<String>();
    	 			if(net.wifi != null){
    	 				for(mcld_cls_wifi wifi : net.wifi){
    	 					list.add(wifi.ssid);
    	 				}
    	 				
    	 				// currentID is not reset, so the check stays on the same position. For
    	 				// example, with index 2 and a new scan whose third name differs, the mark
    	 				// now sits on that different network.
    	 				mAdapter.refresh(list);
    	 				mWifiList = list;
    	    			McldActivitySettingWifiList.this.setListViewHeightBasedOnChildren(mListView);
    	    		}
    	    	}
        	}
        }
    };                
}
