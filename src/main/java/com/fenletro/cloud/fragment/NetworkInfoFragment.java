/*
 * The owner sets mSerialNumber and isLocalDevOperation, then calls getNetworkInfo. That sends a
 * net_get request for this tab's token through either the device's local agent or the app's agent.
 * The reply comes back to mNetGetHandler, which shows the error text if the request failed.
 * Otherwise it shows the enable flag, the subclass's state lines and the address lines of each
 * returned network with the same token, followed by the DNS lines. The settings button starts the
 * settings activity with the serial number as the sn extra.
 */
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
import com.fenletro.cloud.base.BaseFragment;
import com.fenletro.cloud.bean.mcld.mcld_cls_network;
import com.fenletro.cloud.bean.mcld.mcld_ctx_net_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_net_get;
import com.fenletro.util.MResource;

/**
 * A tab of McldActivityNetworkTab for one network interface (its token): getNetworkInfo loads it and
 * shows its state and DNS (the secondary DNS where asked); the settings button opens the interface's settings screen.
 */
public abstract class NetworkInfoFragment extends BaseFragment {
	public String mSerialNumber;
	public boolean isLocalDevOperation;
	private TextView mInfo;
	private final String mToken;
	private final Class<?> mSettingsActivity;
	private final boolean mShowSecondaryDns;

	NetworkInfoFragment(String token, Class<?> settingsActivity, boolean showSecondaryDns) {
		mToken = token;
		mSettingsActivity = settingsActivity;
		mShowSecondaryDns = showSecondaryDns;
	}

	/** Appends the lines of the interface's own state, shown before its address lines. */
	abstract void appendState(StringBuilder sb, mcld_cls_network n);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(MResource.getLayoutIdByName(getActivity(), "fragment_network_info"), container, false);
		mInfo = (TextView) view.findViewById(MResource.getViewIdByName(getActivity(), "network_info"));
		view.findViewById(MResource.getViewIdByName(getActivity(), "button_settings")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), mSettingsActivity).putExtra("sn", mSerialNumber));
			}
		});
		return view;
	}

	public void getNetworkInfo() {
		// A detached fragment has no activity through which to reach the app's agents.
		if (getActivity() == null) {
			return;
		}
		McldApp app = (McldApp) getActivity().getApplication();
		mcld_ctx_net_get ctx = new mcld_ctx_net_get();
		ctx.sn = mSerialNumber;
		ctx.tokens = mToken;
		ctx.handler = mNetGetHandler;
		(isLocalDevOperation ? app.getLocalAgent(mSerialNumber) : app.mAgent).net_get(ctx);
	}

	Handler mNetGetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mcld_ret_net_get ret = (mcld_ret_net_get) msg.obj;
			// A reply that arrives after the fragment has left its activity, or before its view
			// exists, is dropped.
			if (getActivity() == null || mInfo == null) {
				return;
			}
			// A non-null result means the request failed, and its error text replaces the whole
			// display.
			if (ret.result != null) {
				mInfo.setText(ErrorCode.getErrorInfo(getActivity(), ret.result));
				return;
			}
			StringBuilder sb = new StringBuilder();
			for (mcld_cls_network n : ret.networks) {
				// Networks for other interfaces are skipped; if several carry this token, each
				// one's lines are appended in turn.
				if (!mToken.equals(n.token)) {
					continue;
				}
				sb.append("enable: ").append(n.enable).append('\n');
				appendState(sb, n);
				if (n.ip_obj != null) {
					sb.append("ip mode: ").append(n.ip_obj.mode).append('\n');
					sb.append("ip: ").append(n.ip_obj.ip).append('\n');
					sb.append("gateway: ").append(n.ip_obj.gateway).append('\n');
					sb.append("mask: ").append(n.ip_obj.mask).append('\n');
				}
			}
			// DNS comes from the reply itself, not from a network, so it is shown once, after the
			// network lines.
			if (ret.dns != null) {
				sb.append("dns mode: ").append(ret.dns.mode).append('\n');
				sb.append("dns: ").append(ret.dns.dns);
				if (mShowSecondaryDns) {
					sb.append('\n').append("secondary dns: ").append(ret.dns.secondary_dns);
				}
			}
			mInfo.setText(sb.toString());
		}
	};
}
