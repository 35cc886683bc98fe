/*
 * Shows and edits the wired eth0 network settings of the device named by the "sn" intent extra.
 * onCreate binds five list views to EtherAdapter instances, then getEtherinfo asks mApp.mAgent for
 * the eth0 state. mAgentEtherHandler fills the five row lists from the reply and chooses which of
 * the DHCP or static IP and DNS lists are visible. Tapping a mode row opens
 * McldActivitySettingChange, whose "checkMode" result updates mIpMode or mDnsMode and swaps the
 * lists. Apply validates static addresses, asks for confirmation, then sumbit sends a net_set
 * request; on success with the switch on, the lists are cleared and fetched again.
 */
package com.fenletro.cloud;

import android.annotation.SuppressLint;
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
import android.widget.Toast;

import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.cloud.custom.view.SwitcherButton.onCheckChangeListener;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.fenletro.cloud.custom.view.McldListView;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.*;

public class McldActivityEtherInfo extends McldActivity implements
		OnClickListener, onCheckChangeListener, OnConfirmDialogListener {

	private static final int SETTINGS_IP = 1;
	private static final int SETTINGS_DNS = 2;

	private Button mButtonApply;
	private RelativeLayout mRelativeLayout;
	/**
	 * listView holds the status rows (MAC, connection state); the IP and DNS lists come in DHCP
	 * and static pairs, and only one of each pair is shown at a time.
	 */
	private McldListView listView, ipListView, dnsListView, staticIpListView,
			staticDnsListView;
	/**
	 * Read from the "sn" extra in onCreate and copied into every get and set request.
	 */
	private String mSerialNumber = null;
	private SwitcherButton mSwitcherButtonEnable;

	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to decide whether the
	 * returned mode belongs to IP or DNS.
	 */
	private static final int IP_MODE = 1;
	private static final int DNS_MODE = 2;
	/**
	 * Id of the apply confirmation dialog, checked in positive before submitting.
	 */
	private static final int DIALOG_ID = 1;

	/**
	 * Enable flag of networks[0] from the last successful get reply; 0 keeps every list hidden,
	 * even when the switch is turned on later.
	 */
	private int mainEnabled;

	/**
	 * Mirrors the switch; decides whether apply validates addresses and whether sumbit sends full
	 * settings or only enable = 0.
	 */
	private Boolean isOpen = true;

	private EtherAdapter etherAdapter, ipAdapter, dnsAdapter, staticIpAdapter,
			staticDnsAdapter;

	/**
	 * Row lists owned by this activity; each list is given to its adapter once and later filled in
	 * place by the get handler.
	 */
	List<McldEtherInfo> etherInfoList = new ArrayList<McldEtherInfo>();
	List<McldEtherInfo> ipList = new ArrayList<McldEtherInfo>();
	List<McldEtherInfo> dnsList = new ArrayList<McldEtherInfo>();
	List<McldEtherInfo> staticIpList = new ArrayList<McldEtherInfo>();
	List<McldEtherInfo> staticDnsList = new ArrayList<McldEtherInfo>();

	HashMap<String, String> jsonDataMap = new HashMap<String, String>();
	/**
	 * Passed to the static adapters; keys 1 to 3 are read as IP, gateway and mask, and DNS keys 1
	 * and 2 as primary and secondary, matching the row positions after the mode row at position 0.
	 */
	HashMap<Integer, String> staticIpMap = new HashMap<Integer, String>();
	HashMap<Integer, String> staticDnsMap = new HashMap<Integer, String>();
	/**
	 * Mode choices sent to the picker, rebuilt as "dhcp" then "static" on each successful get
	 * reply.
	 */
	List<String> changeList = new ArrayList<String>();

	/**
	 * Either "dhcp" or "static", first from the get reply and then from the picker result; it
	 * drives list visibility and what sumbit sends.
	 */
	private String mIpMode;
	private String mDnsMode;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Layout and view ids are looked up by name through MResource rather than through
		// generated R constants.
		setContentView(MResource.getLayoutIdByName(this, "activity_ethernet"));

		mButtonApply = (Button) findViewById(MResource.getViewIdByName(this,
				"button_apply"));
		mButtonApply.setOnClickListener(this);
		mSwitcherButtonEnable = (SwitcherButton) findViewById(MResource
				.getViewIdByName(this, "enable"));
		mSwitcherButtonEnable.setOnCheckChangeListener(this);

		mRelativeLayout = (RelativeLayout) findViewById(MResource
				.getViewIdByName(this, "include1"));

		listView = (McldListView) findViewById(MResource.getViewIdByName(this,
				"ether_listview"));
		etherAdapter = new EtherAdapter(this, etherInfoList);
		listView.setAdapter(etherAdapter);

		ipListView = (McldListView) findViewById(MResource.getViewIdByName(this,
				"ether_listview_ip"));
		ipAdapter = new EtherAdapter(this, ipList);
		ipListView.setAdapter(ipAdapter);
		dnsListView = (McldListView) findViewById(MResource.getViewIdByName(
				this, "ether_listview_dns"));
		dnsAdapter = new EtherAdapter(this, dnsList);
		dnsListView.setAdapter(dnsAdapter);

		staticIpListView = (McldListView) findViewById(MResource.getViewIdByName(
				this, "static_ip"));
		// Only the static adapters also receive a map, which checkIpAddress and sumbit later read
		// the entered addresses from.
		staticIpAdapter = new EtherAdapter(this, staticIpList, staticIpMap);
		staticIpListView.setAdapter(staticIpAdapter);

		staticDnsListView = (McldListView) findViewById(MResource
				.getViewIdByName(this, "static_dns"));
		staticDnsAdapter = new EtherAdapter(this, staticDnsList, staticDnsMap);
		staticDnsListView.setAdapter(staticDnsAdapter);

		ipListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Only the mode row carries isclick 1; address rows carry 6 and fall to default,
				// so tapping them does nothing.
				McldEtherInfo ipInfo = ipList.get(position);
				switch (ipInfo.getIsclick()) {
				case 1: {

					Intent intent = new Intent();
					// Index 0 is the position of "dhcp" in changeList; the static lists send 1,
					// the position of "static".
					intent.putExtra("index", 0);
					// The cast holds because changeList is created as an ArrayList.
					intent.putStringArrayListExtra("changeList",
							(ArrayList<String>) changeList);
					intent.setClass(McldActivityEtherInfo.this,
							McldActivitySettingChange.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// IP_MODE routes the picker's answer into mIpMode in onActivityResult.
					startActivityForResult(intent, IP_MODE);
				}
					break;
				default:

					break;
				}
			}

		});
		dnsListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				McldEtherInfo dnsInfo = dnsList.get(position);
				// DNS mode rows are tagged with isclick 2, so this case differs from the IP
				// handler's 1.
				switch (dnsInfo.getIsclick()) {
				case 2: {

					Intent intent = new Intent();
					intent.putExtra("index", 0);
					intent.putStringArrayListExtra("changeList",
							(ArrayList<String>) changeList);
					intent.setClass(McldActivityEtherInfo.this,
							McldActivitySettingChange.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, DNS_MODE);
				}
					break;
				default:
					break;
				}
			}

		});

		staticIpListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				McldEtherInfo info = staticIpList.get(position);
				switch (info.getIsclick()) {
				case 1: {

					Intent intent = new Intent();
					// Static list, so index 1 matches "static" in changeList.
					intent.putExtra("index", 1);
					intent.putStringArrayListExtra("changeList",
							(ArrayList<String>) changeList);
					intent.setClass(McldActivityEtherInfo.this,
							McldActivitySettingChange.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, IP_MODE);
					break;
				}
				default:
					break;
				}
			}
		});

		staticDnsListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				McldEtherInfo dnsInfo = staticDnsList.get(position);
				switch (dnsInfo.getIsclick()) {
				case 2: {

					Intent intent = new Intent();
					intent.putExtra("index", 1);
					intent.putStringArrayListExtra("changeList",
							(ArrayList<String>) changeList);
					intent.setClass(McldActivityEtherInfo.this,
							McldActivitySettingChange.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, DNS_MODE);
				}
					break;
				default:

					break;
				}
			}

		});

		// The serial must be read before getEtherinfo, which copies it into the request.
		mSerialNumber = getIntent().getStringExtra("sn");
		getEtherinfo();

	}

	/**
	 * Shows the progress dialog, which the reply handler dismisses, and requests the eth0
	 * interface only; the reply arrives on mAgentEtherHandler.
	 */
	private void getEtherinfo() {

		displayProgressDialog();
		mcld_ctx_net_get ctx_net_get = new mcld_ctx_net_get();

		ctx_net_get.sn = mSerialNumber;
		ctx_net_get.tokens = "eth0";
		ctx_net_get.handler = mAgentEtherHandler;

		mApp.mAgent.net_get(ctx_net_get);

	}

	mcld_ret_net_get ret_net_gets;

	@SuppressLint("HandlerLeak")
	Handler mAgentEtherHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			dismissProgressDialog();
			ret_net_gets = (mcld_ret_net_get) msg.obj;
			// A null result means success; otherwise result is an error code turned into a message
			// by ErrorUtils.
			if (null == ret_net_gets.result) {

				// Only networks[0] is read, so the reply is expected to hold at least one network.
				mainEnabled = ret_net_gets.networks[0].enable;
				McldEtherInfo info = new McldEtherInfo();

				// Cleared first so repeated fetches do not stack duplicate choices.
				changeList.clear();
				changeList.add("dhcp");
				changeList.add("static");
				// The two status checks read different fields, net_info.status and ip_obj.status,
				// and each adds its own MAC and status rows.
				if ("err".equalsIgnoreCase(ret_net_gets.networks[0].net_info.status)) {
					info = new McldEtherInfo();
					info.setKey(MResource.getStringValueByName(
							getApplicationContext(), "mcs_mac_address"));
					info.setValue(ret_net_gets.networks[0].net_info.mac);
					info.setType(1);
					etherInfoList.add(info);

					info = new McldEtherInfo();
					info.setKey(MResource.getStringValueByName(
							getApplicationContext(), "mcs_network_status"));
					info.setValue(MResource.getStringValueByName(
							getApplicationContext(), "mcs_not_connected"));
					info.setType(1);
					etherInfoList.add(info);
				}
				if ("ok".equalsIgnoreCase(ret_net_gets.networks[0].ip_obj.status)) {

					info = new McldEtherInfo();
					info.setKey(MResource.getStringValueByName(
							getApplicationContext(), "mcs_mac_address"));
					info.setValue(ret_net_gets.networks[0].net_info.mac);
					info.setType(1);
					etherInfoList.add(info);

					info = new McldEtherInfo();
					info.setKey(MResource.getStringValueByName(
							getApplicationContext(), "mcs_network_status"));
					info.setValue(MResource.getStringValueByName(
							getApplicationContext(), "mcs_connnected"));
					info.setType(1);
					etherInfoList.add(info);
				}

				// Disabled interface: the switch is turned off and every list is hidden; the mode
				// branches below then only record modes.
				if (mainEnabled == 0) {
					isOpen = false;
					mSwitcherButtonEnable.setChecked(isOpen);
					listView.setVisibility(View.GONE);
					ipListView.setVisibility(View.GONE);
					dnsListView.setVisibility(View.GONE);
					staticIpListView.setVisibility(View.GONE);
					staticDnsListView.setVisibility(View.GONE);

				}
				// Hides the DNS list not matching the reported mode; with a mode of "dhcp", for
				// example, staticDnsListView is hidden and mDnsMode becomes "dhcp".
				if ("dhcp".equalsIgnoreCase(ret_net_gets.dns.mode)) {
					staticDnsListView.setVisibility(View.GONE);
					mDnsMode = "dhcp";
				} else {
					dnsListView.setVisibility(View.GONE);
					mDnsMode = "static";

				}

				if ("dhcp".equalsIgnoreCase(ret_net_gets.networks[0].ip_obj.mode)) {

					staticIpListView.setVisibility(View.GONE);

					mIpMode = "dhcp";

				} else {
					ipListView.setVisibility(View.GONE);
					mIpMode = "static";
				}
				// When enabled, shows the status list and re-applies both modes to the paired
				// lists.
				if (mainEnabled != 0) {
					connectAndDisconnectHide();
				}
				// Rows are built for both the DHCP and the static variants whatever the current
				// mode, so a mode change in the picker only swaps visibility without a new fetch.
				info = new McldEtherInfo();
				info.setKey(MResource.getStringValueByName(
						getApplicationContext(), "mcs_ip"));
				info.setType(4);
				info.setValue(MResource.getStringValueByName(
						getApplicationContext(), "mcs_auto_obtain"));
				info.setIsclick(1);
				ipList.add(info);

				info = new McldEtherInfo();
				info.setKey(MResource.getStringValueByName(
						getApplicationContext(), "mcs_ip_address"));
				info.setValue(ret_net_gets.networks[0].ip_obj.ip);
				info.setType(1);
				info.setIsclick(6);
				ipList.add(info);

				info = new McldEtherInfo();
				info.setKey(MResource.getStringValueByName(
						getApplicationContext(), "mcs_gateway"));
				info.setValue(ret_net_gets.networks[0].ip_obj.gateway);
				info.setType(1);
				info.setIsclick(6);
				ipList.add(info);

				info = new McldEtherInfo();
				info.setKey(MResource.getStringValueByName(
						getApplicationContext(), "mcs_network_mask"));
				info.setValue(ret_net_gets.networks[0].ip_obj.mask);
				info.setType(1);
				info.setIsclick(6);
				ipList.add(info);

				info = new McldEtherInfo();
				info.setKey(MResource.getStringValueByName(
						getApplicationContext(), "mcs_dns"));
				info.setType(4);
				info.setValue(MResource.getStringValueByName(
						getApplicationContext(), "mcs_auto_obtain"));
				info.setIsclick(2);
				dnsList.add(info);

				info = new McldEtherInfo();
				info.setKey(MResource.getStringValueByName(
						getApplicationContext(), "mcs_dns_prim"));
				info.setValue(ret_net_gets.dns.dns);
				info.setType(1);
				info.setIsclick(6);
				dnsList.add(info);

				info = new McldEtherInfo();
				info.setKey(MResource.getStringValueByName(
						getApplicationContext(), "mcs_secondary_dns"));
				info.setValue(ret_net_gets.dns.secondary_dns);
				info.setType(1);
				info.setIsclick(6);
				dnsList.add(info);

				info = new McldEtherInfo();
				info.setKey(MResource.getStringValueByName(
						getApplicationContext(), "mcs_ip"));
				info.setType(4);
				info.setValue(MResource.getStringValueByName(
						getApplicationContext(), "mcs_manually_set"));
				info.setIsclick(1);
				staticIpList.add(info);

				info = new McldEtherInfo();
				info.setKey(MResource.getStringValueByName(
						getApplicationContext(), "mcs_ip_address"));
				info.setValue(ret_net_gets.networks[0].ip_obj.ip);
				// Type 5 is used only for address rows in the static lists, whose adapters also
				// hold the maps.
				info.setType(5);
				info.setIsclick(6);
				staticIpList.add(info);

				info = new McldEtherInfo();
				info.setKey(MResource.getStringValueByName(
						getApplicationContext(), "mcs_gateway"));
				info.setValue(ret_net_gets.networks[0].ip_obj.gateway);
				info.setType(5);
				info.setIsclick(6);
				staticIpList.add(info);

				info = new McldEtherInfo();
				info.setKey(MResource.getStringValueByName(
						getApplicationContext(), "mcs_network_mask"));
				info.setValue(ret_net_gets.networks[0].ip_obj.mask);
				info.setType(5);
				info.setIsclick(6);
				staticIpList.add(info);

				info = new McldEtherInfo();
				info.setKey(MResource.getStringValueByName(
						getApplicationContext(), "mcs_dns"));
				info.setType(4);
				info.setValue(MResource.getStringValueByName(
						getApplicationContext(), "mcs_manually_set"));
				info.setIsclick(2);
				staticDnsList.add(info);

				info = new McldEtherInfo();
				info.setKey(MResource.getStringValueByName(
						getApplicationContext(), "mcs_dns_prim"));
				info.setValue(ret_net_gets.dns.dns);
				info.setType(5);
				info.setIsclick(6);
				staticDnsList.add(info);

				info = new McldEtherInfo();
				info.setKey(MResource.getStringValueByName(
						getApplicationContext(), "mcs_secondary_dns"));
				info.setValue(ret_net_gets.dns.secondary_dns);
				info.setType(5);
				info.setIsclick(6);
				staticDnsList.add(info);
				// Adapters are refreshed before heights are set, since the height calculation
				// depends on the rows now present.
				refreshAllAdapter();
				mButtonApply.setVisibility(View.VISIBLE);
				mRelativeLayout.setVisibility(View.VISIBLE);
				setAllListViewHeight();
				setAllListViewBackground();
			} else {
				// On error the lists keep what they showed before and only a toast reports the
				// failure.
				MLog.e("ret_net_getss return " + ret_net_gets.result);
				Toast.makeText(McldActivityEtherInfo.this,

				ErrorUtils.getError(McldActivityEtherInfo.this,
						ret_net_gets.result), Toast.LENGTH_LONG).show();
			}

		}
	};

	

	/**
	 * Hands each adapter the same list instance it already holds, so this works as a change
	 * notification.
	 */
	private void refreshAllAdapter() {
		etherAdapter.refreshList(etherInfoList);
		ipAdapter.refreshList(ipList);
		dnsAdapter.refreshList(dnsList);
		staticIpAdapter.refreshList(staticIpList);
		staticDnsAdapter.refreshList(staticDnsList);
	}



	/**
	 * Sizes each list to its rows, which needs the adapters refreshed first.
	 */
	private void setAllListViewHeight() {
		setListViewHeightBasedOnChildren(listView);
		setListViewHeightBasedOnChildren(ipListView);
		setListViewHeightBasedOnChildren(dnsListView);
		setListViewHeightBasedOnChildren(staticIpListView);
		setListViewHeightBasedOnChildren(staticDnsListView);

	}

	private void setAllListViewBackground() {
		listView.setBackgroundResource(MResource.getDrawableIdByName(this,
				"listview_round"));
		ipListView.setBackgroundResource(MResource.getDrawableIdByName(this,
				"listview_round"));
		dnsListView.setBackgroundResource(MResource.getDrawableIdByName(this,
				"listview_round"));
		staticIpListView.setBackgroundResource(MResource.getDrawableIdByName(
				this, "listview_round"));
		staticDnsListView.setBackgroundResource(MResource.getDrawableIdByName(
				this, "listview_round"));
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Records the switch state; when the interface was reported disabled, lists stay hidden and
	 * only what apply sends changes.
	 */
	@Override
	public void OnChanged(SwitcherButton switcherButton, boolean isChecked) {

		isOpen = isChecked;
		mSwitcherButtonEnable.setChecked(isOpen);
		if (mainEnabled == 0) {
			return;
		}
		// Switching off hides all five lists; the cached modes are kept for when it is switched
		// back on.
		if (!isChecked) {
			listView.setVisibility(View.GONE);
			ipListView.setVisibility(View.GONE);
			dnsListView.setVisibility(View.GONE);
			staticIpListView.setVisibility(View.GONE);
			staticDnsListView.setVisibility(View.GONE);

		} else {
			// Visibility is restored from mIpMode and mDnsMode, the modes apply will send.
			if ("dhcp".equalsIgnoreCase(mDnsMode)) {
				dnsListView.setVisibility(View.VISIBLE);

			} else {
				staticDnsListView.setVisibility(View.VISIBLE);
			}
			if ("dhcp".equalsIgnoreCase(mIpMode)) {
				ipListView.setVisibility(View.VISIBLE);
			} else {
				staticIpListView.setVisibility(View.VISIBLE);
			}
			listView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result other than RESULT_OK leaves the mode unchanged; on RESULT_OK, data is expected
		// to carry "checkMode".
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case IP_MODE:
			if (resultCode == RESULT_OK) {
				mIpMode = data.getStringExtra("checkMode");
				ipListViewIsHide();
			}
			break;
		case DNS_MODE:
			if (resultCode == RESULT_OK) {
				mDnsMode = data.getStringExtra("checkMode");
				dnsListViewIsHide();
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void positive(int id) {
		switch (id) {
		// Only the apply confirmation dialog triggers a submit; negative does nothing, so
		// cancelling leaves all settings untouched.
		case DIALOG_ID:
			sumbit();
			break;
		default:
			break;
		}

	}

	@Override
	public void negative(int id) {

	}

	@Override
	public void onClick(View v) {
		if (v == mButtonApply) {

			// With the switch off, validation is skipped because sumbit then sends only enable =
			// 0.
			if (isOpen) {
				if (checkIpAddress()) {
					createConfirmDialog(
							DIALOG_ID,
							getString(MResource.getStringIdByName(this,
									"mcs_modify_network_prompt")), this).show();
				} else {
					showToast(getString(MResource.getStringIdByName(this,
							"mcs_ip_format_incorrect")));
				}

			} else {
				createConfirmDialog(
						DIALOG_ID,
						getString(MResource.getStringIdByName(this,
								"mcs_modify_network_prompt")), this).show();

			}

		}
	}

	/**
	 * A value other than "static" or "dhcp", including null, leaves both IP lists as they are.
	 */
	private void ipListViewIsHide() {
		if ("static".equalsIgnoreCase(mIpMode)) {
			ipListView.setVisibility(View.GONE);
			staticIpListView.setVisibility(View.VISIBLE);
		}
		if ("dhcp".equalsIgnoreCase(mIpMode)) {
			ipListView.setVisibility(View.VISIBLE);

			staticIpListView.setVisibility(View.GONE);
		}

	}

	private void dnsListViewIsHide() {
		if ("static".equalsIgnoreCase(mDnsMode)) {
			dnsListView.setVisibility(View.GONE);
			staticDnsListView.setVisibility(View.VISIBLE);
		}
		if ("dhcp".equalsIgnoreCase(mDnsMode)) {
			dnsListView.setVisibility(View.VISIBLE);
			staticDnsListView.setVisibility(View.GONE);
		}

	}

	/**
	 * Used after a successful get when the interface is enabled: the status list is shown and each
	 * pair follows its mode.
	 */
	private void connectAndDisconnectHide() {
		listView.setVisibility(View.VISIBLE);
		ipListViewIsHide();

		dnsListViewIsHide();
	}

	/**
	 * Returns true unless IP or DNS mode is static and some entered value fails; all five values
	 * are then checked even if only one mode is static.
	 */
	public boolean checkIpAddress() {
		if ("static".equalsIgnoreCase(mIpMode)
				|| "static".equalsIgnoreCase(mDnsMode)) {

			String ip = staticIpMap.get(1);
			String gw = staticIpMap.get(2);
			String mask = staticIpMap.get(3);
			String dns = staticDnsMap.get(1);
			String sparedns = staticDnsMap.get(2);
			// A null entry, meaning its key is absent from the map, is skipped; an empty string
			// fails.
			String[] ips = { ip, gw, mask, dns, sparedns };
			String regex = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
					+ "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
					+ "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
					+ "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
			for (String ipAdd : ips) {
				if (ipAdd != null) {
					if (ipAdd.equals("")) {

						return false;
					}
					boolean isIp = ipAdd.matches(regex);
					if (!isIp) {
						return false;
					}
				}

			}

		}
		return true;
	}

	/**
	 * Needed before getEtherinfo, because the get handler appends rows rather than replacing them.
	 */
	private void clearListView() {
		ipList.clear();
		dnsList.clear();
		etherInfoList.clear();
		staticIpList.clear();
		staticDnsList.clear();

	}

	/**
	 * Builds a net_set request for the single eth0 network, sends it through mApp.mAgent, and
	 * receives the reply on mAgentSetEtherHandler.
	 */
	private void sumbit() {

		displayProgressDialog();
		mcld_ctx_net_set ctx_net_set = new mcld_ctx_net_set();
		ctx_net_set.sn = mSerialNumber;
		ctx_net_set.handler = mAgentSetEtherHandler;
		// An empty DNS object is set first so a disable request still carries one; it is replaced
		// below when the switch is on.
		ctx_net_set.dns = new mcld_cls_dns();
		ctx_net_set.networks = new mcld_cls_network[1];
		mcld_cls_network network = new mcld_cls_network();
		network.token = "eth0";
		if (isOpen) {
			network.enable = 1;
			network.ip_obj = new mcld_cls_ip();
			// Expects mIpMode and mDnsMode to be non-null, which a successful get reply ensures.
			if (mIpMode.equals("static")) {
				network.ip_obj.mode = "static";
				// Values come straight from the map; a key never filled gives null.
				network.ip_obj.ip = staticIpMap.get(1);
				network.ip_obj.gateway = staticIpMap.get(2);
				network.ip_obj.mask = staticIpMap.get(3);
			} else {
				network.ip_obj.mode = "dhcp";
			}

			mcld_cls_dns dns = new mcld_cls_dns();

			if (mDnsMode.equals("static")) {
				dns.mode = "static";
				dns.dns = staticDnsMap.get(1);
				dns.secondary_dns = staticDnsMap.get(2);
			} else {
				dns.mode = "dhcp";
			}

			ctx_net_set.dns = dns;

		} else {

			network.enable = 0;

		}

		ctx_net_set.networks[0] = network;

		mApp.mAgent.net_set(ctx_net_set);
		setCurrentRequest(ctx_net_set);
		setRequestId(ctx_net_set.getId());

	}


	@SuppressLint("HandlerLeak")
	Handler mAgentSetEtherHandler = new AgentHandler() {

		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_net_set ret_net_set = (mcld_ret_net_set) msg.obj;

			if (null == ret_net_set.result) {
				int reboot_needed = ret_net_set.reboot_needed;
				showToast(MResource.getStringValueByName(
						McldActivityEtherInfo.this,
						"mcs_set_successfully"));
				// Reloads only when enabled; after disabling, the lists stay hidden and nothing is
				// fetched.
				if (isOpen) {
					clearListView();
					getEtherinfo();
				}

			} else {
				Toast.makeText(
						McldActivityEtherInfo.this,
						ErrorUtils.getError(McldActivityEtherInfo.this,
								ret_net_set.result), Toast.LENGTH_LONG).show();
			}

		}

	};

}
