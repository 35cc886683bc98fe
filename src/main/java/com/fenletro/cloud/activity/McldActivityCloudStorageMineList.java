/*
 * Lists the cameras bound to the account's storage boxes. On create it sends one vbox_info_get for
 * each box in agent lists[2]. Each reply that carries bindings is matched back to its box, and
 * every bound camera adds a row to mRows and to the adapter together. A tap passes that row's box
 * serial, camera serial and authority to the recording list.
 */
package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_vbox_info_get;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_vbox_info_get;
import com.fenletro.util.MResource;

import java.util.ArrayList;

/** My cloud storage: one row per camera bound to one of the account's storage boxes (agent lists[2]); a tap lists its recordings. */
public class McldActivityCloudStorageMineList extends McldActivity {
	private ArrayAdapter<String> mAdapter;
	/**
	 * mRows and mAdapter grow in step, so one list position indexes both.
	 */
	private ArrayList<String[]> mRows = new ArrayList<String[]>(); // {box sn, camera sn, authority}

	private AgentHandler mHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			mcld_ret_vbox_info_get ret = (mcld_ret_vbox_info_get) msg.obj;
			// An error or a box with no bindings adds nothing and leaves the empty text as it is.
			if (ret.result != null || TextUtils.isEmpty(ret.dev_bind)) {
				return;
			}
			for (mcld_dev box : mApp.mAgent.lists[2]) {
				if (box.sn.equals(ret.vbox_sn)) {
					// dev_bind is comma-separated: "C1,C2" on a box named "Home" adds the rows
					// "Home: C1" and "Home: C2".
					for (String camera : ret.dev_bind.split(",")) {
						mRows.add(new String[] { box.sn, camera, box.authority });
						mAdapter.add(box.name + ": " + camera);
					}
				}
			}
			// Hidden once any reply adds rows; with no boxes or no bindings it stays visible.
			findViewById(MResource.getViewIdByName(McldActivityCloudStorageMineList.this, "textview_no_cloud_storage"))
					.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_cloud_storage_mine_list"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_cloud_storage"));
		setActivityBackEvent();
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(MResource.getViewIdByName(this, "listview_cloud_storage"));
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String[] row = mRows.get(position);
				startActivity(createIntent(McldActivityCloudStorageList.class).putExtra("SerialNumber", row[0])
						.putExtra("bind_dev", row[1]).putExtra("Authority", row[2]));
			}
		});
		// One request goes out per box, and each reply is handled on its own by mHandler.
		for (mcld_dev box : mApp.mAgent.lists[2]) {
			mcld_ctx_vbox_info_get ctx = new mcld_ctx_vbox_info_get();
			ctx.sn = box.sn;
			ctx.handler = mHandler;
			mApp.mAgent.vbox_info_get(ctx);
		}
	}
}
