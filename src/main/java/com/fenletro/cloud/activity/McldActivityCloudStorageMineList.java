package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_vbox_info_get;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_vbox_info_get;
import com.fenletro.util.MResource;

import java.util.ArrayList;

/** My cloud storage: the account's storage boxes (agent lists[2]), each with the cameras bound to it. */
public class McldActivityCloudStorageMineList extends McldActivity {
	private ArrayAdapter<String> mAdapter;
	private ArrayList<mcld_dev> mBoxes = new ArrayList<mcld_dev>();

	private AgentHandler mHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			mcld_ret_vbox_info_get ret = (mcld_ret_vbox_info_get) msg.obj;
			for (int i = 0; i < mBoxes.size(); i++) {
				if (ret.result == null && mBoxes.get(i).sn.equals(ret.vbox_sn)) {
					mAdapter.remove(mAdapter.getItem(i));
					mAdapter.insert(label(mBoxes.get(i)) + "\n" + ret.dev_bind, i);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_cloud_storage_mine_list"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_cloud_storage"));
		setActivityBackEvent();
		mBoxes.addAll(mApp.mAgent.lists[2]);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		for (mcld_dev box : mBoxes) {
			mAdapter.add(label(box));
			mcld_ctx_vbox_info_get ctx = new mcld_ctx_vbox_info_get();
			ctx.sn = box.sn;
			ctx.handler = mHandler;
			mApp.mAgent.vbox_info_get(ctx);
		}
		((ListView) findViewById(MResource.getViewIdByName(this, "listview_cloud_storage"))).setAdapter(mAdapter);
		findViewById(MResource.getViewIdByName(this, "textview_no_cloud_storage"))
				.setVisibility(mBoxes.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private String label(mcld_dev box) {
		return box.name + " (" + box.sn + ")";
	}
}
