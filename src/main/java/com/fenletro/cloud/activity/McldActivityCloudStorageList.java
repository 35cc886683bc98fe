/*
 * Lists one camera's recordings on a storage box by start time and plays the one tapped. On create
 * it queries the agent with the camera serial from "bind_dev". mQueryHandler keeps the whole reply
 * in mRecords, builds one text row per segment, and sets a fresh adapter. Taps index
 * mRecords.segs_sdc by position, which lines up because the rows are built in that array's order.
 */
package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenletro.cloud.McldActivityVideoPlay;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_cls_segs;
import com.fenletro.cloud.bean.mcld.mcld_ctx_vbox_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_vbox_get;
import com.fenletro.util.MResource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The recordings that the storage box SerialNumber holds for the camera bind_dev; a tap plays one back. */
public class McldActivityCloudStorageList extends McldActivity {
	private ListView mList;
	/**
	 * This holds the last query reply. The click listener reads its sn and segments, which is safe
	 * because rows only exist after the handler has stored it.
	 */
	private mcld_ret_vbox_get mRecords;

	private Handler mQueryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mRecords = (mcld_ret_vbox_get) msg.obj;
			dismissProgressDialog();
			if (mRecords.result != null) {
				showErrFromSdk(mRecords.result);
				return;
			}
			List<String> rows = new ArrayList<String>();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// A null segment array counts as empty: there are no rows and the empty text shows.
			for (mcld_cls_segs seg : mRecords.segs_sdc == null ? new mcld_cls_segs[0] : mRecords.segs_sdc) {
				// start_time is taken as milliseconds since the epoch here, while the play intent
				// divides it by 1000 to get seconds.
				rows.add(format.format(new Date(seg.start_time)));
			}
			findViewById(MResource.getViewIdByName(McldActivityCloudStorageList.this, "textview_empty"))
					.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
			mList.setAdapter(new ArrayAdapter<String>(McldActivityCloudStorageList.this, android.R.layout.simple_list_item_1, rows));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_cloud_storage_list"));
		setActivityTitle(getString(MResource.getStringIdByName(this, "mcs_cloud_storage")));
		setActivityBackEvent();
		mList = (ListView) findViewById(MResource.getViewIdByName(this, "listview_records"));
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mcld_cls_segs seg = mRecords.segs_sdc[position];
				// For box "B1" with node 2, cluster 4 and segment 7, the token is "B1_p0_2_4_7".
				// Duration is end minus start, in the same unit as the times.
				startActivity(createIntent(McldActivityVideoPlay.class).putExtra("SerialNumber", mRecords.sn)
						.putExtra("token", mRecords.sn + "_p0_" + seg.node_id + "_" + seg.cluster_id + "_" + seg.seg_id)
						.putExtra("date", String.valueOf(seg.start_time / 1000))
						.putExtra("duration", String.valueOf(seg.end_time - seg.start_time)));
			}
		});
		mcld_ctx_vbox_get ctx = new mcld_ctx_vbox_get();
		ctx.dev_sn = getIntent().getStringExtra("bind_dev");
		ctx.handler = mQueryHandler;
		displayProgressDialog();
		mApp.mAgent.cloud_vbox_query_req(ctx);
	}
}
