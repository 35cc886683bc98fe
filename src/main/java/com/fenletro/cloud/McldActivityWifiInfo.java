/*
 * Shows and edits the wireless settings of one device, identified by the serial number in the "sn"
 * extra. On create it wires seven list views, each backed by a WifiAdapter over its own
 * McldWifiInfo list, then sends a net_get request. mAgentNetGetHandler picks the network whose
 * token is "ra0", fills the lists and chooses which to show from the mode, the enabled flag and
 * the status. Tapping a row opens a chooser whose result, in onActivityResult, updates the mode,
 * SSID or IP/DNS mode and the visibility. Apply asks for confirmation, then apply() sends net_set
 * built from these fields and from value maps keyed by row position. After success
 * mAgentNetSetHandler reloads and, for an enabled "wificlient", starts a 5 s timer that polls
 * status until it reads "ok" or ten polls have run. The timer thread and the main thread share
 * timerCheckWifiConnection and mTimerCount under a lock on the activity.
 */
package com.fenletro.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.cloud.custom.view.SwitcherButton.onCheckChangeListener;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import com.fenletro.cloud.activity.McldActivitySettingWifiList;
import com.fenletro.cloud.custom.view.McldListView;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.bean.mcld.*;

public class McldActivityWifiInfo extends McldActivity implements OnClickListener, OnConfirmDialogListener{

	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult; IP_MODE and
	 * DNS_MODE are each used by two list views.
	 */
	private static final int MODE_LIST = 1;
	private static final int WIFI_LIST = 2;
	private static final int IP_MODE = 3;
	private static final int DNS_MODE = 4;
	/**
	 * Ids passed to createConfirmDialog and handed back to positive(): 01 confirms a changed
	 * configuration while enabled, 02 confirms turning the interface off.
	 */
	private static final int DIALOG_ID_01 = 1;
	private static final int DIALOG_ID_02 = 2;
	/**
	 * The full load sets this from net_info.status, but the polling handler sets it from
	 * use_wifi_status.
	 */
	private String wifiStatus;
	private String mSerialNumber = null;
	/**
	 * SSID sent by apply(). The load takes jsonDataMap's "client_ssid" first. Otherwise it takes
	 * the device's use_wifi_ssid, but only while this is still null and the value is not the
	 * literal "null". A chooser result overwrites it.
	 */
	private String wifiString = null;
	/**
	 * Current mode string: "wificlient", "adhoc", "monitor" or empty. adhocOrwificlientHide, the
	 * switcher listener and the set handler branch on it.
	 */
	private String modeString = null;
	/**
	 * "dhcp" or "static", from the device or a chooser result; if either is "static",
	 * checkIpAddress validates the manual fields.
	 */
	private String dnsMode;
	private String ipMode;
	private McldListView listView;
	private TextView wifiName,modeName;
	private McldListView wifiListView,ipListView,dnsListView,adhocListView;
	private McldListView staticIpListView, staticDnsListView;
	private WifiAdapter adapter;
	private WifiAdapter wifiAdapter, ipAdapter, dnsAdapter, adhocAdapter, staticIpAdapter, staticDnsAdapter;
	/**
	 * Mirrors the enable switcher. apply() sends the full configuration with enable 1 only while
	 * this is true, otherwise just enable 0. The load forces it false for "err" status, "monitor"
	 * mode or a disabled interface.
	 */
	private Boolean isOpen = true;
	private SwitcherButton mSwitcherButtonEnable;
	private Button mButtonApply;
	private RelativeLayout mRelativeLayout, mLayoutErrStatus;
	private Timer timerCheckWifiConnection;

	HashMap<String, String> jsonDataMap = new HashMap<String,String>();
	/**
	 * Row lists, one per list view. mAgentNetGetHandler only appends to them, so clearListView
	 * must run before every reload or rows appear twice.
	 */
	List<McldWifiInfo> infoList = new ArrayList<McldWifiInfo>();
	List<McldWifiInfo> wifiInfoList = new ArrayList<McldWifiInfo>();
	List<McldWifiInfo> ipInfoList = new ArrayList<McldWifiInfo>();
	List<McldWifiInfo> dnsInfoList = new ArrayList<McldWifiInfo>();
	List<McldWifiInfo> adhocInfoList = new ArrayList<McldWifiInfo>();
	List<McldWifiInfo> staticIpList = new ArrayList<McldWifiInfo>();
	List<McldWifiInfo> staticDnsList = new ArrayList<McldWifiInfo>();
	/**
	 * Value maps handed to WifiAdapter with their lists. Keys match row positions: wifiMap 1 is
	 * the password row, staticIpMap 1/2/3 are IP/gateway/mask, staticDnsMap 1/2 are
	 * primary/secondary DNS, dhcpMap 1/2/3 are start/end/gateway. A key with no entry reads as
	 * null in apply().
	 */
	HashMap<Integer, String> wifiMap = new HashMap<Integer, String>();
	HashMap<Integer, String> staticIpMap = new HashMap<Integer, String>();
	HashMap<Integer, String> staticDnsMap = new HashMap<Integer, String>();
	HashMap<Integer, String> dhcpMap = new HashMap<Integer, String>();
	/**
	 * wifiList holds scanned SSIDs. modeList is rebuilt on each load as ["wificlient", "adhoc"]
	 * and changeList as ["dhcp", "static"]. The index fields select from these in apply().
	 */
	List<String> wifiList = new ArrayList<String>();
	List<String> modeList = new ArrayList<String>();
	List<String> changeList = new ArrayList<String>();
	/**
	 * modeIndex and wifiIndex come from indexOf, so they are -1 when the device's value is not in
	 * the list; ipModeIndex and dnsModeIndex are only ever 0 or 1.
	 */
	private int wifiIndex,modeIndex,ipModeIndex,dnsModeIndex;
	/**
	 * Device enable flag. When 0 the load hides every list, and the switcher listener then changes
	 * only isOpen.
	 */
	private int mainEnabled;
	
