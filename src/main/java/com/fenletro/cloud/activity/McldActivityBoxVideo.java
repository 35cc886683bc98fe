/*
 * Lists one camera's recordings on a storage box and plays the one tapped. On create it asks the
 * agent's cloud_vbox_query_req for the camera's segments. The handler replaces mSegs with the
 * returned segs_sdc, shows or hides the empty text, and gives the grid a BoxVideoAdapter built on
 * that same list. The click listener reads mSegs by position, so the grid and the list come from
 * the same reply.
 */
package com.fenletro.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fenletro.cloud.McldActivityVideoPlay;
import com.fenletro.cloud.adapter.BoxVideoAdapter;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_cls_segs;
import com.fenletro.cloud.bean.mcld.mcld_ctx_vbox_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_vbox_get;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The recordings one camera ("SerialNumber1") keeps on its storage box ("SerialNumber"), in a grid;
 * a tap plays one. The two filters BoxVideoAdapter reads stay off here: events and videos are shown.
 */
public class McldActivityBoxVideo extends McldActivity {
	/**
	 * These are shared static state: this class declares them but never writes them, so their
	 * value comes from other code or the default false.
	 */
	public static boolean mRadioBtnEventState;
	public static boolean mRadioBtnPicState;

	private String mSnBox, mSnIpc;
	private List<mcld_cls_segs> mSegs = new ArrayList<mcld_cls_segs>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_box_video"));
		mSnBox = getIntent().getStringExtra("SerialNumber");
		mSnIpc = getIntent().getStringExtra("SerialNumber1");
		setActivityBackEvent();
		final GridView grid = (GridView) findViewById(MResource.getViewIdByName(this, "grid_box_video"));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mcld_cls_segs seg = mSegs.get(position);
				// The token joins camera serial, cluster id and segment id with underscores; the
				// picture token puts "_p3_" after the serial. For camera "C1", cluster 4 and
				// segment 7 these are "C1_4_7" and "C1_p3_4_7". Duration is end minus start in the
				// times' own unit, and the date is start divided by 1000.
				startActivity(new Intent(McldActivityBoxVideo.this, McldActivityVideoPlay.class)
						.putExtra("SerialNumber", mSnBox)
						.putExtra("token", mSnIpc + "_" + seg.cluster_id + "_" + seg.seg_id)
						.putExtra("img_token", mSnIpc + "_p3_" + seg.cluster_id + "_" + seg.seg_id)
						.putExtra("duration", String.valueOf(seg.end_time - seg.start_time))
						.putExtra("date", String.valueOf(seg.start_time / 1000)));
			}
		});

		displayProgressDialog();
		mcld_ctx_vbox_get ctx = new mcld_ctx_vbox_get();
		// The query is keyed on the camera serial, not the box serial; the flag is passed through
		// unchanged.
		ctx.dev_sn = mSnIpc;
		ctx.flag = 10;
		ctx.handler = new AgentHandler() {
			@Override
			public void handleMsg(Message msg) {
				dismissProgressDialog();
				mcld_ret_vbox_get ret = (mcld_ret_vbox_get) msg.obj;
				if (ret.result != null) {
					showErrFromSdk(ret.result);
					return;
				}
				// When segs_sdc is null the previous list is kept, which is empty on first load,
				// so the empty text shows.
				if (ret.segs_sdc != null)
					mSegs = new ArrayList<mcld_cls_segs>(Arrays.asList(ret.segs_sdc));
				findViewById(MResource.getViewIdByName(McldActivityBoxVideo.this, "text_empty"))
						.setVisibility(mSegs.isEmpty() ? View.VISIBLE : View.GONE);
				// A new adapter is built for each reply, on the same mSegs instance that the click
				// listener indexes.
				grid.setAdapter(new BoxVideoAdapter(McldActivityBoxVideo.this, mSegs, mDisplayMetrics, grid, mApp, mSnBox, mSnIpc));
			}
		};
		mApp.mAgent.cloud_vbox_query_req(ctx);
	}
}
