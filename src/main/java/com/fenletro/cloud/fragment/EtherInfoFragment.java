package com.fenletro.cloud.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.McldActivityEtherInfo;
import com.fenletro.cloud.base.BaseFragment;
import com.fenletro.cloud.bean.mcld.mcld_cls_network;
import com.fenletro.cloud.bean.mcld.mcld_ctx_net_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_net_get;
import com.fenletro.util.MResource;

/**
 * Wired-network tab of McldActivityNetworkTab: loads eth0 and shows its state; the settings button opens the eth0 settings screen.
 */
public class EtherInfoFragment extends BaseFragment {
	public String mSerialNumber;
	public boolean isLocalDevOperation;
	private TextView mInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(MResource.getLayoutIdByName(getActivity(), "fragment_network_info"), container, false);
		mInfo = (TextView) view.findViewById(MResource.getViewIdByName(getActivity(), "network_info"));
		view.findViewById(MResource.getViewIdByName(getActivity(), "button_settings")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), McldActivityEtherInfo.class).putExtra("sn", mSerialNumber));
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		getNetworkInfo();
	}

	public void getNetworkInfo() {
		if (getActivity() == null) {
			return;
		}
		McldApp app = (McldApp) getActivity().getApplication();
		mcld_ctx_net_get ctx = new mcld_ctx_net_get();
		ctx.sn = mSerialNumber;
		ctx.tokens = "eth0";
		ctx.handler = mNetGetHandler;
		(isLocalDevOperation ? app.getLocalAgent(mSerialNumber) : app.mAgent).net_get(ctx);
	}

	Handler mNetGetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mcld_ret_net_get ret = (mcld_ret_net_get) msg.obj;
			if (getActivity() == null || mInfo == null) {
				return;
			}
			if (ret.result != null) {
				mInfo.setText(ErrorCode.getErrorInfo(getActivity(), ret.result));
				return;
			}
			StringBuilder sb = new StringBuilder();
			for (mcld_cls_network n : ret.networks) {
				if (!"eth0".equals(n.token)) {
					continue;
				}
				sb.append("enable: ").append(n.enable).append('\n');
				if (n.net_info != null) {
					sb.append("mac: ").append(n.net_info.mac).append('\n');
					sb.append("status: ").append(n.net_info.status).append('\n');
				}
				if (n.ip_obj != null) {
					sb.append("ip mode: ").append(n.ip_obj.mode).append('\n');
					sb.append("ip: ").append(n.ip_obj.ip).append('\n');
					sb.append("gateway: ").append(n.ip_obj.gateway).append('\n');
					sb.append("mask: ").append(n.ip_obj.mask).append('\n');
				}
			}
			if (ret.dns != null) {
				sb.append("dns mode: ").append(ret.dns.mode).append('\n');
				sb.append("dns: ").append(ret.dns.dns).append('\n');
				sb.append("secondary dns: ").append(ret.dns.secondary_dns);
			}
			mInfo.setText(sb.toString());
		}
	};
}
