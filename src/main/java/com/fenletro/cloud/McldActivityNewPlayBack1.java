/*
 * Plays back one camera's recordings from its storage box. onCreate starts the media engine with
 * the licence key, works out the camera and box serials from the intent, and asks the agent for
 * the camera's recording segments. The segments reply draws the day of the newest segment on the
 * time axis and fills the list below it. A tap on a row calls play with that row's token, and the
 * playback reply opens a media channel on the returned URL. mSnBox, mChannelId and mMediaEngine
 * are shared across these steps, and each step runs only after the one before it replies.
 */
package com.fenletro.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.fenletro.cloud.custom.view.HorizontalListView;
import com.fenletro.media.MediaEngine;
import com.fenletro.util.MResource;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.*;

import java.util.Arrays;
import java.util.Calendar;

/**
 * Timeline playback of one camera's recordings on its storage box: a camera ("SerialNumber",
 * "FirmwareVersion") or a box and one of its cameras ("SerialNumber" = box, "SerialNumber1" = camera).
 * The day of the latest recording is drawn on the time axis, its recordings are listed below it,
 * and a tapped recording plays from the box, once the media engine has taken the licence key.
 */
public class McldActivityNewPlayBack1 extends McldActivity {

	/**
	 * mSnIpc is the camera whose segments are queried. mSnBox is the box that serves playback; it
	 * stays null until the intent or the segments reply supplies it.
	 */
	private String mSnIpc, mSnBox;
	private MediaEngine mMediaEngine;
	private TimeAxisChildView mTimeAxis;
	private HorizontalListView mAlarmList;
	private View mEmpty;
	/**
	 * Stays 0 until the first playback channel is created; any value above 0 is a live channel.
	 */
	int mChannelId;

	Handler mAgentSegsHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_vbox_get ret = (mcld_ret_vbox_get) msg.obj;
			if (ret.result != null) {
				showErrFromSdk(ret.result);
				return;
			}
			// For a camera opened on its own, this reply is the only place the box serial that
			// play() sends comes from. An empty sn leaves any serial from the intent in place.
			if (ret.sn != null && ret.sn.length() > 0)
				mSnBox = ret.sn;
			// A null segment array is treated as an empty one, so the empty view, the axis and the
			// adapter all handle "no recordings" the same way.
			mcld_cls_segs[] segs = ret.segs_sdc == null ? new mcld_cls_segs[0] : ret.segs_sdc;
			mEmpty.setVisibility(segs.length == 0 ? View.VISIBLE : View.GONE);
			// The axis day is midnight of the newest segment's start. For example, a last segment
			// starting at 14:35 gives 00:00 that day. With no segments, it is midnight today.
			Calendar day = Calendar.getInstance();
			if (segs.length > 0)
				day.setTimeInMillis(segs[segs.length - 1].start_time);
			day.set(Calendar.HOUR_OF_DAY, 0);
			day.set(Calendar.MINUTE, 0);
			day.set(Calendar.SECOND, 0);
			day.set(Calendar.MILLISECOND, 0);
			mTimeAxis.setTimeDay(Arrays.asList(segs), day.getTimeInMillis());
			mTimeAxis.invalidate();
			PlayAlarmAdapter adapter = new PlayAlarmAdapter(McldActivityNewPlayBack1.this, segs, mSnBox, mSnIpc, mAlarmList, 0);
			adapter.setOnAlarmItemListener(new PlayAlarmAdapter.OnAlarmItemListener() {
				@Override
				public void onAlarmListener(int position, String token) {
					play(token);
				}
			});
			mAlarmList.setAdapter(adapter);
		}
	};

	Handler mAgentPlaybackHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_playback ret = (mcld_ret_playback) msg.obj;
			if (ret.result != null) {
				showErrFromSdk(ret.result);
				return;
			}
			// The old channel is destroyed before a new one is made, so a second tap replaces the
			// playing recording instead of adding another.
			if (mChannelId > 0)
				mMediaEngine.channelDestroy(mChannelId);
			// The reply URL is placed inside single quotes in the engine's parameter text.
			String params = "{pic:{position:fit},src:[{url:'" + ret.url + "'}], dst:[{url:'data:/',thread:'istream'}],"
					+ "trans:[{flow_ctrl:'delay',thread:'istream'}], thread:'channel'}";
			// The same parameter text both creates the channel and starts it playing.
			mChannelId = mMediaEngine.channelCreate(McldActivityNewPlayBack1.this, params);
			mMediaEngine.channelCtrl(mChannelId, "play", params);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_new_playback1"));
		mMediaEngine = (MediaEngine) findViewById(MResource.getViewIdByName(this, "media_engine"));
		mTimeAxis = (TimeAxisChildView) findViewById(MResource.getViewIdByName(this, "time_axis"));
		mAlarmList = (HorizontalListView) findViewById(MResource.getViewIdByName(this, "alarm_list"));
		mEmpty = findViewById(MResource.getViewIdByName(this, "text_empty"));
		setActivityBackEvent();
		// A return of 0 means the engine refused the key, and nothing is listed or played.
		if (mMediaEngine.create("{key:'" + getString(MResource.getStringIdByName(this, "mcs_mme_key")) + "',"
				+ " canvas:{fps:" + (Integer) mApp.GetParam("fps") + "}}", "fit") == 0) {
			showToast("invalid licence key");
			return;
		}

		// With "SerialNumber1", the camera is that extra and "SerialNumber" is the box. Without
		// it, "SerialNumber" is the camera and the box comes from the reply.
		Intent intent = getIntent();
		mSnIpc = intent.getStringExtra("SerialNumber1");
		if (mSnIpc == null)
			mSnIpc = intent.getStringExtra("SerialNumber");
		else
			mSnBox = intent.getStringExtra("SerialNumber");

		// The segments handler dismisses this dialog whether the reply succeeds or fails.
		displayProgressDialog();
		mcld_ctx_vbox_get ctx = new mcld_ctx_vbox_get();
		ctx.dev_sn = mSnIpc;
		ctx.flag = 10;
		ctx.handler = mAgentSegsHandler;
		mApp.mAgent.cloud_vbox_query_req(ctx);
	}

	/**
	 * token identifies the tapped recording. The request goes to the box serial, not the camera,
	 * over rtdp.
	 */
	private void play(String token) {
		displayProgressDialog();
		mcld_ctx_playback ctx = new mcld_ctx_playback();
		ctx.sn = mSnBox;
		ctx.token = token;
		ctx.protocol = "rtdp";
		ctx.handler = mAgentPlaybackHandler;
		mApp.mAgent.playback(ctx);
	}

	@Override
	protected void onDestroy() {
		// The null check covers a layout with no media engine view. Otherwise the engine set up in
		// onCreate is released.
		if (mMediaEngine != null)
			mMediaEngine.destroy();
		super.onDestroy();
	}
}