	Timer mTimerStatusRefresh = new Timer();
	/**
	 * Polls run since the timer started. The timer thread reads and resets it and the main thread
	 * increments it, so every access holds the activity lock.
	 */
	private int mTimerCount = 0;
	/*
	 * whether user touches the apply btn
	 * 0 means not clicked
	 * 1 means clicked
	 */
	private int mIsApplyClicked = 0;
	
	/**
	 * Binds the views and, for every list view except the adhoc one, a click listener that opens a
	 * chooser for its header row. The first load is started last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(MResource.getLayoutIdByName(this,"activity_wifi_info"));
		// Sent as the target of every net_get and net_set request this screen makes.
		mSerialNumber = getIntent().getStringExtra("sn");

		mButtonApply = (Button)this.findViewById(MResource.getViewIdByName(this,"button_apply"));
		mButtonApply.setOnClickListener(this);
		mRelativeLayout = (RelativeLayout)this.findViewById(MResource.getViewIdByName(this,"include1"));
		mLayoutErrStatus = (RelativeLayout)this.findViewById(MResource.getViewIdByName(this,"err_status"));
		mSwitcherButtonEnable = (SwitcherButton)this.findViewById(MResource.getViewIdByName(this,"enable"));
		// While the device is enabled, switching off hides the rows of the current mode and
		// switching on restores them through adhocOrwificlientHide. The new state takes effect on
		// the device only after Apply.
		mSwitcherButtonEnable.setOnCheckChangeListener(new onCheckChangeListener() {
			
			@Override
			public void OnChanged(SwitcherButton switcherButton, boolean checkState) {
				isOpen = checkState;
				mSwitcherButtonEnable.setChecked(isOpen);
				if (mainEnabled != 0) {
					if(checkState == false){
						if("wificlient".equalsIgnoreCase(modeString)){
							listView.setVisibility(View.GONE);//mode
							wifiListView.setVisibility(View.GONE);//ssid
							ipListView.setVisibility(View.GONE);
							dnsListView.setVisibility(View.GONE);
							staticIpListView.setVisibility(View.GONE);
							staticDnsListView.setVisibility(View.GONE);

						}
						if("adhoc".equalsIgnoreCase(modeString)){
							listView.setVisibility(View.GONE);
							adhocListView.setVisibility(View.GONE);//dhcp
						}
					}else{					
						adhocOrwificlientHide();	
					}
				}
			}
		});

		// Mode list: row 0 is the MAC address and row 1 the mode, which is the only row here
		// tagged 5.
		listView = (McldListView)this.findViewById(MResource.getViewIdByName(this,"wifi_listview"));	
		adapter = new WifiAdapter(this, infoList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {  
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				McldWifiInfo info = infoList.get(position);

				// isClick tags a row's role: 1 IP mode header, 2 DNS mode header, 3 SSID row, 4
				// DHCP server header, 5 mode row, 6 plain rows. Each listener reacts to only its
				// one tag.
				switch (info.getIsClick()){
				case 5:
				{
					// Keeps the tapped row's value view, so the MODE_LIST result can write the
					// chosen mode's label into it.
					modeName = (TextView) view.findViewById(MResource.getViewIdByName(McldActivityWifiInfo.this,"value"));
					Intent intent= new Intent();
					intent.putExtra("index", modeIndex);
					intent.putStringArrayListExtra("changeList", (ArrayList<String>) modeList);
					intent.setClass(McldActivityWifiInfo.this, McldActivitySettingChange.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, MODE_LIST);
					break;
				}
				default:
					break;
				}
			}
		});

		// SSID section: row 0 opens the Wi-Fi chooser, row 1 is the password (wifiMap key 1) and
		// row 2 the connection status.
		wifiListView = (McldListView)this.findViewById(MResource.getViewIdByName(this,"wifi_check"));
		wifiAdapter = new WifiAdapter(this, wifiInfoList, wifiMap);
		wifiListView.setAdapter(wifiAdapter);
		wifiListView.setOnItemClickListener(new OnItemClickListener() {  
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				McldWifiInfo wifiInfo = wifiInfoList.get(position);
				switch (wifiInfo.getIsClick()){
				case 3:
				{
					wifiName = (TextView) view.findViewById(MResource.getViewIdByName(McldActivityWifiInfo.this,"value"));
					Intent intent= new Intent();
					// The current index, the SSID list and the serial number go to the chooser,
					// which returns "checkWifi", a new "wifiList" and "index".
					intent.putExtra("index", wifiIndex);
					intent.putStringArrayListExtra("wifiList", (ArrayList<String>) wifiList);
					intent.putExtra("SerialNumber", mSerialNumber);
					intent.setClass(McldActivityWifiInfo.this, McldActivitySettingWifiList.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, WIFI_LIST);
					break;
				}
				default:
					break;
				}
			}
		});
		
		// DHCP IP section. Its header opens the mode chooser at index 0, the "dhcp" position in
		// changeList; the static section below passes 1. Both answer under IP_MODE.
		ipListView = (McldListView)this.findViewById(MResource.getViewIdByName(this,"wifi_ip"));
		ipAdapter = new WifiAdapter(this, ipInfoList);
		ipListView.setAdapter(ipAdapter);
		ipListView.setOnItemClickListener(new OnItemClickListener() {  
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				McldWifiInfo ipInfo = ipInfoList.get(position);
				switch (ipInfo.getIsClick()){
				case 1:
				{
					Intent intent= new Intent();
					intent.putExtra("index", 0);
					intent.putStringArrayListExtra("changeList", (ArrayList<String>) changeList);
					intent.setClass(McldActivityWifiInfo.this, McldActivitySettingChange.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, IP_MODE);
					break;
				}
				default:
					break;
				}
			}
		});
		staticIpListView = (McldListView)this.findViewById(MResource.getViewIdByName(this,"static_ip"));
		staticIpAdapter = new WifiAdapter(this, staticIpList, staticIpMap);
		staticIpListView.setAdapter(staticIpAdapter);
		staticIpListView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				McldWifiInfo ipInfo = staticIpList.get(position);
				switch (ipInfo.getIsClick()){
				case 1:
				{
					Intent intent= new Intent();
					intent.putExtra("index", 1);
					intent.putStringArrayListExtra("changeList", (ArrayList<String>) changeList);
					intent.setClass(McldActivityWifiInfo.this, McldActivitySettingChange.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, IP_MODE);
					break;
				}
				default:
					break;
				}				
			}			
		});
		
		// DNS sections mirror the IP ones: the header of the DHCP list passes index 0, the header
		// of the static list passes 1, and both answer under DNS_MODE.
		dnsListView = (McldListView)this.findViewById(MResource.getViewIdByName(this,"wifi_dns"));
		dnsAdapter = new WifiAdapter(this, dnsInfoList);
		dnsListView.setAdapter(dnsAdapter);
		dnsListView.setOnItemClickListener(new OnItemClickListener() {  
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				McldWifiInfo dnsInfo = dnsInfoList.get(position);
				switch (dnsInfo.getIsClick()){
				case 2:
				{
					Intent intent= new Intent();
					intent.putExtra("index", 0);
					intent.putStringArrayListExtra("changeList", (ArrayList<String>) changeList);
					intent.setClass(McldActivityWifiInfo.this, McldActivitySettingChange.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, DNS_MODE);
					break;
				}
				default:
					break;
				}
			}
		});
		
		staticDnsListView = (McldListView)this.findViewById(MResource.getViewIdByName(this,"static_dns"));
		staticDnsAdapter = new WifiAdapter(this, staticDnsList, staticDnsMap);
		staticDnsListView.setAdapter(staticDnsAdapter);
		staticDnsListView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				McldWifiInfo staicDnsInfo = staticDnsList.get(position);
				switch (staicDnsInfo.getIsClick()){
				case 2:
				{
					Intent intent= new Intent();
					intent.putExtra("index", 1);
					intent.putStringArrayListExtra("changeList", (ArrayList<String>) changeList);
					intent.setClass(McldActivityWifiInfo.this, McldActivitySettingChange.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, DNS_MODE);
					break;
				}
				default:
					break;
				}				
			}			
		});
		
		
		// The adhoc list has no click listener; its start, end and gateway rows are read back
		// through dhcpMap.
		adhocListView = (McldListView)this.findViewById(MResource.getViewIdByName(this,"wifi_adhoc"));
		adhocAdapter = new WifiAdapter(this, adhocInfoList, dhcpMap);
		adhocListView.setAdapter(adhocAdapter);
		// Runs after every adapter exists, because the response handler refreshes and sizes all
		// seven list views.
		getNetworkInfo();
	}

	/**
	 * Main-thread handler fed empty messages by the polling timer. It issues one status poll and
	 * counts it.
	 */
	Handler mDelayedHandler = new Handler(){
	
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			getWifiConnectInfo();
			// Incremented under the lock because the timer thread compares and resets the count.
			synchronized (McldActivityWifiInfo.this) { ++mTimerCount; }
		}
	};


	/**
	 * The same net_get request as getNetworkInfo, but routed to mAgentWifiGetHandler and without a
	 * progress dialog, so polls stay silent.
	 */
	private void getWifiConnectInfo(){
		mcld_ctx_net_get ctx_net_get = new mcld_ctx_net_get();
		ctx_net_get.sn = mSerialNumber;
		ctx_net_get.handler = mAgentWifiGetHandler;
		mApp.mAgent.net_get(ctx_net_get);
	}
	
	/**
	 * Handles the full load. It dismisses the progress dialog, then on success rebuilds all rows
	 * and the section visibility.
	 */
	Handler mAgentNetGetHandler = new Handler()	{

		@Override
		public void handleMessage(Message msg)
		{
			dismissProgressDialog();	
			// Only the choice lists are cleared here; the row lists are emptied by clearListView
			// before each reload.
			modeList.clear();
			changeList.clear();
			mcld_ret_net_get ret_net_get = (mcld_ret_net_get) msg.obj;
			// A non-null result is an error: show it and leave the screen as it was.
			if(ret_net_get.result != null){
				Toast.makeText(McldActivityWifiInfo.this, ErrorUtils.getError(McldActivityWifiInfo.this, ret_net_get.result), Toast.LENGTH_LONG).show();
				return;
			}
			mcld_cls_network network = null;
			// Keeps the last network whose token is "ra0"; if none matches, nothing below runs and
			// the lists stay empty.
			for(int i=0; ret_net_get.networks != null && i<ret_net_get.networks.length; i++){
				if(ret_net_get.networks[i].token.equals("ra0")){
					network = ret_net_get.networks[i];
				}
			}
			if(network!=null){
				wifiList.clear();
				if(network.wifi != null){
					for(mcld_cls_wifi wifi:network.wifi){
						wifiList.add(wifi.ssid);
					}
				}
				modeList.add("wificlient");
				modeList.add("adhoc");
				changeList.add("dhcp");
				changeList.add("static");
				wifiIndex = wifiList.indexOf(network.use_wifi_ssid);   //wifi ssid
				modeIndex = modeList.indexOf(network.net_info.mode);    //mode

				if(jsonDataMap.get("client_ssid") != null){
					wifiString = jsonDataMap.get("client_ssid");
				}else if(wifiString == null && !"null".equalsIgnoreCase(network.use_wifi_ssid)){
					wifiString = network.use_wifi_ssid;
				}
				// Rows go in a fixed order because positions matter: the map keys and the header
				// tags both rely on them.
				McldWifiInfo info = new McldWifiInfo(); 
				info.setKey(getString(MResource.getStringIdByName(McldActivityWifiInfo.this, "mcs_mac_address")));
				info.setValue(network.net_info.mac);
				info.setType(1);
				info.setIsClick(6);
				infoList.add(info);

				info = new McldWifiInfo(); 
				info.setKey(getString(MResource.getStringIdByName(McldActivityWifiInfo.this, "mcs_wifi_mode")));
				if("wificlient".equalsIgnoreCase(network.net_info.mode)){
					info.setValue(getString(MResource.getStringIdByName(McldActivityWifiInfo.this, "mcs_client_mode")));
				}
				if("adhoc".equalsIgnoreCase(network.net_info.mode)){
					info.setValue(getString(MResource.getStringIdByName(McldActivityWifiInfo.this, "mcs_adhoc_mode")));
				}
				info.setIsClick(5);
				info.setType(4);
				infoList.add(info);

				info = new McldWifiInfo(); 
				info.setKey(getString(MResource.getStringIdByName(McldActivityWifiInfo.this, "mcs_wifi_list")));
				info.setValue(network.use_wifi_ssid);
				// The device reports no selected SSID as the literal "null", shown as the
				// not-selected label.
				if(network.use_wifi_ssid.equalsIgnoreCase("null")){
					info.setValue(getString(MResource.getStringIdByName(McldActivityWifiInfo.this,"mcs_not_select")));
				}else{
					info.setValue(network.use_wifi_ssid);
				}
				info.setType(4);
				info.setIsClick(3);
				wifiInfoList.add(info);

				info = new McldWifiInfo(); 
				info.setKey(getString(MResource.getStringIdByName(McldActivityWifiInfo.this, "mcs_password")));
				info.setValue(network.use_wifi_passwd);
				info.setType(2);
				info.setIsClick(6);
				wifiInfoList.add(info);
				
				info = new McldWifiInfo(); 
				info.setKey(getString(MResource.getStringIdByName(McldActivityWifiInfo.this, "mcs_network_status")));
				// "err" shows failure, "ok" success; any other value, including null, shows
				// connecting.
				if("err".equalsIgnoreCase(network.use_wifi_status)){
					info.setValue(getString(MResource.getStringIdByName(McldActivityWifiInfo.this, "mcs_connect_fail")));
				}else if("ok".equalsIgnoreCase(network.use_wifi_status)){
					info.setValue(getString(MResource.getStringIdByName(McldActivityWifiInfo.this, "mcs_connection_successfully")));
				}else{
					info.setValue(getString(MResource.getStringIdByName(McldActivityWifiInfo.this, "mcs_connecting")));
				}
				/*
				 * set connection status to "connecting" in spite of wifi statue
				 * is "ok" at the moment user selecting another Wifi
				 */
				if(mIsApplyClicked == 1){ 									    // apply button was clicked
					mIsApplyClicked = 0;
					info.setValue(getString(MResource.getStringIdByName(McldActivityWifiInfo.this, "mcs_connecting")));
				}
				info.setType(1);
				info.setIsClick(6);
				wifiInfoList.add(info);
				
				// The DHCP IP list has a header tagged 1 followed by read-only IP, gateway and
				// mask rows of type 1; the static list repeats them as type 5.
				info = new McldWifiInfo(); 
				info.setKey(getString(MResource.getStringIdByName(McldActivityWifiInfo.this, "mcs_ip")));
				info.setType(4);
				info.setValue(getString(MResource.getStringIdByName(McldActivityWifiInfo.this, "mcs_auto_obtain")));
				info.setIsClick(1);
				ipInfoList.add(info);

				info = new McldWifiInfo(); 
				info.setKey(getString(MResource.getStringIdByName(McldActivityWifiInfo.this, "mcs_ip_address")));
				info.setValue(network.ip_obj.ip);
				info.setType(1);
				info.setIsClick(6);
				ipInfoList.add(info);
				
				info = new McldWifiInfo(); 
				info.setKey(getString(MResource.getStringIdByName(McldActivityWifiInfo.this, "mcs_gateway")));
				info.setValue(network.ip_obj.gateway);
				info.setType(1);
				info.setIsClick(6);
				ipInfoList.add(info);

				info = new McldWifiInfo(); 
				info.setKey(getString(MResource.getStringIdByName(McldActivityWifiInfo.this, "mcs_network_mask")));
				info.setValue(network.ip_obj.mask);
				info.setType(1);
				info.setIsClick(6);
				ipInfoList.add(info);

				info = new McldWifiInfo(); 
				info.setKey(getString(MResource.getStringIdByName(McldActivityWifiInfo.this, "mcs_dns")));
				info.setType(4);
				info.setValue(getString(MResource.getStringIdByName(McldActivityWifiInfo.this, "mcs_auto_obtain")));
				info.setIsClick(2);
				dnsInfoList.add(info);

				info = new McldWifiInfo(); 
				info.setKey(getString(MResource.getStringIdByName(McldActivityWifiInfo.this, "mcs_dns_prim")));
				info.setValue(ret_net_get.dns.dns);
				info.setType(1);
				info.setIsClick(6);
				dnsInfoList.add(info);
				
				info = new McldWifiInfo(); 
				info.setKey(getString(MResource.getStringIdByName(McldActivityWifiInfo.this, "mcs_secondary_dns")));
				info.setValue(ret_net_get.dns.secondary_dns);
				info.setType(1);
				info.setIsClick(6);
				dnsInfoList.add(info);

				// DHCP server header: empty value, tag 4, which no listener handles.
				info = new McldWifiInfo(); 
				info.setKey(getString(MResource.getStringIdByName(McldActivityWifiInfo.this, "mcs_dhcp_server")));
				info.setType(1);
				info.setValue("");
				info.setIsClick(4);
				adhocInfoList.add(info);

				info = new McldWifiInfo(); 
				info.setKey(getString(MResource.getStringIdByName(McldActivityWifiInfo.this, "mcs_start_address")));
				info.setValue(network.dhcp_srv_obj.start_ip);
				// Type 5 rows appear only in lists paired with a value map (dhcpMap, staticIpMap,
				// staticDnsMap).
				info.setType(5);
				info.setIsClick(6);
				adhocInfoList.add(info);

				info = new McldWifiInfo(); 
				info.setKey(getString(MResource.getStringIdByName(McldActivityWifiInfo.this, "mcs_end_address")));
				info.setValue(network.dhcp_srv_obj.end_ip);
				info.setType(5);
				info.setIsClick(6);
				adhocInfoList.add(info);

				info = new McldWifiInfo(); 
				info.setKey(getString(MResource.getStringIdByName(McldActivityWifiInfo.this, "mcs_gateway")));
				info.setValue(network.dhcp_srv_obj.gateway);
				info.setType(5);
				info.setIsClick(6);
				adhocInfoList.add(info);
				
				info = new McldWifiInfo(); 
				info.setKey(getString(MResource.getStringIdByName(McldActivityWifiInfo.this, "mcs_ip_address")));
				info.setType(4);
				info.setValue(getString(MResource.getStringIdByName(McldActivityWifiInfo.this, "mcs_manually_set")));
				info.setIsClick(1);
				staticIpList.add(info);

				info = new McldWifiInfo(); 
				info.setKey(getString(MResource.getStringIdByName(McldActivityWifiInfo.this, "mcs_ip_address")));
				info.setValue(network.ip_obj.ip);
				info.setType(5);
				info.setIsClick(6);
				staticIpList.add(info);

				info = new McldWifiInfo(); 
				info.setKey(getString(MResource.getStringIdByName(McldActivityWifiInfo.this, "mcs_gateway")));
				info.setValue(network.ip_obj.gateway);
				info.setType(5);
				info.setIsClick(6);
				staticIpList.add(info);
				
				info = new McldWifiInfo(); 
				info.setKey(getString(MResource.getStringIdByName(McldActivityWifiInfo.this, "mcs_network_mask")));
				info.setValue(network.ip_obj.mask);
				info.setType(5);
				info.setIsClick(6);
				staticIpList.add(info);
				
				info = new McldWifiInfo(); 
				info.setKey(getString(MResource.getStringIdByName(McldActivityWifiInfo.this, "mcs_dns")));
				info.setType(4);
				info.setValue(getString(MResource.getStringIdByName(McldActivityWifiInfo.this, "mcs_manually_set")));
				info.setIsClick(2);
				staticDnsList.add(info);
				
				info = new McldWifiInfo(); 
				info.setKey(getString(MResource.getStringIdByName(McldActivityWifiInfo.this, "mcs_dns_prim")));
				info.setValue(ret_net_get.dns.dns);
				info.setType(5);
				info.setIsClick(6);
				staticDnsList.add(info);
				info = new McldWifiInfo(); 
				info.setKey(getString(MResource.getStringIdByName(McldActivityWifiInfo.this, "mcs_secondary_dns")));
				info.setValue(ret_net_get.dns.secondary_dns);
				info.setType(5);
				info.setIsClick(6);
				staticDnsList.add(info);
				
				modeString = network.net_info.mode;  
				ipMode = network.ip_obj.mode;
				dnsMode = ret_net_get.dns.mode;
				// Only "static" maps to index 1; any other value, null included, maps to 0, the
				// "dhcp" entry.
				ipModeIndex = "static".equalsIgnoreCase(ipMode) ? 1 : 0;
				dnsModeIndex = "static".equalsIgnoreCase(dnsMode) ? 1 : 0;
				wifiStatus = network.net_info.status;
				
				// Applies the mode's visibility first; the status, monitor and enabled checks
				// below may then hide everything.
				adhocOrwificlientHide();
			
				mainEnabled = network.enable;
				// An "err" status hides all lists, shows the error layout and returns early, so
				// the switcher, the apply button and the adapters are not updated.
				if (wifiStatus != null && wifiStatus.equalsIgnoreCase("err")){
					isOpen = false;
					listView.setVisibility(View.GONE);
					adhocListView.setVisibility(View.GONE);
					wifiListView.setVisibility(View.GONE);
					ipListView.setVisibility(View.GONE);
					dnsListView.setVisibility(View.GONE);
					staticIpListView.setVisibility(View.GONE);
					staticDnsListView.setVisibility(View.GONE);
					mLayoutErrStatus.setVisibility(View.VISIBLE);
					return;
				}

				// Monitor mode or a disabled interface hides all lists but goes on, so the
				// switcher shows off and, unless monitoring, Apply can still re-enable.
				if("monitor".equalsIgnoreCase(modeString) || mainEnabled == 0){
					isOpen = false;
					listView.setVisibility(View.GONE);
					adhocListView.setVisibility(View.GONE);
					wifiListView.setVisibility(View.GONE);
					ipListView.setVisibility(View.GONE);
					dnsListView.setVisibility(View.GONE);
					staticIpListView.setVisibility(View.GONE);
					staticDnsListView.setVisibility(View.GONE);
				}
				mSwitcherButtonEnable.setChecked(isOpen);
				if(!"monitor".equalsIgnoreCase(modeString)){
					mButtonApply.setVisibility(View.VISIBLE);
					mRelativeLayout.setVisibility(View.VISIBLE);
				}

				// Order: adapters take the rebuilt rows first, then each list is sized to those
				// rows, then backgrounds are set.
				refreshAllAdapter();
				setAllListViewHeight();
				setAllListViewBackground();
			}
		}
	};
	/**
	 * When enabled, the static fields are validated before the confirm dialog appears; when
	 * disabled, a disable prompt is shown with no validation.
	 */
	@Override
	public void onClick(View v) {
		if (v == mButtonApply) {
			if(isOpen){
				boolean isIpTrue = checkIpAddress();
				if(isIpTrue){
					createConfirmDialog(DIALOG_ID_01, getString(MResource.getStringIdByName(McldActivityWifiInfo.this, "mcs_modify_network_prompt")) , this).show();
				}else{
					showToast(getString(MResource.getStringIdByName(McldActivityWifiInfo.this,"mcs_ip_format_incorrect")));
				}
			}else{
				createConfirmDialog(DIALOG_ID_02, getString(MResource.getStringIdByName(McldActivityWifiInfo.this, "mcs_wifi_disable_prompt")) , this).show();
			}
		}
	}

	public boolean checkIpAddress(){
		boolean isTrue = true;
		//static mode
		if("static".equalsIgnoreCase(ipMode) || "static".equalsIgnoreCase(dnsMode)){
			String ip = staticIpMap.get(1);
			String gw = staticIpMap.get(2);
			String mask = staticIpMap.get(3);
			String dns = staticDnsMap.get(1);
			String sparedns = staticDnsMap.get(2);
			String[] ips = {ip, gw, mask, dns, sparedns};
			String regex = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
			for(String ipAdd: ips ){
				if(ipAdd!=null){
					if(ipAdd.equals("")){
						return false;
					}
					boolean isIp = ipAdd.matches(regex);
					if(!isIp){
						return false;
					}
				}	
			}
		}
		return isTrue;
	}
	
	/**
	 * Both dialogs lead to the same apply(), which reads isOpen to decide between the full
	 * configuration and just disabling.
	 */
	@Override
	public void positive(int id) {

		switch (id) {
		case DIALOG_ID_01:
			displayProgressDialog();
			apply();
			break;

		case DIALOG_ID_02:
			displayProgressDialog();
			apply();
			break;
		}
	}

	/**
	 * Cancelling leaves every field and the device untouched.
	 */
	@Override
	public void negative(int id) {

	}

	/**
	 * Only RESULT_OK results are used; the choosers return "checkMode" or "checkWifi" plus
	 * "index".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case MODE_LIST:
			if(resultCode == RESULT_OK){
				modeString = data.getStringExtra("checkMode");
				modeIndex = data.getIntExtra("index",0);
				adhocOrwificlientHide();
				if("adhoc".equalsIgnoreCase(modeString)){
					modeName.setText(getString(MResource.getStringIdByName(McldActivityWifiInfo.this, "mcs_adhoc_mode")));
				}
				if("wificlient".equalsIgnoreCase(modeString)){
					modeName.setText(getString(MResource.getStringIdByName(McldActivityWifiInfo.this, "mcs_client_mode")));
				}
			}
			break;
		case WIFI_LIST:
			if(resultCode == RESULT_OK){
				wifiString = data.getStringExtra("checkWifi");
				// The chooser's SSID list replaces wifiList, so the next Wi-Fi tap sends the list
				// the chooser returned.
				wifiList = data.getStringArrayListExtra("wifiList");
				wifiIndex = data.getIntExtra("index", 0);
				if( wifiString != null){
					wifiName.setText(wifiString);
				}
			}
			break;
		case IP_MODE:
			if(resultCode == RESULT_OK){
				ipMode = data.getStringExtra("checkMode");
				ipModeIndex = data.getIntExtra("index",0);
				ipListViewIsHide();
			}
			break;
		case DNS_MODE:
			if(resultCode == RESULT_OK){
				dnsMode = data.getStringExtra("checkMode");
				dnsModeIndex = data.getIntExtra("index",0);
				dnsListViewIsHide();
			}
			break;
		}	
	}

	/**
	 * "static" shows the editable list and "dhcp" the read-only one; any other value leaves both
	 * as they are.
	 */
	private void ipListViewIsHide(){
		if("static".equalsIgnoreCase(ipMode)){
			ipListView.setVisibility(View.GONE);
			staticIpListView.setVisibility(View.VISIBLE);
		}
		if("dhcp".equalsIgnoreCase(ipMode)){
			ipListView.setVisibility(View.VISIBLE);
			staticIpListView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Same rule as ipListViewIsHide, for the two DNS lists.
	 */
	private void dnsListViewIsHide(){
		if("static".equalsIgnoreCase(dnsMode)){
			dnsListView.setVisibility(View.GONE);
			staticDnsListView.setVisibility(View.VISIBLE);
		}
		if("dhcp".equalsIgnoreCase(dnsMode)){
			dnsListView.setVisibility(View.VISIBLE);
			staticDnsListView.setVisibility(View.GONE);
		}
	}	

	/**
	 * "wificlient" shows the mode, SSID and IP/DNS lists; "adhoc" shows the mode and DHCP server
	 * lists. An empty mode hides all of them and the apply button, and any other mode changes
	 * nothing.
	 */
	private void adhocOrwificlientHide(){
		if("wificlient".equalsIgnoreCase(modeString)){
			listView.setVisibility(View.VISIBLE);
			wifiListView.setVisibility(View.VISIBLE);
			adhocListView.setVisibility(View.GONE);
			ipListViewIsHide();
			dnsListViewIsHide();
		}
		if("adhoc".equalsIgnoreCase(modeString)){
			listView.setVisibility(View.VISIBLE);
			adhocListView.setVisibility(View.VISIBLE);
			wifiListView.setVisibility(View.GONE);
			ipListView.setVisibility(View.GONE);
			dnsListView.setVisibility(View.GONE);
			staticIpListView.setVisibility(View.GONE);
			staticDnsListView.setVisibility(View.GONE);
		}
		if("".equalsIgnoreCase(modeString)){
			listView.setVisibility(View.GONE);
			adhocListView.setVisibility(View.GONE);//dhcp
			wifiListView.setVisibility(View.GONE);
			ipListView.setVisibility(View.GONE);
			dnsListView.setVisibility(View.GONE);
			staticIpListView.setVisibility(View.GONE);
			staticDnsListView.setVisibility(View.GONE);
			mButtonApply.setVisibility(View.GONE);
		}
	}
	
	private void setAllListViewBackground(){
		listView.setBackgroundResource(MResource.getDrawableIdByName(McldActivityWifiInfo.this,"listview_round"));
		wifiListView.setBackgroundResource(MResource.getDrawableIdByName(McldActivityWifiInfo.this,"listview_round"));
		ipListView.setBackgroundResource(MResource.getDrawableIdByName(McldActivityWifiInfo.this,"listview_round"));
		dnsListView.setBackgroundResource(MResource.getDrawableIdByName(McldActivityWifiInfo.this,"listview_round"));
		adhocListView.setBackgroundResource(MResource.getDrawableIdByName(McldActivityWifiInfo.this,"listview_round"));
		staticIpListView.setBackgroundResource(MResource.getDrawableIdByName(McldActivityWifiInfo.this,"listview_round"));
		staticDnsListView.setBackgroundResource(MResource.getDrawableIdByName(McldActivityWifiInfo.this,"listview_round"));
	}
	
	/**
	 * Hands each adapter its list again after a reload so the rows are redrawn.
	 */
	private void refreshAllAdapter(){
		adapter.refreshList(infoList);
		wifiAdapter.refreshList(wifiInfoList);
		ipAdapter.refreshList(ipInfoList);
		dnsAdapter.refreshList(dnsInfoList);
		adhocAdapter.refreshList(adhocInfoList);
		staticIpAdapter.refreshList(staticIpList);
		staticDnsAdapter.refreshList(staticDnsList);
	}
	
	/**
	 * Each list view is sized from its children, so this must follow refreshAllAdapter.
	 */
	private void setAllListViewHeight(){
		setListViewHeightBasedOnChildren(listView);
		setListViewHeightBasedOnChildren(wifiListView);
		setListViewHeightBasedOnChildren(ipListView);
		setListViewHeightBasedOnChildren(dnsListView);
		setListViewHeightBasedOnChildren(adhocListView);
		setListViewHeightBasedOnChildren(staticIpListView);
		setListViewHeightBasedOnChildren(staticDnsListView);		
	}

	/**
	 * Shows a progress dialog that mAgentNetGetHandler dismisses when the response arrives.
	 */
	private void getNetworkInfo(){
		displayProgressDialog();
		mcld_ctx_net_get ctx_net_get = new mcld_ctx_net_get();
		ctx_net_get.sn = mSerialNumber;
		ctx_net_get.handler = mAgentNetGetHandler;
		mApp.mAgent.net_get(ctx_net_get);
	}
	
	/**
	 * Must run before getNetworkInfo, since the load handler appends rows.
	 */
	private void clearListView(){
		infoList.clear();
		wifiInfoList.clear();
		ipInfoList.clear();
		dnsInfoList.clear();
		staticIpList.clear();
		staticDnsList.clear();
		adhocInfoList.clear();
	}
	
	/**
	 * Sets the flag so the next load shows "connecting" whatever status the device reports.
	 */
	private void apply() {
		mIsApplyClicked = 1;
		mcld_ctx_net_set ctx_net_set = new mcld_ctx_net_set();
		ctx_net_set.sn = mSerialNumber;
		ctx_net_set.handler = mAgentNetSetHandler;
		mcld_cls_network network = new mcld_cls_network();
		network.token = "ra0";
		// Enabled: the IP and DHCP server settings go on the network and DNS goes on the request,
		// whatever the mode; unedited map entries are sent as null. Disabled: only token and
		// enable 0 are sent.
		if(isOpen){
			network.enable = 1;
			// Assumes modeIndex points into modeList.
			network.use_wifi_mode = modeList.get(modeIndex);
			network.use_wifi_ssid = wifiString;
			network.use_wifi_passwd = wifiMap.get(1);
			mcld_cls_dns dns = new mcld_cls_dns();
			dns.mode = changeList.get(dnsModeIndex);
			dns.dns = staticDnsMap.get(1);
			dns.secondary_dns = staticDnsMap.get(2);
			mcld_cls_ip ip = new mcld_cls_ip();
			ip.mode = changeList.get(ipModeIndex);
			ip.ip = staticIpMap.get(1);
			ip.gateway =staticIpMap.get(2);
			ip.mask = staticIpMap.get(3);
			mcld_cls_dhcp_srv dhcp_srv = new mcld_cls_dhcp_srv();
			dhcp_srv.start_ip = dhcpMap.get(1);
			dhcp_srv.end_ip = dhcpMap.get(2);
			dhcp_srv.gateway = dhcpMap.get(3);	
			network.dhcp_srv_obj = dhcp_srv;
			network.ip_obj = ip;
			ctx_net_set.dns = dns;
		}else{
			network.enable = 0;
		}
		ctx_net_set.networks = new mcld_cls_network[1];
		ctx_net_set.networks[0] = network;

		mApp.mAgent.net_set(ctx_net_set);
		// Registers the outstanding request with the base activity by its id.
		this.setCurrentRequest(ctx_net_set);
		this.setRequestId(ctx_net_set.getId());
		/*
		 * cancel timer
		 */
		synchronized (McldActivityWifiInfo.this) {
		// Stops any polling timer from an earlier apply and resets the count, so the set handler
		// can start a fresh one.
		if (timerCheckWifiConnection != null) {
			mTimerCount = 0;
			timerCheckWifiConnection.cancel();
			timerCheckWifiConnection = null;
		}
		}
	}
	
	/**
	 * Handles the net_set response. The progress dialog is dismissed either way; on success it
	 * shows a toast, reloads the screen and may start polling.
	 */
	Handler mAgentNetSetHandler = new AgentHandler()
	{
		@Override
		public void handleMsg(Message msg)
		{
			dismissProgressDialog();
			mcld_ret_net_set ret_net_set = (mcld_ret_net_set) msg.obj;
			if (ret_net_set.result != null) {
				Toast.makeText(McldActivityWifiInfo.this,
						ErrorUtils.getError(McldActivityWifiInfo.this,
								ret_net_set.result), Toast.LENGTH_LONG).show();
				
			} else {
				// A successful enabled "wificlient" change is reported as connecting, since the
				// link may not be up yet; anything else reports success.
				if (isOpen && "wificlient".equalsIgnoreCase(modeString)) {
					showToast(MResource.getStringValueByName(
							McldActivityWifiInfo.this, "mcs_connecting"));
				} else {
					showToast(MResource.getStringValueByName(
							McldActivityWifiInfo.this, "mcs_set_successfully"));
				}
				// Clearing first keeps the reload from appending a second copy of every row.
				clearListView();
				getNetworkInfo();
				// Polling starts only when modeString equals "wificlient" exactly, case included.
				if (isOpen && "wificlient".equals(modeString)) {
					// Daemon timer: first run after 5000 ms, then every 5000 ms.
					timerCheckWifiConnection = new Timer(true);
					timerCheckWifiConnection.schedule(new TimerTask() {

						@Override
						public void run() {
							synchronized (McldActivityWifiInfo.this) {
							// Each tick sends one message and the main thread counts it, so the
							// timer stops after ten polls, about 55 s after the apply.
							if (mTimerCount >= 10) {
								mTimerCount = 0;
								if (timerCheckWifiConnection != null) {
									timerCheckWifiConnection.cancel();
									timerCheckWifiConnection = null;
									MLog.e(" timer end!");
								}
							} else {
								MLog.e(" timer run!");

								// The tick only posts a message; the poll itself is issued on the
								// main thread by mDelayedHandler.
								Message msgUpdateUI = Message.obtain();
								mDelayedHandler.sendMessage(msgUpdateUI);

							}
							}
						}
					}, 5000, 5000);

				}
			}
		}
	};
	
	/**
	 * Handles each silent poll. Errors are ignored, the SSID list and status are updated, and an
	 * "ok" status stops the timer and triggers a full reload so the status row shows success.
	 */
	Handler mAgentWifiGetHandler = new Handler()	{

		@Override
		public void handleMessage(Message msg)
		{

			mcld_ret_net_get ret_net_get = (mcld_ret_net_get) msg.obj;
			if(ret_net_get.result != null){
				return;
			}
			mcld_cls_network network = null;
			for(int i=0; ret_net_get.networks != null && i<ret_net_get.networks.length; i++){
				if(ret_net_get.networks[i].token.equals("ra0")){
					network = ret_net_get.networks[i];
				}
			}
			if(network != null){
				wifiList.clear();
				if(network.wifi != null){
					for(mcld_cls_wifi wifi:network.wifi){
						wifiList.add(wifi.ssid);
					}
				}
				wifiStatus = network.use_wifi_status;  
				if("ok".equalsIgnoreCase(wifiStatus)){
					synchronized (McldActivityWifiInfo.this) {
					mTimerCount = 0;
					if (timerCheckWifiConnection != null) {
						timerCheckWifiConnection.cancel();
						timerCheckWifiConnection = null;
					}
					}
					clearListView();
					getNetworkInfo();
				}
			}
		}
	};
	
	/**
	 * Stops the polling timer so it posts no further polls for a destroyed activity.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		synchronized (McldActivityWifiInfo.this) {
		if (timerCheckWifiConnection != null) {
			mTimerCount = 0;
			timerCheckWifiConnection.cancel();
			timerCheckWifiConnection = null;
		}
		}
	}
}
