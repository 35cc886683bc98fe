package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_info_get;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * The cameras reachable without the cloud: each camera the app knows is asked directly through its
 * local agent (McldApp.getLocalAgent); those that answer are listed and kept in McldApp.mLocalDevList,
 * and a tap opens the camera's settings with isLocalDevOperation, so they too go through the local agent.
 */
public class LocalDevlistActivity extends McldActivity {
	private final List<String> mSns = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;
	private View mEmpty;
	private int mPending;
	private List<mcld_dev> mKnown;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_local_devlist"));
		setActivityTitle(getString(MResource.getStringIdByName(this, "mcs_local_search")));
		setActivityBackEvent();
		mEmpty = findViewById(MResource.getViewIdByName(this, "textview_empty"));
		ListView list = (ListView) findViewById(MResource.getViewIdByName(this, "listview_local_dev"));
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FragmentManageActivity.isLocalDevOperation = true;
				startActivity(createIntent(McldActivityManage.class).putExtra("SerialNumber", mSns.get(position))
						.putExtra("status", "Online").putExtra("isLocalDevOperation", true));
			}
		});
		mKnown = new ArrayList<mcld_dev>(mApp.mdevslist);
		mApp.mLocalDevList.clear();
		mPending = mKnown.size();
		mEmpty.setVisibility(mPending == 0 ? View.VISIBLE : View.GONE);
		for (mcld_dev dev : mKnown) {
			mcld_ctx_dev_info_get ctx = new mcld_ctx_dev_info_get();
			ctx.sn = dev.sn;
			ctx.handler = mInfoHandler;
			mApp.getLocalAgent(dev.sn).dev_info_get(ctx);
		}
	}

	/** A camera that answers its local agent is on this network; one that does not is left out. */
	Handler mInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mcld_ret_dev_info_get ret = (mcld_ret_dev_info_get) msg.obj;
			mPending--;
			if (ret.result == null && !mSns.contains(ret.sn)) {
				mSns.add(ret.sn);
				for (mcld_dev dev : mKnown)
					if (dev.sn.equals(ret.sn)) mApp.mLocalDevList.add(dev);
				mAdapter.add((ret.name != null && ret.name.length() > 0 ? ret.name + " " : "") + "(" + ret.sn + ")");
			}
			mEmpty.setVisibility(mPending == 0 && mSns.isEmpty() ? View.VISIBLE : View.GONE);
		}
	};
}
