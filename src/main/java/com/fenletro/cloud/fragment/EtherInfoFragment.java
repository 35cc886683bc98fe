package com.fenletro.cloud.fragment;

import com.fenletro.cloud.McldActivityEtherInfo;
import com.fenletro.cloud.bean.mcld.mcld_cls_network;

/**
 * Wired-network tab of McldActivityNetworkTab: loads eth0 and shows its state; the settings button opens the eth0 settings screen.
 */
public class EtherInfoFragment extends NetworkInfoFragment {

	public EtherInfoFragment() {
		super("eth0", McldActivityEtherInfo.class, true);
	}

	@Override
	public void onResume() {
		super.onResume();
		getNetworkInfo();
	}

	@Override
	void appendState(StringBuilder sb, mcld_cls_network n) {
		if (n.net_info != null) {
			sb.append("mac: ").append(n.net_info.mac).append('\n');
			sb.append("status: ").append(n.net_info.status).append('\n');
		}
	}
}
