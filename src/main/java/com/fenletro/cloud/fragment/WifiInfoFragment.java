package com.fenletro.cloud.fragment;

import com.fenletro.cloud.McldActivityWifiInfo;
import com.fenletro.cloud.bean.mcld.mcld_cls_network;

/**
 * Wi-Fi tab of McldActivityNetworkTab: loads ra0 when the host calls getNetworkInfo (its page first shown) and shows its state; the settings button opens the Wi-Fi settings screen.
 */
public class WifiInfoFragment extends NetworkInfoFragment {

	public WifiInfoFragment() {
		super("ra0", McldActivityWifiInfo.class, false);
	}

	@Override
	void appendState(StringBuilder sb, mcld_cls_network n) {
		sb.append("ssid: ").append(n.use_wifi_ssid).append('\n');
		sb.append("wifi status: ").append(n.use_wifi_status).append('\n');
		if (n.net_info != null) {
			sb.append("mode: ").append(n.net_info.mode).append('\n');
			sb.append("mac: ").append(n.net_info.mac).append('\n');
		}
	}
}
